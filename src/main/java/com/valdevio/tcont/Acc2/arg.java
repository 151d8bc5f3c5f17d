/*
 * Keeps the app's copies of a device's commands, card readers, I/O points, RF slots, groups,
 * settings, status and log, and moves them to and from the device through cMas. Each load sends a
 * short request (usually the slot index in cMas.tdb[0]), checks that cMas.tlen equals the expected
 * reply size, then parses the reply out of cMas.tdb. Each save packs fields into cMas.tdb after
 * the index byte and sends them. init must run first, because the static arrays start out full of
 * null. A load reads its reply from the shared cMas.tdb, so it must finish parsing before any
 * other cMas call.
 */
package com.valdevio.tcont.Acc2;

import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.valdevio.tcont.R;
import com.valdevio.tcont.comm.cDevice;
import com.valdevio.tcont.comm.cMas;
import com.valdevio.tcont.conv;
import com.valdevio.tcont.g;

public class arg {

    /**
     * One object per command index, 0 to cmnd.NO - 1. cnfgSt.load also writes names into these
     * objects, so init must build both arrays before that load runs.
     */
    public static cmnd sCmnd[] = new cmnd[cmnd.NO];
    public static cr sCr[] = new cr[cr.NO];
    public static io sIo[] = new io[io.NO];
    public static rf sRf[] = new rf[rf.NO];
    /**
     * Sized by the literal 16 rather than a NO constant; init walks sStatus.length, so changing
     * the size here is enough.
     */
    public static status sStatus[] = new status[16];
    public static cnfgSt sCnfgSt[] = new cnfgSt[16];
    /**
     * 255 entries. group.save and group.load pack every entry, so this length fixes the group
     * payload size.
     */
    public static group sGroup[] = new group[255];
    public static log sLog=new log();

    public static final int UserNo = 0x3F0;
    /**
     * cmnd.mode is packed in 2 bits, so these four values 0 to 3 are the whole range it can carry.
     */
    public static final int ModeNormal = 0;
    public static final int ModeFree = 1;
    public static final int ModeLock = 2;
    public static final int ModeActive = 3;

    /**
     * Fills every array slot with a fresh object. Calling it again discards all loaded data.
     */
    public static void init() {
        for (int i = 0; i < cmnd.NO; i++) {
            sCmnd[i] = new cmnd();
        }
        for (int i = 0; i < 16; i++) {
            sCnfgSt[i] = new cnfgSt();
        }
        for (int i = 0; i < cr.NO; i++) {
            sCr[i] = new cr();
        }
        for (int i = 0; i < io.NO; i++) {
            sIo[i] = new io();
        }
        for (int i = 0; i < rf.NO; i++) {
            sRf[i] = new rf();
        }
        for (int i = 0; i < sStatus.length; i++) {
            sStatus[i] = new status();
        }
        for (int i = 0; i < sGroup.length; i++) {
            sGroup[i] = new group();
        }
    }

    public static class cnfgSt {

        /**
         * The request is one byte, the current user's group. The reply is a 2-byte group mask
         * followed by 16 records of 22 bytes: one byte of flag bits, one on byte, a 16-byte name
         * and a 4-byte log indicator. That gives 2 + 16 * 22 = 354, which must equal Size.
         */
        public static boolean load() {
            cMas.tdb[0] = (byte) cDevice.user.group;
            if (!cMas.comm(va.cnfgSt, 1)) {
                return false;
            }
            if (cMas.tlen != Size) {
                return false;
            }
            conv.parser wk = new conv.parser(cMas.tdb, 0);
            int groupMask = wk.byte2();
            for (int i = 0; i < 16; i++) {
                cnfgSt d = sCnfgSt[i];
                d.mode = wk.bit(2);
                d.doubleState = wk.bitBool();
                d.en = wk.bitBool();
                // These two flag bits are read only to advance past them. Together with incIndex
                // below, the flag bits take exactly one byte.
                wk.bitBool();
                wk.bitBool();
                d.group = wk.bitBool();
                wk.incIndex();
                d.on = wk.byteBool();
                // Copies the name into the matching command object too, so spinner and name lists
                // show it without a separate cmnd.load.
                sCmnd[i].name = d.name = wk.str(16);
                d.logIndicator = wk.int4();
                // Bit i of the 2-byte mask read before the loop gives groupEnabled for entry i.
                d.groupEnabled = conv.gbitB(groupMask, i);
            }
            return true;
        }
        static final int Size = 354;
        int logIndicator;
        boolean on;
        int mode;
        boolean en;
        boolean groupEnabled;
        boolean group;
        boolean doubleState;
        String name;

    }

