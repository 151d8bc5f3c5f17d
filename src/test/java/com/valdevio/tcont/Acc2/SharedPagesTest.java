/*
 * Opens each Acc2 settings and users entry that leads to a page shared with other device types,
 * waits for a known view, and backs out. Each user page takes two back presses, one for the page
 * and one for the menu, before the next open.
 */
package com.valdevio.tcont.Acc2;

import com.valdevio.tcont.R;

import org.junit.Test;

public class SharedPagesTest extends Acc2Run {
    @Test
    public void theAcc2MenusOpenTheSharedPages() throws Exception {
        main();
        open(R.id.bAcc2_main_setting, "GSM");
        until(() -> visible(R.id.tGsm_status));
        activity.onBackPressed();
        press("تنظیمات کلی");
        until(() -> visible(R.id.bSet_master_save));
        activity.onBackPressed();
        activity.onBackPressed();
        String[] users = {"اپلیکیشن", "موبایل", "ریموت", "کارت/شناسه", "شماره"};
        for (String u : users) {
            open(R.id.bAcc2_main_user, "کاربران " + u);
            // The remote users page has its own title, so either title is accepted. The other
            // titles end in a space.
            until(() -> says(R.id.tUser_title, "کاربران " + u + " ") || says(R.id.tUser_title, "کاربران ریموت کنترل"));
            activity.onBackPressed();
            activity.onBackPressed();
        }
        open(R.id.bAcc2_main_user, "حذف");
        // The delete entry's page shows the group delete text.
        until(() -> shows("حذف گروهی"));
    }
}
