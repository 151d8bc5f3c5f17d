/*
 * Stores up to ten device records, each in its own private SharedPreferences file named "dev" plus
 * the slot number. A record holds ssid, name, serial, code and pass. A slot counts as used when
 * its stored serial is not -1, and every lookup scans the slots in order from 0. sDevice inserts
 * or updates a record keyed by serial.
 */
package com.valdevio.tcont;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;

public class store_class {
	final String SSID   = "ssid";
	final String DSERIAL = "serial";
	final String DNAME  = "name";
	final String CODE   = "code";
	final String PASS   = "pass";
	/**
	 * Bounds both the slot numbers (0 to 9) and every linear scan below.
	 */
	final int MaxDevices = 10;

	private String device_file(int slot ){
		// For example, slot 3 maps to the preferences file "dev3".
		return    "dev"+slot;
	}
	public String gDevSsid(int inde){
		String file = device_file(inde);
		SharedPreferences pref = g.activity.getSharedPreferences(file, Context.MODE_PRIVATE);
		if( pref != null )
			return pref.getString(SSID,"");
		return "";
	}
	public int findDevSsid(String ssid ){
		// Returns the lowest matching slot. Searching for "" matches the first slot with no stored
		// SSID.
		for(int ii=0; ii<MaxDevices; ii++)
			if( gDevSsid(ii).equals(ssid) )
				return ii;
		return -1;
	}
	public int findDevSerial(int serial ){
		for(int ii=0; ii<MaxDevices; ii++)
			if( gDevSerial(ii)==serial )
				return ii;
		return -1;
	}
	public int gDevSerial( int inde ){
		String file = device_file(inde);
		SharedPreferences pref = g.activity.getSharedPreferences(file, Context.MODE_PRIVATE);
		// The default -1 marks a free slot, and the counting, listing and empty-slot scans rely on
		// it.
		if( pref != null )
			return pref.getInt(DSERIAL,-1);
		return -1;
	}

	public String gDevName(int inde ){
		String file = device_file(inde);
		SharedPreferences pref = g.activity.getSharedPreferences(file, Context.MODE_PRIVATE);
		if( pref != null )
			return pref.getString(DNAME,"");
		return "";
	}

	public void sCode(int code , int inde) {
		SharedPreferences.Editor edt = g.activity.getSharedPreferences(device_file(inde), Context.MODE_PRIVATE).edit();
		edt.putInt(CODE,code);
		// commit writes synchronously before returning.
		edt.commit();
	}
	public void sPass(int pass, int inde) {
		SharedPreferences.Editor edt = g.activity.getSharedPreferences(device_file(inde), Context.MODE_PRIVATE).edit();
		edt.putInt(PASS,pass);
		edt.commit();
	}

	public int gNoOfDevices(){
		int num = 0;
		// Counts slots whose serial is set; for example, with slots 0 and 4 filled the result is
		// 2.
		for( int ii= 0; ii<MaxDevices; ii++){
			if( gDevSerial(ii) != -1 )
				num++;
		}
		return num ;
	}

	public ArrayList<Integer> gListOfDeviceIndex(){
		ArrayList<Integer> lst = new ArrayList<>();

		for( int ii= 0; ii<MaxDevices; ii++){
			if( gDevSerial(ii) != -1 )
				lst.add(ii);
		}
		return lst;
	}

		public int gCode( int inde  ){
		SharedPreferences pref = g.activity.getSharedPreferences(device_file(inde), Context.MODE_PRIVATE);
		if( pref != null )
			return pref.getInt(CODE,-1);
		return -1;
	}
	/**
	 * Returns -1 both when the serial is unknown and when the slot has no code key.
	 */
	public int gCode_bySerial( int serial ){
		int inde = findDevSerial(serial);
		if( inde ==-1 ) return -1;
		return gCode(inde);
	}

	public int gPass( int inde ){
		SharedPreferences pref = g.activity.getSharedPreferences(device_file(inde), Context.MODE_PRIVATE);
		if( pref != null )
			return pref.getInt(PASS,-1);
		return -1;
	}
	public int gPass_bySerial( int serial ){
		int inde = findDevSerial(serial);
		if( inde != -1 )
			return gPass(inde);
		return -1;
	}

	//=======================================
	private int findEmpty(){
		int ii;
		// Leaves ii at the first free slot, or at MaxDevices when all ten are used.
		for( ii=0; ii<MaxDevices; ii++)
			if( gDevSerial(ii) == -1 ){
				break;
			}
		if( ii ==MaxDevices ){
			// this max no is reached
			return -1;
		}
		return ii;
	}
	void del( int pos ){
		// clear() removes every key, including the serial, so the slot reads as free afterwards.
		g.activity.getSharedPreferences( device_file( pos ),Context.MODE_PRIVATE).edit().clear().commit();
	}
	public boolean sDevice(String ssid, String name, int serial, int code, int pass){
		// Matches by serial, so a known serial updates its slot in place. A new serial takes the
		// lowest free slot, and false is returned only when all ten are full.
		int pos  = store_class.this.findDevSerial(serial);

		if( pos == -1) {
			//try to find place
			pos = findEmpty();
			if( pos == -1 ) return false;
		}else{
			// already stored
			SharedPreferences pref = g.activity.getSharedPreferences( device_file(pos),Context.MODE_PRIVATE);

			// Skips the write when the code, pass, ssid and name stored for this serial are all
			// unchanged.
			if( pref.getInt(CODE,-1) == code && pref.getInt(PASS,-1) == pass
					&& pref.getString(SSID,"").equals(ssid) && pref.getString(DNAME,"") .equals(name))
				return true; // since all data is same
		}

		SharedPreferences.Editor edt = g.activity.getSharedPreferences(device_file(pos), Context.MODE_PRIVATE).edit();
		edt.putString(SSID,ssid);
		edt.putString(DNAME,name);
		edt.putInt(DSERIAL,serial);
		edt.putInt(CODE,code);
		edt.putInt(PASS,pass);
		edt.commit();
		return true;
	}
}
