/*
 * Exercises the Gsec backup page. Settings or users are received into files under TCONT on
 * external storage, changed on disk, and sent back to the panel. The test then checks that the
 * change shows in the app. A last test sends an absent file, a faulty file and one whose size does
 * not fit the panel, and checks the status text each time.
 */
package com.valdevio.tcont.Gsec;

import static org.junit.Assert.assertEquals;

import android.os.Environment;
import android.widget.ListView;
import android.widget.TextView;

import com.valdevio.tcont.R;
import com.valdevio.tcont.cProc;

import org.junit.Test;

import java.io.File;
import java.nio.file.Files;

public class BackupTest extends GsecRun {
    File file(String name) {
        // Backup files live in the TCONT folder of external storage.
        return new File(Environment.getExternalStorageDirectory() + "/TCONT", name);
    }

    void status(String text) {
        // Polls the page's status text until it matches exactly.
        until(() -> text(R.id.tBakup_status).equals(text));
    }

    @Test
    public void settingsAreReceivedIntoAFileAndSentBack() throws Exception {
        grantStorage();
        open();
        open(R.id.bGsec_main_setting, "ذخیره/بازیابی");
        click(R.id.bBakup_item_rec, 1); // commands
        status("فایل: gcont_cmndدر فولدر TCONT ذخیره شد");
        byte[] b = Files.readAllBytes(file("gcont_cmnd").toPath());
        // The received command file is 13 + 20 * 23 = 473 bytes.
        assertEquals(13 + 20 * 23, b.length);
        System.arraycopy("Lamps\0".getBytes(), 0, b, 13 + 1, 6); // a backup in which command 1 is "Lamps"
        Files.write(file("gcont_cmnd").toPath(), b);
        click(R.id.bBakup_item_send, 1);
        status("فایل: gcont_cmnd ارسال گردید");
        // Two back presses return to the main screen, where the renamed command is shown.
        activity.onBackPressed();
        activity.onBackPressed();
        until(() -> shows("Lamps"));
    }

    @Test
    public void usersAreReceivedIntoAFileAndSentBack() throws Exception {
        grantStorage();
        open();
        open(R.id.bGsec_main_user, "ذخیره/بازیابی");
        click(R.id.bBakup_item_rec, 1); // groups
        status("فایل: gcont_groupدر فولدر TCONT ذخیره شد");
        byte[] b = Files.readAllBytes(file("gcont_group").toPath());
        // The received group file is 13 + 32 + 255 * 3 = 810 bytes.
        assertEquals(13 + 32 + 255 * 3, b.length);
        b[13] |= 8; // a backup in which group 3 is enabled
        Files.write(file("gcont_group").toPath(), b);
        click(R.id.bBakup_item_send, 1);
        status("فایل: gcont_group ارسال گردید");
        activity.onBackPressed();
        press("گروهها");
        // Waits until the group list shows "گروه 1" and loading has ended, before reading its
        // rows.
        until(() -> text(R.id.cGsec_en).equals("گروه 1") && !cProc.gLoading());
        // Row 2, the third row, is group 3, which now shows the tick icon.
        assertEquals(R.drawable.tick_20, icon((TextView) row((ListView) view(R.id.lGsec_group), 2)));
    }

    @Test
    public void aMissingAWrongOrAnUnfittingFileIsNotSent() throws Exception {
        grantStorage();
        open();
        open(R.id.bGsec_main_setting, "ذخیره/بازیابی");
        // Removes the zone file so that sending row 0 finds nothing.
        file("gcont_zone").delete();
        click(R.id.bBakup_item_send, 0);
        status("فایل: gcont_zone وجود ندارد!");

        // No receive ran in this test, so the TCONT folder is created before writing into it.
        file("x").getParentFile().mkdirs();
        // This 14-byte command file is expected to be rejected as faulty.
        Files.write(file("gcont_cmnd").toPath(), new byte[] {1, 2, 3, 4, 6, 1, 3, 0, 0, 3, 0, 1, 0, 0});
        click(R.id.bBakup_item_send, 1);
        status("اشکال در فایل: gcont_cmnd");

        // A file of I/O whose size is not the panel's
        Files.write(file("gcont_io").toPath(), new byte[] {0x19, 0x44, 0x25, 0x50, 6, 1, 4, 0, 0, 4, 0, 1, 0, 0});
        click(R.id.bBakup_item_send, 2);
        status("فایل: gcont_io   با دستگاه سازگار نمی باشد!");
    }
}
