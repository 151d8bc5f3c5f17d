/*
 * Groups named integer constants, each a fixed code labelled setting, status, cmnd, io, rf, cr,
 * cnfgSt, log or rfTst.
 */
package com.valdevio.tcont.Acc2;

class va {
	public static final int setting = 11;
	public static final int status = 4;
	public static final int cmnd = 20;
	public static final int io = 21;
	public static final int rf = 22;
	public static final int cr = 23;
	public static final int cnfgSt = 24;
	public static final int log = 29;
	public static final int rfTst = 27;
}
