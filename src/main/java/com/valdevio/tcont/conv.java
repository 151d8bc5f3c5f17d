/*
 * Static helpers that translate between app values and the byte layout of a binary message format:
 * little-endian integers, packed BCD digits, single-byte text with its own Arabic-script mapping,
 * and scaled 16-bit signal values whose format byte holds a sign-offset flag and a decimal count.
 * The nested parser and packer classes walk a byte array with a cursor made of a byte index plus a
 * bit count. They call the integer, text and bit helpers below for each field. Other helpers
 * format tenths-of-a-second timers, elapsed seconds and Gregorian-to-solar-hijri dates as Persian
 * text. Several conversions report success through the static result flag, which each such call
 * overwrites.
 */
package com.valdevio.tcont;

import android.widget.Spinner;

import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

public class conv {

    public static final String newLine = "\r\n";
    /**
     * Outcome of the latest call among str2byteNumeric, str2float, str2numberLong, str2number,
     * str2byte(String), int2byte, gbit(int,int) and str2signal. It is one static flag shared by
     * all callers, so it must be read straight after the call it belongs to. The -1 those methods
     * return on failure can also be a real parsed value, so only this flag separates the two
     * cases.
     */
    public static boolean result=false;

    // convert a gregorian date (two digit year) to a solar hijri date string "yy/mm/dd"
    public static String shamsi(int year,int month,int day){
        // leap ends as 1 in the stretches where the solar new year and the month boundaries fall
        // one Gregorian day later than the default table. lastDay marks the single March 20 that
        // maps to the 30th of the last solar month. Only two-digit years 11 to 56 are adjusted;
        // any other year keeps leap at 0.
        int leap=0;
        int lastDay=0;
        if(year>=11 && year<=24){
            switch (year%4){
                case 0:
                    if(month<=2)
                        leap=1;
                    break;
                case 1:
                    if(month>3)
                        leap=1;
                    else if(month==3){
                        if(day==20){
                            leap=1;
                            lastDay=1;
                        }
                        else if(day>20)
                            leap=1;
                    }
                    break;
                case 2:
                case 3:
                    leap=1;
                    break;
            }
        }
        if(year>24 && year<57){
            switch (year%4){
                case 0:
                    leap=(month<=2)?1:0;
                    break;
                case 1:
                    leap=0;
                    break;
                case 2:
                    if(month<3)
                        leap=0;
                    else if(month>3)
                        leap=1;
                    else{
                        if(day==20){
                            leap=1;
                            lastDay=1;
                        }
                        else if(day<20)
                            leap=0;
                        else
                            leap=1;
                    }
                    break;
                case 3:
                    leap=1;
                    break;
            }
        }
        int sYear;
        // Before the solar new year (before March 20, or before March 21 when leap is 1) the solar
        // year is the Gregorian year minus 622, otherwise minus 621, kept to two digits. For
        // example, year 5 in January gives 5+78 = 83, and year 24 after the new year gives 24-21 =
        // 3.
        if((month==3 && day<(leap==0?20:21)) || month<3)
            sYear=year<22?year+78:year-22;
        else
            sYear=year<21?year+79:year-21;

        int sMonth=month;
        int sDay=day;
        // Each case shifts the day by the gap between month starts. Worked example: year 24, March
        // 20 leaves leap at 0 (24%4 is 0 and month is past 2), so day<20 fails and the result is
        // month 1, day 20-19 = 1, formatted with sYear 3 as "03/01/01".
        switch (month){
            case 1:
                if(leap==1){
                    if(day>=21){ sMonth=11; sDay=day-20; }
                    else { sMonth=10; sDay=day+10; }
                }
                else{
                    if(day>=20){ sMonth=11; sDay=day-19; }
                    else { sMonth=10; sDay=day+11; }
                }
                break;
            case 2:
                if(leap==1){
                    if(day<20){ sMonth=11; sDay=day+11; }
                    else { sMonth=12; sDay=day-19; }
                }
                else{
                    if(day<19){ sMonth=11; sDay=day+12; }
                    else { sMonth=12; sDay=day-18; }
                }
                break;
            case 3:
                // Reached only for year%4==1 in 11..24 or year%4==2 in 25..56 on March 20. That
                // day still belongs to the old solar year because leap moved the new-year
                // threshold to day 21.
                if(lastDay==1){
                    sMonth=12;
                    sDay=30;
                }
                else if(leap==1){
                    if(day<21){ sMonth=12; sDay=day+9; }
                    else { sMonth=1; sDay=day-20; }
                }
                else{
                    if(day<20){ sMonth=12; sDay=day+10; }
                    else { sMonth=1; sDay=day-19; }
                }
                break;
            case 4:
                if(leap==1){
                    if(day<21){ sMonth=1; sDay=day+11; }
                    else { sMonth=2; sDay=day-20; }
                }
                else{
                    if(day<20){ sMonth=1; sDay=day+12; }
                    else { sMonth=2; sDay=day-19; }
                }
                break;
            case 5:
            case 6:
                if(leap==1){
                    if(day<22){ sMonth=month-3; sDay=day+10; }
                    else { sMonth=month-2; sDay=day-21; }
                }
                else{
                    if(day<21){ sMonth=month-3; sDay=day+11; }
                    else { sMonth=month-2; sDay=day-20; }
                }
                break;
            case 7:
            case 8:
            case 9:
                if(leap==1){
                    if(day<23){ sMonth=month-3; sDay=day+9; }
                    else { sMonth=month-2; sDay=day-22; }
                }
                else{
                    if(day<22){ sMonth=month-3; sDay=day+10; }
                    else { sMonth=month-2; sDay=day-21; }
                }
                break;
            case 10:
                if(leap==1){
                    if(day<23){ sMonth=7; sDay=day+8; }
                    else { sMonth=8; sDay=day-22; }
                }
                else{
                    if(day<22){ sMonth=7; sDay=day+9; }
                    else { sMonth=8; sDay=day-21; }
                }
                break;
            case 11:
            case 12:
                if(leap==1){
                    if(day<22){ sMonth=month-3; sDay=day+9; }
                    else { sMonth=month-2; sDay=day-21; }
                }
                else{
                    if(day<21){ sMonth=month-3; sDay=day+10; }
                    else { sMonth=month-2; sDay=day-20; }
                }
                break;
        }
        return String.format("%02d/%02d/%02d",sYear,sMonth,sDay);
    }

