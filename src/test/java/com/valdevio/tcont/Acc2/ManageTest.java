/*
 * Checks the Acc2 manage page and its mode dialog. The page browses the commands and shows each
 * one's state, last event and relay time. The dialog writes the chosen mode into the command's
 * record on the panel. The second test sets a relay time and an active input on the panel before
 * manage opens.
 */
package com.valdevio.tcont.Acc2;

import static org.junit.Assert.assertEquals;

import android.content.DialogInterface;
import android.widget.TextView;

import com.valdevio.tcont.R;

import org.junit.Test;

import panel.Acc2Panel;
import panel.Panel;

public class ManageTest extends Acc2Run {
    @Test
    public void manageBrowsesTheCommandsAndItsModeDialogSetsTheMode() throws Exception {
        Acc2Panel p = main();
        click(R.id.bAcc2_main_manage);
        // Main door's last event was by the master through the app. The wait on its text ends the
        // first load before next is tapped.
        until(() -> says(R.id.tBrowse_name, "Main door") && text(R.id.tAcc2_st_log).startsWith("نام: MASTER\nنوع: اپلیکیشن"));
        click(R.id.bBrowse_next);
        until(() -> says(R.id.tBrowse_name, "Parking gate") && says(R.id.tAcc2_st, "خاموش"));
        // Parking gate has no last event, so it shows a dash.
        assertEquals("-", text(R.id.tAcc2_st_log));
        click(R.id.bAcc2_st_mode);
        until(() -> dialog() != null);
        click(R.id.rAcc2_mode_free);
        answer("تنظیم حالت فرمان:", DialogInterface.BUTTON_POSITIVE);
        until(() -> says(R.id.bAcc2_st_mode, "آزاد"));
        // Free mode is 1 in the low two bits of the command's first byte.
        assertEquals(1, p.cmnd[1][0] & 3);
    }

    @Test
    public void aSensorsEventShowsWithTheRelaysTimeLeft() throws Exception {
        Acc2Panel p = main();
        // The 600 written here is the comment's 60 s, counted in tenths of a second.
        Panel.put(p.io[16], 3, 600, 4);                             // RELAY1 holds Main door 60 s
        p.input[0] = true;                                          // I1 goes active: Main door on
        click(R.id.bAcc2_main_manage);
        until(() -> visible(R.id.tAcc2_st_log) && text(R.id.tAcc2_st_log).startsWith("سنسور \nشماره: 1\n"));
        until(() -> text(R.id.tAcc2_st_rel).startsWith("رله ها \nزمان باقیمانده:"));
        // Main door shows as on because the input started it, and the relay text shows the time
        // left.
        assertEquals("روشن", text(R.id.tAcc2_st));
        assertEquals(R.drawable.warning_20, icon((TextView) view(R.id.tAcc2_st_sensor)));
    }
}
