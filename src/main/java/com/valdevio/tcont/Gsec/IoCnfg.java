/*
 * Edits the settings of one I/O entry at a time from arg.sIo. A browse control picks the entry,
 * and a type selector switches between relay, sensor and button sub-panels. disp builds the view
 * once and starts loading entry 0. Each refresh then either loads the current entry through
 * arg.Io.load and renders it on the UI thread, or follows a change of browsed entry and handles
 * the save, clear and load buttons. The three inner panel classes share one contract: init binds
 * widgets, show fills them from an entry, clear resets the entry's part and save copies the
 * widgets back.
 */
package com.valdevio.tcont.Gsec;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;

import com.valdevio.tcont.R;
import com.valdevio.tcont.browse_class;
import com.valdevio.tcont.but_class;
import com.valdevio.tcont.cProc;
import com.valdevio.tcont.comm.cMas;
import com.valdevio.tcont.conv;
import com.valdevio.tcont.dInrface;
import com.valdevio.tcont.g;
import com.valdevio.tcont.obj_cmnd;

/**
 * Listens to the four type radio buttons itself, while button actions are read from cBut inside
 * refresh rather than through click listeners.
 */
public class IoCnfg implements dInrface, CompoundButton.OnCheckedChangeListener {

    View view;
    RadioButton vrTypeOff, vrTypeRelay, vrTypeSensor, vrTypeButton;
    View vlBut, vlSensor, vlRelay;
    Relay sRelay;
    Sensor sSensor;
    But sBut;
    private browse_class cBrowse;
    private but_class cBut;
    /**
     * Index into arg.sIo of the entry being edited. disp resets it to 0, and refresh follows
     * cBrowse, where a change triggers a reload.
     */
    private int item;

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean checked) {
        // Unchecking the previous radio also fires this listener, so ignoring that event means
        // each type change is handled once, by the newly checked button.
        if (!checked)
            return;

        // Shows only the panel of the chosen type and fills it from the current entry. A panel's
        // show falls back to default widget values when the entry's stored type differs, so
        // switching type does not carry over another type's settings.
        switch (buttonView.getId()) {
            case R.id.rGsec_cnfg_io_typeOff:
                vlBut.setVisibility(View.GONE);
                vlSensor.setVisibility(View.GONE);
                vlRelay.setVisibility(View.GONE);
                break;
            case R.id.rGsec_cnfg_io_typeRelay:
                vlBut.setVisibility(View.GONE);
                vlSensor.setVisibility(View.GONE);
                vlRelay.setVisibility(View.VISIBLE);
                sRelay.show(arg.sIo[item]);
                break;
            case R.id.rGsec_cnfg_io_typeSensor:
                vlBut.setVisibility(View.GONE);
                vlSensor.setVisibility(View.VISIBLE);
                vlRelay.setVisibility(View.GONE);
                sSensor.show(arg.sIo[item]);
                break;
            case R.id.rGsec_cnfg_io_typeButton:
                vlBut.setVisibility(View.VISIBLE);
                vlSensor.setVisibility(View.GONE);
                vlRelay.setVisibility(View.GONE);
                sBut.show(arg.sIo[item]);
                break;
        }

    }

    /**
     * Resets the current entry in arg.sIo to the off type, with an empty name and disabled, and
     * clears each panel's part of it. It then hides all panels and re-renders. It touches widgets,
     * so refresh posts it to the UI thread.
     */
    Runnable runClear = new Runnable() {
        @Override
        public void run() {
            arg.Io point = arg.sIo[item];
            point.type = arg.Io.TypeOff;
            point.name = "";
            point.en = false;
            sRelay.clear(point);
            sSensor.clear(point);
            sBut.clear(point);
            vlBut.setVisibility(View.GONE);
            vlSensor.setVisibility(View.GONE);
            vlRelay.setVisibility(View.GONE);
            show();
        }
    };

    /**
     * Wraps show so that load can post rendering through runOnUiThread.
     */
    Runnable runShow = new Runnable() {
        @Override
        public void run() {
            show();
        }
    };

    /**
     * Renders the current entry: item 0 is labelled as the relay and the others by index (item 3
     * gives IO3), then the enabled flag, name and type. Checking a type radio also fires
     * onCheckedChanged when its state changes, which hides the other panels.
     */
    private void show() {
        arg.Io point = arg.sIo[item];
        if (item == 0)
            cBrowse.sItem("RELAY ");
        else
            cBrowse.sItem("IO" + item);

        cBrowse.sEnabled(point.en);
        cBrowse.sName(point.name);

        // Each typed case fills its panel and makes it visible. A type value that matches no case
        // leaves the radios as they were.
        switch (point.type) {
            case arg.Io.TypeSensor:
                vrTypeSensor.setChecked(true);
                sSensor.show(point);
                vlSensor.setVisibility(View.VISIBLE);
                break;
            case arg.Io.TypeRelay:
                vrTypeRelay.setChecked(true);
                sRelay.show(point);
                vlRelay.setVisibility(View.VISIBLE);
                break;
            case arg.Io.TypeButton:
                vrTypeButton.setChecked(true);
                sBut.show(point);
                vlBut.setVisibility(View.VISIBLE);
                break;
            case arg.Io.TypeOff:
                vrTypeOff.setChecked(true);
                break;
        }
    }

    public void init() {
        // The view and panels are built only on the first call, so later disp calls reuse them
        // along with their widget state.
        if (view == null) {
            view = g.make_view(R.layout.gsec_cnfg_io);

            vrTypeOff = view.findViewById(R.id.rGsec_cnfg_io_typeOff);
            vrTypeOff.setOnCheckedChangeListener(this);
            vrTypeRelay = view.findViewById(R.id.rGsec_cnfg_io_typeRelay);
            vrTypeRelay.setOnCheckedChangeListener(this);
            vrTypeSensor = view.findViewById(R.id.rGsec_cnfg_io_typeSensor);
            vrTypeSensor.setOnCheckedChangeListener(this);
            vrTypeButton = view.findViewById(R.id.rGsec_cnfg_io_typeButton);
            vrTypeButton.setOnCheckedChangeListener(this);

            sRelay = new Relay();
            sBut = new But();
            sSensor = new Sensor();

            // Every panel starts hidden. show or the type listener reveals the one that matches.
            vlBut = view.findViewById(R.id.lGsec_cnfg_io_but);
            vlBut.setVisibility(View.GONE);
            vlSensor = view.findViewById(R.id.lGsec_cnfg_io_sensor);
            vlSensor.setVisibility(View.GONE);
            vlRelay = view.findViewById(R.id.lGsec_cnfg_io_relay);
            vlRelay.setVisibility(View.GONE);
            // Each panel's init needs its container view, so it runs after the containers are
            // found.
            sBut.init(vlBut);
            sSensor.init(vlSensor);
            sRelay.init(vlRelay);

            cBrowse = new browse_class();
            // Browsing is bounded by arg.Io.NO.
            cBrowse.sMax(arg.Io.NO);
            cBut = new but_class();
        }
    }

    /**
     * Reads entry item. On success, rendering is posted to the UI thread and true ends the loading
     * phase. On failure, refresh stays in loading and tries again on its next call.
     */
    private boolean load() {
        if (arg.Io.load(item)) {
            g.activity.runOnUiThread(runShow);
            return true;
        } else
            return false;

    }

    @Override
    public void disp() {
        init();
        cBrowse.disp();
        cBrowse.sTitle("IO");
        cProc.showNext(view);
        cBut.disp();
        // Always starts at entry 0, and loading mode makes the next refresh fetch it.
        item = 0;
        cProc.sLoading(true);
        cProc.sCounter(3);

    }

    @Override
    public boolean refresh() {
        // While loading, each refresh retries load until it succeeds. Otherwise it follows the
        // browsed entry and handles at most one button action.
        if (cProc.gLoading()) {
            if (load())
                cProc.sLoading(false);
        } else {
            // A different browsed index switches item and re-enters loading, which fetches that
            // entry on the next refresh.
            if (item != cBrowse.gItem()) {
                item = cBrowse.gItem();
                cProc.sLoading(true);
            }
            switch (cBut.gBut()) {

                // A true result from save re-enters loading, so the entry is read back and shown
                // again.
                case save:
                    if (save())
                        cProc.sLoading(true);
                    break;
                case clear:
                    // Clear changes widgets, so it runs on the UI thread.
                    g.activity.runOnUiThread(runClear);
                    break;
                case load:
                    // Load fetches the entry again, replacing whatever was edited in the widgets.
                    cProc.sLoading(true);
                    break;
            }
        }
        return false;
    }

    /**
     * Builds a fresh entry from the widgets and stores it at index item.
     */
    private boolean save() {
        arg.Io point = new arg.Io();

        point.en = cBrowse.gEnabled();
        point.name = cBrowse.gName();
        // The checked radio decides the type, tested button first. With none checked, the entry is
        // off.
        if (vrTypeButton.isChecked())
            point.type = arg.Io.TypeButton;
        else if (vrTypeSensor.isChecked())
            point.type = arg.Io.TypeSensor;
        else if (vrTypeRelay.isChecked())
            point.type = arg.Io.TypeRelay;
        else point.type = arg.Io.TypeOff;
        // Only the chosen type's panel is saved. When it rejects its input, such as a bad sensor
        // delay, this returns true without storing, and refresh then reloads the entry.
        switch (point.type) {
            case arg.Io.TypeSensor:
                if (!sSensor.save(point))
                    return true;
                break;
            case arg.Io.TypeRelay:
                if (!sRelay.save(point))
                    return true;
                break;
            case arg.Io.TypeButton:
                if (!sBut.save(point))
                    return true;
                break;
        }
        // A successful store shows a toast and returns true so refresh reloads. On failure
        // cMas.msg() reports it, and false leaves the edited widgets as they are.
        if (point.save(item)) {
            g.toastShow("انجام شد");
            return true;
        }
        cMas.msg();
        return false;
    }

    @Override
    public boolean back() {
        return false;
    }

    /**
     * Button panel: a zone multi-select built on obj_cmnd plus a double-state check box.
     */
    class But {
        obj_cmnd zone;
        CheckBox vcDoubleState;

        void init(View view) {
            zone = new obj_cmnd((Button) view.findViewById(R.id.bGsec_cnfg_io_but_zone), "زونها");
            vcDoubleState = view.findViewById(R.id.cGsec_cnfg_io_but_doubleState);

        }

        void show(arg.Io point) {
            if (point.type == arg.Io.TypeButton) {
                zone.disp(arg.gZoneNames(), point.sButton.zones);
                vcDoubleState.setChecked(point.sButton.doubleState);
            } else {
                // For an entry of another type, the entry's own zone array is replaced by four
                // false flags, so the picker starts with no zone selected.
                point.sButton.zones = new boolean[4];
                zone.disp(arg.gZoneNames(), point.sButton.zones);
                vcDoubleState.setChecked(false);
            }
        }

        void clear(arg.Io point) {
            point.sButton.zones = new boolean[4];
            point.sButton.doubleState = false;
        }

        boolean save(arg.Io point) {
            // getVal writes the picker's selection into the zone array in place. This panel never
            // rejects input, so it always returns true.
            zone.getVal(point.sButton.zones);
            point.sButton.doubleState = vcDoubleState.isChecked();
            return true;
        }
    }

    /**
     * Relay panel: only an inverse flag, which shows false unless the entry is already a relay.
     */
    class Relay {
        CheckBox vcInverse;

        void init(View view) {
            vcInverse = view.findViewById(R.id.cGsec_cnfg_io_rel_inverse);
        }

        void show(arg.Io point) {
            if (point.type == arg.Io.TypeRelay)
                vcInverse.setChecked(point.sRelay.inverse);
            else vcInverse.setChecked(false);
        }

        void clear(arg.Io point) {
            point.sRelay.inverse = false;
        }

        boolean save(arg.Io point) {
            point.sRelay.inverse = vcInverse.isChecked();
            return true;
        }
    }

    /**
     * Sensor panel: a command picker and a zone picker, each with a leading "-" choice for none,
     * plus delay, double-state and high or low active level.
     */
    class Sensor {
        obj_cmnd cmnd, zone;
        EditText vtDelay;
        CheckBox vcDoubleState;
        RadioButton vrHighActive, vrLowActive;

        void init(View view) {
            cmnd = new obj_cmnd((Button) view.findViewById(R.id.bGsec_cnfg_io_sensor_cmnd), "فرمانها", false);
            zone = new obj_cmnd((Button) view.findViewById(R.id.bGsec_cnfg_io_sensor_zone), "زونها", false);
            vtDelay = view.findViewById(R.id.tGsec_cnfg_io_sensor_delay);
            vcDoubleState = view.findViewById(R.id.cGsec_cnfg_io_sensor_doubleState);
            vrHighActive = view.findViewById(R.id.rGsec_cnfg_io_sensor_highActive);
            vrLowActive = view.findViewById(R.id.rGsec_cnfg_io_sensor_lowActive);
        }

        void clear(arg.Io point) {
            // 255 marks no command and no zone. show maps it, like any value past the name lists,
            // to the "-" choice.
            point.sSensor.cmnd = 255;
            point.sSensor.zone = 255;
            point.sSensor.highActive = true;
            point.sSensor.delay = 0;
            point.sSensor.doubleState = false;
        }

        void show(arg.Io point) {
            // Name lists are shifted one place so index 0 can hold "-". 20 command names and 4
            // zone names are copied, so arraycopy throws if either getter returns fewer.
            String[] zones = new String[4 + 1];
            String[] cmnds = new String[20 + 1];
            cmnds[0] = "-";
            zones[0] = "-";
            System.arraycopy(arg.gCmndNames(), 0, cmnds, 1, 20);
            System.arraycopy(arg.gZoneNames(), 0, zones, 1, 4);

            if (point.type == arg.Io.TypeSensor) {
                // A stored index outside the list selects "-", otherwise it is shifted by one. For
                // example, command 3 shows as choice 4, and zone 255 as choice 0.
                if (point.sSensor.cmnd >= 20 || point.sSensor.cmnd < 0)
                    cmnd.disp(cmnds, 0);
                else
                    cmnd.disp(cmnds, point.sSensor.cmnd + 1);

                if (point.sSensor.zone >= 4 || point.sSensor.zone < 0)
                    zone.disp(zones, 0);
                else
                    zone.disp(zones, point.sSensor.zone + 1);

                vcDoubleState.setChecked(point.sSensor.doubleState);

                if (point.sSensor.highActive)
                    vrHighActive.setChecked(true);
                else
                    vrLowActive.setChecked(true);

                vtDelay.setText(String.valueOf(point.sSensor.delay));
            } else {
                // Entries of other types show defaults: no command or zone, low active and zero
                // delay.
                cmnd.disp(cmnds, 0);
                zone.disp(zones, 0);
                vcDoubleState.setChecked(false);
                vrLowActive.setChecked(true);
                vtDelay.setText("0");
            }

        }

        boolean save(arg.Io point) {
            // Reverses the shift done by show: choice 0 becomes 255, and choice 4 becomes command
            // 3.
            point.sSensor.cmnd = (int) cmnd.getVal();
            if (point.sSensor.cmnd == 0)
                point.sSensor.cmnd = 255;
            else
                --point.sSensor.cmnd;
            point.sSensor.zone = (int) zone.getVal();
            if (point.sSensor.zone == 0)
                point.sSensor.zone = 255;
            else
                --point.sSensor.zone;
            point.sSensor.doubleState = vcDoubleState.isChecked();
            point.sSensor.highActive = vrHighActive.isChecked();
            point.sSensor.delay = conv.str2number(vtDelay.getText().toString());
            // A delay that converts to -1 is rejected with a toast, and false makes IoCnfg.save
            // return before anything is stored.
            if (point.sSensor.delay == -1) {
                g.toastShow("مقدار تاخیر  نامعتبر است");
                return false;
            } else
                return true;
        }
    }
}
