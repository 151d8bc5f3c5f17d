/*
 * Covers the GSM page: its status and antenna display, the credit query, setting the SIM PIN and
 * restarting the GSM. open calls connect(2) and opens GSM from the settings menu, then waits for
 * the 72% antenna so each test starts from a loaded page. Tests then change fields of the panel
 * object and wait for the screen, or drive dialogs through pin and answer and check what reached
 * the panel. ShadowToast.reset clears the first toast between two attempts, so the second wait
 * cannot be met by it.
 */
package com.valdevio.tcont;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** The GSM page (gsm_class): Settings of Acc2 and sec2, Status of Gsec. */
public class GsmTest extends SharedRun {
    void open() throws Exception {
        connect(2);
        menu(R.id.bAcc2_main_setting, "GSM");
        until(() -> text(R.id.tGsm_antenna).equals("72%"));
    }

    void pin(String pin) {
        click(R.id.bGsm_pincode);
        input("پین کد:", pin);
    }

    @Test
    public void statusAndAntennaFollowThePanel() throws Exception {
        open();
        assertEquals("عادی", text(R.id.tGsm_status));
        panel.gsmStatus = 3;
        // Status 3 changes the status text and also drops the antenna to 0%.
        until(() -> text(R.id.tGsm_status).equals("سیم کارت وجود ندارد") && text(R.id.tGsm_antenna).equals("0%"));
    }

    @Test
    public void chargeAsksThePanelAndShowsTheCreditInRials() throws Exception {
        open();
        click(R.id.bGsm_charge);
        until(() -> toast("درحال دریافت اعتبار سیم کارت، کمی صبر نمایید.."));
        // The progress toast comes first, then a dialog with the credit of 125000 in rials.
        until(() -> dialog() != null && shows("125000ریال"));
    }

    @Test
    public void chargeWhileThePanelIsBusyShowsItsMessage() throws Exception {
        open();
        panel.creditPending = true;
        click(R.id.bGsm_charge);
        until(() -> toast("سیستم مشغول است بعدا سعی نمایید"));
    }

    @Test
    public void chargeWithoutANetworkShowsItsMessage() throws Exception {
        open();
        panel.gsmStatus = 3;
        click(R.id.bGsm_charge);
        until(() -> toast("امکان پذیر نمی باشد"));
    }

    @Test
    public void thePinIsSent() throws Exception {
        open();
        pin("1234");
        until(() -> toast("انجام شد"));
        // bytes pads the four digits with four zero bytes to the eight the panel keeps.
        assertArrayEquals(bytes("1234", 8), panel.gsmPin);
    }

    @Test
    public void anEmptyPinClearsIt() throws Exception {
        open();
        // A nonzero first byte is planted so that the clearing by an empty PIN can be observed.
        panel.gsmPin[0] = '1';
        pin("");
        until(() -> toast("انجام شد"));
        assertArrayEquals(new byte[8], panel.gsmPin);
    }

    @Test
    public void aPinOfFewerThan4OrMoreThan8DigitsShowsItsMessage() throws Exception {
        open();
        pin("123");
        until(() -> toast(" پین کد می بایست حداقل 4 رقم باشد"));
        ShadowToast.reset();
        pin("123456789");
        until(() -> toast("پین کد می بایست حداکثر 8 رقم باشد"));
        // Neither refused PIN reaches the panel, so all eight bytes stay zero.
        assertArrayEquals(new byte[8], panel.gsmPin);
    }

    @Test
    public void onlyTheMasterSetsThePin() throws Exception {
        // A manager rather than the master is logged in here, so Set PIN must refuse with the
        // master-only toast.
        startPanel(6);
        panel.users[3] = 0; // Sara (app user 2, pass 2222) becomes a manager
        launch();
        login(2, 2222);
        menu(R.id.bGsec_main_manage, "GSM");
        click(R.id.bGsm_pincode);
        until(() -> toast("با سطح دسترسی مستر می توانید پین را تنظیم نمایید"));
    }

    @Test
    public void restartRestartsTheGsm() throws Exception {
        open();
        click(R.id.bGsm_restart);
        answer("راه اندازی مجدد گردد؟", BUTTON_POSITIVE);
        until(() -> toast("انجام شد"));
        assertEquals(1, panel.gsmRestarts);
        click(R.id.bGsm_restart);
        answer("راه اندازی مجدد گردد؟", BUTTON_NEGATIVE);
        // After the negative answer, waiting for a status change gives the app time to act, so the
        // count check below would catch a second restart.
        panel.gsmStatus = 3;
        until(() -> text(R.id.tGsm_status).equals("سیم کارت وجود ندارد"));
        assertEquals(1, panel.gsmRestarts);
    }
}
