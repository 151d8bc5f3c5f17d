/*
 * Decodes and encodes one 26-byte user record. The record holds a two-byte record number, a head
 * byte packing the user type, a disabled flag and four extra bits, a group byte, six code bytes
 * whose layout depends on the type, and a sixteen-byte name. parse and pack switch on type and
 * hand the code bytes to one of five inner classes, each reading or writing exactly six bytes from
 * posCode. A notDef record carries no other data: parse resets the fields, and pack fills the 24
 * bytes after the record number with 0xff.
 */
package com.valdevio.tcont;

import com.valdevio.tcont.comm.cDevice;

public class user_strct
{

    public static int No;

    /**
     * Clears the common fields only; the five code sub-records keep their last values.
     */
    void reset()
    {
        enabled = false;
        type = enType.notDef;
        group = 0;
        name = "";
    }

    /**
     * User types as stored in the top three bits of the head byte; notDef is 7, the value a head
     * byte of 0xff gives.
     */
    public static class enType {
        public static final int notDef = 7;
        public static final int app = 0;
        public static final int mobile = 1;
        public static final int remote = 2;
        public static final int id = 3;
        public static final int pin = 4;
    }

    /**
     * Layout: number at bytes 0 and 1, head at 2, group at 3, code at 4 to 9, name at 10 to 25,
     * giving the 26 of size().
     */
    private int posHead()
    {
        return 2;
    }

    private int posRecordNo()
    {
        return 0;
    }

    private int posGroup()
    {
        return 3;
    }

    private int posCode()
    {
        return 4;
    }

    private int posName()
    {
        return 10;
    }

    static int size()
    {
        return 26;
    }

    public boolean enabled;
    public int type;
    public int extra;
    public int group;
    public String name;

    public user_strct()
    {
    }

    public user_strct(int type)
    {
        this.type = type;
    }

    public class mobile_class
    {
        public String phone;
        public int cmndNo;

        public boolean sVal(String p)
        {
            // Accepts at most 11 characters (Gsec at least one, which pack needs), and only if
            // str2byteNumeric accepts them; phone is left unchanged on rejection.
            final byte[] bf = new byte[50];
            if(p.length() > 11 || (p.isEmpty() && cDevice.type == 6))
                return false;
            if(!conv.str2byteNumeric(p,bf,0,11))
                return false;
            phone = p;
            return true;
        }

        public boolean parse(byte[] b, int index)
        {
            if(cDevice.type == 6)
            {
                // Read as a five-byte number whose first two decimal digits are replaced by a
                // single 0, which undoes pack: 989123456789 reads back as 09123456789. The sixth
                // code byte is the command number.
                phone = "0" + String.valueOf(conv.bytes2long(b, index, 5)).substring(2);
                cmndNo = conv.byte2int(b[index + 5]);
            }
            else
            {
                // Skips the first code byte, decodes the next five into digit positions 1 onward
                // and puts 0 in front, giving an eleven-digit phone.
                byte bf[] = new byte[12];
                conv.bcdDecode(b, index + 1, bf, 1, 5);
                bf[0] = 0;
                phone = conv.byt2StrNumeric(bf, 0, 11);
            }
            return true;
        }

        public void pack(byte[] b, int index)
        {
            if(cDevice.type == 6)
            {
                // The phone's leading character is replaced by 98 before the digits are stored as
                // a five-byte number; for example, 09123456789 becomes 989123456789.
                conv.long2bytes(conv.str2numberLong("98"+phone.substring(1)), b, index, 5);
                b[index + 5] = (byte) cmndNo;
            }
            else
            {
                // The phone digits go to positions 1 to 11, then positions 0 and 1 are overwritten
                // with 9 and 8, so the phone's first digit is dropped. The twelve digits are
                // BCD-encoded into the code bytes, and parse skips the first of them.
                byte bf[] = new byte[12];
                conv.str2byteNumeric(phone, bf, 1, 11);
                bf[0] = 9;
                bf[1] = 8;
                conv.bcdEncode(bf, 0, b, index, 12);
            }
        }
    }

    public class app_class
    {
        public int code;
        public int pass;

        /**
         * Code and pass take three bytes each, filling the six code bytes.
         */
        public boolean parse(byte[] b, int index)
        {
            code = conv.byte2int3(b, index);
            pass = conv.byte2int3(b, index + 3);
            return true;
        }

        public void pack(byte[] b, int index)
        {
            conv.int2bytes3(code, b, index);
            conv.int2bytes3(pass, b, index + 3);
        }
    }

