/*
 * Checks that the boot-completed broadcast arms a repeating alarm. After the main looper idles,
 * the next scheduled alarm must repeat every 60000 ms. Its pending intent must carry the SetTime
 * action and be addressed to AlarmReceiver.
 */
package com.zentaria.irextender.schedule;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BootTest {

    /** After a reboot the boot broadcast reaches BootReceiver, which arms the minute alarm for AlarmReceiver again. */
    @Test
    public void armsTheAlarmAgainAfterAReboot() {
        Application app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // The broadcast is only delivered when the main looper runs, so it must idle before the
        // alarm manager is read.
        Schedules.idle();

        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
        assertEquals(60000, alarm.getIntervalMs());
        // getSavedIntent recovers the intent wrapped in the alarm's PendingIntent, which is the
        // intent each firing delivers.
        Intent fired = shadowOf(alarm.operation).getSavedIntent();
        assertEquals("SetTime", fired.getAction());
        assertEquals(AlarmReceiver.class.getName(), fired.getComponent().getClassName());
    }
}
