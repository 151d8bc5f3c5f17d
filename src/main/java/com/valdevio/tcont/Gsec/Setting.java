/*
 * Implements dInrface and the click listener with empty bodies; refresh and back both return
 * false.
 */
package com.valdevio.tcont.Gsec;

import android.view.View;

import com.valdevio.tcont.dInrface;

public class Setting implements dInrface, View.OnClickListener {


	@Override
	public void onClick(View v) {
	}

	@Override
	public void disp() {
	}


	@Override
	public boolean refresh() {
		return false;
	}

	@Override
	public boolean back() {
		return false;
	}
}
