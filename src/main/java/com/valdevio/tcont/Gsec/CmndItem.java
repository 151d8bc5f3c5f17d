/*
 * Holds one command row: a name button plus on and off buttons, added hidden to a parent layout by
 * init. disp shows or hides the row, colours the name by mode and shows the on and off buttons
 * with a tick or cross only for two-state commands. Clicks only set flags; the gButEvent,
 * gOffEvent and gOnEvent methods let a poller read each flag once and clear it.
 */
package com.valdevio.tcont.Gsec;

import android.graphics.Color;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.valdevio.tcont.Menu;
import com.valdevio.tcont.R;
import com.valdevio.tcont.g;

class CmndItem implements View.OnClickListener {
    LinearLayout vlCmnd;
    Button vbCmnd;
    ImageButton vbOnCmnd, vbOffCmnd;

    boolean evBut, evOff, evOn;

    Menu menuUser;
    Menu menuSetting;

    /**
     * Tags id, 100 + id and 200 + id keep the three buttons' tags distinct for onClick.
     */
    void init(int id, LinearLayout vlMain) {
        vlCmnd = (LinearLayout) g.make_view(R.layout.gsec_cmnd_item);
        vbCmnd = vlCmnd.findViewById(R.id.bGsec_cmnd);
        vbCmnd.setTag(id);
        vbCmnd.setOnClickListener(this);
        vbOnCmnd = vlCmnd.findViewById(R.id.bGsec_cmnd_on);
        vbOnCmnd.setTag(100 + id);
        vbOnCmnd.setOnClickListener(this);
        vbOffCmnd = vlCmnd.findViewById(R.id.bGsec_cmnd_off);
        vbOffCmnd.setTag(200 + id);
        vbOffCmnd.setOnClickListener(this);
        vlMain.addView(vlCmnd);
        // The row starts hidden until disp is called with an enabled, visible command.
        vlCmnd.setVisibility(View.GONE);
    }

    //State = 0(clr) =clr+Green
    void disp(boolean en, int mode, boolean doubleState, boolean on, boolean hidden, String name) {
        // Disabled or hidden commands are removed from the layout with GONE, so they take no
        // space.
        if (!en || hidden) {
            vlCmnd.setVisibility(View.GONE);
            return;
        }

        vbCmnd.setText(name);

        // A mode other than these four leaves the text colour as it was.
        if (mode == arg.ModeFree) {
            vbCmnd.setTextColor(Color.GREEN);
        } else if (mode == arg.ModeLock) {
            vbCmnd.setTextColor(Color.RED);
        } else if (mode == arg.ModeActive) {
            vbCmnd.setTextColor(Color.GREEN);
        } else if (mode == arg.ModeNormal) {
            vbCmnd.setTextColor(Color.BLACK);
        }

        if (doubleState) {
            vbOffCmnd.setVisibility(View.VISIBLE);
            vbOnCmnd.setVisibility(View.VISIBLE);

            if (on) {
                vbCmnd.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.tick_20, 0);
            } else {
                vbCmnd.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.cross_20, 0);
            }

        } else {
            vbCmnd.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            vbOffCmnd.setVisibility(View.GONE);
            vbOnCmnd.setVisibility(View.GONE);
        }


        vlCmnd.setVisibility(View.VISIBLE);

    }

    @Override
    public void onClick(View v) {
        // Compares the clicked view's tag object with each button's own tag to decide which flag
        // to set.
        if (v.getTag() == vbCmnd.getTag())
            evBut = true;
        else if (v.getTag() == vbOffCmnd.getTag())
            evOff = true;
        else if (v.getTag() == vbOnCmnd.getTag())
            evOn = true;
    }

    boolean gButEvent() {
        // Returns true once per click and clears the flag, so one click is handled by one poll.
        if (evBut) {
            evBut = false;
            return true;
        }

        return false;
    }

    boolean gOffEvent() {
        if (evOff) {
            evOff = false;
            return true;
        }
        return false;
    }

    boolean gOnEvent() {
        if (evOn) {
            evOn = false;
            return true;
        }
        return false;
    }
}
