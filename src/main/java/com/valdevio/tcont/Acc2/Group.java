/*
 * Shows and edits the in-memory group table arg.sGroup: a list with one row per group, marked with
 * a tick or a cross by its en flag, and a detail panel with an enable box and sixteen command
 * boxes for the group last tapped. Taps on the list and the boxes change arg.sGroup at once and
 * repaint through runnables posted to the UI thread. Load and save clicks are only recorded in
 * but. disp must run first: it builds the views once and raises the loading flag, and each later
 * refresh either loads the table through arg.group or runs the one recorded button.
 */
package com.valdevio.tcont.Acc2;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.valdevio.tcont.R;
import com.valdevio.tcont.cProc;
import com.valdevio.tcont.comm.cMas;
import com.valdevio.tcont.dInrface;
import com.valdevio.tcont.g;

public class Group implements dInrface, android.widget.AdapterView.OnItemClickListener, View.OnClickListener
{
    /**
     * Index into arg.sGroup of the group shown in the panel; it starts at 0, is set by a list tap
     * and is kept across disp calls.
     */
    int rIndex;
    adapter_class adapter;
    View view;
    Integer[] group_2 = new Integer[255];
    /**
     * Resource ids of the command boxes; entry i is the box for command i+1, ends up in vcCmnd[i]
     * and stands for arg.sGroup[rIndex].cmnd[i].
     */
    int vcCmndId[];
    CheckBox vcCmnd[] = new CheckBox[16];
    CheckBox vcEn;
    ListView vList;
    /**
     * Redraws every list row so each tick or cross follows the current en flags; it is posted
     * after any change to en.
     */
    Runnable adapterRefresh = new Runnable()
    {
        @Override
        public void run()
        {
            adapter.notifyDataSetChanged();
        }
    };
    /**
     * Id of a load or save button waiting for refresh, or -1 when none is pending.
     */
    int but;
    /**
     * Copies the selected group into the panel; the loop reads sixteen command flags, so each cmnd
     * array needs at least that many.
     */
    Runnable runShow = new Runnable()
    {
        @Override
        public void run()
        {
            vcEn.setText("گروه " + (rIndex + 1));
            vcEn.setChecked(arg.sGroup[rIndex].en);
            for (int i = 0; i < 16; i++)
                vcCmnd[i].setChecked(arg.sGroup[rIndex].cmnd[i]);
        }
    };
    /**
     * Labels the sixteen command boxes from arg.cmnd.gNames(), which must hold at least sixteen
     * names.
     */
    Runnable runDisp = new Runnable()
    {
        @Override
        public void run()
        {
            String str[] = arg.cmnd.gNames();
            vcEn.setText("گروه " + (rIndex + 1));
            for (int i = 0; i < 16; i++)
                vcCmnd[i].setText(str[i]);
        }
    };


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        // The row position is the array index, because the adapter is backed directly by
        // arg.sGroup.
        rIndex = position;
        g.activity.runOnUiThread(runShow);
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            // Changes memory only; the device keeps its table until save. The list and the panel
            // are both repainted, since every row and the shown group change.
            case R.id.bAcc2_group_clrAll:
                for (int i = 0; i < arg.sGroup.length; i++) {
                    arg.sGroup[i].en = false;
                    for (int o = 0; o < arg.sGroup[0].cmnd.length; o++)
                        arg.sGroup[i].cmnd[o] = false;
                }
                g.activity.runOnUiThread(adapterRefresh);
                g.activity.runOnUiThread(runShow);
                break;
            case R.id.bAcc2_group_setAll:
                for (int i = 0; i < arg.sGroup.length; i++) {
                    arg.sGroup[i].en = true;
                    for (int o = 0; o < arg.sGroup[0].cmnd.length; o++)
                        arg.sGroup[i].cmnd[o] = true;
                }
                g.activity.runOnUiThread(adapterRefresh);
                g.activity.runOnUiThread(runShow);
                break;
            // Writes the shown group's flag and repaints the list so that group's row icon
            // follows.
            case R.id.cAcc2_group:
                arg.sGroup[rIndex].en = vcEn.isChecked();
                g.activity.runOnUiThread(adapterRefresh);
                break;
            default:
                // A command checkbox changes the table in memory only, as the enable box does, and
                // leaves but alone, so a load or save that refresh has not handled yet still runs.
                for (int i = 0; i < 16; i++)
                    if (v == vcCmnd[i]) {
                        arg.sGroup[rIndex].cmnd[i] = vcCmnd[i].isChecked();
                        return;
                    }
                // Load and save are deferred to refresh.
                but = v.getId();
                break;
        }


    }

    /**
     * Adapter over arg.sGroup itself, so notifyDataSetChanged is enough to show edits made to that
     * array.
     */
    class adapter_class extends ArrayAdapter
    {
        public adapter_class(int textViewResourceId)
        {
            super(g.activity, textViewResourceId, arg.sGroup);
        }

        public View rowMake()
        {
            return g.make_view(R.layout.s_text);
        }

        /**
         * Gives a row the 1-based group label and a tick when enabled or a cross when not; for
         * example, position 2 with en false shows group 3 with the cross.
         */
        public void rowGet(View v, int position)
        {
            TextView tv = (TextView) v;
            tv.setText("گروه " + (position + 1));
            if (arg.sGroup[position].en)
                tv.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                        R.drawable.tick_20, 0);
            else
                tv.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                        R.drawable.cross_20, 0);

        }

        @Override
        public View getView(int position, View row, ViewGroup parent)
        {
            View v;
            v = row;
            // A recycled row is reused, so a new view is inflated only when the list hands in
            // none.
            if (v == null)
            {
                v = rowMake();
            }
            rowGet(v, position);
            return v;
        }
    }

    /**
     * Builds the views once, guarded by view being null; later calls keep the same views, adapter
     * and listeners.
     */
    public void init()
    {
        if (view == null)
        {
            adapter = new adapter_class(R.layout.s_text);
            view = g.make_view(R.layout.op_acc2_group);
            view.findViewById(R.id.bAcc2_group_clrAll).setOnClickListener(this);
            view.findViewById(R.id.bAcc2_group_save).setOnClickListener(this);
            view.findViewById(R.id.bAcc2_group_setAll).setOnClickListener(this);
            view.findViewById(R.id.bAcc2_group_load).setOnClickListener(this);
            vList = (ListView) view.findViewById(R.id.lSet_group);
            vList.setAdapter(adapter);
            vList.setOnItemClickListener(this);

            // keep the parent from stealing the list's scroll gestures
            vList.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            v.getParent().requestDisallowInterceptTouchEvent(true);
                            break;
                        case MotionEvent.ACTION_UP:
                            v.getParent().requestDisallowInterceptTouchEvent(false);
                            break;
                    }
                    // Passing the event on by hand keeps scrolling and item taps working, even
                    // though returning true ends handling here.
                    v.onTouchEvent(event);
                    return true;
                }
            });
            vcEn = (CheckBox) view.findViewById(R.id.cAcc2_group);
            vcEn.setOnClickListener(this);

            vcCmndId = new int[16];
            vcCmndId[0] = R.id.cAcc2_group_cmd1;
            vcCmndId[1] = R.id.cAcc2_group_cmd2;
            vcCmndId[2] = R.id.cAcc2_group_cmd3;
            vcCmndId[3] = R.id.cAcc2_group_cmd4;
            vcCmndId[4] = R.id.cAcc2_group_cmd5;
            vcCmndId[5] = R.id.cAcc2_group_cmd6;
            vcCmndId[6] = R.id.cAcc2_group_cmd7;
            vcCmndId[7] = R.id.cAcc2_group_cmd8;
            vcCmndId[8] = R.id.cAcc2_group_cmd9;
            vcCmndId[9] = R.id.cAcc2_group_cmd10;
            vcCmndId[10] = R.id.cAcc2_group_cmd11;
            vcCmndId[11] = R.id.cAcc2_group_cmd12;
            vcCmndId[12] = R.id.cAcc2_group_cmd13;
            vcCmndId[13] = R.id.cAcc2_group_cmd14;
            vcCmndId[14] = R.id.cAcc2_group_cmd15;
            vcCmndId[15] = R.id.cAcc2_group_cmd16;

            for (int i = 0; i < 16; i++)
            {
                vcCmnd[i] = (CheckBox) view.findViewById(vcCmndId[i]);
                vcCmnd[i].setOnClickListener(this);
            }
        }

    }


    @Override
    public void disp()
    {
        init();

        // Raising the loading flag makes the next refresh load the table from the device; setting
        // but to -1 drops a button left from an earlier visit.
        cProc.show(view);
        cProc.sLoading(true);
        cProc.sCounter(3);
        but = -1;
        g.activity.runOnUiThread(runDisp);
    }

    /**
     * On failure nothing is repainted and false is returned, so refresh keeps the loading flag and
     * tries again on its next call.
     */
    boolean load()
    {
        if (arg.group.load())
        {
            g.activity.runOnUiThread(adapterRefresh);
            g.activity.runOnUiThread(runShow);
            return true;
        } else return false;
    }

    boolean save()
    {
        return arg.group.save();
    }

    @Override
    public boolean refresh()
    {

        // While loading is set, each call tries a load and clears the flag only once it succeeds;
        // otherwise at most one recorded button is handled.
        if (cProc.gLoading())
        {
            if (load())
                cProc.sLoading(false);

        } else
        {
            if (but != -1)
            {
                switch (but)
                {
                    // Load only raises the flag, so the actual load happens in the loading branch
                    // of the next call.
                    case R.id.bAcc2_group_load:
                        cProc.sLoading(true);
                        break;
                    // A good save raises the flag so the table is read back; a failed one shows
                    // cMas.msg() and leaves the flag clear.
                    case R.id.bAcc2_group_save:
                        if (save())
                            cProc.sLoading(true);
                        else cMas.msg();
                        break;
                }
                // Cleared whatever the button was, so each click runs once.
                but = -1;
            }


        }
        return true;
    }

    @Override
    public boolean back()
    {
        return false;
    }
}
