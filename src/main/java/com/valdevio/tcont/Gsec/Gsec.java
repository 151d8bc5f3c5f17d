/*
 * Main screen of the security controller: it shows one CmndItem per command, a security-system
 * button with alarm blinking, and buttons that open sub-screens. Sub-screens are created once in
 * the constructor and pushed with cProc.reqStacked, either directly or through menus built on
 * first use. Each refresh call reads device status in three parts while loading or when cProc's
 * counter expires, then posts runShow to redraw. It also turns flags set by the CmndItem widgets
 * into arg.exeCmnd on and off calls. Access level decides which menu buttons appear.
 */
package com.valdevio.tcont.Gsec;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valdevio.tcont.Del_group;
import com.valdevio.tcont.Menu;
import com.valdevio.tcont.R;
import com.valdevio.tcont.cProc;
import com.valdevio.tcont.comm.cDevice;
import com.valdevio.tcont.dInrface;
import com.valdevio.tcont.g;
import com.valdevio.tcont.gsm_class;
import com.valdevio.tcont.set_master;

public class Gsec implements dInrface, View.OnClickListener {

	Sec cSec;
	CmndCnfg cCmnd;
	ZoneCnfg cZone;
	IoCnfg cIo;
	RfCnfg cRf;
	CrCnfg cCr;
	Backup_setting cBackup_setting;
	set_master cGenSetting;
	gsm_class cGsm;
	Log cLog;
	User cUser;
	Group cGroup;
	Del_group cDel;
	Backup_user cBackup_user;
	Status cStatus;
	StatusIo cStatusIo;

	
	CmndItem[] cmnds;

	LinearLayout vlSec;
	View view;
	int item;
	Menu menuManage;
	Menu menuUser;
	Menu menuSetting;

	TextView vtAlarm;
	Button vbSec;
	int alarm;
	
	/**
	 * Every sub-screen is created once here and the same instance is reused on each visit, so they
	 * keep their views and state between visits.
	 */
	public Gsec(){
		cSec = new Sec();
		cCmnd = new CmndCnfg();
		cZone = new ZoneCnfg();
		cIo = new IoCnfg();
		cRf = new RfCnfg();
		cCr = new CrCnfg();
		
		cBackup_user = new Backup_user();
		cBackup_setting = new Backup_setting();
		cGsm = new gsm_class();
		cGenSetting = new set_master();
		cLog = new Log();

		cUser = new User();
		cGroup = new Group();
		cDel = new Del_group();

		cStatus = new Status();
		cStatusIo = new StatusIo();
	}
	
	void init() {
		if(view==null) {
			view=g.make_view(R.layout.gsec);

			vlSec = (LinearLayout)view.findViewById(R.id.lGsec_sec);
			vtAlarm	= (TextView)vlSec.findViewById(R.id.tGsec_alarm);
			vtAlarm.setVisibility(View.GONE);
			vbSec = (Button)vlSec.findViewById(R.id.bGsec_sec);
			vbSec.setOnClickListener(this);
			
			LinearLayout lGroup = (LinearLayout) view.findViewById(R.id.lGsec_group);
			
			// One CmndItem per command; each one receives its index and adds itself to lGroup.
			cmnds = new CmndItem[arg.Cmnd.NO];
			for(int i = 0; i< arg.Cmnd.NO; i++){
				cmnds[i] = new CmndItem();
				cmnds[i].init(i, lGroup);
			}
			
			Button bLog = (Button)view.findViewById(R.id.bGsec_main_log);
			bLog.setOnClickListener(this);
			Button bManage = (Button) view.findViewById(R.id.bGsec_main_manage);
			bManage.setOnClickListener(this);
			Button bUser = (Button) view.findViewById(R.id.bGsec_main_user);
			bUser.setOnClickListener(this);
			Button bSetting = (Button) view.findViewById(R.id.bGsec_main_setting);
			bSetting.setOnClickListener(this);

			// Manager access shows the log, status and user buttons; the settings button also
			// needs master access, and without manager access all four are hidden.
			if(cDevice.accManager()){
				bLog.setVisibility(View.VISIBLE);
				bManage.setVisibility(View.VISIBLE);
				bUser.setVisibility(View.VISIBLE);
				if(cDevice.accMaster())
					bSetting.setVisibility(View.VISIBLE);
				else
					bSetting.setVisibility(View.GONE);
			}
			else{
				bLog.setVisibility(View.GONE);
				bManage.setVisibility(View.GONE);
				bUser.setVisibility(View.GONE);
				bSetting.setVisibility(View.GONE);
			}

			
			// arg.init runs only once, when the view is first built.
			arg.init();
		}

	}