    public static class exeCmnd {

        /**
         * Sends two bytes: an action code followed by the command index. Codes are 0 for on, 1 for
         * off and mode + 2 for mode changes. Returns true whenever the link answers OK, even if
         * the reply byte reports a refusal; the toast alone tells the user.
         */
        static boolean trans(int cmndNo, int cmnd) {
            byte buffer[] = new byte[100];
            buffer[0] = (byte) cmnd;
            buffer[1] = (byte) cmndNo;
            switch (cMas.command(buffer, 2)) {
                case OK:
                    // The flags are tested in priority order, so a reply of 0x05 shows Msg_done
                    // and never Msg_cmndLock. A reply with none of bits 0x01, 0x04 or 0x08 falls
                    // to Msg_cmndFault.
                    int reply = conv.byte2int(cMas.tdb[0]);
                    if ((reply & 0x01) != 0) {
                        g.toastShow(Msg_done);
                    } else if ((reply & 0x04) != 0) {
                        g.toastShow(Msg_cmndLock);
                    } else if ((reply & 0x08) != 0) {
                        g.toastShow(Msg_userFault);
                    } else {
                        g.toastShow(Msg_cmndFault);
                    }
                    return true;
                case NOK:
                    g.toastShow(Msg_userFault);
                    return false;
                default:
                    g.toastShow("اشکال");
                    return false;
            }
        }

        public static boolean cmnd(int cmndNo) {
            return trans(cmndNo, 0);
        }

        public static boolean offCmnd(int cmndNo) {
            return trans(cmndNo, 1);
        }

        public static boolean mode(int mode, int cmndNo) {
            // ModeNormal through ModeActive (0 to 3) become action codes 2 to 5, clear of the on
            // and off codes.
            return trans(cmndNo, mode + 2);
        }
        private static final String Msg_cmndFault = "فرمان غیر فعال می باشد";
        private static final String Msg_cmndLock = "فرمان قفل می باشد";
        private static final String Msg_userFault = "کاربر غیر مجاز می باشد";
        private static final String Msg_done = "انجام شد";

    }

    public static class inputType {

        public static final int app = 0;
        public static final int gsm = 1;
        public static final int remote = 2;
        public static final int id = 3;
        public static final int pin = 4;
        public static final int sms = 17;
        public static final int call = 33;
        public static final int sensor = 240;
        public static final int rfSensor = 241;
        public static final int crSensor = 242;

        /**
         * Returns a display label for an input source code. The codes are not contiguous, so any
         * unlisted value, such as 5, gets " ? ".
         */
        public static String gName(int index) {
            String n;
            switch (index) {
                case app:
                    n = "اپلیکیشن";
                    break;
                case gsm:
                    n = "موبایل";
                    break;
                case remote:
                    n = "ریموت";
                    break;
                case id:
                    n = "کارت";
                    break;
                case pin:
                    n = "پین";
                    break;
                case sms:
                    n = "پیامک";
                    break;
                case call:
                    n = "تماس";
                    break;
                case sensor:
                    n = "سنسور";
                    break;
                case rfSensor:
                    n = "سنسور RF ";
                    break;
                case crSensor:
                    n = "سنسور کارتخوان ";
                    break;
                default:
                    n = " ? ";
            }
            return n;
        }
    }

