/*
 * Edits the enable flag of each entry in arg.sGroup through a list of checkboxes. The clear-all
 * and set-all buttons change every entry at once and redraw the list on the UI thread. The save
 * and load buttons only record their id in but, which the next refresh pass acts on and then
 * resets to -1. While loading is set, refresh calls arg.group.load() until it succeeds. Each row
 * keeps its index in its tag, so a tap writes the checked state straight back into arg.sGroup.
 */
package com.valdevio.tcont.CR;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ListView;

import com.valdevio.tcont.R;
import com.valdevio.tcont.cProc;
import com.valdevio.tcont.comm.cMas;
import com.valdevio.tcont.dInrface;
import com.valdevio.tcont.g;

public class group implements dInrface, View.OnClickListener {
    View view;
    adapter_class adapter;
    ListView vList;
    Integer groupSlots[] = new Integer[255];
    /**
     * Id of the last save or load click that refresh has not handled yet; -1 means none.
     */
    int but;

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.bCr_Group_clrAll:
                for (int i = 0; i < arg.sGroup.length; i++)
                    arg.sGroup[i].en = false;
                g.activity.runOnUiThread(adapterRefresh);
                break;
            case R.id.bCr_Group_setAll:
                for (int i = 0; i < arg.sGroup.length; i++)
                    arg.sGroup[i].en = true;
                g.activity.runOnUiThread(adapterRefresh);
                break;
            default:
                // Apart from the two bulk buttons, only the save and load buttons use this
                // listener, so but always gets one of those two ids.
                but = view.getId();
                break;

        }
    }

    public void init() {
        if (view == null) {
            adapter = new adapter_class(R.layout.s_checkbox);
            view = g.make_view(R.layout.cr_group);
            view.findViewById(R.id.bCr_Group_clrAll).setOnClickListener(this);
            view.findViewById(R.id.bCr_Group_setAll).setOnClickListener(this);
            view.findViewById(R.id.bCr_Group_save).setOnClickListener(this);
            view.findViewById(R.id.bCr_Group_load).setOnClickListener(this);
            vList = view.findViewById(R.id.lCr_Group);
            vList.setAdapter(adapter);
            // Stops the parent from intercepting while a finger is down and releases it on lift,
            // so the list keeps the gesture; the event is then passed to the list itself and
            // consumed.
            vList.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    int action = motionEvent.getAction();
                    switch (action) {
                        case MotionEvent.ACTION_DOWN:
                            view.getParent().requestDisallowInterceptTouchEvent(true);
                            break;
                        case MotionEvent.ACTION_UP:
                            view.getParent().requestDisallowInterceptTouchEvent(false);
                            break;
                    }
                    view.onTouchEvent(motionEvent);
                    return true;
                }
            });
        }
    }

    Runnable adapterRefresh = new Runnable() {
        @Override
        public void run() {
            adapter.notifyDataSetChanged();
        }
    };

    @Override
    public void disp() {
        // Safe to call on every display because init does nothing once the view exists.
        init();
        cProc.show(view);
        cProc.sLoading(true);
        cProc.sCounter(3);
        // Drops any click made before the screen was shown, so it is not acted on by refresh.
        but = -1;
    }

    boolean load() {
        if (arg.group.load()) {
            g.activity.runOnUiThread(adapterRefresh);
            return true;
        }
        return false;
    }

    boolean save() {
        return arg.group.save();
    }

    @Override
    public boolean refresh() {
        if (cProc.gLoading()) {
            // Loading stays set until arg.group.load() reports success.
            if (load()) {
                cProc.sLoading(false);
            }

        } else {
            switch (but) {
                case R.id.bCr_Group_load:
                    cProc.sLoading(true);
                    break;
                case R.id.bCr_Group_save:
                    // A successful save sets loading so the flags are read back from the device; a
                    // failed one calls cMas.msg() instead.
                    if (save())
                        cProc.sLoading(true);
                    else
                        cMas.msg();
                    break;
                default:
                    break;
            }
            // Resets the id so one click is handled only once.
            but = -1;
        }
        return true;
    }

    @Override
    public boolean back() {
        return false;
    }

    class adapter_class extends ArrayAdapter implements View.OnClickListener {
        public adapter_class(int id) {
            // The adapter is backed by the arg.sGroup array itself, so the row count is its length
            // and every redraw shows the current flags.
            super(g.activity, id, arg.sGroup);
        }

        public View rowMake() {
            CheckBox v = (CheckBox) g.make_view(R.layout.s_checkbox);
            v.setOnClickListener(this);
            return v;
        }

        public void rowGet(View view, int i) {
            CheckBox checkBox = (CheckBox) view;
            // Labels are 1-based: index 0 is shown as group 1.
            checkBox.setText("گروه "+String.valueOf(i+1));
            checkBox.setChecked(arg.sGroup[i].en);
            // The tag lets onClick find the entry for this row even after the row view is reused.
            view.setTag(i);
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // Reuses a recycled row and only builds a new checkbox when none is given.
            if (view == null) {
                view = rowMake();
            }
            rowGet(view, i);
            return view;
        }

        @Override
        public void onClick(View view) {
            // The tag is unboxed to the row index, and the checkbox's new state becomes that
            // entry's flag.
            arg.sGroup[(int)view.getTag()].en = ((CheckBox) view).isChecked();
        }
    }

}
