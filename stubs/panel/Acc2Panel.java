/*
 * Stand-in for a type 2 (Acc2, access control) panel: 16 commands, 18 I/O lines, 16 RF slots,
 * 16 card readers, the group table, the settings flags and the event log
 * (shared/device/type2-acc2.md; the app's Acc2/arg.java is the authority for every layout).
 */
package panel;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Acc2Panel extends Panel {
    public static final int CMNDS = 16, IOS = 18, RFS = 16, CRS = 16, GROUP_BYTES = 542;
    /** The most log records one reply (29) carries, and the most the panel keeps. */
    static final int LOG_BATCH = 40, LOG_KEEP = 1000;
    /** Status (4) kind of an event run by an I/O sensor; the log (29) shows every kind >= 15 as 15. */
    static final int KIND_SENSOR = 240;

    /** One thing that happened: a command run or a mode change, by whom and when. */
    static final class Event {
        int seq, time, kind, cmnd, rec;
        byte[] code = new byte[6], name = new byte[16];
    }

    /** Commands: the 27-byte record of req 20 (flags: mode b0-1, doubleState b2, en b3, ...). */
    public byte[][] cmnd;
    public boolean[] on;
    long[] onAt;
    /** I/O lines (req 21), RF slots (req 22), card readers (req 23): their stored records. */
    public byte[][] io, rf, cr;
    /** The group table (req 5), 542 bytes as the app sends it. */
    public byte[] groups;
    /** The special settings (req 11): flags (gsm b1, buzzer b2, b3 = NOT relay-inverted), 3 more bytes. */
    public byte[] setting;
    /** False for a panel whose firmware keeps no event log: it answers the log (29) WRONG. */
    public boolean logging = true;
    List<Event> log;
    int logSeq;
    long t0;
    /** The level of each I/O line (true = high): what a test sets to make a sensor active or idle. */
    public boolean[] input;
    boolean[] seen;

    public Acc2Panel(int type, String name, int serial, int code, int pass) {
        super(type, name, serial, code, pass);
    }

    @Override
    protected void factoryReset() {
        super.factoryReset();
        if (input == null)
            input = new boolean[IOS];
        t0 = System.currentTimeMillis() - 3600_000L;
        cmnd = new byte[CMNDS][27];
        on = new boolean[CMNDS];
        onAt = new long[CMNDS];
        io = new byte[IOS][12];
        rf = new byte[RFS][12];
        cr = new byte[CRS][11];
        groups = new byte[GROUP_BYTES];
        setting = new byte[] {(byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF};
        log = new ArrayList<>();
        logSeq = 0;

        command(0, 0x28, "Main door");         // single-state, enabled, call; phone slot 1 = user 3
        put(cmnd[0], 1, 3, 2);
        command(1, 0x0C, "Parking gate");      // two-state, enabled
        command(2, 0x0C, "Lights");            // two-state, enabled, on
        command(3, 0x0A, "Back door");         // single-state, enabled, mode 2 (lock)
        on[2] = true;

        io[0][0] = 0x12;                       // I1: sensor, enabled, active high, runs command 1
        io[0][1] = 0x01;
        io[1][0] = 0x13;                       // I2: wiegand, enabled, command 1, 26-bit
        io[15][0] = 0x11;                      // IO12: relay, enabled, follows command 3
        put(io[15], 1, 1 << 2, 2);
        io[16][0] = 0x11;                      // RELAY1: relay, enabled, command 1, 3.0 s on
        put(io[16], 1, 1 << 0, 2);
        put(io[16], 3, 30, 4);
        io[17][0] = 0x11;                      // RELAY2: relay, enabled, follows command 2
        put(io[17], 1, 1 << 1, 2);

        rf[0][0] = 0x05;                       // RF1: relay module, enabled, command 3
        put(rf[0], 2, 1 << 2, 2);
        rf[0][8] = 30;
        put(rf[0], 9, ownCode(0), 3);
        rf[1][0] = 0x06;                       // RF2: sensor, enabled, runs command 2 on
        put(rf[1], 2, 1, 2);
        rf[1][8] = 30;
        put(rf[1], 9, 0x5A3C01, 3);

        cr[0][0] = 0x40;                       // reader 1: enabled, command 1, relay 3.0 s
        put(cr[0], 1, 30, 4);
        cr[0][5] = 0x20;
        cr[0][8] = 0x20;

        groups[0] = 0x03;                      // groups 1 and 2 enabled
        groups[32] = 0x07;                     // group 1: commands 1-3
        groups[34] = 0x0F;                     // group 2: commands 1-4

        user(0, 0x00, "Guard", 2, 3, 2222, 3); // app user, code 2, pass 2222
        user(1, 0x60, "Card 1", 1234567, 4, 0, 2);
        user(2, 0x20, "Phone 1", 0, 0, 0, 0);  // mobile user, runs command 1
        System.arraycopy(new byte[] {(byte) 0x98, (byte) 0x91, 0x23, 0x45, 0x67, (byte) 0x89}, 0, users, 2 * REC + 4, 6);

        event(900, 0, 0, MASTER, master);
        event(2400, 0, 2, 0, user(0));

        seen = new boolean[IOS];
        for (int k = 0; k < IOS; k++)
            seen[k] = active(k);
    }

    void command(int i, int flags, String n) {
        cmnd[i][0] = (byte) flags;
        System.arraycopy(n.getBytes(StandardCharsets.ISO_8859_1), 0, cmnd[i], 11, Math.min(15, n.length()));
    }

    void user(int rec, int head, String n, int code, int codeLen, int pass, int passLen) {
        int o = rec * REC;
        Arrays.fill(users, o, o + REC, (byte) 0);
        put(users, o, rec, 2);
        users[o + 2] = (byte) head;
        users[o + 3] = 1;
        if (codeLen > 0)
            put(users, o + 4, code, codeLen);
        if (passLen > 0)
            put(users, o + 4 + codeLen, pass, passLen);
        System.arraycopy(n.getBytes(StandardCharsets.ISO_8859_1), 0, users, o + 10, Math.min(15, n.length()));
    }

    /** The code the panel gives the RF relay module of slot i. */
    int ownCode(int i) {
        return (serial * 31 + i + 1) & 0xFFFFFF;
    }

    int now() {
        return (int) ((System.currentTimeMillis() - t0) / 1000);
    }

    @Override
    protected Reply device(int req, byte[] p) {
        sense();
        switch (req) {
            case 3:
                return p.length == 10 ? run(p) : nok();
            case 4:
                return p.length == 1 && (p[0] & 0xFF) < CMNDS ? status(p[0] & 0xFF) : nok();
            case 5:
                if (p.length == 0)
                    return ok(groups.clone());
                if (p.length == GROUP_BYTES) {
                    System.arraycopy(p, 0, groups, 0, GROUP_BYTES);
                    return ok();
                }
                return nok();
            case 11:
                if (p.length == 0)
                    return ok(setting.clone());
                if (p.length == 6 && secured(p)) {
                    System.arraycopy(p, 2, setting, 0, 4);
                    return ok();
                }
                return nok();
            case 20:
                return record(cmnd, p);
            case 21:
                if (p.length == 13 && (p[1] & 0x0F) > 4)
                    return nok();
                Reply r = record(io, p);
                if (p.length == 13 && r.res == OK)
                    seen[p[0] & 0xFF] = active(p[0] & 0xFF);
                return r;
            case 22:
                return p.length == 13 ? saveRf(p) : record(rf, p);
            case 23:
                return record(cr, p);
            case 24:
                return p.length == 1 ? config(p[0] & 0xFF) : nok();
            case 27:
                if (p.length != 1 || (p[0] & 0xFF) >= RFS)
                    return nok();
                byte[] s = rf[p[0] & 0xFF];
                return ok((byte) ((s[0] & 0x07) == 0x05 ? 0 : 1));
            case 29:
                if (!logging)
                    break;
                return p.length == 2 ? readLog(get(p, 0, 2)) : nok();
        }
        return super.device(req, p);
    }

    /** Get `[idx]` returns record idx; set `[idx]` + record stores it. */
    Reply record(byte[][] table, byte[] p) {
        if (p.length == 0 || (p[0] & 0xFF) >= table.length)
            return nok();
        byte[] t = table[p[0] & 0xFF];
        if (p.length == 1)
            return ok(t.clone());
        if (p.length != 1 + t.length)
            return nok();
        System.arraycopy(p, 1, t, 0, t.length);
        return ok();
    }

    Reply saveRf(byte[] p) {
        int i = p[0] & 0xFF;
        if (i >= RFS)
            return nok();
        byte[] s = Arrays.copyOfRange(p, 1, 13);
        int t = s[0] & 0x03;
        if (t != 0 && get(s, 9, 3) == 0) {
            int c = t == 1 ? ownCode(i) : learnedCode();
            if (c <= 0)
                return ok((byte) 2);
            put(s, 9, c, 3);
        }
        if (t != 0)
            for (int j = 0; j < RFS; j++)
                if (j != i && (rf[j][0] & 0x03) != 0 && get(rf[j], 9, 3) == get(s, 9, 3))
                    return ok((byte) 1);
        rf[i] = s;
        return ok((byte) 0);
    }

    boolean enabled(int c) {
        return (cmnd[c][0] & 0x08) != 0;
    }

    boolean doubleState(int c) {
        return (cmnd[c][0] & 0x04) != 0;
    }

    /** Whether a user of this group may run command c: group 0 all, group g as row g-1 of the table. */
    boolean allowed(int group, int c) {
        if (group == 0)
            return true;
        int g = group - 1;
        return (groups[g / 8] >> g % 8 & 1) != 0 && (groups[32 + 2 * g + c / 8] >> c % 8 & 1) != 0;
    }

    Reply config(int group) {
        byte[] o = new byte[354];
        int mask = 0;
        for (int i = 0; i < CMNDS; i++) {
            if (allowed(group, i))
                mask |= 1 << i;
            int b = 2 + 22 * i;
            o[b] = cmnd[i][0];
            o[b + 1] = (byte) (isOn(i) ? 1 : 0);
            System.arraycopy(cmnd[i], 11, o, b + 2, 16);
            Event e = last(i);
            put(o, b + 18, e == null ? 0 : e.seq + 1, 4);
        }
        put(o, 0, mask, 2);
        return ok(o);
    }

    /** Command (3): head of 8, then op (0 on, 1 off, 2..5 mode 0..3) and the command. */
    Reply run(byte[] p) {
        byte[] u = sender(p);
        int op = p[8] & 0xFF, c = p[9] & 0xFF;
        if (u == null || op > 5 || c >= CMNDS)
            return nok();
        int rec = get(u, 0, 2);
        boolean manager = rec == MASTER || u[3] == 0;
        if ((u[2] & 0x10) != 0 || !allowed(u[3] & 0xFF, c) || op >= 2 && !manager)
            return ok((byte) 0x08);
        if (op < 2 && (cmnd[c][0] & 0x03) == 2)
            return ok((byte) 0x04);
        if (!enabled(c))
            return ok((byte) 0x00);
        if (op >= 2)
            cmnd[c][0] = (byte) (cmnd[c][0] & ~0x03 | op - 2);
        else
            set(c, op == 0);
        event(now(), 0, c, rec, u);
        return ok((byte) 0x01);
    }

    void set(int c, boolean turnOn) {
        on[c] = turnOn;
        if (turnOn)
            onAt[c] = System.currentTimeMillis();
    }

    public synchronized void event(int time, int kind, int c, int rec, byte[] u) {
        Event e = new Event();
        e.seq = logSeq++;
        e.time = time;
        e.kind = kind;
        e.cmnd = c;
        e.rec = rec;
        if (u != null) {
            System.arraycopy(u, 4, e.code, 0, (u[2] & 0xE0) == 0 ? 3 : 6);
            System.arraycopy(u, 10, e.name, 0, 16);
        }
        log.add(e);
        if (log.size() > LOG_KEEP)
            log.remove(0);
    }

    Event last(int c) {
        for (int k = log.size() - 1; k >= 0; k--)
            if (log.get(k).cmnd == c)
                return log.get(k);
        return null;
    }

    /** Whether I/O line k is an enabled sensor that is active now. */
    boolean active(int k) {
        byte[] s = io[k];
        int t = s[0] & 0x0F;
        return (s[0] & 0x10) != 0 && (t == 2 || t == 4) && input[k] == ((s[1] & 1) != 0);
    }

    /** Runs the commands of the sensors whose input changed since the last request. */
    void sense() {
        for (int k = 0; k < IOS; k++) {
            boolean a = active(k);
            if (a == seen[k])
                continue;
            seen[k] = a;
            int c = io[k][2] & 0x0F;
            boolean turnOn = (io[k][2] & 0xFF) < 16;
            if (!a) {
                if ((io[k][1] & 2) == 0)
                    continue;
                turnOn = !turnOn;
            }
            if (!enabled(c) || (cmnd[c][0] & 0x03) == 2)
                continue;
            set(c, turnOn);
            event(now(), KIND_SENSOR, c, k, null);
        }
    }

    /** The relay on time, in tenths, of relay line k, or -1 if it is not a relay. */
    int ton(int k) {
        return (io[k][0] & 0x1F) == 0x11 ? get(io[k], 3, 4) : -1;
    }

    /** Tenths left of command c's pulse on relay k (ton > 0), or -1 when not energised. */
    int relayLeft(int k, int c) {
        int t = ton(k);
        if (t < 0 || (get(io[k], 1, 2) >> c & 1) == 0 || !enabled(c) || !on[c])
            return -1;
        if (t == 0)
            return doubleState(c) ? 0 : -1;
        long left = onAt[c] + t * 100L - System.currentTimeMillis();
        return left > 0 ? (int) ((left + 99) / 100) : -1;
    }

    boolean isOn(int c) {
        if (doubleState(c))
            return on[c];
        for (int k = 0; k < IOS; k++)
            if (relayLeft(k, c) > 0)
                return true;
        return false;
    }

    Reply status(int c) {
        byte[] o = new byte[58];
        put(o, 0, now(), 4);
        o[4] = (byte) (enabled(c) ? 1 : 0);
        o[5] = (byte) (isOn(c) ? 1 : 0);
        o[6] = (byte) (cmnd[c][0] & 0x03);
        System.arraycopy(cmnd[c], 11, o, 7, 16);
        Event e = last(c);
        if (e != null) {
            put(o, 23, e.time, 4);
            o[27] = (byte) e.kind;
            put(o, 28, e.rec, 2);
            System.arraycopy(e.code, 0, o, 30, 6);
            System.arraycopy(e.name, 0, o, 36, 16);
        }
        for (int k = 0; k < IOS; k++) {
            int t = io[k][0] & 0x0F;
            if ((io[k][0] & 0x10) != 0 && (t == 2 || t == 4) && (io[k][2] & 0x0F) == c) {
                o[52] = (byte) (active(k) ? 1 : 2);
                break;
            }
        }
        int left = -1;
        for (int k = 0; k < IOS; k++)
            left = Math.max(left, relayLeft(k, c));
        o[53] = (byte) (left >= 0 ? 1 : 0);
        put(o, 54, Math.max(left, 0), 4);
        return ok(o);
    }

    /** Log (29): the records from recNo on (FFFF: from the oldest kept), oldest first. */
    Reply readLog(int from) {
        int oldest = log.isEmpty() ? logSeq : log.get(0).seq, start;
        if (from == 0xFFFF)
            start = oldest;
        else
            start = Math.max(oldest, logSeq - Math.floorMod(logSeq - from, 0xFFFF));
        int n = Math.min(LOG_BATCH, logSeq - start);
        byte[] o = new byte[7 + 21 * n];
        put(o, 0, (start + n) % 0xFFFF, 2);
        o[2] = (byte) n;
        put(o, 3, now(), 4);
        for (int i = 0; i < n; i++) {
            Event e = log.get(start - oldest + i);
            int b = 7 + 21 * i, user = e.kind >= 15 ? e.rec : e.rec == MASTER ? 4000 : e.rec;
            o[b] = (byte) (e.cmnd | Math.min(e.kind, 15) << 4);
            put(o, b + 1, (e.time / 60 & 0xFFFFF) | user << 20, 4);
            System.arraycopy(e.name, 0, o, b + 5, 16);
        }
        return ok(o);
    }
}
