package com.valdevio.tcont;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ConnectTest extends AppRun {
    @Test
    public void connectsLogsInAndOpensTheScreenOfItsType() throws Exception {
        connect(2);
        until(() -> visible(R.id.bAcc2_main_manage));
        assertEquals("panel2", activity.vName.getText().toString());
        assertEquals("t", activity.vCommSt.getTag());
    }

    @Test
    public void anUnknownTypeShowsItsMessageAndTheRetryButton() throws Exception {
        connect(9);
        until(() -> shows("دستگاه نامشخص می باشد"));
        assertTrue(visible(R.id.bConn));
    }
}
