/*
 * Edits the settings of one card reader (enabled flag, Wiegand format, assigned command and
 * zones), chosen with a browse control over arg.sCr. disp resets the selection to reader 0 and
 * raises cProc's loading flag. Each refresh call then either retries load until arg.Cr.load
 * succeeds, or watches for a new browse selection and for load, save and clear presses. The shared
 * item index ties the browse position, the cached arg.sCr entry and the save target together, and
 * widget updates are posted to the UI thread through runOnUiThread.
 */
package com.valdevio.tcont.Gsec;

import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.valdevio.tcont.R;
import com.valdevio.tcont.browse_class;
import com.valdevio.tcont.but_class;
import com.valdevio.tcont.cProc;
import com.valdevio.tcont.comm.cMas;
import com.valdevio.tcont.dInrface;
import com.valdevio.tcont.g;
import com.valdevio.tcont.obj_cmnd;

public class CrCnfg implements dInrface{
    View view;

    private int item;

    RadioGroup vlWig;
    RadioButton vrWig26;
    RadioButton vrWig34;
    obj_cmnd oCmnd;
    obj_cmnd oZone;
    private browse_class cBrowse;
    private but_class cBut;

    /**
     * Builds the view and helpers only on the first call, so later visits reuse the same widgets
     * and browse state; the Wiegand format group starts hidden until show selects a Wiegand
     * reader.
     */
    void init(){
        if(null==view) {
            view = g.make_view(R.layout.gsec_cnfg_cr);

            vlWig = (RadioGroup) view.findViewById(R.id.lGsec_cnfg_cr_wig);
            vlWig.setVisibility(View.GONE);
            vrWig26 = (RadioButton) view.findViewById(R.id.rGsec_cnfg_cr_wig26);
            vrWig34 = (RadioButton) view.findViewById(R.id.rGsec_cnfg_cr_wig34);
            oCmnd = new obj_cmnd((Button) view.findViewById(R.id.bGsec_cnfg_cr_cmnd), "فرمان", false);
            oZone = new obj_cmnd((Button) view.findViewById(R.id.bGsec_cnfg_cr_zone), "زون", true);

            cBrowse = new browse_class();
            // The browse range is bounded by the reader count arg.Cr.NO.
            cBrowse.sMax(arg.Cr.NO);
            cBrowse.sNameInvisible();
            cBut = new but_class();
        }
    }

    @Override
    public void disp() {
        init();
        cBrowse.disp();
        cBrowse.sTitle("کارتخوان");
        cProc.showNext(view);
        cBut.disp();
        // Starting at item 0 with loading raised makes the next refresh read reader 0.
        item = 0;
        cProc.sLoading(true);
        cProc.sCounter(1);
    }
    @Override
    public boolean back() {
        return false;
    }

    @Override
    public boolean refresh() {

        if(cProc.gLoading()){
            if(load())
                cProc.sLoading(false);
        }
        else{
            // Moving the browse control to another reader raises loading, so the next refresh
            // reads that reader.
            if(item!=cBrowse.gItem()){
                item = cBrowse.gItem();
                cProc.sLoading(true);
            }
            switch (cBut.gBut()){
                case load:
                    cProc.sLoading(true);
                    break;
                case save:
                    // After a successful save the reader is read back, so the screen shows what
                    // the device stored.
                    if(save()) cProc.sLoading(true);
                    break;
                case clear:
                    // Clear only resets the cached arg.sCr entry and the widgets; nothing reaches
                    // the device until save is pressed.
                    g.activity.runOnUiThread(runClear);
                    break;
                default:
                    break;
            }
        }

        return false;
    }


    Runnable runClear = new Runnable() {
        @Override
        public void run() {
            arg.Cr cr = arg.sCr[item];
            cr.en = false;
            cr.wig26 = true;
            // 255 means no command assigned
            cr.cmnd = 255;
            // A fresh boolean array of the same length is all false, which unchecks every zone.
            cr.zone = new boolean[cr.zone.length];
            show();
        }
    };

    private boolean save() {
        // A new Cr is filled from the widgets rather than changing the cached entry, so a failed
        // save leaves the cache as last loaded.
        arg.Cr cr = new arg.Cr();
        cr.en = cBrowse.gEnabled();
        cr.wig26 = vrWig26.isChecked();
        oZone.getVal(cr.zone);
        // The list position is turned back into a command number, the inverse of show: position 0
        // gives 255, and position 5 gives command 4.
        cr.cmnd = (int) oCmnd.getVal();

        // entry 0 of the list is "-" (no command)
        if(cr.cmnd == 0)
            cr.cmnd = 255;
        else
            cr.cmnd --;

        // On success a toast is shown and true is returned so refresh reloads; on failure cMas.msg
        // reports the error and nothing is reloaded.
        if(cr.save(item)){
            g.toastShow("انجام شد");
            return true;
        }
        else
            cMas.msg();
        return false;
    }

    private boolean load() {
        // Returns false until the read succeeds, so refresh keeps retrying while the loading flag
        // stays up.
        if(arg.Cr.load(item)){
            g.activity.runOnUiThread(runShow);
            return true;
        }
        return false;
    }
    Runnable runShow = new Runnable() {
        @Override
        public void run() {
            show();
        }
    };

    private void show() {
        arg.Cr cr = arg.sCr[item];
        // Items 0 to 7 are labelled by number from 1, item 8 is the internal reader, and items
        // from 9 on are Wiegand inputs numbered from 1 (item 9 gives 1); only these show the 26/34
        // format choice.
        if(item<8){
            vlWig.setVisibility(View.GONE);
            cBrowse.sItem("کارتخوان: " + (item+1));
        }
        else if(item==8){
            vlWig.setVisibility(View.GONE);
            cBrowse.sItem("کارتخوان داخلی");
        }
        else{
            vlWig.setVisibility(View.VISIBLE);
            cBrowse.sItem("ویگند: "+(item-8));
            if(cr.wig26) vrWig26.setChecked(true);
            else vrWig34.setChecked(true);
        }

        cBrowse.sEnabled(cr.en);

        // 21 entries: the "-" placeholder at index 0 and then 20 names copied from arg.gCmndNames,
        // which must hold at least 20.
        String[] cmndNames = new String[21];
        cmndNames[0] = "-";
        System.arraycopy(arg.gCmndNames(),0,cmndNames,1,20);

        // Commands 0 to 19 select position cmnd+1 (command 3 selects position 4); anything else,
        // such as 255, selects the "-" entry.
        if(cr.cmnd<20 && cr.cmnd>=0)
            oCmnd.disp(cmndNames, cr.cmnd+1);
        else
            oCmnd.disp(cmndNames, 0);
        oZone.disp(arg.gZoneNames(), cr.zone);
    }
}
