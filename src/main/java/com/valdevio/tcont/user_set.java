/*
 * Edits the user records of a connected device, one of five credential kinds at a time: app code,
 * mobile number, remote, card/ID or PIN. setType picks one of five itype_interface strategies, and
 * each strategy fills, shows, clears and validates its own fields inside the shared user form.
 * disp resets the state and turns on loading. After that, each refresh call pulls a batch of
 * records into lUsers until a short batch ends the load. Button clicks only record which button
 * was pressed, and the next refresh runs the delete or save through user_comm. lUsers is shared
 * with the list adapter, so changes to it and adapter notifications are sent to the UI thread.
 */
package com.valdevio.tcont;

import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.valdevio.tcont.Gsec.arg;
import com.valdevio.tcont.comm.cDevice;
import com.valdevio.tcont.comm.cMas;

import java.util.ArrayList;

/**
 * Several callback interfaces are implemented here, so this instance is passed directly as the
 * click, item-click and confirmation listener.
 */
public class user_set implements View.OnClickListener, dInrface, AdapterView.OnItemClickListener, inqInterface {

    /**
     * Credential kind 0 to 4 as set by setType; save builds each new user_strct with it and load
     * passes it to user_comm.gUser.
     */
    public int type;
    public View view;
    public ArrayList<user_strct> lUsers = new ArrayList<>();
    /**
     * Position in lUsers of the user being edited, or -1 when the form holds a new, unsaved user.
     */
    public int rIndex;
    TextView vtNo, vName, vGroup, vTitle;
    ListView vList;
    CheckBox vActive;
    CheckBox vcManager;
    itype_interface itype;
    /**
     * Record number from which the next load batch starts; -1 means loading is finished.
     */
    int lastrec;
    /**
     * Id of a pending delete or save button, run by the next refresh; -1 when nothing is pending.
     */
    int but;

    /**
     * Values outside 0 to 4 leave itype as it was, so setType must run with a valid kind before
     * disp, which calls itype.disp.
     */
    public void setType(int type) {
        this.type = type;
        switch (type) {
            case 0:
                itype = tApp;
                break;

            case 1:
                itype = tMobile;
                break;

            case 2:
                itype = tRemote;
                break;

            case 3:
                itype = tId;
                break;

            case 4:
                itype = tPin;
                break;

        }
    }

    @Override
    public void inqRes(int answer, boolean confirmed) {
        // del() passes 0 to cInq.reqAsk with this instance as callback, so a confirmed answer 0 is
        // the delete confirmation.
        if (confirmed)
            switch (answer) {

                case 0:
                    del2();
                    break;

            }
    }

