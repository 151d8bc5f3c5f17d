/*
 * Runs the device's master-settings page. Nine checkboxes mirror the device switch bytes: they are
 * read with device_get and written with device_set. Six buttons start a save, restart, factory
 * reset, rename, master-password change or WiFi-password change. onClick only records which button
 * was pressed, and refresh later performs the read and dispatches that button to save() or to a
 * cInq prompt. Each prompt carries an enInd id and this as its callback, so inqRes either sends
 * the cMas command or opens the next prompt in the chain.
 */
package com.valdevio.tcont;

import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;

import com.valdevio.tcont.comm.cDevice;
import com.valdevio.tcont.comm.cMas;

import java.util.Arrays;

public class set_master implements dInrface, View.OnClickListener, inqInterface {

    View            view;

    /**
     * Index order 0..8 is also the byte order of the device_get reply and the device_set payload,
     * so reordering these entries swaps switches on the device.
     */
    CheckBox        vEn[];
    Button          bSave;
    Button          bReset;
    Button          bInit;
    Button          bname;
    Button          bWifiPass;
    Button          bpassMaster;

    /**
     * Holds the first password entry between the new-password prompt and its repeat prompt, for
     * both the master and WiFi chains.
     */
    String          tmpStr;

    int             but; // id of the last clicked button, -1 if none

    // inquiry ids passed to cInq and returned in inqRes
    private static class enInd{
        final static int reset  = 0;
        final static int init   = 1;
        final static int init_pass = 2;
        final static int name   = 3;
        final static int pass_master = 4;
        final static int pass_new = 5;
        final static int pass_repeate = 6;
        final static int wifi_master = 7;
        final static int wifi_new = 8;
        final static int wifi_repeate = 9;

    }

    /**
     * Compares the text just entered in the input dialog with cDevice.masterPassCheck; on a
     * mismatch it shows a toast and returns false, which ends the prompt chain.
     */
    private boolean masterPassCheck(){
        if( cDevice.masterPassCheck( cInq.input.result() )  ){
            return true;
        }
        g.toastShow("رمز نادرست می باشد");
        return false;
    }
    @Override
    public void inqRes(int inq, boolean res) {
        if( res )
        switch (inq) {
            case enInd.reset: {
                cMas.restart();
                cMas.msg();
            } break;
            case enInd.init:
                // When cDevice.accPro() is true, the factory reset runs right away; otherwise a
                // master-password prompt with id init_pass must pass first.
                if(cDevice.accPro()){
                    cMas.resetFactory();
                    cMas.msg();
                }else{
                    cInq.input.req("","رمز مستر وارد نمایید:",InputType.TYPE_CLASS_NUMBER, enInd.init_pass ,10, this);
                } break;
            case enInd.init_pass: if( masterPassCheck() ){
                cMas.resetFactory();
                cMas.msg();
            } break;
            case enInd.name:{
                cMas.sNameDevice( cInq.input.result() );
                cMas.msg();
            } break;

            case enInd.pass_master:
                if ( masterPassCheck() ) {
                    cInq.input.req("", "رمز جدید را وارد نمایید(1تا7 رقم اعداد)" , InputType.TYPE_CLASS_NUMBER, enInd.pass_new, 10, this);
                } break;
            case enInd.pass_new: {
                // conv.str2number yielding -1 is treated as invalid, and values must be below
                // 0x1000000 (16777216). For example "1234567" passes, while "16777216" is rejected
                // with a toast and the chain stops.
                int num = conv.str2number( tmpStr = cInq.input.result() );
                if( num != -1 && num <0x1000000 ) {
                    cInq.input.req("", "رمز جدید را مجددا وارد نمایید", InputType.TYPE_CLASS_NUMBER,enInd.pass_repeate,10, this);
                }else{
                    g.toastShow_invalid();
                }
            } break;
            // Compares the repeat with the stored tmpStr string, not with the number, then
            // converts tmpStr again for sending.
            case enInd.pass_repeate: if ( tmpStr.equals(cInq.input.result()) ) {
                    cMas.sPassMaster(conv.str2number(tmpStr));
                    cMas.msg();
            }else{
                g.toastShow("رمزهای وارد شده یکسان نمی باشد");
            } break;

            case enInd.wifi_master:
                if ( masterPassCheck() ) {
                    cInq.input.req("", "رمز جدید را وارد نمایید(حروف انگلیسی و اعداد)" ,InputType.TYPE_CLASS_TEXT, enInd.wifi_new, 10, this);
                }
                break;
            case enInd.wifi_new: { {
                // Length must be 8 to 15 inclusive, so "abc12345" (8 chars) passes this check and
                // "abc1234" (7) does not. It is checked before conv.strIsEnglish.
                if( (tmpStr = cInq.input.result()).length()>=8 && tmpStr.length()<=15 ) {
                    if( conv.strIsEnglish(tmpStr) ) {
                        cInq.input.req("", "رمز جدید را مجددا وارد نمایید", InputType.TYPE_CLASS_TEXT, enInd.wifi_repeate, 10, this);
                    }else{
                        g.toastShow("رمز می بایست شامل حروف و اعداد انگلیسی باشد!");
                    }
                }else{
                    g.toastShow("رمز می بایست حداقل 8 و حداکثر 15 رقم باشد");
                }
            }
            } break;
            // Reaches here only after wifi_new accepted tmpStr, so the sent password already met
            // the length and conv.strIsEnglish checks.
            case enInd.wifi_repeate: if ( tmpStr.equals(cInq.input.result()) ) {
                    cMas.sWifiPass(tmpStr);
                    cMas.msg();
            }else{
                g.toastShow("رمزهای وارد شده یکسان نمی باشد");
            } break;
        }

    }

