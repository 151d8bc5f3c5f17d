/*
 * Collects label/action pairs through add, then on the first disp builds one button per pair
 * inside its inflated layout and shows it via cProc.show. Buttons are created only once, so pairs
 * added after the first display get no button.
 */
package com.valdevio.tcont;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

public class Menu implements View.OnClickListener, dInrface {

	class MenuItem2 {
		String text;
		Runnable run;
		int type;
	}

	LinearLayout view;
	ArrayList<MenuItem2> list = new ArrayList<MenuItem2>();
	public TextView vtTitle;
	boolean initialized = false;

	@Override
	public void onClick(View v) {
		// button ids are the indexes into list
		int id = v.getId();
		// The check skips any view whose id is not a valid index into list.
		if (id < list.size())
			list.get(id).run.run();
	}

	void init() {
		// The flag is set here so a later disp reuses the buttons instead of adding duplicates.
		initialized = true;
		for (int i = 0; i < list.size(); i++) {
			Button but = (Button) g.make_view(R.layout.s_but_menu);
			but.setId(i);
			but.setText(list.get(i).text);
			but.setOnClickListener(this);
			view.addView(but);
		}
	}

	public Menu() {
		view = (LinearLayout) g.make_view(R.layout.menu);
		vtTitle = (TextView) view.findViewById(R.id.tMenu_title);

	}

	@Override
	public void disp() {
		if (!initialized)
			init();
		cProc.show(view);
	}

	public void add(String text, Runnable r) {
		MenuItem2 mi = new MenuItem2();
		mi.run = r;
		mi.text = text;
		list.add(mi);
	}

	@Override
	public boolean back() {
		return false;
	}

	@Override
	public boolean refresh() {
		return false;
	}

}
