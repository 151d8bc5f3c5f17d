/*
 * Connects the phone to a panel as a state machine that advances one step on each refresh call. In
 * the start state it tries one direct device load. If that fails and devices are stored,
 * find_class turns Wi-Fi on, picks the panel's network and waits for the link, then up to 20 loads
 * are tried. A panel that needs credentials goes through login_class, which uses the code and pass
 * stored for the serial or asks for them, then logs in and saves them. Success opens the screen
 * for the device type; failures show a message and a button that restarts from start.
 */
package com.valdevio.tcont.comm;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.valdevio.tcont.Acc2.acc2;
import com.valdevio.tcont.CR.CR;
import com.valdevio.tcont.Gsec.Gsec;
import com.valdevio.tcont.R;
import com.valdevio.tcont.cInq;
import com.valdevio.tcont.cProc;
import com.valdevio.tcont.conv;
import com.valdevio.tcont.dInrface;
import com.valdevio.tcont.g;
import com.valdevio.tcont.inqInterface;
import com.valdevio.tcont.sec2.sec;

import java.util.ArrayList;
import java.util.List;

public class conn_class implements dInrface, View.OnClickListener {
    /**
     * In fault, refresh does nothing until the bConn button calls setStart.
     */
    private enState state;
    /**
     * Public because showList registers it as the click listener through cProc.cConn.cFind.
     */
    public find_class cFind = new find_class();
    login_class login = new login_class();

    enum enState {
        start, find, login, fault
    }

    /**
     * tries is how many device loads to try, at most 20, with 250 ms between failures. tries=1 gives one
     * try with no wait; tries=20 waits 19 times, about 4.75 s, blocking the calling thread.
     */
    private boolean connect(int tries) {
        for (int i = 0; i < 20; i++) {
            // A load that succeeds returns true even when login is still pending, so refresh does
            // not also fall into the search.
            if (cDevice.loadDevice()) {
                if (cDevice.accPro()) {
                    setOp();
                } else {
                    state = enState.login;
                    login.req();
                }
                return true;
            } else {
                // The count ends the loop early only when it reaches zero; a tries of 0 or less
                // never does, so the loop runs all 20 times.
                if (--tries == 0) return false;
                try {
                    Thread.sleep(250);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
        return false;
    }

    /**
     * Shows a communication error saying the phone's Wi-Fi must be on and joined to the device,
     * and reveals the retry button.
     */
    private void setConnFault() {
        g.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                vText.setText("اشکال در ارتباط\n وای فای موبایل باید روشن بوده و به دستگاه متصل شده باشد");
                vBut.setVisibility(View.VISIBLE);
            }
        });
        // State is set on the calling thread right away, before the posted text change runs.
        state = enState.fault;
    }

    /**
     * Drops the current device and asks cProc for this connection screen again.
     */
    public void reconnect() {
        cDevice.reset();
        cProc.req(cProc.cConn);
    }

