/*
 * Edits one command/zone entry of arg.sCmnd at a time on a single screen. disp builds the views
 * once through init, resets item to 0 and raises the loading flag. Each later refresh either loads
 * the current item and posts runShow to the UI thread, or, once loaded, reacts to a change of
 * browsed item or to the save, load and clear buttons. save reads every widget into a fresh
 * arg.cmnd and refuses bad numbers with a toast. After a successful save the loading flag is
 * raised, so the stored entry is read back and shown again; the radio buttons switch between the
 * command and zone panels.
 */
package com.valdevio.tcont.sec2;

import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Spinner;

import com.valdevio.tcont.R;
import com.valdevio.tcont.browse_class;
import com.valdevio.tcont.but_class;
import com.valdevio.tcont.cProc;
import com.valdevio.tcont.comm.cMas;
import com.valdevio.tcont.conv;
import com.valdevio.tcont.dInrface;
import com.valdevio.tcont.g;

public class cmnd implements dInrface, View.OnClickListener {
    View view;
    browse_class cBrowse;
    but_class cBut;
    /**
     * Index of the entry being edited. runShow, runClear, save and load all use it, and only disp
     * and refresh change it.
     */
    private int item;
    /**
     * Spinner order matters: position 0 is the first entry, 1 and 2 are the two relays, and 3 to
     * 14 are IO1 to IO12. runShow and save convert between these positions and beepActiveIo using
     * this layout.
     */
    String TypesIO[] = {"خاموش", "Relay1", "Relay2", "IO1", "IO2", "IO3", "IO4",
            "IO5", "IO6", "IO7", "IO8", "IO9", "IO10", "IO11", "IO12"};

    CheckBox vcDoubleState, vcSms, vcCall, vcBuzAlarm, vcReplySms;
    Spinner vsBeepEnDis;
    EditText vtPhone[] = new EditText[5];
    RadioButton vrCmnd, vrZone;
    LinearLayout vlCmnd, vlZone;

    CheckBox vcEthernal;
    EditText vtDelayActive, vtDelayAlarm;

    public void init() {
        // Builds the view tree only once; later calls keep the same widgets and the same browse
        // and button helpers.
        if (view == null) {
            view = g.make_view(R.layout.op_sec_cmnd);
            vcDoubleState = (CheckBox) view.findViewById(R.id.cSec_cmnd_2state);
            vcSms = (CheckBox) view.findViewById(R.id.cSec_cmnd_sms);
            vcCall = (CheckBox) view.findViewById(R.id.cSec_cmnd_call);
            vcBuzAlarm = (CheckBox) view.findViewById(R.id.cSec_cmnd_buzAlarm);
            vcReplySms = (CheckBox) view.findViewById(R.id.cSec_cmnd_replySms);

            vsBeepEnDis = (Spinner) view.findViewById(R.id.sSec_cmnd_beepActive);
            vsBeepEnDis.setAdapter(new ArrayAdapter<>(g.activity, R.layout
                    .s_text, TypesIO));
            vtPhone[0] = (EditText) view.findViewById(R.id.tSec_cmnd_phone1);
            vtPhone[1] = (EditText) view.findViewById(R.id.tSec_cmnd_phone2);
            vtPhone[2] = (EditText) view.findViewById(R.id.tSec_cmnd_phone3);
            vtPhone[3] = (EditText) view.findViewById(R.id.tSec_cmnd_phone4);
            vtPhone[4] = (EditText) view.findViewById(R.id.tSec_cmnd_phone5);
            vrCmnd = (RadioButton) view.findViewById(R.id.rSec_cmnd_cmnd);
            vrCmnd.setOnClickListener(this);
            vrZone = (RadioButton) view.findViewById(R.id.rSec_cmnd_zone);
            vrZone.setOnClickListener(this);
            vlCmnd = (LinearLayout) view.findViewById(R.id.lSec_cmnd_cmnd);
            vlZone = (LinearLayout) view.findViewById(R.id.lSec_cmnd_zone);
            vcEthernal = (CheckBox) view.findViewById(R.id.cSec_cmnd_ethernalZone);
            vtDelayActive = (EditText) view.findViewById(R.id.tSec_cmnd_delayActive);
            vtDelayAlarm = (EditText) view.findViewById(R.id.tSec_cmnd_delayAlarm);


            cBrowse = new browse_class();
            cBrowse.sMax(arg.cmnd.NO);

            cBut = new but_class();
        }
    }

