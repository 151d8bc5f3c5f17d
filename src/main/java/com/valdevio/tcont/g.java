/*
 * Holds the MainActivity passed to init and uses it to inflate layouts and show toasts. Toasts are
 * posted with runOnUiThread, so the helpers can be called from any thread. init must run before
 * any other method here, because they all dereference activity.
 */
package com.valdevio.tcont;

import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

public class g
{
	static public MainActivity activity;

	public static void init(MainActivity activity)
	{
		g.activity = activity;
	}

	static public View make_view(int resId)
	{
		LayoutInflater lInflater = activity.getLayoutInflater();
		View view;
		try
		{
			// Inflates with a null root, so the view is not attached to any parent. The catch
			// retries the same call once, and a second failure propagates to the caller.
			view = lInflater.inflate(resId, null);
		}
		catch (Exception e)
		{
			view = lInflater.inflate(resId, null);
		}
		return view;
	}

	static public void toastShow(final String s)
	{
		// s is final so the runnable can capture it; the toast runs later on the UI thread.
		activity.runOnUiThread(new Runnable()
		{
			public void run()
		    {	
		        Toast.makeText(activity,s,Toast.LENGTH_SHORT).show();
		    }
		});
	}
	/**
	 * index is a string resource ID, which is resolved only when the runnable runs.
	 */
	static public void toastShow(final int index) 
	{
		activity.runOnUiThread(new Runnable()
		{
			public void run()
		    {	
				String str=activity.getResources().getString(index);
		        Toast.makeText(activity,str,Toast.LENGTH_SHORT).show();
		    }
		});
	}

	static void toastShow_invalid()
	{
		activity.runOnUiThread(new Runnable()
		{
			public void run()
		    {	
				String str=activity.getResources().getString(R.string.invalid);
		        Toast.makeText(activity,str,Toast.LENGTH_SHORT).show();
		    }
		});
	}
	static void toastShow_inactive()
	{
		activity.runOnUiThread(new Runnable()
		{
			public void run()
		    {	
				String str=activity.getResources().getString(R.string.inactive);
		        Toast.makeText(activity,str,Toast.LENGTH_SHORT).show();
		    }
		});
	}
    static public void toastShow_loading()
    {
		activity.runOnUiThread(new Runnable()
		{
			public void run()
		    {	
				String str=activity.getResources().getString(R.string.loading);
		        Toast.makeText(activity,str,Toast.LENGTH_SHORT).show();
		    }
		});
    }
	static void longToastShow(final String s)
	{
		activity.runOnUiThread(new Runnable()
		{
			public void run()
		    {	
		        Toast.makeText(activity,s,Toast.LENGTH_LONG).show();
		    }
		});
	}
	  	
	public static boolean externalStorageAvailable()
	{
        String state = Environment.getExternalStorageState();
        // Only MEDIA_MOUNTED counts as available; for example, a read-only mount returns false.
        if (Environment.MEDIA_MOUNTED.equals(state))
        	return true;
        else
        	return false;
	}
}
