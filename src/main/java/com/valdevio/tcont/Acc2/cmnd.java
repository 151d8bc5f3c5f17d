/*
 * Edits the stored command entries one index at a time. The widgets mirror the fields of
 * arg.sCmnd[item]. load reads one entry into that array and posts runShow to fill the form. save
 * builds a new arg.cmnd from the widgets and writes it back. refresh works through the shared
 * cProc loading flag: while the flag is set, each call retries load; once it is clear, a changed
 * browse index or a pressed button sets it again. disp must run first, because it builds the view
 * through init.
 */
package com.valdevio.tcont.Acc2;

import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.valdevio.tcont.R;
import com.valdevio.tcont.browse_class;
import com.valdevio.tcont.but_class;
import com.valdevio.tcont.cProc;
import com.valdevio.tcont.comm.cMas;
import com.valdevio.tcont.conv;
import com.valdevio.tcont.dInrface;
import com.valdevio.tcont.g;

public class cmnd implements dInrface {
    browse_class cBrowse;
    but_class cBut;
    View view;
    private int item;
    CheckBox vcDoubleState;
    CheckBox vcSms;
    CheckBox vcCall;
    CheckBox vcReply;
    CheckBox vcGroup;
    /**
     * Five phone slots, walked by index in runShow, runClear and save, which writes re.phone[i]
     * for each one.
     */
    EditText[] vtPhone = new EditText[5];
    

    /**
     * Clears only the form and leaves arg.sCmnd alone, so the stored entry stays unchanged until a
     * save writes these blank values.
     */
    Runnable runClear = new Runnable() {
        public void run() {
            cBrowse.sEnabled(false);
            cBrowse.sName("فرمان " + (item + 1));
            vcDoubleState.setChecked(false);
            vcSms.setChecked(false);
            vcCall.setChecked(false);
            vcReply.setChecked(false);
            vcGroup.setChecked(false);
            for (int i = 0; i < vtPhone.length; i++) vtPhone[i].setText("");
        }
    };

    Runnable runShow = new Runnable() {
        public void run() {
            cBrowse.sItem("فرمان " + (item + 1));
            cBrowse.sEnabled(arg.sCmnd[item].en);
            cBrowse.sName(arg.sCmnd[item].name);
            vcDoubleState.setChecked(arg.sCmnd[item].doubleState);
            vcSms.setChecked(arg.sCmnd[item].sms);
            vcCall.setChecked(arg.sCmnd[item].call);
            vcReply.setChecked(arg.sCmnd[item].reply);
            vcGroup.setChecked(arg.sCmnd[item].group);
            for (int i = 0; i < vtPhone.length; i++) {
                // A stored phone slot of 0 means empty. Values from 1008, which save refuses, are
                // also shown as a blank field.
                if (arg.sCmnd[item].phone[i] == 0 || arg.sCmnd[item].phone[i] >= arg.UserNo)
                    vtPhone[i].setText("");

                else vtPhone[i].setText(String.valueOf(arg.sCmnd[item].phone[i]));
            }
        }
    };

    public void init() {
        // The widgets are looked up once, and later disp calls reuse the same view and helpers.
        if (view == null) {
            view = g.make_view(R.layout.op_acc2_cmnd);
            vcDoubleState = (CheckBox) view.findViewById(R.id.cAcc2_cmnd_2state);
            vcSms = (CheckBox) view.findViewById(R.id.cAcc2_cmnd_sms);
            vcCall = (CheckBox) view.findViewById(R.id.cAcc2_cmnd_call);
            vcReply = (CheckBox) view.findViewById(R.id.cAcc2_cmnd_reply);
            vcGroup = (CheckBox) view.findViewById(R.id.cAcc2_cmnd_group);
            vtPhone[0] = (EditText) view.findViewById(R.id.tAcc2_cmnd_phone1);
            vtPhone[1] = (EditText) view.findViewById(R.id.tAcc2_cmnd_phone2);
            vtPhone[2] = (EditText) view.findViewById(R.id.tAcc2_cmnd_phone3);
            vtPhone[3] = (EditText) view.findViewById(R.id.tAcc2_cmnd_phone4);
            vtPhone[4] = (EditText) view.findViewById(R.id.tAcc2_cmnd_phone5);
            cBrowse = new browse_class();
            cBrowse.sMax(arg.cmnd.NO);
            cBut = new but_class();
        }
    }

    @Override
    public void disp() {
        init();
        cBrowse.disp();
        cBrowse.sTitle("فرمانها");
        cProc.showNext(view);
        cBut.disp();
        // Each display restarts at entry 0 and raises the loading flag, so the next refresh reads
        // that entry.
        item = 0;
        cProc.sLoading(true);
    }

    boolean save() {
        int i;
        arg.cmnd re = new arg.cmnd();
        re.name = cBrowse.gName();
        re.en = cBrowse.gEnabled();
        re.doubleState = vcDoubleState.isChecked();
        re.sms = vcSms.isChecked();
        re.call = vcCall.isChecked();
        re.group = vcGroup.isChecked();
        re.reply = vcReply.isChecked();

        for (i = 0; i < vtPhone.length; i++) {
            // An empty field stores 0, the same empty-slot marker that runShow turns back into a
            // blank field.
            if (vtPhone[i].getText().toString().length() == 0)
                re.phone[i] = 0;
            else {
                re.phone[i] = conv.str2number(vtPhone[i].getText().toString());
                // str2number gives -1 for unparsable text. One bad slot aborts the whole save
                // before anything is written: with slots "12" and "abc", the save stops at the
                // second slot and stores nothing.
                if (re.phone[i] == -1 || re.phone[i] >= arg.UserNo) {
                    g.toastShow("شماره کاربر: " + i + "نامعتبر می باشد");
                    return false;
                }
            }
        }


        if (re.save(item))
            return true;
        // cMas.msg reports why re.save failed, and the form keeps the values the user typed.
        cMas.msg();
        return false;
    }

    private boolean load() {

        // If the load fails, the loading flag stays set, so the next refresh retries the same
        // entry.
        if (!arg.sCmnd[item].load(item)) return false;
        cProc.sLoading(false);
        g.activity.runOnUiThread(runShow);
        return true;
    }

    @Override
    public boolean refresh() {
        if (cProc.gLoading())
            load();
        else {
            // A browse change only records the new index and asks for a load. The button switch
            // below still runs in the same call.
            if (item != cBrowse.gItem()) {
                item = cBrowse.gItem();
                cProc.sLoading(true);
            }
            switch (cBut.gBut()) {
                case save:

                    // A successful save triggers a reload, so the page shows what the device now
                    // holds; a refused value or a failed save has shown its own message.
                    if (save()) cProc.sLoading(true);
                    break;
                case load:
                    cProc.sLoading(true);
                    break;
                case clear:
                    g.activity.runOnUiThread(runClear);
                    break;
                default:
                    break;
            }
        }
        // refresh returns false on every path.
        return false;
    }

    public boolean back() {
        return false;
    }

}
