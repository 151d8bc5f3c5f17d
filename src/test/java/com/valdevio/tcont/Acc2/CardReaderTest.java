/*
 * Drives the Acc2 card reader settings page through the app and checks what the panel holds for
 * reader 2. Each test first reaches reader 2 with reader2(), which browses from reader 1 (relay
 * time 3.0) to reader 2 (relay time 0.0). One test fills reader 2, saves it, clears the form and
 * loads it back. The other saves a relay time that is too long and checks that nothing was stored.
 */
package com.valdevio.tcont.Acc2;

import static org.junit.Assert.assertEquals;


import com.valdevio.tcont.R;

import org.junit.Test;

import java.util.Arrays;

import panel.Acc2Panel;

public class CardReaderTest extends Acc2Run {
    /** Opens Settings → card readers, on reader 2. */
    Acc2Panel reader2() throws Exception {
        Acc2Panel p = main();
        open(R.id.bAcc2_main_setting, "کارتخوان");
        // Waiting for reader 1's relay time of 3.0 means the page has filled its first reader
        // before next is tapped.
        until(() -> says(R.id.bBrowse_item, "کارتخوان 1") && says(R.id.tAcc2_cr_relTime, "3.0"));
        click(R.id.bBrowse_next);
        until(() -> says(R.id.bBrowse_item, "کارتخوان 2") && says(R.id.tAcc2_cr_relTime, "0.0"));
        return p;
    }

    @Test
    public void aReaderIsSavedClearedAndLoaded() throws Exception {
        Acc2Panel p = reader2();
        click(R.id.cBrowse_enabled);
        spinner(R.id.sAcc2_cr_cmd).setSelection(2);                 // Lights
        type(R.id.tAcc2_cr_relTime, "2.5");
        click(R.id.cAcc2_cr_sens1);
        spinner(R.id.sAcc2_cr_sens1cmd).setSelection(17);           // Parking gate-OFF
        type(R.id.tAcc2_cr_sens1delay, "5");
        click(R.id.bBut_save);
        toastShown("انجام شد");
        // p.cr[1] is reader 2's record. The wait ends once its first byte becomes 0x42, the 66
        // that the next line expects. The typed relay time of 2.5 shows up in the record as 25, in
        // tenths of a second.
        until(() -> p.cr[1][0] == 0x42);
        assertEquals("[66, 25, 0, 0, 0, 81, 5, 0, 0, 0, 0]", Arrays.toString(p.cr[1]));
        click(R.id.bBut_clear);
        // Clear resets only the form, so the load that follows has to bring the saved values back
        // from the panel.
        until(() -> !checked(R.id.cAcc2_cr_sens1) && spinner(R.id.sAcc2_cr_cmd).getSelectedItemPosition() == 0);
        click(R.id.bBut_load);
        until(() -> checked(R.id.cAcc2_cr_sens1) && spinner(R.id.sAcc2_cr_cmd).getSelectedItemPosition() == 2
                && spinner(R.id.sAcc2_cr_sens1cmd).getSelectedItemPosition() == 17 && says(R.id.tAcc2_cr_sens1delay, "5"));
    }

    @Test
    public void aRelayTimePast190SecondsIsRefused() throws Exception {
        Acc2Panel p = reader2();
        type(R.id.tAcc2_cr_relTime, "190.5");
        click(R.id.bBut_save);
        // toastAlone also checks that no success toast comes after the refusal. 190.5 s is past
        // the 190-second limit.
        toastAlone("زمان  رله نامعتبر است");
        // Reader 2's record is still all zeros, as it was before the refused save.
        assertEquals("[0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0]", Arrays.toString(p.cr[1]));
    }
}
