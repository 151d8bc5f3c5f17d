/*
 * Tests navigation at the level of MainActivity: the stored-device list from the options menu, the
 * back stack and the exit prompt, starting again after exit, and whether exit turns Wi-Fi off.
 * menu feeds a RoboMenuItem straight to onOptionsItemSelected instead of going through an inflated
 * menu. Devices are written to cProc.cStore before the list opens. onNetwork sets the SSID that
 * the Wi-Fi shadow reports, so exit can compare it with the stored networks.
 */
package com.valdevio.tcont;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowWifiInfo;

public class NavigationTest extends AppRun {
    void menu(int id) {
        activity.onOptionsItemSelected(new RoboMenuItem(id));
    }

    @Test
    public void storedDevicesBrowseWrapAndDelete() {
        launch();
        // Stored in this order, gate is shown first and door second.
        cProc.cStore.sDevice("net-a", "gate", 7, CODE, PASS);
        cProc.cStore.sDevice("net-b", "door", 8, CODE, PASS);
        menu(R.id.mnuDevice);
        until(() -> text(R.id.tCnfg_devName).contains("gate") && text(R.id.tCnfg_ssid).contains("net-a") && text(R.id.tCnfg_serial).contains("7"));
        click(R.id.bBrowse_next);
        until(() -> text(R.id.tCnfg_devName).contains("door"));
        // Next from the last device, door, wraps round to the first, gate.
        click(R.id.bBrowse_next);
        until(() -> text(R.id.tCnfg_devName).contains("gate"));
        click(R.id.bBrowse_perv);
        until(() -> text(R.id.tCnfg_devName).contains("door"));
        click(R.id.bCnfg_del);
        answer("دستگاه از حافظه پاک گردد؟", DialogInterface.BUTTON_POSITIVE);
        until(() -> text(R.id.tCnfg_devName).contains("gate"));
        // findDevSerial gives -1 for the deleted serial 8, and one device is left.
        assertEquals(-1, cProc.cStore.findDevSerial(8));
        assertEquals(1, cProc.cStore.gNoOfDevices());
    }

    @Test
    public void withNoStoredDeviceTheListShowsDashes() {
        launch();
        menu(R.id.mnuDevice);
        // The fields hold more text before the value, so only their end is checked for the dash.
        until(() -> text(R.id.tCnfg_devName).endsWith("-") && text(R.id.tCnfg_serial).endsWith("-"));
        click(R.id.bCnfg_del);
        until(() -> toast("دستگاهی وجود ندارد"));
    }

    @Test
    public void backPopsStackedPagesThenAsksBeforeExit() throws Exception {
        connect(2);
        until(() -> visible(R.id.bAcc2_main_manage));
        click(R.id.bAcc2_main_manage);
        until(() -> visible(R.id.bAcc2_st_mode));
        activity.onBackPressed();
        until(() -> visible(R.id.bAcc2_main_manage));
        activity.onBackPressed();
        // A negative answer to the exit question leaves the activity running; the positive one
        // below finishes it.
        answer("مایلید از برنامه خارج شوید؟", DialogInterface.BUTTON_NEGATIVE);
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        answer("مایلید از برنامه خارج شوید؟", DialogInterface.BUTTON_POSITIVE);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void reopenedAfterExitComesUpAsOnAFirstStart() throws Exception {
        startPanel(2);
        launch();
        until(() -> visible(R.id.bConn_login));
        menu(R.id.mnuExit);
        // Pausing, stopping and destroying the activity before launching again makes the relaunch
        // behave like a first start.
        controller.pause().stop().destroy();
        launch();
        until(() -> visible(R.id.bConn_login));
        menu(R.id.mnuDevice);
        until(() -> visible(R.id.bCnfg_del));
        menu(R.id.mnuExit);
        controller.pause().stop().destroy();
        launch();
        menu(R.id.mnuDevice);
        until(() -> visible(R.id.bCnfg_del));
    }

    WifiManager onNetwork(String ssid) {
        // Both the WifiInfo and the WifiManager are backed by Robolectric shadows, so the SSID set
        // here is the one the app reads.
        WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        shadowOf(wifi).setConnectionInfo(info);
        return wifi;
    }

    @Test
    public void exitOnAStoredDevicesNetworkSwitchesWifiOff() {
        WifiManager wifi = onNetwork("panel-net");
        launch();
        cProc.cStore.sDevice("panel-net", "panel2", 1001, CODE, PASS);
        menu(R.id.mnuExit);
        // Exit clears cProc.timer as well as finishing the activity.
        assertNull(cProc.timer);
        assertTrue(activity.isFinishing());
        controller.pause().stop().destroy();
        // The Wi-Fi state is checked only after destroy, because the stored network matches and
        // exit turns Wi-Fi off by then.
        assertFalse(wifi.isWifiEnabled());
    }

    @Test
    public void exitOnAnotherNetworkLeavesWifiOn() {
        WifiManager wifi = onNetwork("home");
        launch();
        cProc.cStore.sDevice("panel-net", "panel2", 1001, CODE, PASS);
        menu(R.id.mnuExit);
        controller.pause().stop().destroy();
        assertTrue(wifi.isWifiEnabled());
    }
}
