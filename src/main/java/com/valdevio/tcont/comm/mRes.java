/*
 * Result codes for device operations; ordinals follow declaration order.
 */
package com.valdevio.tcont.comm;

public enum mRes {
        OK,     // 0
        SerErr, // 1
        WRONG,  // 2
        NOK,
        CommFault,
        Fault;

}