     /**
      * time is in tenths of a second: 36000 per hour and 600 per minute. For 37250, hour is 1,
      * minute is 1250/600 = 2, and timingSecond gives 50/10 = 5.0.
      */
     public static int timingHour(int time){
        return time/36000;
    }
    public static int timingMin(int time){
        return (time%36000)/600;
    }
    public static float timingSecond(int time){
        return ((float)(time%600))/10;
    }

    /**
     * Selects index when it is below the spinner's item count, otherwise defIndex. The return
     * value tells the caller which of the two was applied.
     */
    public static boolean spinner_item_select(Spinner spinner,int index,int defIndex){
        if(index<spinner.getCount()){
            spinner.setSelection(index);
            return true;
        }
        spinner.setSelection(defIndex);
        return false;
    }

    /**
     * Two parallel lists that add keeps at the same length, so an index means the same pair in
     * both. Duplicate keys are kept, and gValueByKey finds the first match through equals.
     * Out-of-range indexes and unknown keys give null, which cannot be told apart from a stored
     * null.
     */
    public static class KVlist<A,B>{
        ArrayList<A> keys=new ArrayList<>();
        ArrayList<B> values=new ArrayList<>();
        public void add(A key,B value){
            keys.add(key);
            values.add(value);
        }
        public A gKeyByIndex(int index){
            if( (index<0) || (index>=keys.size()) )
                return null;
            return keys.get(index);
        }
        public B gValueByIndex(int index){
            if( (index<0) || (index>=values.size()) )
                return null;
            return values.get(index);
        }
        public B gValueByKey(A key){
            int index=keys.indexOf(key);
            if(index==-1)
                return null;
            return gValueByIndex(index);
        }
        public int size(){
            return keys.size();
        }
    }
    /**
     * Uses the same tenths-of-a-second unit as timingHour. Fields are added from seconds upward,
     * and the Persian unit word names the largest field present. 37250 gives "01:02:5.0" followed
     * by the hour word, and 50 gives "5.0" with the seconds word. Zero returns "0" with no unit.
     */
    public static String timer_str(int time){
        if(time==0)
            return "0";
        String buff;
        buff= String.format(Locale.ENGLISH,"%02.1f",((float)(time%600))/10);
        if(time<600)
            return buff+" ثانیه";
        buff=String.format(Locale.ENGLISH,"%02d",((time%36000)/600))+":"+buff;
        if(time<36000)
            return buff+" دقیقه";
        buff=String.format(Locale.ENGLISH,"%02d",(time/36000))+":"+buff+" ساعت";
        return buff;

    }
    /**
     * Adds time-utc minutes to the current device time, so time and utc are both minute counts.
     * The date goes through shamsi with a two-digit year, and the clock part is 24-hour HH:mm.
     */
    static public String time_date(int time,int utc){
        Calendar calendar=Calendar.getInstance();
        calendar.add (Calendar.MINUTE,time-utc);
        return  shamsi(calendar.get(Calendar.YEAR)%100,calendar.get(Calendar.MONTH)+1,calendar.get(Calendar.DATE))
                + " , " + String.format("%02d",calendar.get(Calendar.HOUR_OF_DAY)) + ":" + String.format("%02d", calendar.get(Calendar.MINUTE));

    }
    /**
     * time is in whole seconds here, not tenths. Non-zero days, hours and minutes are joined with
     * the Persian word for "and", and seconds are dropped. 90061 gives 1 day, 1 hour and 1 minute.
     * Any value under 60 gives the less-than-a-minute text.
     */
    public static String timeElapsed2Str(int time){
        String buffer="";
        int day=time/(24*3600);
        if(day!=0){
            buffer=day+" روز";
        }
        int rest =time%(24*3600);
         int hour=rest/3600;
        if(hour!=0){
            // This compares references with the literal. buffer stays that same literal until a
            // part is appended, after which it is a new string, so the test tells whether an
            // earlier part exists.
            if(buffer!="")
                buffer+=" و ";
            buffer+=hour+" ساعت";
        }

        // time%3600 equals rest%3600 because 86400 is a multiple of 3600, so the minutes come out
        // the same either way.
        rest=time%3600;
        int min=rest/60;
        if(min!=0){
            if(buffer!="")
                buffer+=" و ";
            buffer+=min+" دقیقه";
        }
        if(buffer == "") { buffer = "کمتر از یک دقیقه "; }
        return buffer;
    }

