/*
 * Shows a read-only monitor for one command or zone at a time, as picked in the browse bar, with
 * its state, last sensor event, last user and relay. disp builds the screen and raises the loading
 * flag. refresh is then polled: while loading it retries load until the status for the item
 * arrives, and later it reloads every time the counter expires or the chosen item changes. load
 * only posts runShow to the UI thread, which reads arg.sStatus[item] and fills every text view and
 * icon.
 */
package com.valdevio.tcont.sec2;

import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.valdevio.tcont.R;
import com.valdevio.tcont.browse_class;
import com.valdevio.tcont.cProc;
import com.valdevio.tcont.conv;
import com.valdevio.tcont.dInrface;
import com.valdevio.tcont.g;
import com.valdevio.tcont.user_strct;

public class monitor implements dInrface {

	View view;
	private int item;
	final String TxtStatus = "وضعیت: ";
	final String TxtLogSensor = "آخرین رویداد سنسورها: ";
	final String TxtLogUser = "آخرین کاربر: ";
	final String TxtRelay = "رله ها ";
	TextView vtSt, vtLogSensor, vtLogUser, vtSensor, vtRelay;
	browse_class cBrowse = new browse_class();

	/**
	 * Builds the view and looks up its widgets only on the first call, so later disp calls reuse
	 * the same widgets and browse bar.
	 */
	void init() {
		if (view == null) {
			view = g.make_view(R.layout.op_sec_monitor);
			vtLogUser = (TextView) view.findViewById(R.id.tSec_mon_logUser);
			vtSensor = (TextView) view.findViewById(R.id.tSec_mon_sens);
			vtLogSensor = (TextView) view.findViewById(R.id.tSec_mon_logSensor);
			vtSt = (TextView) view.findViewById(R.id.tSec_mon_st);
			vtRelay = (TextView) view.findViewById(R.id.tSec_mon_rel);

			cBrowse = new browse_class();
			cBrowse.sMax(arg.cmnd.NO);
		}

	}

	boolean load() {
		// If no status for this item is available yet, returns false so refresh keeps the loading
		// flag raised and tries again.
		if (!arg.status.get(item)) {
			return false;
		}
		g.activity.runOnUiThread(runShow);
		return true;
	}

	Runnable runShow = new Runnable() {

		public void run() {
			arg.status status = arg.sStatus[item];
			cBrowse.sName(arg.sStatus[item].name);
			cBrowse.sEnabled(arg.sStatus[item].enabled);
			// A disabled item shows placeholders and cross icons, and returns early so none of the
			// fields below are read.
			if (!status.enabled) {
				cBrowse.sItem("فرمان / زون " + (item + 1));
				vtSt.setText("وضعیت: -");
				vtSt.setTextColor(Color.BLACK);
				vtLogSensor.setText("آخرین رویداد سنسورها: -");
				vtLogUser.setText("آخرین کاربر: -");
				vtSensor.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.cross_20, 0);
				vtRelay.setText(TxtRelay);
				vtRelay.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.cross_20, 0);
				return;
			}

