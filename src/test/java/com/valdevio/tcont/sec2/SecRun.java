package com.valdevio.tcont.sec2;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.widget.Spinner;
import android.widget.TextView;

import com.valdevio.tcont.AppRun;
import com.valdevio.tcont.R;

import java.time.Duration;

import panel.Sec2Panel;

/** A sec2 panel (type 3) and the app on its main screen. */
public abstract class SecRun extends AppRun {
    /** The app user of group 1 that the stand-in starts with. */
    static final int ALI_CODE = 2, ALI_PASS = 2222;

    Sec2Panel sec2() {
        return (Sec2Panel) panel;
    }

    /** Connects as the master and waits for the main screen with its entries. */
    void main() throws Exception {
        connect(3);
        until(() -> shows("Door : "));
        settled();
    }

    /** Waits for the page's load to end: the main screen drops clicks while it loads. */
    void settled() {
        until(() -> !visible(R.id.pMain_progressBar));
    }

    /**
     * Picks an item of a spinner, as a user does. A spinner tells its listener of a new selection
     * at its next layout, and layouts run when the main looper's clock moves on: one before the
     * pick, for the selection the page made, and one after it.
     */
    void pick(int id, int position) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        ((Spinner) view(id)).setSelection(position);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** Opens a page from the main screen's menu button and the menu's entry. */
    void open(int menuButton, String entry) {
        until(() -> visible(menuButton));
        settled();
        click(menuButton);
        press(entry);
    }

    /** The drawable resource at the right of a view, 0 for none. */
    int icon(int id) {
        Drawable d = ((TextView) view(id)).getCompoundDrawables()[2];
        return d == null ? 0 : shadowOf(d).getCreatedFromResId();
    }

    boolean ticked(int id) {
        return icon(id) == R.drawable.tick_20;
    }
}
