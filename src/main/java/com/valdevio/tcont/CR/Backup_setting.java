/*
 * Backup screen for the device's settings. It has one row with send and receive buttons, and a
 * click starts a transfer of type 2 under the file name crw_setting through the inherited Backup
 * methods. disp builds the widgets on first use, shows the screen and resets action to nul so the
 * buttons respond. refresh then advances the running transfer on each call by dispatching on
 * action.
 */
package com.valdevio.tcont.CR;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valdevio.tcont.R;
import com.valdevio.tcont.cProc;
import com.valdevio.tcont.comm.Backup;
import com.valdevio.tcont.dInrface;
import com.valdevio.tcont.g;

public class Backup_setting extends Backup implements dInrface, View.OnClickListener {

    final static int Type_setting = 2;
    final static String FileName_setting = "crw_setting";
    Button vbSettingRec, vbSettingSend;

    public Backup_setting() {
        super(256);
    }

    @Override
    protected void init() {
        // The view check makes init build and wire the widgets only once, so disp can call it
        // every time it shows the screen.
        if (view == null) {
            super.init();


            vlSetting = (LinearLayout) g.make_view(R.layout.backup_item);

            vlItems.addView(vlSetting);

            vlStatus.findViewById(R.id.bBakup_cancel).setOnClickListener(this::onClick);

            ((TextView) vlSetting.findViewById(R.id.tBackup_item)).setText("تنظیمات:");


            vbSettingSend = vlSetting.findViewById(R.id.bBakup_item_send);
            vbSettingSend.setOnClickListener(this::onClick);
            vbSettingSend.setTag("setting_send");

            vbSettingRec = vlSetting.findViewById(R.id.bBakup_item_rec);
            vbSettingRec.setOnClickListener(this::onClick);
            vbSettingRec.setTag("setting_rec");
        }
    }

    @Override
    public void disp() {
        init();
        vlStatus.setVisibility(View.INVISIBLE);
        cProc.show(view);
        // Resetting action to nul re-enables the item buttons, since onClick ignores them while
        // any other action is set.
        action = Action.nul;
        vtStatus.setText("-");
    }

    LinearLayout vlSetting;


    @Override
    public void onClick(View v) {
        // Buttons are told apart by the tags set in init. While a transfer is running (action not
        // nul), the item buttons do nothing and only the cancel button, found by its id, calls
        // cancel.
        if (action == Action.nul) {
            switch (v.getTag().toString()) {
                case "setting_send":
                    vtStatus.setText("ارسال تنظیمات به دستگاه ...");
                    start_send(Type_setting, FileName_setting);
                    break;


                case "setting_rec":
                    vtStatus.setText("دریافت تنظیمات از دستگاه ...");
                    start_rec(Type_setting, FileName_setting);
                    break;

            }
        }
        else {
            if (v.getId()==R.id.bBakup_cancel)
                cancel();
        }

    }

    @Override
    public boolean refresh() {
        // Each call runs one step of the inherited transfer routine that matches action; with
        // action nul nothing runs. The result is always false.
        switch (action) {
            case send:
                proc_send();
                break;

            case rec:
                proc_rec();
                break;

            case send_spec:
                proc_send_spec();
                break;

            case rec_spec:
                proc_rec_spec();
                break;

        }


        return false;
    }

    @Override
    public boolean back() {
        return false;
    }
}
