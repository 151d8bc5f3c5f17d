/*
 * Holds alarm-zone settings, live status and the records named rfSensor, rfAct, sensor and relay,
 * and converts each between its fields and a flat byte buffer. Each record type reads its fields
 * from data starting at offset i0 in parse, and where it has pack, writes the same layout back at
 * i0 and returns the byte count, so parse and pack must stay in step byte for byte. Bit flags go
 * through conv.gbitB, gbits, sbitB and sbits, numbers through conv's int helpers, and names
 * through 16-byte string fields. Array sizes come from the sensor and rfAct counts: sensor.no/2 is
 * 4, so there are 5 zones.
 */
package com.valdevio.tcont.comm;

import com.valdevio.tcont.conv;

public class arg {
    /**
     * Groups the record types; their static no and size constants size arrays and buffer slices
     * elsewhere in the class.
     */
    public static class opSec{
        static final int RelNo = 4;
        static final int SensNo = 8;

        /**
         * Zone and delay settings whose byte form, handled by parse and pack, is 95 bytes.
         */
        public static class cnfg
        {
           /**
            * Inner non-static class, so each instance needs an enclosing cnfg; act has one flag
            * per rfAct entry (4).
            */
           public class zone_class
           {
               public boolean siren;
               public boolean callSms;
               public boolean []act=new boolean[opSec.rfAct.no];
               public String name="";
           }
           public boolean buzAlrm;
           public boolean beepSecOn;
           public boolean smsReply;
           public int alrmDelay;
           public int secOnDelay;
           /**
            * Five entries: indexes 0..3 are the numbered zones and index 4 is the fixed zone that
            * gZoneName, gLastZone and gAlarmZone label separately.
            */
           public zone_class []zone=new zone_class[opSec.sensor.no/2+1];
           public cnfg() {
                // Fills every slot so parse, pack and the name lookups never meet a null zone.
                for (int i=0;i<zone.length;++i) zone[i]=new zone_class();
            }
           /**
            * zn runs 0..4. Indexes below 4 get a 1-based number and index 4 gets the fixed label.
            * The user name is appended only when the device reports ver 3 or above.
            */
           public String gZoneName(int zn) {
               String s;
               // Example: zn=2 gives the zone label followed by 3, while zn=4 fails the test (4 is
               // not below 4) and gets the fixed label.
               if (zn<opSec.sensor.no/2) s="زون" +(zn+1);
               else s="زون دائمی";
               if (cDevice.ver<3) return s;
                if (zone[zn].name!="") s+=(": "+zone[zn].name);
                return s;
           }
           /**
            * Layout from i0: secOnDelay (4 bytes), alrmDelay (4), one flag byte per zone (5), a
            * reserved byte, a global flag byte, then five 16-byte names, 95 bytes in all, which
            * data must hold after i0.
            */
           public void parse(byte[] data, int i0) {
                secOnDelay= conv.byte2int4(data, i0); i0+=4;
                alrmDelay= conv.byte2int4(data, i0); i0+=4;
                // Each zone byte has siren in bit 0, callSms in bit 1 and act[0..3] in bits 2..5;
                // i0 advances one byte per zone.
                for (int z=0;z<zone.length;++z,++i0) {
                    zone[z].siren=conv.gbitB(data[i0],0);
                    zone[z].callSms=conv.gbitB(data[i0],1);
                    for (int j=0;j<opSec.sensor.no/2;++j) zone[z].act[j]=conv.gbitB(data[i0],j+2);
                }
                i0+=1; // reserved byte
                // The global byte carries buzAlrm in bit 0, beepSecOn in bit 1 and smsReply in bit
                // 2.
                buzAlrm=conv.gbitB(data[i0],0);
                beepSecOn=conv.gbitB(data[i0],1);
                smsReply=conv.gbitB(data[i0],2);
                i0+=1;
                // Names follow in zone order, each a fixed 16-byte field, so i0 moves 16 per zone.
                for (int j=0;j<zone.length;++j,i0+=16)
                    zone[j].name=conv.byte2str(data,i0,16);
           }
           public int pack(byte[] data,int i0) {
               conv.int2bytes4(secOnDelay, data, i0);i0+=4;
               conv.int2bytes4(alrmDelay, data, i0);i0+=4;
                for (int z=0;z<zone.length;++z,++i0) {
                    // The byte is cleared first because sbitB starts from the byte it is given, so
                    // old buffer contents would otherwise leak into unset bits.
                    data[i0]=0;
                    data[i0]=(byte) conv.sbitB(data[i0],zone[z].siren,0);
                    data[i0]=(byte) conv.sbitB(data[i0],zone[z].callSms,1);
                    for (int j=0;j<opSec.sensor.no/2;++j) data[i0]= (byte) conv.sbitB(data[i0],zone[z].act[j],j+2);
                }
                data[i0]=0; i0+=1; // reserved byte
                // Cleared for the same reason before the three global flags are set.
                data[i0]=0;
                data[i0]=(byte) conv.sbitB(data[i0],buzAlrm,0);
               data[i0]=(byte) conv.sbitB(data[i0],beepSecOn,1);
                data[i0]=(byte) conv.sbitB(data[i0],smsReply,2);
               i0+=1;
                for (int j=0;j<zone.length;++j,i0+=16)
                    conv.str2byte(zone[j].name,data,i0,16);
               // 95 is the byte count written: 4+4+5+1+1+5*16.
               return 95;
            }
        }


