/*
 * Edits one user entry whose form depends on its type: a mobile entry picks one command from a
 * single spinner, and a remote entry picks one of 36 actions on each of four spinners. The outer
 * class overrides the user_set lifecycle methods and forwards each one to the sub-editor that
 * matches type. disp calls init first, so both sub-views are built once, on first use. clear, get
 * and show on a sub-editor assume its init has already run.
 */
package com.valdevio.tcont.sec2;

import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.valdevio.tcont.R;
import com.valdevio.tcont.conv;
import com.valdevio.tcont.cProc;
import com.valdevio.tcont.g;
import com.valdevio.tcont.user_set;
import com.valdevio.tcont.user_strct;

public class user extends user_set {
    private final static int No = 996;

    public void init() {
        // A non-null view means init already ran, so repeated calls keep the existing views and
        // sub-editors instead of rebuilding them.
        if (view != null)
            return;
        super.init(No);
        sRemote = new remote();
        sMobile = new mobile();
        sRemote.init();
        sMobile.init();
    }


    @Override
    public void clear() {
        super.clear();

        switch (type) {
            case user_strct.enType.mobile:
                sMobile.clear();
                break;
            case user_strct.enType.remote:
                sRemote.clear();
                break;
        }
    }

    @Override
    protected boolean get(user_strct val) {
        switch (type) {
            case user_strct.enType.mobile:
                sMobile.get(val);
                break;
            case user_strct.enType.remote:
                // A failed remote read returns here without calling super.get; the mobile result
                // is not checked because that method always returns true.
                if (!sRemote.get(val))
                    return false;
                break;
        }
        return super.get(val);
    }

    @Override
    public void show() {
        super.show();
        switch (type) {
            case user_strct.enType.mobile:
                sMobile.show();
                break;
            case user_strct.enType.remote:
                sRemote.show();
                break;
        }
    }

    @Override
    public void disp() {
        init();
        super.disp();
        switch (type) {
            case user_strct.enType.mobile:
                sMobile.disp();
                break;
            case user_strct.enType.remote:
                sRemote.disp();
                break;
        }
    }

    class mobile {
        Spinner vsCmd;

        View view;

        void init() {
            if (view != null)
                return;
            view = g.make_view(R.layout.user_gsm_call);
            vsCmd = (Spinner) view.findViewById(R.id.sUsr_gsm_call_cmd);
        }

        void clear() {
            vsCmd.setSelection(0);
        }

        protected boolean get(user_strct val) {
            // The raw spinner position is stored, so show can restore it with setSelection(extra)
            // without any translation.
            val.extra = vsCmd.getSelectedItemPosition();
            return true;
        }

        void disp() {
            String[] names = arg.cmnd.gNames();
            // Index 0 holds a fixed entry and indexes 1 to 14 hold the first 14 command names, so
            // names must have at least 14 entries.
            String[] list = new String[15];
            for (int i = 0; i < 14; i++)
                list[i + 1] = names[i];
            list[0] = "دزدگیر روشن/خاموش";
            vsCmd.setAdapter(new ArrayAdapter<>(g.activity, R.layout.s_text, list));
            cProc.showNext(view);
        }

        void show() {
            if (rIndex == -1)
                clear();
            else {
                user_strct val = lUsers.get(rIndex);
                vsCmd.setSelection(val.extra);
            }
        }
    }

    mobile sMobile;

    class remote {
        Spinner[] vsCmd = new Spinner[4];

        View view;

        void init() {
            if (view != null)
                return;
            view = g.make_view(R.layout.user_remote);
            vsCmd[0] = (Spinner) view.findViewById(R.id.sUser_remote1);
            vsCmd[1] = (Spinner) view.findViewById(R.id.sUser_remote2);
            vsCmd[2] = (Spinner) view.findViewById(R.id.sUser_remote3);
            vsCmd[3] = (Spinner) view.findViewById(R.id.sUser_remote4);
        }

