/*
 * Screen for the battery alarm settings, driven by repeated refresh calls. disp inflates the view
 * once and turns loading on, so the next refresh calls load. A successful load posts runShow to
 * the UI thread to copy arg.bat into the widgets, then turns loading off. When not loading, the
 * button from but_class chooses a reload, a save followed by a reload, or a clear of the widgets.
 */
package com.valdevio.tcont.sec2;

import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.valdevio.tcont.R;
import com.valdevio.tcont.but_class;
import com.valdevio.tcont.cProc;
import com.valdevio.tcont.conv;
import com.valdevio.tcont.dInrface;
import com.valdevio.tcont.g;

public class bat implements dInrface{
    View view;
    private but_class cBut;
    CheckBox vcSms,vcEn  ,vcCall;
    EditText[] vtPhone = new EditText[3];

    /**
     * Inflates and binds the widgets only on the first call, so later disp calls reuse the same
     * view.
     */
    void init() {
        if( view == null ) {
            view = g.make_view(R.layout.op_sec_bat);
            vcEn = (CheckBox)view.findViewById( R.id.cSec_bat_en );
            vcSms = (CheckBox)view.findViewById( R.id.cSec_bat_sms );
            vcCall = (CheckBox)view.findViewById(R.id.cSec_bat_call);
            vtPhone[ 0 ] = (EditText)view.findViewById( R.id.tSec_bat_phone1 );
            vtPhone[ 1 ] = (EditText)view.findViewById( R.id.tSec_bat_phone2 );
            vtPhone[ 2 ] = (EditText)view.findViewById( R.id.tSec_bat_phone3 );
            cBut = new but_class();
        }
    }

    @Override
    public void disp() {
        init();
        cProc.show( view );
        cBut.disp();
        cProc.sLoading( true );
        cProc.sCounter( 3 );
    }

    Runnable runShow = new Runnable() {
        @Override
        public void run() {
            vcEn.setChecked(arg.bat.en);
            vcSms.setChecked(arg.bat.sms);
            vcCall.setChecked(arg.bat.call);
            // Phone entries of 0 or above 1000 are shown as blank fields.
            for( int i = 0 ; i < vtPhone.length ; i++ )
                if( arg.bat.phNo[ i ] == 0 || arg.bat.phNo[i] > 1000 )
                    vtPhone[ i ].setText("");
                else
                    vtPhone[ i ].setText(String.valueOf(arg.bat.phNo[i]));
        }
    };
    Runnable runClear = new Runnable() {
        @Override
        public void run() {
            vcEn.setChecked( false );
            vcSms.setChecked( false );
            vcCall.setChecked( false );
            String def = "";
            vtPhone[0].setText( def);
            vtPhone[1].setText( def);
            vtPhone[2].setText( def);
		}
	};

    /**
     * Widget updates go through runOnUiThread, so only the device exchange happens in the caller's
     * thread.
     */
    boolean load(){
        if( arg.bat.load() ) {
            g.activity.runOnUiThread( runShow );
            return true;
        }
        return false;
    }

    boolean save() {
        arg.bat.en = vcEn.isChecked();
        arg.bat.sms = vcSms.isChecked();
        arg.bat.call = vcCall.isChecked();
        // The action I/O is always sent as 255; the screen offers no control for it.
        arg.bat.actIO = 255;
        // An empty field stores 0. Otherwise the text goes through conv.str2number, and a result
        // of -1 aborts the save with a toast naming the one-based field, before anything is sent.
        for( int i = 0 ; i < vtPhone.length ; i++ )
            if( vtPhone[ i ].getText().toString().length() == 0 )
                arg.bat.phNo[ i ] = 0;
            else {
                arg.bat.phNo[i] = conv.str2number(vtPhone[i].getText().toString());
                if (arg.bat.phNo[i] == -1) {
                    g.toastShow("\u0634\u0645\u0627\u0631\u0647 \u06a9\u0627\u0631\u0628\u0631: " + (i + 1) + "\u0646\u0627\u0645\u0639\u062a\u0628\u0631 \u0645\u06cc \u0628\u0627\u0634\u062f" );
                    return false;
                }
            }
        return arg.bat.save();

    }

    @Override
    public boolean refresh() {
        if( cProc.gLoading() ) {
            if( load() )
                cProc.sLoading( false );
        } else switch ( cBut.gBut() ) {
            case load :
                cProc.sLoading(true);
                break;
            case save :
                // A successful save turns loading on, so the next refresh reads the settings back
                // from the device.
                if( save() )
                    cProc.sLoading(true);
                break;
            case clear :
                g.activity.runOnUiThread( runClear );
                break;
        }
        return false;
    }

    @Override
    public boolean back() {
        return false;
    }
}
