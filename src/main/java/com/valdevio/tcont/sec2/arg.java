/*
 * Mirrors a device's configuration and live status in static tables and moves each record to and
 * from the device through cMas. A save fills the shared cMas.tdb buffer with a conv.packer and
 * calls cMas.comm with a request code and a byte count. A load does the reverse: it checks the
 * reply length cMas.tlen against the record's fixed Size, then reads fields with a conv.parser in
 * exactly the order they were packed. init must run first, because every table starts full of
 * nulls. Each exchange reuses cMas.tdb, so each call overwrites the bytes the previous one left
 * there.
 */
package com.valdevio.tcont.sec2;

import com.valdevio.tcont.comm.cDevice;
import com.valdevio.tcont.comm.cMas;
import com.valdevio.tcont.conv;
import com.valdevio.tcont.g;

public class arg {
    public static cmnd[] sCmnd = new cmnd[ cmnd.NO ];
    public static io[] sIo = new io[ io.NO ];
    public static rf[] sRf = new rf[ rf.NO ];
    /**
     * Sixteen slots, matching the 16 entries cnfgSt.load reads from one reply.
     */
    public static cnfgSt[] sCnfgSt = new cnfgSt[ 16 ];
    /**
     * The 255 enable flags plus one padding flag make 256 bits (32 bytes). The 255×16 command
     * flags make 4080 bits (510 bytes). Together they give group.Size of 542.
     */
    public static group[] sGroup = new group[ 255 ];
    public static status[] sStatus = new status[ 16 ];
    public static batSt sbatSt = new batSt();


    /**
     * Allocates every slot of every table; load and save methods index these arrays directly and
     * would throw on a null slot.
     */
    public static void init() {
        int i;
        for( i = 0 ; i < cmnd.NO ; i++ ) {
            sCmnd[ i ] = new cmnd();
            // Default names are one-based, so slot 0 shows "1"; gNames falls back to the same
            // numbering for empty names.
            sCmnd[ i ].name = String.valueOf( i + 1 );
        }
        for( i = 0 ; i < 16 ; i++ )
            sCnfgSt[ i ] = new cnfgSt();
        for( i = 0 ; i < 16 ; i++ )
            sStatus[ i ] = new status();
        for( i = 0 ; i < io.NO ; i++ )
            sIo[ i ] = new io();
        for( i = 0 ; i < rf.NO ; i++ )
            sRf[ i ] = new rf();
        for( i = 0 ; i < sGroup.length ; i++ )
            sGroup[ i ] = new group();

    }


    /**
     * One of 18 input/output channels; type decides whether the relay or the sensor settings
     * follow the two header fields in the 12-byte record.
     */
    public static class io {
        public static final int NO = 18;
        public static final int TypeOff = 0;
        public static final int TypeRelay = 1;
        public static final int TypeSensor = 2;
        public static final int Size = 12;
        public int type;
        public boolean en;
        public relay sRelay = new relay() ;
        public sensor sSensor = new sensor();

        public boolean save( int no ) {
            conv.packer mypacker = new conv.packer();
            // Packing starts at offset 1 so that byte 0 can carry the channel number written just
            // below.
            mypacker.init( cMas.tdb , 1 );

            cMas.tdb[ 0 ] = (byte)no;
            // Type takes 4 bits and the enable flag 1 bit; load reads them back with the same
            // widths.
            mypacker.bit( type , 4 );
            mypacker.bitBool( en );
            switch( type ) {
                case TypeRelay :
                    sRelay.pack( mypacker );
                break;
                case TypeSensor :
                    sSensor.pack( mypacker );
                break;
                default :
                    cMas.tdb[ 1 ] = 0;
                break;
            }

            // Sends the channel byte plus the 12-byte record.
            return cMas.comm( va.io , Size + 1 );
        }

        /**
         * Sends only the channel number; the reply replaces tdb and carries no index, so the
         * parser starts at offset 0.
         */
        public boolean load( int no ) {
            cMas.tdb[ 0 ] = (byte)no;
            if( cMas.comm( va.io, 1 ) ) {
                if( cMas.tlen != Size )
                    return false;
                conv.parser parser = new conv.parser(cMas.tdb, 0);

                type = parser.bit(4);
                en = parser.bitBool();

                switch( type ) {
                    // An Off channel is forced disabled, and its relay and sensor objects keep
                    // whatever values they held before.
                    case TypeOff : 
                        en = false;
                        break;
                    case TypeRelay : sRelay.parse( parser );
                        break;
                    case TypeSensor : sSensor.parse( parser );
                        break;
                    // Unknown type codes from the device are normalised to Off and disabled rather
                    // than kept.
                    default :
                        type = TypeOff;
                        en = false;
                }


                return true;
            }
            return false;
        }

