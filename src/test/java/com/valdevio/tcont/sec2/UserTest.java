/*
 * Runs the app's user section against a simulated panel and waits on each screen's state with
 * until(). The first test opens the groups page and checks what is loaded from the panel. It then
 * sets, clears and reloads the 16 entry boxes, picks group 3, checks it and entry 1, and saves,
 * waiting until the panel's group table holds that choice. The second test walks the settings and
 * user menus, backing out between pages.
 */
package com.valdevio.tcont.sec2;

import static org.junit.Assert.assertEquals;

import android.widget.CheckBox;
import android.widget.ListView;

import com.valdevio.tcont.R;

import org.junit.Test;

import panel.Panel;

public class UserTest extends SecRun {
    boolean checked(int id) {
        return ((CheckBox) view(id)).isChecked();
    }

    /** The entry boxes that are checked, as a bit mask. */
    int boxes() {
        int m = 0;
        // Views with ids 0 to 15 are the entry boxes, so box i sets bit i; entries 1 to 7 checked
        // gives 0x7F.
        for (int i = 0; i < 16; i++)
            if (checked(i))
                m |= 1 << i;
        return m;
    }

    @Test
    public void theGroupsPageSavesWhatComesBackOnLoad() throws Exception {
        main();
        panel.refuse = 5; // the first group read fails and is tried again
        open(R.id.bSec_main_user, "گروهها");
        until(() -> visible(R.id.cGroup) && checked(R.id.cGroup) && boxes() == 0x7F);
        ListView list = (ListView) view(R.id.lCr_Group);
        assertEquals(255, list.getAdapter().getCount());
        assertEquals("گروه 1", text(R.id.cGroup));
        assertEquals("Door", text(0));
        assertEquals("Gate", text(6));
        assertEquals("16", text(15));
        click(R.id.bCr_Group_setAll);
        until(() -> boxes() == 0xFFFF);
        click(R.id.bCr_Group_clrAll);
        until(() -> !checked(R.id.cGroup) && boxes() == 0);
        click(R.id.bCr_Group_load);
        until(() -> checked(R.id.cGroup) && boxes() == 0x7F);
        // Position 2 is the third group, so the header should read "گروه 3", unchecked and with no
        // entries.
        list.performItemClick(null, 2, 2);
        until(() -> text(R.id.cGroup).equals("گروه 3") && !checked(R.id.cGroup) && boxes() == 0);
        click(R.id.cGroup);
        click(1);
        click(R.id.bCr_Group_save);
        // Byte 0 bit 2 is group 3's enable flag, and the two bytes at 32 + 2*2 are its entry mask,
        // so 2 means only entry 1 (box id 1) is set.
        until(() -> (sec2().group[0] & 4) != 0 && Panel.get(sec2().group, 32 + 4, 2) == 2);
    }

    @Test
    public void theMenusOpenTheSharedPages() throws Exception {
        main();
        open(R.id.bSec_main_setting, "GSM");
        until(() -> visible(R.id.tGsm_antenna));
        activity.onBackPressed();
        press("تنظیمات کلی");
        until(() -> visible(R.id.bSet_master_save));
        activity.onBackPressed();
        activity.onBackPressed();
        open(R.id.bSec_main_user, "کاربران اپلیکیشن");
        until(() -> shows("کاربران اپلیکیشن "));
        activity.onBackPressed();
        press("کاربران موبایل");
        until(() -> visible(R.id.sUsr_gsm_call_cmd));
        activity.onBackPressed();
        press("کاربران ریموت");
        until(() -> visible(R.id.sUser_remote1));
        activity.onBackPressed();
        press("حذف");
        press("حذف گروه");
        until(() -> dialog() != null && shows("شماره گروه:"));
    }
}
