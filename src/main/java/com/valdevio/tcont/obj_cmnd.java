/*
 * Shows a set of named options as the text of a button and lets the user change them through a
 * list inquiry. disp stores the names and turns an int into one flag per option, then posts
 * runShow to the UI thread to redraw the button. A click passes the shared check array to
 * cInq.list.req with this object as callback. On a positive reply, inqRes refills check from
 * cInq.list.result and redraws. names and check stay null until the first disp call, so getVal,
 * clicks and redraws need one first.
 */
package com.valdevio.tcont;

import android.view.View;
import android.widget.Button;

public class obj_cmnd implements View.OnClickListener, inqInterface {
    boolean multi = true;
    Button but;
    String title;
    String[] names;
    boolean[] check;

    public obj_cmnd(Button btn, String title) {
        this.but = btn;
        this.title = title;
        this.multi = true;
        btn.setOnClickListener(this);
    }

    public obj_cmnd(Button btn, String title, boolean multi) {
        this.but = btn;
        this.title = title;
        this.multi = multi;
        btn.setOnClickListener(this);
    }

    /**
     * In multi mode the checked flags form a bit mask, so {true,false,true} gives 1|4 = 5, and
     * none checked gives 0. In single mode it returns the index of the first checked flag, or -1
     * if none is checked.
     */
    public long getVal() {
        if(multi) {
            long result = 0;
            for(int i=0;i<check.length;i++) {
                if(check[i]) result |= 1<<i;
            }
            return result;
        } else {
            for(int i=0;i<check.length;i++) {
                if(check[i]) return i;
            }
        }
        return -1;
    }

    /**
     * Copies only as many flags as both arrays hold, so a shorter or longer val is not overrun.
     */
    public void getVal(boolean[] val) {
        for(int i=0;i<val.length && i<check.length;i++) val[i] = check[i];
    }

    /**
     * Multi mode reads bit i of val for option i, so val 5 with three names checks options 0 and
     * 2. Single mode checks only index val; an out-of-range val leaves all unchecked and the
     * button shows "-".
     */
    public void disp(String[] names, int val) {
        this.names = names;
        this.check = new boolean[names.length];
        if(multi) {
            for(int i=0;i<this.names.length;i++) {
                check[i] = (val & (1<<i)) != 0;
            }
        } else {
            if(val < check.length && val>=0) check[val] = true;
        }
        g.activity.runOnUiThread(runShow);
    }

    /**
     * Copies into a new array, so later writes to the caller's array do not change the selection.
     */
    public void disp(String[] names, boolean[] check) {
        this.names = names;
        this.check = new boolean[check.length];
        for(int i=0;i<this.names.length;i++) {
            this.check[i] = check[i];
        }
        g.activity.runOnUiThread(runShow);
    }

    /**
     * Joins the checked names with line breaks, or shows "-" when none is checked.
     */
    Runnable runShow = new Runnable() {
        @Override
        public void run() {
            String text = "";
            for (int i = 0; i < check.length; i++) {
                if (check[i]) {
                    if (text != "") {
                        text = text + "\n" + names[i];
                    } else {
                        text = names[i];
                    }
                }
            }
            if (text == "") text = "-";
            but.setText(text);
        }
    };

    @Override
    public void onClick(View v) {
        cInq.list.req(title, names, check, 0, 10, this, multi);
    }

    @Override
    public void inqRes(int kind, boolean res) {
        if(res) {
            cInq.list.result(check);
            g.activity.runOnUiThread(runShow);
        }
    }
}
