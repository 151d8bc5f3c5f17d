/*
 * Tests the Users menu's bulk delete on panel types 3, 4 and 6. open() connects and opens the
 * delete menu. holds() scans panel.users for a kind of user. deletes() presses each kind's entry,
 * confirms, and waits until holds() turns false. Group deletion is checked for its effect and for
 * rejected group numbers.
 */
package com.valdevio.tcont;

import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import panel.Panel;

/** Bulk delete (Del_group), the Users menu's "حذف", with the kinds each device's menu offers. */
public class DelGroupTest extends SharedRun {
    /**
     * Question texts expected in the confirmation dialog for each kind. The spacing is kept
     * exactly as the app shows it.
     */
    static final String APP = "کاربران اپلیکیشن به غیر", MOBILE = "شماره های موبایل", REMOTE = "ریموت کنترلها",
            CARD = "کارتها/شناسه", PIN = "شماره ها  به";

    void open(int type) throws Exception {
        connect(type);
        menu(usersButton(), "حذف");
    }

    /** Whether the panel holds a user of kind t outside the manager group. */
    boolean holds(int t) {
        for (int r = 0; r < Panel.USERS; r++) {
            byte[] u = panel.user(r);
            // The kind is the top three bits of byte 2: 0x60 gives (0x60 & 0xFF) >> 5 = 3, a card.
            // u[3] is the group byte.
            if (!panel.free(r) && (u[2] & 0xFF) >> 5 == t && u[3] != 0)
                return true;
        }
        return false;
    }

    /** Presses each entry {button, question, kind} and waits until the panel holds no user of that kind. */
    void deletes(Object[][] entries) {
        for (Object[] e : entries) {
            // The kind must be present first, so that the later wait cannot pass without a
            // deletion.
            assertTrue(holds((Integer) e[2]));
            press((String) e[0]);
            answer((String) e[1], BUTTON_POSITIVE);
            until(() -> !holds((Integer) e[2]));
        }
    }

    @Test
    public void deletingAGroupRemovesItsUsers() throws Exception {
        open(3);
        press("حذف گروه");
        input("شماره گروه:", "2");
        answer("آیا کاربران گروه  2  حذف گردد؟", BUTTON_POSITIVE);
        until(() -> toast("انجام شد"));
        // Slot 2 holds the group-2 user and is freed. Slots 0 and 1 stay occupied.
        assertTrue(panel.free(2));
        assertFalse(panel.free(0) || panel.free(1));
    }

    @Test
    public void aGroupNumberOutsideOneTo255ShowsItsMessage() throws Exception {
        open(3);
        byte[] before = panel.users.clone();
        // "0" and "256" fall outside 1 to 255, and "x" is not a number.
        for (String n : new String[] {"0", "256", "x"}) {
            // Clears the previous pass's toast so it cannot satisfy this pass's wait.
            ShadowToast.reset();
            press("حذف گروه");
            input("شماره گروه:", n);
            until(() -> toast("شماره گروه وارد شده معتبر نمی باشد"));
        }
        // The user table is byte-for-byte unchanged, so none of the three entries deleted
        // anything.
        assertTrue(Arrays.equals(before, panel.users));
    }

    @Test
    public void sec2DeletesAppMobileAndRemoteUsers() throws Exception {
        open(3);
        // Type 3 offers only mobile, remote and app deletion.
        deletes(new Object[][] {{"حذف کاربران موبایل  ", MOBILE, 1}, {"حذف کاربران ریموت ", REMOTE, 2},
                {"حذف کاربران اپلیکیشن ", APP, 0}});
    }

    @Test
    public void crDeletesAppRemoteCardAndNumberUsersButNotManagers() throws Exception {
        open(4);
        deletes(new Object[][] {{"حذف کاربران شماره ", PIN, 4}, {"حذف کاربران کارت ", CARD, 3},
                {"حذف کاربران ریموت ", REMOTE, 2}, {"حذف کاربران اپلیکیشن  ", APP, 0}});
        // Record 0, a manager outside the deleted kinds' groups, remains.
        assertFalse(panel.free(0));
    }

    @Test
    public void acc2AndGsecDeleteEveryKind() throws Exception {
        // Type 6 offers all five kinds, 0 through 4.
        open(6);
        deletes(new Object[][] {{"حذف کاربران شماره ", PIN, 4}, {"حذف کاربران کارت ", CARD, 3},
                {"حذف کاربران ریموت ", REMOTE, 2}, {"حذف کاربران موبایل  ", MOBILE, 1},
                {"حذف کاربران اپلیکیشن  ", APP, 0}});
    }
}
