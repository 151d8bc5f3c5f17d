/*
 * Drives the Gsec settings pages for commands, zones, I/O, RF and card readers through the screen,
 * and checks that edits survive a save to the panel and a reload from it. A test opens a page with
 * page and steps to an item with next, then edits fields and calls save. clearAndLoad, or an
 * explicit Clear and Load pair, then empties the form and waits for Load, so the asserted values
 * must come back from the panel and cannot be left on screen. refused checks that an out-of-range
 * field blocks the save while the typed edits stay in the form.
 */
package com.valdevio.tcont.Gsec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.CompoundButton;
import android.widget.ListView;

import com.valdevio.tcont.R;

import org.junit.Test;

public class SettingsTest extends GsecRun {
    /**
     * Casts to CompoundButton, so the same check serves check boxes and the radio buttons of the
     * I/O and RF type choices.
     */
    boolean checked(int id) {
        return ((CompoundButton) view(id)).isChecked();
    }

    /** Opens a settings page and waits for its first item. */
    void page(String entry, String first) throws Exception {
        // The plain open reaches the device screen first. The second call takes the settings
        // button's menu entry, and waiting for the first item's title makes sure the page has
        // loaded before any edit.
        open();
        open(R.id.bGsec_main_setting, entry);
        until(() -> text(R.id.bBrowse_item).equals(first));
    }

    void next(int times, String item) {
        // Clicks Next the given number of times and waits only once, for the final title; for
        // example, next(10, ...) from command 1 lands on command 11.
        for (int i = 0; i < times; i++)
            click(R.id.bBrowse_next);
        until(() -> text(R.id.bBrowse_item).equals(item));
    }

    void save() {
        // The save is judged only by the success toast that the wait below looks for.
        noToast();
        click(R.id.bBut_save);
        until(() -> toast("انجام شد"));
    }

    /** Save refuses a field with this message, says nothing more and keeps the edits. */
    void refused(String message) {
        noToast();
        click(R.id.bBut_save);
        toastAlone(message);
    }

    /** Clear empties the form; Load brings back what the panel holds. */
    void clearAndLoad(String name) {
        click(R.id.bBut_clear);
        // The wait for an empty name makes sure the name seen after Load was filled in by Load and
        // not left over from before Clear.
        until(() -> text(R.id.tBrowse_name).isEmpty());
        click(R.id.bBut_load);
        until(() -> text(R.id.tBrowse_name).equals(name));
    }

    @Test
    public void commandsSaveWhatLoadReturns() throws Exception {
        page("فرمانها", "فرمان 1");
        next(1, "فرمان 2");
        // Waits for the stored name so that the edits start from the loaded record of command 2.
        until(() -> text(R.id.tBrowse_name).equals("Gate"));
        type(R.id.tBrowse_name, "Door");
        type(R.id.tObjTimer_hour, "19");
        // Hour 19 is refused; the assertion that follows shows the name typed before the refusal
        // is still in the form.
        refused("مقدار زمان رله بیش از حد مجاز است!");
        assertEquals("Door", text(R.id.tBrowse_name));
        // With the hour back at 0, the save goes through.
        type(R.id.tObjTimer_hour, "0");
        click(R.id.cGsec_cnfg_cmnd_2state);
        type(R.id.tObjTimer_sec, "5");
        save();
        clearAndLoad("Door");
        assertTrue(checked(R.id.cGsec_cnfg_cmnd_2state));
        assertEquals("5", text(R.id.tObjTimer_sec));
        // The relay was never touched, so RF1 here is the value the panel returned with the
        // reloaded record.
        assertEquals("RF1", text(R.id.bGsec_cnfg_cmnd_rel));
    }

    @Test
    public void zonesSaveWhatLoadReturns() throws Exception {
        page("زونها", "زون 1");
        next(1, "زون 2");
        until(() -> text(R.id.tBrowse_name).equals("Hall"));
        type(R.id.tBrowse_name, "Office");
        // A delay of 70000 is refused, and 30 is accepted a few steps later.
        type(R.id.tGsec_cnfg_zone_delayActive, "70000");
        refused("مقدار تاخیر فعال شدن بیش از حد مجاز است!");
        assertEquals("Office", text(R.id.tBrowse_name));
        type(R.id.tGsec_cnfg_zone_delayActive, "30");
        // The click flips the box; because the reload shows it unchecked, it started checked and
        // the saved unchecked state came back from the panel.
        click(R.id.cGsec_cnfg_zone_smsSend);
        save();
        clearAndLoad("Office");
        assertEquals("30", text(R.id.tGsec_cnfg_zone_delayActive));
        assertFalse(checked(R.id.cGsec_cnfg_zone_smsSend));
    }

    @Test
    public void aZoneKeepsItsLinkToACommandAboveFive() throws Exception {
        page("زونها", "زون 1");
        until(() -> text(R.id.tBrowse_name).equals("Entrance"));
        click(R.id.cGsec_cnfg_zone_cmnd);
        // Index 5 is the sixth entry, which the reload shows as Command 6, so the link reaches
        // past the first five commands.
        choose(R.id.bGsec_cnfg_zone_cmnd, 5);
        save();
        click(R.id.bBut_clear);
        // Clear unchecks the link, so the later wait for the box to be checked can only be
        // satisfied by Load.
        until(() -> !checked(R.id.cGsec_cnfg_zone_cmnd));
        click(R.id.bBut_load);
        until(() -> checked(R.id.cGsec_cnfg_zone_cmnd));
        assertEquals("Command 6", text(R.id.bGsec_cnfg_zone_cmnd));
    }