    public class id_class
    {
        public long id;
        public int pass;

        public boolean parse(byte[] b, int index)
        {
            // Four-byte id at offset 0, then a two-byte pass read from offsets 4 and 5 in the same
            // order int2bytes2 writes them in pack.
            id = conv.byte2long4(b, index);
            pass = conv.byte2int2(b[index + 5], b[index + 4]);
            return true;
        }

        public void pack(byte[] b, int index)
        {
            conv.int2bytes4(id, b, index);
            conv.int2bytes2(pass, b, index + 4);
        }
    }

    public class pin_class
    {
        public int pin;
        public int pass;

        public boolean parse(byte[] b, int index)
        {
            pin = conv.byte2int4(b, index);
            pass = conv.byte2int2(b[index + 5], b[index + 4]);

            return true;
        }

        public void pack(byte[] b, int index)
        {
            conv.int2bytes4(pin, b, index);
            conv.int2bytes2(pass, b, index + 4);

        }
    }

    public class remote_class
    {
        public byte[] code;

        /**
         * A new remote code is all 0xff until parse or an assignment replaces it.
         */
        remote_class()
        {
            code = new byte[6];
            conv.arraySet(code, 0, (byte) 0xff, 6);
        }

        boolean parse(byte[] b, int index)
        {
            conv.arrayCopy(b, index, code, 0, 6);
            return true;
        }

        void pack(byte[] b, int index)
        {
            conv.arrayCopy(code, 0, b, index, 6);
        }
    }

    public int recNo;
    public boolean parse(byte b[], int b_offset)
    {
        // Example head byte: 0x35 gives type 0x35 / 32 = 1 (mobile); its 0x10 bit is set, so
        // enabled is false; extra is 5.
        recNo = conv.byte2int2(b[b_offset + posRecordNo() + 1], b[b_offset + posRecordNo()]);
        type = conv.byte2int(b[b_offset + posHead()]) / 32;
        if (type == enType.notDef)
            reset();
        else
        {
            enabled = (conv.byte2int(b[b_offset + posHead()]) & 0x10) == 0;
            extra = conv.byte2int(b[b_offset + posHead()]) & 0x0f;
            group = conv.byte2int(b[b_offset + posGroup()]);
            name = conv.byte2str(b, b_offset + posName(), 16);
            // A type of 5 or 6 matches no sub-record, so its code bytes are left unread and true
            // is returned.
            if (type == enType.app)
                return app.parse(b,b_offset+posCode());
            else if (type == enType.mobile)
                return mobile.parse(b, b_offset + posCode());
            else if (type == enType.remote)
                return remote.parse(b, b_offset + posCode());
            else if (type == enType.id)
                return id.parse(b, b_offset + posCode());
            else if (type == enType.pin)
                return pin.parse(b, b_offset + posCode());
        }
        return true;
    }

    public int pack(byte[] b, int B_off)
    {
        conv.int2bytes2(recNo,b,B_off + posRecordNo());
        if(type == enType.notDef)
        {
            // A notDef record becomes 0xff from the head byte to the end, which parse reads back
            // as type 7.
            conv.arraySet(b,B_off+posHead(),(byte)0xff,size()-2);
            return size();
        }
        // Rebuilds the head byte the way parse reads it: type times 32, plus 0x10 when disabled,
        // plus the low four bits of extra; a disabled mobile entry with extra 5 gives 0x35.
        b[B_off + posHead()] = (byte)(type * 32);
        if(!enabled)
            b[B_off + posHead()]  += 0x10;
        b[B_off + posHead()]  += (extra & 0x0f);
        b[B_off + posGroup()] = (byte) group;
        if(type == enType.app)
            app.pack(b,B_off+posCode());
        else if(type == enType.mobile)
            mobile.pack(b,B_off+posCode());
        else if(type == enType.remote)
            remote.pack(b, B_off + posCode());
        else if(type == enType.id)
            id.pack(b, B_off + posCode());
        else if(type == enType.pin)
            pin.pack(b,B_off+posCode());
        conv.str2byte(name,b,B_off+posName(),16);
        return size();
    }

    /**
     * Each record holds all five sub-records; only the one matching type is read or written.
     */
    public app_class app = new app_class();
    public mobile_class mobile = new mobile_class();
    public id_class id = new id_class();
    public pin_class pin = new pin_class();
    public remote_class remote = new remote_class();

}
