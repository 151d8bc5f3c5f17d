/*
 * Checks the Acc2 command panel. Each command is a button whose id is 200 plus the command's
 * index, colored and marked by its state, and taps run commands on the panel. The tests read or
 * change the panel's cmnd, on and groups arrays. Two tests change panel bytes before launch and
 * log in themselves, so the first load already sees the change.
 */
package com.valdevio.tcont.Acc2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.widget.Button;

import com.valdevio.tcont.R;
import com.valdevio.tcont.cProc;

import org.junit.Test;

import panel.Acc2Panel;

public class MainScreenTest extends Acc2Run {
    Button command(int i) {
        // Looks only in the activity, not in a dialog, for the button of command index i.
        return (Button) activity.findViewById(200 + i);
    }

    @Test
    public void theCommandPanelShowsTheCommandsAndRunsThem() throws Exception {
        Acc2Panel p = main();
        assertEquals(Color.BLACK, command(0).getCurrentTextColor());
        assertEquals(Color.RED, command(3).getCurrentTextColor());    // Back door: locked
        assertEquals(R.drawable.tick_20, icon(command(2)));         // Lights: two-state, on
        assertEquals(R.drawable.cross_20, icon(command(1)));        // Parking gate: two-state, off
        // A disabled command gets no visible button.
        assertFalse(command(4).isShown());                          // command 5: disabled

        click(401);                                                 // Parking gate: on
        toastShown("انجام شد");
        // p.on[1] is the panel's on state of command 2. It is set once the toast shows, while the
        // icon waits for the app to read the state back.
        assertTrue(p.on[1]);
        until(() -> icon(command(1)) == R.drawable.tick_20);
        click(202);                                                 // Lights: on, so the tap turns it off
        until(() -> !p.on[2] && icon(command(2)) == R.drawable.cross_20);
    }

    @Test
    public void groupedCommandsShareTheButtonOfTheFirst() throws Exception {
        startPanel(2);
        Acc2Panel p = (Acc2Panel) panel;
        // Setting 0x40 in the first byte of commands 2 and 3 before launch puts both names on
        // button 201 and hides button 202, while button 203 still shows.
        p.cmnd[1][0] |= 0x40;
        p.cmnd[2][0] |= 0x40;
        launch();
        login(CODE, PASS);
        until(() -> says(201, "Parking gate\nLights"));
        assertFalse(command(2).isShown());
        assertTrue(command(3).isShown());
    }

    @Test
    public void aLockedOrInactiveCommandShowsThePanelsAnswer() throws Exception {
        Acc2Panel p = main();
        click(403);                                                 // Back door is locked
        toastShown("فرمان قفل می باشد");
        // The change comes after the screen loaded, so the app still offers Main door and only the
        // panel's answer refuses it.
        p.cmnd[0][0] &= ~0x08;                                      // the panel disables Main door
        click(400);
        toastShown("فرمان غیر فعال می باشد");
    }

    @Test
    public void aUserRunsOnlyTheCommandsOfItsGroup() throws Exception {
        startPanel(2);
        Acc2Panel p = (Acc2Panel) panel;
        launch();
        login(2, 2222);                                             // Guard: group 1, commands 1-3
        until(() -> says(202, "Lights") && !cProc.gLoading());
        // A user of group 1 sees no button for command 4 and no manage button.
        assertFalse(command(3).isShown());
        assertFalse(visible(R.id.bAcc2_main_manage));
        // The app already shows command 1, so the panel's own check refuses the tap and p.on[0]
        // stays false.
        p.groups[32] = 0x06;                                        // the group loses command 1
        click(200);
        toastShown("کاربر غیر مجاز می باشد");
        assertFalse(p.on[0]);
    }
}
