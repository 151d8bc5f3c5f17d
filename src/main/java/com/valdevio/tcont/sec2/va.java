/*
 * Named integer constants that other classes in this package can use by field name instead of by
 * number.
 */
package com.valdevio.tcont.sec2;

class va {
    public static final int status = 4;
    public static final int setting = 11;
    public static final int cmnd = 20;
    public static final int io = 21;
    public static final int rf = 22;

    public static final int cnfgSt = 24;

    public static final int rfTst = 27;

    public static final int bat = 28;
}
