/*
 * Seeds the app's database through Remotes with eight AV remotes, one air conditioner and one
 * user-defined remote of each kind. It then opens each of the eleven home-list rows in turn and
 * presses keys on it. Positions 0 to 7 take the AV branch, 8 the air conditioner after a recreate,
 * 9 the user AV key found by its tag, and 10 the user AC scenario list. Each opened screen is
 * paused, stopped and destroyed before the next row opens.
 */
package com.zentaria.irextender;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;

import com.zentaria.irextender.db.ShowLocalRemoteActivity_UI;
import com.zentaria.myClass.myImageButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UseSavedRemoteTest {

    /** Each saved remote opens from the home list with its panel, and its keys reach the board. */
    @Test
    public void savedRemotesSendTheirKeys() throws Exception {
        // Each pair feeds Remotes.av: the second value names the remote "AV n" and, plus 1000,
        // gives the last argument and the expected key strings, so {2, 20} expects "P1020" and
        // "N1020".
        int[][] avs = {{1, 10}, {2, 20}, {7, 70}, {5, 50}, {12, 120}, {11, 1975}, {11, 4745}, {36, 360}};
        for (int[] av : avs) Remotes.av("AV " + av[1], av[0], av[1], 1000 + av[1]);
        // Key 45 named OK, with code OK1020 under CodeNum 1020, matches 1000 + 20 of the pair {2,
        // 20}, so only position 1 presses numpad_right_bottom expecting "OK1020".
        Remotes.row(GlobalVariable.KEY_TABLE, "KeyID", 45, "KeyName", "OK");
        Remotes.row(GlobalVariable.IR_TABLE, "CodeNum", 1020, "KeyID", 45, "IRdataID", 45, "IRdata", "OK1020");
        // A learned code for KeyID 33 on "AV 10", the remote at position 0, is what its INFO key
        // in the extra-keys panel is expected to send.
        Remotes.row(GlobalVariable.MODIFY_IRdata_TABLE, "RemoteName", "AV 10", "KeyID", 33, "IRdata", "LEARNED33");
        Remotes.ac("Aircon", 2001);
        Remotes.userAV("My AV", "zentaria_userdefinekey-Fan-0", "USERFAN");
        Remotes.userAC("My AC", "Night", "USERNIGHT");
        Activity home = Remotes.home().get();
        ListView list = (ListView) home.findViewById(android.R.id.list);
        // Eleven rows are expected: eight AV remotes, the air conditioner and the two user-defined
        // remotes; the wait lets the adapter fill while the main looper runs.
        assertTrue(StandIns.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 11, 5000));

        for (int i = 0; i < 11; i++) {
            ActivityController<ShowLocalRemoteActivity_UI> c = Remotes.open(home, list, i);
            Activity remote = c.get();
            if (i < avs.length) {
                View power = remote.findViewById(R.id.remote_power);
                // The TV's keys carry their label over the image: a tap on it reaches the key.
                Remotes.press(i == 0 ? ((myImageButton) power).textView : power, "P" + (1000 + avs[i][1]));
                // Not every AV panel has a numpad, so the numpad step runs only where
                // remote_numpad exists.
                if (remote.findViewById(R.id.remote_numpad) != null) {
                    Remotes.tap(remote.findViewById(R.id.remote_numpad));
                    // The numpad keys appear only after the tap; this wait is not asserted, so a
                    // missing key shows up as a null view in the next press.
                    StandIns.idleUntil(() -> remote.findViewById(R.id.numpad_num_1) != null, 2000);
                    Remotes.press(remote.findViewById(R.id.numpad_num_1), "N" + (1000 + avs[i][1]));
                    if (i == 1) Remotes.press(remote.findViewById(R.id.numpad_right_bottom), "OK1020");
                }
                if (i == 0) {
                    remote.findViewById(R.id.remote_moreKey).performClick();
                    StandIns.idleUntil(() -> remote.findViewById(R.id.Linearlayout_OtherKey_Main) != null, 2000);
                    // The INFO button is taken as the first child of the first child of the
                    // extra-keys layout, and its text is checked before it is pressed.
                    Button info = (Button) ((ViewGroup) ((ViewGroup) remote.findViewById(R.id.Linearlayout_OtherKey_Main)).getChildAt(0)).getChildAt(0);
                    assertEquals("INFO", info.getText().toString());
                    Remotes.press(info, "LEARNED33");
                }
            } else if (i == 8) {
                c.recreate(); // a rotation: the one panel is made anew, with its listeners
                // c.get() is used rather than remote, because recreate replaces the activity;
                // exactly one fragment must be attached afterwards.
                assertEquals(1, c.get().getFragmentManager().getFragments().size());
                Remotes.press(c.get().findViewById(R.id.ac_power), "OFF2001");
            } else if (i == 9) {
                // The user AV key is found by the same tag that Remotes.userAV was given, searched
                // from the decor view.
                Remotes.press(remote.getWindow().getDecorView().findViewWithTag("zentaria_userdefinekey-Fan-0"), "USERFAN");
            } else {
                ListView scenarios = (ListView) remote.findViewById(R.id.scenario_list);
                // populateItems turns the adapter's rows into child views, so getChildAt(0) is not
                // null.
                shadowOf(scenarios).populateItems();
                Remotes.press(scenarios.getChildAt(0).findViewById(R.id.relativeLayout_Item), "USERNIGHT");
            }
            c.pause().stop().destroy();
        }
    }
}
