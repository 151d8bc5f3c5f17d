/*
 * Backup screen for user and group records. It has two rows, each with send and receive buttons,
 * which pass a type code (0 for users, 1 for groups) and a file name to the inherited start_send
 * or start_rec. disp builds the rows once, shows the screen and resets action to nul. refresh then
 * steps the active transfer on each call. Only one transfer can be started at a time, because
 * onClick ignores the item buttons until action is back to nul.
 */
package com.valdevio.tcont.CR;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valdevio.tcont.R;
import com.valdevio.tcont.cProc;
import com.valdevio.tcont.comm.Backup;
import com.valdevio.tcont.dInrface;
import com.valdevio.tcont.g;

public class Backup_user extends Backup implements dInrface, View.OnClickListener {

    final static int Type_user = 0;
    final static int Type_group = 1;


    final static String FileName_user = "crw_user";
    final static String FileName_group = "crw_group";

    Button vbUserRec, vbUserSend;
    Button vbGroupRec, vbGroupSend;

    public Backup_user() {
        super(256);
    }

    @Override
    protected void init() {
        // Guarded by the view check, so the rows are inflated and added to vlItems only once. The
        // user row is added first, so it appears above the group row.
        if (view == null) {
            super.init();

            vlGroup = (LinearLayout) g.make_view(R.layout.backup_item);
            vlUser = (LinearLayout) g.make_view(R.layout.backup_item);
            vlItems.addView(vlUser);
            vlItems.addView(vlGroup);

            // The cancel button sits in the shared status panel. The same onClick handles it by
            // its id rather than by a tag.
            vlStatus.findViewById(R.id.bBakup_cancel).setOnClickListener(this::onClick);

            ((TextView) vlUser.findViewById(R.id.tBackup_item)).setText("کاربران:");
            ((TextView) vlGroup.findViewById(R.id.tBackup_item)).setText("گروهها:");


            vbUserSend = vlUser.findViewById(R.id.bBakup_item_send);
            vbUserSend.setOnClickListener(this::onClick);
            vbUserSend.setTag("user_send");

            vbUserRec = vlUser.findViewById(R.id.bBakup_item_rec);
            vbUserRec.setOnClickListener(this::onClick);
            vbUserRec.setTag("user_rec");

            vbGroupSend = vlGroup.findViewById(R.id.bBakup_item_send);
            vbGroupSend.setOnClickListener(this::onClick);
            vbGroupSend.setTag("group_send");

            vbGroupRec = vlGroup.findViewById(R.id.bBakup_item_rec);
            vbGroupRec.setOnClickListener(this::onClick);
            vbGroupRec.setTag("group_rec");

        }
    }

    @Override
    public void disp() {
        init();
        vlStatus.setVisibility(View.INVISIBLE);
        cProc.show(view);
        action = Action.nul;
        vtStatus.setText("-");
    }

    LinearLayout vlUser, vlGroup;


    @Override
    public void onClick(View v) {
        if (action == Action.nul) {
            // The tag strings must match those set in init. A tag with no matching case starts
            // nothing and leaves action unchanged.
            switch (v.getTag().toString()) {
                case "user_send":
                    vtStatus.setText("ارسال کاربران به دستگاه ...");
                    start_send(Type_user, FileName_user);
                    break;

                case "group_send":
                    vtStatus.setText("ارسال گروهها به دستگاه ...");
                    start_send(Type_group, FileName_group);
                    break;

                case "user_rec":
                    vtStatus.setText("دریافت کاربران از دستگاه ...");
                    start_rec(Type_user, FileName_user);
                    break;

                case "group_rec":
                    vtStatus.setText("دریافت گروهها از دستگاه ...");
                    start_rec(Type_group, FileName_group);
                    break;
            }
        }
        else {
            if (v.getId()==R.id.bBakup_cancel)
                cancel();
        }

    }

    @Override
    public boolean refresh() {
        // Dispatches on the inherited action field to the step routine for the current transfer.
        // The result is always false.
        switch (action) {
            case send:
                proc_send();
                break;

            case rec:
                proc_rec();
                break;

            case send_spec:
                proc_send_spec();
                break;

            case rec_spec:
                proc_rec_spec();
                break;

        }


        return false;
    }

    @Override
    public boolean back() {
        return false;
    }
}
