/*
 * Edits the stored settings of one IO channel, picked by index from arg.sIo. The channel's type is
 * chosen in a spinner, and this shows the relay, Wiegand or sensor panel. Each refresh call either
 * loads the current channel or handles the browse selection and the save, load and clear buttons.
 * Loading is driven by the cProc loading flag: setting it makes the next refresh read
 * arg.sIo[item] and post runShow to fill the widgets on the UI thread. save builds a new arg.io
 * from the visible widgets and writes it back with the channel index.
 */
package com.valdevio.tcont.Acc2;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.Spinner;

import com.valdevio.tcont.R;
import com.valdevio.tcont.browse_class;
import com.valdevio.tcont.but_class;
import com.valdevio.tcont.cProc;
import com.valdevio.tcont.comm.cMas;
import com.valdevio.tcont.conv;
import com.valdevio.tcont.dInrface;
import com.valdevio.tcont.g;
import com.valdevio.tcont.obj_cmnd;
import com.valdevio.tcont.obj_relTiming;

public class io implements dInrface,AdapterView.OnItemSelectedListener {
	private browse_class cBrowse;
	private but_class cBut;
	View view;
	Spinner vsType;
	sensor sSensor;
	relay sRelay;
	wig sWig;
	/**
	 * Index of the shown channel in arg.sIo. disp resets it to 0, and refresh follows
	 * cBrowse.gItem.
	 */
	private int item;


