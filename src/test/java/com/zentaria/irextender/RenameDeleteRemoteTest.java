package com.zentaria.irextender;

import android.app.AlertDialog;
import android.database.DatabaseUtils;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zentaria.irextender.db.DBHelper;
import com.zentaria.irextender.db.ShowLocalRemoteActivity_UI;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RenameDeleteRemoteTest {

    /** Long press on the home list and the remote's menu rename and delete; list, title and data follow. */
    @Test
    public void renamesAndDeletesSavedRemotes() throws Exception {
        StandIns.start();
        StandIns.host();
        shadowOf(RuntimeEnvironment.getApplication()).setUnbindServiceShouldThrowIllegalArgument(true);
        SavedRemotes.av("TV", 1, 10, 1010);
        SavedRemotes.row(GlobalVariable.MODIFY_IRdata_TABLE, "RemoteName", "TV", "KeyID", 33, "IRdata", "LEARNED33");
        SavedRemotes.row(GlobalVariable.SCHEDULE_TABLE, "ScheduleName", "Morning", "RemoteName", "TV", "IRdata", "P1010");
        SavedRemotes.userAC("My AC", "Night", "USERNIGHT");
        SavedRemotes.row(GlobalVariable.SCHEDULE_TABLE, "ScheduleName", "Night", "RemoteName", "My AC", "IRdata", "USERNIGHT");
        StandIns.connectBoards();
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
        ListView list = (ListView) home.get().findViewById(android.R.id.list);
        assertTrue(StandIns.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2, 5000));

        longPressMenu(list, 0, 0);
        typeAndOk("Bedroom TV");
        assertTrue(StandIns.idleUntil(() -> "Bedroom TV".equals(name(list, 0)), 5000));
        assertEquals(1, count(GlobalVariable.MODIFY_IRdata_TABLE, "Bedroom TV"));
        assertEquals(1, count(GlobalVariable.SCHEDULE_TABLE, "Bedroom TV"));

        home.pause().stop();
        ActivityController<ShowLocalRemoteActivity_UI> remote = UseSavedRemoteTest.open(home.get(), list, 0);
        shadowOf(remote.get()).clickMenuItem(R.id.menu_rename_device);
        typeAndOk("Old TV");
        assertEquals("Old TV", remote.get().getActionBar().getTitle().toString());
        shadowOf(remote.get()).clickMenuItem(R.id.menu_delete_device);
        ok(ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(remote.get().isFinishing());
        remote.pause().stop().destroy();
        for (String table : new String[]{GlobalVariable.REMOTE_TABLE, GlobalVariable.MODIFY_IRdata_TABLE, GlobalVariable.SCHEDULE_TABLE}) {
            assertEquals(table, 0, count(table, "Old TV") + count(table, "Bedroom TV"));
        }
        assertEquals(0, DatabaseUtils.queryNumEntries(db(), GlobalVariable.IR_TABLE));

        home.restart().start().resume();
        assertTrue(StandIns.idleUntil(() -> list.getAdapter().getCount() == 1, 5000));
        longPressMenu(list, 0, 1);
        ok(ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(StandIns.idleUntil(() -> list.getAdapter().getCount() == 0, 5000));
        assertEquals(home.get().getString(R.string.empty_msg),
                ((TextView) home.get().findViewById(R.id.tx_device_count)).getText().toString());
        assertEquals(0, DatabaseUtils.queryNumEntries(db(), GlobalVariable.USERDEFINE_AC_TABLE));
        assertEquals(0, DatabaseUtils.queryNumEntries(db(), GlobalVariable.SCHEDULE_TABLE));
    }

    private static void longPressMenu(ListView list, int row, int item) throws Exception {
        shadowOf(list).populateItems();
        list.getChildAt(row).performLongClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
        StandIns.idleUntil(() -> false, 200);
    }

    private static void typeAndOk(String text) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText(text);
        ok(dialog);
    }

    private static void ok(AlertDialog dialog) {
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String name(ListView list, int row) {
        return (String) ((Map<?, ?>) list.getAdapter().getItem(row)).get(GlobalVariable.REMOTE_NAME);
    }

    private static android.database.sqlite.SQLiteDatabase db() {
        return new DBHelper(RuntimeEnvironment.getApplication()).getReadableDatabase();
    }

    private static long count(String table, String remoteName) {
        return DatabaseUtils.queryNumEntries(db(), table, "RemoteName = ?", new String[]{remoteName});
    }
}
