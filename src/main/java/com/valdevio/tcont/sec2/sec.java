/*
 * Shows the security screen: a list of zone and command rows built from the 16 entries of
 * arg.sCnfgSt, an overall alarm-system status line and battery status, plus buttons that open
 * management, user and setting screens through cProc.reqStacked. Clicks on UI controls only record
 * the clicked id in butPressed, and the next refresh() call turns it into an arg.exeCmnd call.
 * refresh() also reloads the configuration whenever loading is flagged or the cProc counter
 * expires. Each successful load() posts runShow to the UI thread, which redraws every row from the
 * loaded data. Zone on/off requests first go through a cInq confirmation whose answer comes back
 * in inqRes().
 */
package com.valdevio.tcont.sec2;

import android.graphics.Color;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valdevio.tcont.Del_group;
import com.valdevio.tcont.Menu;
import com.valdevio.tcont.R;
import com.valdevio.tcont.cInq;
import com.valdevio.tcont.cProc;
import com.valdevio.tcont.comm.cDevice;
import com.valdevio.tcont.dInrface;
import com.valdevio.tcont.g;
import com.valdevio.tcont.gsm_class;
import com.valdevio.tcont.inqInterface;
import com.valdevio.tcont.set_master;
import com.valdevio.tcont.user_strct;

/**
 * One instance owns the whole screen, so the views, the pending click and the blink and standby
 * counters are shared between onClick, refresh and runShow.
 */
public class sec implements dInrface, View.OnClickListener, inqInterface {
    LinearLayout vlSec, vlBat;
    TextView vtSecurity, vtBat;
    Button vbAlarm;
    Button vbCmnd[];
    ImageButton vbOffCmnd[], vbOnCmnd[];
    Button vbZone[], vbZoneAlarm[];
    LinearLayout vlCmndSection;
    LinearLayout vlCmnd[], vlZone[];
    View view;
    /**
     * Counts refresh calls; when it passes 8 it wraps to 0 and flips blink_fg, so the alarm text
     * colour alternates every 9 refreshes once runShow redraws.
     */
    int blink_counter;
    boolean blink_fg;
    /**
     * Both are recomputed from scratch on every runShow pass and are not read anywhere else in
     * this class.
     */
    boolean secOn, alarmOn;
    /**
     * butPressed holds the view id of the last unhandled click, or -1 when none is pending;
     * standbyCounter counts refreshes made while cProc is not operating.
     */
    int standbyCounter, butPressed = -1;
    monitor cMonitor = new monitor();
    cmnd cCmnd = new cmnd();
    io cIo = new io();
    rf cRf = new rf();
    gsm_class cGsm = new gsm_class();
    user cUser = new user();
    group cGroup = new group(255, 16);
    Del_group cDel = new Del_group();
    setting cSetting = new setting();
    set_master cGenSetting = new set_master();
    bat cBat = new bat();
    Menu menuSetting, menuUser;

