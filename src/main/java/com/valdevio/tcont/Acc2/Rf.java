/*
 * Edits one RF entry of arg.sRf at a time, picked by number through a browse_class control and set
 * to off, relay or sensor in a type spinner. The spinner shows either the relay panel (a command
 * button and relay timing) or the sensor panel (a command spinner). Each panel lives in an inner
 * class that fills its widgets from arg.sRf[item] and writes them into a new arg.rf on save. disp
 * resets to entry 0 and raises the loading flag. Each later refresh either loads the current entry
 * or handles a browse change, a load, save or clear button from but_class, or the relay test
 * button.
 */
package com.valdevio.tcont.Acc2;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;

import com.valdevio.tcont.R;
import com.valdevio.tcont.browse_class;
import com.valdevio.tcont.but_class;
import com.valdevio.tcont.cProc;
import com.valdevio.tcont.conv;
import com.valdevio.tcont.dInrface;
import com.valdevio.tcont.g;
import com.valdevio.tcont.obj_cmnd;
import com.valdevio.tcont.obj_relTiming;

public class Rf implements dInrface, android.widget.AdapterView.OnItemSelectedListener
{

    View view;
    int but;
    /**
     * Spinner labels in position order; positions 0, 1 and 2 match how runShow maps TypeOff,
     * TypeRelay and TypeSensor, and save stores the position itself as the type.
     */
    String[] Types = new String[]{"خاموش","رله", "سنسور"};
    Spinner vsType;
    /**
     * Zero-based index into arg.sRf of the shown entry; the browse control shows item + 1.
     */
    private int item;
    private browse_class cBrowse;
    private but_class cBut;
    Rf.relay sRelay;
    Rf.sensor sSensor;

