/*
 * Integer codes for seven device kinds, numbered 0 to 6, with -1 kept as nul.
 */
package com.valdevio.tcont.comm;

public class DevType {
    public static final int nul=-1;
    public static final int access = 0;
    public static final int sec = 1;
    public static final int access2 = 2;
    public static final int sec2 = 3;
    public static final int CRem = 4;
    public static final int CRmifare = 5;
    public static final int Gsec = 6;
}
