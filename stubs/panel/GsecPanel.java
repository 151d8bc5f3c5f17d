/*
 * Gsec (type 6), the security panel: 4 zones, 20 commands, 20 I/O points, 32 RF points and 11
 * card readers (shared/device/type6-gsec.md; the app's code in Gsec/ is the authority). The
 * configuration records are kept as the app writes them, in the byte areas that backup (31) moves:
 * 0 users, 1 groups, 2 zones, 3 commands, 4 I/O, 5 RF, 6 card readers. Run-time state (zone
 * states, command on-states, relays, sensors) is worked out from them on every request.
 */
package panel;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;

public class GsecPanel extends Panel {
    static final int ZONES = 4, CMNDS = 20, IOS = 20, RFS = 32, CRS = 11, GROUPS = 255;
    static final int ZREC = 25, CREC = 23, IOREC = 22, RFREC = 22, CRREC = 3, LOGREC = 21;
    static final int ST_OFF = 0, ST_ARMING = 1, ST_ARMED = 2, ST_ALARM_DELAY = 3, ST_ALARM = 4;
    static final int SRC_APP = 0, SRC_SENSOR = 5, LOG_MAX = 500, LOG_PAGE = 40;

    /** False for a panel whose firmware keeps no log: log requests (28) answer WRONG. */
    public boolean logKept = true;

    /** The level on each I/O input, true = high. A sensor is active when this equals its highActive bit; a button is pressed when high. */
    public boolean[] input;

    /** Area 1: bits 0..255 (bit 0 sms, bit g = group g enabled), then 3 zc bytes per group 1..255. */
    byte[] groups;
    byte[] zones, cmnds, ios, rfs, crs;

    int[] zoneSt, zoneUntil, zoneUserTime, zoneSensTime, alarmSrc;
    byte[][] zoneUser, zoneSensor, alarmName;
    boolean[] cmndOn;
    int[] cmndUntil, cmndUserTime;
    byte[][] cmndUser;
    boolean[] relayOn, ioFired;
    int[] relayUntil, ioSince;
    ArrayList<byte[]> log;
    /** The log index of log.get(0); indices keep counting across a factory reset. */
    int logFirst;
    long t0;

    public GsecPanel(int type, String name, int serial, int code, int pass) {
        super(type, name, serial, code, pass);
    }

    /** The panel clock in seconds. */
    int now() {
        return (int) ((System.currentTimeMillis() - t0) / 1000) + 3600;
    }

    static byte[] str(String s) {
        byte[] b = new byte[16];
        byte[] n = s.getBytes(StandardCharsets.ISO_8859_1);
        System.arraycopy(n, 0, b, 0, Math.min(15, n.length));
        return b;
    }

