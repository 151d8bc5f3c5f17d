/*
 * Checks the Gsec status pages, which show commands, zones and I/O points as rows of parallel
 * views. beside finds a row by the text of its name view and reads another view at the same index,
 * so each assertion names an item rather than a position. Each test first acts on the panel, by
 * pressing the Lights command or by setting gsec.input, then opens the page from the manage menu
 * and waits until the row shows the change.
 */
package com.valdevio.tcont.Gsec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.content.DialogInterface;
import android.widget.TextView;

import com.valdevio.tcont.R;

import org.junit.Test;

public class StatusTest extends GsecRun {
    /** The text of view id in the shown row whose view nameId says name. */
    String beside(int nameId, String name, int id) {
        // Assumes the name views and the wanted views are listed in the same row order. It returns
        // null when no row shows the name, for example before the list has loaded, so callers put
        // the constant first in equals and a missing row only keeps the wait going.
        for (int i = 0; i < all(nameId).size(); i++)
            if (((TextView) all(nameId).get(i)).getText().toString().equals(name))
                return ((TextView) all(id).get(i)).getText().toString();
        return null;
    }

    @Test
    public void commandsAndZonesShowTheirLastUserAndTimeAndTheModeChanges() throws Exception {
        open();
        noToast();
        press("Lights");
        until(() -> toast("انجام شد"));
        open(R.id.bGsec_main_manage, "فرمانها/زونها");
        // The user column reads MASTER only after the press has reached the panel and the page has
        // loaded.
        until(() -> "MASTER".equals(beside(R.id.tGsec_status_cmnd_name, "Lights", R.id.tGsec_status_cmnd_user)));
        assertEquals("=روشن", beside(R.id.tGsec_status_cmnd_name, "Lights", R.id.tGsec_status_cmnd_on));
        // Any value other than a dash means a time was recorded for the last use.
        assertNotEquals("-", beside(R.id.tGsec_status_cmnd_name, "Lights", R.id.tGsec_status_cmnd_time));
        assertEquals("عادی", beside(R.id.tGsec_status_cmnd_name, "Lights", R.id.bGsec_status_cmnd_mode));
        assertEquals("خاموش", beside(R.id.tGsec_status_zone_name, "Entrance", R.id.tGsec_status_zone_st));
        assertEquals("فعال", beside(R.id.tGsec_status_zone_name, "Fire", R.id.tGsec_status_zone_st));

        click(R.id.bGsec_status_cmnd_mode, 0);
        until(() -> dialog() != null && shows("تنظیم مد فرمان:"));
        click(R.id.rAcc2_mode_lock);
        noToast();
        answer("تنظیم مد فرمان:", DialogInterface.BUTTON_POSITIVE);
        until(() -> toast("انجام شد"));
        // The mode label in the Lights row must switch to the lock text once the dialog's OK has
        // been confirmed.
        until(() -> "قفل".equals(beside(R.id.tGsec_status_cmnd_name, "Lights", R.id.bGsec_status_cmnd_mode)));
    }

    @Test
    public void ioShowsRelaysAndSensorsWithTheirStates() throws Exception {
        open();
        noToast();
        press("Lights"); // switches the relay "Lights" on
        until(() -> toast("انجام شد"));
        // The input is set before the page opens, so its first load already reflects the open
        // door.
        gsec.input[3] = true; // the door opens
        open(R.id.bGsec_main_manage, "I/O");
        // The active text for Door has a leading space, which the exact equals must match.
        until(() -> "روشن".equals(beside(R.id.tgsec_statusIo_name, "Lights", R.id.tGsec_statusIo_st))
                && " فعال".equals(beside(R.id.tgsec_statusIo_name, "Door", R.id.tGsec_statusIo_st)));
        assertEquals("خاموش", beside(R.id.tgsec_statusIo_name, "Siren", R.id.tGsec_statusIo_st));
        assertEquals("غیر فعال", beside(R.id.tgsec_statusIo_name, "Hall PIR", R.id.tGsec_statusIo_st));
        assertEquals("سنسور: ", beside(R.id.tgsec_statusIo_name, "Door", R.id.tGsec_statusIo_title));
    }
}