    //********************************************************************
    // convert and analize number

    static public Boolean byte2boolean(byte data){
        return data!=0;
    }
    static public String byt2StrNumeric(byte[] data,int pos,int end){
        String  retVal="";
        // pos is a start index and end an end index, not a count. Each byte is appended as its
        // decimal value, so only 0–9 give a single digit.
        for(int i=pos ;i<end ; i++)
            retVal=retVal + String.valueOf( data[i] );
        return retVal;
    }
    /**
     * len counts source digits, one per byte. Each pair becomes one byte with the first digit in
     * the high nibble, so {1,2} gives 0x12, and an odd final digit is not written.
     */
    static public void bcdEncode(byte[] src, int srcP, byte[] dst, int dstP, int len){
        for(int i=0 ; i<len/2 ;i++)
            dst[dstP+i]=(byte) (((src[srcP+i*2]&0xFF)*16)+(src[srcP+i*2+1]&0xff));
    }
    /**
     * Reverse of bcdEncode, except that len counts source bytes and 2*len digits are written; 0x12
     * gives 1 then 2.
     */
    static public void bcdDecode(byte[] src, int srcP, byte[] dst, int dstP, int len){
        for(int i=0 ; i<len ;i++) {
            dst[dstP+i*2+0] = (byte) ((src[srcP + i] & 0xFF) / 16);
            dst[dstP+i*2+1] = (byte) ((src[srcP + i] & 0x0F));
        }
    }
    //********************************************************************
    // convert and analize number
    static public boolean str2bytesBcd(String var,byte[] pointer,int index,int length){
        // The string is parsed into length digits in a scratch array, then packed into length/2
        // bytes starting at pointer[index].
        byte[]array=new byte[length];
        if(str2byteNumeric(var,array,0,length)==false)
            return false;
        bcdEncode(array,0,pointer,index,length);
        return true;
    }
    static public String bcdBytes2str(byte[]array,int offset,int length){
        // length packed bytes expand to 2*length digits, each printed as one decimal character;
        // 0x12 0x34 gives "1234".
        byte[]var=new byte[length*2];
        bcdDecode(array, offset, var, 0, length);
        return byt2StrNumeric(var,0,length*2);

    }
    // convert string var to array of byte fill by offset, offset+1,................length
    static public boolean str2byteNumeric(String var,byte[]pointer,int index,int length){
        // Copies at most length characters, each parsed as a decimal byte, then writes a 0 after
        // the last one, so pointer needs room for that extra byte. A non-digit character or an
        // out-of-range write ends in the catch with false, and digits already written stay in
        // place. A leading '-' fails because it is parsed on its own.
        char[] array =var.toCharArray();
        try {
            int i=0;
            for (i = 0; (i < length) && (i < array.length); i++) {
                pointer[index + i] = Byte.valueOf(String.valueOf(array[i]));
            }
            pointer[index + i] = 0;
        }
        catch (Throwable error) {
            result=false;
            return false;
        }
        result=true;
        return true;
    }

