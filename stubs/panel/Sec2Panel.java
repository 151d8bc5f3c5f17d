/*
 * Stand-in for the sec2 security panel (device type 3). Layouts: shared/device/type3-sec2.md,
 * checked against src/main/java/com/valdevio/tcont/sec2/arg.java.
 *
 * Sixteen entries, each a zone or a command (R-CMND), 18 wired IOs, 16 RF entries, a battery
 * record and the group table. A zone raises its alarm (st) when one of its sensors triggers while
 * the zone is armed (active) or ethernal; a command's st is its output. Sensors are the public
 * array sensor[]: 0..17 the wired IOs, 18..33 the RF entries; true means "triggered". The panel
 * has no thread: a change of sensor[] takes effect at the next request.
 */
package panel;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

public class Sec2Panel extends Panel {
    static final int N = 16, IOS = 18, RFS = 16, CMND = 38, IO = 12, RF = 11, BAT = 12, GROUP = 542,
            CNFG = 355, STATUS = 60, KEY_SYSTEM = 16;
    static final int APP = 0, SENSOR = 0xF0;

    /** R-CMND records, 16 x 38; byte 0 bit2 (active) is the zone's armed state. */
    public byte[] cmnd;
    /** R-IO records, 18 x 12: 0..3 inputs, 4..15 IO1..IO12, 16..17 relays. */
    public byte[] io;
    /** R-RF records, 16 x 11. */
    public byte[] rf;
    public byte[] bat;
    public byte[] group;
    /** The settings byte of request 11: bit1 gsm, bit2 buzzer. */
    public int setting;
    /** Sensor inputs: 0..17 wired (IO entries), 18..33 RF entries; true = triggered. */
    public boolean[] sensor;
    /** Mains power present, battery good, not shutting down (R-CNFGST byte 2). */
    public boolean power, battery, noShutdown;

    boolean[] last, st;
    long[] stSince;
    int[] logUserTime, logUserType, logUserNo, logSensorNo, logSensorTime;
    byte[] logUserName;
    long boot;

    public Sec2Panel(int type, String name, int serial, int code, int pass) {
        super(type, name, serial, code, pass);
    }

    @Override
    protected void factoryReset() {
        super.factoryReset();
        if (boot == 0)
            boot = System.currentTimeMillis();
        if (sensor == null) {
            sensor = new boolean[IOS + RFS];
            last = new boolean[IOS + RFS];
            power = battery = noShutdown = true;
        }
        cmnd = new byte[N * CMND];
        io = new byte[IOS * IO];
        rf = new byte[RFS * RF];
        bat = new byte[BAT];
        group = new byte[GROUP];
        st = new boolean[N];
        stSince = new long[N];
        logUserTime = new int[N];
        logUserType = new int[N];
        logUserNo = new int[N];
        logSensorNo = new int[N];
        logSensorTime = new int[N];
        logUserName = new byte[N * 16];
        setting = 0x04;

        // Entries: four zones, three commands, the rest disabled zones without a name.
        entry(0, "Door", false, false, false, 16, 0, 10);
        entry(1, "Window", false, false, false, 16, 0, 0);
        entry(2, "Motion", false, false, false, 255, 30, 0);
        entry(3, "Fire", false, true, true, 16, 0, 0);
        entry(4, "Light", true, true, false, 255, 0, 0);
        entry(5, "Heater", true, true, false, 255, 0, 0);
        entry(6, "Gate", true, false, false, 255, 0, 0);
        for (int i = 7; i < N; i++) {
            cmnd[i * CMND + 2] = (byte) 255;
            cmnd[i * CMND + 3] = (byte) 255;
        }
        cmnd[3 * CMND] |= 0x10 | (byte) 0x80; // Fire: sms, buzAlarm
        put(cmnd, 3 * CMND + 12, 2, 2); // Fire: phone 1 = user row 2

        // IOs: I1..I4 sensors of the four zones, IO1 a button for Light, relay 1 the siren of
        // the zones, relay 2 the light, IO12 the gate pulse.
        for (int i = 0; i < 4; i++)
            ioSensor(i, 1 << i, 0, 5);
        ioSensor(4, 1 << 4, 1, 0);
        ioRelay(16, 0x000F, 600);
        ioRelay(17, 1 << 4, 0);
        ioRelay(15, 1 << 6, 20);

        // RF: a button for the gate, a motion sensor, a transmitter for the heater.
        rfEntry(0, 3, 1 << 6, 0x563412);
        rfEntry(1, 2, 1 << 2, 0xEFCDAB);
        rfEntry(2, 1, 1 << 5, 0x0A0B0C);

        // Battery watch on, sms to user row 2, no action IO.
        bat[0] = 0x03;
        bat[1] = (byte) 255;
        put(bat, 2, 2, 2);

        // Groups 1 (all seven entries) and 2 (the commands).
        group[0] = 0x03;
        put(group, 32, 0x7F, 2);
        put(group, 34, 0x70, 2);

        // Users: an app user of group 1, a mobile of group 1, a remote of group 2.
        user(0, 0x00, 1, new byte[] {2, 0, 0, (byte) 0xAE, 0x08, 0}, "Ali");
        user(1, 0x20, 1, new byte[] {(byte) 0x98, (byte) 0x91, 0x23, 0x45, 0x67, (byte) 0x89}, "Phone");
        user(2, 0x40, 2, new byte[] {0x11, 0x22, 0x33, 0x21, 0x03, 0}, "Remote");
    }

