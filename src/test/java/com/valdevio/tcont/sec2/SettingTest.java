/*
 * Checks each sec2 settings page opened from the main screen's setting menu with a round trip:
 * change fields, save, check the panel's bytes, clear the form, then load and see the saved values
 * return. Refusal cases check the message and that the panel's bytes stay as they were. Records
 * are read straight from the panel's arrays, and the offsets show their strides: 38 bytes per
 * command, 12 per I/O entry and 11 per RF entry.
 */
package com.valdevio.tcont.sec2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.CheckBox;
import android.widget.Spinner;

import com.valdevio.tcont.R;

import org.junit.Test;

import panel.Panel;

public class SettingTest extends SecRun {
    /**
     * Every test starts from the main screen as master before opening the page.
     */
    void settings(String entry) throws Exception {
        main();
        open(R.id.bSec_main_setting, entry);
    }

    boolean checked(int id) {
        return ((CheckBox) view(id)).isChecked();
    }

    @Test
    public void theZonesAndCommandsPageSavesWhatComesBackOnLoad() throws Exception {
        settings("زونها / فرمانها");
        until(() -> text(R.id.tBrowse_name).equals("Door"));
        assertEquals("10", text(R.id.tSec_cmnd_delayAlarm));
        click(R.id.bBrowse_next);
        click(R.id.bBrowse_next);
        // The third entry is Motion, whose activation delay loads as 30.
        until(() -> text(R.id.tBrowse_name).equals("Motion") && text(R.id.tSec_cmnd_delayActive).equals("30"));
        type(R.id.tSec_cmnd_delayActive, "x");
        click(R.id.bBut_save);
        // A delay that does not parse is refused with its message.
        toastAlone("مقدار تاخیر فعال شدن نامعتبر می باشد");
        type(R.id.tSec_cmnd_delayActive, "45");
        click(R.id.cSec_cmnd_sms);
        click(R.id.cSec_cmnd_buzAlarm);
        type(R.id.tSec_cmnd_phone1, "3");
        click(R.id.bBut_save);
        // Motion is record 2, so its delay is read from cmnd at 2 * 38 + 4 as a four-byte value.
        until(() -> Panel.get(sec2().cmnd, 2 * 38 + 4, 4) == 45);
        click(R.id.bBut_clear);
        // Clear only empties the form; the panel keeps what was saved, as the load below shows.
        until(() -> text(R.id.tSec_cmnd_delayActive).equals("0") && text(R.id.tSec_cmnd_phone1).isEmpty());
        assertFalse(checked(R.id.cSec_cmnd_buzAlarm));
        click(R.id.bBut_load);
        until(() -> text(R.id.tSec_cmnd_delayActive).equals("45"));
        assertTrue(checked(R.id.cSec_cmnd_sms));
        assertEquals("3", text(R.id.tSec_cmnd_phone1));
        // Load fetches the same entry again, and it is still Motion.
        assertEquals("Motion", text(R.id.tBrowse_name));
    }

    @Test
    public void theIoPageSavesWhatComesBackOnLoad() throws Exception {
        settings("I/O");
        until(() -> text(R.id.bSec_io_sens_cmnd).equals("Door"));
        click(R.id.bBrowse_next);
        until(() -> text(R.id.bBrowse_item).equals(" I 2") && text(R.id.bSec_io_sens_cmnd).equals("Window"));
        // Delays are shown in seconds but stored in tenths: 0.5 is kept as 5, and 2.5 becomes 25.
        assertEquals("0.5", text(R.id.tSec_io_sens_cmd));
        type(R.id.tSec_io_sens_cmd, "2.5");
        click(R.id.cSec_io_sens_inverse);
        click(R.id.bBut_save);
        // Input 2 is entry 1, so its delay sits at 12 + 5 as two bytes.
        until(() -> Panel.get(sec2().io, 12 + 5, 2) == 25);
        click(R.id.bBut_clear);
        // Clear hides the sensor section; load shows it again with the saved values.
        until(() -> !visible(R.id.lSec_io_sensor));
        click(R.id.bBut_load);
        until(() -> visible(R.id.lSec_io_sensor) && text(R.id.tSec_io_sens_cmd).equals("2.5"));
        assertTrue(checked(R.id.cSec_io_sens_inverse));
    }

    @Test
    public void aNegativeSensorDelayIsRefusedAndNotSent() throws Exception {
        settings("I/O");
        until(() -> text(R.id.tSec_io_sens_cmd).equals("0.5"));
        type(R.id.tSec_io_sens_cmd, "-1");
        click(R.id.bBut_save);
        until(() -> toast("مقدار تاخیر  نامعتبر است"));
        // Input 1's delay still holds 5 (0.5 s), so the refused value was not sent.
        assertEquals(5, Panel.get(sec2().io, 5, 2));
    }

