/*
 * Keeps an in-memory copy of a device's zones, commands, IO points, RF devices, card readers,
 * groups, status and event log in static arrays, and moves each record to and from the device
 * through the shared buffer cMas.tdb. Each save packs a record number and its fields with
 * conv.packer, then calls cMas.comm with a command code and a byte count. Most loads write the
 * record number into tdb[0], call cMas.comm, check cMas.tlen against the expected size, and parse
 * the reply from the same buffer into the static slot. init must run first, because most loads
 * write into array elements that it creates. Many boolean flags travel inverted, so a 0 bit means
 * true.
 */
package com.valdevio.tcont.Gsec;

import com.valdevio.tcont.comm.cMas;
import com.valdevio.tcont.conv;
import com.valdevio.tcont.g;

public class arg {

    /**
     * Command mode values. exeCmnd.mode sends operation code mode + 6, so ModeFree through
     * ModeNormal become operations 6 through 9.
     */
    public static final int ModeFree = 0;
    public static final int ModeLock = 1;
    public static final int ModeActive = 2;
    public static final int ModeNormal = 3;

    /**
     * Zone states as stored in CnfgSt.Zone.st. secIsAlarm compares against StAlarm.
     */
    public static final int StDisabled = 0;
    public static final int StEnDelay = 1;
    public static final int StEnabled = 2;
    public static final int StAlarmDelay = 3;
    public static final int StAlarm = 4;

    /**
     * Request codes passed as the first argument to cMas.comm. One code can serve several request
     * kinds that differ only in payload length: rf is sent with 0, 1, 2 or Size + 1 bytes.
     */
    class CommandCodes {
        public static final int cnfgSt = 24;
        public static final int status = 4;
        public static final int zone = 21;
        public static final int cmnd = 20;
        public static final int io  =   22;
        public static final int rf =    23;
        public static final int rfTst = 27;
        public static final int cr =    29;
        public static final int log =   28;
        public static final int statusIo = 30;
        public static final int setting = 11;
    }


    /**
     * Device records cached per slot. The elements stay null until init runs, and each static load
     * overwrites the slot for its record number.
     */
    public static Cmnd[] sCmnd = new Cmnd[Cmnd.NO];
    public static Zone[] sZone = new Zone[Zone.NO];
    public static Io[] sIo = new Io[Io.NO];
    public static Rf[] sRf = new Rf[Rf.NO];
    public static Cr[] sCr = new Cr[Cr.NO];
    public static CnfgSt sCnfgSt = new CnfgSt();
    public static Group[] sGroup = new Group[Group.No];
    public static Log sLog = new Log();
    public static Status sStatus = new Status();
    /**
     * Fixed at 20 slots, which StatusIO.load fills from a starting index, so a reply must not run
     * past slot 19.
     */
    public static StatusIO[] sStatusIO = new StatusIO[20];

    /**
     * Allocates every slot so that the static loads and the CnfgSt and Status parsers have objects
     * to write into; call it once before any load. Command and zone names default to their 1-based
     * number, so slot 0 shows "1".
     */
    public static void init()
    {
        for (int ii = 0; ii < Cmnd.NO; ii++){
            sCmnd[ii] = new Cmnd();
            sCmnd[ii].name = String.valueOf(ii + 1);
        }
        for (int ii = 0; ii < Zone.NO; ii++){
            sZone[ii] = new Zone();
            sZone[ii].name = String.valueOf(ii + 1);
        }
        sCnfgSt.init();
        for (int ii = 0; ii < Io.NO; ii++) sIo[ii] = new Io();
        for (int ii = 0; ii < Rf.NO; ii++) sRf[ii] = new Rf();
        for (int ii = 0; ii < Cr.NO; ii++) sCr[ii] = new Cr();
        for (int ii = 0; ii < Group.No; ii++) sGroup[ii] = new Group();
        for (int ii = 0; ii < Zone.NO; ii++) sStatus.zone[ii] = new Status.Zone();
        for (int ii = 0; ii < Cmnd.NO; ii++) sStatus.cmnd[ii] = new Status.Cmnd();
        for (int ii = 0; ii < sStatusIO.length; ii++) sStatusIO[ii] = new StatusIO();


    }


    /**
     * Builds display names from the summary in sCnfgSt, not from sCmnd. A name still holding the
     * "" assigned at construction is shown as its 1-based number, so index 4 becomes "5".
     */
    public static String[] gCmndNames() {
        String[] names = new String[arg.sCmnd.length];
        for (int ii = 0; ii < arg.sCmnd.length; ii++) {
            names[ii] = sCnfgSt.cmnd[ii].name;
            if (names[ii] == "") names[ii] = String.valueOf(ii + 1);
        }
        return names;
    }

