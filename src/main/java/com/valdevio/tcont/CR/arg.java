/*
 * Shared state and wire formats for the device. The nested classes read and write fixed byte
 * layouts through cMas, whose tdb buffer carries each request and reply. Reads parse tdb after a
 * successful cMas.comm call; writes pack fields into tdb and pass the byte count. sStatus, sGroup,
 * Cnfg and log hold the last values exchanged. init must be called before group save or load,
 * since the sGroup slots start out null.
 */
package com.valdevio.tcont.CR;

import com.valdevio.tcont.comm.cMas;
import com.valdevio.tcont.conv;
import com.valdevio.tcont.g;

public class arg {
    public static final int ModeNormal=0;
    public static final int ModeFree=1;
    public static final int ModeLock=2;
    public static final int ModeActive=3;

    static public final int UserNo = 504;

    static public status sStatus = new status();
    static public group[] sGroup = new group[255];


    public static class status{
        public int ontime;
        public int mode;
        public boolean sensor, relay;
        public int relayTimer, timeLog, typeLog, unoLog;
        public byte[] codeLog = new byte[6];
        public String nameLog;

        public boolean get(){
            // The reply is read in this order: ontime, mode, timeLog, typeLog, unoLog, six code
            // bytes, a 16-long name, the sensor and relay flags, and relayTimer. The fields change
            // only when comm succeeds.
            if (cMas.comm(va.status, 0)){
                conv.parser parse = new conv.parser(cMas.tdb, 0);

                ontime = parse.int4();
                mode = parse.byt();
                timeLog = parse.int4();
                typeLog = parse.byt();
                unoLog = parse.byte2();
                parse.bytes(codeLog, 0, 6);
                nameLog = parse.str(16);
                sensor = parse.byteBool();
                relay = parse.byteBool();
                relayTimer = parse.int4();

                return true;
            }
            return false;
        }

    }

    public static class exeCmnd{
        private static final String Msg_done="انجام شد";
        private static final String Msg_userDisabled="کاربر غیر فعال می باشد";
        private static final String Msg_groupDisabled="گروه نامعتبر";
        private static final String Msg_lock="دستگاه قفل می باشد";
        private static final String Msg_userUnDef="کاربر تعریف نشده";

        static boolean trans(int cmnd){
            // Only the first byte is filled, and only one byte is passed to cMas.command. On OK,
            // the result code in tdb[0] picks a toast: 0 done, 1 user undefined, 2 user disabled,
            // 3 invalid group, 4 locked. Any other code shows nothing but still returns true, and
            // any status other than OK shows an error toast and returns false.
            byte[] buf = new byte[100];
            buf[0]=(byte)cmnd;

            switch (cMas.command(buf, 1)){
                case OK:
                    switch (conv.byte2int(cMas.tdb[0])){
                        case 0x00:
                            g.toastShow(Msg_done);
                            break;
                        case 0x01:
                            g.toastShow(Msg_userUnDef);
                            break;
                        case 0x02:
                            g.toastShow(Msg_userDisabled);
                            break;
                        case 0x03:
                            g.toastShow(Msg_groupDisabled);
                            break;
                        case 0x04:
                            g.toastShow(Msg_lock);
                            break;
                    }
                    return true;

                default:
                    g.toastShow("اشکال!!!");
                    break;
            }
            return false;
        }

        static public boolean cmnd(){
            return trans(0);
        }

        public static boolean offCmnd(int delay){
            return trans(1);
        }

        /**
         * Mode commands start at code 2, so ModeLock (2) is sent as 4 and ModeActive (3) as 5.
         */
        public static boolean mode(int mode){
            return trans(mode+2);
        }
    }

    public static class group{
        static final int Size=32;
        public boolean en;

        static public boolean save(){
            // One bit per group: 255 en bits plus one padding false bit make 256 bits, which is
            // the 32 bytes sent as Size. Every sGroup slot must be non-null, as set by arg.init.
            conv.packer pack = new conv.packer();

            pack.init(cMas.tdb, 0);
            for(int i=0; i<sGroup.length; i++){
                pack.bitBool(sGroup[i].en);
            }
            pack.bitBool(false);

            return cMas.comm(cMas.Req.group, Size);
        }

