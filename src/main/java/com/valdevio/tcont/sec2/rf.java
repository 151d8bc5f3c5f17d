/*
 * Edits the RF entries one at a time: the browse bar picks an index, and a type spinner chooses
 * off, relay, sensor or button. A relay uses a panel with a command and an on-time, while sensor
 * and button share a panel with only a command. disp raises the loading flag; refresh polls, loads
 * the entry through arg.sRf[item].load and posts runShow to the UI thread, then handles item
 * changes, save/load/clear buttons and the relay test button. save builds a new arg.rf from the
 * widgets, keeping the stored code bytes, and writes it with entry.save(item).
 */
package com.valdevio.tcont.sec2;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;

import com.valdevio.tcont.R;
import com.valdevio.tcont.browse_class;
import com.valdevio.tcont.but_class;
import com.valdevio.tcont.cProc;
import com.valdevio.tcont.conv;
import com.valdevio.tcont.dInrface;
import com.valdevio.tcont.g;
import com.valdevio.tcont.obj_cmnd;
import com.valdevio.tcont.obj_relTiming;

public class rf implements dInrface, AdapterView.OnItemSelectedListener {
	View view;
	private browse_class cBrowse;
	private int item;
	relay sRelay;
	sensor sSensor;
	int but;
	Spinner vsType;
	private but_class cBut;
	/**
	 * The position in this list is stored as the entry type by save and set back from the type by
	 * runShow, so its order fixes what each position means.
	 */
	String[] Types = { "خاموش", "رله", "سنسور", "دگمه" };

