package com.zentaria.irextender.schedule;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.widget.ListView;

import com.zentaria.irextender.GlobalVariable;
import com.zentaria.irextender.MainActivity;
import com.zentaria.irextender.R;
import com.zentaria.irextender.Remotes;
import com.zentaria.irextender.StandIns;
import com.zentaria.irextender.db.DBHelper;
import com.zentaria.irextender.db.SelectIRExtenderActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Rows other screens save: a downloaded TV remote on board 1 and a schedule of its POWER key. */
final class Schedules {
    /**
     * The IR data of the seeded POWER key. It is stored in both the IR table and each seeded
     * schedule, and tests compare the board log against it.
     */
    static final String POWER = "0101A0F0";

    static SQLiteDatabase db() {
        // Each call builds a new DBHelper on the Robolectric application and returns its writable
        // database.
        return new DBHelper(RuntimeEnvironment.getApplication()).getWritableDatabase();
    }

    /** The rows SelectKeyActivity_UI saves for a TV remote downloaded from the server. */
    static void seedTvRemote() {
        // The remote row points to the device, brand and IR rows through DeviceID 1, BrandID 7 and
        // CodeNum 1001. The IR row links KeyID 1, named POWER, to the POWER data.
        Remotes.row(GlobalVariable.REMOTE_TABLE, "RemoteName", "Living room TV", "IsUserDefine", 0, "BoardMAC", StandIns.BOARD_1,
                "DeviceID", 1, "BrandID", 7, "CodeNum", 1001);
        Remotes.row(GlobalVariable.DEVICE_TABLE, "DeviceID", 1, "DeviceName", "TV");
        Remotes.row(GlobalVariable.BRAND_TABLE, "BrandID", 7, "BrandName", "Sony");
        Remotes.row(GlobalVariable.KEY_TABLE, "KeyID", 1, "KeyName", "POWER");
        Remotes.row(GlobalVariable.IR_TABLE, "CodeNum", 1001, "KeyID", 1, "IRdataID", 1, "IRdata", POWER);
    }

    /** A one-off schedule "Morning news" of that POWER key, as ScheduleSet saves it, due at hour:minute on day. */
    static void seedSchedule(String hour, String minute, String day) {
        // Repeat and all seven day columns start at 0; the update below sets one day to 1.
        Remotes.row(GlobalVariable.SCHEDULE_TABLE, "ScheduleName", "Morning news", "BoardMAC", StandIns.BOARD_1,
                "RemoteName", "Living room TV", "KeyName", "POWER", "IRdata", POWER, "Hour", hour, "Minute", minute,
                "Repeat", 0, "SUN", 0, "MON", 0, "TUE", 0, "WED", 0, "THU", 0, "FRI", 0, "SAT", 0);
        // day is spliced in as a column name, so it must be one of SUN to SAT. With no WHERE
        // clause, every schedule row gets that day set.
        db().execSQL("UPDATE " + GlobalVariable.SCHEDULE_TABLE + " SET " + day + " = 1");
    }

    /** The column of the newest schedule, null when none is stored. */
    static String stored(String column) {
        // Sorting by AlarmID descending puts the row with the highest id first. column is spliced
        // in as an SQL column name.
        Cursor c = db().rawQuery("SELECT " + column + " FROM " + GlobalVariable.SCHEDULE_TABLE + " ORDER BY AlarmID DESC", null);
        // moveToFirst is false on an empty table, which gives null.
        return c.moveToFirst() ? c.getString(0) : null;
    }

    /** Home menu "schedules", board 1, add, the board's one remote: its key screen. */
    static SelectScheduleKey keysOfTheOneRemote() throws Exception {
        StandIns.connectBoards();
        Activity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(home).clickMenuItem(R.id.menu_schedule);
        // Robolectric does not launch started activities. Each step takes the next started intent
        // and builds that activity from it.
        SelectIRExtenderActivity boards = Robolectric.buildActivity(SelectIRExtenderActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        ListView rows = boards.getListView();
        // Clicks every row whose text contains 127.0.0.2.
        for (int i = 0; i < rows.getCount(); i++) if (rows.getItemAtPosition(i).toString().contains("127.0.0.2")) shadowOf(rows).performItemClick(i);
        ShowScheduleList list = Robolectric.buildActivity(ShowScheduleList.class, shadowOf(boards).getNextStartedActivity()).setup().get();
        shadowOf(list).clickMenuItem(R.id.menu_add);
        ShowIRRemoteActivity remotes = Robolectric.buildActivity(ShowIRRemoteActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
        // Waits up to 5 s for the remote list to load and hold exactly one row.
        assertTrue(StandIns.idleUntil(() -> remotes.getListAdapter() != null && remotes.getListAdapter().getCount() == 1, 5000));
        shadowOf(remotes.getListView()).populateItems();
        shadowOf(remotes.getListView()).performItemClick(0);
        // A one-element array lets the lambda keep the intent, since a lambda may only capture
        // effectively final locals.
        Intent[] next = new Intent[1];
        // Polls until the tap on the remote has started an activity, and stores that intent.
        assertTrue(StandIns.idleUntil(() -> (next[0] = shadowOf(remotes).getNextStartedActivity()) != null, 5000));
        SelectScheduleKey keys = Robolectric.buildActivity(SelectScheduleKey.class, next[0]).setup().get();
        // Idling runs the work posted during the key screen's setup before the caller presses any
        // key.
        idle();
        return keys;
    }

    static void idle() {
        // Runs every task on the main looper that is due now.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
