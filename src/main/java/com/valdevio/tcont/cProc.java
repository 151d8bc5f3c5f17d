/*
 * Controls the app's single-page screen and its background tick. init sets up shared state, shows
 * the connection page and starts a daemon Timer whose interval_class task polls cInq while a
 * dialog is active and then refreshes the current page dPage. Pages are shown with req, which
 * clears history, or with reqStacked, which pushes the current page so that back can return to it.
 * The view helpers post their changes to the UI thread because the tick runs on the timer thread.
 */
package com.valdevio.tcont;

import android.view.View;
import android.widget.LinearLayout;

import com.valdevio.tcont.Acc2.acc2;
import com.valdevio.tcont.CR.CR;
import com.valdevio.tcont.Gsec.Gsec;
import com.valdevio.tcont.comm.cDevice;
import com.valdevio.tcont.comm.cMas;
import com.valdevio.tcont.comm.conn_class;
import com.valdevio.tcont.sec2.sec;

import java.util.Stack;
import java.util.Timer;
import java.util.TimerTask;

public class cProc
	{
	public static conn_class cConn = new conn_class();
	public static store_class cStore = new store_class();
	public static pro_class cSpro;
	public static cnfg_class cCnfg = new cnfg_class();
	public static help_class cHelp = new help_class();

	/**
	 * History for back: the pages covered by reqStacked; req empties it.
	 */
	static Stack<dInrface> stack;
	static dInrface dPage;

	public static Gsec opGsec;
	public static sec opSec2;
	public static CR opCr;
	public static acc2 opAcc2;

	static LinearLayout mainView;
	boolean bSettingButPressed=false;
	boolean stSetting=false;

	static boolean fgLoading;
	static int counter;

	static interval_class cInterval;
	static Timer timer;
	public static boolean operating;

	/**
	 * Order matters: a failed cMas.init returns false before any page or timer exists, and
	 * req(cConn) sets dPage before the timer starts, because interval_class calls dPage.refresh
	 * without a null check.
	 */
	static boolean init(MainActivity a)
		{
		stack=new Stack<dInrface>();
		g.init(a);
		cInq.init();
		cDevice.reset();
		if(!cMas.init())
			return false;
		mainView=(LinearLayout)a.findViewById(R.id.mainView);
		// cSpro stays null unless cDevice.accPro returns true.
		if(cDevice.accPro())
			cSpro=new pro_class();
		req(cConn);
		cInterval=new interval_class();
		timer=new Timer(true);
		// Daemon timer: the first tick comes after 500 ms, then one every 100 ms.
		timer.schedule(cInterval,500,100);
		operating=true;
		return true;
		}

    public void setting_button_pressed()
        {
		bSettingButPressed=true;
		}

	/**
	 * Replaces the screen content; it is posted so that the timer thread can call it.
	 */
	public static void show(View v)
		{
		mainView.post(new Runnable()
			{
			@Override
			public void run()
				{
				mainView.removeAllViews();
				mainView.addView(v);
				}
			});
		}

	public static void sCommSt(boolean st)
		{
		if(st)
			{
			// The tag mirrors the icon shown (t for tick, f for cross), so a post happens only
			// when the status changes.
			if(g.activity.vCommSt.getTag().toString().equals("f"))
				g.activity.vCommSt.post(new Runnable()
					{
					@Override
					public void run()
						{
						g.activity.vCommSt.setImageResource(R.drawable.tick_20);
						g.activity.vCommSt.setTag("t");
						}
					});
			}
		else
			{
			if(g.activity.vCommSt.getTag().toString().equals("t"))
				g.activity.vCommSt.post(new Runnable()
					{
					@Override
					public void run()
						{
						g.activity.vCommSt.setImageResource(R.drawable.cross_20);
						g.activity.vCommSt.setTag("f");
						}
					});
			}
		}

	public static void sLoading(boolean fgLoading)
		{
		cProc.fgLoading=fgLoading;
		sProgressBar(fgLoading);
		}

	public static boolean gLoading()
		{
		return fgLoading;
		}

	public static void sCounter(int value)
		{
		counter=value;
		}

	/**
	 * Counts calls: after sCounter(0) and with interval 5, calls 1 to 4 return false and the 5th
	 * returns true and restarts the count.
	 */
	public static boolean gCounterExpired(int interval)
		{
		if(++counter>=interval)
			{
			counter=0;
			return true;
			}

		return false;
		}

	public static void sProgressBar(boolean fgOn)
		{
		if(fgOn)
			g.activity.vProgressBar.post(new Runnable()
				{
				@Override
				public void run()
					{
					g.activity.vProgressBar.setVisibility(View.VISIBLE);
					}
				});
		else
			g.activity.vProgressBar.post(new Runnable()
				{
				@Override
				public void run()
					{
					g.activity.vProgressBar.setVisibility(View.INVISIBLE);
					}
				});
		}

	/**
	 * Appends below the current content; posts run in order, so a show followed by showNext puts
	 * the new page first.
	 */
	public static void showNext(View v)
		{
		mainView.post(
			new Runnable()
				{
				@Override
				public void run()
					{
					mainView.addView(v);
					}
				});
		}

	/**
	 * Starts a fresh page: hides the progress bar, drops any open dialog and clears history.
	 */
	public static void req(dInrface d)
		{
		sLoading(false);
		cInq.rel();
		stack.clear();
		d.disp();
		dPage=d;
		}

	/**
	 * Keeps the open dialog and history and pushes the current page so that back can return to it.
	 */
	public static void reqStacked(dInrface d)
		{
		stack.push(dPage);
		d.disp();
		dPage=d;
		}

	/**
	 * With history, the page's own back gets the first chance; if it returns false, the previous
	 * page is popped and shown again and the call returns true. Without history, the page's result
	 * is returned.
	 */
	static boolean back()
		{
		sLoading(false);
		if(dPage==null)
			return false;

		if(stack.size()!=0)
			{
			if(!dPage.back())
				(dPage=stack.pop()).disp();
			return true;
			}
		return dPage.back();
		}


	static class interval_class extends TimerTask
		{
		/**
		 * Runs on the timer thread; the dialog is polled first, so any callback result is in place
		 * before the page refreshes.
		 */
		public void run()
			{
			if(cInq.gActive())
				cInq.proc();

			dPage.refresh();
			}
		}
	}
