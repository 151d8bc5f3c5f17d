/*
 * Tests how the app, finding no panel on launch but holding stored devices, goes through the
 * phone's saved Wi-Fi networks to reach one. Each test saves networks in Robolectric's WifiManager
 * shadow and, after launch, stores devices by network name through cProc.cStore. joined then waits
 * for the app to enable the matching network id. Only after that does it start a type 2 panel and
 * report that network as connected, and the app must reach its Acc2 main screen. Other tests cover
 * the location permission request, a phone that refuses to enable a network, and a choice among
 * stored devices that a scan sees.
 */
package com.valdevio.tcont;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.shadows.ShadowWifiManager;

import java.util.ArrayList;
import java.util.List;

/** The panel does not answer and devices are stored: the app looks for their Wi-Fi networks. */
public class WifiSearchTest extends AppRun {
    WifiManager wifi;

    /** A phone that refuses to enable a network. */
    @Implements(WifiManager.class)
    public static class RefusingWifi extends ShadowWifiManager {
        /**
         * Answering false for every network makes each attempt by the app to enable one fail.
         */
        @Implementation
        protected boolean enableNetwork(int netId, boolean attemptConnect) {
            return false;
        }
    }

    @Before
    public void wifi() {
        // Fetched before each test so the shadow calls act on the app's own WifiManager.
        wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
    }

    void grantLocation() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CHANGE_WIFI_STATE);
    }

    int savedNetwork(String ssid) {
        WifiConfiguration c = new WifiConfiguration();
        // WifiConfiguration expects the SSID in double quotes; the id returned by addNetwork is
        // the one the app must later enable.
        c.SSID = "\"" + ssid + "\"";
        return wifi.addNetwork(c);
    }

    /** The phone joins the network that the app enabled, and the panel answers there. */
    void joined(int netId) throws Exception {
        // Waits until the app has enabled this exact network id; the panel is started only after
        // that.
        until(() -> shadowOf(wifi).getLastEnabledNetwork() != null && shadowOf(wifi).getLastEnabledNetwork().first == netId);
        startPanel(2);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setNetworkId(netId);
        // Reporting the network as connected lets the app go on to reach the panel.
        shadowOf(wifi).setConnectionInfo(info);
        until(() -> visible(R.id.bAcc2_main_manage));
    }

    @Test
    public void withOneStoredDeviceTheAppJoinsItsSavedNetwork() throws Exception {
        grantLocation();
        // Saving an unrelated network first gives panel-net a different id, so the app must match
        // by name.
        savedNetwork("other");
        int id = savedNetwork("panel-net");
        launch();
        cProc.cStore.sDevice("panel-net", "panel2", 1001, CODE, PASS);
        joined(id);
    }

    @Test
    public void withOneStoredDeviceTheAppAsksForLocationFirst() throws Exception {
        int id = savedNetwork("panel-net");
        launch();
        cProc.cStore.sDevice("panel-net", "panel2", 1001, CODE, PASS);
        // Location is not granted yet, so the app asks for it before searching.
        until(() -> shadowOf(activity).getLastRequestedPermission() != null);
        idle(500); // the user reads the request
        grantLocation();
        // Request code 1 with a granted result passes the answer back as the system does after the
        // user accepts.
        activity.onRequestPermissionsResult(1, shadowOf(activity).getLastRequestedPermission().requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        joined(id);
    }

    /**
     * Saves the networks net-a and net-b, lets a scan see these ssids, launches the app and stores
     * the devices gate (net-a) and panel2 (net-b); returns net-b's network id.
     */
    int twoStoredDevicesSeen(String... ssids) {
        grantLocation();
        savedNetwork("net-a");
        int b = savedNetwork("net-b");
        List<ScanResult> seen = new ArrayList<>();
        for (String ssid : ssids) {
            ScanResult r = new ScanResult();
            r.SSID = ssid;
            seen.add(r);
        }
        // The scan results tell which saved networks are in range; a seen ssid with no stored
        // device gets no button, as the last test shows.
        shadowOf(wifi).setScanResults(seen);
        launch();
        cProc.cStore.sDevice("net-a", "gate", 7, CODE, PASS);
        cProc.cStore.sDevice("net-b", "panel2", 1001, CODE, PASS);
        return b;
    }

    @Test
    @Config(shadows = RefusingWifi.class)
    public void aNetworkThePhoneRefusesEndsTheSearchAsFailed() throws Exception {
        twoStoredDevicesSeen("net-a", "net-b");
        press("panel2");
        // The refused enable ends the search with the no-device message.
        until(() -> shows("دستگاهی پیدا نشد"));
    }

    @Test
    public void withSeveralStoredDevicesTheUserPicksOne() throws Exception {
        int b = twoStoredDevicesSeen("net-a", "net-b", "net-c");
        // net-c is seen but has no stored device, so only two device buttons show.
        until(() -> visible(R.id.bConn_dev1) && visible(R.id.bConn_dev2) && !visible(R.id.bConn_dev3));
        press("panel2");
        joined(b);
    }
}