    /**
     * Numbers at or past the command count return false. The flag comes from the summary filled by
     * CnfgSt.load, not from sCmnd.
     */
    public static boolean gCmndDoubleState(int no) {
        if (no >= arg.sCmnd.length) return false;
        return sCnfgSt.cmnd[no].doubleState;
    }

    /**
     * Applies the same fallback as gCmndNames to one entry. no is not range-checked, so it must be
     * 0..19.
     */
    public static String gCmndName(int no) {
        String name = sCnfgSt.cmnd[no].name;
        if (name == "") name = String.valueOf(no + 1);
        return name;
    }

    /**
     * Zone counterpart of gCmndNames, reading the four summary entries in sCnfgSt.zone.
     */
    public static String[] gZoneNames() {
        String[] names = new String[Zone.NO];
        for (int ii = 0; ii < Zone.NO; ii++) {
            names[ii] = sCnfgSt.zone[ii].name;
            if (names[ii] == "") names[ii] = String.valueOf(ii + 1);
        }
        return names;
    }

    public static String gZoneName(int no) {
        String name = sCnfgSt.zone[no].name;
        if (name == "") name = String.valueOf(no + 1);
        return name;
    }

    /**
     * Returns false for numbers past the zone count instead of indexing the array. The value comes
     * from the CnfgSt summary.
     */
    public static boolean gZoneEthernal(int no) {
        if (no < Zone.NO)
            return sCnfgSt.zone[no].ethernal;
        return false;
    }

    /**
     * Input-source codes with display labels. gName returns " ? " for any code not listed, so 5
     * through 239 have no label.
     */
    public static class inputType {
        public static final int app = 0;
        public static final int gsm = 1;
        public static final int remote = 2;
        public static final int card = 3;
        public static final int pin = 4;
        public static final int sensor = 240;

        public static String gName(int no) {
            switch (no) {
                case app:
                    return "اپلیکیشن";
                case gsm:
                    return "موبایل";
                case remote:
                    return "ریموت";
                case card:
                    return "کارت";
                case pin:
                    return "شماره";
                case sensor:
                    return "دگمه";
            }
            return " ? ";
        }

    }

    /**
     * Sends one-shot actions as a two-byte request, operation code then target number, through
     * cMas.command, and reports the outcome in a toast.
     */
    public static class exeCmnd {
        private static final String Msg_NOk = "انجام نشد!!";
        private static final String Msg_OK = "انجام شد";

        /**
         * Returns true whenever the device accepts the request, even when the first reply byte is
         * not 1 and the "not done" toast appears. NOK shows an invalid-user toast and any other
         * result a generic error toast; both return false.
         */
        static boolean trans(int no, int op) {
            byte[] buf = new byte[100];
            buf[0] = (byte) op;
            buf[1] = (byte) no;
            switch (cMas.command(buf, 2)) {
                case OK:
                    if (conv.byte2int(cMas.tdb[0]) == 1)
                        g.toastShow(Msg_OK);
                    else
                        g.toastShow(Msg_NOk);
                    return true;
                case NOK:
                    g.toastShow("کاربر نامعتبر!");
                    return false;
                default:
                    g.toastShow("اشکال");
                    return false;
            }
        }

        /**
         * Operation codes 0..5 come in pairs: zone on/off, alarm on/off, command on/off.
         */
        public static boolean zoneOn(int no) {
            return trans(no, 0);
        }

        public static boolean zoneOff(int no) {
            return trans(no, 1);
        }

        public static boolean alarmOn(int no) {
            return trans(no, 2);
        }

        public static boolean alarmOff(int no) {
            return trans(no, 3);
        }

        public static boolean cmndOn(int no) {
            return trans(no, 4);
        }

        public static boolean cmndOff(int no) {
            return trans(no, 5);
        }

        /**
         * Adds 6 to mode, so ModeActive (2) sends operation 8 for command no.
         */
        public static boolean mode(int mode, int no) {
            return trans(no, mode + 6);
        }
    }

    /**
     * Per-zone configuration record; Size counts the bytes that follow the leading record number.
     */
    public static class Zone {

        public static final int NO = 4;
        private static final int Size = 25;

        public boolean en;
        public boolean ethernal;
        public boolean buzAlarm;
        public boolean activeSiren;
        public boolean muteSiren;
        public boolean sms;
        public boolean call;
        public String name;
        public int delayActive;
        public int delayAlarm;
        public int cmnd;
        public int relNo;
        public int relTime;