    /**
     * Resets only the widgets to a blank zone-type entry. arg.sCmnd is not touched, so nothing is
     * stored until save runs; refresh posts this to the UI thread.
     */
    Runnable runClear = new Runnable() {
        @Override
        public void run() {
            cBrowse.sEnabled(false);
            cBrowse.sName("فرمان / زون" + (item + 1));
            vlCmnd.setVisibility(View.GONE);
            vlZone.setVisibility(View.VISIBLE);
            vrZone.setChecked(true);
            vcEthernal.setChecked(false);
            vsBeepEnDis.setSelection(0);
            vtDelayActive.setText("0");
            vtDelayAlarm.setText("0");

            vcDoubleState.setChecked(false);
            vcSms.setChecked(false);
            vcCall.setChecked(false);
            vcBuzAlarm.setChecked(false);
            vcReplySms.setChecked(false);
            for (int i = 0; i < vtPhone.length; i++)
                vtPhone[i].setText("");
        }
    };

    Runnable runShow = new Runnable() {
        @Override
        public void run() {
            arg.cmnd cmndData = arg.sCmnd[item];

            cBrowse.sItem("فرمان / زون" + (item + 1));
            cBrowse.sEnabled(cmndData.en);
            cBrowse.sName(cmndData.name);

            vcSms.setChecked(cmndData.sms);
            vcCall.setChecked(cmndData.call);
            // A phone value of 0 means no phone and shows blank. Values above 1000 are blanked
            // too, so save stores them as 0 unless they are typed again.
            for (int i = 0; i < vtPhone.length; i++)
                if (cmndData.phone[i] == 0 || cmndData.phone[i] > 1000)
                    vtPhone[i].setText("");
                else
                    vtPhone[i].setText(String.valueOf(cmndData.phone[i]));
            vcEthernal.setChecked(cmndData.ethernal);
            vtDelayActive.setText(String.valueOf(cmndData.delayActive));
            vtDelayAlarm.setText(String.valueOf(cmndData.delayAlarm));

            vcDoubleState.setChecked(cmndData.doubleState);
            vcBuzAlarm.setChecked(cmndData.buzAlarm);
            vcReplySms.setChecked(cmndData.replySms);
            // Maps beepActiveIo to a spinner position. Values 4 to 15 go to positions 3 to 14 (for
            // example 6 gives 5, IO3), 16 and 17 go to 1 and 2 (the relays), and anything else,
            // such as 255, selects position 0.
            if (cmndData.beepActiveIo >= 4 && cmndData.beepActiveIo <= 17) {
                if (cmndData.beepActiveIo < 16)
                    vsBeepEnDis.setSelection(cmndData.beepActiveIo - 4 + 3);
                else
                    vsBeepEnDis.setSelection(cmndData.beepActiveIo - 16 + 1);
            } else
                vsBeepEnDis.setSelection(0);

            if (cmndData.typeZone) {
                vlZone.setVisibility(View.VISIBLE);
                vlCmnd.setVisibility(View.GONE);
                vrZone.setChecked(true);
            } else {
                vlZone.setVisibility(View.GONE);
                vlCmnd.setVisibility(View.VISIBLE);
                vrCmnd.setChecked(true);
            }
        }
    };

    @Override
    public void disp() {
        init();
        cBrowse.disp();
        cBrowse.sTitle("فرمانها / زونها");
        cProc.showNext(view);
        cBut.disp();
        item = 0;
        cProc.sLoading(true);
    }

