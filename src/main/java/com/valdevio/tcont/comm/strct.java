/*
 * Public class with only a no-argument constructor and no fields.
 */
package com.valdevio.tcont.comm;

public class strct {

    public strct() {
    }
}