    // convert length byte from offset to  string
    static public  String byte2str(byte[] array, int offset, int length){
        // Reads a fixed-width text field of up to length bytes and stops at the first 0 or 0xFF; a
        // field that starts with either is empty. Bytes below 128 are ASCII, the five codes 238 to
        // 242 map to single letters, and 244 to 253 map to 1776 to 1785 (244-128+1776-116 = 1776).
        // Every other high byte maps to 1536+(b-128), so 199 becomes 1607.
        char[] var=new char[length];
        if ((array[offset]==0) || (length==0) || array[offset] == -1)
            return "" ;
        // l counts decoded characters, so the string ends at the terminator rather than at length.
        int l=0;
        for(int i=0 ;i<length;i++) {
            int charp=array[offset + i]&0xff;
            if(charp==0|charp==0xff )
                break;
            l++;
            if(charp <128 )
                var[i]=(char)charp;
            else if((charp>=238 ) &&(charp<=242))
                switch (charp){
                    case 238:var[i]=(char)1670;break;
                    case 239:var[i]=(char)1688;break;
                    case 240:var[i]=(char)1705;break;
                    case 241:var[i]=(char)1711;break;
                    case 242:var[i]=(char)1740;break;
                }
            else if((charp>=244) &&(charp<=253))
                var[i]=(char)((charp-128)+1776-116);
            else
                var[i]=(char)((charp-128)+1536);
        }
        return new String(var,0,l);
    }
    /**
     * Returns true for an empty string; any char of 128 or above makes it false.
     */
    static public boolean strIsEnglish(String string){
        char[] units = string.toCharArray();
        for(char v:units){
            if(v>=128)
                return false;
        }
        return true;
    }
    /**
     * Each char is cast to its low 8 bits, so only ASCII survives unchanged. The field is padded
     * with zeros up to length, and no byte is reserved for a terminator.
     */
    static public void str2byteEnglish(String var,byte[]buffer,int index,int length){
        char[] units = var.toCharArray();
        int i=0;
        for(;i<length;i++){
            if(i<units.length){
                buffer[index+i]=(byte)(units[i]);
            }
            else
                buffer[index+i]=0;
        }
    }

    /**
     * Encoder matching byte2str. The field is zero-filled first and at most length-1 chars are
     * written, so when length is positive at least one 0 always ends it.
     */
    static public void str2byte(String var,byte[]buffer,int index,int length){
        arraySet(buffer, index, (byte) 0,length);
        char[] units = var.toCharArray();
        int i=0;
        int charp=0;
        for (; i < units.length && i<(length-1); i++) {
                // Persian digits 1776 to 1785 become bytes 244 to 253, the inverse of byte2str.
                if(((charp=(int)units[i]) >=128)) {
                    // For 1537 to 1663, the low 8 bits plus 128 give the code byte. For example,
                    // 1607 is 0x647, its low byte 0x47 is 71, and 71 plus 128 is 199, which
                    // byte2str maps back to 1607.
                    if(charp>1536 && charp<1664)
                        buffer[index+i]=(byte)((byte)charp+128);
                    else if(charp>=1670 && charp<=1764)
                        switch (charp){
                            case 1670: buffer[index+i]=(byte)(-18);break;// 0xee
                            case 1688: buffer[index+i]=(byte)(-17);break;// 0xef
                            case 1705: buffer[index+i]=(byte)(-16);break;// 0xf0
                            case 1711: buffer[index+i]=(byte)(-15);break;// 0xf1
                            case 1740: buffer[index+i]=(byte)(-14);break;// 0xf2
                                // Other code points between 1670 and 1764 have no byte in this
                                // mapping and become a space (32), as do the unmapped non-ASCII
                                // chars in the final else.
                                default:
                                    buffer[index + i] = (byte)( 32);
                                    break;

                        }
                    else if(charp>=1776 && charp<=1785)
                        buffer[index+i]=(byte)((charp-1776)+116+128);
                    else
                        buffer[index+i]=32;
                }
                else
                    buffer[index+i]=(byte)charp;
         }
    }

    /**
     * Alternative encoder using the Cp1256 code page. The field is zeroed, then the encoded bytes
     * are copied and cut at length, with no terminator reserved. An unsupported encoding or any
     * other error leaves the field all zeros.
     */
    static public void str2byte_(String var, byte[] buffer, int index, int length) {
        for (int in = index; in < (index + length); in++)
            buffer[in] = '\0';
        try {
            byte[] buff = var.getBytes("Cp1256");
            if ((buff.length) == 0)
                return;
           arrayCopy(buff,0, buffer, index,Math.min(buff.length,length));
        }
        catch (Throwable error) {

        }

    }

    //********************************************************************
    // analize buffer or put on array
    static public boolean arrayCompC(byte[]buffer,int index,int length,byte flag){
        // Returns true when every byte in the range equals flag, including the empty range when
        // length is 0.
        for(int i=index;i<(index+length);i++)
            if(buffer[i]!=flag)
                return false;
        return true;
    }
    /**
     * length counts down to exactly zero, so it must not be negative.
     */
    static public void arraySet(byte[]buffer,int index,byte data, int length){
        for(;length!=0;length--){
            buffer[index]=data;
            index++;
        }
    }
    static public void arrayCopy(byte[]src,int index_src, byte[]dst, int index_dst,int length){
        for(;length!=0;length--){
            dst[index_dst]=src[index_src];
            index_dst++;
            index_src++;
        }
    }

