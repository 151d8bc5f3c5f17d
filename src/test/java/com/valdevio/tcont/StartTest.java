/*
 * Checks the first screen after launch: the connecting message shows, and a RoboMenu filled by
 * onCreateOptionsMenu has Exit, visible Device and Connect entries, and a hidden pro entry.
 */
package com.valdevio.tcont;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.Menu;

import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.fakes.RoboMenu;

public class StartTest extends AppRun {
    @Test
    public void startsOnTheConnectionScreenWithItsMenu() {
        launch();
        until(() -> shows("در حال برقراری ارتباط ..."));
        Menu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        assertNotNull(menu.findItem(R.id.mnuExit));
        assertTrue(menu.findItem(R.id.mnuDevice).isVisible());
        assertTrue(menu.findItem(R.id.mnuConnect).isVisible());
        assertFalse(menu.findItem(R.id.mnuPro).isVisible());
    }
}
