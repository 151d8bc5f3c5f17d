/*
 * Shows a clear/save/load button row under the current page and records the last button clicked.
 * The view is built and wired on the first disp only and reused after that. The caller polls gBut
 * to pick up each click once.
 */
package com.valdevio.tcont;

import android.view.View;
import android.widget.Button;

public class but_class implements View.OnClickListener
	{
	public enum enBut
		{
		save,
		clear,
		load,
		nul
		}

	View view;

	enBut but;
	public Button vbClear,vbSave,vbLoad;

	public void disp()
		{
		if(view == null)
			{
			view = g.make_view(R.layout.s_but);

			vbClear = (Button)view.findViewById(R.id.bBut_clear);
			vbClear.setOnClickListener(this);

			vbSave = (Button)view.findViewById(R.id.bBut_save);
			vbSave.setOnClickListener(this);

			vbLoad = (Button)view.findViewById(R.id.bBut_load);
			vbLoad.setOnClickListener(this);
			}

		cProc.showNext(view);

		but = enBut.nul;
		}

	@Override
    public void onClick(View view)
		{
		switch(view.getId())
			{
			case R.id.bBut_clear:
				but= enBut.clear;
				break;

			case R.id.bBut_load:
				but = enBut.load;
				break;

			case R.id.bBut_save:
				but = enBut.save;
				break;
			}
		}

	/**
	 * gBut reads the choice and clears it, so a second call with no new click returns nul.
	 */
	public enBut gBut()
		{
		enBut but=this.but;
		this.but=enBut.nul;
		return but;
		}
	}