    void entry(int i, String name, boolean command, boolean first, boolean active, int beep, int delayActive,
            int delayAlarm) {
        int o = i * CMND;
        cmnd[o] = (byte) ((first ? 1 : 0) | (command ? 2 : 0) | (active ? 4 : 0) | 8);
        cmnd[o + 2] = (byte) beep;
        cmnd[o + 3] = (byte) 255;
        put(cmnd, o + 4, delayActive, 4);
        put(cmnd, o + 8, delayAlarm, 4);
        byte[] n = name.getBytes(StandardCharsets.ISO_8859_1);
        System.arraycopy(n, 0, cmnd, o + 22, Math.min(15, n.length));
    }

    void ioSensor(int i, int mask, int flags, int delay) {
        int o = i * IO;
        io[o] = 0x12;
        io[o + 1] = 1;
        io[o + 2] = (byte) flags;
        put(io, o + 3, mask, 2);
        put(io, o + 5, delay, 2);
    }

    void ioRelay(int i, int mask, int ton) {
        int o = i * IO;
        io[o] = 0x11;
        put(io, o + 1, mask, 2);
        put(io, o + 3, ton, 4);
    }

    void rfEntry(int i, int type, int mask, int code) {
        int o = i * RF;
        rf[o] = (byte) (type | 4);
        put(rf, o + 1, mask, 2);
        rf[o + 7] = 30;
        put(rf, o + 8, code, 3);
    }

    void user(int rec, int head, int grp, byte[] code, String name) {
        int o = rec * REC;
        Arrays.fill(users, o, o + REC, (byte) 0);
        put(users, o, rec, 2);
        users[o + 2] = (byte) head;
        users[o + 3] = (byte) grp;
        System.arraycopy(code, 0, users, o + 4, 6);
        byte[] n = name.getBytes(StandardCharsets.ISO_8859_1);
        System.arraycopy(n, 0, users, o + 10, Math.min(15, n.length));
    }

    @Override
    protected Reply handle(int req, byte[] p) {
        poll();
        return super.handle(req, p);
    }

