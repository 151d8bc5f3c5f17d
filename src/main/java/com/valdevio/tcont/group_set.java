/*
 * Edits groupNo groups, each holding an enabled flag and cmndNo command flags kept in sStruct. A
 * ListView shows one row per group with a tick or cross icon. Tapping a row sets rIndex, and
 * runShow copies that group's flags into the checkboxes; checkbox clicks write back into sStruct
 * at once. The save and load buttons only record their view ID in but, and refresh acts on it
 * later together with the cProc loading flag. The constructor sizes the arrays, which init and
 * disp depend on.
 */
package com.valdevio.tcont;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.valdevio.tcont.comm.cMas;

public class group_set implements dInrface,View.OnClickListener,AdapterView.OnItemClickListener
{
	/**
	 * One entry per group, indexed the same way as the list rows.
	 */
	public struct[] sStruct;
	adapter_class adapter;
	public int groupNo, cmndNo;
	public String[] cmndNames;
	View view;
	ListView vList;
	CheckBox[] vcCmnd;
	CheckBox vcEn;
	/**
	 * rIndex is the selected group and starts at 0; but holds a pending button ID, or -1 when none
	 * is pending.
	 */
	int rIndex, but;
	
	public class struct
	{
		public boolean en;
		public boolean[] cmnd;
	}
	/**
	 * Redraws the rows after any enabled flag changes.
	 */
	Runnable adapterRefresh=new Runnable()
	{
		public void run()
		{
			adapter.notifyDataSetChanged();
		}
	};
	/**
	 * This and runDisp loop over the cmndNo checkboxes that init builds.
	 */
	Runnable runShow=new Runnable()
	{
		public void run()
		{
			// Group numbers are shown one-based: rIndex 0 is labelled 1.
			vcEn.setText("گروه "+(rIndex+1));
			vcEn.setChecked(sStruct[rIndex].en);
			for(int i=0;i<cmndNo;i++)
				vcCmnd[i].setChecked(sStruct[rIndex].cmnd[i]);
		}
	};
	Runnable runDisp=new Runnable()
	{
		public void run()
		{
			vcEn.setText("گروه "+(rIndex+1));
			for(int i=0;i<cmndNo;i++)
				vcCmnd[i].setText(cmndNames[i]);
		}
	};

