/*
 * Checks the Acc2 log page: it shows one row at a time, exports to a text file in external
 * storage, and scrolls a long log while it loads. It also checks the toasts when the storage
 * permission or the panel's logging is missing. The @Before hook mounts the shadowed external
 * storage for every test. Only the first test also grants the write permission.
 */
package com.valdevio.tcont.Acc2;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Environment;
import android.widget.ListView;

import com.valdevio.tcont.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import panel.Acc2Panel;

public class LogTest extends Acc2Run {
    @Before
    public void storage() {
        // Runs before each test, so every save finds the storage mounted, and only the permission
        // differs between tests.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    @Test
    public void theLogShowsTheEventsAndSavesThem() throws Exception {
        // Without this grant the save is refused, as the third test checks.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        main();
        click(201);                                                 // Parking gate on, as the master
        toastShown("انجام شد");
        click(R.id.bAcc2_main_log);
        // A row reads row number, user name, user type and command, with one view per line as
        // screen() collects them.
        until(() -> shows("1\nMASTER\nاپلیکیشن\nParking gate\n"));
        ((ListView) view(R.id.lLog_list)).setSelection(1);          // the list shows a row at a time
        // The second row is an event the panel already held, by Guard(0) on Lights.
        until(() -> shows("2\nGuard(0)\nاپلیکیشن\nLights\n"));
        press("ذخیره");
        toastShown("گزارش در فایل example_log.txt در حافظه داخلی ذخیره شد");
        // The file is read straight from the shadowed external storage root, where the toast says
        // it was written.
        String saved = new String(Files.readAllBytes(new File(Environment.getExternalStorageDirectory(), "example_log.txt").toPath()), StandardCharsets.UTF_8);
        assertTrue(saved, saved.contains("ردیف:2 نام: Guard(0)* نوع: اپلیکیشن*\u200F فرمان: Lights"));
    }

    @Test
    public void aLongLogScrolledWhileItLoadsShowsEveryEvent() throws Exception {
        Acc2Panel p = main();
        // 1000 events are added to the panel before the log opens. scrollWhileLoading keeps
        // jumping to the last row and ends only when all 1000 rows are there and loading has
        // stopped.
        for (int i = 0; i < 1000; i++)
            p.event(i * 60, 0, 1, 0, null);
        click(R.id.bAcc2_main_log);
        scrollWhileLoading(R.id.lLog_list, 1000);
    }

    @Test
    public void withoutTheStoragePermissionTheLogIsNotSaved() throws Exception {
        main();
        click(R.id.bAcc2_main_log);
        // The log still opens and shows its rows. Only the save needs the permission.
        until(() -> shows("Guard(0)"));
        press("ذخیره");
        toastShown("برای این امر می بایست اجازه ذخیره به اپلیکیشن داده شود!");
    }

    @Test
    public void aPanelWithoutALogSaysItAndHasNothingToSave() throws Exception {
        // Logging is turned off after the main screen loaded, so it only affects the log page that
        // opens next.
        main().logging = false;
        click(R.id.bAcc2_main_log);
        toastShown("دستگاه گزارش گیری را ساپورت نمی نماید! ");
        press("ذخیره");
        // The failed read left no rows, so save finds nothing to write.
        toastShown("گزارشی برای ذخیره وجود ندارد");
    }
}
