/*
 * Checks which IR data reaches a saved schedule for two kinds of remote other than a downloaded
 * TV. Each test seeds one remote through Remotes and passes a key press to schedule. That helper
 * opens the remote's key screen and applies the press. It then sets Monday, saves under the name
 * Timer and returns the IRdata column of the newest schedule.
 */
package com.zentaria.irextender.schedule;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.EditText;

import com.zentaria.irextender.R;
import com.zentaria.irextender.Remotes;
import com.zentaria.irextender.StandIns;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.function.Consumer;

import static com.zentaria.irextender.schedule.Schedules.idle;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ScheduleOtherKeysTest {

    /** A downloaded air conditioner: power off arms the schedule button, which sends the OFF code. */
    @Test
    public void airConditionerKey() throws Exception {
        // The expected value is OFF followed by the code number 2001 passed here.
        Remotes.ac("Aircon", 2001);
        assertEquals("OFF2001", schedule(keys -> {
            keys.findViewById(R.id.ac_power).performClick();
            keys.findViewById(R.id.btn_ScheduleSetting).performClick();
        }));
    }

    /** A user-defined AV remote as SelectAddUserDefineKeyActivity saves it; the key's tag is its KeyUUID. */
    @Test
    public void userDefinedAVKey() throws Exception {
        String uuid = "zentaria_userdefinekey-Fan-0";
        Remotes.userAV("My AV", uuid, "USERFAN");
        // The key is found by its tag, which is the UUID given to Remotes.userAV, and USERFAN is
        // the IR data the schedule must store.
        assertEquals("USERFAN", schedule(keys -> keys.getWindow().getDecorView().findViewWithTag(uuid).performClick()));
    }

    /** As SetScheduleTest to the one remote; pick, Monday, save; the stored IR data. */
    private static String schedule(Consumer<SelectScheduleKey> pick) throws Exception {
        StandIns.start(); StandIns.host();
        // keysOfTheOneRemote expects exactly one remote on the board, and each test seeds exactly
        // one.
        SelectScheduleKey keys = Schedules.keysOfTheOneRemote();
        pick.accept(keys);
        // The key press starts ScheduleSet; that intent is taken from the key screen and the
        // activity is built from it.
        ScheduleSet set = Robolectric.buildActivity(ScheduleSet.class, shadowOf(keys).getNextStartedActivity()).setup().get();
        set.findViewById(R.id.ToggleButtonMon).performClick();
        shadowOf(set).clickMenuItem(R.id.menu_save);
        AlertDialog name = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) name.findViewById(R.id.remoteName)).setText("Timer");
        name.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling lets the save posted by the dialog reach the database before the row is read.
        idle();
        return Schedules.stored("IRdata");
    }
}