    @Override
    protected void factoryReset() {
        super.factoryReset();
        if (t0 == 0)
            t0 = System.currentTimeMillis();
        if (input == null)
            input = new boolean[IOS];
        if (log == null)
            log = new ArrayList<>();
        logFirst += log.size();
        log.clear();

        zones = new byte[ZONES * ZREC];
        zone(0, "Entrance", true, false, 0, 0, 0);
        zone(1, "Hall", true, false, 0, 0, 0);
        zone(2, "Garage", true, false, 10, 10, 0);
        zone(3, "Fire", true, true, 0, 0, 0);

        cmnds = new byte[CMNDS * CREC];
        cmnd(0, "Lights", true, true, 1, 0);
        cmnd(1, "Gate", true, false, 0x80, 3);
        cmnd(2, "Heater", true, true, 2, 0);
        for (int c = 3; c < CMNDS; c++)
            cmnd(c, "Command " + (c + 1), false, false, 0xFF, 0);

        ios = new byte[IOS * IOREC];
        Arrays.fill(ios, (byte) 0xFF);
        io(0, "Siren", 1);
        io(1, "Lights", 1);
        io(2, "Heater", 1);
        sensor(3, "Door", 0);
        sensor(4, "Hall PIR", 1);
        sensor(5, "Garage PIR", 2);
        sensor(6, "Smoke", 3);
        io(7, "Key switch", 3);
        ios[7 * IOREC + 17] = 0x03; // zones 1 and 2
        ios[7 * IOREC + 18] = 1; // two-state: on while pressed
        for (int i = 8; i < IOS; i++)
            System.arraycopy(str("IO" + i), 0, ios, i * IOREC + 1, 16);

        rfs = new byte[RFS * RFREC];
        Arrays.fill(rfs, (byte) 0xFF);
        for (int n = 0; n < RFS; n++)
            Arrays.fill(rfs, n * RFREC + 6, n * RFREC + RFREC, (byte) 0);
        rf(0, "Gate opener", 1, 0xFF, 0xFF, 0x5A3C01);
        rf(1, "Window", 2, 1, 0xFF, 0x5A3C02);

        crs = new byte[CRS * CRREC];
        for (int n = 0; n < CRS; n++) {
            crs[n * 3] = (byte) 0xFD;
            crs[n * 3 + 1] = (byte) 0xFF;
            crs[n * 3 + 2] = (byte) 0xFF;
        }
        crs[0] = (byte) 0xFC; // reader 1 enabled, zones 1 and 2
        crs[1] = (byte) 0xFC;
        crs[8 * 3] = (byte) 0xFC; // internal reader enabled, command 1
        crs[8 * 3 + 2] = 0;

        groups = new byte[32 + GROUPS * 3];
        groups[0] = 0x07; // sms, groups 1 and 2 enabled
        groups[32] = 0x77; // group 1: zones 1-3, commands 1-3
        groups[35] = (byte) 0xFF; // group 2: everything
        groups[36] = (byte) 0xFF;
        groups[37] = (byte) 0xFF;

        addUser(0, 0, 1, "Sara", 2, 2222);
        addUser(1, 1, 1, "Reza", 0, 0);
        putLong(users, 1 * REC + 4, 989121234567L, 5);
        users[1 * REC + 9] = 0;
        addUser(2, 2, 2, "Car remote", 0x5A3C10, 0);
        users[2 * REC + 2] |= 15;
        users[2 * REC + 7] = 0x11; // button 2 code byte
        users[2 * REC + 8] = 0x20; // button 1: alarm system
        users[2 * REC + 9] = 0; // button 2: command 1
        addUser(3, 3, 1, "Card 1", 0, 0);
        put(users, 3 * REC + 4, 12345678, 4);
        addUser(4, 4, 1, "PIN 1", 0, 0);
        put(users, 4 * REC + 4, 4321, 4);

        zoneSt = new int[ZONES];
        zoneUntil = new int[ZONES];
        zoneUserTime = new int[ZONES];
        zoneSensTime = new int[ZONES];
        alarmSrc = new int[ZONES];
        zoneUser = new byte[ZONES][16];
        zoneSensor = new byte[ZONES][16];
        alarmName = new byte[ZONES][16];
        cmndOn = new boolean[CMNDS];
        cmndUntil = new int[CMNDS];
        cmndUserTime = new int[CMNDS];
        cmndUser = new byte[CMNDS][16];
        relayOn = new boolean[IOS];
        relayUntil = new int[IOS];
        ioFired = new boolean[IOS];
        ioSince = new int[IOS];
        Arrays.fill(ioSince, -1);
        tick();
        logAdd(1, false, 15, SRC_APP, 1022, master);
    }

    void zone(int z, String name, boolean en, boolean h24, int delayActive, int delayAlarm, int relNo) {
        int o = z * ZREC;
        // !en, !24h, buzAlarm, !activeSiren (siren on), !muteSiren, !sms (sms on), !call (no call), 1
        zones[o] = (byte) ((en ? 0 : 1) | (h24 ? 0 : 2) | 4 | 16 | 64 | 128);
        System.arraycopy(str(name), 0, zones, o + 1, 16);
        put(zones, o + 17, delayActive, 2);
        put(zones, o + 19, delayAlarm, 2);
        zones[o + 21] = (byte) 0xFF;
        zones[o + 22] = (byte) relNo;
        put(zones, o + 23, 60, 2);
    }

