/*
 * Runs the CR card reader screens against a CrPanel of type 4 or 5. It covers the command button
 * and its refusals, manage and its mode dialog, the user and settings menus, groups, backups to
 * files, device settings and the log. Helpers wait for the main screen, read image ids from shadow
 * drawables, build list rows through the adapter, and set up shadowed storage with the write
 * permission. Each test starts the panel with connect() or with startPanel, launch and login. It
 * then reads or changes cr()'s users, groups and cnfg arrays and its fields such as mode, sensor,
 * refuse and logging while the app runs.
 */
package com.valdevio.tcont.CR;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.os.Environment;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.valdevio.tcont.AppRun;
import com.valdevio.tcont.R;
import com.valdevio.tcont.cProc;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

import panel.CrPanel;
import panel.Panel;

/** The CR card reader screens (device types 4 and 5), run as a user runs them. */
public class CrTest extends AppRun {
    CrPanel cr() {
        // The panel that connect() or startPanel() made, cast to the CR type, so it is null before
        // either runs.
        return (CrPanel) panel;
    }

    /** Waits for the main screen with its first status loaded. */
    void ready() {
        // The wait passes once the command button shows and loading has ended. Tests call this
        // before tapping anything on the main screen.
        until(() -> visible(R.id.bCR_but) && !cProc.gLoading());
    }

    int icon(int id) {
        // Returns the resource id that the shadow recorded when the button's drawable was made, so
        // it can be compared with R.drawable ids.
        return shadowOf(((ImageButton) view(id)).getDrawable()).getCreatedFromResId();
    }

    /** The image at the end of a text view, as manage shows a state. */
    int mark(int id) {
        // Index 2 of getCompoundDrawables is the end drawable, so the view must carry one there.
        return shadowOf(((TextView) view(id)).getCompoundDrawables()[2]).getCreatedFromResId();
    }

    /** Row i of a list, as its adapter builds it. */
    View row(int list, int i) {
        ListView l = (ListView) view(list);
        // getView with no view to recycle builds the row anew, so rows that are off the screen can
        // be checked too, such as row 254 in the groups test.
        return l.getAdapter().getView(i, null, l);
    }

    boolean checked(int group) {
        // Each row of the groups list is itself a CheckBox, which is ticked when its group is on.
        return ((CheckBox) row(R.id.lCr_Group, group)).isChecked();
    }

