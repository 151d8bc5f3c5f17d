/*
 * Editor screen for one command slot at a time, chosen with browse_class. Setting the loading flag
 * makes the next refresh call load, which reads the command and a config block and then runs show
 * on the UI thread to fill the widgets. The Save button makes save build a new arg.Cmnd from the
 * widgets, encode the relay selection and check the relay time before storing it. Clear resets the
 * in-memory entry, and Load or a change of browsed item sets the loading flag again.
 */
package com.valdevio.tcont.Gsec;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;

import com.valdevio.tcont.R;
import com.valdevio.tcont.browse_class;
import com.valdevio.tcont.but_class;
import com.valdevio.tcont.cProc;
import com.valdevio.tcont.comm.cMas;
import com.valdevio.tcont.dInrface;
import com.valdevio.tcont.g;
import com.valdevio.tcont.obj_cmnd;
import com.valdevio.tcont.obj_timer;

public class CmndCnfg implements dInrface {
    View view;
    CheckBox vcDoubleState, vcSms, vcCall, vcGsmReply, vcHidden;
    browse_class cBrowse;
    but_class cBut;
    obj_cmnd oCmnd, oRel;
    obj_timer oTimeRel;

    /**
     * Index of the command being edited, used both in arg.sCmnd and as the load and save slot.
     */
    private int item;
    String[] relNames;

    Runnable runShow = new Runnable() {
        @Override
        public void run() {
            show();
        }
    };

    /**
     * Clears only the in-memory arg.sCmnd entry and redraws; nothing is stored until Save is
     * pressed.
     */
    Runnable runClear = new Runnable() {
        @Override
        public void run() {
            arg.Cmnd cmnd;
            cmnd = arg.sCmnd[item];

            cmnd.en = false;
            cmnd.name = "";
            cmnd.replySms = false;
            cmnd.doubleState = false;
            cmnd.hidden = false;
            cmnd.groupCmnd = new boolean[20];
            cmnd.relNo = 0xff;
            cmnd.relTime = 0;

            show();
        }
    };

    @Override
    public void disp() {
        init();
        cBrowse.disp();
        cBrowse.sTitle("فرمانها");
        cProc.showNext(view);
        cBut.disp();
        // Starts at the first command and sets loading, so the next refresh reads slot 0.
        item = 0;
        cProc.sLoading(true);
    }

    @Override
    public boolean refresh() {
        if (cProc.gLoading()) {
            load();
        } else {

            // Moving the browser to another command reloads it before anything else is shown.
            if (item != cBrowse.gItem()) {
                item = cBrowse.gItem();
                cProc.sLoading(true);
            }

            switch (cBut.gBut()) {
                case save:
                    // A refused field has shown its own toast and a failed save cMas.msg.
                    if (save()) {
                        cProc.sLoading(true);
                        g.toastShow(R.string.msg_done);
                    }

                    break;
                case load:
                    // Load discards unsaved edits by reading the slot again.
                    cProc.sLoading(true);
                    break;
                case clear:
                    g.activity.runOnUiThread(runClear);
                    break;
            }
        }


        return false;
    }

    public void init() {
        if (view != null) return;

        view = g.make_view(R.layout.gsec_cnfg_cmnd);
        vcDoubleState = view.findViewById(R.id.cGsec_cnfg_cmnd_2state);
        vcGsmReply = view.findViewById(R.id.cGsec_cnfg_cmnd_replyGsm);
        vcHidden = view.findViewById(R.id.cGsec_cnfg_cmnd_hidden);
        vcSms = view.findViewById(R.id.cGsec_cnfg_cmnd_smsSend);
        vcCall = view.findViewById(R.id.cGsec_cnfg_cmnd_callSend);

        // "-" followed by 20 I/O names and 32 RF names
        relNames = new String[53];
        relNames[0] = "-";
        // Relay list layout: index 0 is none, 1 to 20 are I/O names, 21 to 52 are RF names; save
        // and show map relNo to and from these indexes.
        System.arraycopy(arg.Io.Names, 0, relNames, 1, 20);
        System.arraycopy(arg.Rf.Names, 0, relNames, 21, 32);

        cBrowse = new browse_class();
        cBrowse.sMax(arg.Cmnd.NO);
        cBut = new but_class();

        oTimeRel = new obj_timer((ViewGroup) view.findViewById(R.id.lGsec_cnfg_cmnd_rel_time));
        oCmnd = new obj_cmnd((Button) view.findViewById(R.id.bGsec_cnfg_cmnd_group), "فرمانها");
        oRel = new obj_cmnd((Button) view.findViewById(R.id.bGsec_cnfg_cmnd_rel), "رله", false);
    }

