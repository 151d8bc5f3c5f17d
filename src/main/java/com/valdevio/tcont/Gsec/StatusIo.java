/*
 * Shows one row per entry of arg.sStatusIO, each labeled as a relay or a sensor with a text and
 * icon for its state. After disp(), refresh() is polled. While loading, it fetches the data in two
 * steps, at offsets 0 and 10, then posts show() to the UI thread and arms a counter of 10 before
 * the next fetch. Row views are created once in init(), start hidden, and are shown or hidden by
 * show() according to each entry's type.
 */
package com.valdevio.tcont.Gsec;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.valdevio.tcont.R;
import com.valdevio.tcont.cProc;
import com.valdevio.tcont.dInrface;
import com.valdevio.tcont.g;

public class StatusIo implements dInrface {
	/**
	 * All row arrays are sized from arg.sStatusIO.length when the object is created, so that array
	 * must already exist and keep its length.
	 */
	ConstraintLayout[] vlItem = new ConstraintLayout[arg.sStatusIO.length];
	TextView[] vtTitle = new TextView[arg.sStatusIO.length], vtName = new TextView[arg.sStatusIO.length],  vtStatus = new TextView[arg.sStatusIO.length];
	View view;int item; LinearLayout vlParent;

	Runnable runShow = new Runnable() {
		@Override
		public void run() {
			show();
		}
	};

	void init() {
		if (view == null) {
			view = g.make_view(R.layout.gsec_status_io);
			vlParent = view.findViewById(R.id.lGsec_statusIo);
			for (int i = 0; i < vlItem.length; i++) {
				vlItem[i] = (ConstraintLayout) g.make_view(R.layout.gsec_status_io_item);
				vlItem[i].setVisibility(View.GONE);
				vtTitle[i] = (TextView)vlItem[i].findViewById(R.id.tGsec_statusIo_title);
				vtName[i] = (TextView)vlItem[i].findViewById(R.id.tgsec_statusIo_name);
				vtStatus[i]= (TextView)vlItem[i].findViewById(R.id.tGsec_statusIo_st);

				vlParent.addView((vlItem[i]));
			}
		}
	}

	/**
	 * Loads in steps of 10 starting at item. A failure keeps item, so the same step is retried.
	 * Trace: a success at 0 gives 10, which is below 20, and a success at 10 gives 20, which ends
	 * the cycle and triggers show().
	 */
	boolean load() {
		if (arg.StatusIO.load(item)) {
			if ((item += 10) >= 20) {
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
		item = 0;
	}

	@Override
	public boolean refresh() {
		if (cProc.gLoading())
			load();
		else
			if (cProc.gCounterExpired(10))
				load();
		return false;
	}

	@Override
	public boolean back() { return false; }

	void show() {
		for (int i =0; i< vlItem.length; i++) {
			arg.StatusIO st = arg.sStatusIO[i];
			// Type 1 is shown as a relay with two states, and type 2 as a sensor with three. Any
			// other type hides the row.
			if (st.type ==1) {  // relay
				vtTitle[i].setText("رله: ");
				vtName[i].setText(st.name);
				// For relays, only a status of 0 counts as off. Any other value is shown as on
				// with the tick icon.
				if (st.status == 0) {
					vtStatus[i].setText("خاموش");
					vtStatus[i].setCompoundDrawablesWithIntrinsicBounds(0,0, R.drawable.cross_20,0);
				} else {
					vtStatus[i].setText("روشن");
					vtStatus[i].setCompoundDrawablesWithIntrinsicBounds(0,0, R.drawable.tick_20,0);
				}
				vlItem[i].setVisibility(View.VISIBLE);
			}else
			if (st.type ==2) {  // sensor
				vtTitle[i].setText("سنسور: ");
				vtName[i].setText(st.name);
				if (st.status ==0) {
					vtStatus[i].setText("غیر فعال");
					vtStatus[i].setCompoundDrawablesWithIntrinsicBounds(0,0, R.drawable.cross_20,0);
				} else if (st.status ==1) {
					vtStatus[i].setText(" فعال");
					vtStatus[i].setCompoundDrawablesWithIntrinsicBounds(0,0, R.drawable.tick_20,0);
				} else {
					vtStatus[i].setText("در حال فعال شدن ...");
					vtStatus[i].setCompoundDrawablesWithIntrinsicBounds(0,0, R.drawable.warning_20,0);
				}
				vlItem[i].setVisibility(View.VISIBLE);
			} else
				vlItem[i].setVisibility(View.GONE);
		}
	}
}
