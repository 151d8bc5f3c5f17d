/*
 * Settings backup screen that adds five rows (zone, cmnd, io, rf, cr) to the layout inherited from
 * Backup, each row with a send and a receive button. A click while action is nul is routed by the
 * button's tag to start_send or start_rec, with that row's type number and file name, after the
 * status text is set. While a transfer is in progress only the cancel button in vlStatus is acted
 * on. refresh hands each step to the inherited proc_ method that matches the current action, and
 * disp resets action to nul so the row buttons work again.
 */
package com.valdevio.tcont.Gsec;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valdevio.tcont.R;
import com.valdevio.tcont.cProc;
import com.valdevio.tcont.comm.Backup;
import com.valdevio.tcont.dInrface;
import com.valdevio.tcont.g;

public class Backup_setting extends Backup implements dInrface, View.OnClickListener {
    LinearLayout vlZone, vlCmnd, vlIo, vlRf, vlCr;
    Button vbZoneSend, vbZoneRec, vbCmndSend, vbCmndRec, vbIoSend, vbIoRec, vbRfSend, vbRfRec, vbCrSend, vbCrRec;

    /**
     * Type numbers 2 to 6 continue after Backup_user's 0 and 1, so each backup kind has its own
     * type; each is always passed together with its own file name.
     */
    static final int Type_zone = 2;
    static final String FileName_zone = "gcont_zone";
    static final int Type_cmnd = 3;
    static final String FileName_cmnd = "gcont_cmnd";
    static final int Type_io = 4;
    static final String FileName_io = "gcont_io";
    static final int Type_rf = 5;
    static final String FileName_rf = "gcont_rf";
    static final int Type_cr = 6;
    static final String FileName_cr = "gcont_cr";

    public Backup_setting() {
        // Passes 512 to the Backup constructor, the same value Backup_user passes.
        super(512);
    }

    @Override
    protected void init() {
        // Returns early when view is already non-null, so a second disp does not add another five
        // rows to vlItems.
        if (view != null) return;
        super.init();

        vlZone = (LinearLayout) g.make_view(R.layout.backup_item);
        vlCmnd = (LinearLayout) g.make_view(R.layout.backup_item);
        vlIo = (LinearLayout) g.make_view(R.layout.backup_item);
        vlRf = (LinearLayout) g.make_view(R.layout.backup_item);
        vlCr = (LinearLayout) g.make_view(R.layout.backup_item);
        vlItems.addView(vlZone);
        vlItems.addView(vlCmnd);
        vlItems.addView(vlIo);
        vlItems.addView(vlRf);
        vlItems.addView(vlCr);

        // The cancel button gets no tag, so onClick tells it apart by its view id rather than by
        // tag.
        vlStatus.findViewById(R.id.bBakup_cancel).setOnClickListener(this::onClick);

        ((TextView) vlZone.findViewById(R.id.tBackup_item)).setText("زونها:");
        ((TextView) vlCmnd.findViewById(R.id.tBackup_item)).setText("فرمانها:");
        ((TextView) vlIo.findViewById(R.id.tBackup_item)).setText("I/O:");
        ((TextView) vlRf.findViewById(R.id.tBackup_item)).setText("RF:");
        ((TextView) vlCr.findViewById(R.id.tBackup_item)).setText("کارتخوانها:");

        // Each button's tag is the key onClick switches on; a new row needs a matching tag here
        // and a case there.
        vbZoneSend = vlZone.findViewById(R.id.bBakup_item_send);
        vbZoneSend.setOnClickListener(this::onClick);
        vbZoneSend.setTag("zone_send");
        vbZoneRec = vlZone.findViewById(R.id.bBakup_item_rec);
        vbZoneRec.setOnClickListener(this::onClick);
        vbZoneRec.setTag("zone_rec");

        vbCmndSend = vlCmnd.findViewById(R.id.bBakup_item_send);
        vbCmndSend.setOnClickListener(this::onClick);
        vbCmndSend.setTag("cmnd_send");
        vbCmndRec = vlCmnd.findViewById(R.id.bBakup_item_rec);
        vbCmndRec.setOnClickListener(this::onClick);
        vbCmndRec.setTag("cmnd_rec");

        vbIoSend = vlIo.findViewById(R.id.bBakup_item_send);
        vbIoSend.setOnClickListener(this::onClick);
        vbIoSend.setTag("io_send");
        vbIoRec = vlIo.findViewById(R.id.bBakup_item_rec);
        vbIoRec.setOnClickListener(this::onClick);
        vbIoRec.setTag("io_rec");

        vbRfSend = vlRf.findViewById(R.id.bBakup_item_send);
        vbRfSend.setOnClickListener(this::onClick);
        vbRfSend.setTag("rf_send");
        vbRfRec = vlRf.findViewById(R.id.bBakup_item_rec);
        vbRfRec.setOnClickListener(this::onClick);
        vbRfRec.setTag("rf_rec");

        vbCrSend = vlCr.findViewById(R.id.bBakup_item_send);
        vbCrSend.setOnClickListener(this::onClick);
        vbCrSend.setTag("cr_send");
        vbCrRec = vlCr.findViewById(R.id.bBakup_item_rec);
        vbCrRec.setOnClickListener(this::onClick);
        vbCrRec.setTag("cr_rec");

    }