	@Override
	public void onClick(View view) {

		// Clicks are ignored while status is loading.
		if(cProc.gLoading()) return;
		switch (view.getId()){
			case R.id.bGsec_main_manage:{
				
				// Each menu is built on its first press and reused afterwards.
				if(menuManage==null){
					
					
					menuManage = new Menu();
					menuManage.vtTitle.setText("وضعیت");
					menuManage.add("فرمانها/زونها", new Runnable(){
							 @Override
							 public void run(){
								 cProc.reqStacked(cStatus);
							}
						});
					menuManage.add("I/O", new Runnable(){
							@Override
							public void run(){
								cProc.reqStacked(cStatusIo);}});
					menuManage.add("GSM", new Runnable(){
							@Override
							public void run(){
								cProc.reqStacked(cGsm);}});
				}
				cProc.reqStacked(menuManage);
				break;
			}
			case R.id.bGsec_main_setting:{
				
				if(menuSetting==null){
					menuSetting = new Menu();
					menuSetting.vtTitle.setText("تنظیمات");
					menuSetting.add("فرمانها", new Runnable(){
							@Override
							public void run(){
								cProc.reqStacked(cCmnd);}});
					menuSetting.add("زونها", new Runnable(){
							@Override
							public void run(){
								cProc.reqStacked(cZone);}});
					menuSetting.add("I/O", new Runnable(){
							@Override
							public void run(){
								cProc.reqStacked(cIo);}});
					menuSetting.add("RF", new Runnable(){
							@Override
							public void run(){
								cProc.reqStacked(cRf);}});
					menuSetting.add("کارتخوانها", new Runnable(){
							@Override
							public void run(){
								cProc.reqStacked(cCr);}});
					menuSetting.add("ذخیره/بازیابی", new Runnable(){
							@Override
							public void run(){
								cProc.reqStacked(cBackup_setting);}});
					menuSetting.add("تنظیمات کلی", new Runnable(){
							@Override
							public void run() {
								cProc.reqStacked(cGenSetting);
							}});
				}
				cProc.reqStacked(menuSetting);
				break;
			}
			case R.id.bGsec_main_user:{
				
				if(menuUser==null){
					menuUser = new Menu();
					menuUser.vtTitle.setText("تنظیمات کاربران");
					menuUser.add("کاربران اپلیکیشن", new Runnable(){
							@Override
							public void run() {
								// One User screen serves all five user lists; setType, called
								// before the push, selects which one it edits, with 0 to 4
								// following the menu order.
								cUser.setType(0);
								cProc.reqStacked(cUser);
							}});
					menuUser.add("کاربران موبایل", new Runnable(){
							@Override
							public void run() {
								cUser.setType(1);
								cProc.reqStacked(cUser);
							}});
					menuUser.add("کاربران ریموت", new Runnable(){
							@Override
							public void run() {
								cUser.setType(2);
								cProc.reqStacked(cUser);
							}});
					menuUser.add("کاربران کارت/شناسه", new Runnable(){
							@Override
							public void run() {
								cUser.setType(3);
								cProc.reqStacked(cUser);
							}});
					menuUser.add("کاربران شماره", new Runnable(){
							@Override
							public void run() {
								cUser.setType(4);
								cProc.reqStacked(cUser);
							}});
					menuUser.add("گروهها", new Runnable(){
							@Override
							public void run() {
								cProc.reqStacked(cGroup);
							}});
					menuUser.add("حذف", new Runnable(){
							@Override
							public void run() {
								cProc.reqStacked(cDel);
							}});
					menuUser.add("ذخیره/بازیابی", new Runnable(){
							@Override
							public void run() {
								cProc.reqStacked(cBackup_user);
							}});
				}
				cProc.reqStacked(menuUser);
				break;
			}
			case R.id.bGsec_main_log:cProc.reqStacked(cLog);break;
			case R.id.bGsec_sec:cProc.reqStacked(cSec);break;
		}
	}

