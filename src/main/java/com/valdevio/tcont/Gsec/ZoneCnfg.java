/*
 * Lets the user view and edit one zone at a time. init builds the screen once, and disp then
 * raises the shared cProc loading flag. Each later refresh call either loads the chosen zone,
 * retrying until arg.Zone.load succeeds, or reacts to a browse change or a control button. A
 * loaded zone reaches the widgets through show on the UI thread. save reads the widgets back into
 * a fresh arg.Zone and sends it, while clear only resets the cached entry and redisplays it.
 */
package com.valdevio.tcont.Gsec;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;

import com.valdevio.tcont.R;
import com.valdevio.tcont.browse_class;
import com.valdevio.tcont.but_class;
import com.valdevio.tcont.cProc;
import com.valdevio.tcont.comm.cMas;
import com.valdevio.tcont.conv;
import com.valdevio.tcont.dInrface;
import com.valdevio.tcont.g;
import com.valdevio.tcont.obj_cmnd;
import com.valdevio.tcont.obj_timer;

/**
 * Edits the settings of one zone chosen through cBrowse (indices 0..3). Values go through the
 * cached arg.sZone entry, and only save() sends them to the device.
 */
public class ZoneCnfg implements dInrface {
    /**
     * Index of the zone on screen; it follows cBrowse.gItem() and selects the arg.sZone entry that
     * show reads and runClear resets.
     */
    private int item;

    EditText vtActiveDelay, vtAlarmDelay, vtRelNo;
    CheckBox vcActiveSiren, vcBuzzerAlarm, vcCmnd, vcSmsSend, vcCallSend, vcEthernal, vcSirenMute;
    RadioButton vrRelIo, vrRelRf;
    but_class butControl;
    View view;
    browse_class cBrowse;
    obj_cmnd cmndButton, relButton;
    /**
     * Labels for relButton; save maps the chosen index to the stored relay code, and show maps the
     * code back to an index.
     */
    String[] relNames;
    obj_timer oTimeRel;

    /**
     * Posted to the UI thread after a successful load, because show changes widgets.
     */
    Runnable runShow = new Runnable() {
        @Override
        public void run() {
            show();
        }
    };

    /**
     * Nothing reaches the device here; the blank values are sent only if save is pressed
     * afterwards.
     */
    Runnable runClear = new Runnable() {
        @Override
        public void run() {
            arg.Zone z = arg.sZone[item];
            z.en = false;
            z.name = "";
            z.ethernal = false;
            z.cmnd = 255;
            z.buzAlarm = false;
            z.activeSiren = false;
            z.muteSiren = false;
            z.call = false;
            z.sms = false;
            z.delayAlarm = 0;
            z.delayActive = 0;
            // 255 is the no-relay code, which show displays as index 0, "X".
            z.relNo = 255;
            z.relTime = 0;

            show();
        }
    };

    @Override
    public void disp() {
        init();
        cBrowse.disp();
        cBrowse.sTitle("زون حفاظتی");
        cProc.showNext(view);
        butControl.disp();
        // Starts at the first zone, and the raised flag makes the next refresh call load it.
        item = 0;
        cProc.sLoading(true);
    }

