/*
 * Tests the general settings page: restart, factory reset, device name, Wi-Fi and master
 * passwords, and the switch flags. Each test reaches the page as master through open, drives the
 * dialogs with input and answer, then checks the panel's fields or the screen after reconnect.
 * Refused inputs are checked by their toast and by the panel value staying unchanged. reconnect
 * reads the device again with the stored login, which shows whether a name or password change
 * reached the panel.
 */
package com.valdevio.tcont;

import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.CheckBox;

import org.junit.Test;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import panel.Panel;

/** General settings (set_master), opened from a device's settings menu as the master. */
public class SetMasterTest extends SharedRun {
    void open() throws Exception {
        connect(2);
        menu(R.id.bAcc2_main_setting, "تنظیمات کلی");
        // Waiting for loading to end makes sure the page's values come from the panel before any
        // click.
        until(() -> visible(R.id.bSet_master_save) && !cProc.gLoading());
    }

    /** The options menu's Connect: the app reads the device again and logs in with what it stored. */
    void reconnect() {
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.mnuConnect));
    }

    @Test
    public void restartAsksAndRestartsThePanel() throws Exception {
        open();
        click(R.id.bSet_master_reset);
        answer("دستگاه راه اندازی مجدد گردد؟", BUTTON_POSITIVE);
        until(() -> toast("انجام شد"));
        assertEquals(1, panel.restarts);
    }

    @Test
    public void factoryResetAsksTheMasterPasswordAndResetsThePanel() throws Exception {
        open();
        // A nonzero flag is planted so that the reset shows up as all nine bytes returning to
        // zero.
        panel.flags[4] = 1;
        click(R.id.bSet_master_init);
        answer("دستگاه به تنظیمات اولیه بر گردد؟", BUTTON_POSITIVE);
        // The int PASS is turned into the text the dialog expects by concatenating it to an empty
        // string.
        input("رمز مستر وارد نمایید:", "" + PASS);
        until(() -> toast("انجام شد"));
        assertArrayEquals(new byte[9], panel.flags);
    }

    @Test
    public void aWrongMasterPasswordShowsItsMessageAndResetsNothing() throws Exception {
        open();
        panel.flags[4] = 1;
        click(R.id.bSet_master_init);
        answer("دستگاه به تنظیمات اولیه بر گردد؟", BUTTON_POSITIVE);
        input("رمز مستر وارد نمایید:", "999");
        until(() -> toast("رمز نادرست می باشد"));
        assertEquals(1, panel.flags[4]);
    }

    @Test
    public void theNewNameReachesThePanelAndComesBackFromIt() throws Exception {
        open();
        click(R.id.bSet_master_name);
        input("تغییر نام دستگاه", "Lobby");
        until(() -> toast("انجام شد"));
        reconnect();
        // The name shown after reconnect comes from the panel, so Lobby proves the change was
        // stored there.
        until(() -> "Lobby".equals(activity.vName.getText().toString()) && visible(R.id.bAcc2_main_setting));
    }

    @Test
    public void theWifiPasswordIsSetAfterTheMasterPasswordAndARepeat() throws Exception {
        open();
        click(R.id.bSet_master_wifiPass);
        input("رمز مستر وارد نمایید:", "" + PASS);
        input("رمز جدید را وارد نمایید", "secret99");
        input("رمز جدید را مجددا وارد نمایید", "secret99");
        until(() -> toast("انجام شد"));
        // The password is compared with 16 bytes, zero-padded after its 8 characters.
        assertArrayEquals(bytes("secret99", 16), panel.wifiPass);
    }

    @Test
    public void theMasterPasswordChangesAndTheNextLoginNeedsTheNewOne() throws Exception {
        open();
        click(R.id.bSet_master_passMaster);
        input("رمز مستر وارد", "" + PASS);
        input("رمز جدید را وارد نمایید", "4321");
        input("رمز جدید را مجددا وارد نمایید", "4321");
        until(() -> toast("انجام شد"));
        reconnect();
        // The app still holds the old password, so reconnect fails with the invalid-code dialog
        // and the login must use 4321.
        answer("کد معتبر نمی باشد", BUTTON_POSITIVE);
        login(CODE, 4321);
        until(() -> visible(R.id.bAcc2_main_setting));
    }

    @Test
    public void theSwitchesLoadFromThePanelAndSaveBack() throws Exception {
        startPanel(2);
        // Flags 0 and 8 are set before launch so that the first load shows their switches checked.
        panel.flags[0] = panel.flags[8] = 1;
        launch();
        login(CODE, PASS);
        menu(R.id.bAcc2_main_setting, "تنظیمات کلی");
        until(() -> ((CheckBox) view(R.id.cSet_master_rfact)).isChecked());
        assertTrue(((CheckBox) view(R.id.cSet_master_op)).isChecked());
        click(R.id.cSet_master_op);
        click(R.id.cSet_master_buz);
        click(R.id.bSet_master_save);
        until(() -> toast("انجام شد"));
        // op and rfact start checked, and after op is clicked only flag 8 is still 1, so op maps
        // to flag 0 and rfact to flag 8; buz starts off and is turned on, giving flag 4 = 1.
        assertArrayEquals(new byte[] {0, 0, 0, 0, 1, 0, 0, 0, 1}, panel.flags);
    }
    /**
     * Stops after the new password, leaving the repeat dialog to the caller.
     */
    void newWifiPassword(String pass) throws Exception {
        click(R.id.bSet_master_wifiPass);
        input("رمز مستر وارد نمایید:", "" + PASS);
        input("رمز جدید را وارد نمایید", pass);
    }

    @Test
    public void aWifiPasswordShorterThan8OrLongerThan15ShowsItsMessage() throws Exception {
        open();
        // Seven characters are one too few; the second try, with sixteen, is one past the limit of
        // 15.
        newWifiPassword("abc1234");
        until(() -> toast("رمز می بایست حداقل 8 و حداکثر 15 رقم باشد"));
        ShadowToast.reset();
        newWifiPassword("abcdefgh1234567X");
        until(() -> toast("رمز می بایست حداقل 8 و حداکثر 15 رقم باشد"));
        assertArrayEquals(new byte[16], panel.wifiPass);
    }

    @Test
    public void aWifiPasswordWithOtherThanEnglishShowsItsMessage() throws Exception {
        open();
        // The characters outside English letters and digits are refused, even though the length
        // would be accepted.
        newWifiPassword("رمزعبور12345");
        until(() -> toast("رمز می بایست شامل حروف و اعداد انگلیسی باشد!"));
        assertArrayEquals(new byte[16], panel.wifiPass);
    }

    @Test
    public void aWifiRepeatThatDiffersShowsItsMessage() throws Exception {
        open();
        newWifiPassword("secret99");
        input("رمز جدید را مجددا وارد نمایید", "secret98");
        until(() -> toast("رمزهای وارد شده یکسان نمی باشد"));
        assertArrayEquals(new byte[16], panel.wifiPass);
    }

    @Test
    public void aMasterPasswordThatIsNoNumberBelow16777216ShowsItsMessage() throws Exception {
        open();
        // 16777216 is 2^24, one more than 16777215, the largest value that fits in the three bytes
        // read back below; "12a" is not a number.
        for (String p : new String[] {"16777216", "12a"}) {
            click(R.id.bSet_master_passMaster);
            input("رمز مستر وارد", "" + PASS);
            input("رمز جدید را وارد نمایید", p);
            until(() -> toast("مقدار نامعتبر"));
            // Resetting the toasts at the end of each round keeps the second round's wait from
            // matching the first round's toast.
            ShadowToast.reset();
        }
        assertEquals(PASS, Panel.get(panel.master, 7, 3));
    }

    @Test
    public void aMasterPasswordRepeatThatDiffersShowsItsMessage() throws Exception {
        open();
        click(R.id.bSet_master_passMaster);
        input("رمز مستر وارد", "" + PASS);
        input("رمز جدید را وارد نمایید", "4321");
        input("رمز جدید را مجددا وارد نمایید", "4322");
        until(() -> toast("رمزهای وارد شده یکسان نمی باشد"));
        // The master password in the panel still reads as PASS from its three bytes at offset 7.
        assertEquals(PASS, Panel.get(panel.master, 7, 3));
    }
}
