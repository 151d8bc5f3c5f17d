/*
 * Checks how the app connects to simulated panels of each type and logs in. Tests start a panel
 * with connect(n), or with startPanel(n) and launch(). They wait on conditions with until() and
 * assert what the resulting screen or store holds. They cover four paths: a known type opens its
 * own main screen, an unknown type or no reachable panel offers retry, a bad or disabled login is
 * refused, and a good login is stored and reused on the next connection.
 */
package com.valdevio.tcont;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import panel.Panel;

public class ConnectTest extends AppRun {
    @Test
    public void connectsLogsInAndOpensTheScreenOfItsType() throws Exception {
        connect(2);
        until(() -> visible(R.id.bAcc2_main_manage));
        // Type 2 reports its name as "panel2", and the comm-state view is tagged "t" once the link
        // is up.
        assertEquals("panel2", activity.vName.getText().toString());
        assertEquals("t", activity.vCommSt.getTag());
        // Pairs of {panel type, a button found only on that type's main screen}. Types 4 and 5
        // share the bCR screen.
        int[][] screens = {{3, R.id.bSec_main_manage}, {4, R.id.bCR_main_manage}, {5, R.id.bCR_main_manage}, {6, R.id.bGsec_main_manage}};
        for (int[] s : screens) {
            // The login of the first panel is stored under its serial: the others log in by themselves.
            stopAll();
            freshPages();
            // Each pass starts its own panel type after the previous one is stopped, so the launch
            // connects to this type alone.
            startPanel(s[0]);
            launch();
            until(() -> visible(s[1]));
        }
    }

    @Test
    public void anUnknownTypeShowsItsMessageAndTheRetryButton() throws Exception {
        connect(9);
        // Both the unknown-device text and the retry button must show together.
        until(() -> shows("دستگاه نامشخص می باشد") && visible(R.id.bConn));
    }

    @Test
    public void withNothingReachableTheRetryButtonStartsAgain() {
        launch();
        until(() -> shows("اشکال در ارتباط") && visible(R.id.bConn));
        click(R.id.bConn);
        // These two asserts are made right after the click, without until(), so the click switches
        // to the connecting state at once.
        assertTrue(shows("در حال برقراری ارتباط ..."));
        assertFalse(visible(R.id.bConn));
        until(() -> shows("اشکال در ارتباط"));
    }

    @Test
    public void aWrongCodeAsksAgain() throws Exception {
        startPanel(2);
        launch();
        // PASS + 1 differs from the panel's password, so this login is refused.
        login(CODE, PASS + 1);
        answer("کد معتبر نمی باشد", android.content.DialogInterface.BUTTON_POSITIVE);
        // Confirming the refusal brings back the login button with the code field emptied.
        until(() -> visible(R.id.bConn_login) && text(R.id.tConn_code).isEmpty());
        type(R.id.tConn_code, "x");
        click(R.id.bConn_login);
        until(() -> toast("مقدار کد نامعتبر می باشد"));
        // No login was accepted, so nothing is stored under serial 1001 and the lookup gives -1.
        assertEquals(-1, cProc.cStore.gCode_bySerial(1001));
    }

    @Test
    public void aDisabledUserIsTold() throws Exception {
        startPanel(2);
        byte[] u = panel.user(0);
        // Sets bit 0x10 in byte 2 of user record 0. The test expects the panel then to report that
        // user as disabled.
        u[2] |= 0x10;
        // Writes the changed record back over the first Panel.REC bytes of panel.users.
        System.arraycopy(u, 0, panel.users, 0, Panel.REC);
        launch();
        // The code and password are the 3-byte fields at offsets 4 and 7 of the record.
        login(Panel.get(u, 4, 3), Panel.get(u, 7, 3));
        until(() -> dialog() != null && shows("کاربر غیر فعال شده است"));
    }

    @Test
    public void aGoodLoginIsStoredAndTheNextConnectionLogsInByItself() throws Exception {
        connect(3);
        until(() -> visible(R.id.bSec_main_manage));
        // 1001 is the serial under which the panel's login is kept, per the first test's comment.
        int slot = cProc.cStore.findDevSerial(1001);
        assertEquals("panel3", cProc.cStore.gDevName(slot));
        assertEquals(CODE, cProc.cStore.gCode(slot));
        assertEquals(PASS, cProc.cStore.gPass(slot));
        // One connection leaves exactly one stored device.
        assertEquals(1, cProc.cStore.gNoOfDevices());
        // Reconnecting from the menu calls no login(). Reaching the main screen again shows that
        // the stored code and password were used.
        activity.onOptionsItemSelected(new org.robolectric.fakes.RoboMenuItem(R.id.mnuConnect));
        until(() -> shows("در حال برقراری ارتباط ..."));
        until(() -> visible(R.id.bSec_main_manage));
    }
}