        void clear() {
            // Defaults for a new entry: the first three spinners get the fixed actions at
            // positions 1 to 3, and the fourth gets the empty entry at 0.
            vsCmd[0].setSelection(1);
            vsCmd[1].setSelection(2);
            vsCmd[2].setSelection(3);
            vsCmd[3].setSelection(0);
        }

        protected boolean get(user_strct val) {

            int[] data = new int[4];
            int[] hi = new int[4];
            int[] lo = new int[4];
            // code[5]: bit i = output command flag, bit i+4 = ON flag
            val.remote.code[5] = 0;
            // Each position maps to a 4-bit value and two flags: 0..3 give lo=0, hi=0,
            // data=position; 4..19 (ON) give lo=1, hi=1, data=position-4; 20..35 (OFF) give lo=1,
            // hi=0, data=position-20. For example, position 22 yields lo=1, hi=0, data=2.
            for (int i = 0; i < 4; i++) {
                int selected = vsCmd[i].getSelectedItemPosition();
                if (selected < 4) {
                    lo[i] = 0;
                    data[i] = selected;
                    hi[i] = 0;
                } else if (selected < 20) {
                    lo[i] = 1;
                    data[i] = selected - 4;
                    hi[i] = 1;
                } else {
                    lo[i] = 1;
                    data[i] = selected - 4 - 16;
                    hi[i] = 0;
                }
                val.remote.code[5] = (byte) conv.sbit(val.remote.code[5], lo[i], i);
                val.remote.code[5] = (byte) conv.sbit(val.remote.code[5], hi[i], i + 4);
            }

            // Each byte holds two spinners, the first in the low nibble and the second in the high
            // nibble; data never exceeds 15, so the nibbles never overlap.
            val.remote.code[3] = (byte) (data[0] + data[1] * 16);
            val.remote.code[4] = (byte) (data[2] + data[3] * 16);

            return true;
        }

        void disp() {
            String[] names = arg.cmnd.gNames();
            // get and show decode this layout: 0 to 3 are fixed actions, 4 to 19 are ON for names
            // 0 to 15, and 20 to 35 are OFF for the same names.
            String[] list = new String[36];
            list[0] = "-";
            list[1] = "دزدگیر روشن";
            list[2] = "دزدگیر خاموش";
            list[3] = "آلارم روشن/خاموش";
            for (int i = 0; i < 16; i++) {
                list[i + 4] = names[i] + "-ON";
                list[i + 4 + 16] = names[i] + "-OFF";
            }
            for (int i = 0; i < vsCmd.length; i++)
                vsCmd[i].setAdapter(new ArrayAdapter<String>(g.activity, R.layout.s_text, list));

            cProc.showNext(view);

        }

        void show() {
            if (rIndex != -1) {
                user_strct val = lUsers.get(rIndex);
                int[] data = new int[4];
                int[] hi = new int[4];
                int[] lo = new int[4];

                // Splits code[3] and code[4] back into the four nibbles written by get.
                data[0] = conv.byte2int(val.remote.code[3]) & 0xf;
                data[1] = conv.byte2int(val.remote.code[3]) / 16;

                data[2] = conv.byte2int(val.remote.code[4]) & 0xf;
                data[3] = conv.byte2int(val.remote.code[4]) / 16;

                for (int i = 0; i < 4; i++) {
                    lo[i] = conv.gbit(val.remote.code[5], i);
                    hi[i] = conv.gbit(val.remote.code[5], i + 4);
                }


                // Reverses get: with lo set, the position is 4+data, plus 16 when hi is clear, so
                // lo=1, hi=0, data=2 gives 4+2+16=22. With lo clear, only positions 0 to 3 are
                // valid, and any larger stored value falls back to 0.
                for (int i = 0; i < vsCmd.length; i++)
                    if (lo[i] == 0) {
                        if (data[i] < 4)
                            vsCmd[i].setSelection(data[i]);
                        else
                            vsCmd[i].setSelection(0);
                    } else
                        vsCmd[i].setSelection(4 + data[i] + (hi[i] ^ 1) * 16);

                return;
            }
            // When no record is selected (rIndex is -1), the spinners get the defaults from clear.
            clear();
        }

    }

    remote sRemote;

}
