/*
 * Stand-in for the CR card reader (device types 4 and 5): one relay, one sensor input, four modes,
 * a 255-group enable bitmap, a 7-byte config and an access log. Protocol: shared/device/type4-5-cr.md,
 * checked against com.valdevio.tcont.CR (arg.java, log.java, manage.java, Backup_*.java).
 */
package panel;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;

public class CrPanel extends Panel {
    public static final int NORMAL = 0, FREE = 1, LOCK = 2, ACTIVE = 3;
    /** Log user numbers the app names: unknown user, master, sensor. */
    static final int LOG_MASTER = 510;
    static final int LOG_MAX = 500, LOG_PAGE = 50;

    /** The group enable bitmap (req 5, backup area 1): bit i = group i+1, LSB first. */
    public byte[] groups;
    /** The config as it goes on the wire (req 25, backup area 2): !doubleState, !relInversed, !sensor, relTime u32 (0.1 s). */
    public byte[] cnfg;
    /** 0 normal, 1 free (no group check), 2 lock, 3 active (relay held on). */
    public int mode;
    /** The sensor input, as status (4) reports it: 0 or 1. */
    public int sensor;
    boolean relayOn;
    /** When a timed relay pulse ends (ms), 0 for no timer. */
    long relayUntil;
    /** The moment the clock (ontime, log times) counts from. */
    long boot;
    /** The last event that status reports: time (s, 0 none), user type, user number, code, name. */
    int timeLog, typeLog, unoLog;
    byte[] codeLog, nameLog;
    /** Log records of 20 bytes, oldest first; logFirst is the sequence number of the first. */
    ArrayList<byte[]> log;
    int logFirst;
    /** False for a reader without logging: the log (29) answers WRONG. */
    public boolean logging = true;

    public CrPanel(int type, String name, int serial, int code, int pass) {
        super(type, name, serial, code, pass);
    }

    @Override
    protected void factoryReset() {
        super.factoryReset();
        groups = new byte[32];
        groups[0] = 0x07; // groups 1-3
        cnfg = new byte[7];
        cnfg[0] = 1; // not double state
        cnfg[1] = 1; // relay not inversed
        cnfg[2] = 0; // sensor on
        put(cnfg, 3, 30, 4); // 3.0 s
        mode = NORMAL;
        sensor = 0;
        relayOn = false;
        relayUntil = 0;
        boot = System.currentTimeMillis() - 2 * 3600_000L; // on for two hours
        timeLog = typeLog = unoLog = 0;
        codeLog = new byte[6];
        nameLog = new byte[16];
        log = new ArrayList<>();
        logFirst = 0;
        addUser(0, 0, 0, 2, 2222, "Manager");
        addUser(1, 3, 1, 5301234, 0, "Ali card");
        addUser(2, 4, 2, 4321, 0, "Sara pin");
        addUser(3, 2, 1, 0x12AB34, 0, "Gate remote");
        addUser(4, 0, 1, 3, 3333, "Reza");
        event(user(1), 30 * 60);
        event(user(2), 90 * 60);
    }

    void addUser(int rec, int t, int group, int code, int pass, String name) {
        byte[] u = new byte[REC];
        put(u, 0, rec, 2);
        u[2] = (byte) (t << 5);
        u[3] = (byte) group;
        boolean id = t == 3 || t == 4;
        put(u, 4, code, id ? 4 : 3);
        if (t == 2)
            Arrays.fill(u, 7, 10, (byte) 0);
        else if (id)
            put(u, 8, pass, 2);
        else
            put(u, 7, pass, 3);
        byte[] n = name.getBytes(StandardCharsets.ISO_8859_1);
        System.arraycopy(n, 0, u, 10, Math.min(15, n.length));
        System.arraycopy(u, 0, users, rec * REC, REC);
    }

    int now() {
        return (int) Math.max(1, (System.currentTimeMillis() - boot) / 1000);
    }

    /** A relay event by this user (a record, or the master) at the panel time t (s): status and log. */
    public synchronized void event(byte[] u, int t) {
        int rec = get(u, 0, 2), ut = (u[2] & 0xFF) >> 5;
        timeLog = t;
        typeLog = rec == MASTER ? 0 : ut;
        unoLog = rec;
        Arrays.fill(codeLog, (byte) 0);
        if (rec != MASTER)
            System.arraycopy(u, 4, codeLog, 0, ut == 3 || ut == 4 ? 4 : 3);
        System.arraycopy(u, 10, nameLog, 0, 16);
        byte[] r = new byte[20];
        put(r, 0, (t / 60 & 0xFFFFF) | (typeLog & 7) << 20 | (rec == MASTER ? LOG_MASTER : rec) << 23, 4);
        System.arraycopy(u, 10, r, 4, 16);
        log.add(r);
        if (log.size() > LOG_MAX) {
            log.remove(0);
            logFirst++;
        }
    }