    @Override
    public void onClick(View v) {
        // Only the id is stored; the action runs on the next refresh, and a second click before
        // then overwrites the first.
        but = v.getId();
    }

    public void init() {

        // Inflates the layout and wires the listeners once; later calls reuse the same view and
        // widgets, so their state persists between displays.
        if( view == null) {
            view = g.make_view(R.layout.set_master);

            vEn = new CheckBox[9];
            vEn[0] = view.findViewById(R.id.cSet_master_op);
            vEn[1] = view.findViewById(R.id.cSet_master_gsm);
            vEn[2] = view.findViewById(R.id.cSet_master_sensor);
            vEn[3] = view.findViewById(R.id.cSet_master_relay);
            vEn[4] = view.findViewById(R.id.cSet_master_buz);
            vEn[5] = view.findViewById(R.id.cSet_master_remote);
            vEn[6] = view.findViewById(R.id.cSet_master_app);
            vEn[7] = view.findViewById(R.id.cSet_master_rfsens);
            vEn[8] = view.findViewById(R.id.cSet_master_rfact);

            // Long-press on any checkbox or button goes to cProc.cHelp instead of this class.
            for(CheckBox cb:vEn){ cb.setOnLongClickListener( cProc.cHelp); }

            bSave = (Button) view.findViewById(R.id.bSet_master_save);
            bSave.setOnClickListener(this);
            bSave.setOnLongClickListener( cProc.cHelp);

            bReset = (Button) view.findViewById(R.id.bSet_master_reset);
            bReset.setOnClickListener(this);
            bReset.setOnLongClickListener( cProc.cHelp);

            bInit = (Button) view.findViewById(R.id.bSet_master_init);
            bInit.setOnClickListener(this);
            bInit.setOnLongClickListener( cProc.cHelp);

            bname = (Button) view.findViewById(R.id.bSet_master_name);
            bname.setOnClickListener(this);
            bname.setOnLongClickListener( cProc.cHelp);

            bWifiPass   = (Button) view.findViewById(R.id.bSet_master_wifiPass);
            bWifiPass.setOnClickListener(this);
            bWifiPass.setOnLongClickListener( cProc.cHelp);

            bpassMaster = (Button) view.findViewById(R.id.bSet_master_passMaster);
            bpassMaster.setOnClickListener(this);
            bpassMaster.setOnLongClickListener( cProc.cHelp);

            }
    }

