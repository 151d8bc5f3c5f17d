/*
 * Drives the main control screen for one device. It shows up to 16 command rows and four menu
 * buttons, whose visibility comes from cDevice.accManager and accMaster. Menu taps push other
 * screens through cProc.reqStacked, while a tap on a command row only records the button id in
 * butPressed. Each refresh call either counts idle time until it disconnects, runs the pending
 * command, or reloads the configuration state. After a successful load, runShow is posted to the
 * UI thread to redraw the rows from arg.sCnfgSt.
 */
package com.valdevio.tcont.Acc2;

import android.graphics.Color;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.valdevio.tcont.Del_group;
import com.valdevio.tcont.Menu;
import com.valdevio.tcont.R;
import com.valdevio.tcont.cProc;
import com.valdevio.tcont.comm.cDevice;
import com.valdevio.tcont.dInrface;
import com.valdevio.tcont.g;
import com.valdevio.tcont.gsm_class;
import com.valdevio.tcont.set_master;

public class acc2 implements dInrface, View.OnClickListener {
	/**
	 * A value of -1 means no press is pending; onClick stores an id here, and refresh consumes it
	 * and resets it.
	 */
	int butPressed = -1;
	View view;
	LinearLayout[] vlCmnd;
	ImageButton[] vbOffCmnd;
	ImageButton[] vbOnCmnd;
	Button[] vbCmnd;
	/**
	 * Counts refresh calls while cProc is not operating and is reset to 0 while it is.
	 */
	int standbyCounter;

	manage cManage = new manage();
	cmnd cCmnd = new cmnd();
	io cIo = new io();
	cr cCr = new cr();
	Rf cRf = new Rf();
	gsm_class cGsm = new gsm_class();
	User cUser = new User();
	Group cGroup = new Group();
	Del_group cDel = new Del_group();
	setting cSetting = new setting();
	set_master cGenSetting = new set_master();
	log cLog = new log();

