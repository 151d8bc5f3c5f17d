/*
 * Lists the devices saved in cProc.cStore one at a time and lets the user page through them and
 * delete the one shown. disp builds the view once through init, hides the browse bar's enable and
 * name widgets, shows the screen and calls load. load rebuilds the device list from occupied store
 * slots, selects the first entry, and show writes that entry to the text views on the UI thread.
 * refresh moves the selection with wraparound, and a delete needs confirmation through cInq before
 * inqRes removes the slot and reloads; item is -1 whenever the list is empty.
 */
package com.valdevio.tcont;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.util.ArrayList;

class cnfg_class implements dInrface,View.OnClickListener,inqInterface 
{
	View v;
	TextView vSerial,vName,vSsid;
	browse_class cBrowse;
	final String Serial="شماره سریال:", Name="نام دستگاه:", Ssid="نام WiFi:";
	ArrayList<device_struct> device=new ArrayList<device_struct>();
	int item;

	@Override
	public void inqRes(int Ind,boolean confirm)
	{
		// An unconfirmed answer leaves the store untouched.
		if(!confirm)
			return;
  
		switch(Ind)
		{
        case 0:
        	// item indexes the in-memory list, while devNo is the store slot it was read from.
        	cProc.cStore.sCode(-1,device.get(item).devNo);
        	cProc.cStore.sPass(-1,device.get(item).devNo);
			break;
	    case 1:
	    	cProc.cStore.del(device.get(item).devNo);
	    	// Reloading rebuilds the list and resets item to 0 or -1, so item cannot point past
	    	// the shortened list.
	    	load();
			break;
		}
	}

	public void init()
	{
		// Views and cBrowse are created only on the first call; later calls reuse them.
		if(v==null)
		{
			v=g.make_view(R.layout.cnfg);
			vSsid=(TextView) v.findViewById(R.id.tCnfg_ssid);
			vName=(TextView) v.findViewById(R.id.tCnfg_devName);
			vSerial=(TextView) v.findViewById(R.id.tCnfg_serial);
		    Button b=((Button) v.findViewById(R.id.bCnfg_del));
		    b.setOnClickListener(this);
		    b.setOnLongClickListener(cProc.cHelp);
			cBrowse=new browse_class();
		}
	}
	private void show() 
	{
		g.activity.runOnUiThread(new Runnable()
		{
			public void run()
			{
				if(item==-1)
				{
		    	 	cBrowse.sItem("-");
			    	vSerial.setText(Serial+"-");
			    	vSsid.setText(Ssid+"-");
					vName.setText(Name+"-");
				}
				else
				{
						    	 	
					vName.setText(Name+"\n"+device.get(item).name);
			    	vSsid.setText(Ssid+"\n"+device.get(item).ssid);
			    	vSerial.setText(Serial+"\n"+device.get(item).serial);
			    	cBrowse.sItem("دستگاه"+item);		    	
				}			

			}
		});
	}
	private void load()
	{
		device.clear();
		// A serial of -1 marks an empty slot. For example, with only slots 0 and 3 filled, the
		// list holds two entries with devNo 0 and 3.
		for(int i=0;i<cProc.cStore.MaxDevices;i++)
		{
			if(cProc.cStore.gDevSerial(i)!=-1)
			{
			    device_struct cDev=new device_struct();
				cDev.devNo=i;
				cDev.serial=cProc.cStore.gDevSerial(i);
				cDev.name=cProc.cStore.gDevName(i);				
				cDev.ssid=cProc.cStore.gDevSsid(i);
				cDev.code=cProc.cStore.gCode(i);
				cDev.pass=cProc.cStore.gPass(i);
				device.add(cDev);
			}
		}	
		if(device.size()==0)
			item=-1;
		else
			item=0;
		
        show();
	}
	@Override
	public void disp()
	{
		init();
		cBrowse.disp();
		cBrowse.vEnabled.setVisibility(View.GONE);
		cBrowse.vName.setVisibility(View.GONE);
		cBrowse.vLableName.setVisibility(View.GONE);
		cBrowse.sTitle("دستگاههای ذخیره شده");
		cProc.showNext(v);
		device.clear();
		load();
	}
	@Override
	public boolean refresh()
	{
	    // With no devices, the browse buttons are ignored.
	    if(item!=-1)
	    {
			switch(cBrowse.gBut())
			{
			case next:
				// Wraparound example: with 3 devices, next from item 2 gives 0 and previous from 0
				// gives 2.
				item++;
		        if(item>=device.size())
		        	item=0;
		        show();
				break;
			case perv:
				item--;
				if(item==-1)
					item=device.size()-1;
				show();
				break;
			}
	    }
		return true;
	}
	@Override
	public boolean back()
	{
		return false;
	}

	@Override
	public void onClick(View v)
	{
     switch(v.getId())
		{
		case R.id.bCnfg_del:
			if(item==-1)
				g.toastShow("دستگاهی وجود ندارد");
			else           
				cInq.reqAsk("دستگاه از حافظه پاک گردد؟", "", 1, 10, this);
			break;
		}
	}

	/**
	 * Holds one slot's fields as read by load; show displays only name, ssid and serial.
	 */
	class device_struct
	{
		int devNo;
		int serial;
		int code;
		int pass;
		String name;
		String ssid;
	}
}