        /**
         * Byte 0 holds the record number, then come a flag byte, a 16-byte name, two 2-byte
         * delays, cmnd, relNo and a 2-byte relTime: 1+16+2+2+1+1+2 = 25 = Size, so the request is
         * 26 bytes. arraySet first fills the area after the number with 0xFF. Every flag except
         * buzAlarm is inverted, and the eighth bit is always sent as 1.
         */
        public boolean save(int no) {
            conv.packer pk = new conv.packer(cMas.tdb, 0);
            conv.arraySet(cMas.tdb, 1, (byte)255, Size);
            pk.byt((byte)no);
            pk.bitBool(!en);
            pk.bitBool(!ethernal);
            pk.bitBool(buzAlarm);
            pk.bitBool(!activeSiren);
            pk.bitBool(!muteSiren);
            pk.bitBool(!sms);
            pk.bitBool(!call);
            pk.bitBool(true);
            pk.str(name, 16);
            pk.byte2(delayActive);
            pk.byte2(delayAlarm);
            pk.byt(cmnd);
            pk.byt(relNo);
            pk.byte2(relTime);
            return cMas.comm(CommandCodes.zone, Size + 1);
        }

        /**
         * Requests zone no with a one-byte payload and accepts only a 25-byte reply. It unpacks
         * the reply into sZone[no] in the order save writes, undoing the same inversions. A failed
         * exchange or a wrong length leaves the cached zone unchanged.
         */
        public static boolean load(int no) {
            conv.parser ps = new conv.parser(cMas.tdb, 0);
            cMas.tdb[0] = (byte)no;
            if (!cMas.comm(CommandCodes.zone, 1))
                return false;
            if (cMas.tlen != Size)
                return false;
            Zone dzn = sZone[no];
            dzn.en = !ps.bitBool();
            dzn.ethernal = !ps.bitBool();
            dzn.buzAlarm = ps.bitBool();
            dzn.activeSiren = !ps.bitBool();
            dzn.muteSiren = !ps.bitBool();
            dzn.sms = !ps.bitBool();
            dzn.call = !ps.bitBool();
            dzn.name = ps.str(16);
            dzn.delayActive = ps.byte2();
            dzn.delayAlarm = ps.byte2();
            dzn.cmnd = ps.byt();
            dzn.relNo = ps.byt();
            dzn.relTime = ps.byte2();
            return true;
        }

    }

    /**
     * Per-command configuration. groupCmnd holds 20 flags that are sent as a run of bits.
     */
    public static class Cmnd {
        public static final int NO = 20;
        private static final int Size = 23;

        public boolean en;
        public boolean sms;
        public boolean call;
        public boolean replySms;
        public boolean doubleState;
        public boolean hidden;
        public int relTime;
        public int relNo;
        public int mode;
        public String name;
        public boolean[] groupCmnd = new boolean[20];

        /**
         * After the record number come a 2-bit mode and six inverted flags, which fill one byte,
         * then a 16-byte name, 20 inverted groupCmnd bits, relNo and a 2-byte relTime. The buffer
         * is prefilled with 0xFF before packing, as in Zone.save.
         */
        public boolean save(int no)
        {
            conv.packer pk = new conv.packer(cMas.tdb, 0);
            conv.arraySet(cMas.tdb, 1, (byte)255, Size);
            pk.byt(no);
            pk.bit(mode, 2);
            pk.bitBool(!en);
            pk.bitBool(!doubleState);
            pk.bitBool(!hidden);
            pk.bitBool(!replySms);
            pk.bitBool(!sms);
            pk.bitBool(!call);
            pk.str(name, 16);
            for(boolean val:groupCmnd) pk.bitBool(!val);
            pk.byt(relNo);
            pk.byte2(relTime);
            return cMas.comm(CommandCodes.cmnd, Size + 1);
        }

        /**
         * Reads the layout that save writes back into sCmnd[no]. The groupCmnd loop runs over the
         * array's own length, so its 20 entries must match the device's bit count.
         */
        public static boolean load(int no)
        {
            conv.parser ps = new conv.parser(cMas.tdb, 0);
            cMas.tdb[0] = (byte)no;
            if(!cMas.comm(CommandCodes.cmnd, 1)) return false;
            if(cMas.tlen!=Size) return false;
            Cmnd dCmd = sCmnd[no];
            dCmd.mode = ps.bit(2);
            dCmd.en = !ps.bitBool();
            dCmd.doubleState = !ps.bitBool();
            dCmd.hidden = !ps.bitBool();
            dCmd.replySms = !ps.bitBool();
            dCmd.sms = !ps.bitBool();
            dCmd.call = !ps.bitBool();
            dCmd.name = ps.str(16);
            for (int ii = 0; ii < dCmd.groupCmnd.length; ii++) dCmd.groupCmnd[ii] = !ps.bitBool();
            dCmd.relNo = ps.byt();
            dCmd.relTime = ps.byte2();
            return true;
        }

    }

    /**
     * RF device record. code holds the three bytes that getCode copies out of a 3-byte reply.
     */
    public static class Rf {