	@Override
	public void disp() {
		init();
		cProc.show(view);
		cProc.sLoading(true);
		cProc.sCounter(0);
		// Restarts the three-part status read at part 0.
		item=0;
	}

	@Override
	public boolean back() {
		return false;}

	@Override
	public boolean refresh() {
		// Status is read while loading and again whenever cProc reports the counter expired, so
		// the screen refreshes periodically.
		if(cProc.gLoading() || cProc.gCounterExpired(5))
			load();

		for(int i=0; i<cmnds.length; i++){
			// Each event flag is cleared before it is acted on, so a press is sent once. A plain
			// press toggles a two-state command based on its cached on flag and always sends on
			// for a single-state command; evOn and evOff send on or off directly.
			if(cmnds[i].evBut){
				cmnds[i].evBut = false;
				if(arg.sCnfgSt.cmnd[i].doubleState){
					if(arg.sCnfgSt.cmnd[i].on)
						arg.exeCmnd.cmndOff(i);
					else
						arg.exeCmnd.cmndOn(i);
				}else{
					arg.exeCmnd.cmndOn(i);
				}
			}
			if(cmnds[i].evOn){
				cmnds[i].evOn=false;
				arg.exeCmnd.cmndOn(i);
			}
			if(cmnds[i].evOff){
				cmnds[i].evOff=false;
				arg.exeCmnd.cmndOff(i);
			}
		}

		return true;
	}

	// status is read in three parts; the view is updated after the last one
	boolean load() {
		if(arg.sCnfgSt.load(item)){
			item++;
			if(item>2) {
				cProc.sLoading(false);
				item=0;
				g.activity.runOnUiThread(runShow);
			}
			return true;
		}
		else return false;
	}

	Runnable runShow = new Runnable() {
		@Override
		public void run() {
			arg.CnfgSt.Cmnd cmnd;
			
			if(arg.sCnfgSt.secAvail()){
				vlSec.setVisibility(View.VISIBLE);
				if(arg.sCnfgSt.secIsAlarm()){
					// alternate the button text and colour to blink while in alarm
					switch(alarm){
						case 0:
							vbSec.setText("سیستم حفاظتی");
							vbSec.setTextColor(0xff000000);	alarm=1;
							break;
						case 1:
							vbSec.setText("!! آلارم !!");
							vbSec.setTextColor(0xffff0000);	alarm=0;
							break;
					}
				}
				else{
					vbSec.setText("سیستم حفاظتی");
					vbSec.setTextColor(0xff000000);	
				}
			}
			else
				vlSec.setVisibility(View.GONE);
			

			// Every CmndItem is redrawn from its cached status entry.
			for(int i=0;i<cmnds.length;i++){
				cmnd=arg.sCnfgSt.cmnd[i];
				cmnds[i].disp(cmnd.en, cmnd.mode, cmnd.doubleState, cmnd.on, cmnd.hidden, cmnd.name);
			}

		}
	};
	
	/******
	 * return:
	 * 0: zones are disarm      1: zones are arm     2: zones are partially arm
	 ******/
	int zone_status(){
		int zonesOn=0;
		int zoneEn=0;
		arg.CnfgSt.Zone zone;
		for(int i=0;i<arg.Zone.NO;i++){
			zone=arg.sCnfgSt.zone[i];
			if(zone.en && !zone.ethernal){
				zoneEn++;
				if(zone.st!=arg.StDisabled) zonesOn++;
			}
		}
		if(zonesOn==zoneEn) return 1;
		else if(zonesOn==0) return 0;
		else return 2;
	}

}
