package com.valdevio.tcont;

import static android.content.DialogInterface.BUTTON_POSITIVE;

import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;

import com.valdevio.tcont.comm.cDevice;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import panel.Panel;

/** Helpers for the shared pages: open a page from a device screen, answer input dialogs. */
public abstract class SharedRun extends AppRun {
    /** Waits for the device screen to finish loading, presses its button, then the menu entry. */
    protected void menu(int button, String item) {
        until(() -> visible(button) && !cProc.gLoading());
        click(button);
        press(item);
    }

    /** Waits for the input dialog titled title, types text and presses OK. */
    protected void input(String title, String text) {
        until(() -> dialog() != null && screen().contains(title) && view(R.id.tInq_input) != null);
        type(R.id.tInq_input, text);
        answer(title, BUTTON_POSITIVE);
    }

    /** The device screen's Users button. */
    static int usersButton() {
        switch (cDevice.type) {
            case 2: return R.id.bAcc2_main_user;
            case 3: return R.id.bSec_main_user;
            case 6: return R.id.bGsec_main_user;
        }
        return R.id.bCR_main_user;
    }

    /** Opens the users page of this kind (its menu entry) and waits for its list. */
    protected void users(String kind) {
        menu(usersButton(), kind);
        until(() -> visible(R.id.bUser_save) && !cProc.gLoading());
    }

    protected ListView list() {
        return (ListView) view(R.id.lUser_list);
    }

    protected int rows() {
        return list().getAdapter().getCount();
    }

    protected user_strct row(int i) {
        return (user_strct) list().getAdapter().getItem(i);
    }

    /** Taps the list row of the user with this name. */
    protected void tap(String name) {
        for (int i = 0; i < rows(); i++)
            if (row(i).name.equals(name)) {
                shadowOf(list()).performItemClick(i);
                until(() -> text(R.id.tUser_name).equals(name));
                return;
            }
        throw new AssertionError(name + " is not in the list");
    }

    /** Puts a user record into the panel: recNo rec, kind t, group 1, a 4-byte code. */
    protected void putUser(int rec, int t, int code, String name) {
        byte[] u = new byte[Panel.REC];
        Panel.put(u, 0, rec, 2);
        u[2] = (byte) (t << 5);
        u[3] = 1;
        Panel.put(u, 4, code, 4);
        System.arraycopy(bytes(name, 16), 0, u, 10, 16);
        System.arraycopy(u, 0, panel.users, rec * Panel.REC, Panel.REC);
    }

    /** The first n bytes of s in the panel's one-byte code, zero-padded. */
    static byte[] bytes(String s, int n) {
        return Arrays.copyOf(s.getBytes(StandardCharsets.ISO_8859_1), n);
    }
}