    /**
     * Linear search returning the first index whose element unboxes to item, or -1.
     */
    static public int arraylist_int_find(ArrayList<Integer> data,int item){
        for(int i=0 ; i<data.size() ; i++){
            if(item==data.get(i))
                return i;
        }
        return -1;
    }
    //************************************************************
    // convert str or number to real number
    static public float str2float(String str){
        // On a parse failure, result is false and -1 is returned. The input "-1" also returns -1,
        // but with result true, so callers check result; str2numberLong and str2number follow the
        // same rule.
        float val;
        try{
            val=Float.parseFloat(str);
            result=true;
            return  val;
        }
        catch (Throwable e){
            result=false;
        }
        return -1;
    }
    static public long str2numberLong(String str){
        long val;
        try{
            val=Long.parseLong(str);
            result=true;
            return  val;
        }
        catch (Throwable e){
            result=false;
        }
        return -1;
    }
    static public int str2number(String str){
        int val;
        try{
            val=Integer.parseInt(str);
            result=true;
            return  val;
        }
        catch (Throwable e){
            result=false;
        }
        return -1;
    }

    //***********************************************************
    // convert from integer to byte in array form
    static public void int2bytes2(int var,byte[] buffer,int index){

        // Little-endian: low byte first, high byte second, so 0x1234 stores 0x34 then 0x12.
        buffer[index + 1] = (byte) (var / 256);
        buffer[index+0] = (byte) (var & 0xff);
    }
    /**
     * Writes three bytes, least significant first; bits above 24 are dropped.
     */
    static public void int2bytes3(int var,byte[] buffer,int index){
        buffer[index] = (byte) (var & 0xff);
        var/=256;
        buffer[index+1] = (byte) (var  &0xff);
        buffer[index+2] = (byte) ( (var/256 ) &0xff);

    }
    /**
     * Writes four bytes, least significant first, so byte2int4(p,index) reads the value back.
     */
    static public void int2bytes4(int var,byte[] buffer,int index){
                buffer[index] = (byte) (var & 0xff);
        var>>=8;
                buffer[index+1] = (byte) (var  &0xff);
        var>>=8;
                buffer[index+2] = (byte) (var & 0xff);
        var>>=8;
                    buffer[index+3] = (byte) (var &0xff);

    }
    /**
     * Long version for values up to 32 bits, such as those byte2long4 returns; higher bits are
     * discarded.
     */
    static public void int2bytes4(long var,byte[] buffer,int index){
        buffer[index] = (byte) (var & 0xff);
        var/=256;
        buffer[index+1] = (byte) (var  &0xff);
        var/=256;
        buffer[index+2] = (byte) (var & 0xff);
        var/=256;
        buffer[index+3] = (byte) (var &0xff);

    }
    /**
     * Writes length bytes, least significant first, which is the layout bytes2long reads.
     */
    static public void long2bytes(long var,byte[] buffer,int index,int length){
        for(int i=0;i<length;i++) {
            buffer[i+index] = (byte) (var & 0xff);
            var /= 256;
        }
    }

