package com.zentaria.irextender.schedule;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;

import com.zentaria.irextender.GlobalVariable;
import com.zentaria.irextender.StandIns;
import com.zentaria.irextender.db.DBHelper;

import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

/** Rows other screens save: a downloaded TV remote on board 1 and a schedule of its POWER key. */
final class Schedules {
    static final String POWER = "0101A0F0";

    static SQLiteDatabase db() {
        return new DBHelper(RuntimeEnvironment.getApplication()).getWritableDatabase();
    }

    static void insert(String table, Object... pairs) {
        ContentValues cv = new ContentValues();
        for (int i = 0; i < pairs.length; i += 2) cv.put((String) pairs[i], String.valueOf(pairs[i + 1]));
        db().insert(table, null, cv);
    }

    /** The rows SelectKeyActivity_UI saves for a TV remote downloaded from the server. */
    static void seedTvRemote() {
        insert(GlobalVariable.REMOTE_TABLE, "RemoteName", "Living room TV", "IsUserDefine", 0, "BoardMAC", StandIns.BOARD_1,
                "DeviceID", 1, "BrandID", 7, "CodeNum", 1001);
        insert(GlobalVariable.DEVICE_TABLE, "DeviceID", 1, "DeviceName", "TV");
        insert(GlobalVariable.BRAND_TABLE, "BrandID", 7, "BrandName", "Sony");
        insert(GlobalVariable.KEY_TABLE, "KeyID", 1, "KeyName", "POWER");
        insert(GlobalVariable.IR_TABLE, "CodeNum", 1001, "KeyID", 1, "IRdataID", 1, "IRdata", POWER);
    }

    /** A one-off schedule "Morning news" of that POWER key, as ScheduleSet saves it, due at hour:minute on day. */
    static void seedSchedule(String hour, String minute, String day) {
        insert(GlobalVariable.SCHEDULE_TABLE, "ScheduleName", "Morning news", "BoardMAC", StandIns.BOARD_1,
                "RemoteName", "Living room TV", "KeyName", "POWER", "IRdata", POWER, "Hour", hour, "Minute", minute,
                "Repeat", 0, "SUN", 0, "MON", 0, "TUE", 0, "WED", 0, "THU", 0, "FRI", 0, "SAT", 0);
        db().execSQL("UPDATE " + GlobalVariable.SCHEDULE_TABLE + " SET " + day + " = 1");
    }

    /** The column of the newest schedule, null when none is stored. */
    static String stored(String column) {
        Cursor c = db().rawQuery("SELECT " + column + " FROM " + GlobalVariable.SCHEDULE_TABLE + " ORDER BY AlarmID DESC", null);
        return c.moveToFirst() ? c.getString(0) : null;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
