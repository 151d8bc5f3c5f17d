/*
 * Shows the device's access log, newest entries first, and keeps polling for new ones. disp sets
 * loading. refresh then calls load until a call finds no new records, and afterwards calls it
 * again whenever cProc.gCounterExpired(10) is true. load passes the last read index to
 * arg.log.load, turns each returned record into a log_strct with display text for type, name and
 * time, and inserts it at the front of logs on the UI thread, where the adapter reads it. The save
 * button writes every entry of logs to a text file on external storage.
 */
package com.valdevio.tcont.CR;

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

public class log implements dInrface, View.OnClickListener {
    public ArrayList<log_strct> logs = new ArrayList<>();
    ListView vList;
    TextView vTime;
    View view;
    /**
     * Stays -1 until the first successful read, then holds arg.log.index, so each load asks only
     * for records after it.
     */
    int indexRead = -1;
    /**
     * Guards one-time actions: stamping the current time on the header and the not-supported
     * toast.
     */
    boolean firstTimeFG = true;
    adapter_class adapter = new adapter_class();

    @Override
    public void onClick(View view) {
        save();
    }

    static class log_strct {
        String type, time, name;
        int userNo, listPosition;

        /**
         * Reserved user numbers get fixed texts; any other number uses the type name and either
         * the given name or a 1-based number.
         */
        log_strct(int userType, int userNo, int timeMin, String userName) {
            // reserved user numbers: 509 unknown user, 510 master, 511 sensor
            switch (userNo) {
                case 510:
                    type = arg.inputType.gName(arg.inputType.app);
                    name = "MASTER";
                    break;
                case 511:
                    type = "سنسور";
                    name = "";
                    break;
                case 509:
                    type = arg.inputType.gName(userType);
                    name = "\u061f\u061f";
                    break;
                default:
                    type = arg.inputType.gName(userType);
                    if ("".equals(userName)) {
                        // When the name is empty, user 4 becomes "(5)"; a number at or above
                        // arg.UserNo leaves name null.
                        if (userNo < arg.UserNo)
                            name = "(" + (userNo + 1) + ")";
                    } else
                        name = userName;
                    break;
            }
            this.userNo = userNo;
            time = makeTime(timeMin);
        }

