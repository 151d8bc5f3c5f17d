/*
 * Checks the Acc2 RF page, where each RF slot is set up as a relay module or a sensor. rf3() tests
 * RF1's relay module, then browses to RF3, which is unset, and the tests fill that slot. p.rf[n]
 * is slot n+1's record on the panel, and p.remote is the code a remote sends. A sensor's code is
 * read from three bytes at offset 9 of its record.
 */
package com.valdevio.tcont.Acc2;

import static org.junit.Assert.assertEquals;

import android.widget.Spinner;

import com.valdevio.tcont.R;

import org.junit.Test;

import panel.Acc2Panel;
import panel.Panel;

public class RfTest extends Acc2Run {
    Spinner type() {
        return (Spinner) view(R.id.sAcc2_rf_type);
    }

    /** Opens Settings → RF, on RF1 (a relay module), and tests it; then browses to RF3, which is off. */
    Acc2Panel rf3() throws Exception {
        Acc2Panel p = main();
        open(R.id.bAcc2_main_setting, "RF");
        until(() -> says(R.id.bBrowse_item, "1") && says(R.id.bAcc2_rf_rel_cmnd, "Lights"));
        click(R.id.bAcc2_rf_rel_tst);
        toastShown("ارسال شد");
        click(R.id.bBrowse_next);
        click(R.id.bBrowse_next);
        // Type position 0 hides both layouts. Position 1 shows the relay module and position 2
        // shows the sensor.
        until(() -> says(R.id.bBrowse_item, "3") && type().getSelectedItemPosition() == 0);
        return p;
    }

    @Test
    public void aRelayModuleIsTestedSavedClearedAndLoaded() throws Exception {
        Acc2Panel p = rf3();
        type().setSelection(1);
        until(() -> visible(R.id.lAcc2_rf_rel));
        click(R.id.cBrowse_enabled);
        click(R.id.bBut_save);
        toastShown("انجام");
        // Checked right after the toast, since the save has reached the panel once the app shows
        // it.
        assertEquals(0x05, p.rf[2][0]);
        click(R.id.bBut_clear);
        until(() -> type().getSelectedItemPosition() == 0 && !visible(R.id.lAcc2_rf_rel));
        click(R.id.bBut_load);
        // Load brings back the relay module type that clear had reset in the form.
        until(() -> type().getSelectedItemPosition() == 1 && visible(R.id.lAcc2_rf_rel));
    }

    @Test
    public void aSensorSavesOnlyANewCodeThatThePanelReceived() throws Exception {
        Acc2Panel p = rf3();
        type().setSelection(2);
        until(() -> visible(R.id.lAcc2_rf_sensor));
        click(R.id.cBrowse_enabled);
        click(R.id.bBut_save);
        // The panel has received no code yet, so a sensor save is refused.
        toastShown("کد دریافت نشد");
        // The panel now gets a code that RF2 already holds at offset 9, so the save is refused as
        // a duplicate.
        p.remote = Panel.get(p.rf[1], 9, 3);                        // a remote sends RF2's code
        click(R.id.bBut_save);
        toastShown("کد تکراری می باشد");
        // Neither refused save wrote into RF3's record.
        assertEquals(0, p.rf[2][0]);
        p.remote = 0x123456;
        click(R.id.bBut_save);
        toastShown("انجام");
        // A code that no other slot holds is saved into RF3's record at that same offset.
        assertEquals(0x123456, Panel.get(p.rf[2], 9, 3));
    }
}
