/*
 * Shows the live state of each zone and sends zone on, zone off and alarm-off commands. init
 * builds one row per zone from a template. Clicks only encode a pending action in but, and the
 * polled refresh either reloads arg.sCnfgSt or runs that action as a bit-mask command. A
 * successful load posts show to the UI thread, which hides rows of disabled zones and sets each
 * row's text, icon and alarm button from its state.
 */
package com.valdevio.tcont.Gsec;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valdevio.tcont.R;
import com.valdevio.tcont.cProc;
import com.valdevio.tcont.dInrface;
import com.valdevio.tcont.g;

public class Sec implements dInrface, View.OnClickListener {
	

	View view;
    // pending action: zone index (0..3), alarm index + 10, or a button id
    int but;

    LinearLayout vlZone;
    /**
     * Per-zone arrays, all indexed by zone number and sized arg.Zone.NO.
     */
    View[] vlItems;

    Button[] vbAlarm;
    Button[] vbZone;

    TextView[] vtSt;

	TextView[] vtZone;

	
	void init(){
		if(view==null){
			view = g.make_view(R.layout.gsec_sec);
            vlZone = (LinearLayout)view.findViewById(R.id.lGsec_zones);

            view.findViewById(R.id.bGsec_sec_on).setOnClickListener(this);

			view.findViewById(R.id.bGsec_sec_off).setOnClickListener(this);

            vlItems = new View[arg.Zone.NO];
            vbAlarm = new Button[arg.Zone.NO];
            vbZone = new Button[arg.Zone.NO];
            vtSt = new TextView[arg.Zone.NO];
		    vtZone = new TextView[arg.Zone.NO];
            
            for(int i=0; i < arg.Zone.NO; i++){
                vlItems[i] = g.make_view(R.layout.gsec_sec_zone);

                // Each row starts hidden; show reveals only rows of enabled zones.
                vlItems[i].setVisibility(View.GONE);
                vlZone.addView(vlItems[i]);

                vbZone[i] = (Button)vlItems[i].findViewById(R.id.bGsec_sec_zone);
                // The tag carries the zone index because every row's buttons share the same id.
                vbZone[i].setTag(i);
                vbZone[i].setOnClickListener(this::onClick);
                
                vbAlarm[i] = (Button)vlItems[i].findViewById(R.id.bGsec_sec_alarm);
                vbAlarm[i].setTag(i);
                vbAlarm[i].setOnClickListener(this::onClick);
                
                vtZone[i] = (TextView)vlItems[i].findViewById(R.id.tGsec_sec_zone);

				vtSt[i] = (TextView)vlItems[i].findViewById(R.id.tGsec_sec_status);

            }
		}
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.bGsec_sec_zone:{
			but = (Integer)v.getTag();
		    break;
		}
		case R.id.bGsec_sec_alarm:{
			// The offset of 10 keeps alarm actions apart from zone indices; zone 2's alarm button
			// gives 12.
			but = ((Integer)v.getTag()) + 10; 
			break;
		}
		default:
			but = v.getId();
		}
	}


	@Override
	public void disp() {
		init();

		cProc.show(view);
		cProc.sLoading(true);
		cProc.sCounter(0);
		// Drops any click made before the screen was shown.
		but = -1;
	}

	void load() {
		// On failure the loading flag stays set, so the next refresh retries.
		if (arg.sCnfgSt.load(0)) {
			cProc.sLoading(false);
			g.activity.runOnUiThread(runShow);
		}
	}

	@Override
	public boolean refresh() {
		// Status is re-read while loading and whenever the counter reports expiry, so a command's
		// effect appears on a later reload, not at once.
		if(cProc.gLoading() || cProc.gCounterExpired(10)){
			load();
		}else {
			if (but != -1) {
				// Zone index k becomes mask 1 << k, so zone 2 gives 4; a zone in StDisabled is
				// turned on, any other state turned off, and zones not enabled are ignored.
				if (but < 4) {
					if (arg.sCnfgSt.zone[but].en) {
						if (arg.sCnfgSt.zone[but].st == arg.StDisabled) {
							arg.exeCmnd.zoneOn(1 << but);
						} else {
							arg.exeCmnd.zoneOff(1 << but);
						}
					}
				} else if (but >= 10 && but < 14) {
					// Back to the zone index: 12 becomes 2, giving mask 4.
					but -= 10;
					if (arg.sCnfgSt.zone[but].en) {
						arg.exeCmnd.alarmOff(1 << but);
					}
				} else if (but == R.id.bGsec_sec_on) {
					// 15 sets bits 0 to 3, covering all four zone indices the other branches
					// accept.
					arg.exeCmnd.zoneOn(15);
				} else if (but == R.id.bGsec_sec_off) {
					arg.exeCmnd.zoneOff(15);
				}
				but = -1;
			}
		}
		return false;
	}


    Runnable runShow = new Runnable() {
        @Override
        public void run() {
            show();
        }
    };


    void show(){
        for(int i= 0; i < arg.Zone.NO; i++){
            arg.CnfgSt.Zone zone = arg.sCnfgSt.zone[i];
            if(zone.en){
                vlItems[i].setVisibility(View.VISIBLE);
                vtZone[i].setText(zone.name);
                
                switch(zone.st){
                    // Only StAlarm shows the alarm button; every state except StDisabled gives the
                    // zone button the same text, matching refresh, which turns off any zone not
                    // disabled.
                    case arg.StDisabled:
						vbAlarm[i].setVisibility(View.GONE);
						vtSt[i].setText("خاموش");
						vtZone[i].setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.cross_20, 0);
						vbZone[i].setText("روشن");

                        break;
                    case arg.StEnDelay:
						vbAlarm[i].setVisibility(View.GONE);
						vtSt[i].setText("روشن...");
						vtZone[i].setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.tick_20, 0);
						vbZone[i].setText("خاموش");

                        break;
                    case arg.StEnabled:
						vbAlarm[i].setVisibility(View.GONE);
						vtSt[i].setText("روشن");
						vtZone[i].setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.tick_20, 0);
						vbZone[i].setText("خاموش");

                        break;
                    case arg.StAlarmDelay:
						vbAlarm[i].setVisibility(View.GONE);
						vtSt[i].setText("آلارم...");
						vtZone[i].setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.tick_20, 0);
						vbZone[i].setText("خاموش");

                        break;
                    case arg.StAlarm:
                    	vbAlarm[i].setVisibility(View.VISIBLE);
						vtSt[i].setText("آلارم!");
						vtZone[i].setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.warning_20, 0);
						vbZone[i].setText("خاموش");

                        break;
                }


            }else{
                vlItems[i].setVisibility(View.GONE);
            }
        }
    }
	@Override
	public boolean back() {
		return false;
	}


}
