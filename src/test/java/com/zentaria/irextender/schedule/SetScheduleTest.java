package com.zentaria.irextender.schedule;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zentaria.irextender.MainActivity;
import com.zentaria.irextender.R;
import com.zentaria.irextender.StandIns;
import com.zentaria.irextender.db.SelectIRExtenderActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import static com.zentaria.irextender.schedule.Schedules.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SetScheduleTest {

    /** Home menu, the board, add, its TV remote, POWER, Monday, save under a name (empty, taken refused): listed, alarm set. */
    @Test
    public void setsASchedule() throws Exception {
        StandIns.start();
        StandIns.host();
        Schedules.seedTvRemote();
        Schedules.seedSchedule("08", "30", "SUN");
        StandIns.connectBoards();
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(home).clickMenuItem(R.id.menu_schedule);
        SelectIRExtenderActivity boards = Robolectric.buildActivity(SelectIRExtenderActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        ListView rows = boards.getListView();
        for (int i = 0; i < rows.getCount(); i++) if (rows.getItemAtPosition(i).toString().contains("127.0.0.2")) shadowOf(rows).performItemClick(i);
        ShowScheduleList list = Robolectric.buildActivity(ShowScheduleList.class, shadowOf(boards).getNextStartedActivity()).setup().get();
        shadowOf(list).clickMenuItem(R.id.menu_add);
        ShowIRRemoteActivity remotes = Robolectric.buildActivity(ShowIRRemoteActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
        assertTrue(StandIns.idleUntil(() -> remotes.getListAdapter() != null && remotes.getListAdapter().getCount() == 1, 5000));
        shadowOf(remotes.getListView()).populateItems();
        shadowOf(remotes.getListView()).performItemClick(0);
        Intent[] next = new Intent[1];
        assertTrue(StandIns.idleUntil(() -> (next[0] = shadowOf(remotes).getNextStartedActivity()) != null, 5000));
        SelectScheduleKey keys = Robolectric.buildActivity(SelectScheduleKey.class, next[0]).setup().get();
        idle();
        keys.findViewById(R.id.layout_remote_root).findViewWithTag("1").performClick();
        ScheduleSet set = Robolectric.buildActivity(ScheduleSet.class, shadowOf(keys).getNextStartedActivity()).setup().get();
        String time = ((TextView) set.findViewById(R.id.TimeSet)).getText().toString();
        set.findViewById(R.id.ToggleButtonMon).performClick();
        shadowOf(set).clickMenuItem(R.id.menu_save);
        AlertDialog name = ShadowAlertDialog.getLatestAlertDialog();
        String[][] names = {{"", set.getString(R.string.cannot_be_null)}, {"Morning news", set.getString(R.string.cannot_repeat)}, {"Evening news", null}};
        for (String[] typed : names) {
            ((EditText) name.findViewById(R.id.remoteName)).setText(typed[0]);
            name.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            idle();
            if (typed[1] != null) assertEquals(typed[1], ShadowToast.getTextOfLatestToast());
        }

        assertNotNull(shadowOf((AlarmManager) set.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm());
        ShowScheduleList shown = Robolectric.buildActivity(ShowScheduleList.class, shadowOf(set).getNextStartedActivity()).setup().get();
        assertTrue(StandIns.idleUntil(() -> shown.getListAdapter() != null && shown.getListAdapter().getCount() == 2, 5000));
        Map<?, ?> row = (Map<?, ?>) shown.getListAdapter().getItem(1);
        assertEquals("Evening news", row.get("ScheduleName"));
        assertEquals(time, row.get("Time"));
        assertEquals("一 ", row.get("Week"));
        assertEquals("POWER", Schedules.stored("KeyName"));
    }
}
