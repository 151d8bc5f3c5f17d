/*
 * Checks the users page's shared behaviour on an Acc2 panel: listing, filling the form from a
 * tapped row, saving new and edited app users, deleting, and the messages for a full panel, a
 * duplicate code and fields that do not parse. newAppUser fills the four app-user fields and
 * clicks save without waiting, so each test waits for the toast it expects. Records are checked
 * straight from panel.user: byte 3 holds the group, bytes 4-6 the code and bytes 7-9 the password.
 */
package com.valdevio.tcont;

import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import panel.Panel;

/** The users page (user_set) and what all kinds share, on an Acc2 panel: Guard (rec 0) is its app user. */
public class UsersTest extends SharedRun {
    static final String APP = "کاربران اپلیکیشن";

    void newAppUser(String name, String group, String code, String pass) {
        click(R.id.bUser_new);
        type(R.id.tUser_name, name);
        type(R.id.tUser_group, group);
        type(R.id.tUser_app_code, code);
        type(R.id.tUser_app_pass, pass);
        click(R.id.bUser_save);
    }

    @Test
    public void theListLoadsItsKindInPagesAndTappingARowFillsTheForm() throws Exception {
        startPanel(2);
        // Fifty app users (kind 0) at records 10-59 with codes 110-159, put in before launch so
        // the app finds them when it loads the list.
        for (int r = 10; r < 60; r++)
            putUser(r, 0, 100 + r, "U" + r);
        launch();
        login(CODE, PASS);
        users(APP);
        // Those fifty plus Guard give 51 rows, so the list must keep loading past its first page.
        assertEquals(51, rows());
        tap("U59");
        assertEquals("159", text(R.id.tUser_app_code));
        // The shown number is the record index plus one: record 59 shows 60.
        assertEquals("شماره: 60", text(R.id.tUser_no));
    }

    @Test
    public void aNewUserTakesAFreeNumberIsSavedAndShowsInTheList() throws Exception {
        connect(2);
        users(APP);
        newAppUser("Neda", "3", "77", "7777");
        until(() -> toast("انجام شد"));
        byte[] u = panel.user(3);
        // Records 0-2 are taken, so Neda goes to record 3, shown as number 4; byte 3 is the group
        // typed as 3.
        assertEquals(3, u[3]);
        assertEquals(77, Panel.get(u, 4, 3));
        assertEquals(7777, Panel.get(u, 7, 3));
        // The rows are Guard and Neda, and row 1 is the new user.
        assertEquals(2, rows());
        assertEquals("Neda", row(1).name);
        assertEquals("شماره: 4", text(R.id.tUser_no));
    }

    @Test
    public void editAndSaveOverwritesTheChosenRecord() throws Exception {
        connect(2);
        users(APP);
        tap("Guard");
        type(R.id.tUser_app_pass, "5555");
        click(R.id.bUser_save);
        until(() -> toast("انجام شد"));
        assertEquals(5555, Panel.get(panel.user(0), 7, 3));
        // Editing keeps a single row and leaves record 3, the first free one, untouched.
        assertEquals(1, rows());
        assertTrue(panel.free(3));
    }

    @Test
    public void theManagerBoxForcesGroup0() throws Exception {
        connect(2);
        users(APP);
        tap("Guard");
        // Ticking manager sets the group to 0 and locks the field, and the saved group byte
        // follows.
        click(R.id.cUser_manager);
        assertEquals("0", text(R.id.tUser_group));
        assertFalse(view(R.id.tUser_group).isEnabled());
        click(R.id.bUser_save);
        until(() -> toast("انجام شد"));
        assertEquals(0, panel.user(0)[3]);
    }

    @Test
    public void deleteAsksAndRemovesTheChosenUser() throws Exception {
        connect(2);
        users(APP);
        tap("Guard");
        click(R.id.bUser_del);
        answer("فرد حذف شود؟", BUTTON_POSITIVE);
        // The list empties once the delete reaches the panel, after which record 0 is free.
        until(() -> rows() == 0);
        assertTrue(panel.free(0));
    }

    @Test
    public void deleteWithNoUserChosenAsksToChooseOne() throws Exception {
        connect(2);
        users(APP);
        click(R.id.bUser_del);
        until(() -> toast("ابتدا یک کاربر انتخاب نمایید"));
        // Guard's record stays because no user was chosen.
        assertFalse(panel.free(0));
    }

    @Test
    public void aFullPanelShowsItsMessage() throws Exception {
        startPanel(2);
        // Fills every record from 3 to the last with PIN users (kind 4), leaving none free; they
        // belong to another list, so only Guard shows here.
        for (int r = 3; r < Panel.USERS; r++)
            putUser(r, 4, 1000 + r, "PIN");
        launch();
        login(CODE, PASS);
        users(APP);
        newAppUser("Neda", "3", "77", "7777");
        until(() -> toast("حافظه پر می باشد!"));
        assertEquals(1, rows());
    }

    @Test
    public void aDuplicateCodeShowsItsMessage() throws Exception {
        connect(2);
        users(APP);
        // Code 2 is refused as a duplicate, so record 3 stays free and the list is unchanged.
        newAppUser("Neda", "3", "2", "7777");
        until(() -> toast("کد تکراری می باشد"));
        assertTrue(panel.free(3));
        assertEquals(1, rows());
    }

    @Test
    public void aFieldThatDoesNotParseShowsItsMessageAndNothingIsSent() throws Exception {
        connect(2);
        users(APP);
        // A copy of the whole user memory, compared at the end to prove that no case wrote
        // anything.
        byte[] before = panel.users.clone();
        // The group must fit a byte, so 256 fails; the code fits three bytes, so 16777216 (2^24)
        // fails; an empty password fails too.
        String[][] cases = {
                {"x", "77", "7777", "مقدار گروه معتبر نمی باشد"},
                {"256", "77", "7777", "مقدار گروه معتبر نمی باشد"},
                {"3", "7a", "7777", "مقدار کد معتبر نمی باشد"},
                {"3", "16777216", "7777", "مقدار کد معتبر نمی باشد"},
                {"3", "77", "", "مقدار رمز معتبر نمی باشد"},
        };
        for (String[] c : cases) {
            ShadowToast.reset();
            newAppUser("Neda", c[0], c[1], c[2]);
            until(() -> toast(c[3]));
        }
        assertTrue(Arrays.equals(before, panel.users));
        assertEquals(1, rows());
    }
}
