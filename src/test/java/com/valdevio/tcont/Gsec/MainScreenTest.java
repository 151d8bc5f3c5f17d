/*
 * Tests the Gsec main screen: command rows and how they change state, the security button's alarm
 * blink, and which menu buttons a manager login shows.
 */
package com.valdevio.tcont.Gsec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.widget.Button;

import com.valdevio.tcont.R;

import org.junit.Test;

import java.util.Arrays;

import panel.Panel;

public class MainScreenTest extends GsecRun {
    @Test
    public void rowsShowTheCommandsAndRunThem() throws Exception {
        open();
        Button lights = (Button) all(R.id.bGsec_cmnd).get(0);
        assertEquals("Lights", lights.getText().toString());
        // Black text and a cross icon show that Lights starts off.
        assertEquals(Color.BLACK, lights.getCurrentTextColor());
        assertEquals(R.drawable.cross_20, icon(lights));
        assertEquals(2, all(R.id.bGsec_cmnd_on).size()); // Lights and Heater are two-state, Gate is not
        assertTrue(visible(R.id.bGsec_sec));

        noToast();
        press("Lights");
        until(() -> toast("انجام شد"));
        until(() -> icon(lights) == R.drawable.tick_20);
        press("Lights"); // a two-state command that is on goes off
        until(() -> icon(lights) == R.drawable.cross_20);
        // Index 0 of the on and off buttons belongs to the Lights row, the first two-state
        // command.
        click(R.id.bGsec_cmnd_on, 0);
        until(() -> icon(lights) == R.drawable.tick_20);
        click(R.id.bGsec_cmnd_off, 0);
        until(() -> icon(lights) == R.drawable.cross_20);
    }

    @Test
    public void theSecurityButtonBlinksWhileAZoneIsInAlarm() throws Exception {
        open();
        gsec.input[6] = true; // the smoke sensor trips the 24-hour zone
        // The button text alternates, so three waits in turn see alarm, normal, then alarm again.
        until(() -> text(R.id.bGsec_sec).equals("!! آلارم !!"));
        until(() -> text(R.id.bGsec_sec).equals("سیستم حفاظتی"));
        until(() -> text(R.id.bGsec_sec).equals("!! آلارم !!"));
    }

    @Test
    public void aManagerGetsLogStatusAndUsersButNotSettings() throws Exception {
        startPanel(6);
        int o = 5 * Panel.REC; // an enabled app user of group 0: code 7, password 777
        // Byte 2 at zero gives kind 0 with bit 0x10 clear, and byte 3 at zero puts the user in
        // group 0.
        panel.users[o + 2] = 0;
        panel.users[o + 3] = 0;
        Panel.put(panel.users, o + 4, 7, 3);
        Panel.put(panel.users, o + 7, 777, 3);
        // Bytes 10 to 25 of the record are zeroed.
        Arrays.fill(panel.users, o + 10, o + 26, (byte) 0);
        launch();
        login(7, 777);
        until(() -> shows("Lights"));
        assertTrue(visible(R.id.bGsec_main_log));
        assertTrue(visible(R.id.bGsec_main_manage));
        assertTrue(visible(R.id.bGsec_main_user));
        // A manager sees log, manage and users, but not settings.
        assertFalse(visible(R.id.bGsec_main_setting));
    }
}