    @Test
    public void command11ReloadsItsOwnNameIntoTheChoosers() throws Exception {
        page("فرمانها", "فرمان 1");
        // Ten clicks from command 1 reach command 11, whose default name is Command 11.
        next(10, "فرمان 11");
        until(() -> text(R.id.tBrowse_name).equals("Command 11"));
        type(R.id.tBrowse_name, "Pump");
        save();
        clearAndLoad("Pump");
        click(R.id.bGsec_cnfg_cmnd_group);
        // The group chooser's dialog and its list appear asynchronously, so both are awaited
        // before the list is read.
        until(() -> dialog() != null && list(dialog().getWindow().getDecorView()) != null);
        ListView l = list(dialog().getWindow().getDecorView());
        // Index 10 is the eleventh command, so the chooser lists the saved name Pump in place of
        // the default.
        assertEquals("Pump", l.getAdapter().getItem(10));
    }

    @Test
    public void ioSaveWhatLoadReturns() throws Exception {
        // The first I/O item's title carries a trailing space, and the exact equals in page must
        // match it.
        page("I/O", "RELAY ");
        next(3, "IO3");
        until(() -> text(R.id.tBrowse_name).equals("Door"));
        // IO3 is already a sensor, so its sensor delay and zone fields are the ones edited.
        assertTrue(checked(R.id.rGsec_cnfg_io_typeSensor));
        type(R.id.tGsec_cnfg_io_sensor_delay, "7");
        choose(R.id.bGsec_cnfg_io_sensor_zone, 3); // zone 3
        save();
        click(R.id.bBut_clear);
        // Clear also resets the type to Off, so both conditions are awaited before Load.
        until(() -> text(R.id.tBrowse_name).isEmpty() && checked(R.id.rGsec_cnfg_io_typeOff));
        click(R.id.bBut_load);
        until(() -> text(R.id.tBrowse_name).equals("Door") && checked(R.id.rGsec_cnfg_io_typeSensor));
        assertEquals("7", text(R.id.tGsec_cnfg_io_sensor_delay));
        // Zone index 3 comes back under its name Garage, not its number.
        assertEquals("Garage", text(R.id.bGsec_cnfg_io_sensor_zone));
    }

    @Test
    public void rfLearnsACodeThatSaveStores() throws Exception {
        page("RF", "RF1");
        next(2, "RF3");
        click(R.id.rGsec_cnfg_rf_typeSensor);
        type(R.id.tBrowse_name, "Back door");
        click(R.id.cBrowse_enabled);
        choose(R.id.bGsec_cnfg_rf_sensor_zone, 2); // zone 2
        // Sets the code that gsec reports when the app asks for a learned code.
        gsec.remote = 0x123456;
        noToast();
        click(R.id.bGsec_cnfg_rf_sensor_GetCode);
        until(() -> toast("دریافت شد!"));
        save();
        clearAndLoad("Back door");
        assertTrue(checked(R.id.rGsec_cnfg_rf_typeSensor));
        assertEquals("Hall", text(R.id.bGsec_cnfg_rf_sensor_zone));
        noToast();
        click(R.id.bGsec_cnfg_rf_sensor_GetCode); // the same code again: it is stored now
        // Asking again with the same code now gives the duplicate-code toast, which shows that the
        // save stored the code learned before it.
        until(() -> toast("کد تکراری است !!"));
    }

    @Test
    public void rfSaysWhenNoCodeWasReceived() throws Exception {
        page("RF", "RF1");
        next(1, "RF2");
        // GetCode is only clicked once it is visible; no gsec.remote is set in this test, so the
        // no-code toast is expected.
        until(() -> visible(R.id.bGsec_cnfg_rf_sensor_GetCode));
        noToast();
        click(R.id.bGsec_cnfg_rf_sensor_GetCode);
        until(() -> toast("کدی دریافت نشد!!"));
    }

    @Test
    public void anRfRelaySendsItsCodeOnAndOff() throws Exception {
        page("RF", "RF1");
        // RF1 shows its relay send buttons, and each send is judged by its own success toast.
        until(() -> visible(R.id.bGsec_cnfg_rf_rel_sendCodeOn));
        noToast();
        click(R.id.bGsec_cnfg_rf_rel_sendCodeOn);
        until(() -> toast("انجام شد"));
        noToast();
        click(R.id.bGsec_cnfg_rf_rel_sendCodeOFF);
        until(() -> toast("انجام شد"));
    }

    @Test
    public void cardReadersSaveWhatLoadReturns() throws Exception {
        page("کارتخوانها", "کارتخوان: 1");
        next(1, "کارتخوان: 2");
        click(R.id.cBrowse_enabled);
        // Passing two indexes selects two zones; after the reload, the button lists their names
        // separated by a newline.
        choose(R.id.bGsec_cnfg_cr_zone, 0, 3);
        choose(R.id.bGsec_cnfg_cr_cmnd, 2); // command 2
        save();
        click(R.id.bBut_clear);
        // A dash in the zone button marks that Clear left no zone selected.
        until(() -> !checked(R.id.cBrowse_enabled) && text(R.id.bGsec_cnfg_cr_zone).equals("-"));
        click(R.id.bBut_load);
        until(() -> checked(R.id.cBrowse_enabled));
        assertEquals("Entrance\nFire", text(R.id.bGsec_cnfg_cr_zone));
        assertEquals("Gate", text(R.id.bGsec_cnfg_cr_cmnd));
    }
}