	/**
	 * Hides all three panels and then shows the one for the spinner position: 1 shows relay, 3
	 * shows Wiegand, and 2 and 4 both show the sensor panel. Each show() refills its panel from
	 * the stored arg.sIo[item], so changing type drops any unsaved panel edits.
	 */
	@Override
	public void onItemSelected(AdapterView<?> parent,
							   View view, int pos, long id) {
		sRelay.relayLayout.setVisibility(View.GONE);
		sWig.wiegandLayout.setVisibility(View.GONE);
		sSensor.sensorLayout.setVisibility(View.GONE);

		switch (pos) {
			case 1:
				sRelay.show();
				break;

			case 3:
				sWig.show();
				break;

			case 2:
			case 4:
				sSensor.show();
				break;
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}

	/**
	 * The position in this array is the type value. save stores getSelectedItemPosition() directly
	 * as iop.type, and runShow maps types back to these positions, so reordering entries changes
	 * what gets saved.
	 */
	String[] Types = {"خاموش" , "رله", "سنسور","ویگند ","دو سنسور"};



	class relay{
		RelativeLayout relayLayout;
		obj_cmnd relayCmnd;
		obj_relTiming relTiming;

		//************ init
		void init(View v){
			relayLayout=(RelativeLayout) v.findViewById(R.id.lAcc2_io_rel);
			relayLayout.setVisibility(View.GONE);
			relayCmnd=new obj_cmnd((Button) v.findViewById(R.id.bAcc2_io_rel_cmnd),"فرمانها");
			relTiming=new obj_relTiming((FrameLayout)v.findViewById(R.id.fAcc2_io_rel_timing));
		}

		//************ clear
		void clear(){
			// Resets the command button to value 1 and all relay timings to zero; nothing is
			// written to arg.sIo.
			relayCmnd.disp(arg.cmnd.gNames(),1);
			relTiming.show(0,0,0);
		}
		//************ show
		void show(){
			arg.io iop= arg.sIo[item];
			relayCmnd.disp(arg.cmnd.gNames(),iop.sRelay.cmd);
			relTiming.show(iop.sRelay.ton,iop.sRelay.toff,iop.sRelay.rep);
			relayLayout.setVisibility(View.VISIBLE);
		}
		//************ Save
		boolean save(arg.io iop){
 
			// Relay fields are never validated, so this save always succeeds.
			iop.sRelay.cmd=(int) relayCmnd.getVal();
			iop.sRelay.toff=relTiming.getToff();
			iop.sRelay.ton=relTiming.getTon();
			iop.sRelay.rep=relTiming.getRep();
			return true;
		}
	}

	class sensor{
		RelativeLayout sensorLayout;
		Spinner vsCmd;

		EditText vtDelayActive ,vtDelayInActive;
		RadioButton vrHigh,vrLow;
		CheckBox vc2state;
		//************ init
		void init(View v){
			sensorLayout=(RelativeLayout) v.findViewById(R.id.lAcc2_io_sensor);
			sensorLayout.setVisibility(View.GONE);
			vsCmd=(Spinner) v.findViewById(R.id.sAcc2_io_sens_cmd);

			vtDelayActive=(EditText) v.findViewById(R.id.tAcc2_io_sens_delayActive);
			vtDelayInActive=(EditText) v.findViewById(R.id.tAcc2_io_sens_delayInActive);
			vrHigh=(RadioButton) v.findViewById(R.id.rAcc2_io_sens_aciveH);
			vrLow=(RadioButton) v.findViewById(R.id.rAcc2_io_sens_aciveL);
			vc2state=(CheckBox) v.findViewById(R.id.cAcc2_io_sens_2state);
		}
		//************ clear
		void clear(){

			// The command list is filled before setSelection so the index has entries to select.
			arg.cmnd.spinner_set(vsCmd,true,false);
			vsCmd.setSelection(0);

			vtDelayActive.setText("0");
			vtDelayInActive.setText("0");

			vc2state.setChecked(false);
			vrLow.setChecked(true);
		}

		//************ show
		void show(){
			arg.cmnd.spinner_set(vsCmd,true,false);
			vsCmd.setSelection(arg.sIo[item].sSensor.cmd);

			// Delays are held as whole tenths; a stored 25 is shown as "2.5".
			vtDelayActive.setText(String.valueOf(arg.sIo[item].sSensor.delayActive/10f));
			vtDelayInActive.setText(String.valueOf(arg.sIo[item].sSensor.delayInActive/10f));

			if (arg.sIo[item].sSensor.activeH)
				vrHigh.setChecked(true);
			else
				vrLow.setChecked(true);

			vc2state.setChecked(arg.sIo[item].sSensor.doubleState);
			sensorLayout.setVisibility(View.VISIBLE);
		}
		//************ Save
		boolean save(arg.io iop){
			iop.sSensor.cmd= arg.cmnd.spinner_get(vsCmd);
			float tmp;
			tmp=conv.str2float(vtDelayActive.getText().toString());
			// Negative delays are rejected with a toast; others are multiplied by 10 and
			// truncated, so 1.25 becomes 12.
			if (tmp<0){
				g.toastShow("مقدار تاخیر 1 نامعتبر است");
				return false;
			}
			// delays are stored in tenths of the entered value
			iop.sSensor.delayActive =(int) (tmp*10);
			tmp=conv.str2float(vtDelayInActive.getText().toString());
			if (tmp<0){
				g.toastShow("مقدار تاخیر 0 نامعتبر است");
				return false;
			}
			iop.sSensor.delayInActive =(int) (tmp*10);
			iop.sSensor.activeH = vrHigh.isChecked();
			iop.sSensor.doubleState= vc2state.isChecked();
			return true;
		}
	}

	class wig{
		RelativeLayout wiegandLayout;
		Spinner vsCmd;
		RadioButton radio26Bit,radio34Bit;
		//************ init
		void init(View v){
			wiegandLayout=(RelativeLayout) v.findViewById(R.id.lAcc2_io_wig);
			wiegandLayout.setVisibility(View.GONE);
			vsCmd=(Spinner) v.findViewById(R.id.sAcc2_io_wig_cmd);
			radio26Bit=(RadioButton) v.findViewById(R.id.rAcc2_io_wig_26bit);
			radio34Bit=(RadioButton) v.findViewById(R.id.rAcc2_io_wig_34bit);
		}
		//************ show
		void show(){
			arg.cmnd.spinner_set(vsCmd,true,false);
			vsCmd.setSelection(arg.sIo[item].sWig.cmd);
			// b26 false means the 34-bit option is selected.
			if (arg.sIo[item].sWig.b26)
				radio26Bit.setChecked(true);
			else
				radio34Bit.setChecked(true);
			wiegandLayout.setVisibility(View.VISIBLE);
		}
		//************ clear
		void clear(){
			arg.cmnd.spinner_set(vsCmd,true,false);
			radio26Bit.setChecked(true);
			vsCmd.setSelection(0);
		}
		//************ Save
		boolean save(arg.io iop){
			iop.sWig.cmd=arg.cmnd.spinner_get(vsCmd);
			iop.sWig.b26= radio26Bit.isChecked();
			return true;
		}
	}


	/**
	 * Builds the view only once, guarded by view being null; cBrowse is limited to arg.io.NO
	 * channels.
	 */
	public void init(){	if (view==null){
		view= g.make_view(R.layout.op_acc2_io);
		vsType=(Spinner) view.findViewById(R.id.sAcc2_io_type);
		vsType.setAdapter(new ArrayAdapter(g.activity, R.layout.s_text,  Types));
		vsType.setOnItemSelectedListener(this);
		sRelay=new relay();
		sWig=new wig();
		sSensor=new sensor();
		sWig.init(view);
		sSensor.init(view);
		sRelay.init(view);
		cBrowse =new browse_class();
		cBrowse.sNameInvisible();
		cBrowse.sMax(arg.io.NO);
		cBut=new but_class();
	}
	}


	/**
	 * Reads the current channel; only on success is runShow posted to the UI thread.
	 */
	private  boolean load(){
		if (arg.sIo[item].load(item)) {

			g.activity.runOnUiThread(runShow);
			return true;
		}
		return false;
	}

	/**
	 * Sets item to 0 and raises the loading flag, so the next refresh loads the first channel.
	 */
	@Override
	public void disp() {
		if (view==null)
			init();
		cBrowse.disp();
		cBrowse.sTitle("IO");
		cProc.showNext(view);
		cBut.disp();
		item=0;
		cProc.sLoading(true);
		cProc.sCounter(3);
	}

	@Override
	public boolean refresh() {
		if (cProc.gLoading()){
			if (load())
				cProc.sLoading(false);
		}
		else{
			// Selecting another channel sets the loading flag, so the next refresh reads it.
			if (item!= cBrowse.gItem()){
				item= cBrowse.gItem();
				cProc.sLoading(true);
			}

			switch (cBut.gBut()) {
				case save:
					// After a successful save, loading is raised again so the widgets show what
					// was actually stored.
					if (save())
						cProc.sLoading(true);
					break;
				case load:
					cProc.sLoading(true);
					break;
				case clear:
					g.activity.runOnUiThread(runClear);
					break;
			}
		}
		return false;
	}


	/**
	 * Resets the widgets to defaults and disables the channel in cBrowse; nothing is stored until
	 * save is pressed.
	 */
	Runnable runClear = new Runnable() {
		@Override
		public void run() {
			cBrowse.sEnabled(false);
			vsType.setSelection(0);
			sSensor.sensorLayout.setVisibility(View.GONE);
			sRelay.relayLayout.setVisibility(View.GONE);
			sWig.wiegandLayout.setVisibility(View.GONE);

			sSensor.clear();
			sRelay.clear();
			sWig.clear();
		}
	};

	Runnable runShow = new Runnable() {
		@Override
		public void run() {
			arg.io iop= arg.sIo[item];
			// Labels by index: 0–3 are inputs, 4–15 are IO and 16 up are relays, each numbered
			// from 1. For example, item 5 gives "IO2" and item 17 gives "RELAY 2".
			if (item<4)
				cBrowse.sItem(" I "+(item+1));
			else if(item<16)
				cBrowse.sItem("IO"+(item-4+1));
			else
				cBrowse.sItem("RELAY "+(item-16+1));
			cBrowse.sEnabled(iop.en);
			sWig.wiegandLayout.setVisibility(View.GONE);
			sRelay.relayLayout.setVisibility(View.GONE);
			sSensor.sensorLayout.setVisibility(View.GONE);
			// A type that matches no case leaves the spinner unchanged and all panels hidden.
			switch(iop.type){
				case arg.io.TypeOff:
					vsType.setSelection(0);
					break;

				case arg.io.TypeRelay:
					vsType.setSelection(1);
					sRelay.show();
					break;

				case arg.io.TypeSensor:
					vsType.setSelection(2);
					sSensor.show();
					break;

				case arg.io.TypeWiegand:
					vsType.setSelection(3);
					sWig.show();
					break;

				case arg.io.TypeS2:
					vsType.setSelection(4);
					sSensor.show();
					break;

			}

		}
	};

	private boolean save(){
		// A fresh arg.io is filled, so only the fields for the selected type come from the
		// widgets.
		arg.io  iop = new arg.io();
		iop.en= cBrowse.gEnabled();
		iop.type=vsType.getSelectedItemPosition();
		switch(iop.type){
			case arg.io.TypeRelay:
				if (!sRelay.save(iop))
					return false;
				break;

			case arg.io.TypeSensor:
			case arg.io.TypeS2:
				if (!sSensor.save(iop))
					return false;
				break;

			case arg.io.TypeWiegand:
				// Wiegand is accepted only for channel indexes 0 and 2.
				if (item!=0&& item!=2) {
					g.toastShow("اینترفیس ویگند فقط برای I3 و I1 قابل تعریف است");
					return false;
				}
				if (!sWig.save(iop))
					return false;
				break;
		}
		// An off type skips every panel and is saved with just en and type. On a failed write,
		// cMas.msg() reports the device's answer.
		if (iop.save(item)){
			g.toastShow("انجام شد");
			return true;
		}
		cMas.msg();
		return false;
	}




	@Override
	public boolean back() {
		return false;
	}
}
