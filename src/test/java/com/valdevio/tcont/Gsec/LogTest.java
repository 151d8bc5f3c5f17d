/*
 * Tests the Gsec event log screen. Running a command adds an event that loads above the older one.
 * The loaded log is saved to a UTF-8 text file on external storage. A 500-entry log is scrolled
 * while it loads, and a panel that keeps no log is reported by a toast.
 */
package com.valdevio.tcont.Gsec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Environment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.valdevio.tcont.R;

import org.junit.Test;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class LogTest extends GsecRun {
    /** Row n of the log list as "name|kind|operation". */
    String row(int n) {
        // Builds the row through the list's adapter, then reads its three text views.
        View r = row((ListView) view(R.id.lLog_list), n);
        return ((TextView) r.findViewById(R.id.tLog_name)).getText() + "|" + ((TextView) r.findViewById(R.id.tLog_type)).getText()
                + "|" + ((TextView) r.findViewById(R.id.tLog_cmnd)).getText();
    }

    int rows() {
        ListView l = (ListView) view(R.id.lLog_list);
        // Gives 0 while the list or its adapter is absent, so rows() can be polled before the log
        // screen appears.
        return l == null || l.getAdapter() == null ? 0 : l.getAdapter().getCount();
    }

    @Test
    public void theEventsLoadNewestFirstAndSaveToAFile() throws Exception {
        grantStorage();
        open();
        noToast();
        press("Lights");
        // The run is confirmed by toast before the log is opened, so its event is already
        // recorded.
        until(() -> toast("انجام شد"));
        click(R.id.bGsec_main_log);
        until(() -> rows() == 2);
        // The new Lights event is row 0, above the event the panel already held.
        assertEquals("MASTER|اپلیکیشن|Lights (روشن) ", row(0));
        assertEquals("MASTER|اپلیکیشن|دزدگیر (خاموش)", row(1));
        click(R.id.bLog_save);
        until(() -> toast("گزارش در فایل valdevio_log.txt در حافظه داخلی ذخیره شد"));
        // The saved file sits at the root of external storage and is read back as UTF-8.
        String s = new String(Files.readAllBytes(new File(Environment.getExternalStorageDirectory(), "valdevio_log.txt").toPath()),
                StandardCharsets.UTF_8);
        assertTrue(s, s.contains("Lights (روشن)"));
    }

    @Test
    public void aLongLogScrolledWhileItLoadsShowsEveryEvent() throws Exception {
        open();
        for (int i = 0; i < 500; i++)
            gsec.logAdd(0, true, 1, 0, 0, new byte[16]);
        click(R.id.bGsec_main_log);
        // The list is scrolled while it is still loading, with 500 as the count expected.
        scrollWhileLoading(R.id.lLog_list, 500);
    }

    @Test
    public void aPanelWithoutALogSaysSo() throws Exception {
        open();
        // With the log turned off in the panel, opening the log only gives the not-supported
        // toast.
        gsec.logKept = false;
        click(R.id.bGsec_main_log);
        until(() -> toast("دستگاه گزارش گیری را ساپورت نمی نماید! "));
    }
}