    public static class log {

        /**
         * A recNo of -1 sends 0xFF in both request bytes; any other value goes out as a 2-byte
         * number. The reply has a 7-byte header (2-byte index, 1-byte count, 4-byte time) and then
         * count records of SizeRec bytes each. With no = 3 the reply must be 3 * 21 + 7 = 70
         * bytes.
         */
        public boolean load(int recNo) {
            if(recNo==-1){
                cMas.tdb[1]=cMas.tdb[0]=-1;
            }
            else conv.int2bytes2(recNo, cMas.tdb, 0);
            if (!cMas.comm(va.log, 2)) {
                return false;
            }
            conv.parser wk = new conv.parser(cMas.tdb, 0);
            index = wk.byte2();
            no = wk.byt();
            time = wk.int4();
            // The header fields are already overwritten when this check fails, but recs still
            // holds the previous array. Callers should trust index and no only after a true
            // return.
            if (cMas.tlen != SizeRec * no + 7) {
                return false;
            }
            recs = new Strct[no];
            for (int i = 0; i < no; i++) {
                recs[i] = new Strct();
                Strct d = recs[i];
                // low nibble: command, high nibble: type
                long a = wk.byt();
                d.cmnd = (byte) (0x0F & a);
                d.type = (byte) ((a & 0xF0) >> 4);
                // low 20 bits: time, next 16 bits: user number
                a = wk.long4();
                d.time = (int) (a & 0xFFFFF);
                d.userNo = (int) ((a >> 20) & 0xFFFF);
                d.name = wk.str(16);
            }
            return true;
        }
        public int index,  no, time;
        public class Strct {

            public int cmnd,  userNo,  time, type;
            public String name;

        }
        /**
         * One record is 1 byte of command and type, 4 bytes of time and user, and a 16-byte name:
         * 1 + 4 + 16 = 21.
         */
        static final int SizeRec = 21;
        Strct recs[];
    }

    public static class cr {

        public boolean en;
        public int cmd,  on,  relTime;
        public static final int Size = 11;
        public static final int NO = 16;

        /**
         * Each reader always has exactly two sensor entries; save and load loop over both.
         */
        public cr() {
            sSensor = new sensor[2];
            sSensor[0] = new sensor();
            sSensor[1] = new sensor();
        }

        /**
         * Byte 0 is the reader index. From byte 1 come the 4-bit cmd, the 2-bit on value and the
         * en bit in one byte, then the 4-byte relTime, then for each sensor a byte of 5-bit cmd,
         * activeH and en plus a 2-byte delay. That is 1 + 4 + 2 * 3 = 11 payload bytes, hence 12
         * sent.
         */
        public boolean save(int index) {
            conv.packer drt = new conv.packer();
            drt.init(cMas.tdb, 1);
            cMas.tdb[0] = (byte) index;
            drt.bit(cmd, 4);
            drt.bit(on, 2);
            drt.bitBool(en);
            drt.int4(relTime);
            for (int i = 0; i < 2; i++) {
                drt.bit(sSensor[i].cmd, 5);
                drt.bitBool(sSensor[i].activeH);
                drt.bitBool(sSensor[i].en);
                drt.byte2(sSensor[i].delay);
            }
            return cMas.comm(va.cr, 12);
        }

        public boolean load(int index) {
            cMas.tdb[0] = (byte) index;
            if (!cMas.comm(va.cr, 1)) {
                return false;
            }
            if (cMas.tlen != Size) {
                return false;
            }
            // Reads the fields in the same order save writes them. Any change to one layout must
            // be made in both.
            conv.parser drt = new conv.parser(cMas.tdb, 0);
            cmd = drt.bit(4);
            on = drt.bit(2);
            en = drt.bitBool();
            relTime = drt.int4();
            for (int i = 0; i < 2; i++) {
                sSensor[i].cmd = drt.bit(5);
                sSensor[i].activeH = drt.bitBool();
                sSensor[i].en = drt.bitBool();
                sSensor[i].delay = drt.byte2();
            }
            return true;
        }
        sensor sSensor[];
        class sensor {
            public boolean en, activeH;
            public int delay, cmd;
        }
    }

