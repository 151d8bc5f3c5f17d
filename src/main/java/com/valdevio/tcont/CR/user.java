/*
 * Uses user_set for this package: init runs the parent setup once with arg.UserNo as the user
 * count, disp calls init before the parent's display, and the other overrides only call the
 * parent.
 */
package com.valdevio.tcont.CR;

import com.valdevio.tcont.user_set;
import com.valdevio.tcont.user_strct;

public class user extends user_set {
    private final static int No = arg.UserNo;

    public void init() {
        if (view == null) {
            super.init(No);
        }
    }

    @Override
    public void clear() {
        super.clear();
    }

    @Override
    protected boolean get(user_strct str) {
        return super.get(str);
    }

    @Override
    public void show() {
        super.show();
    }

    @Override
    public void disp() {
        init();
        super.disp();
    }

}
