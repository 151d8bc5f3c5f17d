/*
 * Shows two checkboxes mirroring the GSM and buzzer flags in arg.setting, loads them from the
 * device and writes them back. The button bar in cBut reports load or save requests, which
 * refresh() handles; a successful save sets the loading flag again so the boxes are refilled from
 * the reloaded values.
 */
package com.valdevio.tcont.sec2;

import android.view.View;
import android.widget.CheckBox;

import com.valdevio.tcont.R;
import com.valdevio.tcont.but_class;
import com.valdevio.tcont.cProc;
import com.valdevio.tcont.dInrface;
import com.valdevio.tcont.g;

public class setting implements dInrface {
    View view;
    CheckBox vcGsm;
    CheckBox vcBuz;
    private but_class cBut;

    /**
     * Builds the view and button bar only once; later calls reuse them.
     */
    void init() {
        if (view == null) {
            view = g.make_view(R.layout.op_sec_setting);
            vcBuz = view.findViewById(R.id.cSec_set_buz);
            vcGsm = view.findViewById(R.id.cSec_set_gsm);
            cBut=new but_class();
        }
    }

    Runnable runShow = new Runnable() {
        @Override
        public void run() {
            vcGsm.setChecked(arg.setting.gsm);
            vcBuz.setChecked(arg.setting.buzzer);
        }
    };


    @Override
    public void disp() {
        init();
        cProc.show(view);
        cBut.disp();
        // Posting defers the hide until after the current UI work, so it applies after cBut.disp()
        // has run.
        cBut.vbClear.post(new Runnable() {
            @Override
            public void run() {
                cBut.vbClear.setVisibility(View.GONE);
            }
        });
        cProc.sLoading(true);
        cProc.sCounter(3);
    }

    boolean load() {
        // runShow is posted only after a successful load, so the boxes never show values from a
        // failed read.
        if (arg.setting.load()){
            g.activity.runOnUiThread(runShow);
            return true;
        }
        return false;
    }

    boolean save() {
        // The checkbox values are copied into arg.setting before saving, so a failed save still
        // leaves them there.
        arg.setting.gsm=vcGsm.isChecked();
        arg.setting.buzzer=vcBuz.isChecked();
        return arg.setting.save();
    }

    @Override
    public boolean refresh() {
        if (cProc.gLoading()) {
            if (load()) cProc.sLoading(false);
        } else {
            // Load and save requests are read only when no load is pending.
            switch (cBut.gBut()) {
                case load:
                    cProc.sLoading(true);
                    break;
                case save:
                    if (save())
                        cProc.sLoading(true);
            }
        }
        // Always returns false, unlike the security screen.
        return false;
    }

    @Override
    public boolean back() {
        return false;
    }
}
