/*
 * User backup screen that adds two rows, user and group, to the layout inherited from Backup, each
 * with a send and a receive button. While action is nul a click is routed by tag to start_send or
 * start_rec with type 0 and gcont_user or type 1 and gcont_group; while a transfer runs only the
 * cancel button is handled. refresh passes each step to the inherited proc_ method matching
 * action, and disp returns the screen to idle.
 */
package com.valdevio.tcont.Gsec;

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
    LinearLayout vlUser, vlGroup;
    Button vbUserSend, vbUserRec, vbGroupSend, vbGroupRec;

    static final int Type_user = 0;
    static final String FileName_user = "gcont_user";
    static final int Type_group = 1;
    static final String FileName_group = "gcont_group";

    public Backup_user() {
        super(512);
    }

    @Override
    protected void init() {
        // Guard against building the rows twice once view has been set.
        if (view != null) return;
        super.init();

        // vlGroup is created first but added after vlUser, so the user row appears above the group
        // row.
        vlGroup = (LinearLayout) g.make_view(R.layout.backup_item);
        vlUser = (LinearLayout) g.make_view(R.layout.backup_item);

        vlItems.addView(vlUser);
        vlItems.addView(vlGroup);

        // Cancel is matched by view id in onClick, since it has no tag.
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

    @Override
    public void disp() {
        init();
        vlStatus.setVisibility(View.INVISIBLE);
        cProc.show(view);
        action = Action.nul;
        vtStatus.setText("-");
    }

    @Override
    public void onClick(View v) {
        // Row buttons act only while idle; during a transfer only cancel is handled.
        if (action == Action.nul) {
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
            return;
        }
        if (v.getId() == R.id.bBakup_cancel) {
            cancel();
            return;
        }
    }

    @Override
    public boolean refresh() {
        // Dispatches on action; nothing is done when action is nul.
        switch (action) {
            case send:
                proc_send();
                break;
            case rec:
                proc_rec();
                break;
            case rec_spec:
                proc_rec_spec();
                break;
            case send_spec:
                proc_send_spec();
                break;
        }

        return false;
    }

    @Override
    public boolean back() {
        return false;
    }
}
