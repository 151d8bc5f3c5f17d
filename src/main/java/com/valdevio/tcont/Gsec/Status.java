/*
 * Builds and refreshes a status screen with one row per zone and one row per command, filled from
 * arg.sStatus and arg.sCnfgSt. disp() builds the view if needed, shows it and starts a load cycle.
 * Each refresh() poll then loads one status item, and after three successful items runShow redraws
 * every row on the UI thread and a counter of 10 is armed before the next cycle. Zone rows only
 * display state. Each command row has a mode button that opens a shared radio-button dialog
 * through cInq, and the confirmed mode is sent with arg.exeCmnd.mode for that row's index.
 */
package com.valdevio.tcont.Gsec;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.valdevio.tcont.R;
import com.valdevio.tcont.cInq;
import com.valdevio.tcont.cProc;
import com.valdevio.tcont.conv;
import com.valdevio.tcont.dInrface;
import com.valdevio.tcont.g;
import com.valdevio.tcont.inqInterface;

public class Status implements dInrface, View.OnClickListener {
	Zone[] zone; Cmnd[] cmnd;
	View view; int item; LinearLayout vl;

	/**
	 * Posted through g.activity.runOnUiThread from load(), so the row views are only touched on
	 * the UI thread whatever thread calls refresh().
	 */
	Runnable runShow = new Runnable() {
		@Override
		public void run() {
			for (int i = 0; i < arg.Zone.NO; i++) zone[i].show(i);
			for (int i = 0; i < arg.Cmnd.NO; i++) cmnd[i].show(i);
		}
	};

	/**
	 * Runs once per instance because view stays non-null afterwards. All zone rows are appended to
	 * vl before any command row, so zones always appear above commands.
	 */
	void init() {
		if (view == null) {
			view = g.make_view(R.layout.gsec_status);
			vl = view.findViewById(R.id.lGsec_status);
			zone = new Zone[arg.Zone.NO];
			cmnd= new Cmnd[arg.Cmnd.NO];
			for (int i = 0; i < arg.Zone.NO; i++) { zone[i] = new Zone(vl); }
			for (int i = 0; i < arg.Cmnd.NO; i++) {cmnd[i]= new Cmnd(vl, i); }
		}
	}

	/**
	 * item counts the status parts loaded in the current cycle. A failed load leaves item
	 * unchanged, so the same part is retried on the next refresh. Trace: successes at item 0, 1
	 * and 2 bring it to 3, which is above 2, so loading ends, item goes back to 0 and the rows are
	 * redrawn.
	 */
	boolean load() {
		if (arg.sStatus.load(item)) {
			if (++item > 2) {
				cProc.sLoading(false);
				cProc.sCounter(10);
				item = 0;
				g.activity.runOnUiThread(runShow);
			}
			return true;
		} else
			return false;
	}

	@Override
	public void disp() {
		init();
		cProc.show(view);
		cProc.sLoading(true);
		// Resets the part counter so a cycle interrupted earlier starts again from the first part.
		item = 0;
	}

	@Override
	public boolean refresh() {
		// While loading is set, each poll fetches the next part. Otherwise a fetch happens only
		// after the counter armed in load() has expired. The result of load() is ignored, and
		// refresh() always reports false.
		if (cProc.gLoading())
			load();
		else if (cProc.gCounterExpired(10))
			load();
		return false;
	}

	@Override
	public boolean back() { return false; }

	@Override
	public void onClick(View view) {
	}

	/**
	 * Inner class, so show() can read the enclosing screen's shared data. The row stays hidden
	 * until show() finds its zone enabled in the configuration.
	 */
	class Zone  {
		ConstraintLayout vl;
		TextView vtUser, vtName, vtSensor, vtSt, vtUserTime, vtSensTime;

		public Zone(LinearLayout parent) {
			parent.addView(vl = (ConstraintLayout) g.make_view(R.layout.gsec_status_zone));
			vl.setVisibility(View.GONE);
			vtName = vl.findViewById(R.id.tGsec_status_zone_name);
			vtSt = vl.findViewById(R.id.tGsec_status_zone_st);
			vtUser = vl.findViewById(R.id.tGsec_status_zone_user);
			vtUserTime = vl.findViewById(R.id.tGsec_status_zone_userTime);
			vtSensor = vl.findViewById(R.id.tGsec_status_zone_sensor);
			vtSensTime = vl.findViewById(R.id.tGsec_status_zone_sensTime);
		}

		/**
		 * no indexes both arg.sStatus.zone and arg.sCnfgSt.zone, so it must be below arg.Zone.NO.
		 * A disabled zone is only hidden and its old texts are kept.
		 */
		public void show(int no) {
			arg.Status.Zone stZone = arg.sStatus.zone[no];
			if (arg.sCnfgSt.zone[no].en) {
				vtName.setText(arg.sCnfgSt.zone[no].name);
				// No default branch, so a state value not listed leaves the previous label and
				// color in place.
				switch (stZone.st) {
					case arg.StDisabled:
						vtSt.setText("خاموش"); vtSt.setTextColor(0xff000000); break;
					case arg.StEnDelay:
						vtSt.setText("در حال فعال شدن");vtSt.setTextColor(0xff0000ff); break;
					case arg.StEnabled:
						vtSt.setText("فعال"); vtSt.setTextColor(0xff0000ff);break;
					case arg.StAlarmDelay:
						vtSt.setText("تاخیر آلارم!");vtSt.setTextColor(0xffffff00); break;
					case arg.StAlarm:
						vtSt.setText("آلارم !!!");vtSt.setTextColor(0xffff0000); break;
				}
				// A time of 0 means no user or sensor event is recorded, and a dash is shown
				// instead of a name and date. Both the event time and timeBase are divided by 60
				// before conv.time_date formats them.
				if (stZone.userTime != 0) {
					vtUser.setText(stZone.user);
					vtUserTime.setText(conv.time_date(stZone.userTime/60, arg.sStatus.timeBase/60));
				} else {
					vtUser.setText("-");
					vtUserTime.setText("-");
				}
				if (stZone.sensTime != 0) {
					vtSensor.setText(stZone.sensor);
					vtSensTime.setText(conv.time_date(stZone.sensTime/60, arg.sStatus.timeBase/60));
				} else {
					vtSensor.setText("-");
					vtSensTime.setText("-");
				}
				vl.setVisibility(View.VISIBLE);
			} else
				vl.setVisibility(View.GONE);
		}
	}

