/*
 * Covers renaming and deleting saved remotes from two places: the long-press menu on the home list
 * and the menu on the remote's own screen. It stores a code set TV with a learned key and a
 * schedule, and a user-defined AC with a scenario and a schedule. It checks that a rename carries
 * over to the learned key and schedule rows and that a name already in use is refused. It also
 * checks that the remote screen keeps its new name when recreated and that delete removes the
 * remote's rows from every table checked.
 */
package com.zentaria.irextender;

import android.app.Activity;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zentaria.irextender.db.ShowLocalRemoteActivity_UI;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RenameDeleteRemoteTest {

    /** Long press on the home list and the remote's menu rename (not to a name in use) and delete; list, title and data follow. */
    @Test
    public void renamesAndDeletesSavedRemotes() throws Exception {
        Remotes.av("TV", 1, 10, 1010);
        Remotes.row(GlobalVariable.MODIFY_IRdata_TABLE, "RemoteName", "TV", "KeyID", 33, "IRdata", "LEARNED33");
        Remotes.row(GlobalVariable.SCHEDULE_TABLE, "ScheduleName", "Morning", "RemoteName", "TV", "IRdata", "P1010");
        Remotes.userAC("My AC", "Night", "USERNIGHT");
        Remotes.row(GlobalVariable.SCHEDULE_TABLE, "ScheduleName", "Night", "RemoteName", "My AC", "IRdata", "USERNIGHT");
        ActivityController<MainActivity> home = Remotes.home();
        ListView list = (ListView) home.get().findViewById(android.R.id.list);
        // Two rows are expected, the TV and My AC, and the steps below take the TV to be row 0.
        assertTrue(StandIns.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2, 5000));

        longPressMenu(list, 0, 0);
        rename("Bedroom TV");
        assertTrue(StandIns.idleUntil(() -> "Bedroom TV".equals(((Map<?, ?>) list.getAdapter().getItem(0)).get(GlobalVariable.REMOTE_NAME)), 5000));
        // Both the learned key row and the schedule row follow the rename: 1 + 1 = 2.
        assertEquals(2, Remotes.count(GlobalVariable.MODIFY_IRdata_TABLE, "Bedroom TV") + Remotes.count(GlobalVariable.SCHEDULE_TABLE, "Bedroom TV"));
        longPressMenu(list, 0, 0);
        // My AC is already taken, so the count must stay at 1, the original user-defined remote.
        rename("My AC");
        assertEquals(1, Remotes.count(GlobalVariable.REMOTE_TABLE, "My AC"));

        // Home is paused and stopped while the remote's screen is open over it, and it is
        // restarted later.
        home.pause().stop();
        ActivityController<ShowLocalRemoteActivity_UI> c = Remotes.open(home.get(), list, 0);
        Activity remote = c.get();
        shadowOf(remote).clickMenuItem(R.id.menu_rename_device);
        rename("Old TV");
        assertEquals("Old TV", remote.getActionBar().getTitle().toString());
        remote = c.recreate().get(); // turned: loads the remote by its new name
        assertTrue(StandIns.idleUntil(() -> "Old TV".equals(c.get().getTitle().toString()), 5000));
        shadowOf(remote).clickMenuItem(R.id.menu_delete_device);
        Remotes.ok();
        assertTrue(remote.isFinishing());
        c.pause().stop().destroy();
        // After delete, neither the new name nor the old one may remain in any of the three
        // tables.
        for (String table : new String[]{GlobalVariable.REMOTE_TABLE, GlobalVariable.MODIFY_IRdata_TABLE, GlobalVariable.SCHEDULE_TABLE}) {
            assertEquals(table, 0, Remotes.count(table, "Old TV") + Remotes.count(table, "Bedroom TV"));
        }
        // The TV's IR rows for code 1010 are removed too, leaving IR_TABLE empty.
        assertEquals(0, Remotes.count(GlobalVariable.IR_TABLE, null));

        // Restarting home reloads its list, which now holds only My AC.
        home.restart().start().resume();
        assertTrue(StandIns.idleUntil(() -> list.getAdapter().getCount() == 1, 5000));
        // Item 1 of the long-press menu is delete. After confirming, the list empties, the count
        // text becomes the empty message, and the scenario and schedule rows go with the remote.
        longPressMenu(list, 0, 1);
        Remotes.ok();
        TextView count = (TextView) home.get().findViewById(R.id.tx_device_count);
        assertTrue(StandIns.idleUntil(() -> list.getAdapter().getCount() == 0 && home.get().getString(R.string.empty_msg).equals(count.getText().toString()), 5000));
        assertEquals(0, Remotes.count(GlobalVariable.USERDEFINE_AC_TABLE, null) + Remotes.count(GlobalVariable.SCHEDULE_TABLE, null));
    }

    /**
     * Lays out the rows, long-presses one, picks the given item from the menu dialog, then idles
     * 200 ms for the result.
     */
    private static void longPressMenu(ListView list, int row, int item) throws Exception {
        shadowOf(list).populateItems();
        list.getChildAt(row).performLongClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
        StandIns.idleUntil(() -> false, 200);
    }

    /**
     * Types the new name into the latest dialog's view, then confirms it.
     */
    private static void rename(String text) {
        ((EditText) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).setText(text);
        Remotes.ok();
    }
}
