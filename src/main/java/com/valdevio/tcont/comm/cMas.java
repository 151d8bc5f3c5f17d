/*
 * Builds device requests in the shared buffer tdb and runs them through cTrans with retries,
 * leaving the reply in tdb. A caller fills tdb, sets tlen and treq (comm does both) and calls
 * trans; afterwards tdb holds the reply, tlen its length and res the outcome, which msg turns into
 * a toast. init must run first because it allocates tdb and pack. All of this state is static and
 * shared, so one request at a time uses it.
 */
package com.valdevio.tcont.comm;

import com.valdevio.tcont.cProc;
import com.valdevio.tcont.conv;
import com.valdevio.tcont.g;

public class cMas {
    public static mRes res;
    public static byte[] tdb;
    public static int tlen;
    public static int treq;
    static pack_strct pack;

    public class Req {
        public static final byte device_get = 0;
        public static final byte device_set = 1;
        public static final byte login = 2;
        public static final byte command = 3;
        public static final byte group = 5;
        public static final byte user = 6;
        public static final byte gsm = 10;
        public static final byte reset = 11;
        public static final byte backup = 31;
        public static final byte userDel = 9;
        public static final byte userNew = 8;
        public static final byte userGet = 7;

    }

    /**
     * Raw result codes carried in the reply's ind_res; trans maps them to mRes.
     */
    public class Res {
        public static final byte ok = 0;
        public static final byte serialErr = 1;
        public static final byte wrong = 2;
        public static final byte nok = 3;
    }

    public static boolean init() {
        tdb = new byte[2000];
        pack=new pack_strct();
        return cTrans.init();

    }

    public static void msg()
    {
        // SerErr, CommFault and the default case show the same text.
        switch (res)
        {
            case OK:
                g.toastShow("انجام شد");
                break;
            case NOK:
                g.toastShow("انجام نشد");
                break;
            case WRONG:
                g.toastShow("نادرست");
                break;
            case SerErr:
                g.toastShow("اشکال در ارتباط");
                break;
            case Fault:
                g.toastShow("اشکال ");
                break;
            case CommFault:
                g.toastShow("اشکال در ارتباط") ;
                break;
            default:
                g.toastShow("اشکال در ارتباط"); ;
                break;
        }
    }
    public static   int faultCnt;

    private static mRes trans() {
        return trans(5);
    }