    void cmnd(int c, String name, boolean en, boolean twoState, int relNo, int relTime) {
        int o = c * CREC;
        // mode normal, !en, !twoState, !hidden, !replySms, !sms, !call
        cmnds[o] = (byte) (3 | (en ? 0 : 4) | (twoState ? 0 : 8) | 16 | 32 | 64 | 128);
        System.arraycopy(str(name), 0, cmnds, o + 1, 16);
        cmnds[o + 17] = (byte) 0xFF;
        cmnds[o + 18] = (byte) 0xFF;
        cmnds[o + 19] = 0x0F;
        cmnds[o + 20] = (byte) relNo;
        put(cmnds, o + 21, relTime, 2);
    }

    void io(int i, String name, int type) {
        int o = i * IOREC;
        ios[o] = (byte) (0xE0 | type);
        System.arraycopy(str(name), 0, ios, o + 1, 16);
        if (type == 1)
            ios[o + 17] = 1; // not inverse
    }

    void sensor(int i, String name, int zone) {
        io(i, name, 2);
        int o = i * IOREC;
        ios[o + 17] = 0x01 | 0x02; // high active, single state
        ios[o + 18] = (byte) zone;
        ios[o + 19] = (byte) 0xFF;
        put(ios, o + 20, 0, 2);
    }

    void rf(int n, String name, int type, int zone, int cmnd, int code) {
        int o = n * RFREC;
        rfs[o] = (byte) (0xF8 | type);
        rfs[o + 1] = (byte) zone;
        rfs[o + 2] = (byte) cmnd;
        put(rfs, o + 3, code, 3);
        System.arraycopy(str(name), 0, rfs, o + 6, 16);
    }

    void addUser(int rec, int t, int group, String name, int code, int pass) {
        int o = rec * REC;
        Arrays.fill(users, o + 2, o + REC, (byte) 0);
        users[o + 2] = (byte) (t << 5);
        users[o + 3] = (byte) group;
        put(users, o + 4, code, 3);
        put(users, o + 7, pass, 3);
        System.arraycopy(str(name), 0, users, o + 10, 16);
    }

    static void putLong(byte[] b, int off, long v, int n) {
        for (int i = 0; i < n; i++)
            b[off + i] = (byte) (v >> 8 * i);
    }

    @Override
    protected byte[] area(int t) {
        switch (t) {
            case 0: return users;
            case 1: return groups;
            case 2: return zones;
            case 3: return cmnds;
            case 4: return ios;
            case 5: return rfs;
            case 6: return crs;
        }
        return null;
    }

    @Override
    protected Reply handle(int req, byte[] p) {
        tick();
        return super.handle(req, p);
    }

    @Override
    protected Reply device(int req, byte[] p) {
        switch (req) {
            case 3:
                return command(p);
            case 4:
                return p.length == 1 ? status(p[0] & 0xFF) : nok();
            case 5:
                return group(p);
            case 20:
                return record(cmnds, CREC, CMNDS, p);
            case 21:
                return record(zones, ZREC, ZONES, p);
            case 22:
                return record(ios, IOREC, IOS, p);
            case 23:
                if (p.length == 0)
                    return learn();
                if (p.length == 2)
                    return p[0] >= 0 && p[0] < RFS && (rfs[p[0] * RFREC] & 3) == 1 && (rfs[p[0] * RFREC] & 4) == 0 ? ok() : nok();
                return record(rfs, RFREC, RFS, p);
            case 24:
                return p.length == 1 ? cnfgSt(p[0] & 0xFF) : nok();
            case 28:
                return !logKept ? wrong() : p.length == 2 ? log(get(p, 0, 2)) : nok();
            case 29:
                return record(crs, CRREC, CRS, p);
            case 30:
                return p.length == 1 ? statusIo(p[0] & 0xFF) : nok();
        }
        return super.device(req, p);
    }

    /** Get ([no]) or set ([no] + record) of one record of an area. */
    Reply record(byte[] a, int size, int count, byte[] p) {
        if (p.length == 0 || (p[0] & 0xFF) >= count)
            return nok();
        int o = (p[0] & 0xFF) * size;
        if (p.length == 1)
            return ok(Arrays.copyOfRange(a, o, o + size));
        if (p.length != size + 1)
            return nok();
        System.arraycopy(p, 1, a, o, size);
        return ok();
    }

