/*
 * Edits one RF channel record from arg.sRf, chosen through the browse control, as off, sensor or
 * relay. disp builds the view once and sets the loading flag, and the polled refresh then calls
 * load, which on success posts show to the UI thread to fill the controls. Clicks only record a
 * button id or a browse or button-bar state; refresh acts on them later and resets but to -1.
 * Sensor converts between the stored command and zone indices and the picker list positions.
 */
package com.valdevio.tcont.Gsec;

import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.RadioButton;

import com.valdevio.tcont.R;
import com.valdevio.tcont.browse_class;
import com.valdevio.tcont.but_class;
import com.valdevio.tcont.cProc;
import com.valdevio.tcont.comm.cMas;
import com.valdevio.tcont.conv;
import com.valdevio.tcont.dInrface;
import com.valdevio.tcont.g;
import com.valdevio.tcont.obj_cmnd;

public class RfCnfg implements dInrface, View.OnClickListener, CompoundButton.OnCheckedChangeListener {

	View view;
	/**
	 * Index into arg.sRf of the record on screen; refresh compares it with the browse control's
	 * item to detect a change and reload.
	 */
	private int item;
	/**
	 * Id of the last clicked action button, or -1 when none is pending; onClick sets it and
	 * refresh clears it after handling.
	 */
	int but = -1;
	
	private browse_class cBrowse;
	private but_class cBut;
	
	RadioButton vrTypeSensor;
	RadioButton vrTypeRelay;
	RadioButton vrTypeOff;
	
	
	View vlSensor;
	View vlRelay;
	
	Sensor sSensor;
	
		
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Checking one radio button unchecks another, so this listener fires twice; only the newly
		// checked button is handled.
		if(!isChecked)
			return;
		
