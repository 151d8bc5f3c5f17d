/*
 * Checks the Acc2 commands page and the special settings page. On the commands page a test edits
 * command 5, saves it, clears the form and loads it back, and another test checks that a user
 * number past the last user is refused. On the special settings page two boxes are flipped, saved,
 * cleared and loaded. p.cmnd[n] is command n+1's record on the panel, and p.setting holds the
 * special settings. fifthCommand() waits for command 1's values before browsing, so the first load
 * has ended.
 */
package com.valdevio.tcont.Acc2;

import static org.junit.Assert.assertEquals;


import com.valdevio.tcont.R;

import org.junit.Test;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import panel.Acc2Panel;
import panel.Panel;

public class SettingsTest extends Acc2Run {
    /** Opens Settings → commands and browses to command 5, which is empty. */
    Acc2Panel fifthCommand() throws Exception {
        Acc2Panel p = main();
        open(R.id.bAcc2_main_setting, "فرمانها");
        until(() -> says(R.id.tBrowse_name, "Main door") && checked(R.id.cAcc2_cmnd_call) && says(R.id.tAcc2_cmnd_phone1, "3"));
        // Four taps on next move from command 1 to command 5.
        for (int i = 0; i < 4; i++)
            click(R.id.bBrowse_next);
        until(() -> says(R.id.bBrowse_item, "فرمان 5"));
        return p;
    }

    @Test
    public void aCommandIsEditedSavedClearedAndLoaded() throws Exception {
        Acc2Panel p = fifthCommand();
        type(R.id.tBrowse_name, "Pump");
        click(R.id.cBrowse_enabled);
        click(R.id.cAcc2_cmnd_2state);
        type(R.id.tAcc2_cmnd_phone2, "7");
        click(R.id.bBut_save);
        // The wait ends on the record's first byte. After it, phone 2's user number 7 is read as
        // two bytes from offset 3, and the name Pump is read from offset 11.
        until(() -> p.cmnd[4][0] == 0x0C);
        assertEquals(7, Panel.get(p.cmnd[4], 3, 2));
        // The name is read as ISO-8859-1 bytes, one byte per character, so the four letters take
        // exactly four bytes.
        assertEquals("Pump", new String(p.cmnd[4], 11, 4, StandardCharsets.ISO_8859_1));
        click(R.id.bBut_clear);
        // Once the form is cleared, the name box shows the default name of command 5.
        until(() -> says(R.id.tBrowse_name, "فرمان 5") && !checked(R.id.cAcc2_cmnd_2state));
        click(R.id.bBut_load);
        until(() -> says(R.id.tBrowse_name, "Pump") && checked(R.id.cBrowse_enabled) && checked(R.id.cAcc2_cmnd_2state)
                && says(R.id.tAcc2_cmnd_phone2, "7"));
    }

    @Test
    public void aUserNumberPastTheLastUserIsRefused() throws Exception {
        Acc2Panel p = fifthCommand();
        // A copy of command 5's record, so the test can show that the refused save changed
        // nothing.
        byte[] before = p.cmnd[4].clone();
        type(R.id.tAcc2_cmnd_phone1, "1008");
        click(R.id.bBut_save);
        // toastAlone also checks that no success toast follows the refusal.
        toastAlone("شماره کاربر: 0نامعتبر می باشد");
        assertEquals(Arrays.toString(before), Arrays.toString(p.cmnd[4]));
    }

    @Test
    public void specialSettingsAreSavedClearedAndLoaded() throws Exception {
        Acc2Panel p = main();
        open(R.id.bAcc2_main_setting, "تنظیمات خاص");
        // The page starts with gsm and buzzer ticked and the relay box unticked.
        until(() -> checked(R.id.cAcc2_setting_gsm) && checked(R.id.cAcc2_setting_buzzer) && !checked(R.id.cAcc2_setting_rel));
        click(R.id.cAcc2_setting_buzzer);
        click(R.id.cAcc2_setting_rel);
        click(R.id.bBut_save);
        until(() -> p.setting[0] == (byte) 0xF3);                   // buzzer b2 off, b3 = not inverted off
        click(R.id.bBut_clear);
        // After clear the gsm box is unticked, and it stays so until load reads the panel back.
        until(() -> visible(R.id.cAcc2_setting_gsm) && !checked(R.id.cAcc2_setting_gsm));
        click(R.id.bBut_load);
        // Load returns the saved state, with the buzzer off and the relay box on.
        until(() -> checked(R.id.cAcc2_setting_gsm) && !checked(R.id.cAcc2_setting_buzzer) && checked(R.id.cAcc2_setting_rel));
    }
}
