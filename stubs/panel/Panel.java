/*
 * Stand-in for the hardware control panel (a device this project does not have). It is not the
 * panel's firmware: a plain UDP server on this machine that speaks the app's frame
 * (shared/device/README.md) and keeps its state in memory, so that every answer comes from what it
 * holds and what it was sent. This class holds the frame and the requests that every type shares;
 * one subclass per device type adds that type's requests.
 *
 * Start: java -cp target/test-classes panel.Panel TYPE [NAME [SERIAL [MASTER_CODE [MASTER_PASS]]]]
 */
package panel;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

public class Panel {
    public static final int OK = 0, SERIAL_ERR = 1, WRONG = 2, NOK = 3;
    public static final int PORT = 4000, MASTER = 10000, REC = 26;
    /** User slots: slot i holds recNo i. */
    public static final int USERS = 200;

    /** A reply: the result byte and the payload. */
    public static final class Reply {
        final int res;
        final byte[] data;

        Reply(int res, byte[] data) {
            this.res = res;
            this.data = data;
        }
    }

    public static Reply ok(byte... data) {
        return new Reply(OK, data);
    }

    public static Reply nok() {
        return new Reply(NOK, new byte[0]);
    }

    public static Reply wrong() {
        return new Reply(WRONG, new byte[0]);
    }

    final int type, startSerial, startCode, startPass;
    final String startName;
    public byte[] name = new byte[16];
    public int serial;
    /** The master record, recNo 10000, group 0, type app. */
    public byte[] master = new byte[REC];
    /** Users, USERS records of 26 bytes; an erased record is recNo + 24 x FF. */
    public byte[] users = new byte[USERS * REC];
    public byte[] wifiPass = new byte[16];
    /** The nine general switches of the settings page. */
    public byte[] flags = new byte[9];
    /** The card or ID that lies on a reader now: what a card read (26) returns. */
    public int card;
    /** The code that a remote sends now, 0 for none: what the panel learns. */
    public int remote;
    public int gsmStatus, antenna, balance, restarts, gsmRestarts;
    public byte[] gsmPin = new byte[8];
    /** A credit request (GSM 1) that the panel still works on: a second one is refused as busy. */
    public boolean creditPending;

    /** A request code that is answered NOK once, as by a panel that fails an exchange; -1 for none. */
    public volatile int refuse = -1;

    DatagramSocket sock;
    Thread thread;

    public Panel(int type, String name, int serial, int code, int pass) {
        this.type = type;
        startName = name;
        startSerial = serial;
        startCode = code;
        startPass = pass;
        factoryReset();
    }

    /** A panel of the given type: Acc2 (2), sec2 (3), CR (4, 5), Gsec (6); any other type has only the shared requests. */
    public static Panel create(int type, String name, int serial, int code, int pass) {
        switch (type) {
            case 2: return new Acc2Panel(type, name, serial, code, pass);
            case 3: return new Sec2Panel(type, name, serial, code, pass);
            case 4: case 5: return new CrPanel(type, name, serial, code, pass);
            case 6: return new GsecPanel(type, name, serial, code, pass);
        }
        return new Panel(type, name, serial, code, pass);
    }

    /** Back to the start state: what the start options give, and nothing else. */
    protected void factoryReset() {
        Arrays.fill(name, (byte) 0);
        byte[] n = startName.getBytes(StandardCharsets.ISO_8859_1);
        System.arraycopy(n, 0, name, 0, Math.min(15, n.length));
        serial = startSerial;
        Arrays.fill(master, (byte) 0);
        put(master, 0, MASTER, 2);
        put(master, 4, startCode, 3);
        put(master, 7, startPass, 3);
        System.arraycopy("MASTER".getBytes(StandardCharsets.ISO_8859_1), 0, master, 10, 6);
        for (int i = 0; i < USERS; i++)
            erase(i);
        Arrays.fill(wifiPass, (byte) 0);
        Arrays.fill(flags, (byte) 0);
        Arrays.fill(gsmPin, (byte) 0);
        gsmStatus = 6;
        antenna = 18;
        balance = 125000;
        creditPending = false;
    }