        /**
         * Relay timing for a channel. The field order here must match pack exactly: 2-byte
         * command, two 4-byte times, 1-byte repeat count.
         */
        public class relay {
            int cmnd;
            int ton;
            int toff;
            int rep;

            public void parse(conv.parser p) {
                cmnd = p.byte2();
                ton = p.int4();
                toff = p.int4();
                rep = p.byt();

            }

            public void pack( conv.packer p ) {
                p.byte2(cmnd);
                p.int4(ton);
                p.int4(toff);
                p.byt(rep);
            }
            
        }

        public class sensor {
            boolean activeH;
            boolean button;
            boolean doubleSt;
            boolean inverse;
            int cmd;
            int delay;
            /**
             * The first flag is read as a whole byte and the next three as single bits; pack
             * writes them the same way.
             */
            public void parse( conv.parser p ) {
                activeH = p.byteBool();
                button = p.bitBool();
                doubleSt = p.bitBool();
                inverse = p.bitBool();
                cmd = p.byte2();
                delay = p.byte2();
            }

            public void pack( conv.packer p ) {
                p.byteBool(activeH);
                p.bitBool(button);
                p.bitBool(doubleSt);
                p.bitBool(inverse);
                p.byte2(cmd);
                p.byte2(delay);

            }
            
        }
    }

    /**
     * Per-group enable flag plus one permission flag for each of the 16 commands. save and load
     * move the whole sGroup table in one exchange, so they are static.
     */
    public static class group {
        static final int Size = 542;
        public boolean en;
        public boolean[] cmnd = new boolean[16];


        public static boolean save() {
            conv.packer mypacker = new conv.packer();
            // Offset 0 because the group table is sent without an index byte.
            mypacker.init(cMas.tdb, 0);

            for( int i = 0 ; i < arg.sGroup.length ; i++ )
                mypacker.bitBool( arg.sGroup[ i ].en );
            // Padding flag that rounds the 255 enable bits up to 256; load skips it.
            mypacker.bitBool(false);
            for( int i = 0 ; i < arg.sGroup.length ; i++ )
                for( int i1 = 0 ; i1 < 16 ; i1++)
                    mypacker.bitBool( arg.sGroup[ i ].cmnd[ i1 ] );

            return cMas.comm(cMas.Req.group, Size);
        }

        public static boolean load() {

            if( cMas.comm( cMas.Req.group, 0 ) ) {
                if( cMas.tlen != Size ) 
                    return false;

                conv.parser parser = new conv.parser(cMas.tdb, 0);

                for( int i = 0 ; i < arg.sGroup.length ; i++ )
                    arg.sGroup[ i ].en = parser.bitBool();
                // Discards the padding flag so that the command flags line up with what save
                // wrote.
                parser.bitBool();
                for( int i = 0 ; i < arg.sGroup.length ; i++ )
                    for( int i1 = 0 ; i1 < 16 ; i1++ )
                        arg.sGroup[ i ].cmnd[ i1 ] = parser.bitBool();
                return true;
            }

            return false;
        }

    }

    /**
     * One of 16 RF slots. The 11-byte Size is one flag byte, a 2-byte command, a 4-byte on-time, a
     * 1-byte timing value and the 3-byte code, which fits when the three flag bits share one byte.
     */
    public static class rf {
        public static final int NO = 16;
        public static final int TypeOff = 0;
        public static final int TypeRelay = 1;
        public static final int TypeSensor = 2;
        public static final int TypeBut = 3;
        public static final int Size = 10 + 1;
        public static final int Timing = 30;
        public int type;
        public boolean en;
        byte[] code = new byte[3];
        int cmd;
        int ton;
        int tim;

        public boolean load( int no ) {
            // The parser is built before the exchange over the same buffer, so it reads the reply
            // that cMas.comm leaves in tdb.
            conv.parser parser = new conv.parser(cMas.tdb , 0 );
            cMas.tdb[ 0 ] = (byte)no;

            if(!cMas.comm( va.rf , 1 ))
                return false;
            if( cMas.tlen != Size )
                return false;

            type = parser.bit(2);
            en = parser.bitBool();

            cmd = parser.byte2();
            ton = parser.int4();
            // The timing byte is skipped on load; save always sends the fixed Timing value
            // instead.
            parser.byt();
            parser.bytes( code , 0 , 3 );

            return true;
        }