    /**
     * Builds a new arg.cmnd from the widgets and writes it for item. It returns false after a
     * toast for a bad number, or after cMas.msg when the write fails. Fields of the panel that is
     * not selected keep whatever a new arg.cmnd holds.
     */
    boolean save() {
        arg.cmnd sCmnd_obj = new arg.cmnd();
        //general part
        sCmnd_obj.name = cBrowse.gName();
        sCmnd_obj.en = cBrowse.gEnabled();
        //general part ends

        //command part
        if (vrCmnd.isChecked()) {
            sCmnd_obj.typeZone = false;
            sCmnd_obj.doubleState = vcDoubleState.isChecked();
            sCmnd_obj.replySms = vcReplySms.isChecked();
        } else {
            sCmnd_obj.typeZone = true;
            sCmnd_obj.buzAlarm = vcBuzAlarm.isChecked();

            sCmnd_obj.delayActive = conv.str2number(vtDelayActive.getText().toString());
            int position = vsBeepEnDis.getSelectedItemPosition();
            // Inverse of the mapping in runShow: position 0 stores 255, positions 1 and 2 store 16
            // and 17, and positions 3 to 14 store 4 to 15, so position 5 (IO3) stores 6.
            if (position == 0)
                sCmnd_obj.beepActiveIo = 255;
            else if (position <= 2)
                sCmnd_obj.beepActiveIo = position - 1 + 16;
            else sCmnd_obj.beepActiveIo = position - 3 + 4;

            // A str2number result of -1 is treated as invalid input and stops the save before
            // anything is written.
            if (sCmnd_obj.delayActive == -1) {
                g.toastShow("مقدار تاخیر فعال شدن نامعتبر می باشد");
                return false;
            }
            sCmnd_obj.delayAlarm = conv.str2number(vtDelayAlarm.getText().toString());
            if (sCmnd_obj.delayAlarm == -1) {
                g.toastShow("مقدار تاخیر آلارم  نامعتبر می باشد");
                return false;
            }
            sCmnd_obj.ethernal = vcEthernal.isChecked();
        }
        //command part ends

        //sms, call and phone numbers
        sCmnd_obj.sms = vcSms.isChecked();

        sCmnd_obj.call = vcCall.isChecked();
        for (int i = 0; i < vtPhone.length; i++) {
            // An empty field stores 0, which runShow shows as blank. Any other text must convert,
            // and the first bad field aborts the whole save.
            if (vtPhone[i].getText().toString().length() == 0)
                sCmnd_obj.phone[i] = 0;
            else {
                sCmnd_obj.phone[i] = conv.str2number(vtPhone[i].getText().toString());
                if (sCmnd_obj.phone[i] == -1) {
                    g.toastShow("شماره کاربر: " + (i + 1) + "نامعتبر می باشد");
                    return false;
                }
            }
        }

        if (sCmnd_obj.save(item))
            return true;
        cMas.msg();
        return false;
    }

    /**
     * On success the loading flag is cleared before runShow is posted, so the next refresh handles
     * buttons instead of loading again. On failure the flag stays set and the next refresh
     * retries.
     */
    private boolean load() {
        if (arg.cmnd.load(item)) {
            cProc.sLoading(false);
            g.activity.runOnUiThread(runShow);
            return true;
        }
        return false;
    }

    @Override
    public boolean refresh() {
        if (cProc.gLoading()) {
            load();
        } else {
            // Browsing to another entry triggers a reload on the next refresh, and runShow then
            // overwrites any unsaved edits shown for the old entry.
            if (item != cBrowse.gItem()) {
                item = cBrowse.gItem();
                cProc.sLoading(true);
            }
            switch (cBut.gBut()) {
                default:
                    break;
                case save:
                    // A refused value or a failed save has shown its own message.
                    if (save())
                        cProc.sLoading(true);

                    break;
                case load:
                    cProc.sLoading(true);
                    break;
                case clear:
                    g.activity.runOnUiThread(runClear);
                    break;
            }
        }
        return false;
    }

    @Override
    public boolean back() {
        return false;
    }


    /**
     * Shows the panel that matches whichever radio button is checked after the click; the same
     * choice decides typeZone in save.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            default:
                break;
            case R.id.rSec_cmnd_cmnd:
                if (vrCmnd.isChecked()) {
                    vlCmnd.setVisibility(View.VISIBLE);
                    vlZone.setVisibility(View.GONE);
                }

                break;
            case R.id.rSec_cmnd_zone:
                if (vrZone.isChecked()) {
                    vlCmnd.setVisibility(View.GONE);
                    vlZone.setVisibility(View.VISIBLE);
                }
                break;
        }
    }
}