    @Override
    protected Reply device(int req, byte[] p) {
        switch (req) {
            case 3:
                return command(p);
            case 4:
                if (p.length == 1 && (p[0] & 0xFF) < N)
                    return ok(status(p[0] & 0xFF));
                return nok();
            case 5:
                if (p.length == 0)
                    return ok(group.clone());
                if (p.length == GROUP) {
                    System.arraycopy(p, 0, group, 0, GROUP);
                    return ok();
                }
                return nok();
            case 11:
                if (p.length == 0)
                    return ok((byte) setting);
                if (p.length == 6 && secured(p)) {
                    setting = p[2] & 0xFF;
                    return ok();
                }
                return nok();
            case 20:
                return record(p, cmnd, CMND, N);
            case 21:
                return record(p, io, IO, IOS);
            case 22:
                if (p.length == 1 && (p[0] & 0xFF) < RFS)
                    return ok(Arrays.copyOfRange(rf, (p[0] & 0xFF) * RF, (p[0] & 0xFF) * RF + RF));
                if (p.length == 1 + RF && (p[0] & 0xFF) < RFS)
                    return ok((byte) saveRf(p[0] & 0xFF, Arrays.copyOfRange(p, 1, 1 + RF)));
                return nok();
            case 24:
                return p.length == 1 ? ok(cnfgSt(p[0] & 0xFF)) : nok();
            case 27:
                if (p.length == 1 && (p[0] & 0xFF) < RFS) {
                    int o = (p[0] & 0xFF) * RF;
                    return ok((byte) ((rf[o] & 7) == 5 && get(rf, o + 8, 3) != 0 ? 0 : 1));
                }
                return nok();
            case 28:
                if (p.length == 0)
                    return ok(bat.clone());
                if (p.length == BAT) {
                    System.arraycopy(p, 0, bat, 0, BAT);
                    return ok();
                }
                return nok();
        }
        return super.device(req, p);
    }

    /** Get ([no], 1) or set ([no] + record) of one fixed-size record. */
    Reply record(byte[] p, byte[] a, int size, int count) {
        if (p.length == 0 || (p[0] & 0xFF) >= count)
            return nok();
        int o = (p[0] & 0xFF) * size;
        if (p.length == 1)
            return ok(Arrays.copyOfRange(a, o, o + size));
        if (p.length != 1 + size)
            return nok();
        // An entry that turns into the other kind, or off, drops its alarm or output.
        if (a == cmnd && (((p[1] ^ a[o]) & 2) != 0 || (p[1] & 8) == 0))
            st[p[0] & 0xFF] = false;
        System.arraycopy(p, 1, a, o, size);
        return ok();
    }

    /** RF save: 0 ok, 1 duplicate code, 2 code not received. */
    int saveRf(int no, byte[] r) {
        int t = r[0] & 3;
        if (t == 0) {
            r[8] = r[9] = r[10] = 0;
        } else {
            int code = get(r, 8, 3);
            if (code == 0 || code == 0xFFFFFF) {
                // A transmitter (relay) gets a code of its own; a sensor or button is learned.
                code = t == 1 ? 0xF00000 | (serial & 0xFFF) << 4 | no : learnedCode();
                if (code < 0)
                    return 2;
                put(r, 8, code, 3);
            }
            for (int j = 0; j < RFS; j++)
                if (j != no && (rf[j * RF] & 3) != 0 && get(rf, j * RF + 8, 3) == code)
                    return 1;
        }
        System.arraycopy(r, 0, rf, no * RF, RF);
        return 0;
    }

    // ---- entries and their runtime state

    int bits(int i) {
        return cmnd[i * CMND] & 0xFF;
    }

    boolean en(int i) {
        return (bits(i) & 8) != 0;
    }

    boolean zone(int i) {
        return (bits(i) & 2) == 0;
    }

    boolean ethernal(int i) {
        return zone(i) && (bits(i) & 1) != 0;
    }

    boolean active(int i) {
        return (bits(i) & 4) != 0;
    }

    void setActive(int i, boolean on) {
        cmnd[i * CMND] = (byte) (on ? bits(i) | 4 : bits(i) & ~4);
    }

    void setSt(int i, boolean on) {
        if (on && !st[i])
            stSince[i] = System.currentTimeMillis();
        st[i] = on;
    }

    /** The st bit: a command without doubleState is on only while one of its relays pulses. */
    boolean st(int i) {
        if (st[i] && !zone(i) && (bits(i) & 1) == 0 && relayLeft(i, true) < 0)
            st[i] = false;
        return st[i];
    }