    /** A phone with its storage mounted, and the app allowed to write it. */
    void storage() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Both steps are needed for a backup to be written. The permission test mounts storage
        // alone to see the refusal.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    File backupFile(String name) {
        // Backups go under a TCONT folder in external storage, not at its root as log exports do.
        return new File(Environment.getExternalStorageDirectory() + "/TCONT", name);
    }

    Backup_setting settingsBackup() {
        ready();
        click(R.id.bCR_main_setting);
        press("ذخیره/بازیابی");
        until(() -> visible(R.id.bBakup_item_rec));
        // cProc.opCr keeps the page's object, so tests press its buttons directly.
        return cProc.opCr.cBackup_setting;
    }

    void backupStatus(String text) {
        // Backup results show in a status text rather than a toast, so the tests wait on that
        // text.
        until(() -> text(R.id.tBakup_status).equals(text));
    }

    @Test
    public void theCommandButtonTriggersTheRelayAndShowsTheAnswer() throws Exception {
        connect(5);
        ready();
        // In normal mode the button shows play_50.
        assertEquals(R.drawable.play_50, icon(R.id.bCR_but));
        click(R.id.bCR_but);
        until(() -> toast("انجام شد"));
        // The active mark shows while the relay runs and then hides again.
        until(() -> visible(R.id.iCr_main_active));
        until(() -> !visible(R.id.iCr_main_active));
        cr().mode = CrPanel.ACTIVE;
        // Once the app reads the status again, the ACTIVE mode set on the panel turns the button
        // to forbid_50 and keeps the mark showing.
        until(() -> icon(R.id.bCR_but) == R.drawable.forbid_50 && visible(R.id.iCr_main_active));
    }

    @Test
    public void aUserHearsWhyTheReaderRefusedTheCommand() throws Exception {
        startPanel(4);
        launch();
        login(3, 3333); // Reza, group 1, no manager
        ready();
        // A user without manager rights sees none of the four menus.
        assertFalse(visible(R.id.bCR_main_manage) || visible(R.id.bCR_main_user) || visible(R.id.bCR_main_setting) || visible(R.id.bCR_main_log));
        cr().mode = CrPanel.LOCK;
        // The refusal is tried in order: lock, then an off group, then a disabled user, then a
        // deleted user. Each change comes just before its tap.
        until(() -> icon(R.id.bCR_but) == R.drawable.forbid_50);
        click(R.id.bCR_but);
        until(() -> toast("دستگاه قفل می باشد"));
        cr().mode = CrPanel.NORMAL;
        cr().groups[0] = 0x06; // group 1 off
        click(R.id.bCR_but);
        until(() -> toast("گروه نامعتبر"));
        // users holds Panel.REC bytes per user, so Reza's record starts at 4 * Panel.REC.
        cr().users[4 * Panel.REC + 2] |= 0x10; // Reza disabled
        click(R.id.bCR_but);
        until(() -> toast("کاربر غیر فعال می باشد"));
        // Filling from byte 2 up to the start of the next record with 0xFF makes the panel answer
        // that the user is not defined.
        Arrays.fill(cr().users, 4 * Panel.REC + 2, 5 * Panel.REC, (byte) 0xFF); // Reza deleted
        click(R.id.bCR_but);
        until(() -> toast("کاربر تعریف نشده"));
    }

    @Test
    public void manageShowsTheLastEventTheSensorAndTheRelayWithItsTimeLeft() throws Exception {
        connect(4);
        ready();
        click(R.id.bCR_main_manage);
        // The first manage view shows the last stored event, 30 minutes old, with both the sensor
        // and the relay marked off.
        until(() -> text(R.id.tCr_st_log).equals("نام: Sara pin\nنوع: پین\nشماره: 4321\nزمان: 30 دقیقه قبل"));
        assertEquals(R.drawable.cross_20, mark(R.id.tCr_st_sensor));
        assertEquals(R.drawable.cross_20, mark(R.id.tCr_st_rel));
        activity.onBackPressed();
        // The relay time and sensor are set while the main screen is up, so the tap after them
        // uses the one-minute relay.
        Panel.put(cr().cnfg, 3, 600, 4); // a one-minute relay
        cr().sensor = 1;
        ready();
        click(R.id.bCR_but);
        until(() -> toast("انجام شد"));
        click(R.id.bCR_main_manage);
        // The relay now runs for a minute, so its text shows a time left with one decimal, as the
        // regex requires.
        until(() -> text(R.id.tCr_st_log).startsWith("MASTER\nزمان: ") && text(R.id.tCr_st_rel).matches("رله\nزمان باقیمانده:\\d+\\.\\d ثانیه"));
        assertEquals(R.drawable.tick_20, mark(R.id.tCr_st_sensor));
        assertEquals(R.drawable.tick_20, mark(R.id.tCr_st_rel));
    }

    @Test
    public void theModeDialogSetsEachMode() throws Exception {
        connect(5);
        ready();
        click(R.id.bCR_main_manage);
        until(() -> text(R.id.bCr_st_mode).equals("عادی"));
        // The three arrays line up by index: the radio button to tap, the mode the panel should
        // then hold, and the label the mode button should show.
        int[] radio = {R.id.rAcc2_mode_free, R.id.rAcc2_mode_lock, R.id.rAcc2_mode_active, R.id.rAcc2_mode_normal};
        int[] mode = {CrPanel.FREE, CrPanel.LOCK, CrPanel.ACTIVE, CrPanel.NORMAL};
        String[] label = {"آزاد", "قفل", "اکتیو", "عادی"};
        for (int i = 0; i < 4; i++) {
            click(R.id.bCr_st_mode);
            until(() -> dialog() != null);
            click(radio[i]);
            answer("تنظیم حالت دستگاه:", DialogInterface.BUTTON_POSITIVE);
            // The label is copied into a final local so the lambda can use it.
            String l = label[i];
            until(() -> text(R.id.bCr_st_mode).equals(l));
            // The dialog writes straight to the panel, so each pass checks the panel's mode once
            // the label has changed.
            assertEquals(mode[i], cr().mode);
        }
    }

    @Test
    public void theUserAndSettingsMenusOpenTheSharedPages() throws Exception {
        connect(5);
        ready();
        click(R.id.bCR_main_user);
        // Each pair is a menu entry and the title of the page it opens. The remote page's title
        // differs, and the other titles end in a space.
        String[][] pages = {{"کاربران اپلیکیشن", "کاربران اپلیکیشن "}, {"کاربران ریموت", "کاربران ریموت کنترل"},
                {"کاربران کارت/شناسه", "کاربران کارت/شناسه "}, {"کاربران شماره", "کاربران شماره "}};
        for (String[] p : pages) {
            press(p[0]);
            until(() -> visible(R.id.tUser_title) && text(R.id.tUser_title).equals(p[1]));
            // One back press returns to the users menu, so the next press finds its entry.
            activity.onBackPressed();
        }
        press("حذف");
        until(() -> shows("حذف گروهی"));
        activity.onBackPressed();
        // Two presses leave the delete page and then the users menu, back to the main screen.
        activity.onBackPressed();
        ready();
        click(R.id.bCR_main_setting);
        press("تنظیمات کلی");
        until(() -> visible(R.id.bSet_master_save));
    }

    @Test
    public void groupsChangeSetAllClearAllSaveAndLoadBack() throws Exception {
        connect(4);
        ready();
        cr().refuse = 5; // the first group read fails and is tried again
        click(R.id.bCR_main_user);
        press("گروهها");
        until(() -> visible(R.id.lCr_Group) && !cProc.gLoading());
        // When the page opens, group 1 is on and group 4 is off.
        assertTrue(checked(0) && !checked(3));
        click(R.id.bCr_Group_setAll);
        // Set all and clear all change the list at once, with no wait. Row 254 is the last group.
        assertTrue(checked(3) && checked(254));
        click(R.id.bCr_Group_clrAll);
        assertFalse(checked(0) || checked(254));
        click(R.id.bCr_Group_load);
        // Load reads the panel back, undoing set all and clear all.
        until(() -> checked(0));
        assertFalse(checked(3));
        // Row 3 is group 4. Its checkbox is ticked through the row that the adapter built.
        CheckBox g4 = (CheckBox) row(R.id.lCr_Group, 3);
        assertEquals("گروه 4", g4.getText().toString());
        g4.performClick();
        click(R.id.bCr_Group_save);
        // Bit 0 of groups[0] is group 1, so 0x0F holds groups 1-3 with group 4 as bit 3. Byte 1
        // stays 0.
        until(() -> cr().groups[0] == 0x0F);
        assertEquals(0, cr().groups[1]);
    }

    @Test
    public void usersAndGroupsGoToAFileAndBackIntoThePanel() throws Exception {
        storage();
        connect(4);
        // Copies taken before the backup, to compare with after the send.
        byte[] users = cr().users.clone(), groups = cr().groups.clone();
        ready();
        click(R.id.bCR_main_user);
        press("ذخیره/بازیابی");
        until(() -> visible(R.id.bBakup_item_rec));
        Backup_user b = cProc.opCr.cBackup_user;
        // The backup buttons are clicked without idling the looper, and backupStatus waits for
        // each result.
        b.vbUserRec.performClick();
        backupStatus("فایل: crw_userدر فولدر TCONT ذخیره شد");
        b.vbGroupRec.performClick();
        backupStatus("فایل: crw_groupدر فولدر TCONT ذخیره شد");
        // The user file holds the panel's user bytes plus 13 more.
        assertEquals(13 + users.length, backupFile("crw_user").length());
        // Both arrays are wiped on the panel, so only the send can restore them.
        Arrays.fill(cr().users, (byte) 0xFF);
        Arrays.fill(cr().groups, (byte) 0);
        b.vbUserSend.performClick();
        backupStatus("فایل: crw_user ارسال گردید");
        b.vbGroupSend.performClick();
        backupStatus("فایل: crw_group ارسال گردید");
        assertArrayEquals(users, cr().users);
        assertArrayEquals(groups, cr().groups);
    }

    @Test
    public void settingsGoToAFileAndBackIntoThePanel() throws Exception {
        storage();
        connect(5);
        byte[] cnfg = cr().cnfg.clone();
        Backup_setting b = settingsBackup();
        b.vbSettingRec.performClick();
        backupStatus("فایل: crw_settingدر فولدر TCONT ذخیره شد");
        // cnfg is filled with 9s, so only the send can put the copy back.
        Arrays.fill(cr().cnfg, (byte) 9);
        b.vbSettingSend.performClick();
        backupStatus("فایل: crw_setting ارسال گردید");
        assertArrayEquals(cnfg, cr().cnfg);
    }

    @Test
    public void aBackupNeedsPermissionAndAFileThatIsThereRightAndFitsThePanel() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        connect(5);
        byte[] cnfg = cr().cnfg.clone();
        Backup_setting b = settingsBackup();
        b.vbSettingRec.performClick();
        // Storage is mounted but the permission is not granted yet, so recording is refused.
        backupStatus("برای این امر می بایست اجازه ذخیره به اپلیکیشن داده شود!");
        storage();
        File f = backupFile("crw_setting");
        // With the file gone, send reports it missing.
        f.delete();
        b.vbSettingSend.performClick();
        backupStatus("فایل: crw_setting وجود ندارد!");
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), "not a backup file".getBytes(StandardCharsets.US_ASCII));
        b.vbSettingSend.performClick();
        // Bytes that are not a backup are refused as a broken file.
        backupStatus("اشکال در فایل: crw_setting");
        b.vbSettingRec.performClick();
        backupStatus("فایل: crw_settingدر فولدر TCONT ذخیره شد");
        byte[] file = Files.readAllBytes(f.toPath());
        // Byte 11 is changed in a fresh recording, so only that count differs from a valid file.
        file[11] = 8; // the count of a panel with a bigger settings area
        Files.write(f.toPath(), file);
        Arrays.fill(cr().cnfg, (byte) 9);
        b.vbSettingSend.performClick();
        backupStatus("فایل: crw_setting   با دستگاه سازگار نمی باشد!");
        // The panel keeps its 9s, so nothing was sent.
        assertEquals(9, cr().cnfg[6]);
        assertFalse(Arrays.equals(cnfg, cr().cnfg));
    }

    @Test
    public void deviceSettingsSaveClearAndLoad() throws Exception {
        connect(5);
        ready();
        click(R.id.bCR_main_setting);
        press("تنظیمات دستگاه");
        // 3.0 is the panel's relay time. The box checks that follow fix the starting state before
        // the boxes are flipped.
        until(() -> visible(R.id.bBut_save) && text(R.id.tCr_cnfg_relTime).equals("3.0"));
        assertTrue(((CheckBox) view(R.id.cCr_cnfg_sensor)).isChecked());
        assertFalse(((CheckBox) view(R.id.cCr_cnfg_2state)).isChecked());
        click(R.id.cCr_cnfg_2state);
        click(R.id.cCr_cnfg_relInverse);
        click(R.id.cCr_cnfg_sensor);
        type(R.id.tCr_cnfg_relTime, "12.5");
        click(R.id.bBut_save);
        until(() -> toast("انجام شد"));
        // The whole cnfg is compared. The 12.5 s relay time is stored as 125, in tenths.
        until(() -> Arrays.equals(new byte[] {0, 0, 1, 125, 0, 0, 0}, cr().cnfg));
        click(R.id.bBut_clear);
        // Clear resets the time to 1 and unticks the boxes until load reads them back.
        until(() -> text(R.id.tCr_cnfg_relTime).equals("1"));
        assertFalse(((CheckBox) view(R.id.cCr_cnfg_2state)).isChecked());
        click(R.id.bBut_load);
        until(() -> text(R.id.tCr_cnfg_relTime).equals("12.5"));
        assertTrue(((CheckBox) view(R.id.cCr_cnfg_2state)).isChecked());
        assertTrue(((CheckBox) view(R.id.cCr_cnfg_relInverse)).isChecked());
        assertFalse(((CheckBox) view(R.id.cCr_cnfg_sensor)).isChecked());
    }

    @Test
    public void anUnreadableRelayTimeIsNotSaved() throws Exception {
        connect(4);
        byte[] cnfg = cr().cnfg.clone();
        ready();
        click(R.id.bCR_main_setting);
        press("تنظیمات دستگاه");
        until(() -> visible(R.id.bBut_save) && text(R.id.tCr_cnfg_relTime).equals("3.0"));
        // The page cannot read "3,5s" as a time, so save is refused and cnfg stays as it was
        // copied.
        type(R.id.tCr_cnfg_relTime, "3,5s");
        click(R.id.bBut_save);
        toastAlone("زمان  رله نامعتبر است");
        assertArrayEquals(cnfg, cr().cnfg);
    }

    static String minutesAgo(int m) {
        // The HH:mm time m minutes before now, in the US locale, for comparing with a log row's
        // time.
        return new SimpleDateFormat("HH:mm", Locale.US).format(new Date(System.currentTimeMillis() - m * 60_000L));
    }

    @Test
    public void theLogShowsTheEventsAndSavesThem() throws Exception {
        storage();
        connect(4);
        ready();
        click(R.id.bCR_but);
        until(() -> toast("انجام شد"));
        click(R.id.bCR_main_log);
        // Three rows: the master's tap just made, plus the two events the panel already held.
        until(() -> visible(R.id.lCr_Log) && ((ListView) view(R.id.lCr_Log)).getCount() == 3);
        // Each row accepts two times, m and m+1 minutes ago, so the check still passes if the
        // minute turns between the event and the check.
        String[][] rows = {{"MASTER", "اپلیکیشن", minutesAgo(0), minutesAgo(1)},
                {"Sara pin", "پین", minutesAgo(30), minutesAgo(31)}, {"Ali card", "کارت", minutesAgo(90), minutesAgo(91)}};
        for (int i = 0; i < 3; i++) {
            View r = row(R.id.lCr_Log, i);
            assertEquals(rows[i][0], ((TextView) r.findViewById(R.id.tLog_cr_name)).getText().toString());
            assertEquals(rows[i][1], ((TextView) r.findViewById(R.id.tLog_cr_type)).getText().toString());
            String time = ((TextView) r.findViewById(R.id.tLog_cr_time)).getText().toString();
            assertTrue(time, time.endsWith(rows[i][2]) || time.endsWith(rows[i][3]));
        }
        click(R.id.bCr_Log_save);
        // The CR log is written to valdevio_log.txt at the storage root.
        String saved = new String(Files.readAllBytes(new File(Environment.getExternalStorageDirectory(), "valdevio_log.txt").toPath()), StandardCharsets.UTF_8);
        assertTrue(saved, saved.contains("نام: MASTER") && saved.contains("نام: Sara pin") && saved.contains("نام: Ali card"));
    }

    @Test
    public void aLongLogScrolledWhileItLoadsShowsEveryEvent() throws Exception {
        connect(4);
        ready();
        for (int i = 0; i < 500; i++)
            cr().event(panel.user(0), i * 60);
        click(R.id.bCR_main_log);
        scrollWhileLoading(R.id.lCr_Log, 500);
    }

    @Test
    public void aReaderWithoutLoggingSaysSoAndLeavesNothingToSave() throws Exception {
        storage();
        connect(5);
        // Logging is turned off before the main screen's first load ends.
        cr().logging = false;
        ready();
        click(R.id.bCR_main_log);
        until(() -> toast("دستگاه گزارش گیری را ساپورت نمی نماید! "));
        click(R.id.bCr_Log_save);
        until(() -> toast("موردی برای ذخیره وجود ندارد!"));
        idle(2500); // the page reads the log again every second
        // After the page's repeated reads, the no-log toast is still the latest one.
        assertTrue(toast("موردی برای ذخیره وجود ندارد!"));
        // No log file was written at the storage root.
        assertFalse(new File(Environment.getExternalStorageDirectory(), "valdevio_log.txt").exists());
    }
}
