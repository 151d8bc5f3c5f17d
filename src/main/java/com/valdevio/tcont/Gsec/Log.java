/*
 * Shows event log records read through arg.sLog as a list and can export them to a text file. disp
 * starts a loading phase in which refresh calls load repeatedly. load fetches one batch from the
 * index reached so far, turns each record into a log_strct of ready display strings, and prepends
 * it to logs on the UI thread. The adapter is bound to that same logs list, so listUpdate only has
 * to notify it. After loading ends, refresh reads again whenever the cProc counter expires, so new
 * records keep arriving.
 */
package com.valdevio.tcont.Gsec;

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

public class Log implements dInrface, View.OnClickListener {

    ListView vList;
    View view;
    TextView vTime;
    /**
     * Built on logs itself, so adding to logs is what fills the list.
     */
    adapter_class adapter = new adapter_class();
    public ArrayList<log_strct> logs = new ArrayList<>();
    /**
     * Guards one-time actions: the time header and the unsupported toast appear only before the
     * first list update clears it.
     */
    boolean firstTimeFG = true;
    /**
     * Read position passed to arg.sLog.load. It is -1 before the first batch, then the index the
     * last batch reported.
     */
    int indexRead = -1;

    void init() {
        // Built once, so later disp calls reuse the view and keep the rows already loaded.
        if (view == null) {
            view = g.make_view(R.layout.log);
            vList = view.findViewById(R.id.lLog_list);
            try {
                adapter = new adapter_class();
                vList.setAdapter(adapter);
            } catch (Exception e) {
                e.toString();
            }
            vTime = view.findViewById(R.id.tLog_time);
            view.findViewById(R.id.bLog_save).setOnClickListener(this);
        }
    }