	@Override
	public void onClick(View v) {
		// While loading, every click is ignored, including command buttons, so no press can be
		// queued then.
		if (cProc.gLoading()) return;
		switch (v.getId()) {
			case R.id.bAcc2_main_manage :
				cProc.reqStacked(cManage);
				break;
			case R.id.bAcc2_main_log :
				cProc.reqStacked(cLog);
				break;
			case R.id.bAcc2_main_setting :
				// The menu is built on the first tap and reused after that.
				if (menuSetting == null) {
					menuSetting = new Menu();
					menuSetting.vtTitle.setText("تنظیمات");
					menuSetting.add("فرمانها", new Runnable() {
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
					menuSetting.add("کارتخوان", new Runnable() {
							@Override
							public void run() {
								cProc.reqStacked(cCr);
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
			case R.id.bAcc2_main_user :
				if (menuUser == null) {
					menuUser = new Menu();
					menuUser.vtTitle.setText("تنظیمات کاربران");

					menuUser.add("کاربران اپلیکیشن", new Runnable() {
							@Override
							public void run() {
								// One User instance serves all five entries, so setType must run
								// before the push to choose which kind of user (0 to 4) the screen
								// edits.
								cUser.setType(0);
								cProc.reqStacked(cUser);
							}
						});
					menuUser.add("کاربران موبایل", new Runnable() {
							@Override
							public void run() {
								cUser.setType(1);
								cProc.reqStacked(cUser);
							}
						});
					menuUser.add("کاربران ریموت", new Runnable() {
							@Override
							public void run() {
								cUser.setType(2);
								cProc.reqStacked(cUser);
							}
						});
					menuUser.add("کاربران کارت/شناسه", new Runnable() {
							@Override
							public void run() {
								cUser.setType(3);
								cProc.reqStacked(cUser);
							}
						});
					menuUser.add("کاربران شماره", new Runnable() {
							@Override
							public void run() {
								cUser.setType(4);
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
				cProc.reqStacked(menuUser);
				break;
			default:
				// Command-row buttons are not handled here; their id is kept for the next refresh
				// call.
				butPressed = v.getId();
				break;
		}
	}

	void Init() {
		LinearLayout lCmnd;
		view = g.make_view(R.layout.op_acc2);
		lCmnd = (LinearLayout) view.findViewById(R.id.lAcc2_cmnd);
		vlCmnd = new LinearLayout[16];
		vbOffCmnd = new ImageButton[16];
		vbOnCmnd = new ImageButton[16];
		vbCmnd = new Button[16];
		for (int i = 0; i < 16; i++) {
			vlCmnd[i] = (LinearLayout) g.make_view(R.layout.op_acc2_item_cmnd);
			vlCmnd[i].setVisibility(View.GONE);
			vbCmnd[i] = (Button) vlCmnd[i].findViewById(R.id.bAcc2_item_cmnd);
			// The id ranges 200+i, 300+i and 400+i encode the row and the action, and refresh
			// matches on them; for example, row 3's off button gets id 303.
			vbCmnd[i].setId(i + 200);
			vbCmnd[i].setOnClickListener(this);
			vbOffCmnd[i] = (ImageButton) vlCmnd[i].findViewById(R.id.bAcc2_item_cmnd_off);
			vbOffCmnd[i].setId(i + 300);
			vbOffCmnd[i].setOnClickListener(this);
			vbOnCmnd[i] = (ImageButton) vlCmnd[i].findViewById(R.id.bAcc2_item_cmnd_on);
			vbOnCmnd[i].setId(i + 400);
			vbOnCmnd[i].setOnClickListener(this);
			lCmnd.addView(vlCmnd[i]);
		}
		Button b;
		b = (Button) view.findViewById(R.id.bAcc2_main_manage);
		b.setOnClickListener(this);
		Button bLog = (Button) view.findViewById(R.id.bAcc2_main_log);
		bLog.setOnClickListener(this);
		b = (Button) view.findViewById(R.id.bAcc2_main_user);
		b.setOnClickListener(this);
		b = (Button) view.findViewById(R.id.bAcc2_main_setting);
		b.setOnClickListener(this);
		// Managers see manage, log and user, and setting also needs master; everyone else has all
		// four buttons hidden.
		if (cDevice.accManager()) {
			b = (Button) view.findViewById(R.id.bAcc2_main_manage);
			b.setVisibility(View.VISIBLE);
			b = (Button) view.findViewById(R.id.bAcc2_main_log);
			b.setVisibility(View.VISIBLE);
			b = (Button) view.findViewById(R.id.bAcc2_main_user);
			b.setVisibility(View.VISIBLE);
			if (cDevice.accMaster()) {
				b = (Button) view.findViewById(R.id.bAcc2_main_setting);
				b.setVisibility(View.VISIBLE);
			} else {
				b = (Button) view.findViewById(R.id.bAcc2_main_setting);
				b.setVisibility(View.GONE);
			}
		} else {
			b = (Button) view.findViewById(R.id.bAcc2_main_manage);
			b.setVisibility(View.GONE);
			b = (Button) view.findViewById(R.id.bAcc2_main_log);
			b.setVisibility(View.GONE);
			b = (Button) view.findViewById(R.id.bAcc2_main_setting);
			b.setVisibility(View.GONE);
			b = (Button) view.findViewById(R.id.bAcc2_main_user);
			b.setVisibility(View.GONE);
		}
        arg.init();
	}

	@Override
	public void disp() {
		// The views are built only on the first disp.
		if (view == null) {
			Init();
		}
		cProc.show(view);
		// This drops any stale press, and loading set to true with the counter at 0 sends the next
		// refresh call down the load path.
		butPressed = -1;
		cProc.sLoading(true);
		cProc.sCounter(0);
	}

	boolean load() {

		if (arg.cnfgSt.load()) {
            // runShow changes views, so it is posted to the UI thread once the configuration state
            // has loaded.
            g.activity.runOnUiThread(runShow);
			return true;
		} else
			return false;
	}

	@Override
	public boolean refresh() {
		if (!cProc.operating) {
			// When the counter reaches 200 (the 201st idle call), the connection is dropped once.
			// At 201 the method returns before the increment, so the counter stays there until
			// cProc is operating again.
			switch(standbyCounter){
				case 200:
					cProc.cConn.disconnect();
					break;
				case 201:
					return true;
			}
			standbyCounter++;
		} else {
			standbyCounter=0;
			if(!cProc.gLoading()&&!cProc.gCounterExpired(10)) {
				if (butPressed != -1) {
					// Scans the rows for the pressed id: an off button sends offCmnd and an on
					// button sends cmnd for that row.
					for (int i = 0; i < 16; i++) {
						if (vbOffCmnd[i].getId() == butPressed) {
							arg.exeCmnd.offCmnd(i);
							break;
						} else if (vbOnCmnd[i].getId() == butPressed) {
							arg.exeCmnd.cmnd(i);
							break;
						} else if (vbCmnd[i].getId() == butPressed) {
							// The main button turns a two-state command off when it is on; in
							// every other case it sends the on command.
							if (arg.sCnfgSt[i].doubleState && arg.sCnfgSt[i].on)
								arg.exeCmnd.offCmnd(i);
							else
								arg.exeCmnd.cmnd(i);
							break;
						}
					}
					butPressed = -1;
				}
				if (cProc.gCounterExpired(10))
					load();
			} else {
				// Reloads while loading or after the counter has expired; loading is cleared only
				// when load succeeds, so a failed load is retried on the next call.
				if (load())
					cProc.sLoading(false);
			}
		}
		return true;
	}

	@Override
	public boolean back() {
		return false;
	}

	Runnable runShow = new Runnable() {
		@Override
		public void run() {
			int firstExist = -1;
			for (int i = 0; i < 16; i++) {
				arg.cnfgSt s = arg.sCnfgSt[i];
				// Disabled or group-disabled rows are hidden without resetting firstExist, so a
				// group can continue past hidden rows.
				if (s.en && s.groupEnabled) {
					if (s.group) {
						// grouped commands are merged into the first button of the group
						if (firstExist == -1)
							firstExist = i;
						else {
							// For example, if rows 2, 3 and 4 are grouped, row 2's text becomes
							// its own name, then row 3's name, then row 4's name, each on a new
							// line, and rows 3 and 4 are hidden.
							vbCmnd[firstExist].setText(vbCmnd[firstExist].getText().toString() + "\n" + s.name);
							vlCmnd[i].setVisibility(View.GONE);
							continue;
						}
					} else {
						// An enabled command that is not grouped ends the current group.
						firstExist = -1;
					}
					// An empty name gets a 1-based default label, so row 0 shows number 1.
					if ("".equals(s.name)) {
						vbCmnd[i].setText("فرمان " + (i + 1));
					} else {
						vbCmnd[i].setText(s.name);
					}
					// A two-state command shows a tick when on and a cross when off; other
					// commands show no icon.
					if (s.doubleState) {
						if (s.on)
							vbCmnd[i].setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.tick_20, 0);
						else
							vbCmnd[i].setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.cross_20, 0);
					} else
						vbCmnd[i].setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
					// Free and active modes both use green text.
					switch (s.mode) {
						case arg.ModeNormal :
							vbCmnd[i].setTextColor(Color.BLACK);
							break;
						case arg.ModeFree :
							vbCmnd[i].setTextColor(Color.GREEN);
							break;
						case arg.ModeLock :
							vbCmnd[i].setTextColor(Color.RED);
							break;
						case arg.ModeActive :
							vbCmnd[i].setTextColor(Color.GREEN);
							break;
					}
					vlCmnd[i].setVisibility(View.VISIBLE);
				} else {
					vlCmnd[i].setVisibility(View.GONE);
				}
			}
		}
	};
	Menu menuSetting;
	Menu menuUser;


}
