/*
 * Drives the users page on several panel types through SharedRun's helpers, then reads the panel's
 * raw user records to check how each kind of user is encoded. A test connects by device type
 * number (2 Acc2, 3 sec2, 4 CR, 6 Gsec), opens one kind's list, fills the form for a new user and
 * saves. The new record lands in the first free slot: 3 on types 2 and 3, and 5 on types 4 and 6.
 * Byte 2 of a record holds a kind-and-option value, and bytes 4-9, read through code(rec), hold
 * the kind's code. Refusal tests wait for a toast instead and check that the slot stayed free.
 */
package com.valdevio.tcont;

import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;


import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import panel.Panel;

/**
 * Each kind's own fields on the users page, on the devices whose code takes its own path for it.
 * The stand-ins' first users: Acc2 rec 0-2 (app, card, mobile "Phone 1"), sec2 rec 0-2 (app,
 * mobile "Phone", remote "Remote"), CR rec 0-4 (app, card, PIN "Sara pin", remote, app), Gsec rec
 * 0-4 (app, mobile "Reza", remote, card, PIN).
 */
public class UserKindsTest extends SharedRun {
    /** The code field (bytes 4-9) of the panel's record rec. */
    byte[] code(int rec) {
        // copyOfRange's end is exclusive, so 10 yields the six bytes 4 through 9.
        return Arrays.copyOfRange(panel.user(rec), 4, 10);
    }

    /**
     * Lets values above 0x7F, such as 0x98, be written without casts: each int is cut to its low
     * eight bits, so 0x98 becomes -104 and compares equal to the panel's byte.
     */
    static byte[] b(int... v) {
        byte[] o = new byte[v.length];
        for (int i = 0; i < v.length; i++)
            o[i] = (byte) v[i];
        return o;
    }

    void save() {
        // Clearing earlier toasts first means only the message this save raises can end the wait,
        // not one left over from loading the page.
        ShadowToast.reset();
        click(R.id.bUser_save);
        until(() -> toast("انجام شد"));
    }

    @Test
    public void acc2MobileUsersKeepTheNumberInBcdAndTheirCommand() throws Exception {
        connect(2);
        users("کاربران موبایل");
        tap("Phone 1");
        // Tapping an existing mobile user first checks that a stored number loads back into the
        // form with its leading 0.
        assertEquals("09123456789", text(R.id.tUser_gsm_phone));
        click(R.id.bUser_new);
        type(R.id.tUser_gsm_phone, "09351112233");
        spinner(R.id.sAcc2_usr_gsm_cmd).setSelection(2);
        save();
        // Spinner position 2 yields 0x22 here, and position 3 yields 0x23 in the sec2 test, so the
        // chosen position lands in the low half of byte 2.
        assertEquals(0x22, panel.user(3)[2]);
        // The number is kept as packed decimal digits, two per byte, with the leading 0 written as
        // 98: 09351112233 becomes 98 93 51 11 22 33, filling all six code bytes.
        assertArrayEquals(b(0x98, 0x93, 0x51, 0x11, 0x22, 0x33), code(3));
    }

    @Test
    public void sec2MobileUsersKeepTheNumberInBcdAndTheirCall() throws Exception {
        connect(3);
        users("کاربران موبایل");
        tap("Phone");
        assertEquals("09123456789", text(R.id.tUser_gsm_phone));
        click(R.id.bUser_new);
        type(R.id.tUser_gsm_phone, "09351112233");
        spinner(R.id.sUsr_gsm_call_cmd).setSelection(3);
        save();
        // Same packed-digit layout as Acc2, but the position comes from the call spinner.
        assertEquals(0x23, panel.user(3)[2]);
        assertArrayEquals(b(0x98, 0x93, 0x51, 0x11, 0x22, 0x33), code(3));
    }

    @Test
    public void gsecMobileUsersKeepTheNumberAsAnIntegerAndTheirCommand() throws Exception {
        connect(6);
        users("کاربران موبایل");
        tap("Reza");
        assertEquals("09121234567", text(R.id.tUser_gsm_phone));
        click(R.id.bUser_new);
        type(R.id.tUser_gsm_phone, "09125550000");
        click(R.id.rGsec_user_mobile_cmnd);
        spinner(R.id.sGsec_user_mobile_cmnd).setSelection(2);
        click(R.id.cGsec_user_mobile_smsAlarm);
        save();
        assertEquals(0x25, panel.user(5)[2]);
        // Gsec keeps 989125550000 as an integer. Because it exceeds 2^32, the low four bytes go
        // through Panel.put and byte 4 holds bits 32-39, which is 230 here. Byte 5 holds the
        // command position 2 picked above.
        byte[] c = new byte[6];
        Panel.put(c, 0, (int) 989125550000L, 4);
        c[4] = (byte) (989125550000L >> 32);
        c[5] = 2;
        assertArrayEquals(c, code(5));
    }