        public boolean save( int no ){
            conv.packer mypacker = new conv.packer();
            mypacker.init(cMas.tdb, 1);

            cMas.tdb[ 0 ] = (byte)no;
            mypacker.bit(type , 2);
            mypacker.bitBool( en );
            // An Off slot sends zeroed command, time and code, and the object itself keeps those
            // zeroes afterwards.
            if( type == TypeOff ) {
                cmd = 0;
                ton = 0;
                conv.arraySet( code , 0 , (byte)0 , code.length );
            }

            mypacker.byte2(cmd);
            mypacker.int4(ton);
            mypacker.byt(rf.Timing);
            mypacker.bytes( code  , 0 , 3 );

            if( cMas.comm( va.rf , Size + 1 ) ) {
                // A successful save expects a single status byte. 0 means accepted; 1 and 2 are
                // separate refusals, each with its own toast. Any other length or code falls
                // through to the generic toast, and a failed exchange shows no toast at all.
                if( cMas.tlen == 1 ) {
                    switch ( cMas.tdb[ 0 ] ) {
                        case 0 :
                            g.toastShow("\u0627\u0646\u062c\u0627\u0645");
                            return true;
                        case 1 : 
                            g.toastShow("\u06a9\u062f \u062a\u06a9\u0631\u0627\u0631\u06cc \u0645\u06cc \u0628\u0627\u0634\u062f");
                            return false;
                        case 2 : 
                            g.toastShow("\u06a9\u062f \u062f\u0631\u06cc\u0627\u0641\u062a \u0646\u0634\u062f");
                            return false;
                    }
                }
                g.toastShow("\u0627\u0634\u06a9\u0627\u0644!");
            }
            return false;
        }

        /**
         * Asks the device to test slot no. Success is judged only by reply byte 0 being zero,
         * without checking the reply length.
         */
        public static boolean tst( int no ) {
            cMas.tdb[ 0 ] = (byte)no;
            if( cMas.comm( va.rfTst , 1 ) ) {
                if( cMas.tdb[ 0 ] == 0 ) {
                    g.toastShow("\u0627\u0631\u0633\u0627\u0644 \u0634\u062f");
                    return true;
                }
                g.toastShow("\u0627\u0634\u06a9\u0627\u0644");
            }
            return false;
        }

    }

    /**
     * Power and battery state flags, filled as a side effect of cnfgSt.load.
     */
    public static class batSt {
        boolean def;
        boolean pwr;
        boolean bat;
        boolean shutDown;

    }



    /**
     * Battery alarm settings held in static fields, so there is one shared copy. The 12-byte
     * record is three flag bits, one action byte and three 2-byte phone entries.
     */
    public static class bat {
        public static final int Size = 12;
        public static boolean en;
        public static boolean sms;
        public static boolean call;
        public static int actIO;
        /**
         * Phone entries are stored as numbers, not dialable strings; 0 marks an empty entry.
         */
        public static int[] phNo = new int[3];


        public static boolean load() {
            if( cMas.comm( va.bat , 0 ) ) {
                if( cMas.tlen != Size )
                    return false;
                conv.parser parser = new conv.parser(cMas.tdb, 0);

                en = parser.bitBool();
                sms = parser.bitBool();
                call = parser.bitBool();
                actIO = parser.byt();
                phNo[0] = parser.byte2();
                phNo[1] = parser.byte2();
                phNo[2] = parser.byte2();

                return true;
            }
            return false;
        }

        public static boolean save() {
            conv.packer mypacker = new conv.packer();
            mypacker.init(cMas.tdb, 0);

            mypacker.bitBool(en);
            mypacker.bitBool(sms);
            mypacker.bitBool(call);

            mypacker.byt(actIO);

            mypacker.byte2(phNo[0]);
            mypacker.byte2(phNo[1]);
            mypacker.byte2(phNo[2]);


            return cMas.comm( va.bat , Size );
        }


    }

    public static class setting {

        public static boolean gsm;
        public static boolean buzzer;

