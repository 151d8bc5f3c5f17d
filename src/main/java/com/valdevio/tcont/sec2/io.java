/*
 * Edits one input/output entry of arg.sIo at a time; the type spinner chooses between off, relay
 * and sensor settings held in the inner relay and sensor helpers. disp builds the views once,
 * resets item to 0 and raises the loading flag. refresh then loads the entry and posts runShow, or
 * handles a browse change and the save, load and clear buttons. save fills a fresh arg.io from the
 * general widgets and from the helper for the selected type. Each helper's show fills its panel
 * and makes it visible, while clear resets its widgets.
 */
package com.valdevio.tcont.sec2;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.Spinner;

import com.valdevio.tcont.R;
import com.valdevio.tcont.browse_class;
import com.valdevio.tcont.but_class;
import com.valdevio.tcont.cProc;
import com.valdevio.tcont.comm.cMas;
import com.valdevio.tcont.conv;
import com.valdevio.tcont.dInrface;
import com.valdevio.tcont.g;
import com.valdevio.tcont.obj_cmnd;
import com.valdevio.tcont.obj_relTiming;

public class io implements dInrface, AdapterView.OnItemSelectedListener {
    View view;
    private browse_class cBrowse;
    private but_class cBut;
    private int item;
    /**
     * save stores positions 0, 1 and 2 directly as the type, and runShow selects them for TypeOff,
     * TypeRelay and TypeSensor. The round trip therefore holds only while those constants equal
     * these positions.
     */
    String Types[] = {"خاموش", "رله", "سنسور"};
    Spinner vsType;
    relay sRelay;
    sensor sSensor;


    public void init() {
        if (view == null) {
            view = g.make_view(R.layout.op_sec_io);
            vsType = (Spinner) view.findViewById(R.id.sSec_io_type);
            vsType.setAdapter(new ArrayAdapter<>(g.activity, R.layout
                    .s_text, Types));
            vsType.setOnItemSelectedListener(this);

            sRelay = new relay();
            sSensor = new sensor();
            sSensor.init(view);
            sRelay.init(view);

            cBrowse = new browse_class();
            cBrowse.sNameInvisible();
            // The name entry is hidden and the browse range is capped at arg.io.NO entries.
            cBrowse.sMax(arg.io.NO);

            cBut = new but_class();
        }
    }

    /**
     * Resets the widgets to an off entry with both panels hidden; arg.sIo stays as it was until
     * save.
     */
    Runnable runClear = new Runnable() {
        @Override
        public void run() {
            cBrowse.sEnabled(false);

            vsType.setSelection(0);
            sSensor.vl.setVisibility(View.GONE);
            sRelay.vl.setVisibility(View.GONE);
            sSensor.clear();
            sRelay.clear();
        }
    };

    Runnable runShow = new Runnable() {
        @Override
        public void run() {
            arg.io sIo_obj = arg.sIo[item];
            // Labels follow the entry index: 0 to 3 show as I 1 to I 4, 4 to 15 as IO1 to IO12,
            // and 16 on as RELAY n. So item 5 shows IO2 and item 17 shows RELAY 2, the same
            // numbering that beepActiveIo uses in cmnd.
            if (item < 4)

                cBrowse.sItem(" I " + (item + 1));
            else if (item < 16) {
                cBrowse.sItem("IO" + (item - 4 + 1));
            } else
                cBrowse.sItem("RELAY " + (item - 16 + 1));

            cBrowse.sEnabled(sIo_obj.en);

            // Both panels are hidden first, so at most the one for the stored type becomes
            // visible. An unknown type leaves the spinner unchanged.
            sRelay.vl.setVisibility(View.GONE);
            sSensor.vl.setVisibility(View.GONE);
            switch (sIo_obj.type) {
                default:
                    break;
                case arg.io.TypeOff://NOT_USED
                    vsType.setSelection(0);
                    break;
                case arg.io.TypeRelay://RELAY
                    vsType.setSelection(1);
                    sRelay.show();
                    break;
                case arg.io.TypeSensor://sensor
                    vsType.setSelection(2);
                    sSensor.show();
                    break;
            }
        }
    };


    @Override
    public void disp() {
        if (view == null) init();
        cBrowse.disp();
        cBrowse.sTitle("IO");
        cProc.showNext(view);
        cBut.disp();
        item = 0;
        cProc.sLoading(true);
        cProc.sCounter(3);

    }