    public static class group {

        public boolean en;
        public boolean cmnd[];

        public group() {
            cmnd = new boolean[16];
        }
        /**
         * en bits for 255 groups plus one padding bit take 256 bits, which is 32 bytes. The 16
         * command bits per group take 255 * 16 = 4080 bits, which is 510 bytes. 32 + 510 = 542.
         */
        static final int Size = 542;

        public static boolean save() {
            conv.packer wk = new conv.packer();
            wk.init(cMas.tdb, 0);
            for (int i = 0; i < sGroup.length; i++) {
                wk.bitBool(sGroup[i].en);
            }
            // The padding bit rounds the enable bits up to 256 so the command bit matrix starts on
            // a byte boundary; load skips it the same way.
            wk.bitBool(false);
            for (int i = 0; i < sGroup.length; i++) {
                for (int j = 0; j < 16; j++) {
                    wk.bitBool(sGroup[i].cmnd[j]);
                }
            }
            return cMas.comm(cMas.Req.group, Size);
        }

        public static boolean load() {
            // The request carries no payload. The whole group table arrives in one reply, which
            // must be exactly Size bytes.
            if (cMas.comm(cMas.Req.group, 0)) {
                if (cMas.tlen != Size) {
                    return false;
                }
                conv.parser wk = new conv.parser(cMas.tdb, 0);

                for (int i = 0; i < sGroup.length; i++) {
                    sGroup[i].en = wk.bitBool();
                }
                wk.bitBool();
                for (int i = 0; i < sGroup.length; i++) {
                    for (int j = 0; j < 16; j++) {
                        sGroup[i].cmnd[j] = wk.bitBool();
                    }
                }
                return true;
            }
            return false;
        }
    }

    public static class io {

        public static final int NO = 18;
        public static final int Size = 12;
        public static final int TypeWiegand = 3;
        public static final int TypeRelay = 1;
        public static final int TypeSensor = 2;
        public static final int TypeOff = 0;
        public static final int TypeS2 = 4;
        public int type;
        public boolean en;

        public class relay {

            /**
             * Relay layout is a 2-byte cmd, 4-byte on time, 4-byte off time and a 1-byte repeat
             * count. Adding the type/enable byte gives the 12-byte Size.
             */
            public void pack(conv.packer wk) {
                wk.byte2(cmd);
                wk.int4(ton);
                wk.int4(toff);
                wk.byt(rep);
            }

            public void parse(conv.parser wk) {
                cmd = wk.byte2();
                ton = wk.int4();
                toff = wk.int4();
                rep = wk.byt();
            }
            int toff,  ton,  cmd,  rep;
        }
        public relay sRelay = new relay();

        public class sensor {

            public void pack(conv.packer wk) {
                wk.bitBool(activeH);
                wk.bitBool(doubleState);
                wk.byt(cmd);
                wk.byt(group);
                wk.byte2(delayActive);
                wk.byte2(delayInActive);
            }

            public void parse(conv.parser wk) {
                activeH = wk.bitBool();
                doubleState = wk.bitBool();
                cmd = wk.byt();
                group = wk.byt();
                delayActive = wk.byte2();
                delayInActive = wk.byte2();
            }
            boolean activeH;
            boolean doubleState;
            int cmd, group, delayInActive, delayActive;
        }
        public sensor sSensor = new sensor();

        public class wig {

            boolean b26;
            int cmd;

            public void parse(conv.parser wk) {
                cmd = wk.byt();
                // The wire byte is the inverse of b26, so a zero byte means 26-bit mode; pack
                // writes !b26 to match.
                b26 = !wk.byteBool();
            }

