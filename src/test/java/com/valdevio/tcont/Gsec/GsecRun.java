package com.valdevio.tcont.Gsec;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.valdevio.tcont.AppRun;
import com.valdevio.tcont.cProc;

import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import panel.GsecPanel;

/** Runs the app against a Gsec (type 6) stand-in, logged in as the master. */
public abstract class GsecRun extends AppRun {
    protected GsecPanel gsec;

    @Before
    public void freshModeEditor() {
        // Status keeps its mode editor in a static view; a new process starts with it null.
        Status.Cmnd.vModeEdit = null;
    }

    /** Connects to a Gsec panel as the master and waits for its command rows. */
    protected void open() throws Exception {
        connect(6);
        gsec = (GsecPanel) panel;
        until(() -> shows("Lights"));
    }

    /** Opens a page of one of the main screen's menus: the menu button, then the entry. */
    protected void open(int menuButton, String entry) {
        until(() -> visible(menuButton) && !cProc.gLoading()); // the main screen takes no click while it loads
        click(menuButton);
        press(entry);
    }

    /** The shown views with this id, in screen order. */
    protected List<View> all(int id) {
        List<View> l = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), id, l);
        return l;
    }

    static void collect(View v, int id, List<View> l) {
        if (!v.isShown())
            return;
        if (v.getId() == id)
            l.add(v);
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                collect(((ViewGroup) v).getChildAt(i), id, l);
    }

    /** The drawable resource that a text view shows at its end, or 0. */
    protected static int icon(TextView v) {
        return v.getCompoundDrawables()[2] == null ? 0 : shadowOf(v.getCompoundDrawables()[2]).getCreatedFromResId();
    }

    /** Row n of a list view, as its adapter makes it. */
    protected static View row(ListView l, int n) {
        return l.getAdapter().getView(n, null, l);
    }

    /** Clicks the n-th shown view with this id. */
    protected void click(int id, int n) {
        until(() -> all(id).size() > n);
        all(id).get(n).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the app store files: external storage mounted, and the permission granted as a user grants it in system settings. */
    protected void grantStorage() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** Clears the toasts, so that toast() then tells of what follows. */
    protected void noToast() {
        ShadowToast.reset();
    }

    /** Opens the chooser of this button, ticks exactly these positions, confirms, and waits for the button to show them. */
    protected void choose(int button, int... positions) {
        click(button);
        until(() -> dialog() != null && list(dialog().getWindow().getDecorView()) != null);
        ListView l = list(dialog().getWindow().getDecorView());
        l.clearChoices();
        StringBuilder names = new StringBuilder();
        for (int p : positions) {
            l.setItemChecked(p, true);
            names.append(names.length() == 0 ? "" : "\n").append(l.getAdapter().getItem(p));
        }
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        until(() -> text(button).equals(names.length() == 0 ? "-" : names.toString()));
    }

    static ListView list(View v) {
        if (v instanceof ListView)
            return (ListView) v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                ListView l = list(((ViewGroup) v).getChildAt(i));
                if (l != null)
                    return l;
            }
        return null;
    }
}
