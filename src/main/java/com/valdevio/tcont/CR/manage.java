/*
 * Shows the device status read from arg.sStatus: the current mode on a button, details of the last
 * logged access, and tick or cross icons for the sensor and the relay. disp shows the view and
 * sets loading. refresh calls load until arg.sStatus.get() succeeds, and afterwards again whenever
 * cProc.gCounterExpired(10) is true. Each successful load posts runShow to the UI thread. Tapping
 * the mode button preselects the current mode in a separate radio view and opens it through
 * cInq.reqView. inqRes then sends the chosen mode with arg.exeCmnd.mode.
 */
package com.valdevio.tcont.CR;

import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.TextView;

import com.valdevio.tcont.R;
import com.valdevio.tcont.cInq;
import com.valdevio.tcont.cProc;
import com.valdevio.tcont.conv;
import com.valdevio.tcont.dInrface;
import com.valdevio.tcont.g;
import com.valdevio.tcont.inqInterface;

public class manage implements dInrface, View.OnClickListener, inqInterface {
    TextView vtLog, vtRelay, vtSensor;
    RadioButton vrModeNormal, vrModeLock, vrModeFree, vrModeActive;
    /**
     * vModeEdit is built on its own, not inside view, and is handed to cInq.reqView as the dialog
     * body.
     */
    View vModeEdit, view;
    Button vbMode;

    public void init() {
        if (view == null) {
            view = g.make_view(R.layout.cr_manage);
            vtLog = view.findViewById(R.id.tCr_st_log);
            vtSensor = (TextView) view.findViewById(R.id.tCr_st_sensor);
            vtRelay = (TextView) view.findViewById(R.id.tCr_st_rel);
            vbMode = (Button) view.findViewById(R.id.bCr_st_mode);
            vbMode.setOnClickListener(this);
            vModeEdit = g.make_view(R.layout.op_acc2_mode);
            vrModeActive = (RadioButton) vModeEdit.findViewById(R.id.rAcc2_mode_active);
            vrModeNormal = (RadioButton) vModeEdit.findViewById(R.id.rAcc2_mode_normal);
            vrModeLock = (RadioButton) vModeEdit.findViewById(R.id.rAcc2_mode_lock);
            vrModeFree = (RadioButton) vModeEdit.findViewById(R.id.rAcc2_mode_free);
        }
    }

    Runnable runShow = new Runnable() {
        @Override
        public void run() {
            // The colours are ARGB: black for normal, green for free and active, red for lock; a
            // mode matching none leaves the button unchanged.
            switch (arg.sStatus.mode) {
                case arg.ModeNormal:
                    vbMode.setText("عادی");
                    vbMode.setTextColor(0xff000000);
                    break;
                case arg.ModeFree:
                    vbMode.setText("آزاد");
                    vbMode.setTextColor(0xff00ff00);
                    break;
                case arg.ModeLock:
                    vbMode.setText("قفل");
                    vbMode.setTextColor(0xffff0000);
                    break;
                case arg.ModeActive:
                    vbMode.setText("اکتیو");
                    vbMode.setTextColor(0xff00ff00);
                    break;
            }
            String logDetail;
            // A zero log time means there is no entry, and only "-" is shown.
            if (arg.sStatus.timeLog == 0)
                logDetail = "-";
            else {
                // user number 10000 marks the master
                if (arg.sStatus.unoLog==10000)
                    logDetail = "MASTER\n";
                else {
                    // An empty name is shown as a dash after the label.
                    logDetail = (!"".equals(arg.sStatus.nameLog)) ? "نام: " + arg.sStatus.nameLog + "\n" : "نام: -\n";
                    logDetail += "نوع: " + arg.inputType.gName(arg.sStatus.typeLog) + "\n";
                    // The code comes from codeLog as four bytes for id and pin types and three
                    // bytes for app; other types add no code line.
                    switch (arg.sStatus.typeLog) {
                        case arg.inputType.id:
                            logDetail += "شناسه: " + conv.byte2long4(arg.sStatus.codeLog, 0) + "\n";
                            break;
                        case arg.inputType.pin:
                            logDetail += "شماره: " + conv.byte2long4(arg.sStatus.codeLog, 0) + "\n";
                            break;
                        case arg.inputType.app:
                            logDetail += "کد: " + conv.byte2int3(arg.sStatus.codeLog, 0) + "\n";
                            break;
                    }
                }
                // The elapsed time is ontime minus timeLog, and the master entry also gets this
                // line.
                logDetail += "زمان: " + conv.timeElapsed2Str(arg.sStatus.ontime - arg.sStatus.timeLog) + " قبل";
            }
            vtLog.setText(logDetail);
            if (arg.sStatus.sensor)
                vtSensor.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.tick_20, 0);
            else
                vtSensor.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.cross_20, 0);
            String relMSG = "رله";
            if (arg.sStatus.relay) {
                vtRelay.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.tick_20, 0);
                // The remaining time is added only while the relay is on and its timer is
                // non-zero; otherwise the label stays plain.
                if (arg.sStatus.relayTimer != 0) {
                    relMSG = "رله\nزمان باقیمانده:" + (conv.timer_str(arg.sStatus.relayTimer));
                }
                vtRelay.setText(relMSG);
            } else {
                vtRelay.setText(relMSG);
                vtRelay.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.cross_20, 0);
            }
        }
    };

    boolean load() {
        // A failed read returns false, so loading stays set and refresh retries.
        if (arg.sStatus.get()) {
            g.activity.runOnUiThread(runShow);
            return true;
        }
        return false;
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.bCr_st_mode) {
            // Matches the radios to the device's current mode before the dialog opens; an
            // unmatched mode keeps the previous selection.
            switch (arg.sStatus.mode) {
                case arg.ModeLock:
                    vrModeLock.setChecked(true);
                    break;
                case arg.ModeNormal:
                    vrModeNormal.setChecked(true);
                    break;
                case arg.ModeFree:
                    vrModeFree.setChecked(true);
                    break;
                case arg.ModeActive:
                    vrModeActive.setChecked(true);
                    break;
            }
            // Passes this object as the callback, so the answer comes back to inqRes.
            cInq.reqView("تنظیم حالت دستگاه:", 0, vModeEdit, 10, this);
        }
    }

    @Override
    public void disp() {
        if (view == null)
            init();
        cProc.show(view);
        cProc.sLoading(true);

    }

    @Override
    public boolean refresh() {
        if (cProc.gLoading()) {
            if (load())
                cProc.sLoading(false);
        } else if (cProc.gCounterExpired(10)) {
            load();
        }
        return false;
    }

    @Override
    public void inqRes(int id, boolean res) {
        // A declined dialog sends nothing; otherwise the first checked radio, tested in the order
        // normal, lock, free, active, decides the command.
        if (res) {
            if (vrModeNormal.isChecked())
                arg.exeCmnd.mode(arg.ModeNormal);
            else if (vrModeLock.isChecked())
                arg.exeCmnd.mode(arg.ModeLock);
            else if (vrModeFree.isChecked())
                arg.exeCmnd.mode(arg.ModeFree);
            else if (vrModeActive.isChecked())
                arg.exeCmnd.mode(arg.ModeActive);
        }
    }


    @Override
    public boolean back() {
        return false;
    }
}