	/**
	 * Static nested class. Every row shares one mode dialog view and its four radio buttons, held
	 * in static fields.
	 */
	static class  Cmnd implements View.OnClickListener, inqInterface {
		ConstraintLayout vl;
		TextView vtName, vtSt,  vtUser, vtUserTime;
		Button vbMode;
		int no;
		/**
		 * Created by the first Cmnd constructor and reused by every later row. Because it is a
		 * single view, only one mode dialog can be open at a time.
		 */
		static View vModeEdit; static RadioButton vrModeActive, vrModeNormal, vrModeLock, vrModeFree;

		public Cmnd(LinearLayout parent, int no) {
			parent.addView(vl = (ConstraintLayout) g.make_view(R.layout.gsec_status_cmnd));
			vl.setVisibility(View.GONE);
			vtName = vl.findViewById(R.id.tGsec_status_cmnd_name);
			vtSt = vl.findViewById(R.id.tGsec_status_cmnd_on);
			vtUser = vl.findViewById(R.id.tGsec_status_cmnd_user);
			vtUserTime = vl.findViewById(R.id.tGsec_status_cmnd_time);
			vbMode = vl.findViewById(R.id.bGsec_status_cmnd_mode);
			vbMode.setOnClickListener(this);
			this.no = no;
			if (vModeEdit == null) {
				vModeEdit = g.make_view(R.layout.op_acc2_mode);
				vrModeActive = vModeEdit.findViewById(R.id.rAcc2_mode_active);
				vrModeNormal = vModeEdit.findViewById(R.id.rAcc2_mode_normal);
				vrModeLock = vModeEdit.findViewById(R.id.rAcc2_mode_lock);
				vrModeFree = vModeEdit.findViewById(R.id.rAcc2_mode_free);
			}
		}

		/**
		 * The state label is shown only for commands configured as double-state. Single-state
		 * commands hide it.
		 */
		public void show(int i) {
			arg.Status.Cmnd cmnd = arg.sStatus.cmnd[i];
			if (arg.sCnfgSt.cmnd[i].en) {
				vtName.setText(arg.sCnfgSt.cmnd[i].name);
				if (arg.sCnfgSt.cmnd[i].doubleState) {
					vtSt.setVisibility(View.VISIBLE);
					if (cmnd.st)
						vtSt.setText("=روشن");
					else
						vtSt.setText("=خاموش");
				} else {
					vtSt.setVisibility(View.GONE);
				}
				// Like the zone states, a mode not listed in the switch leaves the button's
				// previous text and color unchanged.
				switch (cmnd.mode) {
					case arg.ModeFree:
						vbMode.setTextColor(0xff00ff00);
						vbMode.setText("آزاد");
						break;
					case arg.ModeLock:
						vbMode.setTextColor(0xffff0000);
						vbMode.setText("قفل");
						break;
					case arg.ModeActive:
						vbMode.setTextColor(0xff00ff00);
						vbMode.setText("اکتیو");
						break;
					case arg.ModeNormal:
						vbMode.setTextColor(0xff000000);
						vbMode.setText("عادی");
						break;
				}
				vtUser.setText(cmnd.user);
				// Unlike the zone rows, there is no zero check here, so a zero userTime is still
				// formatted as a date.
				vtUserTime.setText(conv.time_date(cmnd.userTime/60, arg.sStatus.timeBase/60));
				vl.setVisibility(View.VISIBLE);
			} else {
				vl.setVisibility(View.GONE);
			}
		}

		@Override
        public void onClick(View view) {
			// Checks the radio button that matches the command's current mode before showing the
			// dialog, so the dialog opens on the live setting. This object is passed as the
			// callback that receives inqRes.
			if (view.getId() == R.id.bGsec_status_cmnd_mode) {
				switch (arg.sStatus.cmnd[no].mode) {
					case arg.ModeFree:
						vrModeFree.setChecked(true);
						break;
					case arg.ModeLock:
						vrModeLock.setChecked(true);
						break;
					case arg.ModeActive:
						vrModeActive.setChecked(true);
						break;
					case arg.ModeNormal:
						vrModeNormal.setChecked(true);
						break;
				}
				cInq.reqView("تنظیم مد فرمان:", 0, vModeEdit, 10, this);
			}
		}

		@Override
        public void inqRes(int req, boolean res) {
			if (res) {
				if (vrModeNormal.isChecked())
					arg.exeCmnd.mode(arg.ModeNormal, no);
				else if (vrModeLock.isChecked())
					arg.exeCmnd.mode(arg.ModeLock, no);
				else if (vrModeFree.isChecked())
					arg.exeCmnd.mode(arg.ModeFree, no);
				else if (vrModeActive.isChecked())
					arg.exeCmnd.mode(arg.ModeActive, no);
			}
		}
	}
}