    /**
     * Only the upper bound is checked. Values above 255 give -1 with result false, while negatives
     * pass through the cast as their low 8 bits.
     */
    static public byte int2byte(int var){
        if(var>0xFF){
            conv.result=false;
            return -1;
        }
        conv.result=true;
        return (byte)var;
    }
    /**
     * Parses a decimal int and keeps its low 8 bits, so "200" gives -56 and "300" gives 44, both
     * with result true.
     */
    static public byte str2byte(String str){
        int val;
        try{
            val=Integer.parseInt(str);
            result=true;
            return  (byte)val;

        }
        catch (Throwable e){
            result=false;
        }
        return -1;
    }
    /**
     * mod is a format byte. Bit 7 marks signed values stored with a 32768 offset, and bits 4 to 6
     * give the number of decimal places. The text is scaled by 10 to that power, truncated to an
     * int, and must then fit 0 to 65535. For "-1.5" with mod 0x91, i_mod is 1, and -15 plus 32768
     * gives 32753.
     */
    static public int str2signal(String str,byte mod){
        boolean mns_number=(mod&0X80)!=0;
        int i_mod=((mod&0xFF)/16)&0x07;
        int buffer;
        float source;
        double mod_pow=1.;
        try {
            source = Float.parseFloat(str);
            // A negative number without the signed flag is refused with 0, while a parse failure
            // returns -1; both set result false.
            if((source < 0) && !mns_number ){
                conv.result=false;
                return 0;
            }
            mod_pow=Math.pow(10,i_mod);
            buffer=(int)(float)(source*mod_pow);
        }
        catch (Throwable e){
            conv.result=false;
            return  -1;
        }
        if(mns_number)
            // if we config mns_number
            buffer+=32768 ;
        if(buffer>65535 || buffer<0) {
            conv.result=false;
            return 0;
        }
        conv.result=true;
        return buffer;
    }
    /**
     * Reads three bytes, least significant first, as an unsigned value.
     */
    static public int byte2int3( byte [] p,int index)   {
        return (p[index]&0XFF)+(p[index +1]&0XFF)*256+(p[index+2]&0XFF)*256*256;
    }
    /**
     * Reads an unsigned 32-bit little-endian value. Widening to long before masking keeps values
     * above 0x7FFFFFFF positive.
     */
    static public long byte2long4(byte [] p,int index)   {
        long ret=0;
        ret=((long)p[index+3]&0XFF)*256*256*256;
        ret+=((long)p[index+2]&0XFF)*256*256;
        ret+=((long)p[index+1]&0XFF)*256;
        ret+=(long)p[index]&0XFF;
        return ret;
    }
    /**
     * Reads length bytes, least significant first, each treated as unsigned.
     */
    static public long bytes2long( byte []p,int index,int length)   {
        long ret=0;
        long pow=1;
        for(int i=0;i<length;i++,pow*=256)
            ret+=byte2int( p[index+i])*pow;
        return ret;
    }
    /**
     * a is the most significant byte, so the int is negative when a is 0x80 or above.
     */
    static public int byte2int4( byte a,byte b,byte c,byte d) {
        return ((a&0XFF)*256*256*256+(b&0XFF)*256*256+(c&0XFF)*256+((int)d&0XFF));
    }
    /**
     * The bytes are passed in reverse, so the array is read little-endian with the lowest byte at
     * index.
     */
    static public int byte2int4( byte [] p,int index) {
        return byte2int4(p[index+3],p[index+2],p[index+1],p[index]);
    }
    static public int byte2int( byte a)   {
        return ((int)a&0XFF);
    }
    /**
     * a is the high byte, and the result is unsigned, from 0 to 65535.
     */
    static public int byte2int2( byte a,byte b)   {
        return ((a&0XFF)*256+(b&0XFF));
    }
    /**
     * Little-endian: p[index] is the low byte, matching int2bytes2.
     */
    static public int byte2int2( byte [] p,int index)   {
        return byte2int2(p[index+1],p[index]);
    }

    /**
     * Inverse of str2signal: 32753 with mod 0x91 becomes -15, which divided by 10 gives "-1.5".
     * With no decimal places the value is printed as an int.
     */
    static public String signal2str(int var,int mod){
        mod&=0xFF;
        boolean mns_number=(mod&0X80)!=0;
        int i_mod=(mod/16)&0x07;
        if(mns_number)
            // if we config mns_number
            var-=32768 ;
        float buffer=(float)var/(float)(Math.pow(10,i_mod));
        return i_mod==0?String.valueOf((int)buffer):String.valueOf(buffer );
    }
    /**
     * Same as the int version, with the raw value taken from two bytes where a is the high byte.
     */
    static public String signal2str(byte a,byte b, int mod){
        mod&=0xFF;
        boolean mns_number=(mod&0X80)!=0;
        int i_mod=(mod/16)&0x07;
        float buffer=(float)(mns_number?byte2int2(a,b)-32768:byte2int2(a,b))/(float)(Math.pow(10,i_mod));
        return i_mod==0?String.valueOf((int)buffer):String.valueOf(buffer );
    }
    /**
     * Only the low 8 bits of each part are used, and neither part is padded, so 9 and 5 give
     * "9:5".
     */
    static public String time2str(int h,int m){
        return ((h&0xFF))+":"+(m&0xFF);

    }
    static public String timer2str(int h,int m,int s){
        return String.format(Locale.ENGLISH, "%02d",(h&0xFF))+":"+String.format(Locale.ENGLISH, "%02d",m&0xFF)+":"+String.format(Locale.ENGLISH, "%02d",(s&0xFF));

    }
    static public String date2str(int y,int m,int d){
        return "" + (y&0xFF) + "/" + (m&0xFF) + "/" + (d&0xFF);
    }