        /**
         * Live device state; parse fills every field from one reply and sets initialized.
         */
        public static class status
        {
            public boolean initialized=false;
            public int timeOfDevice;
            public boolean []sec= new boolean[opSec.sensor.no/2];
            public boolean []trSecOn=new boolean[opSec.sensor.no/2];
            public boolean []trSensAlarm=new boolean[20];
            public boolean []sensAlarm=new boolean[20];
            public boolean []zoneAlarm=new boolean[opSec.sensor.no/2+1];
            /**
             * These hold raw signed bytes from the reply; gLastZone uses zoneAlarmLast as a zone
             * index.
             */
            public byte trSensAlarmLast;
            public byte sensAlarmLast;
            public byte zoneAlarmLast;
            public int []timSecOn=new int [opSec.sensor.no/2];
            public int []timAlarmOn=new int [opSec.sensor.no/2];
            public boolean [] sensor=new boolean[opSec.sensor.no];
            public boolean [] relay=new boolean[opSec.rfAct.no];
            public boolean [] rfact=new boolean[opSec.rfAct.no];
            public int timLastAlarm;

            /**
             * Values 0..3 give the numbered label with the zone name after ':' when it is not
             * empty; 4 and above map to the fixed zone at index 4. Example: zoneAlarmLast=1 gives
             * the label followed by 2 plus zone[1].name. Unlike gZoneName this does not look at
             * cDevice.ver.
             */
            public String gLastZone(cnfg conf) {
                String n="";
                if (zoneAlarmLast<opSec.sensor.no/2) {
                    n = "زون" + (zoneAlarmLast + 1);
                    if (conf.zone[zoneAlarmLast].name!="")
                        n+=(":"+conf.zone[zoneAlarmLast].name);
                }
                else {
                        n="زون دائمی";
                        if (conf.zone[opSec.sensor.no/2].name!="")
                            n= "زون دائمی" + (":"+conf.zone[opSec.sensor.no/2].name);
                }
                return n;
            }
            /**
             * Builds a comma-separated list of every alarmed zone in index order with the fixed
             * zone last, or an empty string when no zone is in alarm.
             */
            String gAlarmZone(cnfg conf) {
                String n="";
                for (int zn = 0; zn<opSec.sensor.no/2; ++zn)
                    if (zoneAlarm[zn]) {
                        if ( n!="") n+=",";
                        n += "زون" + (zn + 1);
                        if (conf.zone[zn].name != "")
                        n+=(":"+conf.zone[zn].name);
                    }
                if (zoneAlarm[opSec.sensor.no/2]) {
                    if (n != "") n += ",";
                    n += "زون دائمی";
                    if (conf.zone[opSec.sensor.no / 2].name != "")
                        n += (":" + conf.zone[opSec.sensor.no / 2].name);
                }
                return n;
            }
            /**
             * True when any of the five zoneAlarm flags is set, the fixed zone included.
             */
            public boolean isAlarm() {
                for (Boolean b:zoneAlarm)
                    if (b) return true;
                return false;
            }