    @Override
    public void onClick(View view) {
        // Clicks are dropped while a load is in progress, so a command can't be queued against
        // data that is still being fetched.
        if (cProc.gLoading()) return;
        switch (view.getId()) {
            case R.id.bSec_main_manage:
                cProc.reqStacked(cMonitor);
                break;

            case R.id.bSec_main_user:
                // The menu is built on the first click only and the same Menu object is pushed
                // again on later clicks.
                if (menuUser==null){
                    menuUser=new Menu();
                    menuUser.vtTitle.setText("تنظیمات کاربران");
                    menuUser.add("کاربران اپلیکیشن", new Runnable() {
                        @Override
                        public void run() {
                            // The user screen is shared by all three entries, so its type must be
                            // set before it is pushed or it would show the previously chosen list.
                            cUser.setType(user_strct.enType.app);
                            cProc.reqStacked(cUser);
                        }
                    });
                    menuUser.add("کاربران موبایل", new Runnable() {
                        @Override
                        public void run() {
                            cUser.setType(user_strct.enType.mobile);
                            cProc.reqStacked(cUser);
                        }
                    });
                    menuUser.add("کاربران ریموت", new Runnable() {
                        @Override
                        public void run() {
                            cUser.setType(user_strct.enType.remote);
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
                }
                // Pushes the menu whether it was just created or reused.
                cProc.reqStacked(menuUser);
                break;
            case R.id.bSec_main_setting:
                if (menuSetting==null) {
                    menuSetting = new Menu();
                    menuSetting.vtTitle.setText("تنظیمات");
                    menuSetting.add("زونها / فرمانها", new Runnable() {
                        @Override
                        public void run() {
                            cProc.reqStacked(cCmnd);
                        }
                    });
                    menuSetting.add("I/O", new Runnable() {
                        @Override
                        public void run() {
                            cProc.reqStacked(cIo);
                        }
                    });
                    menuSetting.add("RF", new Runnable() {
                        @Override
                        public void run() {
                            cProc.reqStacked(cRf);
                        }
                    });
                    menuSetting.add("GSM", new Runnable() {
                        @Override
                        public void run() {
                            cProc.reqStacked(cGsm);
                        }
                    });
                    menuSetting.add("نظارت باتری ", new Runnable() {
                        @Override
                        public void run() {
                            cProc.reqStacked(cBat);
                        }
                    });
                    menuSetting.add("تنظیمات خاص", new Runnable() {
                        @Override
                        public void run() {
                            cProc.reqStacked(cSetting);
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
            default:
                // Every other button, including the generated zone and command buttons, is handled
                // later in refresh() rather than here on the click.
                butPressed = view.getId();
                break;
        }
    }

    /**
     * Builds the view once, as disp() calls it only while view is null; the battery row starts
     * hidden until runShow finds battery data.
     */
    void Init() {
        view = g.make_view(R.layout.op_sec);
        vlSec = view.findViewById(R.id.lSec_sec);
        vtSecurity = view.findViewById(R.id.tSec_sec);
        vlBat = view.findViewById(R.id.lSec_bat);
        vtBat = view.findViewById(R.id.tSec_bat);
        vlBat.setVisibility(View.GONE);
        view.findViewById(R.id.bSec_SecOn).setOnClickListener(this);
        view.findViewById(R.id.bSec_SecOff).setOnClickListener(this);
        vbAlarm = view.findViewById(R.id.bSec_alarm);
        vbAlarm.setOnClickListener(this);
        vlCmndSection = view.findViewById(R.id.lSec_cmnd);

        // Sixteen slots per array, one for each entry of arg.sCnfgSt that runShow walks.
        vbZone = new Button[16];
        vbZoneAlarm = new Button[16];
        vbCmnd = new Button[16];
        vbOffCmnd = new ImageButton[16];
        vbOnCmnd = new ImageButton[16];
        vlZone = new LinearLayout[16];
        vlCmnd = new LinearLayout[16];
        // item ids: zone i, zone alarm i+100, command i+200, off i+300, on i+400
        for (int i = 0; i < 16; i++) {
            vlZone[i] = (LinearLayout) g.make_view(R.layout.op_sec_item);
            vlZone[i].setVisibility(View.GONE);
            vbZone[i] = vlZone[i].findViewById(R.id.bGsec_sec_zone);
            // Overwriting the layout ids with these numeric ranges lets refresh() tell which row
            // and which button was clicked from the stored id alone.
            vbZone[i].setId(i);
            vbZone[i].setOnClickListener(this);
            vbZoneAlarm[i] = vlZone[i].findViewById(R.id.bGsec_sec_alarm);
            vbZoneAlarm[i].setId(i + 100);
            vbZoneAlarm[i].setOnClickListener(this);
            vlSec.addView(vlZone[i]);
            vlCmnd[i] = (LinearLayout) g.make_view(R.layout.op_sec_item_cmnd);
            vlCmnd[i].setVisibility(View.GONE);
            vbCmnd[i] = vlCmnd[i].findViewById(R.id.bSec_item_cmnd);
            vbCmnd[i].setId(i + 200);
            vbCmnd[i].setOnClickListener(this);
            vbOffCmnd[i] = vlCmnd[i].findViewById(R.id.bSec_item_cmnd_off);
            vbOffCmnd[i].setId(i + 300);
            vbOffCmnd[i].setOnClickListener(this);
            vbOnCmnd[i] = vlCmnd[i].findViewById(R.id.bSec_item_cmnd_on);
            vbOnCmnd[i].setId(i + 400);
            vbOnCmnd[i].setOnClickListener(this);
            vlCmndSection.addView(vlCmnd[i]);
        }

        Button manageBtn = view.findViewById(R.id.bSec_main_manage);
        manageBtn.setOnClickListener(this);
        Button userBtn = view.findViewById(R.id.bSec_main_user);
        userBtn.setOnClickListener(this);
        Button settingBtn = view.findViewById(R.id.bSec_main_setting);
        settingBtn.setOnClickListener(this);

        // Managers see the manage and user buttons, and only managers who are also master see
        // settings; everyone else sees none of the three.
        if (cDevice.accManager()) {
            manageBtn.setVisibility(View.VISIBLE);
            userBtn.setVisibility(View.VISIBLE);
            if (cDevice.accMaster()) {
                settingBtn.setVisibility(View.VISIBLE);

            } else {
                settingBtn.setVisibility(View.GONE);
            }
        } else {
            manageBtn.setVisibility(View.GONE);
            userBtn.setVisibility(View.GONE);
            settingBtn.setVisibility(View.GONE);
        }
        // arg.init() runs once, after all views exist.
        arg.init();
    }

    /**
     * Redraws the screen from arg data; it touches views, so it must run on the UI thread, which
     * load() ensures.
     */
    Runnable runShow = new Runnable() {
        @Override
        public void run() {
            // The checks run in order and stop at the first failure, so a missing power supply is
            // reported ahead of a battery fault or shutdown warning, and green text appears only
            // when pwr, bat and shutDown are all true.
            if (arg.sbatSt.def) {
                vlBat.setVisibility(View.VISIBLE);
                if (!arg.sbatSt.pwr) {
                    vtBat.setText("برق ورودی قطع می باشد!");
                    vtBat.setTextColor(Color.RED);
                } else if (!arg.sbatSt.bat) {
                    vtBat.setText("اشکال در باتری!");
                    vtBat.setTextColor(Color.RED);
                } else if (!arg.sbatSt.shutDown) {
                    vtBat.setText("باتری در حال تمام شدن است، دستگاه خاموش می شود");
                    vtBat.setTextColor(Color.RED);
                } else {
                    vtBat.setText("باتری موجود ، برق وصل می باشد");
                    vtBat.setTextColor(Color.GREEN);
                }
            } else {
                vlBat.setVisibility(View.GONE);
            }

            // secOn starts true and any enabled zone that is not active clears it; for example
            // with zone 0 active and zone 1 inactive the status shows the off text.
            secOn = true;
            alarmOn = false;
            boolean useZone = false, cmndAvailability = false;
            for (int i = 0; i < 16; i++) {
                arg.cnfgSt cnfg = arg.sCnfgSt[i];
                // A slot is shown only when both its own flag and its group flag are set;
                // otherwise both of its rows are hidden.
                if ((cnfg.en & cnfg.groupEnabled)) {
                    if (cnfg.typeZone) {
                        vlCmnd[i].setVisibility(View.GONE);
                        vlZone[i].setVisibility(View.VISIBLE);
                        vbZone[i].setText(cnfg.name);
                        if (cnfg.active) {
                            vbZone[i].setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.tick_20, 0);
                            vbZone[i].setText(cnfg.name + " : روشن");
                        } else {
                            vbZone[i].setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.cross_20, 0);
                            vbZone[i].setText(cnfg.name + " : خاموش");
                            secOn = false;
                        }
                        // For zones, st marks an alarm; the colour depends on the blink flag, so
                        // the alarm text flashes across successive redraws.
                        if (cnfg.st) {
                            vbZoneAlarm[i].setVisibility(View.VISIBLE);
                            if (blink_fg)
                                vbZoneAlarm[i].setTextColor(Color.RED);
                            else
                                vbZoneAlarm[i].setTextColor(Color.BLACK);
                            alarmOn = true;
                        } else {
                            vbZoneAlarm[i].setVisibility(View.GONE);
                        }
                        useZone = true;
                    } else {
                        vlCmnd[i].setVisibility(View.VISIBLE);
                        vlZone[i].setVisibility(View.GONE);
                        vbCmnd[i].setText(cnfg.name);
                        // Two-state commands show a tick or a cross for st; the others show no
                        // icon.
                        if (cnfg.doubleState) {
                            if (cnfg.st) {
                                vbCmnd[i].setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.tick_20, 0);
                            } else {
                                vbCmnd[i].setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.cross_20, 0);
                            }
                        } else {
                            vbCmnd[i].setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                        }
                        cmndAvailability = true;
                    }
                } else {
                    vlCmnd[i].setVisibility(View.GONE);
                    vlZone[i].setVisibility(View.GONE);
                }
            }
            // The security block is hidden when no enabled slot is a zone, and the alarm button is
            // shown only while at least one zone reports st.
            if (useZone) {
                vlSec.setVisibility(View.VISIBLE);
                if (secOn) {
                    vtSecurity.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.tick_20, 0);
                    vtSecurity.setText("دزدگیر : روشن");
                } else {
                    vtSecurity.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.cross_20, 0);
                    vtSecurity.setText("دزدگیر : خاموش");
                }
                if (alarmOn) {
                    vbAlarm.setVisibility(View.VISIBLE);
                    if (blink_fg)
                        vbAlarm.setTextColor(Color.RED);
                    else
                        vbAlarm.setTextColor(Color.BLACK);
                } else
                    vbAlarm.setVisibility(View.GONE);
            } else {
                vlSec.setVisibility(View.GONE);
            }

            // The command section is likewise hidden when no enabled slot is a command.
            if (cmndAvailability)
                vlCmndSection.setVisibility(View.VISIBLE);
            else
                vlCmndSection.setVisibility(View.GONE);

        }
    };

    /**
     * Returns false when the configuration load fails, so callers keep the loading flag set and
     * retry on the next refresh.
     */
    boolean load() {
        if (arg.cnfgSt.load()) {
            g.activity.runOnUiThread(runShow);
            return true;
        }
        return false;
    }

    @Override
    public void disp() {
        // The view is built on the first display and reused afterwards.
        if (view == null) {
            Init();
        }
        cProc.show(view);
        // Drops any click left over from an earlier display and sets the loading flag so the next
        // refresh() loads data.
        butPressed = -1;
        cProc.sLoading(true);
        cProc.sCounter(0);
    }

    @Override
    public boolean refresh() {
        // Runs on every call, whatever the connection state, so blinking keeps its pace.
        if (++blink_counter > 8) {
            blink_counter = 0;
            blink_fg = !blink_fg;
        }
        // While idle, the 200th idle refresh disconnects and the counter then stays at 201, where
        // each later call returns at once.
        if (!cProc.operating) {
            switch (standbyCounter) {
                case 200:
                    cProc.cConn.disconnect();
                    break;
                case 201:
                    return true;
            }
            standbyCounter++;
        } else {
            // Any operating refresh restarts the idle count, so the disconnect needs 200
            // consecutive idle calls.
            standbyCounter = 0;
            // A pending load takes priority over clicks; the loading flag clears only after a
            // successful load.
            if (cProc.gLoading()) {
                if (load()) cProc.sLoading(false);
            } else if (cProc.gCounterExpired(10)) {
                if (load()) cProc.sLoading(false);
            } else if (butPressed != -1) {
                switch (butPressed) {
                    case R.id.bSec_SecOff:
                        arg.exeCmnd.sec_set(false);
                        break;
                    case R.id.bSec_SecOn:
                        arg.exeCmnd.sec_set(true);
                        break;
                    case R.id.bSec_alarm:
                        arg.exeCmnd.alarm_set(false);
                        break;
                    default:
                        // The generated buttons carry ids i, i+100, i+200, i+300 and i+400, so the
                        // loop finds the row and button type; an id matching none of them does
                        // nothing.
                        for (int i = 0; i < 16; i++) {
                            if (vbCmnd[i].getId() == butPressed) {
                                // The plain command button toggles, sending the opposite of the
                                // last loaded st, while the off and on buttons send a fixed value.
                                arg.exeCmnd.cmnd_set(i, !arg.sCnfgSt[i].st);
                                break;
                            } else if (vbOffCmnd[i].getId() == butPressed) {
                                arg.exeCmnd.cmnd_set(i, false);
                                break;
                            } else if (vbOnCmnd[i].getId() == butPressed) {
                                arg.exeCmnd.cmnd_set(i, true);
                                break;
                            } else if (vbZone[i].getId() == butPressed) {
                                // Permanent zones can't be switched; otherwise the user is asked
                                // first, with the inquiry index carrying both the zone and the
                                // direction (i+16 to turn off, i to turn on), e.g. zone 3 active
                                // gives 19.
                                if (arg.sCnfgSt[i].ethernal)
                                    g.toastShow("زون مورد نظر دائمی بوده و غیر فعال نمی گردد!");
                                else if (arg.sCnfgSt[i].active) {
                                    cInq.reqAsk("زون شماره " + (i + 1) + " : " + arg.sCmnd[i].name + "  خاموش شود؟", "خاموش نمودن زون", i + 16, 10, this);
                                } else {
                                    cInq.reqAsk("زون شماره " + (i + 1) + " : " + arg.sCmnd[i].name + "  روشن شود؟", "روشن نمودن زون", i, 10, this);
                                }
                                break;
                            } else if (vbZoneAlarm[i].getId() == butPressed) {
                                arg.exeCmnd.zoneAlarm_set(i, !arg.sCnfgSt[i].st);
                                break;
                            }
                        }
                }
                // Cleared after handling so the same click is not sent again.
                butPressed = -1;
            } else if (cProc.gCounterExpired(10)) {
                load();
            }
        }
        return true;
    }

    // index < 16: turn zone on; 16..31: turn zone (index - 16) off
    @Override
    public void inqRes(int index, boolean res) {
        // A declined inquiry, or an index of 32 or more, sends nothing.
        if (res) {
            if (index < 16)
                arg.exeCmnd.zone_set(index, true);
            else if (index < 32)
                arg.exeCmnd.zone_set(index - 16, false);
        }
    }

    @Override
    public boolean back() {
        return false;
    }
}
