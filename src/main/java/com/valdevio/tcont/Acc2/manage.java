/*
 * Displays the live status of one numbered entry and lets the user change its mode. disp builds
 * the views once, resets the entry index to 0 and turns loading on; each refresh then fetches the
 * entry through arg.sStatus and, on success, posts runShow to the UI thread to copy arg.status
 * into the labels. When not loading, refresh reloads whenever cProc.gCounterExpired(10) reports
 * true, and starts a new load when the browse index changes. The mode button opens a radio-button
 * inquiry, and inqRes sends the chosen mode for the current index.
 */
package com.valdevio.tcont.Acc2;

import android.graphics.Color;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.TextView;

import com.valdevio.tcont.R;
import com.valdevio.tcont.browse_class;
import com.valdevio.tcont.cInq;
import com.valdevio.tcont.cProc;
import com.valdevio.tcont.conv;
import com.valdevio.tcont.dInrface;
import com.valdevio.tcont.g;
import com.valdevio.tcont.inqInterface;

public class manage implements dInrface, View.OnClickListener, inqInterface {
    View view;
    browse_class cBrowse;
    View vModeEdit;
    /**
     * These radio buttons live in vModeEdit, not in view, and are only shown inside the inquiry
     * opened by onClick.
     */
    RadioButton vrModeActive, vrModeNormal, vrModeLock, vrModeFree;
    public manage() {
    }
    TextView vtLog, vtSt, vtSensor, vtRelay;
    Button vbMode;

    /**
     * Relay heading, reused in both relay branches so the optional remaining-time line is appended
     * below the same text.
     */
    final String TxtRelay = "رله ها ";
    public void init() {
        // Guarded so the layouts are inflated and the click listener attached only once; later
        // calls reuse the same widgets.
        if (view == null) {
            view = g.make_view(R.layout.op_acc2_manage);
            vtSt = (TextView) view.findViewById(R.id.tAcc2_st);
            vtLog = (TextView) view.findViewById(R.id.tAcc2_st_log);
            vtSensor = (TextView) view.findViewById(R.id.tAcc2_st_sensor);
            vtRelay = (TextView) view.findViewById(R.id.tAcc2_st_rel);
            vbMode = (Button) view.findViewById(R.id.bAcc2_st_mode);
            vbMode.setOnClickListener(this);
            vModeEdit = g.make_view(R.layout.op_acc2_mode);
            vrModeActive = (RadioButton) vModeEdit.findViewById(R.id.rAcc2_mode_active);
            vrModeNormal = (RadioButton) vModeEdit.findViewById(R.id.rAcc2_mode_normal);
            vrModeLock = (RadioButton) vModeEdit.findViewById(R.id.rAcc2_mode_lock);
            vrModeFree = (RadioButton) vModeEdit.findViewById(R.id.rAcc2_mode_free);
            cBrowse = new browse_class();
            cBrowse.sMax(16);
        }
    }

