/*
 * Drives the sec2 main screen against a type 3 panel and changes the panel object's fields
 * directly to make the screen react: power and battery flags, sensor inputs, group masks and
 * command bytes. The screen picks these changes up without a click, so most checks wait with
 * until. Views made for each entry use offset ids: the entry index plus 100 is its alarm reset
 * button, plus 200 its name with a state icon, and plus 300 and 400 its off and on buttons.
 */
package com.valdevio.tcont.sec2;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;

import com.valdevio.tcont.R;

import org.junit.Test;

import panel.Panel;

public class SecTest extends SecRun {
    /**
     * Index of the Light entry, used both for its view ids and for its 38-byte record in cmnd.
     */
    static final int LIGHT = 4;

    @Test
    public void mainScreenShowsTheEntriesWithTheirStateAndTheBatteryLine() throws Exception {
        main();
        until(() -> shows("Fire : روشن") && shows("Light") && shows("Gate"));
        assertTrue(shows("Door : خاموش"));
        assertTrue(shows("دزدگیر : خاموش"));
        assertTrue(shows("باتری موجود ، برق وصل می باشد"));
        assertFalse(visible(R.id.bSec_alarm));
        assertTrue(visible(R.id.bSec_main_setting));
    }

    @Test
    public void theBatteryLineTellsWhatFails() throws Exception {
        main();
        // Fields are changed under the panel's lock, so any reader holding the same lock sees each
        // batch of changes together.
        synchronized (panel) {
            sec2().power = false;
        }
        until(() -> shows("برق ورودی قطع می باشد!"));
        synchronized (panel) {
            sec2().power = true;
            sec2().battery = false;
        }
        until(() -> shows("اشکال در باتری!"));
        synchronized (panel) {
            sec2().battery = true;
            sec2().noShutdown = false;
        }
        until(() -> shows("باتری در حال تمام شدن است، دستگاه خاموش می شود"));
        synchronized (panel) {
            // A zero first battery byte makes the screen hide the battery line.
            sec2().bat[0] = 0;
        }
        until(() -> !visible(R.id.lSec_bat));
    }

    @Test
    public void aUserSeesOnlyTheEntriesOfItsGroupAndNoManagerButtons() throws Exception {
        startPanel(3);
        // Group 1's two-byte entry mask at offset 32 gets bits 0 and 6, so this user sees only
        // Door and Gate.
        Panel.put(sec2().group, 32, 1 | 1 << 6, 2); // group 1: Door and Gate
        launch();
        login(ALI_CODE, ALI_PASS);
        until(() -> shows("Door : خاموش") && shows("Gate"));
        assertFalse(shows("Window"));
        assertFalse(shows("Light"));
        assertFalse(visible(R.id.bSec_main_manage));
        assertFalse(visible(R.id.bSec_main_user));
        assertFalse(visible(R.id.bSec_main_setting));
    }

    @Test
    public void armAllAndDisarmAll() throws Exception {
        main();
        click(R.id.bSec_SecOn);
        until(() -> shows("دزدگیر : روشن") && shows("Door : روشن") && shows("Motion : روشن"));
        assertTrue(toast("انجام شد"));
        click(R.id.bSec_SecOff);
        until(() -> shows("دزدگیر : خاموش") && shows("Door : خاموش") && shows("Motion : خاموش"));
        // Fire, a permanent zone, stays on after disarming.
        assertTrue(shows("Fire : روشن"));
    }

    @Test
    public void silenceTheAlarm() throws Exception {
        main();
        // Fire is already on, so its sensor alone raises the alarm button.
        sec2().sensor[3] = true; // the Fire zone's sensor
        until(() -> visible(R.id.bSec_alarm));
        click(R.id.bSec_alarm);
        until(() -> !visible(R.id.bSec_alarm));
        assertTrue(toast("انجام شد"));
    }

    @Test
    public void aZoneGoesOnAndOffAfterItsQuestion() throws Exception {
        main();
        press("Door : خاموش");
        answer("زون شماره 1 : Door  روشن شود؟", DialogInterface.BUTTON_POSITIVE);
        until(() -> shows("Door : روشن"));
        assertTrue(toast("انجام شد"));
        press("Door : روشن");
        answer("زون شماره 1 : Door  خاموش شود؟", DialogInterface.BUTTON_POSITIVE);
        until(() -> shows("Door : خاموش"));
    }