        public static final int NO = 32;
        private static final int Size = 22;

        public static final int TypeRelay = 1;
        public static final int TypeSensor = 2;
        public static final int TypeOff = 3;
        public boolean en;
        public int type;

        int zone;
        int cmnd;
        byte[] code = new byte[3];
        public String name;

        public static final String[] Names = {
                "RF1", "RF2", "RF3", "RF4", "RF5", "RF6", "RF7", "RF8", "RF9", "RF10",
                "RF11", "RF12", "RF13", "RF14", "RF15", "RF16", "RF17", "RF18", "RF19", "RF20",
                "RF21", "RF22", "RF23", "RF24", "RF25", "RF26", "RF27", "RF28", "RF29", "RF30",
                "RF31", "RF32"
        };

        /**
         * After the record number come a 2-bit type and an inverted en, then zone, cmnd, the 3
         * code bytes and a 16-byte name. With the three bits taking one byte this is 22 bytes,
         * matching Size, and the request is 23 bytes.
         */
        public boolean save(int no) {
            conv.packer pk =  new conv.packer(cMas.tdb, 0);
            conv.arraySet(cMas.tdb, 1, (byte)-1, Size);
            pk.byt(no);
            pk.bit(type, 2);
            pk.bitBool(!en);
            pk.byt(zone);
            pk.byt(cmnd);
            pk.bytes(code, 0, 3);
            pk.str(name, 16);
            return cMas.comm(CommandCodes.rf, Size + 1);
        }

       /**
        * Sends the rf request with no payload. A 3-byte reply is the code and is copied into the
        * caller's array, which needs room for 3 bytes. Any other reply carries a status in tdb[0]:
        * 0 shows "no code received", 1 shows "duplicate code", and other values return false
        * silently. A failed exchange calls cMas.msg instead of showing a toast.
        */
       public static boolean getCode(byte[] code) {
           if (!cMas.comm(CommandCodes.rf, 0)) {
               cMas.msg();
               return false;
           }
            if (cMas.tlen == 3) {
                System.arraycopy(cMas.tdb, 0, code, 0, 3);
                return true;
            }
            if (cMas.tdb[0] == 0)
                g.toastShow("کدی دریافت نشد!!");
            else if (cMas.tdb[0] == 1)
                g.toastShow("کد تکراری است !!");

            return false;
        }

        /**
         * The two-byte payload separates this request from load (one byte) and getCode (no
         * payload) under the same rf code.
         */
        public static boolean sendCode(int no, boolean relayNormal) {
            cMas.tdb[0] = conv.int2byte(no);
            cMas.tdb[1] = (byte)(relayNormal ? 1 : 0);
            // The second byte is 1 for relayNormal and 0 otherwise.
            return cMas.comm(CommandCodes.rf, 2);
        }

        /**
         * Mirrors save: fills sRf[no] from a 22-byte reply and copies the code bytes into the
         * existing code array.
         */
        public static boolean load(int no) {
            conv.parser ps = new conv.parser(cMas.tdb, 0);
            cMas.tdb[0] = (byte)no;
            if (!cMas.comm(CommandCodes.rf, 1)) return false;
            if (cMas.tlen != Size) return false;
            Rf dRf = sRf[no];
            dRf.type = ps.bit(2);
            dRf.en = !ps.bitBool();
            dRf.zone = ps.byt();
            dRf.cmnd = ps.byt();
            ps.bytes(dRf.code, 0, 3);
            dRf.name = ps.str(16);
            return true;
        }
    }

    /**
     * Input/output point. type selects which of the Sensor, Relay or Button sub-records is sent by
     * save and kept by load.
     */
    public static class Io {
        public static final int NO = 20;
        public static final int TypeRelay = 1;
        public static final int TypeSensor = 2;
        public static final int TypeButton = 3;
        /**
         * Display labels by point number: entry 0 reads relay and entries 1..19 read IO1..IO19,
         * one per slot of Io.NO.
         */
        public static final String[] Names = {
                "رله",
                "IO1",
                "IO2",
                "IO3",
                "IO4",
                "IO5",
                "IO6",
                "IO7",
                "IO8",
                "IO9",
                "IO10",
                "IO11",
                "IO12",
                "IO13",
                "IO14",
                "IO15",
                "IO16",
                "IO17",
                "IO18",
                "IO19"
        };
        /**
         * Fits the 4-bit type field, whose largest value is 15. load stores it for any type it
         * does not recognise.
         */
        public static final int TypeOff = 15;

        /**
         * Sensor settings. highActive is carried as-is, while doubleState is inverted on the wire.
         */
        public class Sensor {
            boolean highActive;
            boolean doubleState;
            int zone;
            int cmnd;
            int delay;

