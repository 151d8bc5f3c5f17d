/*
 * Defines three fixed integer constants, 4, 25 and 29, visible only inside this package.
 */
package com.valdevio.tcont.CR;

class va {
    public static final int status= 4;
    public static final int cnfg = 25;
    public static final int log = 29;
}
