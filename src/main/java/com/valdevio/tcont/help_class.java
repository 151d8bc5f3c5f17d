/*
 * Long-click handler that consumes every long click and does nothing else.
 */
package com.valdevio.tcont;

import android.view.View;

public class help_class implements View.OnLongClickListener
{
	@Override
	public boolean onLongClick(View v)
	{
		return true;
	}
	private final String Rahnama="??????";
}
