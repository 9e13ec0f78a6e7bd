/*
 * Walks a seeded schedule through editing and deleting. ShowScheduleList opens for board 1, and
 * tapping its one row starts ScheduleSet. There the time is set to 07:05 and Wednesday is toggled
 * on; Back brings up a dialog whose Yes saves and starts the list again. The new list must show
 * the changed time and week. Then a long press, the second menu item and OK must empty both the
 * list and the schedule table.
 */
package com.zentaria.irextender.schedule;

import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.ListView;

import com.zentaria.irextender.R;
import com.zentaria.irextender.StandIns;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class EditScheduleTest {

    /** The board's schedule list: tap a schedule, set a new time and day, Back, Yes; then long-press, delete, OK. */
    @Test
    public void editsThenDeletesASchedule() throws Exception {
        Schedules.seedSchedule("08", "30", "MON");
        // The MAC extra names board 1, the board that the seeded schedule row carries.
        Intent board = new Intent().putExtra("MAC", StandIns.BOARD_1);
        ShowScheduleList list = Robolectric.buildActivity(ShowScheduleList.class, board).setup().get();
        // The adapter is filled after setup, so the test polls for up to 5 s until it exists and
        // holds the one seeded row.
        assertTrue(StandIns.idleUntil(() -> list.getListAdapter() != null && list.getListAdapter().getCount() == 1, 5000));
        shadowOf(list.getListView()).performItemClick(0);
        ScheduleSet set = Robolectric.buildActivity(ScheduleSet.class, shadowOf(list).getNextStartedActivity()).setup().get();

        set.findViewById(R.id.TimeSet).performClick();
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // Hour 7 and minute 5 are expected to show as "07:05" in the list below.
        picker.updateTime(7, 5);
        picker.getButton(TimePickerDialog.BUTTON_POSITIVE).performClick();
        set.findViewById(R.id.ToggleButtonWed).performClick();
        // Back is sent as a down event and an up event. The screen must ask before leaving rather
        // than finish, as the assertFalse checks.
        set.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        set.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertFalse(set.isFinishing());
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling runs the work posted by Yes before the next started activity is taken.
        Schedules.idle();

        ShowScheduleList edited = Robolectric.buildActivity(ShowScheduleList.class, shadowOf(set).getNextStartedActivity()).setup().get();
        assertTrue(StandIns.idleUntil(() -> edited.getListAdapter() != null && edited.getListAdapter().getCount() == 1, 5000));
        Map<?, ?> row = (Map<?, ?>) edited.getListAdapter().getItem(0);
        assertEquals("07:05", row.get("Time"));
        // This is the week text for the seeded Monday plus the toggled Wednesday, each followed by
        // a space.
        assertEquals("一 三 ", row.get("Week"));

        ListView rows = edited.getListView();
        // populateItems lays out the rows, so getChildAt(0) returns a real view for the long-press
        // call.
        shadowOf(rows).populateItems();
        rows.getOnItemLongClickListener().onItemLongClick(rows, rows.getChildAt(0), 0, 0);
        // Item 1 of the long-press menu leads to the confirmation dialog that OK answers next.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Schedules.idle();
        assertTrue(StandIns.idleUntil(() -> edited.getListAdapter().getCount() == 0, 5000));
        // With no row left, stored finds nothing and returns null.
        assertNull(Schedules.stored("ScheduleName"));
    }
}