    /**
     * Resets only the form to an off, disabled entry; arg.sRf and the device stay as they are
     * until save.
     */
    Runnable runClear = new Runnable()
    {
        @Override
        public void run()
        {
            cBrowse.sEnabled(false);
            vsType.setSelection(0);
            sSensor.vl.setVisibility(View.GONE);
            sRelay.vl.setVisibility(View.GONE);
            sSensor.clear();
            sRelay.clear();
        }
    };

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
    {
        sRelay.vl.setVisibility(View.GONE);
        sSensor.vl.setVisibility(View.GONE);
        switch (position)
        {
            case 0:
                break;
            case 1:
                // A panel is cleared when the stored entry has another type, so switching type on
                // screen starts from empty values rather than from the stored entry's command.
                if (arg.sRf[item].type != arg.rf.TypeRelay)
                    sRelay.clear();
                sRelay.show();
                break;
            case 2:
                if (arg.sRf[item].type != arg.rf.TypeSensor)
                    sSensor.clear();
                sSensor.show();
                break;
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent)
    {
    }

    Runnable runShow = new Runnable()
    {
        @Override
        public void run()
        {
            // Sets the spinner and panel from the stored type; a type matching none of the three
            // constants leaves the spinner unchanged and both panels hidden.
            arg.rf rf = arg.sRf[item];
            cBrowse.sItem(String.valueOf(item + 1));
            cBrowse.sEnabled(rf.en);
            sRelay.vl.setVisibility(View.GONE);
            sSensor.vl.setVisibility(View.GONE);
            switch (rf.type)
            {
                case arg.rf.TypeOff:
                    vsType.setSelection(0);
                    break;
                case arg.rf.TypeRelay:
                    vsType.setSelection(1);
                    sRelay.show();
                    break;
                case arg.rf.TypeSensor:
                    vsType.setSelection(2);
                    sSensor.show();
                    break;
            }
        }
    };

    /**
     * Called from disp only while view is null, so widgets and listeners are created once.
     */
    void init()
    {
        view = g.make_view(R.layout.op_acc2_rf);
        sRelay = new relay();
        sSensor = new Rf.sensor();
        sRelay.init(view);
        sSensor.init(view);
        vsType = (Spinner) view.findViewById(R.id.sAcc2_rf_type);
        vsType.setAdapter(new ArrayAdapter(g.activity, R.layout.s_text, Types));
        vsType.setOnItemSelectedListener(this);
        cBrowse = new browse_class();
        cBrowse.sNameInvisible();
        cBrowse.sMax(arg.rf.NO);
        cBut = new but_class();
    }

    private boolean load()
    {
        // The stored entry reloads itself in place for this index; only on success is the form
        // redrawn.
        if (arg.sRf[item].load(item))
        {
            g.activity.runOnUiThread(runShow);
            return true;
        } else return false;
    }

    private boolean save()
    {
        // Builds a fresh record from the form; group and ton start at 0, and only the relay panel
        // sets ton again.
        arg.rf rf = new arg.rf();
        rf.en = cBrowse.gEnabled();
        rf.type = vsType.getSelectedItemPosition();
        rf.group = 0;
        rf.ton = 0;
        // The first three code bytes are carried over from the stored entry, so a relay or sensor
        // keeps its code; an off entry has them zeroed together with cmd.
        conv.arrayCopy(arg.sRf[item].code, 0, rf.code, 0, 3);
        switch (rf.type)
        {
            default:
                conv.arraySet(rf.code, 0, (byte) 0, 3);
                rf.cmd = 0;
                break;
            case arg.rf.TypeRelay:
                if (!sRelay.save(rf))
                    return false;
                break;
            case arg.rf.TypeSensor:
                if (!sSensor.save(rf))
                    return false;
                break;
        }
        return rf.save(item);
    }

    @Override
    public void disp()
    {
        if (view == null)
            init();
        cBrowse.disp();
        cBrowse.sTitle("RF");
        cProc.showNext(view);
        cBut.disp();
        item = 0;
        cProc.sLoading(true);
        cProc.sCounter(3);
    }

    @Override
    public boolean refresh()
    {
        if (cProc.gLoading())
        {
            if (load())
                cProc.sLoading(false);

        } else
        {
            // Moving the browse control to another entry starts a load of that entry on the next
            // call.
            if (item != cBrowse.gItem())
            {
                item = cBrowse.gItem();
                cProc.sLoading(true);
            }
            switch (cBut.gBut())
            {
                case load:
                    cProc.sLoading(true);
                    break;
                case save:
                    // After a good save the entry is read back; a failed save leaves the flag
                    // clear and shows no message.
                    if (save())
                        cProc.sLoading(true);
                    break;
                case clear:
                    g.activity.runOnUiThread(runClear);
                    break;
            }
            // The test button only records its id in the relay's onClick; the test runs here for
            // the current entry number, whatever the form holds.
            if (but == R.id.bAcc2_rf_rel_tst)
            {
                arg.rf.tst(item);
                but = -1;
            }

        }
        return false;
    }

    @Override
    public boolean back()
    {
        return false;
    }

    class relay implements View.OnClickListener
    {
        RelativeLayout vl;
        obj_cmnd objCmnd;
        obj_relTiming objRelTiming;

        void init(View v)
        {
            vl = (RelativeLayout) v.findViewById(R.id.lAcc2_rf_rel);
            vl.setVisibility(View.GONE);
            v.findViewById(R.id.bAcc2_rf_rel_tst).setOnClickListener(this);
            objCmnd = new obj_cmnd((Button) v.findViewById(R.id.bAcc2_rf_rel_cmnd), "فرمانها");
            objRelTiming = new obj_relTiming((FrameLayout) v.findViewById(R.id.fAcc2_rf_relTime));
            objRelTiming.alternativeFunctionDisable();
        }

        void clear()
        {
            objCmnd.disp(arg.cmnd.gNames(), 0);
            objRelTiming.show(0, 0, 0);
        }

        void show()
        {
            objCmnd.disp(arg.cmnd.gNames(), arg.sRf[item].cmd);
            objRelTiming.show(arg.sRf[item].ton, 0, 0);
            vl.setVisibility(View.VISIBLE);
        }

        /**
         * Only cmd and ton come from this panel; the code bytes were already set by Rf.save.
         */
        boolean save(arg.rf rf)
        {
            rf.cmd = (int) objCmnd.getVal();
            rf.ton = objRelTiming.getTon();
            return true;
        }

        @Override
        public void onClick(View v)
        {
            but = v.getId();
        }
    }

    class sensor
    {
        RelativeLayout vl;
        Spinner vsCmnd;

        void init(View v)
        {
            vl = (RelativeLayout) v.findViewById(R.id.lAcc2_rf_sensor);
            vl.setVisibility(View.GONE);
            vsCmnd = (Spinner) v.findViewById(R.id.sAcc2_rf_sens_cmd);
        }

        void clear()
        {
            arg.cmnd.spinner_set(vsCmnd,true,false);
            vsCmnd.setSelection(0);
        }

        /**
         * The command spinner is refilled before the stored command is selected, so its choices
         * follow the current command names.
         */
        void show()
        {
            arg.cmnd.spinner_set(vsCmnd,true,false);
            conv.spinner_item_select(vsCmnd,arg.sRf[item].cmd,0);
            vl.setVisibility(View.VISIBLE);
        }

        boolean save(arg.rf rf)
        {
            rf.cmd = arg.cmnd.spinner_get(vsCmnd);
            return true;
        }

    }

}
