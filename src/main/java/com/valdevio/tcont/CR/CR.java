/*
 * Main screen for a connected device: it shows a run/forbid command button and a relay indicator,
 * and opens sub-screens through cProc.reqStacked. disp builds the view once, then sets the loading
 * flag and zeroes the counter so the next refresh reads the status. refresh is the periodic tick.
 * While cProc.operating is true it loads the status through arg.sStatus and executes a pending
 * command press; while it is false it counts idle ticks and disconnects once. Clicks only record
 * or route work, and the device command itself is sent from refresh, not from onClick.
 */
package com.valdevio.tcont.CR;

import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.valdevio.tcont.Del_group;
import com.valdevio.tcont.Menu;
import com.valdevio.tcont.R;
import com.valdevio.tcont.cProc;
import com.valdevio.tcont.comm.cDevice;
import com.valdevio.tcont.dInrface;
import com.valdevio.tcont.g;
import com.valdevio.tcont.set_master;

public class CR implements dInrface, View.OnClickListener {

    @Override
    public void onClick(View v){

        // Clicks are dropped while a status load is pending, so no press can be recorded or routed
        // before the first status arrives.
        if (cProc.gLoading()) return;

        switch (v.getId()){
            case R.id.bCR_main_manage:
                cProc.reqStacked(cManage);
                break;

            case R.id.bCR_main_user:
                // Each menu is built on its first press and kept, so later presses reuse the same
                // Menu and its entries.
                if (menuUser==null) {
                    menuUser = new Menu();
                    menuUser.vtTitle.setText("تنظیمات کاربران");
                    menuUser.add("کاربران اپلیکیشن", new Runnable() {
                        @Override
                        public void run() {
                            // Every one of these entries uses the same user screen; setType picks
                            // the input type (app, remote, id or pin) before the screen is pushed.
                            cUser.setType(arg.inputType.app);
                            cProc.reqStacked(cUser);
                        }
                    });
                    menuUser.add("کاربران ریموت", new Runnable() {
                        @Override
                        public void run() {
                            cUser.setType(arg.inputType.remote);
                            cProc.reqStacked(cUser);
                        }
                    });

                    menuUser.add("کاربران کارت/شناسه", new Runnable() {
                        @Override
                        public void run() {
                            cUser.setType(arg.inputType.id);
                            cProc.reqStacked(cUser);
                        }
                    });

                    menuUser.add("کاربران شماره", new Runnable() {
                        @Override
                        public void run() {
                            cUser.setType(arg.inputType.pin);
                            cProc.reqStacked(cUser);
                        }
                    });

                    menuUser.add("گروهها", new Runnable() {
                        @Override
                        public void run() {
                            cProc.reqStacked(cGroup);
                        }
                    });

                    menuUser.add("حذف", new Runnable() {
                        @Override
                        public void run() {
                            cProc.reqStacked(cDel);
                        }
                    });

                    menuUser.add("ذخیره/بازیابی", new Runnable() {
                        @Override
                        public void run() {
                            cProc.reqStacked(cBackup_user);
                        }
                    });
                }
                cProc.reqStacked(menuUser);
                break;

            case R.id.bCR_main_setting:
                if (menuSetting==null) {
                    menuSetting = new Menu();
                    menuSetting.vtTitle.setText("تنظیمات");

                    menuSetting.add("تنظیمات دستگاه", new Runnable() {
                        @Override
                        public void run() {
                            cProc.reqStacked(cCnfg);
                        }
                    });

                    menuSetting.add("ذخیره/بازیابی", new Runnable() {
                        @Override
                        public void run() {
                            cProc.reqStacked(cBackup_setting);
                        }
                    });

                    menuSetting.add("تنظیمات کلی", new Runnable() {
                        @Override
                        public void run() {
                            cProc.reqStacked(cGenSetting);
                        }
                    });
                }
                cProc.reqStacked(menuSetting);
                break;

            case R.id.bCR_main_log:
                cProc.reqStacked(cLog);
                break;

            default:
                // The only other button wired to this listener is bCR_but. Its id is just stored
                // here; refresh reads butPressed on its next tick and sends the command from
                // there.
                butPressed=v.getId();
        }
    }


    View view;
    /**
     * Idle refresh ticks counted while cProc.operating is false; refresh resets it to 0 whenever
     * operating is true.
     */
    int standbyCounter;
    /**
     * Id of a press waiting for refresh to act on it, or -1 when there is none.
     */
    int butPressed=-1;