            public void pack(conv.packer wk) {
                wk.byt(cmd);
                wk.byteBool(!b26);
            }
        }
        public wig sWig = new wig();

        /**
         * The first payload byte holds the 4-bit type and the en bit, then the layout for that
         * type follows. Size + 1 bytes are always sent whatever the type, so bytes a shorter
         * layout leaves untouched go out with whatever the buffer held.
         */
        public boolean save(int index) {
            conv.packer wk = new conv.packer();
            wk.init(cMas.tdb, 1);
            cMas.tdb[0] = (byte) index;
            wk.bit(type, 4);
            wk.bitBool(en);
            switch (type) {
                case TypeRelay:
                    sRelay.pack(wk);
                    break;
                case TypeSensor:
                // Sensor types skip the rest of the type/enable byte before packing, so the
                // sensor's own bits start in a fresh byte.
                case TypeS2:
                    wk.incIndex();
                    sSensor.pack(wk);
                    break;
                case TypeWiegand:
                    sWig.pack(wk);
                    break;
                default:
                    // TypeOff and any unknown type land here. Zeroing byte 1 overwrites the packed
                    // type and en bits, so the device receives type 0 with enable cleared.
                    cMas.tdb[1] = 0;
                    break;
            }
            return cMas.comm(va.io, Size + 1);
        }

        public boolean load(int index) {
            cMas.tdb[0] = (byte) index;
            if (!cMas.comm(va.io, 1)) {
                return false;
            }
            if (cMas.tlen != Size) {
                return false;
            }
            conv.parser wk = new conv.parser(cMas.tdb, 0);
            type = wk.bit(4);
            en = wk.bitBool();
            switch (type) {
                case TypeRelay:
                    sRelay.parse(wk);
                    break;
                case TypeSensor:
                case TypeS2:
                    wk.incIndex();
                    sSensor.parse(wk);
                    break;
                case TypeWiegand:
                    sWig.parse(wk);
                    break;
                case TypeOff:
                    break;
                // An unknown type from the device resets this object to off and disabled and
                // reports failure, while TypeOff is accepted as valid.
                default:
                    type = TypeOff;
                    en = false;
                    return false;
            }
            return true;
        }
    }

    public static class rf {

        public static final int NO = 16;
        public static final int Size = 12;
        public static final int Timing = 30;
        public static final int TypeOff = 0;
        public static final int TypeRelay = 1;
        public static final int TypeSensor = 2;
        public int type;
        int tim;
        public boolean en;
        int group, cmd, ton;
        byte code[] = new byte[3];

        public boolean save(int index) {
            conv.packer wk = new conv.packer();
            wk.init(cMas.tdb, 1);
            cMas.tdb[0] = (byte) index;
            wk.bit(type, 2);
            wk.bitBool(en);
            // An off slot clears group, cmd, ton and the 3-byte code in this object as well as in
            // the packet, so they stay zero after the save.
            if (type == TypeOff) {
                group = cmd = ton = 0;
                conv.arraySet(code, 0, (byte) 0, code.length);
            }
            wk.byt(group);
            wk.byte2(cmd);
            wk.int4(ton);
            // The timing byte is always the constant Timing, never a field; load reads past it.
            wk.byt(Timing);
            wk.bytes(code, 0, 3);

            if (!cMas.comm(va.rf, 13)) {
                return false;
            }
            // The device answers with one status byte. 0 counts as success; 1 and 2 each show
            // their own failure toast. Any other length or value shows the generic error toast and
            // returns false.
            if (cMas.tlen == 1) {
                switch (cMas.tdb[0]) {
                    case 0:
                        g.toastShow("انجام");
                        return true;
                    case 1:
                        g.toastShow("کد تکراری می باشد");
                        return false;
                    case 2:
                        g.toastShow("کد دریافت نشد");
                        return false;
                }
            }
            g.toastShow("اشکال!");
            return false;
        }

