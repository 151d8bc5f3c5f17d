/*
 * Shows a duration in seconds as hour, minute and second fields and reads it back as seconds.
 */
package com.valdevio.tcont;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

public class obj_timer {
    View view;
    EditText vtSec;
    EditText vtMin;
    EditText vtHour;

    public obj_timer(ViewGroup frame) {
        view = g.make_view( R.layout.obj_timer);
        vtSec = (EditText) view.findViewById(R.id.tObjTimer_sec);
        vtMin = (EditText) view.findViewById(R.id.tObjTimer_min);
        vtHour = (EditText) view.findViewById(R.id.tObjTimer_hour);
        frame.addView(view);
    }

    /**
     * For example, 3725 shows as 1 hour, then 125 seconds left gives 2 minutes, then 5 seconds.
     */
    public void show(int sec) {
        vtHour.setText(String.valueOf(sec / 3600));
        sec = sec % 3600;
        vtMin.setText(String.valueOf(sec / 60));
        sec = sec % 60;
        vtSec.setText(String.valueOf(sec));
    }

    /**
     * A field that conv.str2number returns -1 for counts as 0. Fields are not range-checked, so 90
     * minutes gives 5400 seconds.
     */
    public int get() {
        int h, m, s;
        h = conv.str2number(vtHour.getText().toString());
        if(h==-1) h = 0;
        m = conv.str2number(vtMin.getText().toString());
        if(m==-1) m = 0;
        s = conv.str2number(vtSec.getText().toString());
        if(s==-1) s = 0;
        return h * 3600 + m * 60 + s;
    }
}