    /**
     * The week starts with Saturday as 0 and ends with Friday as 6; any other low byte gives a
     * single space.
     */
    static public String wday2str(int d){
        switch (d&0xFF){
            case 6: return "جمعه";
            case 5: return "پنج شنبه";
            case 4: return "چهار شنبه";
            case 3: return "سه شنبه";
            case 2: return "دو شنبه";
            case 1: return "یک شنبه";
            case 0: return "شنبه";

        }
        return " ";
    }
    /**
     * Looks up a field of R.drawable by reflection and returns its int value. It returns -1 when
     * no field has that name or when reading a field throws.
     */
    static public int imgId(String name){
        Field[] drawables = R.drawable.class.getFields();
        int returnValue = -1;
        for (Field field : drawables) {
            try {

                if (field.getName().equals(name)) {
                    returnValue = field.getInt(null);
                    break;
                }
            } catch (Throwable v) {
                break;
            }
        }
        return returnValue;
    }
    //***************************************************
    // ip
    static public boolean ipIsValid(String ip){
        // InetAddress.getByName also accepts host names and may resolve them over the network, so
        // a resolvable name returns true as well, and the call can block.
        try{
            InetAddress.getByName(ip);
            return true;
        }catch (UnknownHostException e){

        }
        return false;
    }
    //***********************************************************************
    //  bit operations
    static public int gbit(int bits,int index){
        // The int passes through int2byte, which turns values above 255 into -1 and sets result
        // false, so every bit of such a value reads 1.
        return gbit(conv.int2byte(bits),index);
    }
    static public int gbit(byte bits,int index){
        if((bits&0xFF&(1<<index))==0)
            return 0;
        return 1;
    }
    static public boolean gbitB(byte bits,int index){
        return (bits&0xFF&(1<<index))!=0;
    }
    /**
     * Unlike gbit(int,int), this tests bits on the full int, so index can go up to 31.
     */
    static public boolean gbitB(int bits,int index){
        return (bits&(1<<index))!=0;
    }
    /**
     * Returns an unsigned field of length bits starting at bit offset. For example, 0xB4 with
     * offset 2 and length 3 gives 0x2D & 7 = 5.
     */
    static public int gbits(byte bits,int offset,int length){
        return ((bits&0xFF) >>offset)&((1<<length)-1);
    }
    /**
     * The result is cast back to byte before widening, so setting bit 7 of 0 gives -128 rather
     * than 128.
     */
    static public int sbit(byte bits,int mod,int index){
        return (byte) (mod==1?(bits |(1<<index)):(bits&~(1<<index)));
    }
    static public int sbit(int bits,int mod,int index){
        return mod==1?(bits |(1<<index)):(bits&~(1<<index));
    }
    static public int sbitB(int bits,boolean mod,int index){
        return mod?
                (sbit(bits,1,index)):(sbit(bits,0,index));
    }
    static public int sbitB(byte bits,boolean mod,int index){
        return mod?
                (sbit(bits,1,index)):(sbit(bits,0,index));
    }
    /**
     * Clears length bits at offset, then ORs in the low length bits of from. For example, to 0xFF,
     * from 2, offset 1, length 2 gives 0xF9 | 0x04 = 0xFD.
     */
    static public byte sbits(byte to,int from,int offset,int length){
        int mask=(1<<length)-1;
        to&=~(mask<<offset);
        to|=(from&mask)<<offset;
        return to;
    }
    /**
     * Multiplies by the density reported through g.activity's resources and rounds, so at density
     * 2.0 an input of 10 gives 20.
     */
    static public int dpToPx(int dp)
    {
        return  Math.round(dp * (g.activity.getResources().getDisplayMetrics().density));
    }
    static public class user{
        /**
         * Decodes the same way as phoneNo.parse: the byte at index is skipped, the next five give
         * ten digits, and a leading 0 is added.
         */
        static public String phone2string(byte [] array, int index){
            byte[] a=new byte[12];
            bcdDecode(array,index+1,a,1,5);
            a[0]=0;
            return byt2StrNumeric(a,0,11);
        }

        /**
         * Each head2 method returns true whatever head holds.
         */
        static public boolean head2enable(int head){
            return true;
                }
        static public boolean head2smsRec(int head){
            return true;
        }
        static public boolean head2smsSend(int head){
            return true;
        }
        static public boolean head2callSend(int head){
            return true;
        }
        static public boolean head2callRec(int head){
            return true;
        }
    }
    /**
     * Handles phone numbers packed as 12 BCD digits in 6 bytes.
     */
    static public class phoneNo {
        /**
         * Skips the first packed byte, decodes the next five into digits 1 to 10, and puts 0 in
         * front. Bytes 0x91 0x21 0x23 0x45 0x67 after it give "09121234567".
         */
        static public String parse(byte[] array, int index) {
            byte[] a = new byte[12];
            bcdDecode(array, index + 1, a, 1, 5);
            a[0] = 0;

            return byt2StrNumeric(a, 0, 11);

        }

        /**
         * The digits of phone land in slots 1 to 11, then slots 0 and 1 are overwritten with 9 and
         * 8, so the phone's first character is replaced by that prefix. "09121234567" packs as
         * 0x98 0x91 0x21 0x23 0x45 0x67, which parse reads back as the same string.
         */
        static public void pack(String phone, byte[] gbytes, int offset) {
            byte[] array = new byte[12];
            str2byteNumeric(phone, array, 1, 11);
            array[0] = 9;
            array[1] = 8;
            bcdEncode(array, 0, gbytes, offset, 12);


        }
    }
    /**
     * Sequential reader over db. indx is the current byte and bitc counts the bits bit() has
     * already taken from it. Every byte-level read first moves past a partly used byte and then
     * leaves bitc at 0. Multi-byte values are little-endian.
     */
    static public class parser {
         int indx;
         int bitc;
         byte[] db;