            /**
             * Defaults kept while the point is not a sensor: zone and cmnd 0xFF, active high,
             * single state, no delay.
             */
            void clear() {
                zone = 0xff;
                cmnd = 0xff;
                highActive = true;
                doubleState = false;
                delay = 0;
            }

            /**
             * Reads two flag bits, zone, cmnd and a 2-byte delay, in the same order that pack
             * writes them.
             */
            void parse(conv.parser pss) {
                highActive = pss.bitBool();
                doubleState = !pss.bitBool();
                zone = pss.byt();
                cmnd = pss.byt();
                delay = pss.byte2();
            }

            void pack(conv.packer pk) {
                pk.bitBool(highActive);
                pk.bitBool(!doubleState);
                pk.byt(zone);
                pk.byt(cmnd);
                pk.byte2(delay);
            }

        }

        /**
         * Relay settings: a single inverted bit.
         */
        public class Relay {
            boolean inverse;

            void clear() {
                inverse = false;
            }

            void parse(conv.parser ps) {
                inverse = !ps.bitBool();
            }

            void pack(conv.packer pk) {
                pk.bitBool(!inverse);
            }
        }

        /**
         * Button settings: four zone bits sent as-is, and doubleState as a whole byte via
         * byteBool.
         */
        public class Button {
            boolean[] zones = new boolean[4];
            boolean doubleState;

            void parse(conv.parser ps) {
                int ii;
                for (ii = 0; ii < zones.length; ii++)
                    zones[ii] = ps.bitBool();
                doubleState = ps.byteBool();
            }

            /**
             * Resets only doubleState; zones keep their last values.
             */
            void clear() {
                doubleState = false;
            }

            void pack(conv.packer pk) {
                for (boolean z : zones)
                    pk.bitBool(z);
                pk.byteBool(doubleState);
            }
        }

        private static final int Size = 22;
        public boolean en;
        public String name;
        public int type;
        Sensor sSensor = new Sensor();
        Relay sRelay = new Relay();
        Button sButton = new Button();

        /**
         * Writes the record number before filling the bytes after it with 0xFF, so the number is
         * kept. Then come a 4-bit type, an inverted en, a 16-byte name, and only the sub-record
         * that matches type. Any other type sends just the header, so the rest stays 0xFF.
         */
        public boolean save(int no) {
            conv.packer pk = new conv.packer(cMas.tdb, 0);
            pk.byt(no);
            conv.arraySet(cMas.tdb, 1, (byte)-1, Size);
            pk.bit(type, 4);
            pk.bitBool(!en);
            pk.str(name, 16);
            switch (type) {
                case TypeRelay:
                    sRelay.pack(pk);
                    break;
                case TypeSensor:
                    sSensor.pack(pk);
                    break;
                case TypeButton:
                    sButton.pack(pk);
                    break;
            }
            return cMas.comm(CommandCodes.io, Size + 1);
        }

        /**
         * Unpacks the header, parses the sub-record for the reported type and clears the other
         * two, so settings left over from a previous type are dropped. An unknown type, including
         * 0, is stored as TypeOff, and all three sub-records keep their old values.
         */
        public static boolean load(int no) {
            conv.parser ps = new conv.parser(cMas.tdb, 0);
            cMas.tdb[0] = (byte) no;
            if (!cMas.comm(CommandCodes.io, 1)) return false;
            if (cMas.tlen != Size) return false;
            Io dIo = sIo[no];
            dIo.type = ps.bit(4);
            dIo.en = !ps.bitBool();
            dIo.name = ps.str(16);
            switch (dIo.type) {
                case TypeRelay:
                    dIo.sRelay.parse(ps);
                    dIo.sButton.clear();
                    dIo.sSensor.clear();
                    break;
                case TypeSensor:
                    dIo.sSensor.parse(ps);
                    dIo.sRelay.clear();
                    dIo.sButton.clear();
                    break;
                case TypeButton:
                    dIo.sButton.parse(ps);
                    dIo.sRelay.clear();
                    dIo.sSensor.clear();
                    break;
                default:
                    dIo.type = TypeOff;
                    break;
            }
            return true;
        }
    }

    /**
     * Card reader record. Names lists eight external readers, the internal reader and two Wiegand
     * inputs, 11 in all to match NO.
     */
    public static class Cr {
        public static final int NO = 11;
        private static final int Size = 3;
        public boolean en;
        public int cmnd;
        public boolean wig26;
        public boolean[] zone = new boolean[4];
        public static final String[] Names =
                {"کارتخوان 1", "کارتخوان 2", "کارتخوان 3", "کارتخوان 4", "کارتخوان 5", "کارتخوان 6", "کارتخوان 7", "کارتخوان 8",
                        "کارت خوان داخلی","ویگند 1","ویگند 2"};

