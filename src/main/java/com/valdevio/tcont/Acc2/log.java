/*
 * Reads the device's event log in blocks and lists the records newest first, with an option to
 * export them to a text file. While cProc's loading flag is set, each refresh reads up to five
 * blocks through arg.sLog.load and prepends a formatted log_strct per record. After that it polls
 * again whenever cProc.gCounterExpired(10) is true. The adapter renders the shared logs list, and
 * save writes the same list out.
 */
package com.valdevio.tcont.Acc2;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import com.valdevio.tcont.R;
import com.valdevio.tcont.cProc;
import com.valdevio.tcont.comm.cMas;
import com.valdevio.tcont.comm.mRes;
import com.valdevio.tcont.conv;
import com.valdevio.tcont.dInrface;
import com.valdevio.tcont.g;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Calendar;

public class log implements dInrface,View.OnClickListener
{

	/* ********** Class*/
	static class log_strct {
		String name;
		String type;
		int userNo;
		int cmnd;
		String time;
		int listPosition;

		log_strct(int cmnd, int type, int userNo, int timeMin, String name) {

			this.cmnd = cmnd;
			// Types below 15 are user events. userNo 4000 shows as "MASTER" and 4095 as "-", and
			// others get "(n)" appended when below arg.UserNo, so name "X" with userNo 7 becomes
			// "X(7)". Other types are sensor events in bands of 100: userNo 150 is labelled 51 in
			// the second band and stored as 50. Values of 300 or more fall to the unknown label.
			if (type < 15) {

				this.type = arg.inputType.gName(type);
				if (userNo == 4000) {
					this.name = "MASTER";
				} else if (userNo == 4095) {
					this.name = "-";
				} else {
					this.name = name + (userNo < arg.UserNo ? "(" + userNo + ")" : "");
				}
				this.userNo = userNo;
			} else {
				this.type = "سنسور";
				if (userNo < 100) {
					this.name = "سنسور" + (userNo + 1);
					this.userNo = userNo;
				} else if ((userNo < 200)) {
					this.name = "سنسور  :RF" + (userNo - 100 + 1);
					this.userNo = userNo - 100;
				} else if ((userNo < 300)) {
					this.name = "سنسور کارتخوان:" + (userNo - 200 + 1);
					this.userNo = userNo - 200;
				} else {
					this.name = "نا مشخص!";
					this.userNo = userNo;
				}
			}
			this.time = makeTime(timeMin);
		}

		/**
		 * Formats as the shamsi date of the two-digit year, month and day, then " , HH:MM".
		 */
		public static String makeTime(int timeMin) {

			Calendar c= Calendar.getInstance();
			// Offsets now by timeMin minus arg.sLog.time/60 minutes. For example, with time 7200 and
			// timeMin 100, the result is 20 minutes ago.
			c.add(Calendar.MINUTE, (timeMin-(arg.sLog.time/60)));
			return (conv.shamsi(c.get(Calendar.YEAR)%100,c.get(Calendar.MONTH)+1,c.get(Calendar.DAY_OF_MONTH))+" , "+
					String.format("%02d",c.get(Calendar.HOUR_OF_DAY))+":"+
					String.format("%02d", c.get(Calendar.MINUTE)) );
		}
	}

	/**
	 * Backed directly by logs, so every change to logs must happen on the UI thread. The
	 * constructor's row layout is not used, since getView inflates log_row itself.
	 */
	class adapter_class extends  ArrayAdapter<log_strct> {
		public boolean itemLast=true;
		public adapter_class() {
			super(g.activity, R.layout.user_edit_row, logs);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			log_strct strct= getItem(position);

			if (convertView == null) {
				convertView = LayoutInflater.from(getContext()).inflate(R.layout.log_row, parent, false);
			}

			((TextView) convertView.findViewById(R.id.tLog_no)).setText(String.valueOf(position+1));

			((TextView) convertView.findViewById(R.id.tLog_name)).setText(strct.name);
			((TextView) convertView.findViewById(R.id.tLog_type)).setText(strct.type);
			((TextView) convertView.findViewById(R.id.tLog_cmnd)).setText(arg.sCmnd[strct.cmnd].name);
			((TextView) convertView.findViewById(R.id.tLog_time)).setText(strct.time);

			// Becomes true once the last row has been bound.
			itemLast= (position+1==adapter.getCount()) ;
			return convertView;
		}


	}



	 /* VAR */