    /** Seconds since start, from 1, so that a log time is never 0 ("none"). */
    int ontime() {
        return (int) ((System.currentTimeMillis() - boot) / 1000) + 1;
    }

    void logUser(int i, int kind, int no, byte[] name16) {
        logUserTime[i] = ontime();
        logUserType[i] = kind;
        logUserNo[i] = no;
        System.arraycopy(name16, 0, logUserName, i * 16, 16);
    }

    void logUser(int i, byte[] u) {
        logUser(i, APP, get(u, 0, 2), Arrays.copyOfRange(u, 10, 26));
    }

    static byte[] sensorName(int n) {
        String s = n < 4 ? "I" + (n + 1) : n < 16 ? "IO" + (n - 3) : n < IOS ? "RELAY" + (n - 15) : "RF" + (n - 17);
        return Arrays.copyOf(s.getBytes(StandardCharsets.ISO_8859_1), 16);
    }

    /**
     * The relays (enabled IO or RF relays) whose command mask holds entry i, while entry i is on:
     * -1 if none is on; else the tenths of a second left on the longest timed one (0 for untimed).
     * With timed, only relays with an on-time count.
     */
    int relayLeft(int i, boolean timed) {
        if (!st[i])
            return -1;
        long gone = (System.currentTimeMillis() - stSince[i]) / 100;
        int left = -1;
        for (int j = 0; j < IOS + RFS; j++) {
            int mask, ton;
            if (j < IOS) {
                int o = j * IO;
                if ((io[o] & 0x1F) != 0x11)
                    continue;
                mask = get(io, o + 1, 2);
                ton = get(io, o + 3, 4);
            } else {
                int o = (j - IOS) * RF;
                if ((rf[o] & 7) != 5)
                    continue;
                mask = get(rf, o + 1, 2);
                ton = get(rf, o + 3, 4);
            }
            if ((mask >> i & 1) == 0 || timed && ton == 0)
                continue;
            if (ton == 0)
                left = Math.max(left, 0);
            else if (gone < (ton & 0xFFFFFFFFL))
                left = (int) Math.max(left, (ton & 0xFFFFFFFFL) - gone);
        }
        return left;
    }

    /** The sensor n's command mask if it is an enabled sensor (or RF button), else 0. */
    int sensorMask(int n) {
        if (n < IOS) {
            int o = n * IO;
            return (io[o] & 0x1F) == 0x12 ? get(io, o + 3, 2) : 0;
        }
        int o = (n - IOS) * RF;
        return (rf[o] & 7) == 6 || (rf[o] & 7) == 7 ? get(rf, o + 1, 2) : 0;
    }

    /** Applies the sensor changes since the last request. */
    void poll() {
        for (int n = 0; n < IOS + RFS; n++) {
            boolean on = sensor[n];
            if (on == last[n])
                continue;
            last[n] = on;
            int mask = sensorMask(n);
            boolean button = n < IOS ? (io[n * IO + 2] & 1) != 0 : (rf[(n - IOS) * RF] & 3) == 3;
            boolean follow = n < IOS && (io[n * IO + 2] & 2) != 0;
            for (int i = 0; i < N; i++) {
                if ((mask >> i & 1) == 0 || !en(i))
                    continue;
                if (on) {
                    logSensorNo[i] = n;
                    logSensorTime[i] = ontime();
                }
                if (zone(i)) {
                    if (on && (active(i) || ethernal(i)))
                        setSt(i, true);
                } else if (on || follow) {
                    boolean to = on && !(button && (bits(i) & 1) != 0 && st(i));
                    setSt(i, to);
                    logUser(i, SENSOR, n, sensorName(n));
                }
            }
        }
    }

    /** 1 a sensor of entry i is triggered, 2 it has sensors and none is, 0 it has none. */
    int sensorState(int i) {
        int s = 0;
        for (int n = 0; n < IOS + RFS; n++)
            if ((sensorMask(n) >> i & 1) != 0) {
                if (sensor[n])
                    return 1;
                s = 2;
            }
        return s;
    }