        /**
         * Writes exactly three bytes after the number, with no 0xFF prefill. en (inverted) and
         * wig26 (as-is) plus six 1 bits make the first byte. Four inverted zone bits plus four 1
         * bits make the second, and cmnd is the third.
         */
        public boolean save(int no) {
            conv.packer pk = new conv.packer(cMas.tdb, 0);
            pk.byt(no);
            pk.bitBool(!en);
            pk.bitBool(wig26);
            for (int ii = 0; ii < 6; ii++) pk.bitBool(true);
            for (int ii = 0; ii < zone.length; ii++)
                pk.bitBool(!zone[ii]);
            for (int ii = 0; ii < 8 - zone.length; ii++) pk.bitBool(true);
            pk.byt(cmnd);
            return cMas.comm(CommandCodes.cr, Size + 1);
        }

        /**
         * incIndex moves the parser from the two flags in the first byte to the zone bits, which
         * save places in the second byte.
         */
        public static boolean load(int no) {
            conv.parser ps = new conv.parser(cMas.tdb, 0);
            cMas.tdb[0] = (byte)no;
            if (!cMas.comm(CommandCodes.cr, 1)) return false;
            if (cMas.tlen != Size) return false;
            Cr dCr = sCr[no];
            dCr.en = !ps.bitBool();
            dCr.wig26 = ps.bitBool();
            ps.incIndex();
            for (int ii = 0; ii < dCr.zone.length; ii++) dCr.zone[ii] = !ps.bitBool();
            dCr.cmnd = ps.byt();
            return true;
        }
    }

    /**
     * Summary of all zones and commands, fetched in three requests by load. The gZone and gCmnd
     * helpers read their names and flags from here.
     */
    public static class CnfgSt {

        /**
         * Zone summary entry; st holds one of the outer St constants.
         */
        public class Zone{
            public boolean en;
            public boolean ethernal;
            public String name = "";
            public int st;
            public int timr;
        }

        public class Cmnd {
            public boolean en;
            public String name = "";
            public boolean on;
            public int mode;
            public boolean doubleState;
            public boolean hidden;
        }

        /**
         * Expected reply sizes. Ten commands of 17 bytes (a flag byte plus a 16-byte name) give
         * 170. Four zones of 20 bytes (flags, name, st, 2-byte timer) give 80.
         */
        private static final int SizeCmnd = 170;
        private static final int SizeZone = 80;
        public Zone[] zone = new Zone[4];
        public Cmnd[] cmnd = new Cmnd[20];

        /**
         * Must run before parseZone or parseCmnd; arg.init calls it.
         */
        public void init()
        {
            for (int ii = 0; ii < zone.length; ii++)  zone[ii] = new Zone();
            for (int ii = 0; ii < cmnd.length; ii++)  cmnd[ii] = new Cmnd();

        }


        /**
         * True when at least one enabled zone is in StAlarm. Disabled zones are ignored whatever
         * their st.
         */
        public boolean secIsAlarm() {
            for (Zone dZon :
                    zone) {
                if (dZon.en)
                    if (dZon.st == StAlarm)
                        return true;
            }
            return false;
        }

        /**
         * False only when all four zones are disabled.
         */
        public boolean secAvail() {
            for (Zone dZon :
                    zone) {
                if (dZon.en)
                    return true;
            }
            return false;
        }

        /**
         * Reads the four zone entries back to back from the start of tdb. Each has two inverted
         * flags, a name, st and a 2-byte timer.
         */
        private void parseZone() {
            conv.parser pp = new conv.parser(cMas.tdb, 0);
            for (int ii = 0; ii < zone.length; ii++) {
                zone[ii].en = !pp.bitBool();
                zone[ii].ethernal = !pp.bitBool();
                zone[ii].name = pp.str(16);
                zone[ii].st = pp.byt();
                zone[ii].timr = pp.byte2();
            }
        }
        /**
         * Fills ten consecutive entries starting at no (sCmnd.length / 2 = 10), so no is 0 or 10.
         * The two SMS bits are read only to keep the parser in step. on is the only flag taken
         * as-is.
         */
        private void parseCmnd(int no) {
            conv.parser pp = new conv.parser(cMas.tdb, 0);
            for(int ii=no; ii<(no+sCmnd.length/2); ii++){
                cmnd[ii].mode = pp.bit(2);
                cmnd[ii].en = !pp.bitBool();
                this.cmnd[ii].doubleState = !pp.bitBool();
                this.cmnd[ii].hidden =!pp.bitBool();
                pp.bitBool();//replySms
                pp.bitBool();//cmndSms
                this.cmnd[ii].on = pp.bitBool();
                this.cmnd[ii].name = pp.str(16);
            }
        }