    @Override
    public boolean refresh() {
        if (cProc.gLoading()) {
            // Unlike cmnd, the loading flag is cleared here after a successful load rather than
            // inside load. A failed load leaves it set, so the next refresh retries.
            if (load())
                cProc.sLoading(false);
        } else {
            if (item != cBrowse.gItem()) {
                item = cBrowse.gItem();
                cProc.sLoading(true);
            }
            switch (cBut.gBut()) {
                default:
                    break;
                case save:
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
     * Returns false without writing when the selected helper refuses its input. Off and unknown
     * types store only the general fields.
     */
    private boolean save() {
        arg.io io_obj = new arg.io();
        //general part
        io_obj.en = cBrowse.gEnabled();
        io_obj.type = vsType.getSelectedItemPosition();
        //general part ends


        switch (io_obj.type) {
            default:
            case arg.io.TypeOff://NOT_USED
                break;
            case arg.io.TypeRelay://RELAY
                if (!sRelay.save(io_obj))
                    return false;
                break;
            case arg.io.TypeSensor://sensor
                if (!sSensor.save(io_obj))
                    return false;
                break;
        }

        // A failed write reports through cMas.msg and returns false, so refresh does not reload.
        if (io_obj.save(item)) {
            return true;
        }
        cMas.msg();
        return false;
    }

    private boolean load() {
        if (arg.sIo[item].load(item)) {
            g.activity.runOnUiThread(runShow);
            return true;
        }
        return false;
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        sRelay.vl.setVisibility(View.GONE);
        sSensor.vl.setVisibility(View.GONE);
        switch (position) {
            default:
            case 0://NOT_USED
                break;
            case 1://RELAY
                if (arg.sIo[item].type != arg.io.TypeRelay)
                    sRelay.clear();

                sRelay.show();
                break;
            case 2://sensor
                if (arg.sIo[item].type != arg.io.TypeSensor)
                    sSensor.clear();

                sSensor.show();
                break;
        }
    }

    /**
     * Sensor panel: init binds its widgets once, and they are read or written against
     * arg.sIo[item] or a passed arg.io.
     */
    class sensor {
        RelativeLayout vl;
        EditText vtDelay;
        RadioButton vrHigh, vrLow;
        CheckBox vcButton, vcDoubleSt, vcInverse;
        obj_cmnd cmndBtn;

        void init(View view) {
            vl = (RelativeLayout) view.findViewById(R.id.lSec_io_sensor);
            vl.setVisibility(View.GONE);
            vtDelay = (EditText) view.findViewById(R.id.tSec_io_sens_cmd);
            vrHigh = (RadioButton) view.findViewById(R.id.rSec_io_sens_aciveH);
            vrLow = (RadioButton) view.findViewById(R.id.rSec_io_sens_aciveL);
            vcButton = (CheckBox) view.findViewById(R.id.cSec_io_sens_but);
            vcDoubleSt = (CheckBox) view.findViewById(R.id.cSec_io_sens_doubleState);
            vcInverse = (CheckBox) view.findViewById(R.id.cSec_io_sens_inverse);

            cmndBtn = new obj_cmnd((Button) view.findViewById(R.id.bSec_io_sens_cmnd), "فرمانها/زونها");

        }

        void clear() {
            // The command selection defaults to value 1 and the delay to 0.
            cmndBtn.disp(arg.cmnd.gNames(), 1);
            vtDelay.setText("0");

            vrLow.setChecked(true);
            vcButton.setChecked(false);
            vcInverse.setChecked(false);
            vcDoubleSt.setChecked(false);
        }

        void show() {
            arg.io sIo_obj = arg.sIo[item];
            // The delay is stored in tenths, so a stored 25 is shown as 2.5.
            vtDelay.setText(String.valueOf((float) sIo_obj.sSensor.delay / 10));
            if (sIo_obj.sSensor.activeH)
                vrHigh.setChecked(true);
            else
                vrLow.setChecked(true);
            vcButton.setChecked(sIo_obj.sSensor.button);
            vcDoubleSt.setChecked(sIo_obj.sSensor.doubleSt);
            vcInverse.setChecked(sIo_obj.sSensor.inverse);
            cmndBtn.disp(arg.cmnd.gNames(), sIo_obj.sSensor.cmd);
            vl.setVisibility(View.VISIBLE);
        }

        boolean save(arg.io io_obj) {
            io_obj.sSensor.cmd = (int) cmndBtn.getVal();
            float val = conv.str2float(vtDelay.getText().toString());
            // Negative results are refused with a toast. Otherwise the cast below truncates, so
            // entering 1.25 stores 12.
            if (val < 0) {
                g.toastShow("مقدار تاخیر  نامعتبر است");
                return false;
            }
            // stored in tenths of the entered value
            io_obj.sSensor.delay = (int) (val * 10);
            io_obj.sSensor.activeH = vrHigh.isChecked();
            io_obj.sSensor.button = vcButton.isChecked();
            io_obj.sSensor.doubleSt = vcDoubleSt.isChecked();
            io_obj.sSensor.inverse = vcInverse.isChecked();
            return true;
        }
    }

    /**
     * Relay panel: a command selector plus an obj_relTiming block for the ton, toff and rep
     * values.
     */
    class relay {
        LinearLayout vl;
        obj_relTiming relTiming;
        obj_cmnd cmndBtn;

        void init(View view) {
            vl = (LinearLayout) view.findViewById(R.id.lSec_io_rel);
            vl.setVisibility(View.GONE);
            cmndBtn = new obj_cmnd((Button) view.findViewById(R.id.bSec_io_rel_cmnd), "فرمانها/زونها");

            relTiming = new obj_relTiming((FrameLayout) view.findViewById(R.id.fSec_io_rel_timing));
        }

        void clear() {
            cmndBtn.disp(arg.cmnd.gNames(), 1);
            // Clearing sets ton, toff and rep all to 0 and the command selection to 1.
            relTiming.show(0, 0, 0);
        }

        void show() {
            arg.io sIo_obj = arg.sIo[item];
            cmndBtn.disp(arg.cmnd.gNames(), sIo_obj.sRelay.cmnd);
            relTiming.show(sIo_obj.sRelay.ton, sIo_obj.sRelay.toff, sIo_obj.sRelay.rep);

            vl.setVisibility(View.VISIBLE);
        }

        /**
         * Always returns true. The timing values go into io_obj as obj_relTiming reports them,
         * with no range check here.
         */
        boolean save(arg.io io_obj) {
            io_obj.sRelay.cmnd = (int) cmndBtn.getVal();
            io_obj.sRelay.toff = relTiming.getToff();

            io_obj.sRelay.ton = relTiming.getTon();
            io_obj.sRelay.rep = relTiming.getRep();
            return true;
        }
    }
}
