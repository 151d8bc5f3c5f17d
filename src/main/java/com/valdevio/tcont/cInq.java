/*
 * Runs one modal dialog at a time for messages, yes/cancel questions, custom views, text input,
 * list choices and an hour/minute/second timer editor. A req method builds the content, then
 * create stores the callback, tag and timeout in static fields and builds the dialog on the UI
 * thread. While gActive is true, the caller must poll proc. proc moves state from started to
 * active and then to done or cancel, watching for dismissal and the idle timeout. On done or
 * cancel it hands the result to the stored inqInterface. The inner request types set intrfc, so
 * proc calls their refresh on each poll, and rel abandons a pending dialog.
 */
package com.valdevio.tcont;

import android.content.DialogInterface;
import android.os.SystemClock;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

public class cInq
	{
	enum enState
		{
		started,
		active,
		done,
		cancel
		}

	/**
	 * Progress of the current dialog: proc advances it on the polling thread, and the button
	 * listeners set done or cancel on the UI thread.
	 */
	static enState state;
	static  AlertDialog dialog;
	/**
	 * Content view of the current dialog; the req methods fill it, create attaches it, and
	 * input_class.result reads its field from here.
	 */
	static View view;
	static String msg;

	/**
	 * Request object whose refresh proc calls on each poll; it is null for plain message and
	 * question dialogs.
	 */
	static inq_intrfc intrfc;



	public static class timer_class implements inq_intrfc,View.OnTouchListener
		{
		EditText vHour,vMin,vSec;
		/**
		 * Records which arrow button is held; at most one is set, because a new press is accepted
		 * only while cntPressed is 0.
		 */
		boolean pSecUp,pSecDown,pMinDown,pMinUp,pHourUp,pHourDown;
		/**
		 * 0 when no button is held; otherwise it counts polls since the press, as used by refresh.
		 */
		int cntPressed=0;
		boolean start;
		/**
		 * hour and min are whole units; sec is in tenths of a second.
		 */
		int hour,min,sec;
		public String msgError;


		/**
		 * tenths is the starting time in tenths of a second.
		 */
		public void req(int tenths,String msgTitle,int indicator,int timeOut,inqInterface iProc)
			{
			cInq.view = g.make_view(R.layout.inq_timer);

			vHour = cInq.view.findViewById(R.id.tInqTimerHour);
			vMin = cInq.view.findViewById(R.id.tInqTimerMin);
			vSec = cInq.view.findViewById(R.id.tInqTimerSec);

			cInq.view.findViewById(R.id.btnInqTimerHourDown).setOnTouchListener(this);
			cInq.view.findViewById(R.id.btnInqTimerHourUp).setOnTouchListener(this);
			cInq.view.findViewById(R.id.btnInqTimerMinDown).setOnTouchListener(this);
			cInq.view.findViewById(R.id.btnInqTimerMinUp).setOnTouchListener(this);
			cInq.view.findViewById(R.id.btnInqTimerSecDown).setOnTouchListener(this);
			cInq.view.findViewById(R.id.btnInqTimerSecUp).setOnTouchListener(this);

			cntPressed=0;
			pSecUp = pSecDown = pMinDown = pMinUp = pHourUp = pHourDown = false;

			// Example: 37250 tenths gives hour 1, min 2 (1250/600) and sec 50, shown as 5.0.
			hour = tenths/36000;
			min = tenths%36000/600;
			sec = tenths%600;

			create(msgTitle,indicator,timeOut,iProc,true,true);
			intrfc=this;

			// Makes the first refresh write the starting values into the three fields.
			start=true;
			}

		private void showHour()
			{
			// Posted because the steps also run from refresh on the timer thread.
			vHour.post(new Runnable()
				{
				@Override
				public void run()
					{
					vHour.setText(Integer.toString(hour));
					}
				});

			}

		private void showMin()
			{
			vMin.post(new Runnable()
				{
				@Override
				public void run()
					{
					vMin.setText(Integer.toString(min));
					}
				});

			}

		private void showSec()
			{
			vSec.post(new Runnable()
				{
				@Override
				public void run()
					{
					vSec.setText(Float.toString((float)sec/10));
					}
				});

			}

		private void hourInc()
			{
			// Starts from the field's current text so that hand edits are kept; a -1 result is
			// taken as 0, and the hour stops rising at 1000.
			hour = conv.str2number(vHour.getText().toString());
			if(hour==-1)
				hour=0;
			if(hour < 1000)
				hour++;

			showHour();
			// Every step restarts the idle timeout, so holding a button keeps the dialog open.
			tReset();
			}

		private void hourDec()
			{
			hour = conv.str2number(vHour.getText().toString());
			if(hour==-1)
				hour=0;
			if(hour>0)
				hour--;

			showHour();
			tReset();
			}

		private void minInc()
			{
			min = conv.str2number(vMin.getText().toString());
			if(min==-1)
				min=0;

			// Wraps from 59 to 0; minDec wraps from 0 to 59.
			if(min < 59)
				min++;
			else
				min=0;

			showMin();
			tReset();
			}

		private void minDec()
			{
			min = conv.str2number(vMin.getText().toString());
			if(min==-1)
				min=0;
			if(min>0)
				min--;
			else
				min=59;

			showMin();
			tReset();
			}

		private void secInc()
			{
			// Seconds are kept in tenths, and a failed parse (conv.result false) counts as 0.
			sec = (int)(conv.str2float(vSec.getText().toString())*10);
			if(!conv.result)
				sec=0;

			// Below 1.0 s the step is 0.1 s, from there it is 1 s, and a step that would reach 60
			// s wraps to 0: 5 becomes 6, 10 becomes 20 and 595 becomes 0.
			if(sec < 10)
				sec++;
			else if(sec+10 < 600)
				sec+=10;
			else
				sec=0;

			showSec();
			tReset();
			}

		private void secDec()
			{
			sec = (int)(conv.str2float(vSec.getText().toString())*10);
			if(!conv.result)
				sec=0;
			// Mirror of secInc: 0 wraps to 590 (59.0 s), 10 or less drops by one tenth, and more
			// drops by 1 s, so 25 becomes 15.
			if(sec==0)
				sec=600-10;
			else if(sec<=10)
				sec--;
			else
				sec-=10;

			showSec();
			tReset();
			}

		@Override
		public boolean onTouch(View view, MotionEvent motionEvent)
			{
			// A press counts only while no button is held; it applies one step at once and arms
			// auto-repeat.
			if(motionEvent.getAction()==MotionEvent.ACTION_DOWN && cntPressed==0)
				{
				switch(view.getId())
					{
					case R.id.btnInqTimerHourDown:
						hourDec();
						pHourDown=true;
						break;
					case R.id.btnInqTimerHourUp:
						hourInc();
						pHourUp=true;
						break;
					case R.id.btnInqTimerMinDown:
						minDec();
						pMinDown=true;
						break;
					case R.id.btnInqTimerMinUp:
						minInc();
						pMinUp=true;
						break;
					case R.id.btnInqTimerSecDown:
						secDec();
						pSecDown=true;
						break;
					case R.id.btnInqTimerSecUp:
						secInc();
						pSecUp=true;
						break;
					default:
						// Touches on other views are not handled and leave the counter at 0.
						return false;
					}

				cntPressed=1;
				}

			// Releasing or cancelling the touch ends any repeat.
			if(motionEvent.getAction()==MotionEvent.ACTION_UP || motionEvent.getAction()==MotionEvent.ACTION_CANCEL)
				{
				cntPressed=0;
				pSecUp = pSecDown = pMinDown = pMinUp = pHourUp = pHourDown = false;
				}
			// Returns false so the button still receives the event.
			return false;
			}


		/**
		 * proc calls this on each poll while the dialog is active; it always returns true, so it
		 * never closes the dialog.
		 */
		public boolean refresh()
			{
			if(start)
				{
				showHour();
				showMin();
				showSec();
				start=false;
				}
			// cntPressed rises by one per poll from 1 to 11, and from then on each poll repeats
			// the held step. With the 100 ms poll in cProc, repeat starts about a second after the
			// press.
			if(cntPressed > 10)
				{
				if(pHourDown)
					hourDec();
				else if(pHourUp)
					hourInc();
				else if(pMinDown)
					minDec();
				else if(pMinUp)
					minInc();
				else if(pSecDown)
					secDec();
				else if(pSecUp)
					secInc();
				}
			else if(cntPressed > 0)
				cntPressed++;

			return true;
			}

		/**
		 * Reads the three fields back and returns the total in tenths, or -1 with msgError set.
		 */
		public int result()
			{
			sec = (int)(conv.str2float(vSec.getText().toString())*10);
			// Accepts up to 10000 tenths in the seconds field, while the arrows stay below 600.
			if(!conv.result || sec > 10000)
				{
				msgError="مقدار وارد شده برای ثانیه نامعتبر است";
				return -1;
				}

			min = conv.str2number(vMin.getText().toString());
			if(min < 0 || min > 1000)
				{
				msgError="مقدار وارد شده برای دقیقه نامعتبر است";
				return -1;
				}

			hour = conv.str2number(vHour.getText().toString());
			if(hour < 0)
				{
				msgError="مقدار وارد شده برای ساعت نامعتبر است";
				return -1;
				}
			// Example: 1 h, 2 min and 5.0 s give 36000 + 1200 + 50 = 37250; a negative sum, which
			// int overflow from a very large hour produces, is rejected.
			int ret=hour*36000+min*600+sec;
			if(ret<0)
				{
				msgError="زمان وارد شده بیش از حد مجاز است";
				return -1;
				}

			return ret;
			}

		}

	public static class list_class implements inq_intrfc
		{
		ListView vList;

		public void req(String msgTitle,String[] choices,boolean[] checked,int indicator,int timeOut,inqInterface iProc,boolean multiChoice)
			{
			// The layout's root view is the list itself.
			vList = (ListView)(view = g.make_view(R.layout.inq_list));

			if(multiChoice)
				{
				vList.setAdapter(new ArrayAdapter(
					g.activity,
					android.R.layout.simple_list_item_multiple_choice,
					choices));

				vList.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE);
				}
			else
				{
				vList.setAdapter(new ArrayAdapter(
					g.activity,
					android.R.layout.simple_list_item_single_choice,
					choices));

				vList.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
				}

			// checked preselects items by position.
			for(int i = 0; i < checked.length; i++)
				{
				vList.setItemChecked(i,checked[i]);
				}
			create(msgTitle,indicator,timeOut,iProc,true,true);
			intrfc=this;
			}

		/**
		 * Copies the check states into the caller's array, stopping at the end of the list if the
		 * array is longer.
		 */
		public void result(boolean[] checked)
			{
			for(int i = 0; i < checked.length; i++)
				{
				if(i >= vList.getCount())
					return;

				checked[i] = vList.isItemChecked(i);
				}
			}

		/**
		 * Returns the first checked position, or -1 if none; with single choice this is the
		 * selection.
		 */
		public int result()
			{
			for(int i = 0; i < vList.getCount(); i++)
				{
				if(vList.isItemChecked(i))
					return i;
				}

			return -1;
			}

		@Override
		public boolean refresh()
			{
			return true;
			}
		}

	public static class input_class implements inq_intrfc
		{
		public void req(String text,String title,int type,int indicator,int timeOut,inqInterface iProc)
			{
			EditText edit;

			(edit=(EditText)(view= g.make_view(R.layout.inq_input)).findViewById(R.id.tInq_input)).addTextChangedListener(new TextWatcher()
				{
				@Override
				public void onTextChanged(CharSequence s,int start,int before,int count)
					{
					// Each edit restarts the idle timeout, so typing keeps the dialog open.
					tReset();
					}

				@Override
				public void beforeTextChanged(CharSequence s,int start,int count,int after)
					{

					}


				@Override
				public void afterTextChanged(Editable editable)
					{

					}
				});
			// Set after the watcher is attached, so the starting text also resets the timeout;
			// selectAll lets the first keystroke replace that text.
			edit.setText(text);
			edit.selectAll();
			edit.setInputType(type);

			create(title,indicator,timeOut,iProc,true,true);
			intrfc=this;
			}

		public String result()
			{
			// Reads through the shared view, so it returns this dialog's text only until another
			// request replaces cInq.view.
			return ((EditText)view.findViewById(R.id.tInq_input)).getText().toString();
			}

		@Override
		public boolean refresh()
			{
			return true;
			}
		}

	/**
	 * Callback that ret informs once; ret clears it before calling it.
	 */
	static private inqInterface iProc;
	/**
	 * Caller's tag, passed back to inqRes and readable through gIndicator; -1 when idle.
	 */
	static private int indicator;
	/**
	 * True from show until ret or rel; cProc polls proc only while it is set.
	 */
	static private boolean active;
	/**
	 * Time of the last activity, used both for the 700 ms start check and for the idle timeout.
	 */
	private static long timr;
	/**
	 * Idle timeout in milliseconds; 0 turns it off.
	 */
	private static int tout;


	public static timer_class timer;
	public static input_class input;
	public static list_class list;


	/**
	 * Creates the request objects and resets to an idle, cancelled state with no callback.
	 */
	static void init()
		{
		timer=new timer_class();
		input=new input_class();
		list=new list_class();

		active=false;
		iProc=null;
		state=enState.cancel;
		intrfc=null;
		indicator=-1;
		}

	private static void tReset()
		{
		timr=SystemClock.elapsedRealtime();
		}

	/**
	 * The view parameter shadows the static field, hence cInq.view below; it chooses between the
	 * stored view and the text in msg.
	 */
	private static void create(String msgTitle,int indicator,int timeOut,inqInterface iProc,boolean cancelButton,boolean view)
		{
		cInq.iProc=iProc;
		// timeOut is given in seconds, so 30 gives 30000 ms.
		tout=timeOut*1000;
		cInq.indicator=indicator;
		timr=SystemClock.elapsedRealtime();
		// Cleared so that proc can tell the UI thread has not built the new dialog yet.
		dialog = null;
		cInq.state = enState.started;

		// Dialog work must run on the UI thread, while the callers run on the polling thread.
		g.activity.runOnUiThread(new Runnable()
			{
			@Override
			public void run()
				{
				try
					{
					// Both touch overrides restart the idle timeout on any touch inside the
					// dialog.
					dialog = new AlertDialog(g.activity)
						{
						@Override
						public boolean onTouchEvent(MotionEvent event)
							{
							timr = SystemClock.elapsedRealtime();
							return super.onTouchEvent(event);
							}

						@Override
						public boolean dispatchTouchEvent(MotionEvent ev)
							{
							timr = SystemClock.elapsedRealtime();
							return super.dispatchTouchEvent(ev);
							}
						};

					// Each button only records the outcome; proc notices it on the next poll and
					// reports it.
					if(cancelButton)
						dialog.setButton(AlertDialog.BUTTON_NEGATIVE,"لغو",new DialogInterface.OnClickListener()
							{
							public void onClick(DialogInterface dialog,int which)
								{
								state = enState.cancel;
								}
							});

					dialog.setButton(AlertDialog.BUTTON_POSITIVE,"انجام",new DialogInterface.OnClickListener()
						{
						public void onClick(DialogInterface dialog,int which)
							{
							state = enState.done;
							}
						});

					dialog.setTitle(msgTitle);

					if(!view)
						dialog.setMessage(cInq.msg);
					else
						{
						// A view already attached elsewhere is detached first, since a view can
						// have only one parent.
						if(cInq.view.getParent() != null)
							((ViewGroup)cInq.view.getParent()).removeView(cInq.view);
						dialog.setView(cInq.view);
						}
					dialog.show();


					// Set only after show succeeds; on an exception state becomes cancel and
					// active stays false.
					active = true;
					}
				catch(Throwable t)
					{
					cInq.state = enState.cancel;
					}

				}
			});
		}

	public static void reqMsg(String msg,String title,int indicator,int timeOut,inqInterface iProc)
		{
		cInq.msg=msg;
		create(title,indicator,timeOut,iProc,false,false);
		// Cleared so that proc does not keep calling refresh on an earlier request object.
		intrfc=null;
		}

	public static void reqView(String title,int indicator,View view,int timeOut,inqInterface iProc)
		{
		cInq.view=view;
		create(title,indicator,timeOut,iProc,true,true);
		}

	public static void reqAsk(String msg,String title,int indicator,int timeOut,inqInterface iProc)
		{
		cInq.msg=msg;
		create(title,indicator,timeOut,iProc,true,false);
		intrfc=null;
		}

	/**
	 * Advances the dialog one step per poll and returns the state reached.
	 */
	public static enState proc()
		{
		switch(state)
			{
			case started:
				// The dialog must be showing within 700 ms of create; otherwise the request is
				// dropped as cancelled.
				if(dialog!=null && dialog.isShowing())
					state=enState.active;
				else if(SystemClock.elapsedRealtime()-timr > 700)
					{
					// the UI thread may not have created the dialog yet
					if(dialog!=null)
						dialog.dismiss();
					state=enState.cancel;
					}
				break;

			case active:
				// A dialog closed other than through its buttons counts as cancel.
				if(!dialog.isShowing())
					{
					state=enState.cancel;
					break;
					}

				else if(intrfc!=null)
					if(!intrfc.refresh())
						{
						dialog.dismiss();
						state=enState.cancel;
						break;
						}

				// Example: with tout 30000, 30 s without touches or steps dismisses the dialog.
				if(tout!=0 && SystemClock.elapsedRealtime()-timr > tout)
					{
					dialog.dismiss();
					state=enState.cancel;
					break;
					}

				break;

			case done:
				break;

			case cancel:
				break;

			default:
				break;
			}

		// Reached on each poll in done or cancel, but ret reports only once because it clears
		// iProc.
		if(state==enState.cancel || state==enState.done)
			ret();

		return state;
		}

	private static void ret()
		{
		// iProc and active are cleared before the callback runs, so a callback that opens a new
		// dialog keeps its own callback.
		inqInterface i=iProc;
		iProc=null;
		active=false;
		if(i!=null)
			{
			// The second argument is true for done and false for cancel.
			i.inqRes(indicator,state != enState.cancel);
			}
		}

	/**
	 * Abandons a pending dialog and clears the indicator; rel itself never calls the callback.
	 */
	static void rel()
		{
		active=false;
		if(state==enState.started || state==enState.active)
			{
			// the UI thread may not have created the dialog yet
			if(dialog!=null)
				dialog.dismiss();
			state=enState.cancel;
			indicator=-1;
			active=false;
			}
		else
			indicator=-1;
		}

	static int gIndicator()
		{
		return indicator;
		}

	static boolean gActive()
		{
		return active;
		}
	}
