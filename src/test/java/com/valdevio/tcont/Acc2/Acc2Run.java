package com.valdevio.tcont.Acc2;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.CheckBox;
import android.widget.TextView;

import com.valdevio.tcont.AppRun;
import com.valdevio.tcont.cProc;

import org.robolectric.shadows.ShadowToast;

import panel.Acc2Panel;

/** An Acc2 panel (type 2) and the app on its command panel. */
public abstract class Acc2Run extends AppRun {
    /** Connects as the master and waits for the command panel's first load (taps are ignored till then). */
    protected Acc2Panel main() throws Exception {
        connect(2);
        until(() -> says(200, "Main door") && !cProc.gLoading());
        return (Acc2Panel) panel;
    }

    /** Whether the view shows and says text. */
    protected boolean says(int id, String text) {
        return visible(id) && text.equals(text(id));
    }

    /** Whether the check box shows and is ticked. */
    protected boolean checked(int id) {
        return visible(id) && ((CheckBox) view(id)).isChecked();
    }

    /** Opens an entry of a main-screen menu (settings or users), once the panel has loaded. */
    protected void open(int menu, String entry) {
        until(() -> visible(menu) && !cProc.gLoading());
        click(menu);
        press(entry);
    }

    /** Waits for a toast that says text, whatever came after it. */
    protected void toastShown(String text) {
        until(() -> ShadowToast.showedToast(text));
    }

    /** The resource of the icon at the end of a text view, or 0 for none. */
    protected static int icon(TextView v) {
        Drawable d = v.getCompoundDrawables()[2];
        return d == null ? 0 : shadowOf(((BitmapDrawable) d).getBitmap()).getCreatedFromResId();
    }
}