			// Zones report alarm first, then armed or not; commands report on or off only when
			// doubleState is set.
			if (status.typeZone) {
				cBrowse.sItem("  زون " + (item + 1));
				if (status.st) {
					vtSt.setText("وضعیت: آلارم !!!");
					vtSt.setTextColor(Color.RED);
				}
				else {
					if (status.active) {
						vtSt.setText("وضعیت:  فعال");
						vtSt.setTextColor(Color.GREEN);
					}
					else {
						vtSt.setText("وضعیت:  غیر فعال");
						vtSt.setTextColor(Color.BLACK);
					}
				}

			}
			else {
				cBrowse.sItem("  فرمان " + (item + 1));
				if (status.doubleState) {
					if (status.st) {
						vtSt.setText("وضعیت:  روشن ");
						vtSt.setTextColor(Color.GREEN);
					}
					else {
						vtSt.setText("وضعیت:  خاموش");
						vtSt.setTextColor(Color.BLACK);
					}
				}
				else {
					vtSt.setText("-");
					vtSt.setTextColor(Color.BLACK);
				}
			}
			// A time of 0 means there is no event to show.
			if (status.logSensorTime == 0) {
				vtLogSensor.setText("آخرین رویداد سنسورها: -");
			}
			else {
				String str;
				// numbers from 18 on are RF sensors
				if (status.logSensorNo < 18) {
					str = "آخرین رویداد سنسورها: \n" + "سنسور شماره: "
							+ (status.logSensorNo + 1);
				}
				else {
					str = "آخرین رویداد سنسورها: \n" + "سنسور RF شماره: "
							+ (status.logSensorNo - 18
									+ 1);
				}

				str += "\n"
						+ conv.timeElapsed2Str(status.ontime
								- status.logSensorTime) + " قبل ";
				vtLogSensor.setText(str);
			}
			if (status.logUserTime == 0) {
				vtLogUser.setText("آخرین کاربر: -");
			}
			else {
				String txt = TxtLogUser + status.logUserName
						+ "\n";
				txt += "نوع کاربر : "
						+ arg.inputType.gName(status.logUserType)
						+ "\n";
				// The row number is added only for indexes below user_strct.No.
				if (status.logUserNo < user_strct.No) {
					txt += "شماره ردیف: " + (status.logUserNo + 1)
							+ "\n";
				}
				txt += conv.timeElapsed2Str(status.ontime
						- status.logUserTime)
						+ " قبل";
				vtLogUser.setText(txt);
			}
			// State 1 shows a warning icon, 2 and 3 a tick, and any other value a cross.
			switch (status.sensorState) {
				case 1:
					vtSensor.setCompoundDrawablesWithIntrinsicBounds(0, 0,
							R.drawable.warning_20, 0);
					break;
				case 2:
				case 3:
					vtSensor.setCompoundDrawablesWithIntrinsicBounds(0, 0,
							R.drawable.tick_20, 0);
					break;
				default:
					vtSensor.setCompoundDrawablesWithIntrinsicBounds(0, 0,
							R.drawable.cross_20, 0);
					break;
			}

			if (status.relay) {
				vtRelay.setCompoundDrawablesWithIntrinsicBounds(0, 0,
						R.drawable.tick_20, 0);
				String str = TxtRelay;
				// A relayTime of 0 leaves out the remaining-time line.
				if (status.relayTime != 0) {
					str += "\nزمان باقیمانده:"
							+ conv.timer_str(status.relayTime);
				}
				vtRelay.setText(str);
			}
			else {
				vtRelay.setText(TxtRelay);
				vtRelay.setCompoundDrawablesWithIntrinsicBounds(0, 0,
						R.drawable.cross_20, 0);
			}
		}
	};

	@Override
	public void disp() {

		if (view == null) {
			init();
		}
		cBrowse.disp();
		cBrowse.sTitle("نظارت");
		cBrowse.sItem("-");
		// Name and enabled controls are turned off because this screen only displays status.
		cBrowse.vName.setEnabled(false);
		cBrowse.vEnabled.setEnabled(false);
		cProc.showNext(view);
		// Starts at the first item and raises the loading flag so the next refresh fetches it.
		item = 0;
		cProc.sLoading(true);
	}

	@Override
	public boolean back() {
		return false;
	}

	@Override
	public boolean refresh() {
		// Always returns false; while loading it keeps calling load until it succeeds.
		if (cProc.gLoading()) {
			if (load()) {
				cProc.sLoading(false);
			}
		}
		else {
			// Reloads the current item whenever the counter reaches 10, keeping the shown status
			// current.
			if (cProc.gCounterExpired(10)) {
				load();
			}
			// A new item in the browse bar raises the loading flag so the next call loads that
			// item.
			if (cBrowse.gItem() != item) {
				item = cBrowse.gItem();
				cProc.sLoading(true);
			}
		}
		return false;
	}
}