    /**
     * Each try rebuilds pack from the current serial, devNo and fg, and only a reply whose req
     * matches treq counts. On a match it marks the link up, advances fg and maps ind_res, copying
     * an OK reply into tdb only when its length fits both buffers. Each failed try waits 200 ms,
     * so five failures take at least 1 s before CommFault.
     */
    private static mRes trans(int max) {
        for (int cnt=0;cnt<max;++cnt)
        {
            pack.set(cDevice.serial,cDevice.devNo,cDevice.fg,treq,tlen,tdb);
            if ((cTrans.trans(pack))&&(pack.req==treq)) {
                cProc.sCommSt(true);
                cDevice.incFg();
                switch (pack.ind_res) {
                    case Res.ok:
                        if (pack.len < 0 || pack.len > tdb.length || pack.len > pack.data.length) {
                            res = mRes.Fault;
                            break;
                        }
                        tlen = pack.len;
                        conv.arrayCopy(pack.data, 0, tdb, 0, tlen);
                        res = mRes.OK;
                        break;
                    case Res.nok:
                        res = mRes.NOK;
                        break;
                    case Res.wrong:
                        res = mRes.WRONG;
                        break;
                    case Res.serialErr:
                        // A serial error also asks cProc to run its cConn step.
                        cProc.req(cProc.cConn);
                        res = mRes.SerErr;
                        break;
                    default:
                        res = mRes.Fault;
                        break;
                }
                return res;
            }
            else{
                try {
                    Thread.sleep(200);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
        cProc.sCommSt(false);
        res=mRes.CommFault;
        // fg advances even when every try failed.
        cDevice.incFg();
        return res;
    }

    /**
     * Writes the two fixed leading bytes of the device_set requests that call it; their own
     * payload starts at tdb[2].
     */
    public static void security_add() {
        tdb[0] = 'D';
        tdb[1] = (byte) 0x92;
    }

    public  static boolean sNameDevice(String name)
    {
        conv.str2byte(name, tdb, 0, 16);
        return comm(Req.device_set, 16);
    }

    public static boolean sSerialDevice(int serial) {
        security_add();
        conv.int2bytes4(serial,tdb,2);
        // 2 header bytes plus the 4-byte serial give 6.
        return comm(Req.device_set, 6);
    }

    public static boolean sWifiPass(String pass) {
        security_add();
        conv.str2byteEnglish(pass,tdb,2,16);
        // 2 header bytes plus a 16-byte field give 18.
        return comm(Req.device_set, 18);
    }

    public static boolean sPassMaster(int pass) {
        security_add();
        conv.int2bytes3(pass,tdb,2);
        // 2 header bytes plus the 3-byte pass give 5.
        return comm(Req.device_set, 5);
    }

    /**
     * Payload: rec (2 bytes), code (3), pass (3), then len bytes of data at tdb[8], so tlen is
     * 8+len; a master session sends rec 10000 with zero code and pass. On OK, data.length bytes of
     * tdb are copied back into data; otherwise tlen is cleared.
     */
    public static mRes command(byte[] data, int len) {
        int rec,code,pass;
        if (cDevice.accMaster())  {
            rec=10000; code=0;pass=0;
        }
        else{
            rec=cDevice.user.recNo;
            code=cDevice.user.app.code;
            pass=cDevice.user.app.pass;
        }
        conv.int2bytes2(rec, tdb, 0);
        conv.int2bytes3(code, tdb, 2);
        conv.int2bytes3(pass, tdb, 5);
        conv.arrayCopy(data,0, tdb,8, len);
        treq=Req.command;
        tlen=8+len;
        if (trans()==mRes.OK)
            conv.arrayCopy(tdb,0,data,0, data.length);
        else tlen=0;
        return res;
    }

    public static boolean restart(){
        tdb[0] = 'D';
        tdb[1] = (byte) 0x98;
        tdb[2] = '2';
        tdb[3] = 'i';
        return comm(Req.reset, 4);
    }

    public static boolean resetFactory() {
        tdb[0] = 'E';
        tdb[1] = 'x';
        tdb[2] = '0';
        tdb[3] = '%';
        return comm(Req.reset, 4);
    }

    public static mRes gRomProtection()
    {
        treq = Req.device_get;
        tlen=1;
        return trans();
    }

    public static mRes sRomProtect()
    {
        treq=Req.device_set;
        security_add();
        tdb[2]=1;
        tlen=3;
        // 2 header bytes plus one flag byte give 3.
        return trans();
    }

    public static mRes sRomUnProtect()
    {
        treq=Req.device_set;
        security_add();
        conv.int2bytes4(978687300, tdb,2);
        // 2 header bytes plus a 4-byte value give 7.
        tlen=7;
        return trans();
    }

    /**
     * The payload must already be in tdb; returns true only when res is OK.
     */
    public static boolean comm(int req, int len) {
        tlen=len;
        treq=req;
        return (trans()==mRes.OK);
    }
    public static boolean comm(int req, int len,byte[] data) {
        conv.arrayCopy(data,0,tdb,0,len);
        if (comm(req,len))
        {
            // Copies at most data.length bytes: a 40-byte reply into a 30-byte array copies 30.
            conv.arrayCopy(tdb,0,data,0,Math.min(tlen, data.length));
            return true;
        }
        return false;
    }

    public static mRes sGroup(byte[] data)
    {
        tlen=data.length;
        treq=Req.group;
        conv.arrayCopy(data,0,tdb,0,data.length);
        return trans();
    }

    /**
     * Sends an empty group request and copies the reply into data up to its length; res tells
     * whether anything was copied.
     */
    public static mRes gGroup(byte [] data)
    {
        tlen=0;
        treq=Req.group;
        if (trans()==mRes.OK)
            conv.arrayCopy(tdb,0,data,0,Math.min(tlen, data.length));
        return  res;
    }
}