    boolean relay() {
        if (mode == ACTIVE)
            return true;
        if (relayOn && relayUntil != 0 && System.currentTimeMillis() >= relayUntil)
            relayOn = false;
        return relayOn;
    }

    @Override
    protected Reply device(int req, byte[] p) {
        switch (req) {
            case 3:
                return p.length == 9 ? command(p, p[8] & 0xFF) : nok();
            case 4: {
                byte[] o = new byte[40];
                boolean on = relay();
                put(o, 0, now(), 4);
                o[4] = (byte) mode;
                put(o, 5, timeLog, 4);
                o[9] = (byte) typeLog;
                put(o, 10, unoLog, 2);
                System.arraycopy(codeLog, 0, o, 12, 6);
                System.arraycopy(nameLog, 0, o, 18, 16);
                o[34] = (byte) sensor;
                o[35] = (byte) (on ? 1 : 0);
                long left = on && relayUntil != 0 && mode != ACTIVE ? (relayUntil - System.currentTimeMillis() + 99) / 100 : 0;
                put(o, 36, (int) left, 4);
                return ok(o);
            }
            case 5:
                if (p.length == 0)
                    return ok(groups.clone());
                if (p.length == 32) {
                    System.arraycopy(p, 0, groups, 0, 32);
                    return ok();
                }
                return nok();
            case 25:
                if (p.length == 0)
                    return ok(cnfg.clone());
                if (p.length == 7) {
                    System.arraycopy(p, 0, cnfg, 0, 7);
                    return ok();
                }
                return nok();
            case 29:
                if (!logging)
                    return wrong();
                return p.length == 2 ? readLog(get(p, 0, 2)) : nok();
        }
        return super.device(req, p);
    }

    /** Command (3): 0 trigger the relay, 1 relay off, 2..5 set mode 0..3. Result byte as the app reads it. */
    Reply command(byte[] p, int cmd) {
        if (cmd > 5)
            return nok();
        int rec = get(p, 0, 2);
        byte[] u;
        if (rec == MASTER) {
            u = sender(p);
            if (u == null)
                return ok((byte) 1);
        } else {
            if (rec >= USERS || free(rec))
                return ok((byte) 1);
            u = user(rec);
            if ((u[2] & 0xE0) != 0 || get(u, 4, 3) != get(p, 2, 3) || get(u, 7, 3) != get(p, 5, 3))
                return ok((byte) 1);
            if ((u[2] & 0x10) != 0)
                return ok((byte) 2);
        }
        int g = u[3] & 0xFF;
        if (cmd >= 2) {
            if (rec != MASTER && g != 0)
                return ok((byte) 3);
            mode = cmd - 2;
            if (mode == LOCK || mode == ACTIVE)
                relayOn = false;
            return ok((byte) 0);
        }
        if (rec != MASTER && g != 0 && mode != FREE && (groups[(g - 1) / 8] >> (g - 1) % 8 & 1) == 0)
            return ok((byte) 3);
        if (mode == LOCK || mode == ACTIVE)
            return ok((byte) 4);
        if (cmd == 1) {
            relayOn = false;
            return ok((byte) 0);
        }
        if (cnfg[0] == 0) { // double state: toggle
            relayOn = !relay();
            relayUntil = 0;
        } else {
            relayOn = true;
            relayUntil = System.currentTimeMillis() + 100L * get(cnfg, 3, 4);
        }
        event(u, now());
        return ok((byte) 0);
    }

    /** Log (29): from sequence index i (0xFFFF = the oldest kept), up to LOG_PAGE records. */
    Reply readLog(int i) {
        int end = logFirst + log.size(), s;
        if (i == 0xFFFF)
            s = logFirst;
        else
            s = end - ((end - i) & 0x7FFF);
        s = Math.max(s, logFirst);
        int n = Math.min(LOG_PAGE, end - s);
        byte[] o = new byte[7 + 20 * n];
        put(o, 0, (s + n) & 0x7FFF, 2);
        o[2] = (byte) n;
        put(o, 3, now(), 4);
        for (int k = 0; k < n; k++)
            System.arraycopy(log.get(s - logFirst + k), 0, o, 7 + 20 * k, 20);
        return ok(o);
    }

    @Override
    protected byte[] area(int t) {
        switch (t) {
            case 1: return groups;
            case 2: return cnfg;
        }
        return super.area(t);
    }
}