    @Test
    public void acc2RemoteUsersGetTheLearnedCodeAndTheirButtons() throws Exception {
        connect(2);
        users("کاربران ریموت");
        // This gives the panel a learned remote code to return on save; without one, the save is
        // refused, as the CR test further down shows.
        panel.remote = 0xABCDEF;
        click(R.id.bUser_new);
        spinner(R.id.sUser_remote1).setSelection(2);
        spinner(R.id.sUser_remote2).setSelection(17);
        save();
        // The learned code 0xABCDEF is kept low byte first as EF CD AB, and the last three bytes
        // carry the two button choices. Spinner 2 still showing 17 afterwards shows that the save
        // does not reset the form.
        assertArrayEquals(b(0xEF, 0xCD, 0xAB, 0x12, 0x00, 0x31), code(3));
        assertEquals(17, spinner(R.id.sUser_remote2).getSelectedItemPosition());
    }

    @Test
    public void sec2RemoteUsersGetTheLearnedCodeAndTheirButtons() throws Exception {
        connect(3);
        users("کاربران ریموت");
        tap("Remote");
        // Tapping the existing Remote user first checks that its stored buttons load back into the
        // third spinner.
        assertEquals(3, spinner(R.id.sUser_remote3).getSelectedItemPosition());
        panel.remote = 0x445566;
        click(R.id.bUser_new);
        spinner(R.id.sUser_remote1).setSelection(5);
        spinner(R.id.sUser_remote2).setSelection(20);
        save();
        // Again low byte first: 0x445566 is kept as 66 55 44, followed by the three button bytes.
        assertArrayEquals(b(0x66, 0x55, 0x44, 0x01, 0x03, 0x13), code(3));
    }

    @Test
    public void gsecRemoteUsersReadTheirCodeFromTheRemote() throws Exception {
        connect(6);
        users("کاربران ریموت");
        panel.remote = 0x778899;
        click(R.id.bUser_new);
        // On Gsec the code is read by this button before saving, and waiting for its toast makes
        // sure the code has arrived.
        click(R.id.bGsec_user_remote_code1);
        until(() -> toast("کد دریافت شد"));
        spinner(R.id.sGsec_user_remote_op1).setSelection(3);
        save();
        // The mask compares byte 2 as unsigned; 0x4F is positive, so it only matters for values of
        // 0x80 and up.
        assertEquals(0x4F, panel.user(5)[2] & 0xFF);
        assertArrayEquals(b(0x99, 0x88, 0x77, 0x00, 0x01, 0xFF), code(5));
    }

    @Test
    public void aGsecRemoteWithoutItsCodeShowsItsMessage() throws Exception {
        connect(6);
        users("کاربران ریموت");
        click(R.id.bUser_new);
        click(R.id.bUser_save);
        until(() -> toast("کد ریموت دریافت نشده است!!!"));
        // Slot 5, the first free one on this panel, must stay free after the refusal.
        assertTrue(panel.free(5));
    }

    @Test
    public void crRemoteUsersGetTheCodeThePanelLearns() throws Exception {
        connect(4);
        users("کاربران ریموت");
        panel.remote = 0x0A0B0C;
        click(R.id.bUser_new);
        type(R.id.tUser_name, "Gate 2");
        save();
        assertEquals(0x40, panel.user(5)[2]);
        // Only three code bytes are compared, the size of a remote's code in this record.
        assertEquals(0x0A0B0C, Panel.get(panel.user(5), 4, 3));
        // CR already has one remote user (rec 3), so the list now holds it and Gate 2.
        assertEquals(2, rows());
    }

    @Test
    public void aRemoteThePanelHearsNothingFromShowsItsMessage() throws Exception {
        connect(4);
        users("کاربران ریموت");
        click(R.id.bUser_new);
        click(R.id.bUser_save);
        until(() -> toast("کد دریافت  نشد"));
        assertTrue(panel.free(5));
    }

    @Test
    public void crCardUsersReadTheCardFromTheReader() throws Exception {
        connect(4);
        users("کاربران کارت/شناسه");
        // The reader returns this number when asked, and the code field shows it in decimal once
        // the read ends.
        panel.card = 7654321;
        click(R.id.bUser_new);
        click(R.id.bUser_id_codeGet);
        until(() -> text(R.id.tUser_id_code).equals("7654321"));
        save();
        assertEquals(0x60, panel.user(5)[2]);
        // A card id fills four code bytes, unlike a remote's three.
        assertEquals(7654321, Panel.get(panel.user(5), 4, 4));
    }

    @Test
    public void gsecCardUsersReadTheCardFromAChosenReader() throws Exception {
        connect(6);
        users("کاربران کارت/شناسه");
        panel.card = 99887766;
        click(R.id.bUser_new);
        click(R.id.bUser_id_codeGet);
        // Gsec first asks which reader to use, so the wait needs the dialog to exist before its
        // title is checked.
        until(() -> dialog() != null && shows("انتخاب کارت خوان"));
        shadowOf(cInq.list.vList).performItemClick(2);
        answer("انتخاب کارت خوان", BUTTON_POSITIVE);
        until(() -> text(R.id.tUser_id_code).equals("99887766"));
        save();
        assertEquals(99887766, Panel.get(panel.user(5), 4, 4));
    }

