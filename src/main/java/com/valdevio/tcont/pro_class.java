/*
 * A device settings page that shows device info and sends serial number and ROM protection
 * commands. A button click only records the button id in but. The next refresh call runs that one
 * command through cMas and resets but to -1, so each click runs at most once. Unprotecting first
 * asks for confirmation through cInq.reqAsk, and inqRes sends the command only if the answer is
 * yes.
 */
package com.valdevio.tcont;

import android.view.View;
import android.widget.TextView;

import com.valdevio.tcont.comm.cDevice;
import com.valdevio.tcont.comm.cMas;

public class pro_class implements dInrface, View.OnClickListener, inqInterface {
    View view;
    TextView vSerial;
    TextView vDevice;
    int but;

    /**
     * Builds the view and wires the buttons only on the first call, so later calls reuse the same
     * views.
     */
    public void init() {
        if (view == null) {
            view = g.make_view(R.layout.pro_setting);
            vSerial = (TextView) view.findViewById(R.id.tPro_serial);
            vDevice = (TextView) view.findViewById(R.id.tPro_device);
            view.findViewById(R.id.bPro_load).setOnClickListener(this);
            view.findViewById(R.id.bPro_rom_isprotected).setOnClickListener(this);
            view.findViewById(R.id.bPro_rom_protect).setOnClickListener(this);
            view.findViewById(R.id.bPro_rom_unprotect).setOnClickListener(this);
            view.findViewById(R.id.bPro_ser_save).setOnClickListener(this);
        }
    }

    /**
     * Clears any pending click so that a page shown again does not run an old command.
     */
    @Override
    public void disp() {
        init();
        cProc.show(view);
        but = -1;
    }

    /**
     * Reads cDevice fields at call time and sets the text on the UI thread.
     */
    void show() {
        g.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String text;
                text = "ver: " + cDevice.ver + "\n";
                text += "type: " + cDevice.type + "\n";
                text += "serial: " + cDevice.serial_get() + "\n";
                text += "name: " + cDevice.name;
                vDevice.setText(text);
            }
        });
    }

    /**
     * The break on an invalid serial leaves only the inner case, so but is still reset and the bad
     * input is not retried. ROM status shows a toast for OK or NOK; any other result falls to
     * cMas.msg.
     */
    @Override
    public boolean refresh() {
        if (but != -1) {
            switch (but) {
                case R.id.bPro_load:
                    if (cDevice.loadDevice()) {
                        show();
                    }
                    cMas.msg();
                    break;
                case R.id.bPro_ser_save:
                    int serial = conv.str2number(vSerial.getText().toString());
                    if (serial == -1) {
                        g.toastShow_invalid();
                        break;
                    }
                    cMas.sSerialDevice(serial);
                    cMas.msg();
                    break;
                case R.id.bPro_rom_isprotected:
                    switch (cMas.gRomProtection()) {
                        case OK:
                            g.toastShow("ROM is protected");
                            break;
                        case NOK:
                            g.toastShow("ROM is NOT protected!!!");
                            break;
                        default:
                            cMas.msg();
                            break;
                    }
                    break;
                case R.id.bPro_rom_protect:
                    cMas.sRomProtect();
                    cMas.msg();
                    break;
                case R.id.bPro_rom_unprotect:
                    // Kind 0 is how inqRes knows this reply is the unprotect confirmation.
                    cInq.reqAsk("unprotect rom (will cause erase)", "", 0, 5, this);
                    break;
            }
            but = -1;
        }
        return true;
    }

    @Override
    public boolean back() {
        return false;
    }

    /**
     * Only records which button was pressed; refresh does the work.
     */
    @Override
    public void onClick(View v) {
        but = v.getId();
    }

    @Override
    public void inqRes(int kind, boolean res) {
        if (res) {
            switch (kind) {
                case 0: //unprotect
                    cMas.sRomUnProtect();
                    cMas.msg();
                    break;
            }
        }
    }
}