	@Override
	public void onItemSelected(AdapterView<?> parent, View selectedView, int position,
			long id) {
		// Both panels are hidden first, so position 0 leaves none visible.
		sRelay.vl.setVisibility(View.GONE);
		sSensor.vl.setVisibility(View.GONE);
		switch (position) {
			case 1:
				// When the chosen type differs from the stored one, the panel is reset to defaults
				// instead of showing values kept for another type.
				if (arg.sRf[item].type != arg.rf.TypeRelay) {
					sRelay.clear();
				}
				sRelay.show();
				break;
			case 2:
				if (arg.sRf[item].type != arg.rf.TypeSensor) {
					sSensor.clear();
				}
				sSensor.show();
				break;
			// Buttons reuse the sensor panel, since both only need a command.
			case 3:
				if (arg.sRf[item].type != arg.rf.TypeBut) {
					sSensor.clear();
				}
				sSensor.show();
				break;
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}

	void init() {

		view = g.make_view(R.layout.op_sec_rf);

		sRelay = new relay();
		sSensor = new sensor();
		sRelay.init(view);
		sSensor.init(view);

		vsType = (Spinner) view.findViewById(R.id.sSec_rf_type);
		vsType.setAdapter(new ArrayAdapter(g.activity,
				R.layout.s_text, Types));
		vsType.setOnItemSelectedListener(this);

		cBrowse = new browse_class();
		cBrowse.sNameInvisible();
		cBrowse.sMax(arg.rf.NO);
		cBut = new but_class();

	}

	private boolean load() {
		// Returns false while the entry has not loaded, so refresh keeps the loading flag raised.
		if (arg.sRf[item].load(item)) {
			g.activity.runOnUiThread(runShow);
			return true;
		}
		return false;
	}

	/**
	 * Resets the form to off and disabled with default panel values; nothing is written until
	 * save.
	 */
	Runnable runClear = new Runnable() {

		public void run() {
			cBrowse.sEnabled(false);
			vsType.setSelection(0);
			sSensor.vl.setVisibility(View.GONE);
			sRelay.vl.setVisibility(View.GONE);
			sSensor.clear();
			sRelay.clear();
		}
	};
	Runnable runShow = new Runnable() {

		public void run() {
			// The index is shown 1-based.
			cBrowse.sItem(String.valueOf(item + 1));
			cBrowse.sEnabled(arg.sRf[item].en);

			sRelay.vl.setVisibility(View.GONE);
			sSensor.vl.setVisibility(View.GONE);
			switch (arg.sRf[item].type) {
				case arg.rf.TypeOff:
					vsType.setSelection(0);
					break;
				case arg.rf.TypeRelay:

					vsType.setSelection(1);
					sRelay.show();
					break;

				case arg.rf.TypeSensor:
					vsType.setSelection(2);
					sSensor.show();
					break;

				case arg.rf.TypeBut:
					vsType.setSelection(3);
					sSensor.show();
					break;
			}
		}
	};

	private boolean save() {
	   // A fresh entry is built from the widgets; ton starts at 0 and is set only by the relay
	   // panel.
	   arg.rf entry=new arg.rf();

		entry.en=cBrowse.gEnabled();
		entry.type=vsType.getSelectedItemPosition();
		entry.ton=0;
		// The first 3 code bytes are kept from the stored entry so editing the form does not
		// change the code.
		conv.arrayCopy(arg.sRf[item].code,0,entry.code,0,3);
		switch(entry.type){
			case arg.rf.TypeRelay:
				if(!sRelay.save(entry)) return false;
				break;
			case arg.rf.TypeSensor:
			case arg.rf.TypeBut:
				if(!sSensor.save(entry)) return false;
				break;
			default:
				// Off entries have their whole code cleared.
				conv.arraySet(entry.code,0,(byte)0,entry.code.length);
				break;
		}
		return entry.save(item);
	}

	@Override
	public void disp() {

		if (view == null) {
			init();
		}
		cBrowse.disp();
		cBrowse.sTitle("RF");

		cProc.showNext(view);
		cBut.disp();
		item = 0;
		cProc.sLoading(true);
		// Besides the loading flag, the shared process counter is set to 3.
		cProc.sCounter(3);
	}

	@Override
	public boolean back() {
		return false;
	}

	@Override
	public boolean refresh() {
		if (cProc.gLoading()) {
			if (load()) {
				cProc.sLoading(false);
			}
		}
		else {
			if (item != cBrowse.gItem()) {
				item = cBrowse.gItem();
				cProc.sLoading(true);
			}

			switch (cBut.gBut()) {
				// After a successful save the entry is reloaded so the form shows what was stored.
				case save:
					if (save()) {
						cProc.sLoading(true);
					}
					break;
				case load:
					cProc.sLoading(true);
					break;
				case clear:
					g.activity.runOnUiThread(runClear);
					break;
			}
			// The test click is only recorded by onClick; here the test is sent for the current
			// item and but is reset to -1 so each click sends it once.
			if (but == R.id.bSec_rf_rel_tst) {
				arg.rf.tst(item);
				but = -1;
			}
		}
		return false;
	}

	/**
	 * Relay panel: command selector, test button and on-time editor, filled from arg.sRf[item].
	 */
	class relay implements View.OnClickListener {
		obj_cmnd cmndBtn;
		RelativeLayout vl;
		obj_relTiming cTiming;

		void init(View view) {

			vl = (RelativeLayout) view.findViewById(R.id.lSec_rf_rel);
			vl.setVisibility(View.GONE);
			cmndBtn = new obj_cmnd((Button) view
					.findViewById(R.id.bSec_rf_rel_cmnd), "فرمانها/زونها");
			view.findViewById(R.id.bSec_rf_rel_tst).setOnClickListener(this);

			cTiming = new obj_relTiming((FrameLayout) view
					.findViewById(R.id.fSec_rf_relTime));

		}

		void clear() {
			// Defaults are command value 1 and a timing of zero.
			cmndBtn.disp(arg.cmnd.gNames(), 1);
			cTiming.show(0, 0, 0);
		}

		void show() {
			// Only the on-time is used for RF relays, so the alternative timing function is turned
			// off before showing.
			cTiming.alternativeFunctionDisable();
			cmndBtn.disp(arg.cmnd.gNames(), arg.sRf[item].cmd);
			cTiming.show(arg.sRf[item].ton, 0, 0);
			vl.setVisibility(View.VISIBLE);
		}

		boolean save(arg.rf entry) {
			// Writes the chosen command and on-time into the caller's entry; it always returns
			// true.
			entry.cmd = (int) cmndBtn.getVal();
			entry.ton = cTiming.getTon();
			return true;
		}

		public void onClick(View v) {
			but = v.getId();
		}
	}

	class sensor {
		RelativeLayout vl;
		obj_cmnd cmndBtn;

		void init(View view) {
			vl = (RelativeLayout) view.findViewById(R.id.lSec_rf_sensor);
			vl.setVisibility(View.GONE);
			cmndBtn = new obj_cmnd((Button) view
					.findViewById(R.id.bSec_rf_sens_cmnd), "فرمانها/زونها");
		}

		/**
		 * Resets the command selector to value 1.
		 */
		void clear() {
			cmndBtn.disp(arg.cmnd.gNames(), 1);
		}

		void show() {
			cmndBtn.disp(arg.cmnd.gNames(), arg.sRf[item].cmd);
			vl.setVisibility(View.VISIBLE);
		}

		boolean save(arg.rf entry) { // entry is modified in this procedure
			entry.cmd = (int) cmndBtn.getVal();
			return true;
		}
	}
}
