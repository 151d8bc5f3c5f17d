/*
 * Screen contract shared by cnfg_class, group_set and gsm_class: disp, refresh, back.
 */
package com.valdevio.tcont;

public interface dInrface
{
	void disp();
	boolean refresh();
    boolean back();
}
