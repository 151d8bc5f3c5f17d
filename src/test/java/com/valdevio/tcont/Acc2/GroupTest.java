/*
 * Checks the Acc2 groups page by reading the panel's groups table: enabling a group and its
 * commands, retrying a failed read, and the set all and clear all buttons. The table's first 32
 * bytes hold one enable bit for each group, with group 1 in bit 0 of byte 0. From byte 32 on, each
 * group has two command bytes, with command 1 in bit 0 of the first one. groups() opens the page
 * on group 1 and waits until it shows enabled with commands 1-3.
 */
package com.valdevio.tcont.Acc2;

import android.widget.ListView;
import android.widget.TextView;

import com.valdevio.tcont.R;

import org.junit.Test;

import panel.Acc2Panel;

public class GroupTest extends Acc2Run {
    /** Opens Users → groups, on group 1 (enabled, commands 1-3). */
    Acc2Panel groups() throws Exception {
        Acc2Panel p = main();
        open(R.id.bAcc2_main_user, "گروهها");
        until(() -> says(R.id.cAcc2_group_cmd1, "Main door") && checked(R.id.cAcc2_group) && checked(R.id.cAcc2_group_cmd3)
                && !checked(R.id.cAcc2_group_cmd4));
        return p;
    }

    @Test
    public void aGroupIsEnabledGivenACommandSavedAndLoaded() throws Exception {
        Acc2Panel p = groups();
        ListView list = (ListView) view(R.id.lSet_group);
        // Clicking list position 2 selects group 3. The form then shows that group unticked.
        list.performItemClick(list.getChildAt(2), 2, 2);
        until(() -> says(R.id.cAcc2_group, "گروه 3") && !checked(R.id.cAcc2_group));
        click(R.id.cAcc2_group);
        click(R.id.cAcc2_group_cmd2);
        // The row's end icon turns to the tick after the group box is ticked, which shows that the
        // form's change reached the list before save.
        until(() -> icon((TextView) list.getChildAt(2)) == R.drawable.tick_20);
        click(R.id.bAcc2_group_save);
        // Group 3 is bit 2 of byte 0, so 0x07 also holds the two groups before it. Its commands
        // start at byte 32 + 2·2 = 36, where command 2 is bit 1, giving 0x02.
        until(() -> p.groups[0] == 0x07 && p.groups[36] == 0x02);
        click(R.id.bAcc2_group_load);
        until(() -> checked(R.id.cAcc2_group) && checked(R.id.cAcc2_group_cmd2));
    }

    @Test
    public void aFailedReadIsTriedAgainAndABoxTickedRightAfterSaveLeavesTheSave() throws Exception {
        Acc2Panel p = main();
        // With refuse set on the panel, the first group read fails and the page has to read again.
        p.refuse = 5;
        open(R.id.bAcc2_main_user, "گروهها");
        until(() -> says(R.id.cAcc2_group_cmd1, "Main door") && checked(R.id.cAcc2_group) && checked(R.id.cAcc2_group_cmd3));
        // performClick skips the looper idle that click() does, so the save and the tick of
        // command 4 both happen before the app runs on. The wait then shows that commands 1-4 of
        // group 1 (0x0F) reach the panel anyway.
        view(R.id.bAcc2_group_save).performClick();
        view(R.id.cAcc2_group_cmd4).performClick();
        until(() -> p.groups[32] == 0x0F);
    }

    @Test
    public void setAllAndClearAllChangeTheTableOnlyUntilLoadedOrSaved() throws Exception {
        Acc2Panel p = groups();
        click(R.id.bAcc2_group_setAll);
        // Command 16 is the last box, so its tick shows that set all reached the whole form.
        until(() -> checked(R.id.cAcc2_group_cmd16));
        click(R.id.bAcc2_group_clrAll);
        until(() -> visible(R.id.cAcc2_group) && !checked(R.id.cAcc2_group) && !checked(R.id.cAcc2_group_cmd3));
        click(R.id.bAcc2_group_load);
        // Load reads the panel back, so the state from before set all and clear all returns. Those
        // two buttons changed only the form.
        until(() -> checked(R.id.cAcc2_group) && checked(R.id.cAcc2_group_cmd3) && !checked(R.id.cAcc2_group_cmd4));
        click(R.id.bAcc2_group_setAll);
        click(R.id.bAcc2_group_save);
        // Group 255 is enable bit index 254, which is bit 6 of byte 31, so 0x7F covers groups
        // 249-255. Its command 16 is bit 7 of byte 32 + 254·2 + 1 = 541.
        until(() -> p.groups[31] == 0x7F && p.groups[541] == (byte) 0xFF);   // group 255 and its command 16
    }
}