        /**
         * indx picks the part. 0 sends 0xFF and expects the 80-byte zone block; 1 sends 0 and
         * fills commands 0..9; 2 sends 1 and fills commands 10..19. Any other indx still performs
         * the exchange, with indx - 1 as the request byte, and returns false. A full refresh takes
         * three calls.
         */
        public boolean load(int indx) {
            if (indx == 0)
                cMas.tdb[0] = (byte)0xff;
            else
                cMas.tdb[0] = (byte)(indx - 1);
            if (!cMas.comm(CommandCodes.cnfgSt, 1)) return false;
            if (indx == 0) {
                if (cMas.tlen != SizeZone)
                    return false;
                parseZone();
                return true;
            } else if (indx == 1) {
                if (cMas.tlen != SizeCmnd)
                    return false;
                parseCmnd(0);
                return true;
            } else if (indx == 2) {
                if (cMas.tlen != SizeCmnd)
                    return false;
                parseCmnd(sCmnd.length / 2);
                return true;
            }
            return false;
        }
    }

    /**
     * Live status, fetched in three parts like CnfgSt. Every part rewrites timeBase.
     */
    public static class Status {
        /**
         * A 4-byte timeBase plus 4 zones of 41 bytes (st, userTime, 16-byte user, sensTime,
         * 16-byte sensor) gives 168. A 4-byte timeBase plus 10 commands of 22 bytes gives 224.
         */
        private static final int SizeZone = 168;
        private static final int SizeCmnd = 224;

        /**
         * These St values repeat the outer arg constants.
         */
        public static class Zone{
            public static final int StDisabled = 0;
            public static final int StEnDelay = 1;
            public static final int StEnabled = 2;
            public static final int StAlarmDelay = 3;
            public static final int StAlarm = 4;

            public int st;
            public int userTime;
            public String user;
            public int sensTime;
            public String sensor;
        }

        public static class Cmnd{
            public boolean st;
            public int mode;
            public int userTime;
            public String user;

        }

        /**
         * arg.init fills these arrays; parsing into them before that hits null elements.
         */
        public int timeBase;
        public Zone[] zone = new Zone[4];
        public Cmnd[] cmnd = new Cmnd[20];

        /**
         * Layout: timeBase first, then for each zone st, userTime, user, sensTime and sensor.
         */
        void parseZone() {
            conv.parser pp = new conv.parser(cMas.tdb, 0);
            timeBase = pp.int4();
            for (int ii = 0; ii < zone.length; ii++) {
                zone[ii].st = pp.byt();
                zone[ii].userTime = pp.int4();
                zone[ii].user = pp.str(16);
                zone[ii].sensTime = pp.int4();
                zone[ii].sensor = pp.str(16);
            }
        }

        /**
         * Same split as CnfgSt.parseCmnd: no is 0 or 10, and ten entries are read after the
         * leading timeBase.
         */
        void parseCmnd(int no) {
            conv.parser pp = new conv.parser(cMas.tdb, 0);
            timeBase = pp.int4();
            for (int ii = no; ii < (no + sCmnd.length / 2); ii++) {
                cmnd[ii].st = pp.byteBool();
                cmnd[ii].mode = pp.byt();
                cmnd[ii].userTime = pp.int4();
                cmnd[ii].user = pp.str(16);
            }
        }

        /**
         * Same part selection as CnfgSt.load, under the status code. 0 sends 0xFF and expects 168
         * bytes; 1 sends 0 and expects 224 bytes for commands 0..9; 2 sends 1 for commands 10..19.
         */
        public boolean load(int indx) {
            if (indx == 0)
                cMas.tdb[0] = (byte)0xff;
            else
                cMas.tdb[0] = (byte)(indx - 1);
            if (!cMas.comm(CommandCodes.status, 1)) return false;
            if (indx == 0) {
                if (cMas.tlen != SizeZone)
                    return false;
                parseZone();
                return true;
            } else if (indx == 1) {
                if (cMas.tlen != SizeCmnd)
                    return false;
                parseCmnd(0);
                return true;
            } else if (indx == 2) {
                if (cMas.tlen != SizeCmnd)
                    return false;
                parseCmnd(sCmnd.length / 2);
                return true;
            }
            return false;
        }

    }

    /**
     * Live type, status and name of one IO point, delivered in batches.
     */
    public static class StatusIO{
        /**
         * A type byte, a status byte and a 16-byte name.
         */
        private static final int SizeRecord = 18;
        public int type;
        public int status;
        public String name;