        static public boolean load(){
            if (cMas.comm(cMas.Req.group, 0)){
                // A reply of any other length is rejected, and sGroup is left as it was.
                if (cMas.tlen==Size){
                    conv.parser pars=new conv.parser(cMas.tdb, 0);

                    for (int i=0; i < sGroup.length; i++){
                        sGroup[i].en = pars.bitBool();
                    }
                    // trailing bit is read but not used
                    pars.bitBool();
                    return true;
                }
                else return false;
            }
            return false;
        }
    }

    public static class Cnfg {
        static public int relTime;
        static public boolean relInversed;
        static public boolean sensor;
        static public boolean doubleState;

        static public boolean save() {
            // The three flags are sent inverted, so a false byte means the flag is set, and
            // relTime follows them. Three one-byte flags plus a 4-byte int give the 7 bytes sent,
            // and get undoes the same inversion.
            conv.packer pack = new conv.packer(cMas.tdb, 0);
            pack.byteBool(!doubleState);
            pack.byteBool(!relInversed);
            pack.byteBool(!sensor);
            pack.int4(relTime);
            return cMas.comm(va.cnfg, 7);
        }

        static public boolean get(){
            boolean res;

            res=cMas.comm(va.cnfg, 0);

            if (res){
                conv.parser pars = new conv.parser(cMas.tdb, 0);
                doubleState=!pars.byteBool();
                relInversed=!pars.byteBool();
                sensor=!pars.byteBool();
                relTime=pars.int4();
            }
            return res;
        }

    }

    /**
     * Creates all 255 group objects, replacing any earlier ones, so en values loaded before are
     * lost.
     */
    public static void init(){
        for (int i=0; i<sGroup.length; i++){
            sGroup[i]=new group();
        }
        // -1 is the value load sends as 0xFF 0xFF in place of a record number.
        log.index=-1;
    }

    public static class log{
        static Strct[] recs;
        static final int SizeRec=20;
        public static int index, no, time;

        public static class Strct{
            public int time;
            public int userNo;
            public int type;
            public String name;

        }

        public static boolean load(int rec){
            boolean res;
            if (rec==-1){
                cMas.tdb[0]=cMas.tdb[1]=-1;
            }
            else{
                conv.int2bytes2(rec, cMas.tdb, 0);
            }
            // The reply header is index (2 bytes), record count (1) and time (4), 7 bytes in all,
            // followed by no records of 20 bytes each; 3 records make 67 bytes. On a length
            // mismatch it returns false after index, no and time are already overwritten, and recs
            // keeps its old array.
            if (res=cMas.comm(va.log, 2)){
                conv.parser parser = new conv.parser(cMas.tdb, 0);
                index=parser.byte2();
                no=parser.byt();
                time=parser.int4();

                int len = SizeRec *no +7;
                if (cMas.tlen != len)
                    return false;

                recs=new Strct[no];
                long packed;
                for (int i=0; i<no; i++){
                    recs[i]=new Strct();
                    packed=parser.long4();
                    // Each record's packed word holds the time in its low 20 bits, the type in the
                    // next 3 bits and userNo from bit 23 up. For example, packed 0x00B00005 gives
                    // time 5, type 3 and userNo 1.
                    recs[i].time=(int)(packed & 0x0fffff);
                    recs[i].type=(byte)((packed>>20)&0x07);
                    recs[i].userNo=(int)(packed>>23);
                    recs[i].name=parser.str(16);
                }
            }
            return res;
        }
    }

    public static class inputType{
        final static public int app=0;
        final static public int remote=2;
        final static public int id=3;
        final static public int pin=4;

        /**
         * Codes 0, 2, 3 and 4 have names. Any other code, such as 1, gets " ? ".
         */
        static public String gName(int type){
            switch (type){
                default:
                    return " ? ";

                case app:
                    return "اپلیکیشن";
                case remote:
                    return "ریموت";
                case id:
                    return "کارت";
                case pin:
                    return "پین";
            }
        }
    }

}