            /**
             * Layout from i0, 70 bytes: time 4, sec byte, trSecOn byte, trSensAlarm word 4,
             * trSensAlarmLast, sensAlarmLast, sensAlarm word 4, zoneAlarmLast, zoneAlarm byte,
             * timLastAlarm 4, timSecOn 4x4, timAlarmOn 4x4, then 8 sensor, 4 relay and 4 rfact
             * bytes.
             */
            public void parse(byte[] data, int i0) {
                initialized=true;
                timeOfDevice= conv.byte2int4(data, i0); i0+=4;
                int bits;
                // The i0+=1 after the loop body sits outside the loop, so all four sec bits come
                // from one byte and the offset moves once; the same holds for trSecOn and
                // zoneAlarm.
                for (int j=0;j<opSec.sensor.no/2;++j)
                    sec[j]=conv.gbitB(data[i0],j); i0+=1;
                for (int j=0;j<opSec.sensor.no/2;++j)
                    trSecOn[j]=conv.gbitB(data[i0],j); i0+=1;
                // The 4-byte value is read as one int and bits 0..19 become the 20 flags.
                bits=conv.byte2int4(data, i0);i0+=4;
                for (int j=0;j<trSensAlarm.length;++j)
                    trSensAlarm[j]=conv.gbitB(bits,j);
                trSensAlarmLast=data[i0];i0+=1;
                sensAlarmLast=data[i0];i0+=1;
                bits=conv.byte2int4(data, i0);i0+=4;
                for (int j=0;j<sensAlarm.length;++j)
                    sensAlarm[j]=conv.gbitB(bits,j);
                zoneAlarmLast=data[i0];i0+=1;
                for (int j=0;j<zoneAlarm.length;++j)
                    zoneAlarm[j]=conv.gbitB(data[i0],j); i0+=1;
                timLastAlarm= conv.byte2int4(data, i0); i0+=4;
                for (int j=0;j<opSec.sensor.no/2;++j,i0+=4)
                    timSecOn[j]=conv.byte2int4(data, i0);

                for (int j=0;j<opSec.sensor.no/2;++j,i0+=4)
                    timAlarmOn[j]=conv.byte2int4(data, i0);

                // Each sensor, relay and rfact state takes a whole byte, turned into a boolean by
                // byte2boolean.
                for (int j=0;j<opSec.sensor.no;++j,i0+=1)
                    sensor[j]=conv.byte2boolean(data[i0]);
                for (int j=0;j<opSec.rfAct.no;++j,i0+=1)
                    relay[j]=conv.byte2boolean(data[i0]);
                for (int j=0;j<opSec.rfAct.no;++j,i0+=1)
                    rfact[j]=conv.byte2boolean(data[i0]);
            }
        }


        /**
         * 20-byte record at fixed offsets from i0: byte 0 has group in bits 0..3 and enabled in
         * bit 4, bytes 1..3 the code, bytes 4..19 the name; no is the record count, 12.
         */
        public static class rfSensor
        {
            public int group;
            public boolean enabled;
            public byte []code =new byte[3];
            public String name;
            public rfSensor() {
                code[0]=0; code[1]=0; code[2]=0;
                name=""; group=0; enabled=false;
            }

            public void parse(byte[] data, int i0) {
                group=conv.gbits(data[i0],0,4);
                enabled=conv.gbitB(data[i0],4);
                conv.arrayCopy(data, i0+1, code, 0, 3);
                name=conv.byte2str(data,i0+4,16);
            }
            public int pack(byte[] data,int i0)
            {
                // Group is written as the whole byte before bit 4 is set, and parse reads back
                // only bits 0..3, so group round-trips only for 0..15.
                data[i0]=(byte) group;
                data[i0]= (byte) conv.sbitB(data[i0],enabled,4);
                conv.arrayCopy(code,0,data,i0+1,3);
                conv.str2byte(name,data,i0+4,16);
                return size;
            }
            public static final int no =12;
            public static final int size = 1+3+16;
        }