    /** The entries a group sees: all for group 0, none for a disabled group. */
    int groupMask(int g) {
        if (g == 0)
            return 0xFFFF;
        if (!groupEnabled(g))
            return 0;
        return get(group, 32 + 2 * (g - 1), 2);
    }

    boolean groupEnabled(int g) {
        return g == 0 || (group[(g - 1) >> 3] >> ((g - 1) & 7) & 1) != 0;
    }

    /** Entry bits of R-CNFGST and R-STATUS: the R-CMND bits 0..3 and st at bit 4. */
    int entryBits(int i) {
        return bits(i) & 0x0F | (st(i) ? 0x10 : 0);
    }

    byte[] cnfgSt(int g) {
        byte[] o = new byte[CNFG];
        put(o, 0, groupMask(g), 2);
        o[2] = (byte) ((bat[0] & 1) | (power ? 2 : 0) | (battery ? 4 : 0) | (noShutdown ? 8 : 0));
        for (int i = 0; i < N; i++) {
            int b = 3 + 22 * i;
            o[b] = (byte) entryBits(i);
            System.arraycopy(cmnd, i * CMND + 22, o, b + 6, 16);
        }
        return o;
    }

    byte[] status(int i) {
        byte[] o = new byte[STATUS];
        put(o, 0, ontime(), 4);
        o[4] = (byte) entryBits(i);
        System.arraycopy(cmnd, i * CMND + 22, o, 10, 16);
        put(o, 26, logUserTime[i], 4);
        o[30] = (byte) logUserType[i];
        put(o, 31, logUserNo[i], 2);
        System.arraycopy(logUserName, i * 16, o, 33, 16);
        o[49] = (byte) logSensorNo[i];
        put(o, 50, logSensorTime[i], 4);
        o[54] = (byte) sensorState(i);
        int left = relayLeft(i, false);
        o[55] = (byte) (left >= 0 ? 1 : 0);
        put(o, 56, Math.max(left, 0), 4);
        return o;
    }

    // ---- command (3): rec, code, pass, cmd, key

    Reply command(byte[] p) {
        if (p.length != 10)
            return nok();
        byte[] u = sender(p);
        if (u == null || (u[2] & 0x10) != 0)
            return nok();
        int g = u[3] & 0xFF, cmd = p[8] & 0xFF, key = p[9] & 0xFF;
        if (!groupEnabled(g))
            return ok((byte) 5);
        int mask = groupMask(g);
        if (key == KEY_SYSTEM) {
            if (cmd > 3)
                return ok((byte) 6);
            int done = 0;
            for (int i = 0; i < N; i++) {
                if ((mask >> i & 1) == 0 || !en(i) || !zone(i))
                    continue;
                switch (cmd) {
                    case 0:
                        setActive(i, true);
                        break;
                    case 1:
                        if (ethernal(i))
                            continue;
                        setActive(i, false);
                        setSt(i, false);
                        break;
                    case 2:
                        if (!active(i) && !ethernal(i))
                            continue;
                        setSt(i, true);
                        break;
                    case 3:
                        if (!st[i])
                            continue;
                        setSt(i, false);
                        break;
                }
                logUser(i, u);
                done++;
            }
            return ok((byte) (done > 0 ? 0 : 2));
        }
        if (key >= N || cmd > 5)
            return ok((byte) 6);
        if ((mask >> key & 1) == 0)
            return nok();
        if (!en(key))
            return ok((byte) 1);
        if (zone(key) != cmd < 4)
            return ok((byte) 6);
        switch (cmd) {
            case 0:
                setActive(key, true);
                break;
            case 1:
                if (ethernal(key))
                    return ok((byte) 2);
                setActive(key, false);
                setSt(key, false);
                break;
            case 2:
            case 4:
                setSt(key, true);
                break;
            case 3:
            case 5:
                setSt(key, false);
                break;
        }
        logUser(key, u);
        return ok((byte) 0);
    }
}
