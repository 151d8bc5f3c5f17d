/*
 * Edits user groups: a list shows every group in arg.sGroup with a tick or cross for its enabled
 * flag, and below it an enable checkbox and 24 checkboxes for the selected group. Clicks only
 * record state: a row click sets rIndex and raises cProc's loading flag, and a button click stores
 * its id in but. Each refresh call consumes that state, loading the selected group or saving it.
 * Arrays are indexed by rIndex, while the device is addressed by the 1-based group id rIndex+1.
 */
package com.valdevio.tcont.Gsec;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.valdevio.tcont.R;
import com.valdevio.tcont.cProc;
import com.valdevio.tcont.comm.cMas;
import com.valdevio.tcont.dInrface;
import com.valdevio.tcont.g;

public class Group implements dInrface, AdapterView.OnItemClickListener,
	View.OnClickListener {
	View view;
	/**
	 * Id of a pending button press, or -1 when none is pending. The enable checkbox also lands
	 * here, but refresh ignores its id.
	 */
	int but;
	int rIndex;	//selected group index

	adapter_class adapter;
	ListView vList;

	CheckBox vcEn;
	LinearLayout vlZc;
	CheckBox[] vcZC;

	@Override
	public void onClick(View v) {
		switch(v.getId()){
			// Clear-all and set-all act on the checkboxes at once; nothing is stored until save.
			case R.id.bGsec_group_clrAll:
				for(CheckBox cb:vcZC) 
					cb.setChecked(false);
				break;
			case R.id.bGsec_group_setAll:
				for(CheckBox cb:vcZC) 
					cb.setChecked(true);
				break;
			default: but=v.getId();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {

		// Selecting a row makes it the current group and requests a read of that group.
		rIndex=position;
		cProc.sLoading(true);
	}

	@Override
	public void disp() {
		init();
		cProc.show(view);
		cProc.sLoading(true);
		cProc.sCounter(3);
		but=-1;
		rIndex=0;
	}

	@Override
	public boolean back() {return false;}

	@Override
	public boolean refresh() {
		if(cProc.gLoading()){
			if(load())
				cProc.sLoading(false);
		}
		else
		if(but!=-1)
		{
			switch(but){
				case R.id.bGsec_group_load:
					cProc.sLoading(true);
					break;
				case R.id.bGsec_group_save:
					if(save())
						cProc.sLoading(true);
					else
						cMas.msg();
					break;
				default:
					break;
			}
			// Reset so each press is handled once.
			but=-1;
		}
		return false;
	}

	public void init() {
		if(view==null) {
			adapter = new adapter_class(R.layout.s_text);

			view=g.make_view(R.layout.gsec_group);
			view.findViewById(R.id.bGsec_group_clrAll).setOnClickListener(this);
			view.findViewById(R.id.bGsec_group_save).setOnClickListener(this);
			view.findViewById(R.id.bGsec_group_setAll).setOnClickListener(this);
			view.findViewById(R.id.bGsec_group_load).setOnClickListener(this);

			vList = (ListView) view.findViewById(R.id.lGsec_group);
			vList.setAdapter(adapter);
			vList.setOnItemClickListener(this);
			// While a finger is down the parent is asked not to intercept, so the gesture stays
			// with the list; on release the parent may intercept again. The event is passed to the
			// list itself, and true is returned.
			vList.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {

					switch (event.getAction()) {
						case MotionEvent.ACTION_DOWN:
							v.getParent().requestDisallowInterceptTouchEvent(true);
							break;
						case MotionEvent.ACTION_UP:
							v.getParent().requestDisallowInterceptTouchEvent(false);
							break;
					}
					v.onTouchEvent(event);
					return true;
				}
			});

			vcEn = (CheckBox) view.findViewById(R.id.cGsec_en);
			vcEn.setOnClickListener(this);

			vlZc = (LinearLayout) view.findViewById(R.id.lGsec_group_zc);

			// first 4 boxes are zones, the remaining 20 are commands
			vcZC = new CheckBox[24];
			for (int i = 0; i < vcZC.length; i ++) {
				vcZC[i] = (CheckBox) g.make_view(R.layout.s_checkbox);
				vlZc.addView(vcZC[i]);
			}
		}

		// Runs on every init call, outside the one-time block, so labels follow the current names.
		// Only non-empty names are shown, zones in boxes 0 to 3 and commands offset by 4 into
		// boxes 4 to 23, so there can be at most 4 zone names and 20 command names.
		String[] zoneNames = arg.gZoneNames();
		for(int i = 0; i < zoneNames.length; i ++){
			if(!"".equals(zoneNames[i])){
				vcZC[i].setVisibility(View.VISIBLE);
				vcZC[i].setText("زون: "+  zoneNames[i]) ;
			}
		}

		String[] cmndNames = arg.gCmndNames();
		for(int i = 0; i < cmndNames.length; i ++){
			if(!"".equals(cmndNames[i])){
				vcZC[i + 4].setVisibility(View.VISIBLE);
				vcZC[i + 4].setText("فرمان: " + cmndNames[i]) ;
			}
		}
	}

	boolean load(){
		// The device is addressed by the 1-based id, so row 0 loads group 1.
		if(arg.Group.load(rIndex + 1)){
			// The list is refreshed so the tick or cross icons reflect the freshly loaded enabled
			// flags.
			g.activity.runOnUiThread(adapterRefresh);
			g.activity.runOnUiThread(runShow);
			return true;
		}
		else return false;
	}
	Runnable adapterRefresh = new Runnable() {
		@Override
		public void run() {
			adapter.notifyDataSetChanged();
		}
	};
	Runnable runShow = new Runnable() {
		@Override
		public void run() {
			int gId = rIndex + 1;
			vcEn.setText("گروه "+gId);
			vcEn.setChecked(arg.sGroup[rIndex].en);
			for(int i=0;i<24;i++)
				vcZC[i].setChecked(arg.sGroup[rIndex].zc[i]);
		}
	};
	boolean save(){
		int gId = rIndex + 1;
		// The cached arg.sGroup entry is overwritten from the widgets before the save request, so
		// the list's icons follow the edit even if the save fails.
		arg.sGroup[rIndex].en = vcEn.isChecked() ;
		for(int i = 0; i < 24; i ++)
			arg.sGroup[rIndex].zc[i] = vcZC[i].isChecked();
		return arg.Group.save(gId);
	}

	/**
	 * Adapter over arg.sGroup that reuses convertView when given one and labels each row by its
	 * 1-based group number.
	 */
	class adapter_class extends ArrayAdapter {

		public adapter_class(int resource){
			super(g.activity, resource, arg.sGroup);
		}

		public View rowMake(){return g.make_view(R.layout.s_text);}

		public void rowGet(View view, int position){
			TextView textView = (TextView)view;
			textView.setText("گروه " + (position + 1));
			// The icon goes in the right-hand drawable slot: a tick when the group is enabled and
			// a cross otherwise.
			if(arg.sGroup[position].en){
				textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.tick_20, 0);
			}
			else{
				textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.cross_20, 0);
			}

		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if(null == convertView){
				convertView = rowMake();
			}
			rowGet(convertView, position);
			return convertView;
		}
	}
}
