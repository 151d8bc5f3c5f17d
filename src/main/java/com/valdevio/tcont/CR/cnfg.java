/*
 * Shows an editable configuration form with three checkboxes and a relay-time field, all bound to
 * arg.Cnfg. disp builds the view once, shows it and sets the loading flag. Each following refresh
 * pass then calls load until arg.Cnfg.get() succeeds and runShow fills the form on the UI thread.
 * After that, refresh acts on the button reported by but_class: clear resets the form, save writes
 * the form back to the device, and load sets loading again. The relay time is kept in tenths, so a
 * stored 15 shows as 1.5.
 */
package com.valdevio.tcont.CR;

import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.valdevio.tcont.R;
import com.valdevio.tcont.but_class;
import com.valdevio.tcont.cProc;
import com.valdevio.tcont.comm.cMas;
import com.valdevio.tcont.conv;
import com.valdevio.tcont.dInrface;
import com.valdevio.tcont.g;

public class cnfg implements dInrface {
    CheckBox cDoubleState, cSensor, cRelInversed;
    EditText tRelTime;
    View view;
    private but_class buttons;

    /**
     * Builds the view and finds its widgets only on the first call, so the fields always point at
     * the widgets of the one view that is shown.
     */
    public void init() {
        if (view == null) {
            view = g.make_view(R.layout.cr_cnfg);
            cDoubleState = view.findViewById(R.id.cCr_cnfg_2state);
            cSensor = view.findViewById(R.id.cCr_cnfg_sensor);
            cRelInversed = view.findViewById(R.id.cCr_cnfg_relInverse);
            tRelTime = view.findViewById(R.id.tCr_cnfg_relTime);
            buttons = new but_class();
        }
    }

    /**
     * Touches widgets, so it is only posted through runOnUiThread; the integer relay time is
     * divided by 10 as a float, so 15 is shown as "1.5".
     */
    Runnable runShow = new Runnable() {
        @Override
        public void run() {
            cDoubleState.setChecked(arg.Cnfg.doubleState);
            cSensor.setChecked(arg.Cnfg.sensor);
            cRelInversed.setChecked(arg.Cnfg.relInversed);
            tRelTime.setText(String.valueOf((float) arg.Cnfg.relTime / 10));
        }
    };
    /**
     * Only resets the form on screen; nothing reaches the device until save, which would then
     * store the "1" as 10.
     */
    Runnable runClear = new Runnable() {
        @Override
        public void run() {
            cSensor.setChecked(false);
            cDoubleState.setChecked(false);
            cRelInversed.setChecked(false);
            tRelTime.setText("1");
        }
    };

    @Override
    public void disp() {
        if (view == null) {
            init();
        }
        cProc.show(view);
        buttons.disp();
        // With loading set, the next refresh calls load instead of reading buttons.
        cProc.sLoading(true);
        cProc.sCounter(3);
    }

    private boolean load() {
        // A failed read returns false and leaves loading set, so refresh retries on its next pass.
        if (arg.Cnfg.get()) {
            cProc.sLoading(false);
            g.activity.runOnUiThread(runShow);
            return true;
        }
        return false;
    }

    boolean save() {
        float value = conv.str2float(tRelTime.getText().toString());
        // A negative time is refused with a toast before any field of arg.Cnfg is changed.
        if (value < 0) {
            g.toastShow("زمان  رله نامعتبر است");
            return false;
        }
        // The cast truncates toward zero, so an entry of 1.27 becomes 12 tenths.
        arg.Cnfg.relTime = (int) (value * 10);
        arg.Cnfg.sensor = cSensor.isChecked();
        arg.Cnfg.doubleState = cDoubleState.isChecked();
        arg.Cnfg.relInversed = cRelInversed.isChecked();
        if (arg.Cnfg.save()) {
            g.toastShow("انجام شد");
            return true;
        }
        // On a failed device save, cMas.msg() is called and false keeps loading unset.
        cMas.msg();
        return false;
    }

    @Override
    public boolean refresh() {
        if (cProc.gLoading()) {
            load();
        } else {
            switch (buttons.gBut()) {
                case clear:
                    g.activity.runOnUiThread(runClear);
                    break;
                case save:
                    // After a successful save, loading is set again so the form is re-read from
                    // the device; a refused value or a failed save has shown its own message.
                    if (save())
                        cProc.sLoading(true);
                    break;
                case load:
                    cProc.sLoading(true);
                    break;
                default:
                    break;
            }
        }
        return false;
    }

    @Override
    public boolean back() {
        return false;
    }
}
