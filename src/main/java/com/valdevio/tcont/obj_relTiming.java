/*
 * Edits a relay timing that has three modes: steady on (ton 0), momentary (ton set, toff 0) and
 * alternate (both times set, plus a repeat count). runShow picks the mode from ton and toff, shows
 * only the rows that mode uses and checks the matching radio button. A click on a radio button
 * loads that mode's default values and redraws. The time buttons open a timer inquiry, and inqRes
 * stores its answer in ton or toff. The getters read the checked radio button, so any value the
 * mode does not use comes back as 0.
 */
package com.valdevio.tcont;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioButton;

public class obj_relTiming implements View.OnClickListener, inqInterface {
    View view;
    LinearLayout vlRep;
    LinearLayout vlOn;
    LinearLayout vlOff;
    RadioButton vrON;
    RadioButton vrMoment;
    RadioButton vrAlternate;
    Button vbOn;
    Button vbOff;
    EditText vtRep;
    int ton;
    int toff;
    int rep;
    boolean alternativeAvailable = true;

    /**
     * The three rows start hidden and only appear once show or a radio click runs runShow.
     */
    public obj_relTiming(FrameLayout frame) {
        view = g.make_view(R.layout.obj_reltiming);
        vlOff = (LinearLayout)view.findViewById(R.id.lObjRelTiming_offTime);
        vlOff.setVisibility(View.INVISIBLE);
        vlOn = (LinearLayout)view.findViewById(R.id.lObjRelTiming_onTime);
        vlOn.setVisibility(View.INVISIBLE);
        vlRep = (LinearLayout)view.findViewById(R.id.lObjRelTiming_rep);
        vlRep.setVisibility(View.INVISIBLE);
        vrON = (RadioButton) view.findViewById(R.id.rObjRelTiming_on);
        vrON.setOnClickListener(this);
        vrMoment = (RadioButton) view.findViewById(R.id.rObjRelTiming_moment);
        vrMoment.setOnClickListener(this);
        vrAlternate = (RadioButton) view.findViewById(R.id.rObjRelTiming_alternate);
        vrAlternate.setOnClickListener(this);
        vbOn = (Button) view.findViewById(R.id.bObjRelTiming_on);
        vbOff = (Button) view.findViewById(R.id.bObjRelTiming_off);
        vbOn.setOnClickListener(this);
        vbOff.setOnClickListener(this);
        vtRep = (EditText) view.findViewById(R.id.tObjRelTiming_rep);
        frame.addView(view);
    }

    /**
     * Hides the alternate option and records this in alternativeAvailable.
     */
    public void alternativeFunctionDisable() {
        vrAlternate.setVisibility(View.GONE);
        alternativeAvailable = false;
    }

    /**
     * Only stores the values; the views change later on the UI thread through runShow.
     */
    public void show(int ton, int toff, int rep) {
        this.ton = ton;
        this.toff = toff;
        this.rep = rep;
        g.activity.runOnUiThread(runShow);
    }

    public int getTon() {
        if (vrON.isChecked()) return 0;
        return ton;
    }

    public int getToff() {
        if (vrON.isChecked()) return 0;
        if (vrMoment.isChecked()) return 0;
        return toff;
    }

    /**
     * Parses the repeat field on each call and stores the result in rep, so text the user typed
     * without a redraw is still picked up.
     */
    public int getRep() {
        if (vrON.isChecked()) return 0;
        if (vrMoment.isChecked()) return 0;
        rep = conv.str2number(vtRep.getText().toString());
        return rep;
    }

    /**
     * ton 0 wins over any toff, so show(0, 5, 3) still gives steady on. show(5, 0, 0) gives
     * momentary with only the on row visible. setChecked only sets the radio state here; it does
     * not run the click handler that loads defaults.
     */
    Runnable runShow = new Runnable() {
        @Override
        public void run() {
            if (ton == 0) {
                vlRep.setVisibility(View.INVISIBLE);
                vlOn.setVisibility(View.INVISIBLE);
                vlOff.setVisibility(View.INVISIBLE);
                vrON.setChecked(true);
            }
            else if (toff == 0) {
                vlRep.setVisibility(View.INVISIBLE);
                vlOn.setVisibility(View.VISIBLE);
                vlOff.setVisibility(View.INVISIBLE);
                vrMoment.setChecked(true);
                vbOn.setText(conv.timer_str(ton));
            } else {
                vlRep.setVisibility(View.VISIBLE);
                vlOn.setVisibility(View.VISIBLE);
                vlOff.setVisibility(View.VISIBLE);
                vrAlternate.setChecked(true);
                vbOn.setText(conv.timer_str(ton));
                vbOff.setText(conv.timer_str(toff));
                vtRep.setText(String.valueOf(rep));
            }
        }
    };

    /**
     * A radio click replaces the times with that mode's defaults: 10 for each time the mode uses,
     * and 0 for the repeat count.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rObjRelTiming_on:
                if (vrON.isChecked()) {
                    ton = rep = toff = 0;
                    g.activity.runOnUiThread(runShow);
                }
                break;
            case R.id.rObjRelTiming_moment:
                if (vrMoment.isChecked()) {
                    ton = 10;
                    rep = toff = 0;
                    g.activity.runOnUiThread(runShow);
                }
                break;
            case R.id.rObjRelTiming_alternate:
                if (vrAlternate.isChecked()) {
                    toff = ton = 10;
                    rep = 0;
                    g.activity.runOnUiThread(runShow);
                }
                break;
            // Kind 0 or 1 comes back in inqRes and chooses whether ton or toff gets the answer.
            // The current value is passed in as the starting value.
            case R.id.bObjRelTiming_on:
                cInq.timer.req(ton, "\u0632\u0645\u0627\u0646 \u0631\u0648\u0634\u0646 \u0631\u0644\u0647:", 0, 10, this);
                break;
            case R.id.bObjRelTiming_off:
                cInq.timer.req(toff, "\u0632\u0645\u0627\u0646 \u062e\u0627\u0645\u0648\u0634 \u0631\u0644\u0647:", 1, 10, this);
                break;
        }
    }

    @Override
    public void inqRes(int kind, boolean ret) {
        // A 0 answer is refused because storing it would switch runShow into another mode: ton 0
        // means steady on, and toff 0 means momentary. An answer of -1 shows the inquiry's error
        // message instead.
        if (ret) {
            int t = cInq.timer.result();
            if (t == -1)
                g.toastShow(cInq.timer.msgError);
            else if (t == 0) {
                g.toastShow("\u0645\u0642\u062f\u0627\u0631 \u0646\u0645\u06cc \u062a\u0648\u0627\u0646\u062f 0 \u0628\u0627\u0634\u062f");
            } else switch (kind) {
                case 0: //ON
                    ton = t;
                    // Posts to the button's thread, since inqRes may run off the UI thread. Only
                    // the button text is updated, not the whole mode layout.
                    vbOn.post(new Runnable() {
                        @Override
                        public void run() {
                            vbOn.setText(conv.timer_str(ton));
                        }
                    });
                    break;
                case 1: //OFF
                    toff = t;
                    vbOff.post(new Runnable() {
                        @Override
                        public void run() {
                            vbOff.setText(conv.timer_str(toff));
                        }
                    });
                    break;
            }
        }
    }
}
