package com.valdevio.tcont;

import static android.content.DialogInterface.BUTTON_POSITIVE;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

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

    /** The first n bytes of s in the panel's one-byte code, zero-padded. */
    static byte[] bytes(String s, int n) {
        return Arrays.copyOf(s.getBytes(StandardCharsets.ISO_8859_1), n);
    }
}