	@Override
	public void onClick(View v)
	{
        // init gives the command checkboxes IDs 0..cmndNo-1, so a click is matched to its command
        // by index and returns before the layout IDs are checked.
        for(int i=0;i<cmndNo;i++)
        	if(v.getId()==vcCmnd[i].getId())
        	{
        		sStruct[rIndex].cmnd[i]=((CheckBox)v).isChecked();
        		return;
        	}
        switch(v.getId())
        {
        case R.id.cGroup:
        	// Only the enabled flag affects a row's icon, so the current checkboxes need no
        	// redraw.
        	sStruct[rIndex].en=vcEn.isChecked();
        	g.activity.runOnUiThread(adapterRefresh);
        	break;
        case R.id.bCr_Group_setAll:
        	// Sets every group and every command, then redraws both the rows and the selected
        	// group's checkboxes.
        	for(int i=0;i<groupNo;i++)
        	{
        		sStruct[i].en=true;
           		for(int j=0;j<cmndNo;j++)
                	sStruct[i].cmnd[j]=true;        		
        	}
        	g.activity.runOnUiThread(adapterRefresh);
        	g.activity.runOnUiThread(runShow);
        	break;
        case R.id.bCr_Group_clrAll:
        	for(int i=0;i<groupNo;i++)
        	{
        		sStruct[i].en=false;
           		for(int j=0;j<cmndNo;j++)
                	sStruct[i].cmnd[j]=false;        		
        	}
        	g.activity.runOnUiThread(adapterRefresh);
        	g.activity.runOnUiThread(runShow);
        	break;
        default:
        	// Other buttons, such as save and load, are deferred to refresh through but.
        	but=v.getId();
        }
	}
	@Override
	public void onItemClick(AdapterView<?> adapter,final View view,int ind,long id)
	{
		// The list position equals the group index, because the adapter is backed by sStruct.
		rIndex=ind;
		g.activity.runOnUiThread(runShow);
	}
	public group_set(int groupNo, int cmndNo)
	{
		super();
		this.groupNo = groupNo;
		this.cmndNo = cmndNo;
		// Each group gets its own command array, with all flags starting false.
		sStruct=new struct[groupNo];
		for(int i=0;i<groupNo;i++)
		{
			sStruct[i]=new struct();
			sStruct[i].cmnd=new boolean[cmndNo];
		}
		cmndNames=new String[cmndNo];
	}
	void init()
	{
		if(view==null)
		{
			adapter=new adapter_class(R.layout.s_text);
			view=g.make_view(R.layout.group);
			view.findViewById(R.id.bCr_Group_clrAll).setOnClickListener(this);
			view.findViewById(R.id.bCr_Group_save).setOnClickListener(this);
			view.findViewById(R.id.bCr_Group_setAll).setOnClickListener(this);
			view.findViewById(R.id.bCr_Group_load).setOnClickListener(this);

			vList=(ListView)view.findViewById(R.id.lCr_Group);
			vList.setAdapter(adapter);
			vList.setOnItemClickListener(this);
			// On touch down, the parent is stopped from intercepting events so it does not take
			// over scrolling; on touch up it is allowed again. The event is then passed to the
			// ListView's own handler.
			vList.setOnTouchListener(new View.OnTouchListener() {

			    @Override
			    public boolean onTouch(View v, MotionEvent event)
			    {
			        int action = event.getAction();
			        switch (action)
			        {
			            case MotionEvent.ACTION_DOWN:
			              v.getParent().requestDisallowInterceptTouchEvent(true);
			              break;

			            case MotionEvent.ACTION_UP:
			              v.getParent().requestDisallowInterceptTouchEvent(false);
			              break;
			        }

			        // Handle ListView touch events.
			        v.onTouchEvent(event);
			        return true;
			    }
			});
			vcEn=((CheckBox)view.findViewById(R.id.cGroup));
			vcEn.setOnClickListener(this);
			
			vcCmnd=new CheckBox[cmndNo];
			for(int i=0;i<cmndNo;i++)
			{
			  vcCmnd[i]=(CheckBox)g.make_view(R.layout.s_checkbox);
			  // These IDs are what onClick compares against to find the command index.
			  vcCmnd[i].setId(i);
			  vcCmnd[i].setOnClickListener(this);			
			  ((LinearLayout)view).addView(vcCmnd[i]);
			}
		}
	}
	/**
	 * Returns false, so the save branch of refresh reports through cMas.msg.
	 */
	public boolean save()
	{
		return false;	
	}
	/**
	 * Only redraws and returns true, so refresh clears the loading flag on its first call.
	 */
	public boolean load()
	{
		g.activity.runOnUiThread(adapterRefresh);
		g.activity.runOnUiThread(runShow);
		return true;
	}
	@Override
	public void disp()
	{
    	init();
    	cProc.show(view);
    	// With loading set, the first refresh after disp takes the load branch.
    	cProc.sLoading(true);
    	cProc.sCounter(3);
		// Drops any button press left over from an earlier visit.
		but=-1;
		g.activity.runOnUiThread(runDisp);
	}
	@Override
	public boolean refresh()
	{
		// Trace: disp sets loading, refresh calls load and clears loading. Pressing load later
		// stores but, the next refresh sets loading again, and the refresh after that reloads.
		if(cProc.gLoading())
		{
			if(load())
				cProc.sLoading(false);		
		}
		else
		 if(but!=-1)
		 {
			switch(but)
			{
			case R.id.bCr_Group_save:
				if(save())
					cProc.sLoading(true);
				else
					cMas.msg();
				break;
			case R.id.bCr_Group_load:
				cProc.sLoading(true);
				break;
			}		
		    // but is cleared after any ID, including one that matched no case.
		    but=-1;		
		 }
		 return true;
	}
	@Override
	public boolean back(){return false;}

	class adapter_class extends ArrayAdapter
	{
		public adapter_class(int textViewResourceId)
		{
            // The array passed in is sStruct, so the row count is groupNo.
            super(g.activity, textViewResourceId, sStruct);
		}
		public View rowMake()
		{
        	return g.make_view(R.layout.s_text);
		}
		public void rowGet(View v,int ind)
		{
			TextView t=(TextView)v;
			t.setText("گروه "+(ind+1));
		  if(sStruct[ind].en)
			  t.setCompoundDrawablesWithIntrinsicBounds(0,0,R.drawable.tick_20,0);
		  else			
			  t.setCompoundDrawablesWithIntrinsicBounds(0,0,R.drawable.cross_20,0);				
		}
		public View getView(int ind,View v,ViewGroup p)
		{
        	// Recycled rows are reused, and a row is inflated only when none is supplied.
        	if(v==null)
        		v=rowMake();
        	rowGet(v,ind);
        	return v;
		}
	}
}
