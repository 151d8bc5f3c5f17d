/*
 * Drives a browse panel with next, previous and item buttons. A click only records which button
 * was pressed and, for next and previous, moves item cyclically within 0 to max-1. Callers set max
 * with sMax, then read the press with gBut and the position with gItem. The setters and getters
 * move text and the enabled flag between the caller and the views.
 */
package com.valdevio.tcont;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

public class browse_class implements View.OnClickListener {
	View view;

	enum enBut {
		next, perv, load, nul
	}

	public TextView vName;
	public TextView vLableName;
	public CheckBox vEnabled;

	TextView vTitle;
	enBut but;
	/**
	 * Stays -1 until sMax is called; with -1, next always wraps item back to 0.
	 */
	int max = -1;
	int item = 0;
	Button vItem;

	public browse_class() {
		view = g.make_view(R.layout.s_browse);
		view.findViewById(R.id.bBrowse_next).setOnClickListener(this);
		view.findViewById(R.id.bBrowse_perv).setOnClickListener(this);
		vItem = (Button) view.findViewById(R.id.bBrowse_item);
		vItem.setOnClickListener(this);
		vTitle = (TextView) view.findViewById(R.id.tBrowse_title);
		vName = (TextView) view.findViewById(R.id.tBrowse_name);

		vLableName = (TextView) view.findViewById(R.id.tBrowse_nameLable);

		vEnabled = (CheckBox) view.findViewById(R.id.cBrowse_enabled);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bBrowse_next:
			but = enBut.next;
			// Example with max 3: next from item 2 gives 3, which is >= 3, so it wraps to 0;
			// previous from 0 gives -1 and wraps to 2.
			item++;
			if (item >= max)
				item = 0;
			break;
		case R.id.bBrowse_perv:
			but = enBut.perv;
			item--;
			if (item < 0)
				item = max - 1;
			break;
		case R.id.bBrowse_item:
			but = enBut.load;
			break;
		}
	}

	public void disp() {
		sTitle("");
		sItem("?");
		clear();
		cProc.show(view);
		// Clearing but here keeps a press from an earlier display from being reported.
		but = enBut.nul;
	}

	public void clear() {
		sName("");
		sEnabled(false);
	}

	public int gItem() {
		return item;
	}

	public void sMax(int max) {
		// A new range always restarts browsing at the first item.
		item = 0;
		this.max = max;
	}

	public void sName(String n) {
		vName.setText(n);
	}
	
	
	public void sNameInvisible() {
		// Unlike the other setters, this posts its changes through runOnUiThread, so it can be
		// called from another thread.
		g.activity.runOnUiThread(new Runnable() {
			public void run() {
				vName.setVisibility(View.GONE);
				vLableName.setVisibility(View.GONE);
			}
		});

	}


	public void sEnabled(boolean e) {
		vEnabled.setChecked(e);
	}

	public void sTitle(String n) {
		vTitle.setText(n);
	}

	public void sItem(String t) {
		vItem.setText(t);
	}

	public boolean gEnabled() {
		return vEnabled.isChecked();
	}

	public String gName() {
		return vName.getText().toString();
	}

	// returns the last pressed button and resets it
	public enBut gBut() {
		// Reading the press consumes it, so each click is reported once and later calls return nul
		// until the next click.
		enBut rt = but;
		but = enBut.nul;
		return rt;
	}

}