    Reply group(byte[] p) {
        if (p.length == 0 || p[0] == 0)
            return nok();
        int o = 32 + 3 * ((p[0] & 0xFF) - 1);
        if (p.length == 1) {
            byte[] r = Arrays.copyOf(groups, 35);
            System.arraycopy(groups, o, r, 32, 3);
            return ok(r);
        }
        if (p.length != 36)
            return nok();
        System.arraycopy(p, 1, groups, 0, 32);
        System.arraycopy(p, 33, groups, o, 3);
        return ok();
    }

    /** RF learning: the code the radio hears now, or [0] none / [1] already in use. */
    Reply learn() {
        if (remote == 0)
            return ok((byte) 0);
        int code = remote & 0xFFFFFF;
        for (int n = 0; n < RFS; n++)
            if ((rfs[n * RFREC] & 3) != 3 && get(rfs, n * RFREC + 3, 3) == code)
                return ok((byte) 1);
        for (int i = 0; i < USERS; i++) {
            int o = i * REC;
            if (free(i) || ((users[o + 2] & 0xFF) >> 5) != 2)
                continue;
            if (get(users, o + 4, 3) == code
                    || (users[o + 9] & 0xFF) != 0xFF && get(users, o + 4, 2) == (code & 0xFFFF) && (users[o + 7] & 0xFF) == code >> 16)
                return ok((byte) 1);
        }
        byte[] o = new byte[3];
        put(o, 0, code, 3);
        return ok(o);
    }

    boolean zoneEn(int z) {
        return (zones[z * ZREC] & 1) == 0;
    }

    boolean zone24(int z) {
        return (zones[z * ZREC] & 2) == 0;
    }

    boolean cmndEn(int c) {
        return (cmnds[c * CREC] & 4) == 0;
    }

    boolean cmndTwo(int c) {
        return (cmnds[c * CREC] & 8) == 0;
    }

    int ioType(int i) {
        return (ios[i * IOREC] & 0x10) == 0 ? ios[i * IOREC] & 0x0F : 15;
    }

    byte[] ioName(int i) {
        return Arrays.copyOfRange(ios, i * IOREC + 1, i * IOREC + 17);
    }

    /** Command (3): head of 8, then op and no. Reply [1] done or [0] not done. */
    Reply command(byte[] p) {
        if (p.length < 10)
            return nok();
        byte[] u = sender(p);
        if (u == null || (u[2] & 0x10) != 0)
            return nok();
        int op = p[8] & 0xFF, no = p[9] & 0xFF, g = u[3] & 0xFF;
        int who = get(u, 0, 2) == MASTER ? 1022 : get(u, 0, 2);
        boolean done = false;
        if (op <= 3) {
            int mask = (op == 2 && no == 0 ? 15 : no) & allowedZones(g);
            if (op == 0)
                done = arm(mask, SRC_APP, who, u);
            else if (op == 1)
                done = disarm(mask, SRC_APP, who, u);
            else if (op == 2) {
                for (int z = 0; z < ZONES; z++)
                    if ((mask & 1 << z) != 0 && zoneEn(z)) {
                        done = true;
                        alarm(z, SRC_APP, who, u, false);
                    }
                if (done)
                    logAdd(2, true, mask, SRC_APP, who, u);
            } else {
                for (int z = 0; z < ZONES; z++)
                    if ((mask & 1 << z) != 0 && zoneSt[z] >= ST_ALARM_DELAY) {
                        done = true;
                        zoneSt[z] = ST_ARMED;
                        zoneRelay(z, false);
                    }
                if (done)
                    logAdd(2, false, mask, SRC_APP, who, u);
            }
        } else if (op <= 9 && no < CMNDS && cmndEn(no) && allowed(g, 4 + no)) {
            if (op <= 5)
                done = run(no, op == 4, SRC_APP, who, u);
            else {
                cmnds[no * CREC] = (byte) (cmnds[no * CREC] & ~3 | op - 6);
                cmndUser[no] = name(u);
                cmndUserTime[no] = now();
                done = true;
            }
        }
        return ok((byte) (done ? 1 : 0));
    }

