/*
 * Sends a request frame to the panel and reads its reply. The request is framed into a static
 * buffer, exchanged with the panel at the configured address and port through cComm, and the reply
 * is unpacked into the same pack_strct. Frame layout: bytes 0–3 serial, 4 ind_res, 5 req, 6–7 data
 * length, 8–9 checksum, data from byte 10. The buffer, length and checksum are static and shared
 * by every call.
 */
package com.valdevio.tcont.comm;

import com.valdevio.tcont.conv;

public class cTrans {
    private static final int PORT = 4000;
    // The panel's address; the setting tcont.device.ip points the app at another panel.
    private static final String IP = System.getProperty("tcont.device.ip", "192.168.1.2");
    /**
     * One-element array so cComm.trans gets the length by reference; after the exchange, parse
     * reads tlen[0] as the length of the reply now in tdb.
     */
    private static final int tlen[] = new int[1];
    private static final byte tdb[] = new byte[2000];
    static byte chkSum[] = new byte[2];


    static public boolean init() {
        return cComm.init();
    }

    /**
     * Sums bytes 0–7 and the data from byte 10, skipping the checksum bytes 8–9 themselves.
     * Example: a sum of 300 gives chkSum[0]=44 and chkSum[1]=1.
     */
    private static void chksum_proc() {
        int cs = 0;
        int i;
        for (i = 0; i < 8; i++)
            cs += tdb[i] & 0xff;
        if (tlen[0] > 10)
            for (i = 0; i < tlen[0] - 10; i++)
                cs += tdb[i + 10] & 0xff;
        chkSum[0] = (byte) (cs % 256);
        chkSum[1] = (byte) (cs / 256);
    }

    private static void pack(pack_strct P) {
        conv.arrayCopy(P.serial, 0, tdb, 0, 4);
        tdb[4] = P.ind_res;
        tdb[5] = P.req;
        conv.int2bytes2(P.len, tdb, 6);
        conv.arrayCopy(P.data, 0, tdb, 10, P.len);
        tlen[0] = 10 + P.len;
        chksum_proc();
        tdb[8] = chkSum[0];
        tdb[9] = chkSum[1];
    }

    /**
     * Rejects a reply whose serial differs from the request's, whose checksum does not match, or
     * whose stated length exceeds the bytes received or the room in P.data.
     */
    private static boolean parse(pack_strct P) {
        if (tlen[0] < 10 || tlen[0] > tdb.length) return false;

        if (tdb[0] != P.serial[0]) return false;
        if (tdb[1] != P.serial[1]) return false;
        if (tdb[2] != P.serial[2]) return false;
        if (tdb[3] != P.serial[3]) return false;

        chksum_proc();
        if (chkSum[0] != tdb[8]) return false;
        if (chkSum[1] != tdb[9]) return false;
        int len = conv.byte2int2(tdb[7], tdb[6]);
        if (len < 0 || len > tlen[0] - 10 || len > P.data.length) return false;
        P.ind_res = tdb[4];
        P.req = tdb[5];
        P.len = len;
        conv.arrayCopy(tdb, 10, P.data, 0, P.len);
        return true;
    }

    static public boolean trans(pack_strct P) {
        pack(P);
        if (cComm.trans(tdb, tlen, IP, PORT))
            return parse(P);
        else return false;
    }

}
