package com.valdevio.tcont;

import org.junit.Test;

/**
 * The README's start: runs MainActivity under Robolectric against the panel at tcont.device.ip,
 * logs in with -Dstart.code and -Dstart.pass when the login form asks, and prints the screen.
 */
public class Start extends AppRun {
    @Test
    public void run() {
        launch();
        idle(3000);
        String code = System.getProperty("start.code", "");
        if (!code.isEmpty() && visible(R.id.bConn_login)) {
            System.out.println(screen());
            login(Integer.parseInt(code), Integer.parseInt(System.getProperty("start.pass", "0")));
            idle(4000);
        }
        System.out.println("---- " + (activity.vName.getText().length() > 0 ? activity.vName.getText() : "tcont") + " ----");
        System.out.println(screen());
    }
}
