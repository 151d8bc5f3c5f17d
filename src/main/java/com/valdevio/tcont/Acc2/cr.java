/*
 * Edits the card-reader entries one index at a time, pairing the form with arg.sCr[item]. load
 * reads an entry and posts runShow to fill the form, and save turns the form into a new arg.cr and
 * writes it. Each entry holds a main command, a relay time shown in units but stored in tenths,
 * and two sensors. Each sensor has a command, an enable box, a delay and an active-high or
 * active-low choice. refresh shares the cProc loading flag: while the flag is set it retries load;
 * otherwise it reacts to a browse change or a button.
 */
package com.valdevio.tcont.Acc2;

import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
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

public class cr implements dInrface {
    private browse_class cBrowse;
    private but_class cBut;
    View view;
    private int item;
    Spinner vsCmnd;

    Spinner[] vsSensCmd;
    EditText vtRelTime;
    EditText[] vtSensDelay;
    CheckBox[] vcSens;
    RadioButton vrSensH[];
    RadioButton vrSensL[];


    /**
     * Clears only the form, without writing. Each sensor goes back to command 0, disabled, delay 0
     * and active-high.
     */
    Runnable runClear = new Runnable() {
        public void run() {
            cBrowse.sEnabled(false);
            cBrowse.sItem("کارتخوان " + (item + 1));
            vsCmnd.setSelection(0);
            for (int i = 0; i < 2; i++) {
                vsSensCmd[i].setSelection(0);
                vcSens[i].setChecked(false);
                vtSensDelay[i].setText("0");
                vrSensH[i].setChecked(true);
            }
        }
    };

    Runnable runShow = new Runnable() {
        public void run() {
            arg.cr cr = arg.sCr[item];
            cBrowse.sItem("کارتخوان " + (item + 1));
            cBrowse.sEnabled(arg.sCr[item].en);

            vsCmnd.setSelection(cr.cmd);
            // relTime is held in tenths, so a stored 25 shows as 2.5.
            vtRelTime.setText(String.valueOf(cr.relTime / 10.0f));

            for (int i = 0; i < 2; i++) {
                vsSensCmd[i].setSelection(cr.sSensor[i].cmd);
                vcSens[i].setChecked(cr.sSensor[i].en);
                vtSensDelay[i].setText(String.valueOf(cr.sSensor[i].delay));
                // Only the matching radio button is checked: activeH false selects the L button of
                // that sensor.
                if (cr.sSensor[i].activeH) vrSensH[i].setChecked(true);
                else vrSensL[i].setChecked(true);
            }
        }
    };

    public void init() {
        if (view == null) {

            view = g.make_view(R.layout.op_acc2_cr);
            vsCmnd = (Spinner) view.findViewById(R.id.sAcc2_cr_cmd);
            vsSensCmd = new Spinner[2];
            vsSensCmd[0] = (Spinner) view.findViewById(R.id.sAcc2_cr_sens1cmd);
            vsSensCmd[1] = (Spinner) view.findViewById(R.id.sAcc2_cr_sens2cmd);
            vtRelTime = (EditText) view.findViewById(R.id.tAcc2_cr_relTime);
            vtSensDelay = new EditText[2];
            vtSensDelay[0] = (EditText) view.findViewById(R.id.tAcc2_cr_sens1delay);
            vtSensDelay[1] = (EditText) view.findViewById(R.id.tAcc2_cr_sens2delay);
            vcSens = new CheckBox[2];
            vcSens[0] = (CheckBox) view.findViewById(R.id.cAcc2_cr_sens1);
            vcSens[1] = (CheckBox) view.findViewById(R.id.cAcc2_cr_sens2);
            vrSensH = new RadioButton[2];
            vrSensL = new RadioButton[2];
            vrSensH[0] = (RadioButton) view.findViewById(R.id.rAcc2_cr_sens1_aciveH);
            vrSensL[0] = (RadioButton) view.findViewById(R.id.rAcc2_cr_sens1_aciveL);
            vrSensH[1] = (RadioButton) view.findViewById(R.id.rAcc2_cr_sens2_aciveH);
            vrSensL[1] = (RadioButton) view.findViewById(R.id.rAcc2_cr_sens2_aciveL);
            cBrowse = new browse_class();
            // Card readers have no name field, so the browse name is hidden and save reads no
            // name.
            cBrowse.sNameInvisible();
            cBrowse.sMax(arg.cr.NO);
            cBut = new but_class();
        }
    }

    @Override
    public void disp() {
        init();
        arg.cmnd.spinner_set(vsCmnd, false, false);
        arg.cmnd.spinner_set(vsSensCmd[0], true, false);
        arg.cmnd.spinner_set(vsSensCmd[1], true, false);
        cBrowse.disp();
        cBrowse.sTitle("کارت خوانها");
        cProc.showNext(view);
        cBut.disp();
        item = 0;
        cProc.sLoading(true);
        cProc.sCounter(3);
    }

    boolean save() {
        arg.cr cr = new arg.cr();

        int t, i;
        float f;
        cr.en = cBrowse.gEnabled();
        cr.cmd = arg.cmnd.spinner_get(vsCmnd);
        cr.on = 0;
        // Spinner values above 16 carry an on flag. For example, 20 is saved as cmd 4 with on = 1,
        // while 5 stays cmd 5 with on = 0.
        if (cr.cmd > 16) {
            cr.cmd -= 16;
            cr.on = 1;
        }


        f = conv.str2float(vtRelTime.getText().toString());
        // The accepted range is 0 to 190, inclusive at both ends. The value is then stored in
        // tenths and truncated by the int cast, so 1.5 becomes 15 and 190 becomes 1900.
        if (f < 0 || f > 190) {
            g.toastShow("زمان  رله نامعتبر است");
            return false;
        }
        cr.relTime = (int) (10F * f);
        for (i = 0; i < 2; i++) {
            cr.sSensor[i].cmd = arg.cmnd.spinner_get(vsSensCmd[i]);
            cr.sSensor[i].en = vcSens[i].isChecked();
            cr.sSensor[i].activeH = vrSensH[i].isChecked();
            // A result of -1 marks unparsable text and aborts the save. Nothing has been written
            // at that point, since only cr.save below stores the entry.
            t = conv.str2number(vtSensDelay[i].getText().toString());
            if (t == -1) {
                g.toastShow("مقدار تاخیر سنسور  نامعتبر است");
                return false;
            }
            cr.sSensor[i].delay = t;

        }


        // cMas.msg reports the failure, and the form keeps its values so the save can be retried.
        if (!cr.save(item)) {
            cMas.msg();
            return false;
        }

        // Raising the loading flag makes the page re-read the stored entry. refresh sets the same
        // flag again after a true return.
        cProc.sLoading(true);
        g.toastShow("انجام شد");
        return true;
    }

    private boolean load() {

        // A failed load leaves the loading flag set, so the same entry is retried on the next
        // refresh.
        if (!arg.sCr[item].load(item)) return false;
        cProc.sLoading(false);
        g.activity.runOnUiThread(runShow);
        return true;
    }

    @Override
    public boolean refresh() {
        if (cProc.gLoading())
            load();
        else {
            // Changing the browse index only records it and requests a load. The button switch
            // still runs in this call.
            if (item != cBrowse.gItem()) {
                item = cBrowse.gItem();
                cProc.sLoading(true);
            }
            switch (cBut.gBut()) {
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
