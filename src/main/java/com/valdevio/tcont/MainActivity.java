/*
 * Hosts the app's single screen and passes its lifecycle and menu events on to the static cProc.
 * onCreate inflates the layout, keeps the header views, and calls cProc.init, showing fault text
 * if that fails. onResume and onStop set cProc.operating, and onDestroy disconnects and detaches
 * the pages. Menu items open cProc pages or reconnect. Back is offered to cProc first, and only
 * then is the exit confirmation shown.
 */
package com.valdevio.tcont;

import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.valdevio.tcont.comm.cDevice;

public class MainActivity extends AppCompatActivity {

	public TextView vName;
	ImageView vCommSt;
	ProgressBar vProgressBar;

	/**
	 * Each call adds one more TextView to the scroll view; earlier ones are not removed.
	 */
	void showConfigFault(String text) {
		TextView tv = new TextView(this);
		tv.setText(text);
		tv.setTextSize(22);
		ScrollView sw = (ScrollView) findViewById(R.id.scrollView);
		sw.addView(tv);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_main);
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);

		this.setTitle("");

		vCommSt = (ImageView) findViewById(R.id.iMain_commSt);
		vName = (TextView) findViewById(R.id.tMain_name);
		vProgressBar = (ProgressBar) findViewById(R.id.pMain_progressBar);
		// If init fails, the activity stays open and shows the fault text instead of closing.
		if (!cProc.init(this))
			showConfigFault("اشکال");
	}

	@Override
	protected void onResume() {
		super.onResume();
		// operating is true from onResume until onStop; onPause does not clear it, so it stays
		// true while the activity is paused but still visible.
		cProc.operating = true;
	}

	@Override
	protected void onStop() {
		super.onStop();
		cProc.operating = false;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		cProc.cConn.disconnect();
		// The pages are static and outlive this activity, so its view lets go of them.
		((ViewGroup) findViewById(R.id.mainView)).removeAllViews();
	}

	@Override
	public boolean onCreateOptionsMenu(android.view.Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu, menu);

		MenuItem item = menu.findItem(R.id.mnuPro);
		// Visibility is decided when the menu is created, from cDevice.accPro() at that moment.
		item.setVisible(cDevice.accPro());

		return true;
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		switch (requestCode) {
		case 1: {
			// An empty result array, as when the request is interrupted, counts as denied; only
			// the first permission's result is checked.
			cProc.cConn.cFind.sPermissionResult(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED);
			return;
		}
		}
	}

	void exit_app() {
		// The timer is cancelled and set to null before finish().
		cProc.timer.cancel();
		cProc.timer = null;
		finish();

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here.
		switch (item.getItemId()) {
		case R.id.mnuExit:
			exit_app();
			// Exit returns false directly and skips the super call.
			return false;
		case R.id.mnuDevice:
			cProc.reqStacked(cProc.cCnfg);
			break;
		case R.id.mnuPro:
			// If cSpro is null, the item does nothing.
			if (cProc.cSpro != null)
				cProc.reqStacked(cProc.cSpro);
			break;

		case R.id.mnuConnect:
			cProc.cConn.reconnect();
			break;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onBackPressed() {
		// When cProc handles back itself, for example by leaving a stacked page, no exit dialog
		// appears.
		if (cProc.back())
			return;

		new AlertDialog.Builder(this).setTitle("ACMECO PANEL").setMessage("مایلید از برنامه خارج شوید؟").setPositiveButton("بلی", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				MainActivity.this.exit_app();
			}
		}).setNegativeButton("خیر", new DialogInterface.OnClickListener() {
			// "No" has no action; the dialog just closes.
			public void onClick(DialogInterface dialog, int which) {
			}
		}).show();
	}

}