        public boolean load(int index) {
            // The parser is built before the request but reads only after comm returns, so it sees
            // the reply written into the same cMas.tdb.
            conv.parser wk = new conv.parser(cMas.tdb, 0);
            cMas.tdb[0] = (byte) index;
            if (!cMas.comm(va.rf, 1)) {
                return false;
            }
            if (cMas.tlen != Size) {
                return false;
            }
            type = wk.bit(2);
            en = wk.bitBool();
            group = wk.byt();
            cmd = wk.byte2();
            ton = wk.int4();
            wk.byt();
            wk.bytes(code, 0, 3);
            return true;
        }

        /**
         * Sends only the slot index. Success is judged from reply byte 0 alone, without checking
         * cMas.tlen.
         */
        public static boolean tst(int index) {
            cMas.tdb[0] = (byte) index;
            if (!cMas.comm(va.rfTst, 1)) {
                return false;
            }
            if (cMas.tdb[0] == 0) {
                g.toastShow("ارسال شد");
                return true;
            }
            g.toastShow("اشکال");
            return false;
        }
    }

    public static class setting {

        public static boolean relInv,  gsm,  buzzer;

        /**
         * Bytes 2 to 5 start at 0xFF, then bits 1, 2 and 3 of byte 2 carry gsm, buzzer and the
         * inverse of relInv. Bytes 0 and 1 are not written here; they hold what the buffer held
         * after security_add. Six bytes are sent.
         */
        public static boolean save() {
            cMas.security_add();
            conv.arraySet(cMas.tdb, 2, (byte) 0xFF, 4);
            cMas.tdb[2] = (byte) conv.sbitB(cMas.tdb[2], gsm, 1);
            cMas.tdb[2] = (byte) conv.sbitB(cMas.tdb[2], buzzer, 2);
            cMas.tdb[2] = (byte) conv.sbitB(cMas.tdb[2], !relInv, 3);
            return (cMas.comm(va.setting, 6));
        }

        public static boolean load() {
            if (!cMas.comm(va.setting, 0)) {
                return false;
            }
            gsm = conv.gbitB(cMas.tdb[0], 1);
            buzzer = conv.gbitB(cMas.tdb[0], 2);
            // The stored bit is inverted, matching the !relInv written by save.
            relInv = !conv.gbitB(cMas.tdb[0], 3);
            return true;
        }
    }

    public static class status {

        /**
         * These fields are static, so every status object shares them and each get call overwrites
         * the values from the previous index.
         */
        public static boolean relay,  enabled,  on;
        public static int ontime,  typeLog,  timeLog,  mode,  relayTimer,  unoLog;
        public static byte codeLog[] = new byte[6];
        public static String name,  nameLog;
        public static int sensor;

        public boolean get(int index) {
            cMas.tdb[0] = (byte) index;
            if (!cMas.comm(va.status, 1)) {
                return false;
            }
            // 58 bytes are 4 + 1 + 1 + 1 + 16 + 4 + 1 + 2 + 6 + 16 + 1, then one byte holding the
            // relay bit, then the 4-byte relay timer.
            if (cMas.tlen != 58) {
                return false;
            }
            conv.parser wk = new conv.parser(cMas.tdb, 0);
            ontime = wk.int4();
            enabled = wk.byteBool();
            on = wk.byteBool();
            mode = wk.byt();
            name = wk.str(16);
            timeLog = wk.int4();
            typeLog = wk.byt();
            unoLog = wk.byte2();
            wk.bytes(codeLog, 0, 6);
            nameLog = wk.str(16);
            sensor = wk.byt();
            relay = wk.bitBool();
            relayTimer = wk.int4();
            return true;
        }
    }

    public static class cmnd {

        public int phone[] = new int[5];
        public int mode;
        public boolean en, group, doubleState, call, sms, reply;
        public String name;
        private static final int Size = 27;
        public static final int NO = 16;

