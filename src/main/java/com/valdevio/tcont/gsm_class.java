/*
 * Drives a GSM module through cMas requests of type gsm, sharing the cMas.tdb buffer. Byte 0
 * carries the subcommand on send and holds reply data on return. refresh runs a state machine over
 * enState: status polls status and antenna, chargeReq sends the balance request, and chargGet
 * waits and then reads the balance with retries. Buttons either switch state or open a cInq dialog
 * whose answer arrives in inqRes.
 */
package com.valdevio.tcont;

import android.text.InputType;
import android.view.View;
import android.widget.TextView;

import com.valdevio.tcont.comm.cDevice;
import com.valdevio.tcont.comm.cMas;

public class gsm_class implements dInrface,View.OnClickListener,inqInterface 
{
	/**
	 * Indicator codes passed to cInq, so inqRes can tell which dialog answered.
	 */
	static class enInq{static final int charge=3,restart=1, pincode=2;}
	TextView vStatus, vAntenna;
	View v;
	/**
	 * counter counts refresh calls between actions; tryCnt counts failed balance reads.
	 */
	int counter,tryCnt;
	byte iStatus, iAntenna;
	
	@Override
	public void inqRes(int Ind,boolean confirm)
	{
		// A cancelled restart question lets status polling go on.
		if(!confirm && state==enState.restart)
			state=enState.status;
		if(confirm)
		switch(cInq.gIndicator())
		{
		case enInq.pincode:
			// Subcommand 3 sets the PIN. Empty input zero-fills the buffer from index 1; otherwise
			// the length must be 4 to 8, so a 3-digit entry only shows a toast and sends nothing.
			cMas.tdb[0]= 3;
			String s=cInq.input.result();
			if(s.length()==0)
				conv.arraySet(cMas.tdb, 1,(byte)0, 9);					
			else
			{
			 if(s.length()<4)
			 {
				g.toastShow(" پین کد می بایست حداقل 4 رقم باشد");
				return;					
			 }
			 else
				 if(s.length()>8)
				 {
					g.toastShow("پین کد می بایست حداکثر 8 رقم باشد");
					return;					 
				 }
			 conv.str2byteEnglish(s, cMas.tdb, 1, 8);
			}
			cMas.comm(cMas.Req.gsm, 10);
			cMas.msg();					
			break;
		case enInq.restart:
			// Subcommand 4 restarts the module.
			cMas.tdb[0]= 4;
			cMas.comm(cMas.Req.gsm,1);
			cMas.msg();					
			// While the question is open, state stays restart, which refresh ignores, so status
			// polling pauses.
			state=enState.status;
			break;
		}
	}
	@Override
	public void onClick(View v)
	{
	    switch(v.getId())
	    {
	    case R.id.bGsm_pincode:
	    	// Only master access may set the PIN; other users get a toast and no dialog.
	    	if(cDevice.accMaster()==false)
	    	{
	    		g.toastShow("با سطح دسترسی مستر می توانید پین را تنظیم نمایید");
	    		return;
	    	}
	    	cInq.input.req("", "پین کد:", InputType.TYPE_CLASS_NUMBER, enInq.pincode, 0, this);
	    	break;
	    case R.id.bGsm_charge:
	    	// Only changes state; the request is sent on the next refresh.
	    	state=enState.chargeReq;
	    	break;
	    case R.id.bGsm_restart:
	    	cInq.reqAsk("  راه اندازی مجدد گردد؟", "GSM", enInq.restart, 10, this);
	    	state=enState.restart;
	    	break;
	    }
	    
	}

