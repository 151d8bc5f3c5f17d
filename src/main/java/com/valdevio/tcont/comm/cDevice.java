/*
 * Keeps static state about the connected device and logged-in user, filled by loadDevice and login
 * through the cMas buffers and cleared by reset. cMas reads serial, devNo and fg for every request
 * and calls incFg after each exchange. The acc methods nest: pro implies master, and master
 * implies manager.
 */
package com.valdevio.tcont.comm;

import com.valdevio.tcont.conv;
import com.valdevio.tcont.g;
import com.valdevio.tcont.user_strct;

import java.util.Arrays;

public class cDevice {

    public static boolean accPro() {
        return Pro_app;
    }

    public static boolean accMaster()
    {
        if(accPro()) return true;
        if (user.recNo==10000) return  true;
        return  false;
    }
    public static boolean accManager()
    {
        if (accMaster()) return true;
        if (user.group==0) return true;
        return  false;
    }
    public static  boolean loadDevice() {
        // Expects a 22-byte reply: ver at byte 0, type at 1, serial at 2..5, name at 6..21; the
        // view text is set through post.
        if (cMas.comm(cMas.Req.device_get,0)) {
            if (cMas.tlen==22)
            {
                cDevice.ver = conv.byte2int(cMas.tdb[0]);
                cDevice.type = conv.byte2int(cMas.tdb[1]);
                conv.arrayCopy(cMas.tdb, 2, cDevice.serial, 0, 4);
                cDevice.name = conv.byte2str(cMas.tdb, 6, 16);
                g.activity.vName.post(new Runnable() {
                    @Override
                    public void run() {
                        g.activity.vName.setText(cDevice.name);
                    }
                });
                return true;
            }
            else return false;
        }
        return false;
    }

    public static int serial_get() {
        return conv.byte2int4(serial,0);
    }

    static int devNo;
    public static user_strct user=new user_strct();
    static int fg;
    public static boolean Pro_app=false;
    public static int type=DevType.nul;  //(NA)
    static byte[] serial=new byte[4];
    public static String name;
    public static int ver;

    /**
     * Sends rec and pass as 3 bytes each. Returns 0 on a 27-byte reply (bytes 0..25 to user.parse,
     * byte 26 as devNo), 1 when the device answers NOK, and 3 otherwise, including an OK reply of
     * another length.
     */
    public static int login(int rec, int pass) {
        conv.int2bytes3(rec, cMas.tdb, 0);
        conv.int2bytes3(pass, cMas.tdb, 3);
        if (cMas.comm(cMas.Req.login, 6)) {
            if (cMas.tlen==27) {
                user.parse(cMas.tdb,0);
                devNo=cMas.tdb[26];
                fg=0;
                return 0;
            }
        }
        else
            if (cMas.res==mRes.NOK) {
                return 1; // login wrong
            }
        return 3;//noK
    }

    public static void reset() {
        type = DevType.nul;
        devNo = -1;
        Arrays.fill(serial, (byte) 0);
        name = "";
        g.activity.vName.post(new Runnable() {
            @Override
            public void run() {
                g.activity.vName.setText("");
            }
        });

    }

    static void incFg()
    {
        ++fg;
        // Keeps fg in 0..15.
        if (fg==16) fg=0;
    }

    public static boolean masterPassCheck(String pass) {
        if (conv.str2number(pass)==user.app.pass) return true;
        return false;
    }
}