    /**
     * Opens the device dialog used for card reads, optionally switches to the Wiegand input,
     * enters the device number and confirms. Callers then wait for either the card number or an
     * error toast.
     */
    void readerDialog(boolean wiegand, String no) {
        click(R.id.bUser_id_codeGet);
        until(() -> dialog() != null && shows("انتخاب دستگاه برای دریافت کد"));
        if (wiegand)
            click(R.id.rUser_id_codeget_wig);
        type(R.id.tUser_id_codeget_dno, no);
        answer("انتخاب دستگاه برای دریافت کد", BUTTON_POSITIVE);
    }

    @Test
    public void acc2CardUsersReadTheCardFromAReaderOrWiegandInput() throws Exception {
        connect(2);
        users("کاربران کارت/شناسه");
        panel.card = 5550001;
        click(R.id.bUser_new);
        readerDialog(true, "2");
        until(() -> text(R.id.tUser_id_code).equals("5550001"));
        save();
        assertEquals(5550001, Panel.get(panel.user(3), 4, 4));
    }

    @Test
    public void aReaderNumberOutOfRangeShowsItsMessage() throws Exception {
        connect(2);
        users("کاربران کارت/شناسه");
        panel.card = 5550001;
        click(R.id.bUser_new);
        // Each pair is a Wiegand flag and a number: reader numbers 0 and 17 and Wiegand input 3
        // are refused, while the test above accepts Wiegand input 2. Resetting toasts each time
        // makes every refusal raise its own message.
        for (String[] c : new String[][] {{"0", "0"}, {"0", "17"}, {"1", "3"}}) {
            ShadowToast.reset();
            readerDialog(c[0].equals("1"), c[1]);
            until(() -> toast("مقدار وارد شده معتبر نمی باشد"));
        }
        // No read succeeded, so the code field stays empty.
        assertEquals("", text(R.id.tUser_id_code));
    }

    @Test
    public void pinUsersKeepTheirNumber() throws Exception {
        connect(4);
        users("کاربران شماره");
        tap("Sara pin");
        assertEquals("4321", text(R.id.tUser_pin_code));
        click(R.id.bUser_new);
        type(R.id.tUser_pin_code, "5678");
        save();
        // 0x80 as a Java byte is -128, so without the mask the comparison would fail.
        assertEquals(0x80, panel.user(5)[2] & 0xFF);
        assertEquals(5678, Panel.get(panel.user(5), 4, 4));
    }

    /** Types into the field, saves and waits for the message. */
    void rejects(int field, String value, String message) {
        ShadowToast.reset();
        click(R.id.bUser_new);
        type(field, value);
        // A plain click rather than save(), because save() waits for the success message.
        click(R.id.bUser_save);
        until(() -> toast(message));
    }

    @Test
    public void aPinOfMoreThan8DigitsOrNoneShowsItsMessage() throws Exception {
        connect(4);
        users("کاربران شماره");
        // Nine digits exceed the eight-digit limit; 0 passes the length check but is refused with
        // the code message.
        rejects(R.id.tUser_pin_code, "123456789", "شماره حداکثر 8 رقم می تواند باشد");
        rejects(R.id.tUser_pin_code, "0", "مقدار کد معتبر نمی باشد");
        assertTrue(panel.free(5));
    }

    @Test
    public void aMobileNumberThatIsNoNumberOrTooLongShowsItsMessage() throws Exception {
        connect(2);
        users("کاربران موبایل");
        // A letter and a twelfth digit are both refused with the same message.
        rejects(R.id.tUser_gsm_phone, "0912345678a", "شماره وارد شده معتبر نمی باشد");
        rejects(R.id.tUser_gsm_phone, "091234567890", "شماره وارد شده معتبر نمی باشد");
        assertTrue(panel.free(3));
    }

    @Test
    public void anEmptyGsecMobileNumberShowsItsMessageAndTheNextSaveStillReachesThePanel() throws Exception {
        connect(6);
        users("کاربران موبایل");
        rejects(R.id.tUser_gsm_phone, "", "شماره وارد شده معتبر نمی باشد");
        assertTrue(panel.free(5));
        // The refusal leaves the form as it was, so typing a valid number and saving must now
        // write slot 5. This shows the failed attempt does not stop the next save from reaching
        // the panel.
        type(R.id.tUser_gsm_phone, "09125550000");
        save();
        assertFalse(panel.free(5));
    }

    @Test
    public void aCardIdOf2Pow32OrNoNumberShowsItsMessage() throws Exception {
        connect(2);
        users("کاربران کارت/شناسه");
        // 4294967296 is 2^32, one more than the largest four-byte value, so the card id is limited
        // to 32 bits.
        rejects(R.id.tUser_id_code, "4294967296", "مقدار کد معتبر نمی باشد");
        rejects(R.id.tUser_id_code, "12x", "مقدار کد معتبر نمی باشد");
        assertTrue(panel.free(3));
    }
}