        /**
         * indx is both the request byte and the first slot to fill. The reply starts with a count,
         * which is why the parser begins at offset 1. The length must be count * 18 + 1: 3 records
         * give 55 bytes and land in sStatusIO[indx..indx+2]. A count of 0 with a 1-byte reply
         * returns true and changes nothing.
         */
        public static boolean load(int indx) {
            conv.parser pp = new conv.parser(cMas.tdb, 1);
            cMas.tdb[0] = (byte)indx;
            if (!cMas.comm(CommandCodes.statusIo, 1)) return false;
            int count = cMas.tdb[0];
            if (cMas.tlen == count*SizeRecord+1) {
                for(int ii=0; ii<count; ii++) {
                    StatusIO rio = sStatusIO[indx];
                    rio.type = pp.byt();
                    rio.status = pp.byt();
                    rio.name = pp.str(16);
                    indx++;
                }
                return true;
            }
            return false;
        }
    }

    /**
     * One page of the event log; load replaces recs with that page's records.
     */
    public static class Log {
        /**
         * One byte of zc, on and op bits, a 4-byte packed word, and a 16-byte name.
         */
        static final int SizeRec = 21;
        Strct[] recs;
        public int no;
        public int time;
        public int index;
        public class Strct{
            public int zc;
            public boolean on;
            public int op;
            public int userNo;
            public int time;
            public String name;
            public int type;
        }

        /**
         * index -1 sends 0xFF 0xFF; any other value goes as a 2-byte number. The reply header
         * (2-byte index, record count, 4-byte time) is 7 bytes, followed by the records, so 5
         * records need tlen = 5 * 21 + 7 = 112. A wrong length returns false after index and no
         * are already overwritten, but before recs is replaced.
         */
        public boolean load(int index) {
            if (index == -1) {
                cMas.tdb[1] = -1;
                cMas.tdb[0] = -1;
            } else
                conv.int2bytes2(index, cMas.tdb, 0);
            if (!cMas.comm(CommandCodes.log, 2)) return false;
            conv.parser pp = new conv.parser(cMas.tdb, 0);
            this.index = pp.byte2();
            no = pp.byt();
            if (cMas.tlen != (no * SizeRec + 7))
                return false;
            time = pp.int4();
            recs = new Strct[no];
            for (int ii = 0; ii < no; ii++) {
                recs[ii] = new Strct();
                Strct rcs = recs[ii];
                rcs.zc = pp.bit(5);
                rcs.on = pp.bitBool();
                rcs.op = pp.bit(2);
                // bits 0-2: type, bits 3-21: time, bits 22 and up: user number
                long val = pp.long4();
                // For val 0x00400019 this gives type 1, time 3 (0x80003 masked to 19 bits) and
                // userNo 1.
                rcs.type = (byte)(val & 0x7);
                rcs.time = (int) ((val >> 3) & 0x7ffff);
                rcs.userNo = (int) (val >> 22);
                rcs.name = pp.str(16);
            }
            return true;
        }
    }

    /**
     * Group table of 255 entries, each with an enable flag and 24 zc bits. One exchange carries
     * every enable flag but the zc bits of only one group.
     */
    public static class Group{
        /**
         * One leading bit, 255 enable bits and 24 zc bits make 280 bits, which is 35 bytes.
         */
        public static final int No = 255;
        static final int Size = 35;
        public boolean en;
        public boolean[] zc = new boolean[24];

        /**
         * index is 1-based and must be 1..255: index 1 sends sGroup[0].zc. The first bit is
         * written as 1 where load discards a bit. The request goes under cMas.Req.group with 36
         * bytes.
         */
        public static boolean save(int index) {
            conv.packer pk = new conv.packer();
            pk.init(cMas.tdb, 0);
            pk.byt(index);
            pk.bitBool(true);
            for (int ii = 0; ii < arg.Group.No; ii++)
                pk.bitBool(arg.sGroup[ii].en);
            for (int ii = 0; ii < arg.sGroup[index - 1].zc.length; ii++)
                pk.bitBool(arg.sGroup[index - 1].zc[ii]);
            return cMas.comm(cMas.Req.group, arg.Group.Size + 1);
        }

        /**
         * Refreshes the en flag of every group from the reply, but the zc bits of group no - 1
         * only. The leading bit is skipped.
         */
        public static boolean load(int no) {
            cMas.tdb[0] = (byte)no;
            if (cMas.comm(cMas.Req.group, 1)) {
                if (cMas.tlen != arg.Group.Size) return false;
                conv.parser pp = new conv.parser(cMas.tdb, 0);
                pp.bitBool();//sms
                for (int ii = 0; ii < arg.Group.No; ii++)
                    arg.sGroup[ii].en = pp.bitBool();
                for (int ii = 0; ii < arg.sGroup[no - 1].zc.length; ii++)
                    arg.sGroup[no - 1].zc[ii] = pp.bitBool();
                return true;
            }
            return false;
        }

    }

}