	public void init()
	{
		if(v==null)
		{
			v=g.make_view(R.layout.gsm);
			vStatus=(TextView)v.findViewById(R.id.tGsm_status);
			vAntenna=(TextView)v.findViewById(R.id.tGsm_antenna);
			v.findViewById(R.id.bGsm_charge).setOnClickListener(this);
			v.findViewById(R.id.bGsm_restart).setOnClickListener(this);
			v.findViewById(R.id.bGsm_pincode).setOnClickListener(this);
		}
	}
	enum enState  {status,chargeReq,chargGet,restart};
	enState state;
	@Override
	public void disp()
	{
		init();
		vStatus.setText("?");
		vAntenna.setText("?");
		state=enState.status;
		// Starting at 10 makes the first refresh reach 11 and poll immediately, instead of after
		// 11 calls.
		counter=10;
		cProc.show(v);
	}
	private void gStatus()
	{
		// Subcommand 0; on success, tdb[0] returns the status code and tdb[1] the antenna level.
		cMas.tdb[0] = 0;
		if(cMas.comm(cMas.Req.gsm,1))
		{
			iStatus = cMas.tdb[0];
			iAntenna = cMas.tdb[1];
		    g.activity.runOnUiThread(new Runnable()
			{
    			public void run()
    			{
    				switch(iStatus)
    				{
    				case 2: vStatus.setText(R.string.gsm_st_initializing); break; 
    				case 3: vStatus.setText(R.string.gsm_st_noSimCard); break;    				    				
    				case 4: vStatus.setText(R.string.gsm_st_pinInvalid); break;    				    				
    				case 5: vStatus.setText(R.string.gsm_st_registering); break;    				    				
    				case 0: vStatus.setText(R.string.gsm_st_off); break;    				    				
    				default: vStatus.setText(R.string.gsm_st_normal); break;
    				}

    				// antenna level is reported on a 0..25 scale
    				if(iAntenna >= 25)
        				iAntenna = 25;        			 
       			 
    					// Example: a level of 20 gives 20*100/25 = 80%, and 30 is clamped to 25,
    					// giving 100%.
    					vAntenna.setText(iAntenna * 100 / 25 + "%");
    			}
			});

			// After a success the next poll comes 11 refresh calls later; after a failure counter
			// is set to 7, so the retry comes 4 calls later.
			counter = 0;		
		}
		else
			counter = 7;
	}
	private void chargeGet() 
	{
		cMas.tdb[0] = 2;
		if(cMas.comm(cMas.Req.gsm,1))
	    {
		 // The balance is read as a 4-byte integer from offset 0 and shown in a message dialog.
		 int charge=conv.byte2int4(cMas.tdb,0);
		 cInq.reqMsg(charge+"ریال","مقدار شارژ سیم کارت:",enInq.charge,0, this);
		  state=enState.status;
	    }
		else
		{
 		  // After 5 failed reads, polling falls back to status. Each failure resets counter, so
 		  // the next read waits another 16 refresh calls.
 		  ++tryCnt;
		  if(tryCnt>=5)
			 state=enState.status;
		}
		counter=0;
	}
	private void chargeReq()
	{
		
     	cMas.tdb[0] = 1;
     	if(cMas.comm(cMas.Req.gsm,1))
     	{
     		switch(cMas.tdb[0])
     		{
     		case 0:
    			// Reply 0 means accepted. counter starts at 10, so the first balance read happens
    			// once counter passes 15, 6 calls later.
    			state=enState.chargGet;
    			counter=10;
    			tryCnt=0;
     			g.toastShow("درحال دریافت اعتبار سیم کارت، کمی صبر نمایید..");
    			return;
     		case 1:
     			g.toastShow("سیستم مشغول است بعدا سعی نمایید");
     			break;
     		default:
     			g.toastShow("امکان پذیر نمی باشد");
     		}
     	}
     	else
     		cMas.msg();

	    // Any refusal or communication failure falls back to status polling with counter 0.
	    state=enState.status;
		counter=0;
	}
	@Override
	public boolean refresh()
	{
	   switch(state)
	   {
	   case status:
		   ++counter;
		   if(counter>10)
			   gStatus();
		   break;
	   case chargeReq:
			chargeReq();
		   break;
	   case chargGet:
		   ++counter;
		   if(counter>15)
			 chargeGet();
		   break;
	   }
	   // Returns true in every state, including restart, which matches no case.
	   return true;
	}
	@Override
	public boolean back(){return false;}
}