        /**
         * Reads bits 1 and 2 of the first reply byte; no reply length is checked here.
         */
        public static boolean load() {
            if( cMas.comm( va.setting , 0 ) ) {
                gsm = conv.gbitB(cMas.tdb[0], 1);
                buzzer = conv.gbitB(cMas.tdb[0], 2);
                return true;
            }
            return false;
        }

        public static boolean save() {
            cMas.security_add();

            // Bytes 2 to 5 are set to 0xff, then bits 1 and 2 of byte 2 carry the flags. Bytes 0
            // and 1 go out as they stand after cMas.security_add, for 6 bytes in total.
            conv.arraySet(cMas.tdb, 2, (byte)0xff, 4);
            cMas.tdb[2] = (byte)conv.sbitB(cMas.tdb[2], gsm, 1);
            cMas.tdb[2] = (byte)conv.sbitB(cMas.tdb[2], buzzer, 2);

            return cMas.comm(va.setting, 6);
        }
    }

    /**
     * Settings for one of 16 commands or zones. Size 38 is one flag byte, one reserved byte, two
     * I/O bytes, two 4-byte delays, five 2-byte phones and a 16-byte name.
     */
    public static class cmnd {
        private static final int Size = 34 + 4;
        public static final int NO = 16;
        public String name;
        public boolean en;
        public boolean sms;
        public boolean call;
        public boolean replySms;
        public boolean doubleState;
        public boolean ethernal;
        public boolean active;
        public boolean typeZone;
        public boolean buzAlarm;
        public int beepActiveIo;
        public int actEnDisIo;
        public int delayAlarm;
        public int delayActive;
        public int[] phone = new int[5];

        /**
         * Returns display names for all 16 commands, replacing an empty name with its one-based
         * number. A null name stays null, because "".equals(null) is false.
         */
        public static String[] gNames() {

            String[] name = new String[NO];

            for( int i = 0 ; i < NO ; i++ ) {
                name[ i ] = arg.sCmnd[ i ].name;
                if( "".equals( name[ i ] ) )
                    name[ i ] = String.valueOf( i + 1 );
            }
            return name;
        }

        public boolean save(int no) {
            int i;
            conv.packer mypacker = new conv.packer();
            mypacker.init(cMas.tdb, 1);
            cMas.tdb[ 0 ] = (byte)no;

            // The first bit is shared: zones store ethernal and other commands store doubleState.
            // load copies the bit into both fields.
            if( typeZone )
                mypacker.bitBool( ethernal );
            else
                mypacker.bitBool( doubleState );
            // The device bit is the inverse of typeZone, and load inverts it back.
            mypacker.bitBool( !typeZone );
            mypacker.bitBool( active );
            mypacker.bitBool( en );
            mypacker.bitBool( sms );
            mypacker.bitBool( call );
            // replySms is sent only for non-zone commands and buzAlarm only for zones; the unused
            // one goes out as false.
            if( typeZone )
                mypacker.bitBool( false );
            else
                mypacker.bitBool( replySms );
            if( typeZone )
                mypacker.bitBool( buzAlarm );
            else
                mypacker.bitBool( false );
            mypacker.byt( 0 );
            mypacker.byt(beepActiveIo);
            mypacker.byt(actEnDisIo);
            // Non-zone commands always send zero delays, and the object's own delay fields are
            // zeroed as well.
            if( !typeZone ) {
                delayAlarm = 0;
                delayActive = 0;
            }
            mypacker.int4( delayActive );
            mypacker.int4( delayAlarm );

            for( i = 0 ; i < 5 ; i++ )
                mypacker.byte2( phone[ i ] );
            mypacker.str( name , 16);

            return cMas.comm(va.cmnd, 1 + Size);
        }

