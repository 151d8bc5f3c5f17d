/*
 * Holds one frame's fields for cTrans. set packs ind into the high nibble and res into the low
 * nibble of ind_res, so ind 2 and res 3 give 35.
 */
package com.valdevio.tcont.comm;

import com.valdevio.tcont.conv;

class pack_strct {
    byte[] serial = new byte[4];
    byte ind_res;
    byte req;
    int len;
    byte chk1, chk2;
    byte[] data = new byte[2000];

    /**
     * Keeps only the low 8 bits, so a len of 300 gives 44.
     */
    int gLen() {
        return len & 0xff;
    }

    void set(byte[] serial, int ind, int res, int req, int len, byte[] data) {
        conv.arrayCopy(serial, 0, this.serial, 0, 4);
        this.ind_res = (byte) (ind * 16 + res);
        this.req = (byte) req;
        this.len = len;
        conv.arrayCopy(data, 0, this.data, 0, len);
    }
}
