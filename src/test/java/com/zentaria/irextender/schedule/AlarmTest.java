/*
 * Drives one firing of the minute alarm from start to finish. A one-off schedule is seeded for the
 * current hour, minute and weekday, and the SetTime broadcast is sent to AlarmReceiver. The
 * service that broadcast starts is then built by hand and run. The test waits for the board log to
 * show the POWER code for board 1 and for a notification, then checks that the day column reads 0.
 */
package com.zentaria.irextender.schedule;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.zentaria.irextender.StandIns;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AlarmTest {

    /** The alarm at the set minute: the due one-off schedule's code reaches its board over the WAN, the user is told, its day cleared. */
    @Test
    public void sendsTheDueScheduleToItsBoard() throws Exception {
        StandIns.start();
        StandIns.host();
        while (Calendar.getInstance().get(Calendar.SECOND) > 50) Thread.sleep(500);
        // The wait loop above keeps the second at 50 or lower, so the hour and minute read here
        // are still current when the alarm runs moments later. At 58 s the seeded minute could
        // already be over.
        Calendar now = Calendar.getInstance();
        // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so subtracting 1 gives the array
        // index. For example, Tuesday is 3, which picks "TUE", the column that seedSchedule sets
        // to 1.
        String day = new String[] {"SUN", "MON", "TUE", "WED", "THU", "FRI", "SAT"}[now.get(Calendar.DAY_OF_WEEK) - 1];
        Schedules.seedSchedule(String.format("%02d", now.get(Calendar.HOUR_OF_DAY)), String.format("%02d", now.get(Calendar.MINUTE)), day);
        Application app = RuntimeEnvironment.getApplication();

        app.sendBroadcast(new Intent("SetTime").setClass(app, AlarmReceiver.class));
        Schedules.idle();
        // Robolectric does not run a started service by itself. The intent the receiver started is
        // taken, and the service is created and given one start command with flags 0 and start id
        // 1.
        Robolectric.buildService(ScheduleConnection.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);

        assertTrue(StandIns.idleUntil(() -> {
            try {
                // Any exception while reading the board log counts as not sent yet, so polling
                // goes on for up to 20 s.
                return StandIns.boardLog().contains("IR " + StandIns.BOARD_1 + " " + Schedules.POWER);
            } catch (Exception e) {
                return false;
            }
        }, 20000));
        NotificationManager shown = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertTrue(StandIns.idleUntil(() -> !shadowOf(shown).getAllNotifications().isEmpty(), 5000));
        assertEquals("已執行", shadowOf(shown).getAllNotifications().get(0).extras.getString(Notification.EXTRA_TEXT));
        // The seeded day column was 1 and must read 0 after the run.
        assertEquals("0", Schedules.stored(day));
    }
}