        /**
         * Static, and writes into arg.sCmnd[no], so no must be a valid index (0 to 15) and init
         * must have run.
         */
        public static boolean load( int no ) {
            conv.parser parser = new conv.parser(cMas.tdb, 0);
            cMas.tdb[ 0 ] = (byte)no;

            if( cMas.comm( va.cmnd, 1 ) ) {
                if( cMas.tlen != Size )
                    return false;

                arg.sCmnd[ no ].ethernal = arg.sCmnd[ no ].doubleState = parser.bitBool();
                arg.sCmnd[ no ].typeZone = !parser.bitBool();
                arg.sCmnd[ no ].active = parser.bitBool();
                arg.sCmnd[ no ].en = parser.bitBool();
                arg.sCmnd[ no ].sms = parser.bitBool();
                arg.sCmnd[ no ].call = parser.bitBool();
                arg.sCmnd[ no ].replySms = parser.bitBool();
                arg.sCmnd[ no ].buzAlarm = parser.bitBool();
                parser.byt();
                arg.sCmnd[ no ].beepActiveIo = parser.byt();
                arg.sCmnd[ no ].actEnDisIo = parser.byt();
                arg.sCmnd[ no ].delayActive = parser.int4();
                arg.sCmnd[ no ].delayAlarm = parser.int4();

                for( int i = 0 ; i < 5 ; i++ )
                    arg.sCmnd[ no ].phone[ i ] = parser.byte2();

                arg.sCmnd[ no ].name = parser.str(16);
                return true;
            }
            return false;
        }
    }

    /**
     * One entry of the per-user overview. Size 355 works out as a 2-byte group mask, 1 byte of
     * battery flags, then 16 entries of 22 bytes each (a flag byte, a transition byte, a 4-byte
     * timer and a 16-byte name).
     */
    public static class cnfgSt {
        static final  int Size = 355;
        int trans;
        int timerTrans;
        String name;
        boolean doubleState;
        boolean ethernal;
        boolean typeZone;
        boolean active;
        boolean en;
        boolean st;
        boolean groupEnabled;

        public static boolean load() {

            conv.parser parser;
            // The request is keyed by the current user's group, which decides the mask returned
            // below.
            cMas.tdb[0] = (byte) cDevice.user.group;
            if (cMas.comm( va.cnfgSt , 1 )) {
                if (cMas.tlen != Size)
                    return false;
                parser = new conv.parser( cMas.tdb , 0 );

                int groupMask = parser.byte2();
                arg.sbatSt.def = parser.bitBool();
                arg.sbatSt.pwr = parser.bitBool();
                arg.sbatSt.bat = parser.bitBool();

                arg.sbatSt.shutDown = parser.bitBool();

                // Moves the parser on after the four battery flag bits, before the per-entry
                // records are read.
                parser.incIndex();

                for( int i = 0 ; i < 16 ; i++ ) {
                    cnfgSt st = arg.sCnfgSt[ i ];
                    st.doubleState = st.ethernal = parser.bitBool();
                    st.typeZone = !parser.bitBool();
                    st.active = parser.bitBool();
                    st.en = parser.bitBool();
                    st.st = parser.bitBool();
                    st.trans = parser.byt();
                    st.timerTrans = parser.int4();

                    // Also overwrites the command name, so gNames reflects the names from this
                    // reply.
                    arg.sCmnd[ i ].name = st.name = parser.str(16);

                    // The shift binds tighter than the AND, so this tests bit i of the mask; for
                    // example, mask 0x0005 enables entries 0 and 2.
                    if(( 1 << i & groupMask ) != 0 )
                        st.groupEnabled = true;
                    else
                        st.groupEnabled = false;
                }

                return true;
            }
            return false;
        }

    }

    public static class status {
        /**
         * key selects both the record requested and the sStatus slot written, so it must lie
         * between 0 and 15. The reply must be exactly 60 bytes.
         */
        public static boolean get( int key ) {

            cMas.tdb[ 0 ] = (byte) key;

            if( cMas.comm( va.status , 1 )) {
                if(cMas.tlen != 60 )
                    return false;
                conv.parser parser = new conv.parser(cMas.tdb, 0);
                status sst = arg.sStatus[ key ];
                sst.ontime = parser.int4();
                sst.doubleState = sst.ethernal = parser.bitBool();
                sst.typeZone = !parser.bitBool();
                sst.active = parser.bitBool();
                sst.enabled = parser.bitBool();
                sst.st = parser.bitBool();
                sst.trans = parser.byt();
                sst.timeTrans = parser.int4();
                sst.name = parser.str(16);
                sst.logUserTime = parser.int4();
                sst.logUserType = parser.byt();
                sst.logUserNo = parser.byte2();
                sst.logUserName = parser.str(16);

                sst.logSensorNo = parser.byt();
                sst.logSensorTime = parser.int4();
                sst.sensorState = parser.byt();
                sst.relay = parser.bitBool();
                sst.relayTime = parser.int4();
                return true;
            }
            return false;
        }