    boolean allowed(int g, int bit) {
        if (g == 0)
            return true;
        return (groups[g >> 3] >> (g & 7) & 1) != 0 && (groups[32 + 3 * (g - 1) + bit / 8] >> bit % 8 & 1) != 0;
    }

    int allowedZones(int g) {
        int m = 0;
        for (int z = 0; z < ZONES; z++)
            if (allowed(g, z))
                m |= 1 << z;
        return m;
    }

    /** The name of a user record, or a 16-byte name as it is. */
    static byte[] name(byte[] u) {
        return u.length == 16 ? u.clone() : Arrays.copyOfRange(u, 10, 26);
    }

    boolean arm(int mask, int src, int who, byte[] u) {
        boolean done = false;
        for (int z = 0; z < ZONES; z++)
            if ((mask & 1 << z) != 0 && zoneEn(z) && !zone24(z)) {
                done = true;
                if (zoneSt[z] == ST_OFF) {
                    int d = get(zones, z * ZREC + 17, 2);
                    zoneSt[z] = d == 0 ? ST_ARMED : ST_ARMING;
                    zoneUntil[z] = now() + d;
                }
                zoneUser[z] = name(u);
                zoneUserTime[z] = now();
            }
        if (done)
            logAdd(1, true, mask, src, who, u);
        return done;
    }

    boolean disarm(int mask, int src, int who, byte[] u) {
        boolean done = false;
        for (int z = 0; z < ZONES; z++)
            if ((mask & 1 << z) != 0 && zoneEn(z) && !zone24(z)) {
                done = true;
                if (zoneSt[z] >= ST_ALARM_DELAY)
                    zoneRelay(z, false);
                zoneSt[z] = ST_OFF;
                zoneUser[z] = name(u);
                zoneUserTime[z] = now();
            }
        if (done)
            logAdd(1, false, mask, src, who, u);
        return done;
    }

    /** Zone z goes into alarm: its command runs and its relay sounds. */
    void alarm(int z, int src, int who, byte[] u, boolean logIt) {
        zoneSt[z] = ST_ALARM;
        int c = zones[z * ZREC + 21] & 0xFF;
        if (logIt)
            logAdd(2, true, 1 << z, src, who, u);
        if (c < CMNDS)
            run(c, true, src, who, u);
        zoneRelay(z, true);
    }

    void zoneRelay(int z, boolean on) {
        int o = z * ZREC;
        relay(zones[o + 22] & 0xFF, on, on ? get(zones, o + 23, 2) : 0);
    }

    void relay(int r, boolean on, int time) {
        if (r >= IOS || ioType(r) != 1)
            return;
        relayOn[r] = on;
        relayUntil[r] = on && time > 0 ? now() + time : 0;
    }

    /** Runs command c on or off, and the commands of its group with it. */
    boolean run(int c, boolean on, int src, int who, byte[] u) {
        if (!cmndEn(c) || (cmnds[c * CREC] & 3) == 1)
            return false;
        set(c, on);
        int o = c * CREC;
        for (int j = 0; j < CMNDS; j++)
            if (j != c && (cmnds[o + 17 + j / 8] >> j % 8 & 1) == 0 && cmndEn(j) && (cmnds[j * CREC] & 3) != 1)
                set(j, on);
        cmndUser[c] = name(u);
        cmndUserTime[c] = now();
        logAdd(0, on, c, src, who, u);
        return true;
    }

    void set(int c, boolean on) {
        int o = c * CREC, rel = cmnds[o + 20] & 0xFF, time = get(cmnds, o + 21, 2);
        cmndOn[c] = on;
        cmndUntil[c] = 0;
        if (on && !cmndTwo(c)) {
            time = Math.max(time, 1);
            cmndUntil[c] = now() + time;
        }
        relay(rel, on, cmndTwo(c) ? 0 : time);
    }