    ImageButton bCmd;
    ImageView iActive;
    manage cManage = new manage();
    user cUser = new user();
    group cGroup = new group();
    com.valdevio.tcont.Del_group cDel = new Del_group();
    cnfg cCnfg = new cnfg();
    log cLog = new log();
    set_master  cGenSetting = new set_master();
    Backup_setting cBackup_setting = new Backup_setting();
    Backup_user cBackup_user = new Backup_user();
    Menu menuSetting, menuUser;

    void init(){
        view = g.make_view(R.layout.cr);
        bCmd = view.findViewById(R.id.bCR_but);
        bCmd.setOnClickListener(this::onClick);

        iActive=(ImageView)view.findViewById(R.id.iCr_main_active);

        Button bManage = view.findViewById(R.id.bCR_main_manage);
        bManage.setOnClickListener(this);

        Button bReport = view.findViewById(R.id.bCR_main_log);
        bReport.setOnClickListener(this);

        Button bUser = view.findViewById(R.id.bCR_main_user);
        bUser.setOnClickListener(this);

        Button bConf = view.findViewById(R.id.bCR_main_setting);
        bConf.setOnClickListener(this);

        // Manager access shows the manage, log and user buttons, and the settings button also
        // needs master access. Without manager access all four are hidden.
        if (cDevice.accManager()) {
            bManage.setVisibility(View.VISIBLE);
            bReport.setVisibility(View.VISIBLE);
            bUser.setVisibility(View.VISIBLE);

            if (cDevice.accMaster()) {
                bConf.setVisibility(View.VISIBLE);

            }
            else bConf.setVisibility(View.GONE);
        }
        else{
            bManage.setVisibility(View.GONE);
            bReport.setVisibility(View.GONE);
            bUser.setVisibility(View.GONE);
            bConf.setVisibility(View.GONE);
        }


        // arg.init fills the group table and resets the log index. It must run before
        // arg.group.save or arg.group.load touches the sGroup entries.
        arg.init();
    }

    @Override
    public void disp() {
        if (view==null) init();
        cProc.show(view);

        // Clearing butPressed drops any press left over from an earlier visit. Setting loading to
        // true with the counter at 0 makes the next refresh fetch the status at once.
        butPressed=-1;

        cProc.sLoading(true);
        cProc.sCounter(0);
    }

    Runnable runShow=new Runnable() {
        @Override
        public void run() {
            arg.status sStatus = arg.sStatus;
            // The play icon shows for any mode other than lock or active; those two show the
            // forbid icon.
            if (sStatus.mode!=arg.ModeLock && sStatus.mode!=arg.ModeActive) {
                bCmd.setImageResource(R.drawable.play_50);
            }
            else{
                bCmd.setImageResource(R.drawable.forbid_50);
            }

            if (sStatus.relay) iActive.setVisibility(View.VISIBLE);
            else iActive.setVisibility(View.INVISIBLE);
        }
    };

    boolean load(){
        boolean res;

        // The view update is posted with runOnUiThread only after a successful read, so a failed
        // read leaves the last shown state on screen.
        if (res=arg.sStatus.get()) {
            g.activity.runOnUiThread(runShow);
        }

        return res;
    }

    @Override
    public boolean refresh() {
        if (!cProc.operating){
            // disconnect once after 200 idle refreshes, then stay idle
            switch (standbyCounter){
                default:
                    standbyCounter++;
                    break;

                case 200:
                    cProc.cConn.disconnect();
                    standbyCounter++;
                    break;
                // At 201 the counter is no longer incremented, so every later idle tick lands here
                // until operating resets the counter to 0.
                case 201:
                    return true;
            }
        }
        else{
            standbyCounter=0;
            // While loading, the flag is cleared only by a successful load, so a failed read is
            // retried on the next tick.
            if (cProc.gLoading() || cProc.gCounterExpired(10)) {
                if (load()) cProc.sLoading(false);
            }
            else do{
                // A pending press on bCR_but sends the run command. butPressed is then cleared for
                // any id, so each press fires at most once.
                if (butPressed==R.id.bCR_but){
                    arg.exeCmnd.cmnd();
                }
                butPressed=-1;

                if (cProc.gCounterExpired(10)) {
                    load();
                }
            } while (false);
        }
        return true;
    }

    @Override
    public boolean back() {
        return false;
    }
}