    private void setReconnect() {
        g.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                vText.setText("اتصال مجدد");
                vBut.setVisibility(View.VISIBLE);
            }
        });
        state = enState.fault;
    }

    private void setNoDeviceFound() {
        g.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                vText.setText("دستگاهی پیدا نشد");
                vBut.setVisibility(View.VISIBLE);
            }
        });
        state = enState.fault;
    }

    /**
     * Hides the button; the next refresh makes one connect attempt.
     */
    private void setStart() {
        g.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                vText.setText("در حال برقراری ارتباط ...");
                vBut.setVisibility(View.INVISIBLE);
            }
        });
        state = enState.start;
    }

    // the device type selects the operating screen
    private void setOp() {
        switch (cDevice.type) {
            case DevType.access2: {
                cProc.opAcc2 = new acc2();
                cProc.req(cProc.opAcc2);
                return;
            }
            case DevType.sec2: {
                cProc.opSec2 = new sec();
                cProc.req(cProc.opSec2);
                return;
            }
            // Both CR types open the same CR screen.
            case DevType.CRem:
            case DevType.CRmifare: {
                cProc.opCr = new CR();
                cProc.req(cProc.opCr);
                return;
            }
            case DevType.Gsec: {
                cProc.opGsec = new Gsec();
                cProc.req(cProc.opGsec);
                return;
            }
            default:
                // After the login form, this screen shows again to carry the message.
                cProc.show(view);
                g.activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        vText.setText("دستگاه نامشخص می باشد");
                        vBut.setVisibility(View.VISIBLE);
                    }
                });
                // Fault stops refresh until the user presses the button.
                state = enState.fault;
        }
    }

    /**
     * Acts only when Wi-Fi is on and the current network name matches a stored device; then it
     * disconnects and switches Wi-Fi off, stopping at the first match.
     */
    public void disconnect() {
        Context context = g.activity.getApplicationContext();
        WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        if (wifi.getWifiState() == WifiManager.WIFI_STATE_ENABLED) {
            ArrayList<Integer> all_devices = cProc.cStore.gListOfDeviceIndex();
            // The system reports the name in quotes, while stored names have none.
            String ssidToDisconnect = wifi.getConnectionInfo().getSSID().replace("\"", "");
            for (int i = 0; i < all_devices.size(); i++)
                if (cProc.cStore.gDevSsid(all_devices.get(i)).equals(ssidToDisconnect)) {

                    wifi.disconnect();
                    wifi.setWifiEnabled(false);
                    break;
                }
        }
    }

    /**
     * Integer state machine: 0 turn Wi-Fi on, 1 choose by stored device count, 3 scan, 4 wait for
     * the link, 5 list shown, 10 awaiting permission, 11 denied or refused. sState resets the
     * counter, so each limit counts polls within one state.
     */
    public class find_class implements View.OnClickListener {
        /**
         * Network awaited in state 4; set to -1 after a failed or timed-out join.
         */
        int netId;
        WifiManager wifi;
        /**
         * nid and dev run in parallel: entry i holds a network id and its device name, and button
         * i shows entry i.
         */
        ArrayList<Integer> nid = new ArrayList<>();
        ArrayList<String> dev = new ArrayList<>();
        /**
         * Polls spent in the current state; sState resets it.
         */
        int counter;
        int state;
        View view;
        Button[] vBut;

        @Override
        public void onClick(View v) {
            // Button index i maps to nid.get(i) because showList filled the buttons in list order.
            for (int i = 0; i < vBut.length; i++)
                if (vBut[i].getId() == v.getId()) {
                    cProc.show(cProc.cConn.view);
                    // A network that the system refuses to enable ends the search as failed.
                    if (connect(nid.get(i)) == enResult.nok)
                        sState(11);
                    return;
                }
        }

        /**
         * Builds the five-button view once on the UI thread; only the first five devices get
         * buttons, and the rest are hidden.
         */
        void showList() {
            g.activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (view == null) {
                        view = g.make_view(R.layout.conn_find);
                        vBut = new Button[5];
                        vBut[0] = view.findViewById(R.id.bConn_dev1);
                        vBut[1] = view.findViewById(R.id.bConn_dev2);
                        vBut[2] = view.findViewById(R.id.bConn_dev3);
                        vBut[3] = view.findViewById(R.id.bConn_dev4);
                        vBut[4] = view.findViewById(R.id.bConn_dev5);
                    }

                    for (int i = 0; i < vBut.length; i++)
                        if (i < dev.size()) {
                            vBut[i].setText(dev.get(i));
                            vBut[i].setVisibility(View.VISIBLE);
                            vBut[i].setOnClickListener(cProc.cConn.cFind);
                        } else vBut[i].setVisibility(View.INVISIBLE);
                    cProc.show(view);

                }
            });
            // Runs at once on the calling thread; proc then returns busy in state 5 until a button
            // click moves to state 4.
            sState(5);
        }

        /**
         * true reruns the choice by device count in state 1; false moves to state 11, which ends
         * the search as nok.
         */
        public void sPermissionResult(boolean r) {
            if (r) sState(1);
            else sState(11);
        }

        void req() {
            Context context = g.activity.getApplicationContext();
            wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            sState(0);
        }

        /**
         * With coarse location and Wi-Fi change granted it goes straight to scanning; otherwise it
         * requests five permissions with request code 1 and waits in state 10. It returns busy
         * either way.
         */
        private enResult permission() {
            if (ContextCompat.checkSelfPermission(g.activity, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
                    ContextCompat.checkSelfPermission(g.activity, Manifest.permission.CHANGE_WIFI_STATE) == PackageManager.PERMISSION_GRANTED)
                sState(3);
            else {
                String[] permissions = {
                        Manifest.permission.ACCESS_COARSE_LOCATION,
                        Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.ACCESS_WIFI_STATE,
                        Manifest.permission.CHANGE_WIFI_STATE,
                        Manifest.permission.ACCESS_NETWORK_STATE
                };
                ActivityCompat.requestPermissions(g.activity, permissions, 1);
                sState(10);
            }
            return enResult.busy;
        }

        /**
         * After more than 50 polls it gives nok. A disabled radio is asked to enable and polled
         * again; an enabled one starts a scan and moves on. Intermediate states just wait.
         */
        private enResult turnon() {
            if (++counter > 50) return enResult.nok;
            switch (wifi.getWifiState()) {
                case WifiManager.WIFI_STATE_DISABLED: {
                    wifi.setWifiEnabled(true);
                    break;
                }
                case WifiManager.WIFI_STATE_ENABLED: {
                    wifi.startScan();
                    sState(1);
                    break;
                }
            }
            return enResult.busy;
        }

        private enResult connect(int id) {
            netId = id;

            // true disables other networks so the phone joins only this one.
            if (wifi.enableNetwork(id, true)) {
                sState(4);
                return enResult.busy;
            } else {
                netId = -1;
                return enResult.nok;
            }
        }

        /**
         * With exactly one stored device, joins its saved system network by name without scanning.
         * Saved names are quoted, so the stored name is wrapped in quotes. Without location
         * permission it asks for it first, as the search of several devices does.
         */
        private enResult find() {
            if (ActivityCompat.checkSelfPermission(g.activity, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED)
                return permission();
            List<WifiConfiguration> configuredNetworks = wifi.getConfiguredNetworks();
            ArrayList<Integer> devices = cProc.cStore.gListOfDeviceIndex();
            // Only the first stored device is used; this path runs when exactly one is stored.
            String ssid = "\"" + cProc.cStore.gDevSsid(devices.get(0)) + "\"";
            for (int j = 0; j < configuredNetworks.size(); j++) {
                if (configuredNetworks.get(j).SSID.equals(ssid)) {
                    return connect(configuredNetworks.get(j).networkId);
                }
            }
            // No saved network has that name.
            return enResult.nok;
        }

        /**
         * Waits up to 50 polls for scan results. It then matches each result's name to a stored
         * device and to a saved network with the quoted name, and keeps each network id once. No
         * match gives nok, one match joins directly, and more show the list.
         */
        private enResult scan() {
            List<ScanResult> scanResults = wifi.getScanResults();
            if ((scanResults == null) || scanResults.isEmpty()) {
                if (++counter < 50) return enResult.busy;
                netId = -1;
                return enResult.nok;
            }
            int index;
            nid.clear();
            dev.clear();
            for (ScanResult result : scanResults) {
                index = cProc.cStore.findDevSsid(result.SSID);
                if (index != -1) {
                    // Losing fine location here ends the scan as nok.
                    if (ActivityCompat.checkSelfPermission(g.activity, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED)
                        return enResult.nok;
                    List<WifiConfiguration> configuredNetworks = wifi.getConfiguredNetworks();
                    for (WifiConfiguration c : configuredNetworks) {
                        if (c.SSID != null && c.SSID.equals("\"" + result.SSID + "\"")) {
                            if (nid.indexOf(c.networkId) == -1) {
                                nid.add(c.networkId);
                                dev.add(cProc.cStore.gDevName(index));
                            }
                            // Only the first saved network with the name is taken.
                            break;
                        }
                    }
                }
            }

            switch (nid.size()) {
                case 0:
                    return enResult.nok;
                case 1:
                    return connect(nid.get(0));
                default:
                    showList();
                    return enResult.busy;
            }
        }

        private void sState(int s) {
            state = s;
            counter = 0;
        }

        /**
         * Returns ok only from state 4, once the current connection's network id equals netId;
         * states without a case, such as 5, stay busy.
         */
        public enResult proc() {
            switch (state) {
                case 0:
                    return turnon();
                case 1: {
                    switch (cProc.cStore.gNoOfDevices()) {
                        case 0:
                            return enResult.nok;
                        case 1:
                            return find();
                    }
                    return permission();
                }
                case 3:
                    return scan();
                case 4: {
                    if (wifi.getConnectionInfo().getNetworkId() == netId) return enResult.ok;
                    // About 30 polls without the link gives nok.
                    if (++counter > 30) {
                        netId = -1;
                        return enResult.nok;
                    }
                    return enResult.busy;
                }
                case 2: {
                    // After more than five polls it moves on to scanning.
                    if (++counter > 5) sState(3);
                    return enResult.busy;
                }
                // Waiting for sPermissionResult.
                case 10:
                    return enResult.busy;
                case 11:
                    return enResult.nok;
            }
            return enResult.busy;
        }
    }

    /**
     * Login states: 0 looks up stored credentials, 1 waits on the form, 2 reads the form after the
     * login button, 3 waits for a message to be dismissed.
     */
    class login_class implements View.OnClickListener, inqInterface {
        TextView vCode, vPass;
        View view;
        int state;
        int code, pass;

        void req() {
            state = 0;
        }

        /**
         * Saves the current network name without quotes, together with the device name, serial,
         * code and pass, so state 0 finds them by serial next time.
         */
        private void save() {
            Context context = g.activity.getApplicationContext();
            final WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);

            cProc.cStore.sDevice(wifi.getConnectionInfo().getSSID().replace("\"", ""), cDevice.name, cDevice.serial_get(), code, pass);
        }

        /**
         * Tries up to three times; a result other than 0 or 1 waits 500 ms and retries. Three such
         * failures give nok, which refresh turns into a connection fault.
         */
        enResult login() {

            for (int i = 0; i < 3; i++) {
                switch (cDevice.login(code, pass)) {
                    default:
                        try {
                            Thread.sleep(500);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        break;

                    case 0:
                        // For a disabled user, a message is shown and state 3 stays busy;
                        // dismissing it brings the form back through inqRes.
                        if (!cDevice.user.enabled) {
                            cInq.reqMsg("کاربر غیر فعال شده است", "", 0, 0, this);
                            state = 3;
                            return enResult.busy;
                        }

                        // The pass the device reports replaces the entered one before saving.
                        pass = cDevice.user.app.pass;
                        save();
                        return enResult.ok;

                    case 1: {
                        // Invalid code: after the message, the form is shown again.
                        cInq.reqMsg("کد معتبر نمی باشد", "", 0, 0, this);
                        state = 3;
                        return enResult.busy;
                    }
                }
            }
            return enResult.nok;
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.bConn_login:
                    // The next proc call reads the fields.
                    state = 2;
                    break;
            }
        }

        /**
         * Builds the form once, clears both fields and waits in state 1, where proc returns busy.
         */
        void getCodePass() {
            g.activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (view == null) {
                        view = g.make_view(R.layout.conn_idpass);
                        view.findViewById(R.id.bConn_login).setOnClickListener(cProc.cConn.login);
                        vCode = view.findViewById(R.id.tConn_code);
                        vPass = view.findViewById(R.id.tConn_pass);
                    }
                    vCode.setText("");
                    vPass.setText("");
                    cProc.show(view);
                }
            });
            state = 1;
        }

        enResult proc() {

            switch (state) {
                case 0: {
                    // -1 means nothing stored for this serial; a missing code or pass opens the
                    // form.
                    code = cProc.cStore.gCode_bySerial(cDevice.serial_get());
                    if (code == -1) getCodePass();
                    else {
                        pass = cProc.cStore.gPass_bySerial(cDevice.serial_get());
                        if (pass == -1) getCodePass();
                        else return login();
                    }
                    break;
                }

                case 2:
                    // conv.result is read as whether the last str2number parse succeeded; a bad
                    // code or a bad pass shows the same invalid-value message.
                    code = conv.str2number(vCode.getText().toString());
                    if (!conv.result) {
                        g.toastShow("مقدار کد نامعتبر می باشد");
                        getCodePass();
                    } else {
                        pass = conv.str2number(vPass.getText().toString());
                        if (conv.result) return login();
                        else {
                            g.toastShow("مقدار کد نامعتبر می باشد");
                            getCodePass();
                        }
                    }
                    break;
            }
            return enResult.busy;
        }

        @Override
        public void inqRes(int cod, boolean ok) {
            getCodePass();
        }
    }

    /**
     * busy keeps the current state and asks for another poll; ok and nok end the step.
     */
    enum enResult {
        busy, ok, nok;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bConn: {
                // Restarts from the start state on the next refresh.
                setStart();
                break;
            }
        }
    }

    /**
     * Builds the view once; later calls reuse it.
     */
    public void init() {
        if (view == null) {
            view = g.make_view(R.layout.conn);
            vBut = view.findViewById(R.id.bConn);
            vBut.setOnClickListener(this);
            vText = view.findViewById(R.id.tOp);
        }
    }

    @Override
    public void disp() {
        init();
        cProc.show(view);
        setStart();
    }

    @Override
    public boolean refresh() {

        switch (state) {
            case start: {
                if (!connect(1)) {
                    if (cProc.cStore.gNoOfDevices() != 0) {
                        state = enState.find;
                        cFind.req();
                    } else setConnFault();
                }
                break;
            }
            case find: {
                enResult r = cFind.proc();
                switch (r) {
                    case ok: {
                        // This blocks the calling thread while the panel comes up on the new link.
                        if (!connect(20)) setConnFault();
                        break;
                    }
                    case nok: {
                        setNoDeviceFound();
                        break;
                    }
                }
                break;
            }
            case login: {
                switch (login.proc()) {
                    case ok: {
                        setOp();
                        break;
                    }
                    case nok:
                        setConnFault();
                        break;
                }
                break;
            }
        }
        return true;
    }

    @Override
    public boolean back() {
        return false;
    }

    private Button vBut;
    private View view;
    private TextView vText;
}