    @Override
    public boolean refresh() {
        // While the flag is up, every refresh call retries load and reads no buttons until
        // arg.Zone.load succeeds.
        if (cProc.gLoading())
            load();
        else {
            // A browse change only records the new index and raises the flag, so the load happens
            // on the following call.
            if (item != cBrowse.gItem()) {
                item = cBrowse.gItem();
                cProc.sLoading(true);
            }

            switch (butControl.gBut()) {
                case save:
                    // A refused field has shown its own toast and a failed z.save cMas.msg, so only a
                    // saved zone is reported done and reloaded; otherwise the edits stay.
                    if (save()) {
                        cProc.sLoading(true);
                        g.toastShow(R.string.msg_done);
                    }
                    break;

                case load:
                    cProc.sLoading(true);
                    break;

                case clear:
                    // Clearing redraws widgets through show, so it runs on the UI thread.
                    g.activity.runOnUiThread(runClear);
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

    void init() {
        // Widgets, the browse helper and the button helpers are built only on the first disp;
        // later calls reuse them together with their state.
        if (view == null) {
            view = g.make_view(R.layout.gsec_cnfg_zone);
            vcActiveSiren = view.findViewById(R.id.cGsec_cnfg_zone_activeBeep);
            vcBuzzerAlarm = view.findViewById(R.id.cGsec_cnfg_zone_buzAlarm);

            vcSmsSend = view.findViewById(R.id.cGsec_cnfg_zone_smsSend);
            vcCallSend = view.findViewById(R.id.cGsec_cnfg_zone_callSend);
            vcEthernal = view.findViewById(R.id.cGsec_cnfg_zone_ethernal);
            vcSirenMute = view.findViewById(R.id.cGsec_cnfg_zone_sirenMute);
            vcCmnd = view.findViewById(R.id.cGsec_cnfg_zone_cmnd);

            vtActiveDelay = view.findViewById(R.id.tGsec_cnfg_zone_delayActive);
            vtAlarmDelay = view.findViewById(R.id.tGsec_cnfg_zone_delayAlarm);
            relButton = new obj_cmnd((Button) view.findViewById(R.id.bGsec_cnfg_zone_rel), "رله", false);
            cBrowse = new browse_class();
            cBrowse.sMax(arg.Zone.NO);
            butControl = new but_class();

            oTimeRel = new obj_timer((ViewGroup) view.findViewById(R.id.lGsec_cnfg_zone_rel_time));
            cmndButton = new obj_cmnd((Button) view.findViewById(R.id.bGsec_cnfg_zone_cmnd), "فرمان", false);

            // "X" (none), then 20 IO relays, then 32 RF relays
            relNames = new String[53];
            relNames[0] = "X";
            // IO name i lands at index i+1 and RF name j at index j+21; for example, RF 4 sits at
            // index 25.
            System.arraycopy(arg.Io.Names, 0, relNames, 1, 20);
            System.arraycopy(arg.Rf.Names, 0, relNames, 21, 32);
        }
    }

    private boolean load() {
        if (arg.Zone.load(item)) {
            cProc.sLoading(false);
            g.activity.runOnUiThread(runShow);
            return true;
        }

        return false;
    }

    boolean save() {
        // Builds a new zone from the widgets rather than editing arg.sZone[item], and returns
        // false at the first rejected field, so nothing is sent.
        arg.Zone z = new arg.Zone();
        z.name = cBrowse.gName();
        z.en = cBrowse.gEnabled();
        z.ethernal = vcEthernal.isChecked();
        z.buzAlarm = vcBuzzerAlarm.isChecked();
        z.activeSiren = vcActiveSiren.isChecked();
        z.sms = vcSmsSend.isChecked();
        z.call = vcCallSend.isChecked();
        z.muteSiren = vcSirenMute.isChecked();
        z.delayActive = conv.str2number(vtActiveDelay.getText().toString());
        // -1 from str2number is taken as unreadable text, and values from 0xffff upward are
        // refused, so 65534 is the largest delay kept.
        if (z.delayActive == -1) {
            g.toastShow("مقدار تاخیر فعال شدن غیر مجاز است!");
            return false;
        }
        if (z.delayActive >= 0xffff) {
            g.toastShow("مقدار تاخیر فعال شدن بیش از حد مجاز است!");
            return false;
        }

        z.delayAlarm = conv.str2number(vtAlarmDelay.getText().toString());
        if (z.delayAlarm == -1) {
            g.toastShow("مقدار تاخیر آلارم غیر مجاز است!");
            return false;
        }
        if (z.delayAlarm >= 0xffff) {
            g.toastShow("مقدار تاخیر آلارم بیش از حد مجاز است!");
            return false;
        }

        // An unchecked command is stored as -1. show() treats any value outside 0..19 as unchecked.
        if (vcCmnd.isChecked())
            z.cmnd = (int) cmndButton.getVal();
        else
            z.cmnd = -1;

        z.relNo = (int) relButton.getVal();

        // 255 = no relay, IO relays are 0..19, RF relays carry bit 7
        if (z.relNo == 0)
            z.relNo = 255;
        else {
            // Worked example: index 0 gives 255, index 5 gives IO relay 4, and index 25 gives
            // (25-1-20)|0x80 = 0x84.
            if (z.relNo < 21)
                z.relNo--;
            else
                z.relNo = (z.relNo - 1 - 20) | 0x80;
        }

        // The relay time has the same 0xffff upper bound as the two delays.
        z.relTime = oTimeRel.get();
        if (z.relTime >= 0xffff) {
            g.toastShow("مقدار زمان رله بیش از حد مجاز است!");
            return false;
        }

        if (z.save(item))
            return true;
        cMas.msg();
        return false;
    }

    private void show() {
        arg.Zone z = arg.sZone[item];
        cBrowse.sItem("زون " + (item + 1));
        cBrowse.sEnabled(z.en);
        cBrowse.sName(z.name);
        vcActiveSiren.setChecked(z.activeSiren);
        vcBuzzerAlarm.setChecked(z.buzAlarm);
        vcEthernal.setChecked(z.ethernal);
        vcSmsSend.setChecked(z.sms);
        vcCallSend.setChecked(z.call);
        vcSirenMute.setChecked(z.muteSiren);

        // Values at 0xffff or above show as 0, so saving the screen unchanged writes 0 instead of
        // the refused value.
        if (z.delayActive < 0xffff)
            vtActiveDelay.setText(String.valueOf(z.delayActive));
        else
            vtActiveDelay.setText("0");

        if (z.delayAlarm < 0xffff)
            vtAlarmDelay.setText(String.valueOf(z.delayAlarm));
        else
            vtAlarmDelay.setText("0");

        if (z.cmnd < 0 || z.cmnd >= arg.Cmnd.NO)
            vcCmnd.setChecked(false);
        else
            vcCmnd.setChecked(true);
        cmndButton.disp(arg.gCmndNames(), z.cmnd);

        // Reverses save's mapping: 0x84 gives 0x84 & 0x3f = 4, which is index 25. A code that fits
        // no branch leaves the button as it was.
        if (z.relNo == 255)
            relButton.disp(relNames, 0);
        else if (z.relNo < 20)
            relButton.disp(relNames, z.relNo + 1);
        else if ((z.relNo & 0x3f) < 32)
            relButton.disp(relNames, (z.relNo & 0x3f) + 1 + 20);

        if (z.relTime < 0xffff)
            oTimeRel.show(z.relTime);
        else
            oTimeRel.show(0);
    }
}