    /** Brings the run-time state up to the clock and the inputs. */
    void tick() {
        int t = now();
        for (int r = 0; r < IOS; r++)
            if (ioType(r) != 1 || relayUntil[r] != 0 && t >= relayUntil[r]) {
                relayOn[r] = false;
                relayUntil[r] = 0;
            }
        for (int c = 0; c < CMNDS; c++)
            if (cmndUntil[c] != 0 && t >= cmndUntil[c]) {
                cmndOn[c] = false;
                cmndUntil[c] = 0;
            }
        for (int z = 0; z < ZONES; z++) {
            if (!zoneEn(z))
                zoneSt[z] = ST_OFF;
            else if (zone24(z) && zoneSt[z] <= ST_ARMING)
                zoneSt[z] = ST_ARMED;
            else if (zoneSt[z] == ST_ARMING && t >= zoneUntil[z])
                zoneSt[z] = ST_ARMED;
            else if (zoneSt[z] == ST_ALARM_DELAY && t >= zoneUntil[z])
                alarm(z, SRC_SENSOR, alarmSrc[z], alarmName[z], true);
        }
        for (int i = 0; i < IOS; i++) {
            int o = i * IOREC, type = ioType(i);
            if (type == 2) {
                boolean active = input[i] == ((ios[o + 17] & 1) != 0);
                if (!active) {
                    if (ioFired[i] && (ios[o + 17] & 2) == 0 && (ios[o + 19] & 0xFF) < CMNDS)
                        run(ios[o + 19] & 0xFF, false, SRC_SENSOR, i, ioName(i));
                    ioSince[i] = -1;
                    ioFired[i] = false;
                } else if (ioSince[i] < 0) {
                    ioSince[i] = t;
                }
                if (active && !ioFired[i] && t - ioSince[i] >= get(ios, o + 20, 2)) {
                    ioFired[i] = true;
                    sensor(i, ios[o + 18] & 0xFF, ios[o + 19] & 0xFF);
                }
            } else if (type == 3) {
                if (input[i] != ioFired[i]) {
                    ioFired[i] = input[i];
                    int mask = ios[o + 17] & 15;
                    boolean on = input[i];
                    if (ios[o + 18] == 0 && input[i]) {
                        on = false;
                        for (int z = 0; z < ZONES; z++)
                            if ((mask & 1 << z) != 0 && zoneSt[z] == ST_OFF)
                                on = true;
                    }
                    if (ios[o + 18] != 0 || input[i]) {
                        if (on)
                            arm(mask, SRC_SENSOR, i, ioName(i));
                        else
                            disarm(mask, SRC_SENSOR, i, ioName(i));
                    }
                }
            } else {
                ioSince[i] = -1;
                ioFired[i] = false;
            }
        }
    }

    /** Sensor i has become active: it trips zone z (when armed or 24h) and runs command c. */
    void sensor(int i, int z, int c) {
        if (z < ZONES && zoneEn(z)) {
            zoneSensor[z] = ioName(i);
            zoneSensTime[z] = now();
            if (zoneSt[z] == ST_ARMED) {
                alarmSrc[z] = i;
                alarmName[z] = ioName(i);
                int d = get(zones, z * ZREC + 19, 2);
                if (d == 0)
                    alarm(z, SRC_SENSOR, i, ioName(i), true);
                else {
                    zoneSt[z] = ST_ALARM_DELAY;
                    zoneUntil[z] = now() + d;
                }
            }
        }
        if (c < CMNDS)
            run(c, true, SRC_SENSOR, i, ioName(i));
    }

    /** cnfgSt (24): [0xFF] zones (80), [0]/[1] a half of the commands (170). */
    Reply cnfgSt(int idx) {
        int t = now();
        if (idx == 0xFF) {
            byte[] r = new byte[ZONES * 20];
            for (int z = 0; z < ZONES; z++) {
                int o = z * 20;
                r[o] = (byte) (zones[z * ZREC] | 0xFC);
                System.arraycopy(zones, z * ZREC + 1, r, o + 1, 16);
                r[o + 17] = (byte) zoneSt[z];
                if (zoneSt[z] == ST_ARMING || zoneSt[z] == ST_ALARM_DELAY)
                    put(r, o + 18, Math.max(0, zoneUntil[z] - t), 2);
            }
            return ok(r);
        }
        if (idx > 1)
            return nok();
        byte[] r = new byte[170];
        for (int k = 0; k < 10; k++) {
            int c = idx * 10 + k;
            r[k * 17] = (byte) (cmnds[c * CREC] & 0x7F | (cmndOn[c] ? 0x80 : 0));
            System.arraycopy(cmnds, c * CREC + 1, r, k * 17 + 1, 16);
        }
        return ok(r);
    }