    @Override
    public void disp() {
        init();
        // Hides the status area and clears the status text, because a fresh display starts with no
        // transfer running.
        vlStatus.setVisibility(View.INVISIBLE);
        cProc.show(view);
        // Setting action to nul is what lets onClick start a new send or receive.
        action = Action.nul;
        vtStatus.setText("-");
    }

    @Override
    public void onClick(View v) {
        // Starting a transfer is only allowed while idle, so a second row button pressed during a
        // transfer does nothing.
        if (action == Action.nul) {
            switch (v.getTag().toString()) {
                case "zone_send":
                    vtStatus.setText("ارسال زونها به دستگاه ...");
                    start_send(Type_zone, FileName_zone);
                    break;
                case "cmnd_send":
                    vtStatus.setText("ارسال فرمانها به دستگاه ...");
                    start_send(Type_cmnd, FileName_cmnd);
                    break;
                case "io_send":
                    vtStatus.setText("ارسال I/O به دستگاه ...");
                    start_send(Type_io, FileName_io);
                    break;
                case "rf_send":
                    vtStatus.setText("ارسال RF به دستگاه ...");
                    start_send(Type_rf, FileName_rf);
                    break;
                case "cr_send":
                    vtStatus.setText("ارسال کارتخوانها به دستگاه ...");
                    start_send(Type_cr, FileName_cr);
                    break;

                case "zone_rec":
                    vtStatus.setText("دریافت زونها از دستگاه ...");
                    start_rec(Type_zone, FileName_zone);
                    break;
                case "cmnd_rec":
                    vtStatus.setText("دریافت فرمانها از دستگاه ...");
                    start_rec(Type_cmnd, FileName_cmnd);
                    break;
                case "io_rec":
                    vtStatus.setText("دریافت I/O از دستگاه ...");
                    start_rec(Type_io, FileName_io);
                    break;
                case "rf_rec":
                    vtStatus.setText("دریافت RF از دستگاه ...");
                    start_rec(Type_rf, FileName_rf);
                    break;
                case "cr_rec":
                    vtStatus.setText("دریافت کارتخوانها از دستگاه ...");
                    start_rec(Type_cr, FileName_cr);
                    break;
            }
            return;
        }
        // Reached only while a transfer is running, and only the cancel button does anything then.
        if (v.getId() == R.id.bBakup_cancel) {
            cancel();
            return;
        }
    }


    @Override
    public boolean refresh() {
        // Each refresh runs one step of the current transfer; when action is nul none of the cases
        // match and nothing happens.
        switch (action) {
            case send:
                proc_send();
                break;
            case rec:
                proc_rec();
                break;
            case rec_spec:
                proc_rec_spec();
                break;
            case send_spec:
                proc_send_spec();
                break;
        }

        // Always returns false, both while a transfer is running and while idle.
        return false;
    }

    @Override
    public boolean back() {
        return false;
    }
}