        /**
         * Eight flag bits (2-bit mode plus six booleans) fill one byte, followed by five 2-byte
         * phone entries and a 16-byte name: 1 + 10 + 16 = 27 = Size, sent with the index byte as
         * 28.
         */
        public boolean save(int index) {
            conv.packer ds = new conv.packer();
            ds.init(cMas.tdb, 1);
            cMas.tdb[0] = (byte) index;
            ds.bit(mode, 2);
            ds.bitBool(doubleState);
            ds.bitBool(en);
            ds.bitBool(sms);
            ds.bitBool(call);
            ds.bitBool(group);
            ds.bitBool(reply);
            for (int i = 0; i < 5; i++) {
                ds.byte2(phone[i]);
            }
            ds.str(name, 16);
            return cMas.comm(va.cmnd, Size + 1);
        }

        public boolean load(int index) {
            cMas.tdb[0] = (byte) index;
            if (!cMas.comm(va.cmnd, 1)) {
                return false;
            }
            if (cMas.tlen != Size) {
                return false;
            }
            conv.parser ds = new conv.parser(cMas.tdb, 0);
            mode = ds.bit(2);
            doubleState = ds.bitBool();
            en = ds.bitBool();
            sms = ds.bitBool();
            call = ds.bitBool();
            group = ds.bitBool();
            reply = ds.bitBool();
            for (int i = 0; i < phone.length; i++) {
                phone[i] = ds.byte2();
            }
            name = ds.str(16);
            return true;
        }

        /**
         * The fallback label is the 1-based index, so index 4 shows as "5". This matches
         * spinner_set.
         */
        public static String[] gNames() {
            String ss[] = new String[arg.cmnd.NO];
            for (int i = 0; i < arg.cmnd.NO; i++) {
                ss[i] = sCmnd[i].name;
                if (ss[i] == "") {
                    ss[i] = String.valueOf(i + 1);
                }
            }
            return ss;
        }

        /**
         * Positions below NO are on-commands and are returned as is. A list of exactly NO + 1
         * items has no OFF half, so any higher position is the "-" entry and maps to NO * 2 = 32.
         * With an OFF half, positions 16 to 31 are returned unchanged as off-commands, and
         * anything from 32 up becomes 32.
         */
        public static int spinner_get(Spinner spinner) {
            int index = spinner.getSelectedItemPosition();
            if (index < arg.cmnd.NO) {
                return index;
            }
            if (spinner.getCount() == (arg.cmnd.NO + 1)) {
                return arg.cmnd.NO * 2;
            }
            if (index < arg.cmnd.NO * 2) {
                return index;
            }
            return arg.cmnd.NO * 2;
        }

        /**
         * Builds NO labels, a second block of NO "-OFF" labels when on_off is set, and a trailing
         * "-" when none is set. With both flags the list has 33 items and "-" sits at position 32,
         * the value spinner_get returns for it.
         */
        public static void spinner_set(Spinner spinner, boolean on_off, boolean none) {
            int n_list = NO;
            if (on_off) {
                n_list = NO * 2;
            }
            if (none) {
                n_list++;
            }
            String[] ss = new String[n_list];

            for (int i = 0; i < NO; i++) {
                if (sCmnd[i].name != "") {
                    ss[i] = sCmnd[i].name;
                } else {
                    ss[i] = String.valueOf(i + 1);
                }
            }
            if (on_off) {
                for (int i = 0; i < NO; i++) {
                    if (sCmnd[i].name != "") {
                        ss[i + NO] = sCmnd[i].name + "-OFF";
                    } else {
                        ss[i + NO] = String.valueOf(i + 1) + "-OFF";
                    }
                }
            }
            if (none) {
                // n_list is decremented before use, so "-" fills the last slot.
                ss[--n_list] = "-";
            }
            ArrayAdapter a = new ArrayAdapter(g.activity, R.layout.s_text, ss);
            spinner.setAdapter(a);
        }
    }
}