    @Override
    public void disp() {
        if (view == null) {
            init();
        }
        cBrowse.disp();
        cBrowse.sTitle("وضعیت");
        cBrowse.sItem("-");
        // The name and enabled fields are filled by runShow but disabled here, so the browse
        // header is display-only.
        cBrowse.vName.setEnabled(false);
        cBrowse.vEnabled.setEnabled(false);
        cProc.showNext(view);
        // Restarts at index 0 with loading on, so the next refresh fetches the first entry.
        item = 0;
        cProc.sLoading(true);
    }
    /**
     * Zero-based index of the shown entry; it indexes arg.sStatus, is passed to the mode command
     * and is displayed plus one, so index 0 appears as 1.
     */
    private int item;
    Runnable runShow = new Runnable() {
        public void run() {
            cBrowse.sItem("فرمان " + (item + 1));
            cBrowse.sName(arg.status.name);
            cBrowse.sEnabled(arg.status.enabled);
            String prop;
            int mode = arg.status.mode;
            // A mode value outside the four cases leaves the button's previous text and color
            // unchanged.
            switch (mode) {
                case arg.ModeNormal:
                    vbMode.setText("عادی");
                    vbMode.setTextColor(Color.BLACK);
                    break;
                case arg.ModeFree:
                    vbMode.setText("آزاد");
                    vbMode.setTextColor(Color.GREEN);
                    break;
                case arg.ModeLock:
                    vbMode.setText("قفل");
                    vbMode.setTextColor(Color.RED);
                    break;
                case arg.ModeActive:
                    vbMode.setText("اکتیو");
                    vbMode.setTextColor(Color.GREEN);
                    break;
            }
            String log;

            // A zero timeLog is treated as no recorded event, so only a dash is shown and no
            // elapsed time is computed.
            if (arg.status.timeLog == 0) {
                log = "-";
            } else {

                // The three sensor types show only their one-based number; every other type shows
                // name, type and a type-specific code.
                switch (arg.status.typeLog) {
                    case arg.inputType.sensor:
                        log = "سنسور \n" +
                                        "شماره: " + (arg.status.unoLog + 1) + "\n";
                        break;
                    case arg.inputType.rfSensor:
                        log = " RF سنسور \n" +
                                "شماره: " + (arg.status.unoLog + 1) + "\n";
                        break;
                    case arg.inputType.crSensor:
                        log = "سنسور کارتخوان \n" +
                                "شماره: " + (arg.status.unoLog + 1) + "\n";
                        break;
                    default:
                        log = ((!"".equals(arg.status.nameLog)) ? "نام: " + arg.status.nameLog + "\n" : "نام: -\n") +
                                "نوع: " + arg.inputType.gName(arg.status.typeLog) + "\n";
                        switch (arg.status.typeLog) {
                            case arg.inputType.app:
                                // When unoLog equals 10000 the code line is left out for this
                                // type.
                                if (arg.status.unoLog != 10000) {
                                    log += "کد: " + conv.byte2int3(arg.status.codeLog, 0) + "\n";
                                }

                                break;
                            case arg.inputType.id:
                                log += "شناسه: " + conv.byte2long4(arg.status.codeLog, 0) + "\n";
                                break;
                            case arg.inputType.sms:
                            case arg.inputType.call:
                                log += "شماره تلفن: " + conv.user.phone2string(arg.status.codeLog, 0) + "\n";
                                break;
                            case arg.inputType.pin:
                                log += "شماره: " + conv.byte2long4(arg.status.codeLog, 0) + "\n";
                                break;
                        }

                        break;
                }
                // The elapsed value is ontime minus timeLog; for example ontime 500 and timeLog
                // 440 pass 60 to timeElapsed2Str.
                log += "زمان: " + conv.timeElapsed2Str(arg.status.ontime - arg.status.timeLog) + " قبل";
            }
            vtLog.setText(log);
            if (arg.status.on) {
                vtSt.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.tick_20, 0);
                vtSt.setText("روشن");
            } else {
                vtSt.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.cross_20, 0);
                vtSt.setText("خاموش");
            }
            // Sensor state 1 shows a warning icon, 2 or 3 a tick, and any other value a cross.
            switch (arg.status.sensor) {
                case 1:
                    vtSensor.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.warning_20, 0);
                    break;
                case 2:
                case 3:
                    vtSensor.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.tick_20, 0);
                    break;
                default:
                    vtSensor.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.cross_20, 0);
                    break;
            }
            if (arg.status.relay) {
                vtRelay.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.tick_20, 0);
                // A nonzero relayTimer adds a remaining-time line; zero shows just the heading.
                prop = (arg.status.relayTimer != 0) ? TxtRelay + "\n" + "زمان باقیمانده:" + conv.timer_str(arg.status.relayTimer) : TxtRelay;
                vtRelay.setText(prop);
            } else {
                vtRelay.setText(TxtRelay);
                vtRelay.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.cross_20, 0);
            }
        }
    };

    /**
     * Returns false when the fetch fails, so refresh keeps loading on and retries on its next
     * call; widget updates are posted with runOnUiThread.
     */
    boolean load() {

        if (!arg.sStatus[item].get(item))
            return false;
        g.activity.runOnUiThread(runShow);
        return true;
    }

    @Override
    public boolean refresh() {
        if (cProc.gLoading()) {
            if (load()) {
                cProc.sLoading(false);
            }
        } else {
            // Periodic reload; its result is ignored, so a failed fetch just leaves the old values
            // on screen.
            if (cProc.gCounterExpired(10)) {
                load();
            }
            // Browsing to another entry only records the index and turns loading on; the fetch
            // itself happens on the next refresh.
            if (cBrowse.gItem() != item) {

                item = cBrowse.gItem();
                cProc.sLoading(true);
            }
        }
        return false;
    }

    @Override
    public boolean back() {
        return false;
    }

    @Override
    public void onClick(View v) {

        // Preselects the radio button matching the current mode before showing the dialog, so
        // confirming without changes resends the same mode.
        if (v.getId() == R.id.bAcc2_st_mode) {
            switch (arg.status.mode){
                case arg.ModeNormal:
                    vrModeNormal.setChecked(true);
                    break;
                case arg.ModeFree:
                    vrModeFree.setChecked(true);
                    break;
                case arg.ModeLock:
                    vrModeLock.setChecked(true);
                    break;
                case arg.ModeActive:
                    vrModeActive.setChecked(true);
                    break;
            }
            cInq.reqView("تنظیم حالت فرمان:", 0, vModeEdit, 10, this);

        }

    }



    @Override
    public void inqRes(int item, boolean ok) {
        // The item parameter is not used; the field this.item picks the entry. Nothing is sent
        // when the inquiry is cancelled or no button is checked.
        if(ok) {
            if (vrModeNormal.isChecked())
                arg.exeCmnd.mode(arg.ModeNormal, this.item);
            else if (vrModeLock.isChecked())
                arg.exeCmnd.mode(arg.ModeLock, this.item);
            else if (vrModeFree.isChecked())
                arg.exeCmnd.mode(arg.ModeFree, this.item);
            else if (vrModeActive.isChecked())
                arg.exeCmnd.mode(arg.ModeActive, this.item);
        }
    }

}