    public void start() throws IOException {
        start(PORT);
    }

    public void start(int port) throws IOException {
        sock = new DatagramSocket(port, InetAddress.getByName(System.getProperty("tcont.device.ip", "127.0.0.1")));
        thread = new Thread(this::serve, "panel");
        thread.setDaemon(true);
        thread.start();
    }

    public void stop() {
        sock.close();
        try {
            thread.join(1000);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    void serve() {
        byte[] b = new byte[2000];
        while (!sock.isClosed()) {
            DatagramPacket p = new DatagramPacket(b, b.length);
            try {
                sock.receive(p);
                byte[] reply = frame(Arrays.copyOf(b, p.getLength()));
                if (reply != null)
                    sock.send(new DatagramPacket(reply, reply.length, p.getSocketAddress()));
            } catch (SocketException e) {
                return;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /** Checks one request frame and builds its reply frame; null for a frame that is not one. */
    synchronized byte[] frame(byte[] f) {
        if (f.length < 10)
            return null;
        int len = get(f, 6, 2);
        if (len != f.length - 10 || get(f, 8, 2) != checksum(f))
            return null;
        int s = get(f, 0, 4), req = f[5] & 0xFF;
        Reply r = s != 0 && s != serial ? new Reply(SERIAL_ERR, new byte[0])
                : req == refuse ? nok() : handle(req, Arrays.copyOfRange(f, 10, f.length));
        if (req == refuse)
            refuse = -1;
        byte[] o = new byte[10 + r.data.length];
        System.arraycopy(f, 0, o, 0, 4);
        o[4] = (byte) r.res;
        o[5] = f[5];
        put(o, 6, r.data.length, 2);
        System.arraycopy(r.data, 0, o, 10, r.data.length);
        put(o, 8, checksum(o), 2);
        return o;
    }

    static int checksum(byte[] f) {
        int cs = 0;
        for (int i = 0; i < f.length; i++)
            if (i != 8 && i != 9)
                cs += f[i] & 0xFF;
        return cs & 0xFFFF;
    }

    /** The shared requests; anything else goes to the type's own handler. */
    protected Reply handle(int req, byte[] p) {
        switch (req) {
            case 0:
                if (p.length == 0) {
                    byte[] o = new byte[22];
                    o[0] = 1;
                    o[1] = (byte) type;
                    put(o, 2, serial, 4);
                    System.arraycopy(name, 0, o, 6, 16);
                    return ok(o);
                }
                if (p.length == 2 && secured(p))
                    return ok(flags.clone());
                break;
            case 1:
                return deviceSet(p);
            case 2:
                return login(p);
            case 6:
                return saveUser(p);
            case 7:
                return p.length == 3 ? listUsers(get(p, 0, 2), p[2] & 0xFF) : nok();
            case 8:
                for (int i = 0; i < USERS; i++)
                    if (free(i))
                        return ok((byte) i, (byte) (i >> 8));
                return ok((byte) 0xFF, (byte) 0xFF);
            case 9:
                return deleteUsers(p);
            case 10:
                return gsm(p);
            case 11:
                if (p.length == 4 && p[0] == 'D' && p[1] == (byte) 0x98 && p[2] == '2' && p[3] == 'i') {
                    restarts++;
                    return ok();
                }
                if (p.length == 4 && p[0] == 'E' && p[1] == 'x' && p[2] == '0' && p[3] == '%') {
                    factoryReset();
                    return ok();
                }
                break;
            case 26:
                if (p.length == 2) {
                    byte[] o = new byte[4];
                    put(o, 0, card, 4);
                    return ok(o);
                }
                break;
            case 31:
                return backup(p);
        }
        return device(req, p);
    }

    /** The type's own requests. */
    protected Reply device(int req, byte[] p) {
        return wrong();
    }

    static boolean secured(byte[] p) {
        return p[0] == 'D' && p[1] == (byte) 0x92;
    }

    Reply deviceSet(byte[] p) {
        if (p.length == 16) {
            System.arraycopy(p, 0, name, 0, 16);
            return ok();
        }
        if (p.length < 2 || !secured(p))
            return nok();
        switch (p.length) {
            case 5:
                put(master, 7, get(p, 2, 3), 3);
                return ok();
            case 6:
                serial = get(p, 2, 4);
                return ok();
            case 11:
                System.arraycopy(p, 2, flags, 0, 9);
                return ok();
            case 18:
                System.arraycopy(p, 2, wifiPass, 0, 16);
                return ok();
        }
        return nok();
    }

    Reply login(byte[] p) {
        if (p.length != 6)
            return nok();
        byte[] u = appUser(get(p, 0, 3), get(p, 3, 3));
        if (u == null)
            return nok();
        byte[] o = Arrays.copyOf(u, 27);
        o[26] = 1;
        return ok(o);
    }

    /** The app user (or the master) with this code and password, or null. */
    protected byte[] appUser(int code, int pass) {
        if (get(master, 4, 3) == code && get(master, 7, 3) == pass)
            return master.clone();
        for (int i = 0; i < USERS; i++) {
            byte[] u = user(i);
            if ((u[2] & 0xE0) == 0 && get(u, 4, 3) == code && get(u, 7, 3) == pass)
                return u;
        }
        return null;
    }

    /**
     * The sender of a command (3), from its 8-byte head: the master sends rec 10000 with code and
     * password 0; a user sends its record number, code and password. Null for no valid user.
     */
    protected byte[] sender(byte[] p) {
        int rec = get(p, 0, 2), code = get(p, 2, 3), pass = get(p, 5, 3);
        if (rec == MASTER)
            return code == 0 && pass == 0 || code == get(master, 4, 3) && pass == get(master, 7, 3) ? master.clone() : null;
        if (rec >= USERS)
            return null;
        byte[] u = user(rec);
        return (u[2] & 0xE0) == 0 && get(u, 4, 3) == code && get(u, 7, 3) == pass ? u : null;
    }

    public byte[] user(int recNo) {
        return Arrays.copyOfRange(users, recNo * REC, recNo * REC + REC);
    }

    public boolean free(int recNo) {
        return (users[recNo * REC + 2] & 0xE0) == 0xE0;
    }

    void erase(int recNo) {
        Arrays.fill(users, recNo * REC, recNo * REC + REC, (byte) 0xFF);
        put(users, recNo * REC, recNo, 2);
    }

    /** How many bytes of the code field tell two users of a type apart. */
    static int codeLength(int type) {
        switch (type) {
            case 1: return 5;
            case 3: case 4: return 4;
        }
        return 3;
    }

    Reply saveUser(byte[] p) {
        if (p.length != REC)
            return nok();
        int rec = get(p, 0, 2);
        if (rec >= USERS)
            return ok((byte) 2);
        int t = (p[2] & 0xFF) >> 5;
        if (t == 2 && get(p, 4, 3) == 0xFFFFFF) {
            int code = learnedCode();
            if (code < 0)
                return ok((byte) 3);
            put(p, 4, code, 3);
        }
        for (int i = 0; i < USERS; i++)
            if (i != rec && !free(i) && ((users[i * REC + 2] & 0xFF) >> 5) == t
                    && Arrays.equals(users, i * REC + 4, i * REC + 4 + codeLength(t), p, 4, 4 + codeLength(t)))
                return ok((byte) 1);
        System.arraycopy(p, 0, users, rec * REC, REC);
        return ok(user(rec));
    }

    /** A remote's code that the panel has just received by radio, or -1 for none. */
    protected int learnedCode() {
        return remote == 0 ? -1 : remote & 0xFFFFFF;
    }

    Reply listUsers(int start, int t) {
        byte[] o = new byte[40 * REC];
        int n = 0;
        for (int i = start; i < USERS && n < 40; i++)
            if (!free(i) && ((users[i * REC + 2] & 0xFF) >> 5) == t)
                System.arraycopy(users, i * REC, o, REC * n++, REC);
        return ok(Arrays.copyOf(o, n * REC));
    }

    Reply deleteUsers(byte[] p) {
        if (p.length == 3 && p[0] == 0) {
            int rec = get(p, 1, 2);
            if (rec >= USERS)
                return nok();
            erase(rec);
            return ok();
        }
        if (p.length == 2 && p[0] == 1) {
            for (int i = 0; i < USERS; i++)
                if (!free(i) && users[i * REC + 3] == p[1])
                    erase(i);
            return ok();
        }
        if (p.length == 3 && p[0] == 2) {
            for (int i = 0; i < USERS; i++)
                if (!free(i) && users[i * REC + 3] != 0 && ((users[i * REC + 2] & 0xFF) >> 5) == (p[2] & 0xFF))
                    erase(i);
            return ok();
        }
        return nok();
    }

    Reply gsm(byte[] p) {
        if (p.length == 0)
            return nok();
        switch (p[0]) {
            case 0:
                int st = gsmStatus;
                if (gsmStatus == 2)
                    gsmStatus = 6;
                return ok((byte) st, (byte) (st == 0 || st == 3 ? 0 : antenna));
            case 1:
                if (gsmStatus != 6)
                    return ok((byte) 2);
                if (creditPending)
                    return ok((byte) 1);
                creditPending = true;
                return ok((byte) 0);
            case 2:
                if (!creditPending)
                    return nok();
                creditPending = false;
                byte[] o = new byte[4];
                put(o, 0, balance, 4);
                return ok(o);
            case 3:
                if (p.length != 10)
                    return nok();
                System.arraycopy(p, 1, gsmPin, 0, 8);
                return ok();
            case 4:
                gsmRestarts++;
                gsmStatus = 2;
                creditPending = false;
                return ok();
        }
        return nok();
    }

    /**
     * The memory areas that backup (31) reads and writes, by data type; null where the type has
     * none. Area t lies at address t * 0x10000. Writes go into the live state.
     */
    protected byte[] area(int t) {
        return t == 0 ? users : null;
    }

    Reply backup(byte[] p) {
        if (p.length == 1) {
            byte[] a = area(p[0] & 0xFF);
            if (a == null)
                return nok();
            byte[] o = new byte[7];
            o[0] = p[0];
            put(o, 1, (p[0] & 0xFF) << 16, 4);
            put(o, 5, a.length, 2);
            return ok(o);
        }
        if (p.length < 6)
            return nok();
        int addr = get(p, 0, 4), ln = get(p, 4, 2), off = addr & 0xFFFF;
        byte[] a = area(addr >>> 16);
        if (a == null || off + ln > a.length)
            return nok();
        if (p.length == 6) {
            byte[] o = Arrays.copyOf(p, 6 + ln);
            System.arraycopy(a, off, o, 6, ln);
            return ok(o);
        }
        if (p.length != 6 + ln)
            return nok();
        System.arraycopy(p, 6, a, off, ln);
        areaWritten(addr >>> 16);
        return ok(Arrays.copyOf(p, 6));
    }

    /** Called after a backup write into area t. */
    protected void areaWritten(int t) {
    }

    public static int get(byte[] b, int off, int n) {
        int v = 0;
        for (int i = n - 1; i >= 0; i--)
            v = v << 8 | (b[off + i] & 0xFF);
        return v;
    }

    public static void put(byte[] b, int off, int v, int n) {
        for (int i = 0; i < n; i++)
            b[off + i] = (byte) (v >> 8 * i);
    }

    public static void main(String[] a) throws Exception {
        if (a.length < 1) {
            System.err.println("usage: panel.Panel TYPE [NAME [SERIAL [MASTER_CODE [MASTER_PASS]]]]");
            System.exit(2);
        }
        Panel p = create(Integer.parseInt(a[0]), a.length > 1 ? a[1] : "panel",
                a.length > 2 ? Integer.parseInt(a[2]) : 1001, a.length > 3 ? Integer.parseInt(a[3]) : 1,
                a.length > 4 ? Integer.parseInt(a[4]) : 1234);
        p.start();
        System.out.println("panel type " + a[0] + " listening on 127.0.0.1:" + PORT);
        Thread.currentThread().join();
    }
}