	public  ArrayList<log_strct> logs=new ArrayList<>();
	View view;
	adapter_class adapter=new adapter_class();
	/**
	 * Block position passed to arg.sLog.load; it starts at -1 and is then taken from
	 * arg.sLog.index, so each load continues where the last one stopped.
	 */
	int indexRead=-1;
	/**
	 * Cleared by the first listUpdate; it also limits the unsupported-device toast to the first
	 * pass.
	 */
	boolean firstTimeFG=true;
	ListView vList;
	TextView vTime;

	void init(){
		if (view==null) {
			view = g.make_view(R.layout.log);
			vList = (ListView) view.findViewById(R.id.lLog_list);
			vList.setAdapter(adapter);
			vTime=(TextView) view.findViewById(R.id.tLog_time);
			view.findViewById(R.id.bLog_save).setOnClickListener(this);
		}
	}

	@Override
	public void disp() {
		init();
		cProc.show(view);
		cProc.sLoading(true);
		cProc.sCounter(0);
	}

	@Override
	public void onClick(View v) {
		save();
	}

	/**
	 * Checks in order for an empty list, usable storage and write permission. A fixed file name is
	 * used, so each export replaces the last one.
	 */
	void save(){
		if (logs.size()==0){
			g.toastShow("گزارشی برای ذخیره وجود ندارد");
			return;
		}
		if (!g.externalStorageAvailable()){
			g.toastShow("حافظه موبایل امکان ذخیره ندارد!");
			return;
		}
		if (ActivityCompat.checkSelfPermission(g.activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
			g.toastShow("برای این امر می بایست اجازه ذخیره به اپلیکیشن داده شود!");
			return;
		}
		File f= new File(Environment.getExternalStorageDirectory(), "example_log.txt");
		OutputStreamWriter osw;
		try (FileOutputStream fos = new FileOutputStream(f)) {
			// Below API 19 the writer uses the platform's default charset.
			if (Build.VERSION.SDK_INT >= 19) {
				osw = new OutputStreamWriter(fos, StandardCharsets.UTF_8);
			} else {
				osw = new OutputStreamWriter(fos);
			}
			osw.write("\u200Fردیف- نام - نوع - فرمان - زمان\r\n");
			int i=1;
			for (log_strct _logstr: logs) {
				osw.write("\u200Fردیف:"+i+" نام: "+_logstr.name+"* نوع: "+_logstr.type+"*\u200F فرمان: "+arg.sCmnd[_logstr.cmnd].name+" * \u200F"+_logstr.time+"\r\n");
				i++;
			}
			osw.close();
			fos.flush();
			fos.close();
			g.toastShow("گزارش در فایل example_log.txt در حافظه داخلی ذخیره شد");
		}catch (Exception e){
			g.toastShow(e.toString());
		}

	}

	private void listUpdate() {
		g.activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (firstTimeFG){
					// Shows, once, the time that a record with time offset 0 maps to.
					vTime.setText(log_strct.makeTime(0));
					firstTimeFG=false;
				}
				adapter.notifyDataSetChanged();
			}
		});
	}


	/**
	 * Returns true when reading is finished, either an empty block or a WRONG reply from the
	 * device. Returns false after a block with records, since more may follow, or on any other
	 * failure.
	 */
	boolean load(){
		if (arg.sLog.load(indexRead)){
			indexRead=arg.sLog.index;
			if (arg.sLog.no==0){
				return true;
			}

			for (int i=0;i< arg.sLog.no;i++){
				final log_strct row=new log_strct( arg.sLog.recs[i].cmnd,
						arg.sLog.recs[i].type,
						arg.sLog.recs[i].userNo,
						arg.sLog.recs[i].time,
						arg.sLog.recs[i].name
				);
				// Each record is inserted at the front, so the list is in reverse of the order of
				// recs. The list's adapter reads logs on the UI thread, so the rows are added there.
				g.activity.runOnUiThread(() -> logs.add(0,row));
			}
		}
		else if(cMas.res==mRes.WRONG){
			if (firstTimeFG)
				g.toastShow("دستگاه گزارش گیری را ساپورت نمی نماید! ");
			return true;
		}
		else
			return false;
		return false;
	}

	@Override
	public boolean refresh() {
		if (cProc.gLoading()){
			// Up to five blocks per refresh; the list updates after each batch even if loading is
			// not finished.
			for(int i=0;i<5;i++) {
				if (load()){
					cProc.sLoading(false);
					break;
				}
			}
			listUpdate();

		}
		else if (cProc.gCounterExpired(10)){
			// Once loading is done, new records are fetched whenever cProc.gCounterExpired(10) is
			// true.
			load();
			listUpdate();
		}
		return false;
	}

	@Override
	public boolean back() {
		return false;
	}
}