    @Test
    public void theRfPageSavesWhatComesBackOnLoadAndTestsARelay() throws Exception {
        settings("RF");
        until(() -> text(R.id.bSec_rf_sens_cmnd).equals("Gate"));
        click(R.id.bBrowse_next);
        until(() -> text(R.id.bBrowse_item).equals("2") && text(R.id.bSec_rf_sens_cmnd).equals("Motion"));
        // pick is needed so the page's spinner listener runs; position 3 is a button.
        pick(R.id.sSec_rf_type, 3); // a button
        click(R.id.bBut_save);
        until(() -> toast("انجام"));
        // Entry 2 starts at byte 11, and its low three bits become 7 for a button.
        assertEquals(7, sec2().rf[11] & 7);
        click(R.id.bBut_clear);
        until(() -> !visible(R.id.lSec_rf_sensor));
        click(R.id.bBut_load);
        until(() -> visible(R.id.lSec_rf_sensor) && text(R.id.bSec_rf_sens_cmnd).equals("Motion"));
        // After load, the type comes back at position 3.
        assertEquals(3, ((Spinner) view(R.id.sSec_rf_type)).getSelectedItemPosition());
        click(R.id.bBrowse_next);
        // The next entry is a relay, Heater, shown in its own section with a test button.
        until(() -> visible(R.id.lSec_rf_rel) && text(R.id.bSec_rf_rel_cmnd).equals("Heater"));
        click(R.id.bSec_rf_rel_tst);
        until(() -> toast("ارسال شد"));
    }

    @Test
    public void rfSaveShowsWhyThePanelRefusedTheCode() throws Exception {
        settings("RF");
        until(() -> text(R.id.bSec_rf_sens_cmnd).equals("Gate"));
        for (int i = 0; i < 3; i++)
            click(R.id.bBrowse_next);
        until(() -> text(R.id.bBrowse_item).equals("4"));
        pick(R.id.sSec_rf_type, 2); // a sensor, learned from the air
        until(() -> visible(R.id.lSec_rf_sensor));
        click(R.id.bBut_save);
        // No remote code is set on the panel, so the save reports that no code was received.
        until(() -> toast("کد دریافت نشد"));
        // Giving the same code as the first entry's button gets the save refused as a duplicate.
        sec2().remote = 0x563412; // the code of the first entry's button
        click(R.id.bBut_save);
        until(() -> toast("کد تکراری می باشد"));
        // Entry 4 starts at 3 * 11 = 33, and its low two bits still read 0, so neither refused
        // save changed it.
        assertEquals(0, sec2().rf[3 * 11] & 3);
    }

    @Test
    public void theBatteryPageSavesWhatComesBackOnLoad() throws Exception {
        settings("نظارت باتری ");
        until(() -> text(R.id.tSec_bat_phone1).equals("2"));
        // As loaded, phone 1 is 2, enable and SMS are ticked, and call is not.
        assertTrue(checked(R.id.cSec_bat_en) && checked(R.id.cSec_bat_sms) && !checked(R.id.cSec_bat_call));
        click(R.id.cSec_bat_call);
        type(R.id.tSec_bat_phone2, "7");
        click(R.id.bBut_save);
        // Phone 2 is kept at bat offset 4 as two bytes.
        until(() -> Panel.get(sec2().bat, 4, 2) == 7);
        click(R.id.bBut_clear);
        until(() -> text(R.id.tSec_bat_phone1).isEmpty() && !checked(R.id.cSec_bat_en));
        click(R.id.bBut_load);
        until(() -> text(R.id.tSec_bat_phone2).equals("7"));
        assertTrue(checked(R.id.cSec_bat_en) && checked(R.id.cSec_bat_call));
    }

    @Test
    public void theSpecialSettingsSaveWhatComesBackOnLoad() throws Exception {
        settings("تنظیمات خاص");
        until(() -> checked(R.id.cSec_set_buz));
        assertFalse(checked(R.id.cSec_set_gsm));
        // This page has no clear button.
        assertFalse(visible(R.id.bBut_clear));
        click(R.id.cSec_set_gsm);
        click(R.id.cSec_set_buz);
        click(R.id.bBut_save);
        // After ticking gsm and unticking the buzzer, bit value 2 is set and bit value 4 is clear
        // in the setting byte.
        until(() -> (sec2().setting & 6) == 2);
        click(R.id.bBut_load);
        // Load shows both boxes as they were saved.
        until(() -> checked(R.id.cSec_set_gsm) && !checked(R.id.cSec_set_buz));
    }
}