		switch(buttonView.getId()){
			case R.id.rGsec_cnfg_rf_typeOff:{
				vlSensor.setVisibility(View.GONE);
				vlRelay.setVisibility(View.GONE);
				break;
			}
			
			case R.id.rGsec_cnfg_rf_typeSensor:{
				vlSensor.setVisibility(View.VISIBLE);
				vlRelay.setVisibility(View.GONE);
				// Refills the command and zone pickers from the cached record each time sensor is
				// picked.
				sSensor.show(arg.sRf[item]);
				break;
			}
			
			case R.id.rGsec_cnfg_rf_typeRelay:{
				vlSensor.setVisibility(View.GONE);
				vlRelay.setVisibility(View.VISIBLE);
				break;
			}
		}
	}



	@Override
	public void onClick(View v) {
		but = v.getId();
	}

	public void init() {
		if(view==null){
			view = g.make_view(R.layout.gsec_cnfg_rf);
			vrTypeOff = (RadioButton)view.findViewById(R.id.rGsec_cnfg_rf_typeOff);
			vrTypeOff.setOnCheckedChangeListener(this);
			
			vrTypeRelay = (RadioButton)view.findViewById(R.id.rGsec_cnfg_rf_typeRelay);
			vrTypeRelay.setOnCheckedChangeListener(this);
			
			vrTypeSensor = (RadioButton)view.findViewById(R.id.rGsec_cnfg_rf_typeSensor);
			vrTypeSensor.setOnCheckedChangeListener(this);
			
			((Button)view.findViewById(R.id.bGsec_cnfg_rf_sensor_GetCode)).setOnClickListener(this::onClick);
			
			((Button)view.findViewById(R.id.bGsec_cnfg_rf_rel_sendCodeOn)).setOnClickListener(this::onClick);
			((Button)view.findViewById(R.id.bGsec_cnfg_rf_rel_sendCodeOFF)).setOnClickListener(this::onClick);


			sSensor = new Sensor();
			
			vlSensor = view.findViewById(R.id.lGsec_cnfg_rf_sensor);
			vlSensor.setVisibility(View.GONE);
			
			vlRelay = view.findViewById(R.id.lGsec_cnfg_rf_rel);
			vlRelay.setVisibility(View.GONE);
			
			sSensor.init(vlSensor);
			
			
			cBrowse = new browse_class();
			// Limits the browse control to arg.Rf.NO records.
			cBrowse.sMax(arg.Rf.NO);
			
			cBut = new but_class();
		}
	}
	class Sensor{
		obj_cmnd zone;
		obj_cmnd cmnd;
		
		void init(View vRoot) {
			cmnd = new obj_cmnd((Button)vRoot.findViewById(R.id.bGsec_cnfg_rf_sensor_cmnd), "فرمانها", false);
			
			zone = new obj_cmnd((Button)vRoot.findViewById(R.id.bGsec_cnfg_rf_sensor_zone), "زونها", false);
		}
		
		/**
		 * Both fields get 0xff, which show treats as out of range and displays as "-".
		 */
		void clear(arg.Rf rf) {
			rf.cmnd = 0xff;
			rf.zone = 0xff;
		}
		
		void show(arg.Rf rf) {
			// first entry "-" means no command / no zone selected
			String[] sCmnds = new String[21];
			sCmnds[0] = "-";
			// Position 0 holds "-", so stored command k sits at position k + 1: stored 5 shows
			// position 6, and anything outside 0..19, such as 0xff after clear, shows "-".
			System.arraycopy(arg.gCmndNames(), 0, sCmnds, 1, 20);

			if(rf.cmnd < 20 && rf.cmnd >= 0){
				cmnd.disp(sCmnds, rf.cmnd + 1);
			}else{
				cmnd.disp(sCmnds, 0);
			}

			String[] zones = new String[5];
			zones[0]="-";
			// Zones follow the same layout: stored 0..3 maps to positions 1..4.
			System.arraycopy(arg.gZoneNames(), 0, zones, 1, 4);
			
			if(rf.zone<4 && rf.zone >= 0){
				zone.disp(zones, rf.zone + 1);
			}else{
				zone.disp(zones, 0);
			}
		}

		boolean save(arg.Rf rf) {
			// Reverses the show mapping: position 0 becomes -1 and position 6 becomes command 5.
			rf.cmnd = (int)cmnd.getVal();
			if(rf.cmnd==0)
				rf.cmnd=-1;
			else
				rf.cmnd--;
			
			rf.zone = (int)this.zone.getVal();
			if(rf.zone==0)
				rf.zone=-1;
			else
				rf.zone--;
			
			return true;
		}
	}
	
	
	private boolean save(){
		// A fresh record is filled from the controls instead of editing the cached one.
		arg.Rf rf = new arg.Rf();
		
		rf.en = cBrowse.gEnabled();
		rf.name = cBrowse.gName();
		
		if(vrTypeSensor.isChecked()){
			rf.type = arg.Rf.TypeSensor;
		}else if(vrTypeRelay.isChecked()){
			rf.type = arg.Rf.TypeRelay;
		}else
			rf.type = 15;

		if(rf.type==arg.Rf.TypeSensor){
			if(!sSensor.save(rf))return true;
		}
		
		// The code is not edited here; it is carried over from the cached record, which GetCode
		// fills.
		rf.code = arg.sRf[item].code;
		if(rf.save(item)){
			g.toastShow("انجام شد");
			return true;
		}

		// On failure cMas.msg is called and false is returned, so refresh does not schedule a
		// reload.
		cMas.msg();
		return false;
	}

	private boolean load(){
		// Only a successful load posts show; otherwise the loading flag stays set and the next
		// refresh retries.
		if(arg.Rf.load(item)){
			g.activity.runOnUiThread(runShow);
			return true;
		}else{
			return false;
		}
	}

	@Override
	public void disp() {
		init();
		
		cBrowse.disp();
		cBrowse.sTitle("RF");
		
		cProc.showNext(view);

		cBut.disp();

		// Always starts at the first record; the loading flag makes the next refresh read it.
		item = 0;
		cProc.sLoading(true);
		cProc.sCounter(3);
	}


	@Override
	public boolean refresh() {
		// While loading, browse changes and button clicks are not processed.
		if(cProc.gLoading()){
			if(load())
				cProc.sLoading(false);
		}else {
			if (item != cBrowse.gItem()) {
				item = cBrowse.gItem();
				cProc.sLoading(true);
			}

			switch (cBut.gBut()) {
				case save: {
					// A successful save reloads the record so the screen shows what was stored.
					if (save())cProc.sLoading(true);
					break;
				}

				case load: {
					cProc.sLoading(true);
					break;
				}

				case clear: {
					// Clearing touches views, so it runs on the UI thread.
					g.activity.runOnUiThread(runClear);
					break;
				}
			}
				
			switch (but) {
				case R.id.bGsec_cnfg_rf_sensor_GetCode: {
					// Requests a code into the cached record's code array; a toast appears only on
					// success.
					if(arg.Rf.getCode(arg.sRf[item].code)){
						g.toastShow("دریافت شد!");
					}
					break;
				}
				
				case R.id.bGsec_cnfg_rf_rel_sendCodeOn: {
					if(arg.Rf.sendCode(item, true)){
						g.toastShow("انجام شد");
					}else{
						g.toastShow("انجام نشد!!!");
					}
					break;
				}
				
				case R.id.bGsec_cnfg_rf_rel_sendCodeOFF: {
					if(arg.Rf.sendCode(item, false)){
						g.toastShow("انجام شد");
					}else{
						g.toastShow("انجام نشد!!!");
					}
					break;
				}

			}
			// Reset after every pass, so each click is handled at most once.
			but = -1;
		}
		
		return false;
	}
	Runnable runShow = new Runnable() {
		@Override
		public void run() {
			show();
		}
	};
	private void show() {
		arg.Rf rf = arg.sRf[item];
		cBrowse.sItem("RF"+ (item + 1));
		cBrowse.sEnabled(rf.en);
		cBrowse.sName(rf.name);
		
		// setChecked fires onCheckedChanged only when the state changes, so the relay and sensor
		// cases also set visibility directly for an already checked button; a type matching no
		// case leaves the radio buttons unchanged.
		switch(rf.type){
			case arg.Rf.TypeOff:{
				vrTypeOff.setChecked(true);
				break;
			}
			
			case arg.Rf.TypeRelay:{
				vrTypeRelay.setChecked(true);
				vlRelay.setVisibility(View.VISIBLE);
				break;
			}
			
			case arg.Rf.TypeSensor:{
				vrTypeSensor.setChecked(true);
				sSensor.show(rf);
				vlSensor.setVisibility(View.VISIBLE);
				break;
			}
		}
	}

	Runnable runClear = new Runnable() {
		@Override
		public void run() {
			// Resets only the cached entry and does not call rf.save; storing it needs the save
			// button, and show then displays the cleared values.
			arg.Rf rf = arg.sRf[item];
			rf.type = arg.Rf.TypeOff;
			rf.name = "";
			rf.en = false;
			conv.arraySet(rf.code, 0, (byte)0xff, rf.code.length);

			sSensor.clear(rf);

			vlSensor.setVisibility(View.GONE);
			vlRelay.setVisibility(View.GONE);

			show();
		}
	};

	@Override
	public boolean back() {
		return false;
	}
}