        public parser(byte[] db,int indx){
            init(db,indx);
        }
        public void init(byte[] db, int indx) {
            this.db = db;
            this.indx = indx;
            this.bitc=0;
        }
        public void incIndex(){
            indx++;bitc=0;
        }
        public int byt(){
            if(bitc!=0)
                indx++;
            int val=byte2int(db[indx]);
            indx++;
            bitc=0;
            return val;
        }
        public boolean byteBool(){
            if(bitc!=0)
                indx++;
            boolean val= db[indx]!=0;
            indx++;
            bitc=0;
            return val;
        }
        public void bytes(byte[] ret,int offset,int length){
            if(bitc!=0)
                indx++;
            arrayCopy(db, indx,ret,offset,length);
            indx+=length;
            bitc=0;
        }
        public boolean bitBool(){
            return bit(1)!=0;
        }
        /**
         * Takes length bits from the current byte, lowest bits first, and moves to the next byte
         * once 8 bits are used; the value comes from the current byte only. With db[indx] = 0x2D,
         * bit(3) gives 5 and a following bit(2) gives 1.
         */
        public int bit(int length){
            int ret=(db[indx]>>(bitc))&((1<<length)-1);
            bitc+=length;
            if(bitc>=8 ) {
                indx++;
                bitc -= 8;
            }
            return ret;
        }
        public int byte2(){
            if(bitc!=0)
                indx++;
            int ret=byte2int2(db,indx);
            indx+=2;
            bitc=0;
            return ret;
        }
        public int int4(){
            if(bitc!=0)
                indx++;
            int ret=byte2int4(db,indx);
            indx+=4;
            bitc=0;
            return ret;
        }
        public long long4(){
            if(bitc!=0)
                indx++;
            long ret=byte2long4(db,indx);
            indx+=4;
            bitc=0;
            return ret;
        }
        /**
         * indx moves by the full width even when byte2str stops early at a 0 or 0xFF, so each
         * field keeps a fixed size.
         */
        public String str(int length){
            if(bitc!=0)
                indx++;
            indx+=length;
            bitc=0;
            return byte2str(db,indx-length,length);
        }
    }
    /**
     * Writer mirroring parser over the same layout, so values written in one order read back in
     * that order.
     */
    static public class packer {
        int indx;
        int bitc;
        byte[] db;
        /**
         * Leaves db null, so init must run before any write.
         */
        public packer(){
        }

        public packer(byte[] db,int indx){
            init(db,indx);
        }

        public void init(byte[] db, int indx) {
            this.db = db;
            this.indx = indx;
            this.bitc=0;
        }
        public void incIndex(){
            indx++;bitc=0;
        }
        public void byt(int val){
            if(bitc!=0)
                indx++;
            db[indx] = (byte)val;
            indx++;
            bitc=0;
        }
        public void byteBool(boolean val){
            if(bitc!=0)
                indx++;
            db[indx]=(byte) (val?1:0);
            indx++;
            bitc=0;
        }
        public void bytes(byte[] src,int offset,int length){
            if(bitc!=0)
                indx++;
            arrayCopy(src,offset,db, indx,length);
            indx+=length;
            bitc=0;
        }
        public void bitBool(boolean val){
            bit((val?1:0),1);
        }
        /**
         * A fresh byte is zeroed before its first bit. When 8 bits are used, the next byte is
         * zeroed too, so db needs one spare byte after a bit group that ends exactly on a byte
         * boundary. For example, bitBool(true) followed by bit(5,3) produces 0x0B.
         */
        public void bit(int val,int length){
            if(bitc==0)
                db[indx]=0;
            db[indx]= sbits(db[indx],val,bitc,length);
            bitc+=length;
            if(bitc>=8 ) {
                indx++;
                db[indx]=0;
                bitc -= 8;
            }
        }
        public void byte2(int val){
            if(bitc!=0)
                indx++;
            int2bytes2(val,db,indx);
            indx+=2;
            bitc=0;
        }
        public void int4(int val){
            if(bitc!=0)
                indx++;
            int2bytes4(val,db,indx);
            indx+=4;
            bitc=0;
        }
        public void long4(long val){
            if(bitc!=0)
                indx++;
            int2bytes4(val,db,indx);
            indx+=4;
            bitc=0;
        }
        /**
         * The field is zero-filled to length, and the text takes at most length-1 bytes through
         * the str2byte mapping that parser.str reverses.
         */
        public void str(String str,int length){
            if(bitc!=0)
                indx++;
            conv.str2byte(str,db,indx,length);
            indx+=length;
            bitc=0;
        }
    }





}
