/*
 * Exercises the Acc2 I/O page. Lines are browsed from I1 with next and previous, edited as a
 * sensor, Wiegand or relay line, and saved into the panel's io table, one record per line. The
 * tests read p.io[n] for line I(n+1). p.io[17] is RELAY 2, which comes right before I1 in the
 * browse order. io() opens the page on I1, whose sensor layout shows.
 */
package com.valdevio.tcont.Acc2;

import static org.junit.Assert.assertEquals;


import com.valdevio.tcont.R;

import org.junit.Test;

import java.util.Arrays;

import panel.Acc2Panel;

public class IoTest extends Acc2Run {
    /** Opens Settings → I/O, on I1 (a sensor). */
    Acc2Panel io() throws Exception {
        Acc2Panel p = main();
        open(R.id.bAcc2_main_setting, "I/O");
        until(() -> says(R.id.bBrowse_item, " I 1") && visible(R.id.lAcc2_io_sensor));
        return p;
    }

    @Test
    public void aLineBecomesATwoSensorInputThatComesBackOnLoad() throws Exception {
        Acc2Panel p = io();
        click(R.id.bBrowse_next);
        click(R.id.bBrowse_next);
        // Two taps on next move from I1 to I3.
        until(() -> says(R.id.bBrowse_item, " I 3"));
        // Type position 4 brings up the sensor layout. The wait makes sure its fields exist before
        // they are filled.
        spinner(R.id.sAcc2_io_type).setSelection(4);
        until(() -> visible(R.id.lAcc2_io_sensor));
        click(R.id.cBrowse_enabled);
        spinner(R.id.sAcc2_io_sens_cmd).setSelection(17);           // Parking gate-OFF
        type(R.id.tAcc2_io_sens_delayActive, "1.5");
        type(R.id.tAcc2_io_sens_delayInActive, "2");
        click(R.id.rAcc2_io_sens_aciveH);
        click(R.id.cAcc2_io_sens_2state);
        click(R.id.bBut_save);
        toastShown("انجام شد");
        // The wait ends on the record's first byte. The save reaches the panel after the success
        // toast, so only then is the record compared.
        until(() -> p.io[2][0] == 0x14);
        // Only the first eight bytes are compared. 17 is the command's spinner position, and the
        // delays of 1.5 s and 2 s appear as 15 and 20, in tenths.
        assertEquals("[20, 3, 17, 0, 15, 0, 20, 0]", Arrays.toString(Arrays.copyOf(p.io[2], 8)));
        click(R.id.bBut_clear);
        until(() -> spinner(R.id.sAcc2_io_type).getSelectedItemPosition() == 0 && !visible(R.id.lAcc2_io_sensor));
        click(R.id.bBut_load);
        // The inactive delay comes back as 2.0, not the typed 2, because the form writes times
        // with one decimal.
        until(() -> spinner(R.id.sAcc2_io_type).getSelectedItemPosition() == 4 && says(R.id.tAcc2_io_sens_delayActive, "1.5")
                && says(R.id.tAcc2_io_sens_delayInActive, "2.0") && spinner(R.id.sAcc2_io_sens_cmd).getSelectedItemPosition() == 17);
    }

    @Test
    public void wiegandIsRefusedOnI2AndTakenOnI1() throws Exception {
        Acc2Panel p = io();
        click(R.id.bBrowse_next);
        // I2 already shows the Wiegand layout, so saving it unchanged is what gets refused.
        until(() -> says(R.id.bBrowse_item, " I 2") && visible(R.id.lAcc2_io_wig));
        // A copy of I2's record from before the refused save, to compare with after it.
        byte[] i2 = p.io[1].clone();
        click(R.id.bBut_save);
        toastShown("اینترفیس ویگند فقط برای I3 و I1 قابل تعریف است");
        assertEquals(Arrays.toString(i2), Arrays.toString(p.io[1]));
        click(R.id.bBrowse_perv);
        until(() -> says(R.id.bBrowse_item, " I 1"));
        // On I1, type position 3 is Wiegand, and it is accepted there.
        spinner(R.id.sAcc2_io_type).setSelection(3);
        until(() -> visible(R.id.lAcc2_io_wig));
        click(R.id.rAcc2_io_wig_34bit);
        click(R.id.bBut_save);
        // Choosing 34 bit puts 1 in byte 2 of I1's record.
        until(() -> p.io[0][0] == 0x13 && p.io[0][2] == 1);
    }

    @Test
    public void aRelayTurnedMomentaryKeepsItsCommand() throws Exception {
        Acc2Panel p = io();
        click(R.id.bBrowse_perv);
        // Previous from I1 wraps to RELAY 2, which runs Parking gate.
        until(() -> says(R.id.bBrowse_item, "RELAY 2") && says(R.id.bAcc2_io_rel_cmnd, "Parking gate"));
        click(R.id.rObjRelTiming_moment);                           // a pulse of 1.0 s
        click(R.id.bBut_save);
        // Byte 3 holds the pulse in tenths of a second, so 1.0 s is 10. The whole record is then
        // compared.
        until(() -> p.io[17][3] == 10);
        assertEquals("[17, 2, 0, 10, 0, 0, 0, 0, 0, 0, 0, 0]", Arrays.toString(p.io[17]));
    }
}