    /**
     * Writes count to the static user_strct.No on every call. The view and its widgets are built
     * only on the first call and reused afterwards.
     */
    public void init(int count) {
        user_strct.No = count;
        if (view == null) {
            view = g.make_view(R.layout.user);
            vtNo = (TextView) view.findViewById(R.id.tUser_no);
            vList = (ListView) view.findViewById(R.id.lUser_list);
            vList.setOnItemClickListener(this);
            // The adapter reads lUsers directly, so every change to that list needs
            // notifyDataSetChanged on the UI thread.
            vList.setAdapter(adapter);
            vActive = (CheckBox) view.findViewById(R.id.cUser_active);
            vcManager = (CheckBox) view.findViewById(R.id.cUser_manager);
            vcManager.setOnClickListener(this);
            vGroup = (TextView) view.findViewById(R.id.tUser_group);
            vName = (TextView) view.findViewById(R.id.tUser_name);
            vTitle = (TextView) view.findViewById(R.id.tUser_title);

            view.findViewById(R.id.bUser_del).setOnClickListener(this);
            view.findViewById(R.id.bUser_new).setOnClickListener(this);
            view.findViewById(R.id.bUser_save).setOnClickListener(this);

            //prevent scrollview to intercept scrolling
            vList.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Holding off the parent's interception from finger down to finger up lets the
                    // list scroll inside an enclosing scroll view. The event is then forwarded to
                    // the list, and the listener consumes it.
                    int action = event.getAction();
                    switch (action) {
                        case MotionEvent.ACTION_DOWN:
                            // Disallow ScrollView to intercept touch events.
                            v.getParent().requestDisallowInterceptTouchEvent(true);
                            break;

                        case MotionEvent.ACTION_UP:
                            // Allow ScrollView to intercept touch events.
                            v.getParent().requestDisallowInterceptTouchEvent(false);
                            break;
                    }

                    // Handle ListView touch events.
                    v.onTouchEvent(event);
                    return true;
                }
            });
        }
    }

    /**
     * Callers such as del2 and save may run off the UI thread, so the notification is posted to
     * it.
     */
    private void listUpdate() {
        g.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                adapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // Selecting a row makes it the record under edit; runShow copies its fields into the form
        // on the UI thread.
        rIndex = i;
        g.activity.runOnUiThread(runShow);
        vList.setSelection(i);
    }

    @Override
    public void onClick(View view) {
        // While records are still loading, every button is refused.
        if (cProc.gLoading()) {
            g.toastShow_loading();
            return;
        }
        switch (view.getId()) {
            case R.id.bUser_new:
                rIndex = -1;
                g.activity.runOnUiThread(runClear);
                break;

            case R.id.cUser_manager:
                // Group 0 marks a manager, so checking the box forces the group to 0 and locks the
                // field. Unchecking it restores the default group 1.
                if (((CheckBox) view).isChecked()) {
                    vGroup.setText("0");
                    vGroup.setEnabled(false);
                } else {
                    vGroup.setText("1");
                    vGroup.setEnabled(true);
                }
                break;

            default:
                // Delete and save are not run here; refresh picks up the stored id on its next
                // call once loading has ended.
                but = view.getId();
                break;
        }

    }

    @Override
    public void disp() {
        // Resets selection, load position and pending button, and empties the list, so each
        // display starts a fresh load from record 0.
        rIndex = -1;
        lastrec = 0;
        but = -1;
        lUsers.clear();
        cProc.show(view);
        itype.disp();
        g.activity.runOnUiThread(runClear);
        // With loading on, refresh calls load on each pass until load switches it off.
        cProc.sLoading(true);
        cProc.sCounter(5);
    }


    /**
     * Runs only after confirmation, with rIndex still pointing at the selected user. On success
     * the selection is cleared so no index is left pointing into the shortened list.
     */
    private boolean del2() {
        if (user_comm.del(lUsers.get(rIndex).recNo)) {
            lUsers.remove(rIndex);
            listUpdate();
            rIndex = -1;
            g.activity.runOnUiThread(runClear);
        } else {
            cMas.msg();
            return false;
        }
        return true;
    }

    private void del() {
        // Without a selected user there is nothing to delete, so only a toast is shown.
        if (rIndex == -1) {
            g.toastShow("ابتدا یک کاربر انتخاب نمایید");
            return;
        }

        cInq.reqAsk("فرد حذف شود؟", "", 0, 10, this);
    }

    /**
     * The device reports a free record number through num. 0xffff means its memory is full, and
     * both that case and a failed call return -1, which save treats as abort.
     */
    private int newRecNo() {
        int[] num = new int[1];
        if (user_comm.gNew(num)) {
            if (num[0] == 0xffff) {
                g.toastShow("حافظه پر می باشد!");
                return -1;
            }
            return num[0];
        } else {
            cMas.msg();
            return -1;
        }
    }

    private void add() {
        rIndex = -1;
        g.activity.runOnUiThread(runClear);
    }

    protected boolean get(final user_strct i) {

        // Group must parse to 0..255; a result of -1 from str2number is taken as invalid. Example:
        // "300" fails the upper bound and "0" passes as manager. The kind-specific fields are then
        // filled by itype.get, and its result decides success.
        i.enabled = vActive.isChecked();
        i.group = conv.str2number(vGroup.getText().toString());
        if (i.group == -1 || i.group > 255) {
            g.toastShow("مقدار گروه معتبر نمی باشد");
            return false;
        }

        i.name = vName.getText().toString();

        return itype.get(i);
    }

    private boolean save() {
        // A new record takes a fresh number from the device, while an edited one keeps the recNo
        // of the selected entry.
        user_strct temp = new user_strct(type);
        if (this.rIndex == -1) {
            if ((temp.recNo = newRecNo()) == -1)
                return false;
        } else {
            temp.recNo = lUsers.get(rIndex).recNo;
        }
        if (!get(temp))
            return false;
        // sUser result 0 means success. Results 1 to 3 each have their own toast, and any other
        // value falls back to cMas.msg.
        switch (user_comm.sUser(temp)) {
            case 0:
                int index = rIndex;
                if (index == -1) {
                    // A newly saved user is appended and becomes the selection, so a second save
                    // updates it instead of creating another record.
                    lUsers.add(temp);
                    rIndex = lUsers.size() - 1;
                } else
                    lUsers.set(index, temp);
                g.activity.runOnUiThread(runShow);
                listUpdate();
                g.toastShow("انجام شد");

                return true;

            case 1:
                g.toastShow("کد تکراری می باشد");
                return false;

            case 2:
                g.toastShow("حافظه پر می باشد");
                return false;

            case 3:
                g.toastShow("کد دریافت  نشد");
                return false;

            default:
                cMas.msg();
                return false;
        }

    }

    private boolean load() {
        // Buffer for up to 40 entries; gUser reports the number of entries actually filled through
        // num[0].
        user_strct[] users = new user_strct[40];
        int[] num = new int[1];

        // After a short batch has ended the load, a further call just makes sure the loading flag
        // is off.
        if (lastrec == -1) {
            cProc.sLoading(false);
            return true;
        }

        if (user_comm.gUser(users, type, lastrec, num)) {

            // The list's adapter reads lUsers on the UI thread, so the rows are added there.
            g.activity.runOnUiThread(() -> {
                for (int i = 0; i < num[0]; i++)
                    lUsers.add(users[i]);
            });
            // Only the last entry's value survives the loop, so the next batch starts just past
            // the highest record returned. Example: if the last entry has recNo 57, the next call
            // starts at 58.
            for (int i = 0; i < num[0]; i++)
                lastrec = users[i].recNo + 1;

            // A batch of fewer than 10 entries, including an empty one, is taken as the end.
            // Example: a batch of 3 sets lastrec to -1 and stops loading. If gUser fails, loading
            // stays on and the next refresh retries from the same lastrec.
            if (num[0] < 10) {
                lastrec = -1;
                cProc.sLoading(false);
            }

            return true;
        }
        return false;
    }

    @Override
    public boolean refresh() {
        // Each call does one step: either one load batch or one pending button action, never both.
        if (cProc.gLoading()) {
            load();
            g.activity.runOnUiThread(adapterRefresh);
        } else {
            switch (but) {
                case R.id.bUser_del:
                    del();
                    break;

                case R.id.bUser_save:
                    save();
                    break;

                default:
                    break;
            }
            // The pending button is cleared after it runs, so each click acts at most once.
            but = -1;

        }
        // Runs on every call, loading or not; id_class uses it to perform a device code read that
        // was requested from a click.
        itype.refresh();
        return true;
    }

    public void clear() {
        // Record numbers are shown 1-based, so recNo 0 appears as 1. A new user shows a dash
        // instead of a number.
        if (rIndex == -1)
            vtNo.setText("شماره: -");
        else
            vtNo.setText("شماره: " + (lUsers.get(rIndex).recNo + 1));
        vName.setText("");
        // Form defaults for a new user: active, group 1, not a manager.
        vActive.setChecked(true);
        vGroup.setText("1");
        vGroup.setEnabled(true);
        vcManager.setChecked(false);

        itype.clear();
    }

    public void show() {

        if (rIndex == -1) {
            clear();
        } else {
            vtNo.setText("شماره: " + (lUsers.get(rIndex).recNo + 1));
            vName.setText(lUsers.get(rIndex).name);
            vActive.setChecked(lUsers.get(rIndex).enabled);
            // Group 0 marks a manager, matching the rule in onClick: the box is checked and the
            // group field is locked.
            if (lUsers.get(rIndex).group == 0) {
                vcManager.setChecked(true);
                vGroup.setEnabled(false);
            } else {
                vcManager.setChecked(false);
                vGroup.setEnabled(true);
            }
            vGroup.setText(String.valueOf(lUsers.get(rIndex).group));
            itype.show(lUsers.get(rIndex));
        }
    }

    @Override
    public boolean back() {
        return false;
    }

    /**
     * Backed directly by lUsers, so it needs lUsers created first and g.activity already set when
     * this field is initialized.
     */
    class adapter_class extends ArrayAdapter<user_strct> {

        adapter_class() {
            super(g.activity, R.layout.user_edit_row, lUsers);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            user_strct e = getItem(position);

            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.user_edit_row, parent, false);
            }

            // Each row shows a tick or cross for the enabled flag, the kind-specific code from
            // itype.lCode, the group or the manager label for 0, the name, and the 1-based record
            // number.
            if (e.enabled)
                ((ImageView) convertView.findViewById(R.id.iUser_app_row_active)).setImageResource(R.drawable.tick_50);
            else
                ((ImageView) convertView.findViewById(R.id.iUser_app_row_active)).setImageResource(R.drawable.cross_50);

            ((TextView) convertView.findViewById(R.id.tUser_app_row_code)).setText(itype.lCode(e));

            ((TextView) convertView.findViewById(R.id.tUser_app_row_group)).setText(e.group == 0 ? "مدیر" : Integer.toString(e.group));
            ((TextView) convertView.findViewById(R.id.tUser_app_row_name)).setText(e.name);
            ((TextView) convertView.findViewById(R.id.tUser_app_row_no)).setText(String.valueOf(e.recNo + 1));
            return convertView;
        }
    }

    /**
     * Card/ID strategy: the ID can be typed in or read from the device, either through a selected
     * reader or directly when cDevice.type is 4 or 5.
     */
    class id_class implements itype_interface, View.OnClickListener, inqInterface {
        /**
         * Set by onClick for device types 4 and 5, so the read itself happens in the next refresh
         * call.
         */
        boolean getCode = false;
        long codeFromDev;
        /**
         * One flag per entry of the reader-choice list, 11 in all. It keeps the last choice so the
         * list opens with that choice selected.
         */
        boolean crChoice_gsec[];
        EditText vId;
        TextView vPass;
        Button vBut;
        View view;
        View vlCodeGet;
        EditText veCodeGet_dno;
        RadioButton vrCodeGet_cr, vrCodeGet_wig;

        @Override
        public void disp() {
            // Both the main view and the device-choice dialog view are built on first display
            // only.
            if (view == null) {
                view = g.make_view(R.layout.user_id);
                vId = view.findViewById(R.id.tUser_id_code);
                vPass = view.findViewById(R.id.tUser_id_pass);
                vBut = view.findViewById(R.id.bUser_id_codeGet);
                vBut.setOnClickListener(tId);
                vBut.setOnLongClickListener(cProc.cHelp);
                vlCodeGet = g.make_view(R.layout.user_id_codeget);
                vrCodeGet_cr = vlCodeGet.findViewById(R.id.rUser_id_codeget_cr);
                vrCodeGet_wig = vlCodeGet.findViewById(R.id.rUser_id_codeget_wig);
                veCodeGet_dno = vlCodeGet.findViewById(R.id.tUser_id_codeget_dno);
            }
            cProc.showNext(view);
            vTitle.setText("کاربران کارت/شناسه ");
        }

        @Override
        public boolean get(user_strct i) {

            // The ID must parse and fit in 32 bits unsigned. Example: 4294967295 passes and
            // 4294967296 fails. The pass field is always stored as 0.
            i.id.id = conv.str2numberLong(vId.getText().toString());
            if (!conv.result || i.id.id >= 0x100000000L) {
                g.toastShow("مقدار کد معتبر نمی باشد");
                return false;
            }
            i.id.pass = 0;

            return true;
        }

        @Override
        public void show(user_strct i) {
            vId.setText(String.valueOf(i.id.id));
            vPass.setText(String.valueOf(i.id.pass));
        }

        @Override
        public void clear() {
            vId.setText("");
            vPass.setText("0");
        }

        @Override
        public void refresh() {
            if (getCode) {
                getCode = false;
                gCode(0, 0);
            }
        }

        @Override
        public String lCode(user_strct i) {
            return String.valueOf(i.id.id);
        }

        @Override
        public void onClick(View v) {
            // The device type decides the flow: types 4 and 5 read directly on the next refresh,
            // and type 6 asks for a reader from a list. Any other type opens the device-number
            // dialog when the code button is pressed.
            if (cDevice.type == 5 || cDevice.type == 4)
                getCode = true;
            else if (cDevice.type == 6) {
                if (crChoice_gsec == null) {
                    // On first use the first entry is preselected.
                    crChoice_gsec = new boolean[11];
                    crChoice_gsec[0] = true;
                }
                cInq.list.req("انتخاب کارت خوان", arg.Cr.Names, crChoice_gsec, 1, 10, this::inqRes, false);
            } else if (v.getId() == R.id.bUser_id_codeGet)
                cInq.reqView("انتخاب دستگاه برای دریافت کد", 0, vlCodeGet, 10, this);

        }

        void gCode(int type, int dno) {
            // Request byte 0 carries the reader choice and byte 1 the device index. The reply must
            // be exactly 4 bytes, which byte2long4 assembles into the ID from offset 0.
            byte[] rx = new byte[200];

            rx[0] = (byte) type;
            rx[1] = (byte) dno;

            if (cMas.comm(26, 2, rx)) {
                if (cMas.tlen != 4) {
                    g.toastShow("شناسه دریافت نشد!!");
                    return;
                }
                codeFromDev = conv.byte2long4(rx, 0);
                // May run off the UI thread, so the text update is posted to the field.
                vId.post(new Runnable() {
                    @Override
                    public void run() {
                        vId.setText(String.valueOf(codeFromDev));
                    }
                });
            }
            // Runs after both a successful exchange and a failed comm call; only a wrong reply
            // length returns before it.
            cMas.msg();
        }

        @Override
        public void inqRes(int answer, boolean confirmed) {
            if (confirmed)
                switch (answer) {
                    // Answer 0 comes from the device-number dialog. The number is entered 1-based
                    // and sent 0-based: the first radio choice accepts 1 to 16, the other 1 to 2.
                    // Example: 3 with the first choice checked calls gCode(0, 2).
                    case 0:
                        int sdno = conv.str2number(veCodeGet_dno.getText().toString());
                        if (!conv.result || sdno == 0) {
                            g.toastShow("مقدار وارد شده معتبر نمی باشد");
                            break;
                        }
                        if (vrCodeGet_cr.isChecked()) {
                            if (sdno > 16)
                                g.toastShow("مقدار وارد شده معتبر نمی باشد");
                            else
                                gCode(0, sdno - 1);
                        } else {
                            if (sdno > 2) {
                                g.toastShow("مقدار وارد شده معتبر نمی باشد");
                                break;
                            }
                            gCode(1, sdno - 1);
                        }
                        break;

                    // Answer 1 comes from the reader list. The chosen index becomes the sole
                    // selected flag and is sent as the request type with device index 0.
                    case 1:
                        int res = cInq.list.result();
                        if (res < 11) {
                            crChoice_gsec = new boolean[11];
                            crChoice_gsec[res] = true;
                            gCode(res, 0);
                        }
                        break;

                }
        }
    }

    /**
     * PIN strategy: a numeric code of at most 8 digits, with the pass always stored as 0.
     */
    class pin_class implements itype_interface {
        View view;
        TextView vPin;
        TextView vPass;

        @Override
        public void disp() {
            if (view == null) {
                view = g.make_view(R.layout.user_pin);
                vPin = view.findViewById(R.id.tUser_pin_code);
                vPass = view.findViewById(R.id.tUser_pin_pass);
            }
            cProc.showNext(view);
            vTitle.setText("کاربران شماره ");
        }

        @Override
        public boolean get(user_strct i) {

            // Length is checked before parsing. The value must then be 1 to 99999999, so 0 or a
            // failed parse is rejected.
            if (vPin.getText().length() > 8) {
                g.toastShow("شماره حداکثر 8 رقم می تواند باشد");
                return false;
            }
            i.pin.pin = conv.str2number(vPin.getText().toString());
            if (!conv.result || i.pin.pin == 0 || i.pin.pin > 99999999) {
                g.toastShow("مقدار کد معتبر نمی باشد");
                return false;
            }
            i.pin.pass = 0;

            return true;
        }

        @Override
        public void show(user_strct i) {
            vPin.setText(String.valueOf(i.pin.pin));
            vPass.setText(String.valueOf(i.pin.pass));
        }

        @Override
        public void clear() {
            vPin.setText("");
            vPass.setText("0");
        }

        @Override
        public void refresh() {

        }

        @Override
        public String lCode(user_strct i) {
            return String.valueOf(i.pin.pin);
        }

    }

    /**
     * App strategy: a numeric code and a numeric password, each typed by the user.
     */
    class app_class implements itype_interface {
        View view;
        TextView vCode;
        TextView vPass;

        @Override
        public void disp() {
            if (view == null) {
                view = g.make_view(R.layout.user_app);
                vCode = view.findViewById(R.id.tUser_app_code);
                vPass = view.findViewById(R.id.tUser_app_pass);
            }

            cProc.showNext(view);
            vTitle.setText("کاربران اپلیکیشن ");

        }

        @Override
        public boolean get(user_strct i) {

            // Both code and password must parse and stay below 0x1000000 (16777216). Example:
            // 16777215 passes and 16777216 fails.
            i.app.code = conv.str2number(vCode.getText().toString());
            if (!conv.result || i.app.code >= 0x1000000) {
                g.toastShow("مقدار کد معتبر نمی باشد");
                return false;
            }
            i.app.pass = conv.str2number(vPass.getText().toString());
            if (!conv.result || i.app.pass >= 0x1000000)
                g.toastShow("مقدار رمز معتبر نمی باشد");
            else
                return true;

            return false;
        }

        @Override
        public void show(user_strct i) {
            vCode.setText(String.valueOf(i.app.code));
            vPass.setText(String.valueOf(i.app.pass));
        }

        @Override
        public void clear() {
            vCode.setText("");
            vPass.setText("");
        }

        @Override
        public String lCode(user_strct i) {
            return String.valueOf(i.app.code);
        }

        @Override
        public void refresh() {

        }

    }

    /**
     * Mobile strategy: the phone number is checked and stored by mobile.sVal, which decides
     * validity.
     */
    class mobile_class implements itype_interface {
        TextView vPhoneNo;
        View view;

        @Override
        public void disp() {
            if (view == null) {
                view = g.make_view(R.layout.user_gsm);
                vPhoneNo = view.findViewById(R.id.tUser_gsm_phone);
            }
            cProc.showNext(view);
            vTitle.setText("کاربران موبایل ");

        }

        @Override
        public boolean get(user_strct i) {

            if (!i.mobile.sVal(vPhoneNo.getText().toString())) {
                g.toastShow("شماره وارد شده معتبر نمی باشد");
                return false;
            }
            return true;
        }

        @Override
        public void show(user_strct i) {
            vPhoneNo.setText(i.mobile.phone);
        }

        @Override
        public void clear() {
            vPhoneNo.setText("");
        }

        @Override
        public void refresh() {

        }

        @Override
        public String lCode(user_strct i) {
            return i.mobile.phone;
        }
    }

    /**
     * Remote strategy: it has no fields of its own to edit, so disp only sets the title and the
     * list shows an empty code.
     */
    class remote_class implements itype_interface {
        @Override
        public void disp() {
            vTitle.setText("کاربران ریموت کنترل");

        }

        @Override
        public boolean get(user_strct i) {
            // keep the stored remote code of the selected user
            if (rIndex != -1)
                conv.arrayCopy(lUsers.get(rIndex).remote.code, 0, i.remote.code, 0, 3);
            return true;
        }

        @Override
        public void show(user_strct i) {
        }

        @Override
        public void clear() {

        }

        @Override
        public void refresh() {

        }

        @Override
        public String lCode(user_strct i) {
            return "";
        }
    }

    /**
     * Contract between the form and each credential kind: disp shows the kind's view, get
     * validates and fills a record, show and clear update the fields, refresh runs per poll, and
     * lCode gives the list's code column.
     */
    interface itype_interface {
        void disp();

        boolean get(user_strct i);

        void show(user_strct i);

        void clear();

        void refresh();

        String lCode(user_strct i);
    }

    remote_class tRemote = new remote_class();
    app_class tApp = new app_class();
    mobile_class tMobile = new mobile_class();
    pin_class tPin = new pin_class();
    id_class tId = new id_class();
    /**
     * Declared after lUsers, so the adapter's constructor gets the already created list.
     */
    adapter_class adapter = new adapter_class();

    /**
     * Reusable runnables for posting form and list updates to the UI thread from code that may run
     * elsewhere.
     */
    Runnable runShow = new Runnable() {
        @Override
        public void run() {
            show();
        }
    };
    Runnable runClear = new Runnable() {
        @Override
        public void run() {
            clear();
        }
    };
    Runnable adapterRefresh = new Runnable() {
        @Override
        public void run() {
            adapter.notifyDataSetChanged();
        }
    };
}