    private void listUpdate() {
        g.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The header shows makeTime(0), the clock shifted back by arg.sLog.time/60
                // minutes, and is set on the first update only.
                if (firstTimeFG) {
                    vTime.setText(log_strct.makeTime(0));
                    firstTimeFG = false;
                }
                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Returns true when reading should stop for now: either the batch was empty, or the load
     * failed with a WRONG result, which is reported as unsupported. A batch with records, or any
     * other failure, returns false so the caller keeps reading.
     */
    boolean load() {
        if (arg.sLog.load(indexRead)) {
            indexRead = arg.sLog.index;
            if (arg.sLog.no == 0)
                return true;
            else
                for (int c = 0; c < arg.sLog.no; c++) {
                    arg.Log.Strct cl = arg.sLog.recs[c];
                    log_strct lLog = new log_strct(cl.op, cl.on, cl.zc, cl.type
                            , cl.userNo, cl.time, cl.name);
                    // Each record is inserted at the front, so later records appear above earlier
                    // ones, on the UI thread, where the list's adapter reads logs.
                    g.activity.runOnUiThread(() -> logs.add(0, lLog));
                }
        } else if (cMas.res == mRes.WRONG) {
            if (firstTimeFG)
                g.toastShow("دستگاه گزارش گیری را ساپورت نمی نماید! ");
            return true;
        }
        return false;
    }

    @Override
    public void onClick(View view) {
        save();
    }

    @Override
    public void disp() {
        init();
        cProc.show(view);
        cProc.sLoading(true);
        cProc.sCounter(0);
    }

    @Override
    public boolean refresh() {
        if (cProc.gLoading()) {
            // Reads up to five batches per refresh, stopping early once load reports nothing more,
            // which also ends the loading phase.
            for (int c = 0; c < 5; c++)
                if (load()) {
                    cProc.sLoading(false);
                    break;
                }

            listUpdate();
        } else {
            // After loading, one more batch is read each time the counter check passes, continuing
            // from indexRead.
            if (cProc.gCounterExpired(10)) {
                load();
                listUpdate();
            }
        }
        return false;
    }

    void save() {
        // Checks run in order: empty list, unavailable external storage, then missing write
        // permission. Each ends with a toast instead of a file.
        if (logs.size() == 0)
            g.toastShow("گزارشی برای ذخیره وجود ندارد");
        else if (!g.externalStorageAvailable())
            g.toastShow("حافظه موبایل امکان ذخیره ندارد!");
        else if (ActivityCompat.checkSelfPermission(g.activity
                , Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
            g.toastShow("برای این امر می بایست اجازه ذخیره به اپلیکیشن داده شود!");
        else {
            // Writes to the external storage root and replaces any earlier export, because the
            // stream is opened without append.
            File logFile = new File(Environment
                    .getExternalStorageDirectory(), "valdevio_log.txt");
            try (FileOutputStream fileOut = new FileOutputStream(logFile)) {
                OutputStreamWriter out;
                // On API 19 and later the text is UTF-8. Older versions use the platform default
                // charset.
                if (Build.VERSION.SDK_INT >= 19)
                    out = new OutputStreamWriter(fileOut, StandardCharsets.UTF_8);
                else
                    out = new OutputStreamWriter(fileOut);
                // Rows are numbered from 1 in list order after a header line, each ended by CRLF.
                int line = 1;
                out.write("‏ردیف- نام - نوع - فرمان - زمان" + "\r\n");
                for (log_strct log : logs) {
                    out.write("‏ردیف:" + line + " نام: " + log.name + "* نوع: "
                            + log.type + "*‏ عملیات: " + log.op + " * ‏" + log.time + "\r\n");
                    line++;
                }
                out.close();
                fileOut.flush();
                fileOut.close();
                g.toastShow("گزارش در فایل valdevio_log.txt در حافظه داخلی ذخیره شد");
            } catch (Exception e) {
                // Any write error is shown as the exception text.
                g.toastShow(e.toString());
            }
        }
    }

    @Override
    public boolean back() {
        return false;
    }

    /**
     * One display row: the constructor turns a raw record into ready strings for type, name,
     * operation and time.
     */
    static class log_strct {
        String type, name, op;
        int listPosition;
        int userNo;
        String time;

        log_strct(int Operation, boolean on, int Zone, int Type, int UserNo, int Time, String NameTag) {
            String nameT;
            // Types below 5 name a user through arg.inputType. Any other type is a sensor, whose
            // number selects an I/O or remote range.
            if (Type < 5) {
                this.type = arg.inputType.gName(Type);
                // reserved user numbers
                if (UserNo == 1022)
                    this.name = "MASTER";
                else if (UserNo == 1023)
                    this.name = "?";
                else
                    this.name = NameTag;
                this.userNo = UserNo;
            } else {
                this.type = "سنسور";
                //بازه آی اوی
                if (UserNo < 32) {
                    // Numbers 0 to 31 are shown one-based when there is no name tag, so 4 becomes
                    // I/O: 5.
                    this.name = NameTag;
                    if (NameTag == "")
                        this.name = "I/O: " + String.valueOf(UserNo + 1);
                    this.userNo = UserNo;
                }
                //بازه ریموت
                else if (UserNo < 64) {
                    this.name = NameTag;
                    // Numbers 32 to 63 are rebased to 0, so 40 gives userNo 8 and RF: 9. At 64 and
                    // above, userNo keeps its default 0.
                    this.userNo = UserNo - 32;
                    if (NameTag == "")
                        this.name = "RF: " + String.valueOf(this.userNo + 1);
                } else
                    this.name = "??";
            }

            // Operation decides how Zone is read: as a command index for 0, a zone bit mask for 1,
            // and not at all for 2.
            switch (Operation) {
                case 0:
                    // A command without a name falls back to its one-based number. Double-state
                    // commands also get an on or off suffix.
                    nameT = arg.gCmndName(Zone);
                    if (nameT == "")
                        nameT = "فرمان: " + String.valueOf(Zone + 1);

                    if (arg.gCmndDoubleState(Zone))
                        if (on)
                            nameT = nameT + " (روشن) ";
                        else
                            nameT = nameT + " (خاموش) ";

                    op = nameT;
                    break;
                case 1:
                    op = "";
                    // Zone 15 gets a fixed label. Otherwise each of bits 0 to 3 adds that zone's
                    // name, joined by " + " and skipping zones where arg.gZoneEthernal is true, so
                    // Zone 5 lists zones 0 and 2.
                    if (Zone == 15)
                        op = "دزدگیر ";
                    else
                        for (int c = 0; c < 4; c++)
                            if (((1 << c) & Zone) != 0)
                                if (!arg.gZoneEthernal(c)) {
                                    if (op != "")
                                        op += " + ";
                                    op += arg.gZoneName(c);
                                }

                    if (on)
                        op = op + "(روشن)";
                    else
                        op = op + "(خاموش)";
                    break;
                case 2:
                    op = "آلارم ";
                    if (on)
                        op = op + "(روشن)";
                    else
                        op = op + "(خاموش)";
                    break;
                default:
                    this.op = "??";
                    break;
            }
            time = makeTime(Time);
        }

        /**
         * Shifts the current time by Time minus arg.sLog.time/60 minutes, using integer division:
         * Time 100 with sLog.time 9000 gives 100 - 150, which is 50 minutes back. The date goes
         * through conv.shamsi with a two-digit year and a one-based month, and hours and minutes
         * are zero-padded, as in 07:05.
         */
        public static String makeTime(int Time) {
            Calendar c = Calendar.getInstance();
            c.add(Calendar.MINUTE, Time - arg.sLog.time / 60);
            return conv.shamsi(c.get(Calendar.YEAR) % 100, c.get(Calendar.MONTH)
                    + 1, c.get(Calendar.DAY_OF_MONTH)) + " , "
                    + String.format("%02d", c.get(Calendar.HOUR_OF_DAY)) + ":"
                    + String.format("%02d", c.get(Calendar.MINUTE));
        }
    }

    /**
     * Row views are reused through convertView, and each call refills all five fields from the
     * log_strct at that position.
     */
    class adapter_class extends ArrayAdapter<log_strct> {
        public boolean itemLast = true;

        public adapter_class() {
            super(g.activity, R.layout.user_edit_row, logs);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            log_strct iLogs = getItem(position);

            if (convertView == null)
                convertView = LayoutInflater.from(getContext()).
                        inflate(R.layout.log_row, parent, false);

            TextView vNo = convertView.findViewById(R.id.tLog_no);
            // Row numbers are one-based positions, so they shift when new records are prepended.
            vNo.setText(String.valueOf(position + 1));

            TextView vName = convertView.findViewById(R.id.tLog_name);
            vName.setText(iLogs.name);

            TextView vType = convertView.findViewById(R.id.tLog_type);
            vType.setText(iLogs.type);

            TextView vCmnd = convertView.findViewById(R.id.tLog_cmnd);
            vCmnd.setText(iLogs.op);

            TextView vTime = convertView.findViewById(R.id.tLog_time);
            vTime.setText(iLogs.time);

            // Records whether the row just bound is the last one in the list.
            itemLast = (position + 1) == adapter.getCount();
            return convertView;
        }
    }
}
