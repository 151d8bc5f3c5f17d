/*
 * Copies a block of device memory into a file in the TCONT folder of external storage, and sends
 * such a file back, in chunks through cMas with the backup request. The action field tracks the
 * stage. start_rec or start_send set a spec stage. proc_rec_spec or proc_send_spec then ask the
 * device for the block's address and length and switch to rec or send. proc_rec or proc_send move
 * one chunk of at most MaxDataNo bytes per call until end sets action back to nul.
 */
package com.valdevio.tcont.comm;

import android.content.pm.PackageManager;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import com.valdevio.tcont.R;
import com.valdevio.tcont.conv;
import com.valdevio.tcont.g;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class Backup {
    /**
     * Header length: 4 magic bytes, device type, version, backup type, a 4-byte address and a
     * 2-byte length; file data starts at this offset.
     */
    static final int SizeHead = 13;
    /**
     * Written first on receive and compared byte by byte on send.
     */
    static final byte[] Header = {0x19, 0x44, 0x25, 0x50};

    protected ViewGroup vlItems;
    protected LinearLayout vlStatus;
    protected TextView vtStatus;
    protected View view;
    protected Action action = Action.nul;
    ProgressBar vpStatus;
    byte[] buffer;
    /**
     * bIndex is the file offset of the next chunk and drives progress. addr and no are the device
     * address and the bytes still to move. faultCnt counts failures since the start or the last
     * good chunk.
     */
    int bIndex, addr, no, type, faultCnt, state;
    /**
     * msg holds the last error text from the file helpers, for start_send or end_rec to show.
     */
    String fileName, msg;
    int MaxDataNo;
    conv.packer packer;

    /**
     * Posted through vpStatus.post so the bar changes on the UI thread; it reads bIndex at the
     * moment it runs.
     */
    Runnable progressUpdate = new Runnable() {
        @Override
        public void run() {
            vpStatus.setProgress(bIndex);
        }
    };

    public Backup(int MaxDataNo) {
        this.MaxDataNo = MaxDataNo;
    }

    protected void init() {
        if (view == null) {
            view = g.make_view(R.layout.backup);
            vlItems = view.findViewById(R.id.lBackup);
            vlStatus = view.findViewById(R.id.lBakup_status);
            vtStatus = view.findViewById(R.id.tBakup_status);
            vpStatus = vlStatus.findViewById(R.id.pBakup_status);
        }
    }

    /**
     * Touches views directly, so it must be called on the UI thread.
     */
    protected void cancel() {
        action = Action.nul;
        vlStatus.setVisibility(View.INVISIBLE);
        vtStatus.setText("-");
    }

    /**
     * Only records the target; the file itself is written by end_rec once every chunk has arrived.
     */
    protected boolean start_rec(int type, final String fileName) {
        this.fileName = fileName;
        action = Action.rec_spec;
        faultCnt = 0;
        this.type = type;
        return true;
    }

    protected boolean start_send(int type, final String fileName) {
        this.type = type;
        this.fileName = fileName;
        // The whole file is read into buffer before any request; an error text from file_read is
        // shown through a post to the status view.
        if (!file_read(fileName)) {
            vtStatus.post(() -> {
                vtStatus.setText(msg);
            });
            return false;
        }

        // Rejects files whose magic bytes, device type byte or backup type byte differ. The
        // address and length stored in the header are checked later against the device in
        // proc_send_spec.
        if (buffer[0] != Header[0] || buffer[1] != Header[1] || buffer[2] != Header[2] || buffer[3] != Header[3] ||
                buffer[4] != (byte) cDevice.type || buffer[6] != (byte) type) {
            end("اشکال در فایل: " + fileName);
            return false;
        }

        action = Action.send_spec;
        faultCnt = 0;
        // The bar counts file bytes with the header included. These view calls run directly, so
        // start_send has to run on the UI thread.
        vpStatus.setMax(buffer.length);
        vpStatus.setProgress(0);
        vlStatus.setVisibility(View.VISIBLE);
        return true;
    }

    void fault_clear() {
        faultCnt = 0;
    }

    /**
     * Sets action to nul at once so no further chunk moves, then updates the views on the UI
     * thread, so it may be called from any thread.
     */
    void end(final String text) {
        action = Action.nul;
        g.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                vlStatus.setVisibility(View.INVISIBLE);
                vtStatus.setText(text);
            }
        });
    }

    void fault_in_reception() {
        faultCnt += 1;
        // The transfer ends on the 11th failure counted since the start or since the last good
        // chunk.
        if (faultCnt > 10) {
            end("اشکال در ارتباط با دستگاه");
        }
    }

    boolean file_permission_check() {
        if (!g.externalStorageAvailable()) {
            msg = "حافظه موبایل امکان ذخیره ندارد!";
            return false;
        }

        if (ActivityCompat.checkSelfPermission(g.activity, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            msg = "برای این امر می بایست اجازه ذخیره به اپلیکیشن داده شود!";
            return false;
        }

        return true;
    }

    boolean file_group_read() {
        if (!file_permission_check())
            return false;

        // Reads a fixed file name and, unlike file_read, leaves msg untouched when the file is
        // missing or empty.
        File file = new File(Environment.getExternalStorageDirectory() + "/TCONT", "tcont_group");
        if (!file.canRead())
            return false;

        try {
            buffer = new byte[(int) file.length()];
            // An empty file counts as failure.
            if (buffer.length == 0)
                return false;

            try (FileInputStream fi = new FileInputStream(file)) {
                fi.read(buffer);
            }
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }

        return true;
    }

    boolean file_read(String fileName) {
        if (!file_permission_check())
            return false;

        File file = new File(Environment.getExternalStorageDirectory() + "/TCONT", fileName);
        if (!file.canRead()) {
            msg = "فایل: " + fileName + " وجود ندارد!";
            return false;
        }

        try {
            buffer = new byte[(int) file.length()];
            if (buffer.length == 0) {
                msg = "فایل: " + fileName + " خالی است!";
                return false;
            }

            try (FileInputStream fi = new FileInputStream(file)) {
                fi.read(buffer);
            }
        } catch (IOException e) {
            e.printStackTrace();
            msg = e.toString();
            return false;
        }

        return true;
    }

    boolean file_write(String fileName) {
        if (!file_permission_check())
            return false;

        File dir = new File(Environment.getExternalStorageDirectory() + "/TCONT");
        // Creates the TCONT folder when it is missing, and only that one level.
        if (!dir.exists()) {
            if (!dir.mkdir()) {
                msg = "امکان ساختن فولدر TCONT وجود ندار";
                return false;
            }
        }

        File file = new File(Environment.getExternalStorageDirectory() + "/TCONT", fileName);
        // Overwrites any file of the same name with the whole buffer, header included.
        try (FileOutputStream fo = new FileOutputStream(file)) {
            fo.write(buffer);
            fo.close();
        } catch (IOException e) {
            e.printStackTrace();
            msg = e.toString();
            return false;
        }

        return true;
    }

    void end_send(final String fileName) {
        end("فایل: " + fileName + " ارسال گردید");
    }

    boolean end_rec(final String fileName) {
        // Stops the transfer before writing, so a failed write still leaves action at nul; end
        // then shows either the saved message or msg.
        action = Action.nul;

        if (file_write(fileName)) {
            end("فایل: " + fileName + "در فولدر TCONT ذخیره شد");
            return true;
        } else
            end(msg);

        return false;
    }

    boolean proc_spec() {
        // The request carries only the backup type. The reply reuses tdb, echoing the type, then
        // holding the address at offset 1 and the byte count at offset 5.
        cMas.tdb[0] = (byte) type;
        if (!cMas.comm(cMas.Req.backup, 1) || cMas.tdb[0] != (byte) type) {
            fault_in_reception();
            return false;
        }

        addr = conv.byte2int4(cMas.tdb, 1);
        no = conv.byte2int2(cMas.tdb, 5);
        // A negative address in the reply is treated as a refusal, and the transfer ends.
        if (addr < 0) {
            end("امکان ارسال/دریافت وجود ندارد!");
            return false;
        }
        return true;
    }

    protected void proc_send_spec() {
        if (proc_spec()) {
            // The address and length stored at file offsets 7 and 11 must equal what the device
            // reports now; otherwise the file is refused.
            if (addr != conv.byte2int4(buffer, 7) || no != conv.byte2int2(buffer, 11)) {
                end("فایل: " + fileName + "   با دستگاه سازگار نمی باشد!");
                return;
            }

            action = Action.send;
            // Sending starts right after the header.
            bIndex = SizeHead;
            faultCnt = 0;
        }
    }

    protected void proc_rec_spec() {
        if (proc_spec()) {
            // The buffer holds the header plus room for all no bytes. packer fills it in order, so
            // each received chunk lands right after the previous one.
            buffer = new byte[no + SizeHead];

            packer = new conv.packer(buffer, 0);
            packer.bytes(Header, 0, 4);
            packer.byt(cDevice.type);
            packer.byt(cDevice.ver);
            packer.byt(type);
            packer.int4(addr);
            packer.byte2(no);

            action = Action.rec;
            bIndex = SizeHead;
            g.activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    vpStatus.setMax(buffer.length);
                    vpStatus.setProgress(0);
                    vlStatus.setVisibility(View.VISIBLE);
                }
            });
        }
    }

    protected void proc_rec() {
        // Request layout: address in bytes 0..3 and chunk length in 4..5. The reply must echo
        // both, with the data from byte 6.
        conv.int2bytes4(addr, cMas.tdb, 0);
        // With no = 300 and MaxDataNo = 128, the chunks are 128, 128 and 44; on the third, no <=
        // ln holds and the transfer ends.
        int ln = no > MaxDataNo ? MaxDataNo : no;
        conv.int2bytes2(ln, cMas.tdb, 4);

        if (!cMas.comm(cMas.Req.backup, 6) || addr != conv.byte2int4(cMas.tdb, 0) || ln != conv.byte2int2(cMas.tdb, 4)) {
            fault_in_reception();
            return;
        }

        packer.bytes(cMas.tdb, 6, ln);

        if (no <= ln)
            end_rec(fileName);
        else {
            no -= ln;
            addr += ln;
            fault_clear();
            bIndex += ln;
            vpStatus.post(progressUpdate);
        }
    }

    protected void proc_send() {
        conv.int2bytes4(addr, cMas.tdb, 0);
        int ln = no > MaxDataNo ? MaxDataNo : no;
        conv.int2bytes2(ln, cMas.tdb, 4);
        // The chunk is copied from the file at bIndex to follow the 6-byte address and length, so
        // the request is ln + 6 bytes long.
        System.arraycopy(buffer, bIndex, cMas.tdb, 6, ln);

        if (!cMas.comm(cMas.Req.backup, ln + 6) || addr != conv.byte2int4(cMas.tdb, 0) || ln != conv.byte2int2(cMas.tdb, 4)) {
            fault_in_reception();
            return;
        }

        if (no <= ln)
            end_send(fileName);
        else {
            no -= ln;
            addr += ln;
            bIndex += ln;
            fault_clear();
            vpStatus.post(progressUpdate);
        }
    }

    /**
     * Stage of a transfer; nul means idle or ended.
     */
    protected enum Action {
        nul,
        rec_spec,
        rec,
        send_spec,
        send
    }
}