    private boolean load() {
        // Both reads must succeed; otherwise loading stays set and the next refresh tries again.
        // The config block is item / 10 + 1, so items 0 to 9 use block 1 and 10 to 19 use block 2.
        if (arg.Cmnd.load(item))
            if (arg.sCnfgSt.load(item / 10 + 1)) {
                cProc.sLoading(false);
                g.activity.runOnUiThread(runShow);
                return true;
            }

        return false;
    }

    boolean save() {
        arg.Cmnd cmnd;
        cmnd = new arg.Cmnd();

        //name
        cmnd.name = cBrowse.gName();
        cmnd.en = cBrowse.gEnabled();
        cmnd.doubleState = vcDoubleState.isChecked();
        cmnd.replySms = vcGsmReply.isChecked();
        cmnd.hidden = vcHidden.isChecked();
        cmnd.sms = vcSms.isChecked();
        cmnd.call = vcCall.isChecked();
        // mode has no widget here, so the stored value is kept.
        cmnd.mode = arg.sCmnd[item].mode;

        //groupCmnd
        oCmnd.getVal(cmnd.groupCmnd);


        //relno: 0 = none (0xff), 1..20 = I/O, above = RF with bit 0x80 set
        cmnd.relNo = (int) oRel.getVal();
        // Index 0 maps to 0xff; index 5 (an I/O) becomes 4; index 21 (first RF) becomes 0x80 and
        // index 52 becomes 0x80 | 31 = 0x9F.
        if (cmnd.relNo == 0)
            cmnd.relNo = 0xff;
        else if (cmnd.relNo < 21)
            cmnd.relNo--;
        else {
            cmnd.relNo = 0x80 | (cmnd.relNo - 20 - 1);
        }

        //relTime
        cmnd.relTime = oTimeRel.get();
        // Values of 0xffff and above are refused with a toast and nothing is saved.
        if (cmnd.relTime >= 0xffff) {
            g.toastShow("مقدار زمان رله بیش از حد مجاز است!");
            return false;
        }

        if (cmnd.save(item))
            return true;
        cMas.msg();
        return false;
    }

    private void show() {
        arg.Cmnd cmnd = arg.sCmnd[item];
        int i;


        //name
        cBrowse.sItem("فرمان " + (item + 1));
        cBrowse.sEnabled(cmnd.en);
        cBrowse.sName(cmnd.name);
        vcDoubleState.setChecked(cmnd.doubleState);
        vcGsmReply.setChecked(cmnd.replySms);
        vcHidden.setChecked(cmnd.hidden);

        vcSms.setChecked(cmnd.sms);
        vcCall.setChecked(cmnd.call);

        String s = "";
        for (i = 0; i < 20; i++)
            if (cmnd.groupCmnd[i]) {
                if (s != "")
                    s += ",";
                s += i + 1;
            }
        if (s.length() == 0)
            s = "-";

        oCmnd.disp(arg.gCmndNames(), cmnd.groupCmnd);

        // Reverses the save encoding: 0x85 gives 0x85 & 0x3f = 5, shown at index 1 + 25 = 26, the
        // same index that save turns back into 0x85.
        if (cmnd.relNo == 0xff)
            oRel.disp(relNames, 0);
        else if (cmnd.relNo < 20) {
            oRel.disp(relNames, 1 + cmnd.relNo);
        } else if ((cmnd.relNo & 0x3f) < 32)
            oRel.disp(relNames, 1 + ((cmnd.relNo & 0x3f) + 20));

        // A stored time of 0xffff or more is shown as 0.
        if (cmnd.relTime < 0xffff)
            oTimeRel.show(cmnd.relTime);
        else
            oTimeRel.show(0);
    }

    @Override
    public boolean back() {
        return false;
    }
}
