/*
 * Tests the Gsec security page: toggling one zone, arming and disarming all zones, and clearing an
 * alarm in the 24-hour zone.
 */
package com.valdevio.tcont.Gsec;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.valdevio.tcont.R;

import org.junit.Test;

public class SecTest extends GsecRun {
    String state(int zone) {
        // Zone n's status text, counted in screen order among the shown status views.
        return ((TextView) all(R.id.tGsec_sec_status).get(zone)).getText().toString();
    }

    @Test
    public void armsAndDisarmsZonesAndStopsTheAlarm() throws Exception {
        open();
        click(R.id.bGsec_sec);
        until(() -> shows("Entrance") && state(0).equals("خاموش"));
        assertEquals("روشن", state(3)); // the 24-hour zone is always armed

        // Two clicks on zone 0 arm it, then disarm it.
        click(R.id.bGsec_sec_zone, 0);
        until(() -> state(0).equals("روشن"));
        click(R.id.bGsec_sec_zone, 0);
        until(() -> state(0).equals("خاموش"));

        click(R.id.bGsec_sec_on);
        // Arming all gives zone 2 a "روشن..." state that differs from the plain one, while zones 0
        // and 1 show the plain one.
        until(() -> state(0).equals("روشن") && state(1).equals("روشن") && state(2).equals("روشن..."));
        click(R.id.bGsec_sec_off);
        until(() -> state(0).equals("خاموش") && state(1).equals("خاموش") && state(2).equals("خاموش"));

        gsec.input[6] = true; // smoke in the 24-hour zone
        until(() -> state(3).equals("آلارم!"));
        // Only zone 3 is in alarm, so index 0 of the shown alarm buttons clears it back to armed.
        click(R.id.bGsec_sec_alarm, 0);
        until(() -> state(3).equals("روشن"));
    }
}