        public boolean relay;
        public boolean ethernal;
        public boolean typeZone;
        public boolean doubleState;
        public String name;
        public int trans;
        public int timeTrans;
        public boolean st;
        public int logUserType;
        public int logUserNo;
        public String logUserName;
        public int logSensorTime;
        public int relayTime;
        public int ontime;
        public int logUserTime;
        public int logSensorNo;
        public int sensorState;
        public boolean enabled;
        public boolean active;

    }

    public static class exeCmnd {
        private static final String Msg_done = "\u0627\u0646\u062c\u0627\u0645 \u0634\u062f";
        private static final String Msg_cmndWrong = "\u0641\u0631\u0645\u0627\u0646 \u0646\u0627\u062f\u0631\u0633\u062a";
        private static final String Msg_nothingDone = "\u0639\u0645\u0644\u06cc\u0627\u062a\u06cc \u0627\u0646\u062c\u0627\u0645 \u0646\u0634\u062f!";
        private static final String Msg_cmndDisabled = "\u0641\u0631\u0645\u0627\u0646 \u063a\u06cc\u0631 \u0641\u0639\u0627\u0644 \u0645\u06cc \u0628\u0627\u0634\u062f";
        private static final String Msg_userFault = "\u06a9\u0627\u0631\u0628\u0631 \u063a\u06cc\u0631 \u0645\u062c\u0627\u0632 \u0645\u06cc \u0628\u0627\u0634\u062f";
        private static final String Msg_groupDisabled = "\u06af\u0631\u0648\u0647 \u0646\u0627\u0645\u0639\u062a\u0628\u0631 ";

        /**
         * Sends a two-byte request (command code, then key) through cMas.command in its own
         * buffer; the reply's first byte is a result code. 0 succeeds; 1, 2, 5 and 6 each show a
         * specific toast and fail. NOK shows its own toast, and any other code or outcome ends at
         * the generic toast.
         */
        private static boolean trans( int key , int cmnd ) {
            byte[] buffer = new byte[100];
            buffer[0] = (byte)cmnd;
            buffer[1] = (byte)key;

            switch( cMas.command(buffer , 2) ) {
                case OK : 

                    switch( buffer[ 0 ] ) {
                        case 0 : 
                            g.toastShow(Msg_done);
                            return true;
                        case 1 : 
                            g.toastShow(Msg_cmndDisabled);
                            return false;
                        case 2 : 
                            g.toastShow(Msg_nothingDone);
                            return false;
                        case 5 :
                            g.toastShow(Msg_groupDisabled);
                            return false;
                        case 6 :
                            g.toastShow(Msg_cmndWrong);
                            return false;
                    }
                    break;
                case NOK :
                    g.toastShow(Msg_userFault);
                    return false;
            }
            g.toastShow("\u0627\u0634\u06a9\u0627\u0644");
            return false;

        }

        public static boolean sec_set( boolean set ) {
            // sec_set and alarm_set use the fixed key 16 with codes 0/1 and 2/3. The zone variants
            // send the same codes for a caller-chosen key, and cmnd_set uses 4/5.
            return trans(16 , set ? 0 : 1 );
        }

        public static boolean alarm_set( boolean set ) {
            return trans(16 , set ? 2 : 3 );
        }

        public static boolean zone_set( int no , boolean set ) {
            return trans(no , set ? 0 : 1 );
        }

        public static boolean zoneAlarm_set( int no , boolean set ) {
            return trans(no , set ? 2 : 3 );
        }

        public static boolean cmnd_set( int no , boolean set ) {
            return trans(no , set ? 4 : 5 );
        }

    }

    public static class inputType {
        public static final int app = 0;
        public static final int gsm = 1;
        public static final int remote = 2;
        public static final int sms = 0x11;
        public static final int call = 0x21;
        public static final int sensor = 0xf0;

        /**
         * Maps an event source code to its display label; unknown codes give " ? ".
         */
        public static String gName( int type ) {
            switch( type ) {
                case app : return "\u0627\u067e\u0644\u06cc\u06a9\u06cc\u0634\u0646";
                case gsm : return "\u0645\u0648\u0628\u0627\u06cc\u0644";
                case remote : return "\u0631\u06cc\u0645\u0648\u062a";
                case sms : return "\u067e\u06cc\u0627\u0645\u06a9";
                case call : return "\u062a\u0645\u0627\u0633";
                case sensor : return "\u062f\u06af\u0645\u0647";
                default : return " ? ";
            }
        }
    }

    

    
}
