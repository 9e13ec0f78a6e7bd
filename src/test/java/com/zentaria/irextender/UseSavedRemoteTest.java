package com.zentaria.irextender;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;

import com.zentaria.irextender.db.ShowLocalRemoteActivity_UI;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UseSavedRemoteTest {

    /** Each saved remote opens from the home list with its panel, and its keys reach the board. */
    @Test
    public void savedRemotesSendTheirKeys() throws Exception {
        StandIns.start();
        StandIns.host();
        // On a phone Paho's started service outlives an activity's unbind; Robolectric would disconnect it.
        shadowOf(RuntimeEnvironment.getApplication()).setUnbindServiceShouldThrowIllegalArgument(true);
        String[][] remotes = {{"TV", "1", "10"}, {"VCR", "2", "20"}, {"CD", "7", "70"}, {"DVD", "5", "50"},
                {"Box", "12", "120"}, {"Apple", "11", "1975"}, {"Mi", "11", "4745"}, {"Projector", "36", "360"}};
        for (String[] r : remotes) {
            SavedRemotes.av(r[0], Integer.parseInt(r[1]), Integer.parseInt(r[2]), 1000 + Integer.parseInt(r[2]));
        }
        SavedRemotes.row(GlobalVariable.MODIFY_IRdata_TABLE, "RemoteName", "TV", "KeyID", 33, "IRdata", "LEARNED33");
        SavedRemotes.ac("Aircon", 2001);
        SavedRemotes.userAV("My AV", "zentaria_userdefinekey-Fan-0", "USERFAN");
        SavedRemotes.userAC("My AC", "Night", "USERNIGHT");
        StandIns.connectBoards();
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView list = (ListView) home.findViewById(android.R.id.list);
        assertTrue(StandIns.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 11, 5000));
        shadowOf(list).populateItems();

        for (int i = 0; i < 11; i++) {
            ActivityController<ShowLocalRemoteActivity_UI> c = open(home, list, i);
            Activity remote = c.get();
            String name = remote.getTitle().toString();
            if (i < remotes.length) {
                int code = 1000 + Integer.parseInt(remotes[i][2]);
                press(remote.findViewById(R.id.remote_power), "P" + code);
                if (remote.findViewById(R.id.remote_numpad) != null) {
                    View numpad = remote.findViewById(R.id.remote_numpad);
                    numpad.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, 0, 0, 0, 0));
                    numpad.performClick();
                    StandIns.idleUntil(() -> remote.findViewById(R.id.numpad_num_1) != null, 2000);
                    press(remote.findViewById(R.id.numpad_num_1), "N" + code);
                }
                if (name.equals("TV")) {
                    remote.findViewById(R.id.remote_moreKey).performClick();
                    StandIns.idleUntil(() -> remote.findViewById(R.id.Linearlayout_OtherKey_Main) != null, 2000);
                    Button info = (Button) ((ViewGroup) ((ViewGroup) remote.findViewById(R.id.Linearlayout_OtherKey_Main)).getChildAt(0)).getChildAt(0);
                    assertEquals("INFO", info.getText().toString());
                    press(info, "LEARNED33");
                }
            } else if (name.equals("Aircon")) {
                press(remote.findViewById(R.id.ac_power), "OFF2001");
            } else if (name.equals("My AV")) {
                press(remote.getWindow().getDecorView().findViewWithTag("zentaria_userdefinekey-Fan-0"), "USERFAN");
            } else {
                ListView scenarios = (ListView) remote.findViewById(R.id.scenario_list);
                shadowOf(scenarios).populateItems();
                press(scenarios.getChildAt(0).findViewById(R.id.relativeLayout_Item), "USERNIGHT");
            }
            c.pause().stop().destroy();
        }
    }

    static ActivityController<ShowLocalRemoteActivity_UI> open(Activity home, ListView list, int row) throws Exception {
        shadowOf(list).performItemClick(row);
        ActivityController<ShowLocalRemoteActivity_UI> c = Robolectric.buildActivity(ShowLocalRemoteActivity_UI.class,
                shadowOf(home).getNextStartedActivity()).setup();
        assertTrue(StandIns.idleUntil(() -> c.get().getTitle().toString().equals(
                ((java.util.Map<?, ?>) list.getAdapter().getItem(row)).get(GlobalVariable.REMOTE_NAME)), 5000));
        StandIns.idleUntil(() -> false, 300);
        return c;
    }

    static void press(View key, String irdata) throws Exception {
        key.performClick();
        assertTrue("board got " + irdata, StandIns.idleUntil(
                () -> { try { return StandIns.boardLog().contains("IR " + StandIns.BOARD_1 + " " + irdata + "\n"); } catch (Exception e) { return false; } }, 5000));
    }
}
