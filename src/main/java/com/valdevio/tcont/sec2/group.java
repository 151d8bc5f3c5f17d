/*
 * Bridges the group settings in arg.sGroup and the sStruct table that group_set edits. load copies
 * each group's enable flag and command entries into sStruct before handing on to super.load, and
 * save copies them back before arg.group.save writes them.
 */
package com.valdevio.tcont.sec2;

import com.valdevio.tcont.group_set;

public class group extends group_set {
    @Override
    public boolean load() {
        if (arg.group.load()) {
            for (int i = 0; i < groupNo; i++) {
                sStruct[i].en = arg.sGroup[i].en;
                for (int ii = 0; ii < cmndNo; ii++)
                    sStruct[i].cmnd[ii] = arg.sGroup[i].cmnd[ii];
            }

            return super.load();
        }
        return false;
    }

    @Override
    public boolean save() {
        for (int i = 0; i < groupNo; i++) {
            arg.sGroup[i].en = sStruct[i].en;
            for (int ii = 0; ii < cmndNo; ii++)
                arg.sGroup[i].cmnd[ii] = sStruct[i].cmnd[ii];
        }
       return arg.group.save();
    }

    public group(int groupNo, int cmndNo) {
        super(groupNo, cmndNo);
    }

    @Override
    public void disp() {
        // Command names are refreshed before the base display runs.
        cmndNames = arg.cmnd.gNames();
        super.disp();
    }
}