    /** Status (4): [0xFF] zones (168), [0]/[1] a half of the commands (224). */
    Reply status(int idx) {
        if (idx == 0xFF) {
            byte[] r = new byte[168];
            put(r, 0, now(), 4);
            for (int z = 0; z < ZONES; z++) {
                int o = 4 + z * 41;
                r[o] = (byte) zoneSt[z];
                put(r, o + 1, zoneUserTime[z], 4);
                System.arraycopy(zoneUser[z], 0, r, o + 5, 16);
                put(r, o + 21, zoneSensTime[z], 4);
                System.arraycopy(zoneSensor[z], 0, r, o + 25, 16);
            }
            return ok(r);
        }
        if (idx > 1)
            return nok();
        byte[] r = new byte[224];
        put(r, 0, now(), 4);
        for (int k = 0; k < 10; k++) {
            int c = idx * 10 + k, o = 4 + k * 22;
            r[o] = (byte) (cmndOn[c] ? 1 : 0);
            r[o + 1] = (byte) (cmnds[c * CREC] & 3);
            put(r, o + 2, cmndUserTime[c], 4);
            System.arraycopy(cmndUser[c], 0, r, o + 6, 16);
        }
        return ok(r);
    }

    /** I/O status (30): [cnt] then [type, status, name16] for up to 10 points from idx. */
    Reply statusIo(int idx) {
        int n = Math.max(0, Math.min(10, IOS - idx)), t = now();
        byte[] r = new byte[1 + 18 * n];
        r[0] = (byte) n;
        for (int k = 0; k < n; k++) {
            int i = idx + k, o = 1 + 18 * k, type = ioType(i), st = 0;
            if (type == 1)
                st = relayOn[i] ? 1 : 0;
            else if (type == 2)
                st = ioFired[i] ? 1 : ioSince[i] >= 0 && t - ioSince[i] < get(ios, i * IOREC + 20, 2) ? 2 : 0;
            else if (type == 3)
                st = input[i] ? 1 : 0;
            r[o] = (byte) type;
            r[o + 1] = (byte) st;
            System.arraycopy(ios, i * IOREC + 1, r, o + 2, 16);
        }
        return ok(r);
    }

    /** Adds a log record: op 0 command zc / 1 zone mask zc / 2 alarm, by source src and user number who. */
    public synchronized void logAdd(int op, boolean on, int zc, int src, int who, byte[] u) {
        byte[] r = new byte[LOGREC];
        r[0] = (byte) (zc & 31 | (on ? 32 : 0) | op << 6);
        long w = src & 7 | (long) (now() / 60 & 0x7FFFF) << 3 | (long) (who & 0x3FF) << 22;
        putLong(r, 1, w, 4);
        System.arraycopy(name(u), 0, r, 5, 16);
        log.add(r);
        if (log.size() > LOG_MAX) {
            log.remove(0);
            logFirst++;
        }
    }

    /** Log (28): records from index idx (0xFFFF = the oldest kept), at most LOG_PAGE. */
    Reply log(int idx) {
        int end = logFirst + log.size();
        int from = idx == 0xFFFF ? logFirst : Math.min(Math.max(idx, logFirst), end);
        int n = Math.min(LOG_PAGE, end - from);
        byte[] r = new byte[7 + LOGREC * n];
        put(r, 0, from + n, 2);
        r[2] = (byte) n;
        put(r, 3, now(), 4);
        for (int k = 0; k < n; k++)
            System.arraycopy(log.get(from - logFirst + k), 0, r, 7 + LOGREC * k, LOGREC);
        return ok(r);
    }
}