        /**
         * 25-byte record; no=4 also sizes status.relay, status.rfact and each zone's act array.
         */
        public static class rfAct
        {
            public rfAct() {
                conv.arraySet(code, 0, (byte) 0, 3);
                name="";
            }
            public int group=0;
            public int op=0;
            public byte code[]={0,0,0};
            public boolean enabled=false;
            public int ton=0;
            public int tim=0;
            public String name ="";

            public void parse(byte[] data, int i0) {
                group = conv.gbits(data[i0], 0, 4);
                // op occupies bits 4..5, so only 0..3 fit, and enabled is bit 6.
                op=conv.gbits(data[i0],4,2);
                enabled=conv.gbitB(data[i0],6);i0+=1;
                ton= conv.byte2int4(data, i0);i0+=4;
                tim= conv.byte2int(data[i0]);i0+=1;
                conv.arrayCopy(data,i0,code,0,3);i0+=3;
                name=conv.byte2str(data,i0,16);
            }
            public int pack(byte[] data,int i0)
            {
                 data[i0]=(byte) group;
                 data[i0]= conv.sbits(data[i0],op,4,2);
                 data[i0]= (byte) conv.sbitB(data[i0],enabled,6);
                    i0+=1;
                 conv.int2bytes4(ton,data,i0);
                 i0+=4;
                 // tim is stored as a single byte, so only its low 8 bits are kept.
                 data[i0]=(byte)tim;
                 i0+=1;
                 conv.arrayCopy(code,0,data,i0, 3);
                 i0+=3;
                conv.str2byte(name,data,i0,16);
                return size;
            }
            public static final int no =4;
            public static final int size = 1+4+1+3+16;// group/op ton tim code name
        }

        /**
         * 17-byte record: byte 0 has group in bits 0..3, activelevel in bit 4 and enabled in bit
         * 5, then a 16-byte name; no=8 sizes status.sensor and gives 4 zones through no/2.
         */
        public static class sensor
        {
            public int group;
            public boolean activelevel;
            public boolean enabled;
            public String  name;

            public void parse(byte[] data,int i0)
            {
                group=conv.gbits(data[i0],0,4);
                activelevel=conv.gbitB(data[i0],4);
                enabled=conv.gbitB(data[i0],5);i0+=1;
                name=conv.byte2str(data,i0,16);
            }

            public int pack(byte[] data,int i0)
            {
                data[i0]=(byte) group;
                data[i0]=(byte) conv.sbitB(data[i0],activelevel,4);
                data[i0]=(byte) conv.sbitB(data[i0],enabled,5);i0+=1;
                conv.str2byte(name,data, i0,16);
                return size;
            }
            public  static final int no =8;
            public static final int size = 1+16; //1: byte(lv,enb)+name
        }

        /**
         * 27-byte record at fixed offsets from i0: byte 0 has type in bits 0..3 and enabled in bit
         * 4, rep at 1..2, ton at 3..6, toff at 7..10, name at 11..26.
         */
        public static class relay
        {

            public int type;
            public boolean enabled;
            public int ton;
            public int toff;
            public String name;
            public int rep;

            public void parse(byte[] data ,int i0)
            {
                type=conv.gbits(data[i0],0,4);
                enabled=conv.gbitB(data[i0],4);
                // byte2int2 takes the byte at i0+2 first and the one at i0+1 second; pack writes
                // rep through int2bytes2 at i0+1, and the two must stay paired for rep to
                // round-trip.
                rep= conv.byte2int2(data[i0+2],data[i0+1]);
                ton= conv.byte2int4(data, i0+3);
                toff= conv.byte2int4(data, i0+7);
                name=conv.byte2str(data,i0+11,16);
            }
            public int pack(byte[] data,int i0)
            {
                data[i0]=(byte) type;
                data[i0]=(byte) conv.sbitB(data[i0],enabled,4);
                conv.int2bytes2(rep,data,i0+1);
                conv.int2bytes4(ton,data,i0+3);
                conv.int2bytes4(toff,data,i0+7);
                conv.str2byte(name, data,i0+11,16);
                return  size;
            }

            public static final int size = 1+2+4+4+16;
        }

    }
}
