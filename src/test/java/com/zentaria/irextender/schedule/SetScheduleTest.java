/*
 * Covers saving a new schedule from a remote's key screen. setsASchedule seeds a TV remote and an
 * existing "Morning news" schedule, then presses POWER, sets Monday and saves. An empty name and
 * the taken name must be refused with toasts before a new name is accepted. It then checks the
 * alarm and a list of two rows. keyAfterARotation rebuilds the key screen through recreate and
 * checks that an air conditioner's power key still starts ScheduleSet with the OFF code.
 */
package com.zentaria.irextender.schedule;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Context;
import android.widget.EditText;
import android.widget.TextView;

import com.zentaria.irextender.R;
import com.zentaria.irextender.Remotes;
import com.zentaria.irextender.StandIns;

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
        // This seeded schedule holds the name Morning news, so typing that name below must be
        // refused.
        Schedules.seedSchedule("08", "30", "SUN");
        SelectScheduleKey keys = Schedules.keysOfTheOneRemote();
        // Tag "1" equals the seeded KeyID, and the stored KeyName POWER checked at the end
        // confirms this key was used.
        keys.findViewById(R.id.layout_remote_root).findViewWithTag("1").performClick();
        ScheduleSet set = Robolectric.buildActivity(ScheduleSet.class, shadowOf(keys).getNextStartedActivity()).setup().get();
        // The time shown when the screen opens is kept, because the test never changes it and the
        // listed row must match it.
        String time = ((TextView) set.findViewById(R.id.TimeSet)).getText().toString();
        set.findViewById(R.id.ToggleButtonMon).performClick();
        shadowOf(set).clickMenuItem(R.id.menu_save);
        AlertDialog name = ShadowAlertDialog.getLatestAlertDialog();
        // Each pair is a name to type and the toast expected for it. An empty name gives
        // cannot_be_null, the seeded name gives cannot_repeat, and Evening news has null because
        // it is accepted.
        String[][] names = {{"", set.getString(R.string.cannot_be_null)}, {"Morning news", set.getString(R.string.cannot_repeat)}, {"Evening news", null}};
        for (String[] typed : names) {
            ((EditText) name.findViewById(R.id.remoteName)).setText(typed[0]);
            // The same dialog object is clicked on each pass, so a refused name must leave it
            // usable for the next try.
            name.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            idle();
            // No toast is checked for the accepted name, since a toast left from a refused try
            // would still be the latest one.
            if (typed[1] != null) assertEquals(typed[1], ShadowToast.getTextOfLatestToast());
        }

        // Saving must have scheduled an alarm.
        assertNotNull(shadowOf((AlarmManager) set.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm());
        ShowScheduleList shown = Robolectric.buildActivity(ShowScheduleList.class, shadowOf(set).getNextStartedActivity()).setup().get();
        // The list holds two rows, the seeded Morning news and the new one; the new row is checked
        // at index 1.
        assertTrue(StandIns.idleUntil(() -> shown.getListAdapter() != null && shown.getListAdapter().getCount() == 2, 5000));
        Map<?, ?> row = (Map<?, ?>) shown.getListAdapter().getItem(1);
        assertEquals("Evening news", row.get("ScheduleName"));
        assertEquals(time, row.get("Time"));
        assertEquals("一 ", row.get("Week"));
        assertEquals("POWER", Schedules.stored("KeyName"));
    }

    /** The key screen made again with its saved state (a rotation): an air conditioner's keys still arm its schedule button. */
    @Test
    public void keyAfterARotation() throws Exception {
        StandIns.start();
        StandIns.host();
        Remotes.ac("Aircon", 2001);
        // The navigated screen's intent builds a second key screen. recreate then destroys it and
        // builds a new one from its saved instance state.
        SelectScheduleKey keys = Robolectric.buildActivity(SelectScheduleKey.class, Schedules.keysOfTheOneRemote().getIntent()).setup().recreate().get();
        idle();
        keys.findViewById(R.id.ac_power).performClick();
        keys.findViewById(R.id.btn_ScheduleSetting).performClick();
        // The IRdata extra of the started intent must be OFF followed by code number 2001.
        assertEquals("OFF2001", shadowOf(keys).getNextStartedActivity().getStringExtra("IRdata"));
    }
}
