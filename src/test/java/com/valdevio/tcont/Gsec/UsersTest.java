/*
 * Exercises the Gsec user pages: access groups, the menu entries that open shared pages, and
 * remote users that learn two codes. The group test reads the zone and command boxes as one 0/1
 * string through boxes and selects list rows with pick. Save and load are proven by switching away
 * from a group and back. The remote-user test sets gsec.remote before each code button and finally
 * reads the raw user record from panel.
 */
package com.valdevio.tcont.Gsec;

import static org.junit.Assert.assertEquals;

import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.valdevio.tcont.R;
import com.valdevio.tcont.cProc;

import org.junit.Test;

import panel.Panel;

public class UsersTest extends GsecRun {
    /** The zone and command boxes, as a row of 0 and 1. */
    String boxes() {
        // Each child of the group layout is cast to CheckBox, one character per box; the expected
        // strings have 24 characters.
        ViewGroup l = (ViewGroup) view(R.id.lGsec_group_zc);
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < l.getChildCount(); i++)
            b.append(((CheckBox) l.getChildAt(i)).isChecked() ? '1' : '0');
        return b.toString();
    }

    boolean enabled() {
        return ((CheckBox) view(R.id.cGsec_en)).isChecked();
    }

    void pick(ListView groups, int n) {
        // Passes n both as the position and as the row id of the click.
        groups.performItemClick(row(groups, n), n, n);
    }

    @Test
    public void aGroupIsPickedChangedSavedAndLoadedBack() throws Exception {
        String group1 = "111011100000000000000000"; // zones 1-3, commands 1-3
        open();
        gsec.refuse = 5; // the first group read fails and is tried again
        open(R.id.bGsec_main_user, "گروهها");
        // This wait passes only if the retried read has filled in group 1 with its stored pattern.
        until(() -> text(R.id.cGsec_en).equals("گروه 1") && enabled() && boxes().equals(group1));
        ListView groups = (ListView) view(R.id.lGsec_group);
        pick(groups, 2);
        // Group 3, at index 2, starts disabled with every box clear.
        until(() -> text(R.id.cGsec_en).equals("گروه 3") && !enabled() && boxes().equals("000000000000000000000000"));
        click(R.id.bGsec_group_setAll);
        click(R.id.cGsec_en);
        click(R.id.bGsec_group_save);
        // The group 3 row in the list shows the tick icon once Save has run.
        until(() -> icon((TextView) row(groups, 2)) == R.drawable.tick_20); // the list marks group 3 enabled once Save has run

        pick(groups, 0);
        until(() -> text(R.id.cGsec_en).equals("گروه 1") && boxes().equals(group1));
        click(R.id.bGsec_group_clrAll);
        // Checked without waiting, so All Clear acts on the screen alone; the Load that follows
        // refills the pattern from the panel.
        assertEquals("000000000000000000000000", boxes());
        click(R.id.bGsec_group_load);
        until(() -> boxes().equals(group1));

        pick(groups, 2);
        // Group 3 returns enabled with all 24 boxes set, and those values must have come from the
        // save made earlier.
        until(() -> text(R.id.cGsec_en).equals("گروه 3") && enabled() && boxes().equals("111111111111111111111111"));
    }

    @Test
    public void theMenusOpenTheSharedPages() throws Exception {
        open();
        open(R.id.bGsec_main_setting, "تنظیمات کلی");
        until(() -> visible(R.id.bSet_master_save));
        activity.onBackPressed();
        activity.onBackPressed();
        open(R.id.bGsec_main_manage, "GSM");
        until(() -> visible(R.id.tGsm_status));
        activity.onBackPressed();
        activity.onBackPressed();
        open(R.id.bGsec_main_user, "کاربران اپلیکیشن");
        // The title text ends with a space, which the exact match includes.
        until(() -> text(R.id.tUser_title).equals("کاربران اپلیکیشن "));
        activity.onBackPressed();
        press("حذف");
        until(() -> shows("حذف گروهی"));
    }

    @Test
    public void aRemoteUserLearnsItsTwoCodesFromThePanel() throws Exception {
        open();
        open(R.id.bGsec_main_user, "کاربران ریموت");
        // Waits for loading to end so that New is not overtaken by the list still loading.
        until(() -> visible(R.id.bGsec_user_remote_code1) && !cProc.gLoading());
        click(R.id.bUser_new);
        type(R.id.tUser_name, "Gate remote");
        gsec.remote = 0xAB1234;
        noToast();
        click(R.id.bGsec_user_remote_code1);
        until(() -> toast("کد دریافت شد"));
        gsec.remote = 0xCD1234; // button 2 of the same remote
        noToast();
        click(R.id.bGsec_user_remote_code2);
        until(() -> toast("کد دریافت شد"));
        noToast();
        click(R.id.bUser_save);
        until(() -> toast("انجام شد"));
        byte[] u = panel.user(5); // the first free record
        // Reads three bytes from offset 4 of record 5, where the first code must equal 0xAB1234.
        assertEquals(0xAB1234, Panel.get(u, 4, 3));
        // Java bytes are signed, so 0xCD is stored as -51; masking with 0xFF gives 205, which is
        // 0xCD, the top byte of the second code.
        assertEquals(0xCD, u[7] & 0xFF);
    }
}