    @Override
    public void disp() {

        // Sets the loading flag so the next refresh reads the switches, and clears but so a click
        // recorded during an earlier display is not acted on.
        init();
        cProc.show(view);
        cProc.sLoading(true);
        cProc.sCounter(5);
        but = -1;
    }

    private void show(final byte input[]){
        // Posts the checkbox update through runOnUiThread, and the caller passes a copy because
        // cMas.tdb is a shared buffer reused by later comm calls.
        g.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                for( int ii =0; ii<vEn.length;ii++) {
                    vEn[ii].setChecked( input[ii]!=0 );
                }
            }
        });
    }

    // handle the pending button click
    @Override
    public boolean refresh() {

        // The nine switches are read once each time the page shows, with the master prefix.
        if( cProc.gLoading() ) {
            // Adds the prefix before each request; save() does the same, since both requests carry
            // it.
            cMas.security_add();
            // The checkboxes change only when comm succeeds and the reply is exactly nine bytes;
            // any other reply leaves them as they were.
            if( cMas.comm(cMas.Req.device_get, 2) && cMas.tlen == vEn.length )
                show( Arrays.copyOf(cMas.tdb, vEn.length) );
            // Cleared whether or not the read succeeded, so a failed read is not retried until
            // disp runs again.
            cProc.sLoading(false);
        }

        if( but != -1 ) {
            switch (but) {
                case R.id.bSet_master_save:
                    save();
                    break;
                case R.id.bSet_master_reset:
                    cInq.reqAsk("دستگاه راه اندازی مجدد گردد؟","",enInd.reset,10,this );
                    break;
                case R.id.bSet_master_init:
                    cInq.reqAsk("دستگاه به تنظیمات اولیه بر گردد؟ (کلیه اطلاعات پاک خواهد شد)","",enInd.init,10,this );
                    break;
                case  R.id.bSet_master_name:
                    cInq.input.req("","تغییر نام دستگاه",InputType.TYPE_CLASS_TEXT, enInd.name,10,this );
                    break;
                case R.id.bSet_master_wifiPass:
                    // When cDevice.accPro() is true, the master-password step is skipped and the
                    // chain starts at wifi_new; the passMaster case below does the same with
                    // pass_new.
                    if( cDevice.accPro() ){
                        cInq.input.req("", "رمز WiFi جدید را وارد نمایید:",InputType.TYPE_CLASS_TEXT,  enInd.wifi_new ,10,this);
                    }else{
                        cInq.input.req("", "رمز مستر وارد نمایید:",InputType.TYPE_CLASS_NUMBER, enInd.wifi_master ,10,this);
                    }
                    break;
                case  R.id.bSet_master_passMaster:
                    if( cDevice.accPro() ){
                        cInq.input.req("", "رمز جدید را وارد نمایید",InputType.TYPE_CLASS_NUMBER, enInd.pass_new , 10,this);
                    }else{
                        cInq.input.req("", "رمز مستر وارد  نما یید:",InputType.TYPE_CLASS_NUMBER, enInd.pass_master ,10,this);
                    }
                    break;
            }

            // Reset after dispatch so the same click is not handled again on the next refresh.
            but = -1;
        }

        return true;
    }

    // Sends the nine switches, one byte each (0 or 1) after the master prefix.
    private void save(){
        // Writes the switch bytes from index 2 onward, so the request length is 2 + 9 = 11 bytes.
        cMas.security_add();
        for( int ii =0; ii<vEn.length;ii++)
            cMas.tdb[2+ii] = (byte)( vEn[ii].isChecked() ? 1 : 0 );
        cMas.comm(cMas.Req.device_set, 2+vEn.length);
        cMas.msg();
    }

    @Override
    public boolean back() {
        return false;
    }

}