    @Test
    public void aTwentyFourHourZoneCannotBeTurnedOff() throws Exception {
        main();
        press("Fire : روشن");
        until(() -> toast("زون مورد نظر دائمی بوده و غیر فعال نمی گردد!"));
        assertTrue(shows("Fire : روشن"));
    }

    @Test
    public void resetAZonesAlarm() throws Exception {
        main();
        click(R.id.bSec_SecOn);
        until(() -> shows("Door : روشن"));
        sec2().sensor[0] = true; // the Door zone's sensor
        // Arming first lets the Door sensor raise an alarm, shown on the zone's reset button, id 0
        // + 100.
        until(() -> visible(0 + 100));
        click(0 + 100);
        until(() -> !visible(0 + 100) && !visible(R.id.bSec_alarm));
        assertTrue(toast("انجام شد"));
    }

    @Test
    public void aCommandOutputGoesOnOffAndTogglesByItsName() throws Exception {
        main();
        until(() -> shows("Light"));
        assertFalse(ticked(LIGHT + 200));
        // On (400) ticks Light, off (300) shows a cross, and clicking the name (200) toggles it
        // back to a tick.
        click(LIGHT + 400);
        until(() -> ticked(LIGHT + 200));
        click(LIGHT + 300);
        until(() -> icon(LIGHT + 200) == R.drawable.cross_20);
        click(LIGHT + 200);
        until(() -> ticked(LIGHT + 200));
        assertTrue(toast("انجام شد"));
    }

    @Test
    public void theMonitorBrowsesTheEntriesWithTheirStateAndLastEvents() throws Exception {
        main();
        click(R.id.bSec_SecOn);
        until(() -> shows("Door : روشن"));
        sec2().sensor[0] = true; // the Door zone's sensor, on I1
        until(() -> visible(R.id.bSec_alarm));
        click(R.id.bSec_main_manage);
        until(() -> shows("وضعیت: آلارم !!!"));
        assertTrue(shows("  زون 1"));
        assertTrue(shows("سنسور شماره: 1\nکمتر از یک دقیقه  قبل "));
        assertTrue(shows("آخرین کاربر: MASTER\nنوع کاربر : اپلیکیشن\nکمتر از یک دقیقه  قبل"));
        assertTrue(icon(R.id.tSec_mon_sens) == R.drawable.warning_20);
        assertTrue(ticked(R.id.tSec_mon_rel) && text(R.id.tSec_mon_rel).contains("زمان باقیمانده:"));
        // Going back from the first entry wraps to the last one, command / zone 16, which has no
        // state and no user.
        click(R.id.bBrowse_perv);
        until(() -> shows("فرمان / زون 16") && shows("وضعیت: -"));
        assertTrue(shows("آخرین کاربر: -") && !ticked(R.id.tSec_mon_rel));
        click(R.id.bBrowse_next);
        // Two steps forward pass zone 1 and reach zone 2.
        click(R.id.bBrowse_next);
        until(() -> shows("  زون 2") && shows("وضعیت:  فعال"));
        assertTrue(icon(R.id.tSec_mon_sens) == R.drawable.tick_20);
    }

    @Test
    public void aRefusedCommandShowsThePanelsReason() throws Exception {
        startPanel(3);
        launch();
        login(ALI_CODE, ALI_PASS);
        until(() -> shows("Light") && shows("Door : "));
        synchronized (panel) {
            // Clears bit 3 of Light's first command byte, which the panel reads as disabled.
            sec2().cmnd[LIGHT * 38] &= ~8; // Light disabled
        }
        click(LIGHT + 400);
        until(() -> toast("فرمان غیر فعال می باشد"));
        press("Door : خاموش");
        until(() -> dialog() != null);
        synchronized (panel) {
            // The group changes while the question is open, after the app has already chosen to
            // ask, so the refusal must come from the panel. 0x7E drops bit 0, which is Door.
            Panel.put(sec2().group, 32, 0x7E, 2); // Door leaves group 1
        }
        answer("روشن شود؟", DialogInterface.BUTTON_POSITIVE);
        until(() -> toast("کاربر غیر مجاز می باشد"));
    }
}
