package com.valdevio.tcont;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

import panel.Panel;

/** Runs the app under Robolectric against the panel stand-in, as a user drives it. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppRun {
    public static final int CODE = 1, PASS = 1234;
    protected Panel panel;
    protected ActivityController<MainActivity> controller;
    protected MainActivity activity;

    @Before
    public void freshPages() {
        // The app's pages live in static fields; a test starts from new ones as a new process does.
        cProc.cConn = new com.valdevio.tcont.comm.conn_class();
        cProc.cStore = new store_class();
        cProc.cCnfg = new cnfg_class();
    }

    @After
    public void stopAll() {
        if (cProc.timer != null)
            cProc.timer.cancel();
        if (panel != null)
            panel.stop();
    }

    /** Starts a panel of this type with the master's code and password. */
    protected Panel startPanel(int type) throws Exception {
        panel = Panel.create(type, "panel" + type, 1001, CODE, PASS);
        panel.start();
        return panel;
    }

    protected void launch() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
    }

    /** Starts the panel and the app, and logs in as the master. */
    protected void connect(int type) throws Exception {
        startPanel(type);
        launch();
        login(CODE, PASS);
    }

    protected void login(int code, int pass) {
        until(() -> visible(R.id.bConn_login));
        type(R.id.tConn_code, "" + code);
        type(R.id.tConn_pass, "" + pass);
        click(R.id.bConn_login);
    }

    /** Lets the app run until the condition holds; fails after ten seconds. */
    protected void until(BooleanSupplier c) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (c.getAsBoolean())
                return;
            if (System.currentTimeMillis() > end)
                fail("timed out; screen: " + screen());
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Lets the app run for ms milliseconds. */
    protected void idle(long ms) {
        long end = System.currentTimeMillis() + ms;
        until(() -> System.currentTimeMillis() > end);
    }

    protected View view(int id) {
        Dialog d = ShadowDialog.getLatestDialog();
        View v = d != null && d.isShowing() ? d.findViewById(id) : null;
        return v != null ? v : activity.findViewById(id);
    }

    protected boolean visible(int id) {
        View v = view(id);
        return v != null && v.isShown();
    }

    protected void click(int id) {
        view(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected void type(int id, String text) {
        ((TextView) view(id)).setText(text);
    }

    protected Spinner spinner(int id) {
        return (Spinner) view(id);
    }

    /** Scrolls the list while its page loads, until it holds rows rows. */
    protected void scrollWhileLoading(int id, int rows) {
        ListView list = (ListView) view(id);
        until(() -> {
            list.setSelection(list.getCount() - 1);
            return list.getCount() == rows && !cProc.gLoading();
        });
    }

    protected String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    /** The texts that the page shows, one line a view. */
    public String screen() {
        StringBuilder b = new StringBuilder();
        collect(activity.getWindow().getDecorView(), b);
        AlertDialog d = dialog();
        if (d != null)
            collect(d.getWindow().getDecorView(), b.append("[dialog]\n"));
        return b.toString();
    }

    static void collect(View v, StringBuilder b) {
        if (!v.isShown())
            return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0)
            b.append(v instanceof Button ? "[" + ((TextView) v).getText() + "]" : ((TextView) v).getText()).append('\n');
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                collect(((ViewGroup) v).getChildAt(i), b);
    }

    protected boolean shows(String text) {
        return screen().contains(text);
    }

    /** The dialog that shows now, or null. */
    protected AlertDialog dialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d instanceof AlertDialog && d.isShowing() ? (AlertDialog) d : null;
    }

    /** Waits for a dialog that says text and presses its button (DialogInterface.BUTTON_...). */
    protected void answer(String text, int button) {
        until(() -> dialog() != null && screen().contains(text));
        dialog().getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected boolean toast(String text) {
        return text.equals(ShadowToast.getTextOfLatestToast());
    }

    /** Waits for a toast that says text, and lets the app run on to see that no other toast follows it. */
    protected void toastAlone(String text) {
        until(() -> ShadowToast.showedToast(text));
        idle(500);
        if (!toast(text))
            fail("after \"" + text + "\" came \"" + ShadowToast.getTextOfLatestToast() + "\"");
    }

    /** Clicks the button that says text. */
    protected void press(String text) {
        until(() -> button(activity.getWindow().getDecorView(), text) != null);
        button(activity.getWindow().getDecorView(), text).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static View button(View v, String text) {
        if (!v.isShown())
            return null;
        if (v instanceof Button && ((Button) v).getText().toString().equals(text))
            return v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = button(((ViewGroup) v).getChildAt(i), text);
                if (f != null)
                    return f;
            }
        return null;
    }
}
