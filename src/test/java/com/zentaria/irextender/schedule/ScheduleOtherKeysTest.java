package com.zentaria.irextender.schedule;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.EditText;
import android.widget.ListView;

import com.zentaria.irextender.MainActivity;
import com.zentaria.irextender.R;
import com.zentaria.irextender.StandIns;
import com.zentaria.irextender.db.SelectIRExtenderActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.function.Consumer;

import static com.zentaria.irextender.GlobalVariable.*;
import static com.zentaria.irextender.schedule.Schedules.idle;
import static com.zentaria.irextender.schedule.Schedules.insert;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ScheduleOtherKeysTest {

    /** A downloaded air conditioner: power off arms the schedule button, which sends the OFF code. */
    @Test
    public void airConditionerKey() throws Exception {
        insert(REMOTE_TABLE, "RemoteName", "Aircon", "IsUserDefine", 0, "BoardMAC", StandIns.BOARD_1, "DeviceID", 0, "BrandID", 200, "CodeNum", 2001);
        insert(DEVICE_TABLE, "DeviceID", 0, "DeviceName", "AC");
        insert(BRAND_TABLE, "BrandID", 200, "BrandName", "Daikin");
        for (int on = 0; on < 2; on++)
            insert(IR_AC_TABLE, "CodeNum", 2001, "KeyID", on, "stPower", on, "stMode", on == 0 ? "AUTO" : "COOL",
                    "stTemp", 24, "stFan", "AUTO", "stSwing", 0, "IRdata", (on == 0 ? "OFF" : "COOL") + "2001");
        assertEquals("OFF2001", schedule(keys -> {
            keys.findViewById(R.id.ac_power).performClick();
            keys.findViewById(R.id.btn_ScheduleSetting).performClick();
        }));
    }

    /** A user-defined AV remote as SelectAddUserDefineKeyActivity saves it; the key's tag is its KeyUUID. */
    @Test
    public void userDefinedAVKey() throws Exception {
        insert(REMOTE_TABLE, "RemoteName", "My AV", "IsUserDefine", 1, "BoardMAC", StandIns.BOARD_1, "DeviceID", -2, "BrandID", 0, "CodeNum", 0);
        String uuid = "zentaria_userdefinekey-Fan-0";
        insert(USERDEFINE_AV_TABLE, "RemoteName", "My AV", "KeyName", uuid, "IRdata", "USERFAN");
        assertEquals("USERFAN", schedule(keys -> keys.getWindow().getDecorView().findViewWithTag(uuid).performClick()));
    }

    /** As SetScheduleTest to the one remote; pick, Monday, save; the stored IR data. */
    private static String schedule(Consumer<SelectScheduleKey> pick) throws Exception {
        StandIns.start(); StandIns.host(); StandIns.connectBoards();
        Activity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(home).clickMenuItem(R.id.menu_schedule);
        SelectIRExtenderActivity boards = Robolectric.buildActivity(SelectIRExtenderActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        ListView rows = boards.getListView();
        for (int i = 0; i < rows.getCount(); i++) if (rows.getItemAtPosition(i).toString().contains("127.0.0.2")) shadowOf(rows).performItemClick(i);
        Activity list = Robolectric.buildActivity(ShowScheduleList.class, shadowOf(boards).getNextStartedActivity()).setup().get();
        shadowOf(list).clickMenuItem(R.id.menu_add);
        ShowIRRemoteActivity remotes = Robolectric.buildActivity(ShowIRRemoteActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
        assertTrue(StandIns.idleUntil(() -> remotes.getListAdapter() != null && remotes.getListAdapter().getCount() == 1, 5000));
        shadowOf(remotes.getListView()).populateItems();
        shadowOf(remotes.getListView()).performItemClick(0);
        assertTrue(StandIns.idleUntil(() -> shadowOf(remotes).peekNextStartedActivity() != null, 5000));
        SelectScheduleKey keys = Robolectric.buildActivity(SelectScheduleKey.class, shadowOf(remotes).getNextStartedActivity()).setup().get();
        idle();
        pick.accept(keys);
        ScheduleSet set = Robolectric.buildActivity(ScheduleSet.class, shadowOf(keys).getNextStartedActivity()).setup().get();
        set.findViewById(R.id.ToggleButtonMon).performClick();
        shadowOf(set).clickMenuItem(R.id.menu_save);
        AlertDialog name = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) name.findViewById(R.id.remoteName)).setText("Timer");
        name.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        return Schedules.stored("IRdata");
    }
}