        /**
         * Moves the current time by timeMin minus arg.log.time/60 minutes; with arg.log.time 600
         * and timeMin 4, the result is 6 minutes ago. The two-digit year and 1-based month go to
         * conv.shamsi, and the hour and minute are zero-padded.
         */
        public static String makeTime(int timeMin) {
            Calendar calendar = Calendar.getInstance();
            calendar.add(Calendar.MINUTE, timeMin - arg.log.time / 60);
            return conv.shamsi(calendar.get(Calendar.YEAR) % 100, calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DATE)) + " , " + String.format("%02d", calendar.get(Calendar.HOUR_OF_DAY)) + ":" + String.format("%02d", calendar.get(Calendar.MINUTE));
        }
    }

    void init() {
        if (view == null) {
            view = g.make_view(R.layout.cr_log);
            vList = view.findViewById(R.id.lCr_Log);
            vList.setAdapter(adapter);
            vTime = view.findViewById(R.id.tLog_cr_time);
            view.findViewById(R.id.bCr_Log_save).setOnClickListener(this);
        }
    }

    @Override
    public void disp() {
        init();
        cProc.show(view);
        cProc.sLoading(true);
        cProc.sCounter(0);
    }

    void save() {
        // The checks run in order: empty list, storage availability, then write permission, and
        // each one stops with its own toast.
        if ((logs.size() == 0)) {
            g.toastShow("موردی برای ذخیره وجود ندارد!");
            return;
        }
        if (!g.externalStorageAvailable()) {
            g.toastShow("امکان ذخیره وجود ندارد!");
            return;
        }
        if (ActivityCompat.checkSelfPermission(g.activity,
                Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            g.toastShow("برای این امر می بایست اجازه ذخیره به اپلیکیشن داده شود!");
            return;
        }
        // Opening the stream without append replaces any earlier file of the same name.
        File myFile = new File(Environment.getExternalStorageDirectory(), "valdevio_log.txt");
        try (FileOutputStream fOut = new FileOutputStream(myFile)) {
            OutputStreamWriter myOutWriter;
            // From KITKAT on, UTF-8 is set explicitly; older versions use the platform default
            // charset.
            if (Build.VERSION.SDK_INT>= Build.VERSION_CODES.KITKAT)
                myOutWriter = new OutputStreamWriter(fOut, StandardCharsets.UTF_8);
            else
                myOutWriter = new OutputStreamWriter(fOut);
            // Each line starts with a right-to-left mark and ends with CRLF.
            myOutWriter.write("\u200fردیف- نام - نوع - زمان"+"\r\n");
            for(log_strct s:logs) {
                myOutWriter.write("\u200f"+s.userNo+" نوع: "+ s.type +" نام: "+s.name+" زمان: "+s.time+"\r\n");
            }
            // Closing the writer flushes its buffered text into fOut.
            myOutWriter.close();
            fOut.flush();
            fOut.close();
        } catch (Exception e) {
            // Any failure is only reported as a toast with the exception text.
            g.toastShow(e.toString());
        }
    }

    private void listUpdate() {
        g.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Sets the header time only on the first update, as the moment the log was first
                // shown.
                if (firstTimeFG) {
                    vTime.setText(log_strct.makeTime(0));
                    firstTimeFG = false;
                }
                adapter.notifyDataSetChanged();
            }
        });
    }

    boolean load() {
        if (arg.log.load(indexRead)) {
            indexRead = arg.log.index;
            // When there are no new records, the list is touched only on the first pass so the
            // header time still gets set; true ends loading.
            if (arg.log.no == 0) {
                if (firstTimeFG) listUpdate();
                return true;
            }
            // The list's adapter reads logs on the UI thread, so the rows are added there.
            for (int i = 0; i < arg.log.no; i++) {
                log_strct row = new log_strct(arg.log.recs[i].type, arg.log.recs[i].userNo, arg.log.recs[i].time, arg.log.recs[i].name);
                // Each runnable is posted in order, so records A then B end up as B above A, both
                // above older rows.
                g.activity.runOnUiThread(() -> logs.add(0, row));
            }
            listUpdate();
        } else {
            // A WRONG result is treated as done so loading stops, with the toast shown only once.
            if (cMas.res == mRes.WRONG) {
                if (firstTimeFG)
                    g.toastShow("دستگاه گزارش گیری را ساپورت نمی نماید! ");
                firstTimeFG = false;
                return true;
            }
            return false;
        }
        // After adding rows, false keeps loading set, so refresh reads again until a pass brings
        // nothing new.
        return false;
    }

    @Override
    public boolean refresh() {
        if (cProc.gLoading()) {
            if (load())
                cProc.sLoading(false);
        } else if (cProc.gCounterExpired(10)) {
            // Once loading has ended, this repeat picks up entries added later.
            load();
        }
        return false;
    }

    @Override
    public boolean back() {
        return false;
    }

    class adapter_class extends ArrayAdapter<log_strct> {
        public boolean itemLast = true;

        public adapter_class() {
            super(g.activity, R.layout.user_edit_row, logs);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            log_strct item = getItem(position);
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.cr_log_row, parent, false);
            }
            ((TextView) convertView.findViewById(R.id.tLog_cr_no)).setText(String.valueOf(position+1));
            ((TextView) convertView.findViewById(R.id.tLog_cr_name)).setText(item.name);
            ((TextView) convertView.findViewById(R.id.tLog_cr_type)).setText(item.type);
            ((TextView) convertView.findViewById(R.id.tLog_cr_time)).setText(item.time);
            // True only while the row being drawn is the last one in the list.
            itemLast = position + 1 == adapter.getCount();
            return convertView;
        }
    }
}
