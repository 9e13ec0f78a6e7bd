package com.zentaria.irextender;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.widget.EditText;
import android.widget.ListView;

import com.zentaria.irextender.db.DBHelper;
import com.zentaria.sample.Connection;
import com.zentaria.sample.Connections;
import com.zentaria.sample.Persistence;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BoardScreenTest {

    @Before
    public void setUp() throws Exception {
        StandIns.start();
        StandIns.host();
    }

    /** A tap on a board lists its remotes; rename is saved for the next start; delete (after asking) removes its remotes. */
    @Test
    public void listsRenamesAndClearsABoard() throws Exception {
        // The rows are inserted before the board screen opens so that its load sees them; BOARD_1
        // is the MAC that BoardsTest finds for the board at 127.0.0.2.
        SQLiteDatabase db = new DBHelper(RuntimeEnvironment.getApplication()).getWritableDatabase();
        db.insert(GlobalVariable.REMOTE_TABLE, null, remote("Bedroom TV", StandIns.BOARD_1));
        db.insert(GlobalVariable.REMOTE_TABLE, null, remote("Office TV", StandIns.BOARD_2));

        IR_SmartConfig boards = StandIns.connectBoards();
        ListView rows = boards.getListView();
        shadowOf(rows).populateItems();
        // Finds the row by host name rather than by position, so the test holds whatever order the
        // list shows the boards in.
        for (int i = 0; i < rows.getCount(); i++) {
            if (((Connection) rows.getItemAtPosition(i)).getHostName().equals("127.0.0.2")) shadowOf(rows).performItemClick(i);
        }
        ShowIRextenderActivity board = Robolectric.buildActivity(ShowIRextenderActivity.class, shadowOf(boards).getNextStartedActivity()).setup().get();
        assertTrue(board.getActionBar().getTitle().toString().startsWith("IR Extender "));
        // The remote list is filled asynchronously, so the test waits up to 5 s for the adapter
        // before counting.
        assertTrue(StandIns.idleUntil(() -> board.getListAdapter() != null, 5000));
        // Only one row is listed: Office TV is stored under BOARD_2 and is not shown for this
        // board.
        assertEquals(1, board.getListAdapter().getCount());
        assertEquals("Bedroom TV", ((Map<?, ?>) board.getListAdapter().getItem(0)).get(GlobalVariable.REMOTE_NAME));
        shadowOf(board.getListView()).populateItems();
        shadowOf(board.getListView()).performItemClick(0);
        assertNotNull(shadowOf(board).getNextStartedActivity());
        // With a live connection the tap starts the remote's screen; once every connection is
        // marked DISCONNECTED, the same tap starts nothing.
        for (Connection c : Connections.getInstance(board).getConnections().values()) c.changeConnectionStatus(Connection.ConnectionStatus.DISCONNECTED);
        shadowOf(board.getListView()).performItemClick(0);
        assertNull(shadowOf(board).getNextStartedActivity());

        // The rename goes through the dialog's EditText, and the main looper is idled so the save
        // and the title update run before they are checked.
        shadowOf(board).clickMenuItem(R.id.menu_rename_device);
        AlertDialog rename = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(rename).getView()).setText("Bedroom");
        rename.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        boolean kept = false;
        for (Connection c : new Persistence(board).restoreConnections(board)) {
            kept |= c.getHostName().equals("127.0.0.2") && "Bedroom".equals(c.getClientName());
        }
        assertTrue(kept);
        assertEquals("Bedroom", board.getActionBar().getTitle().toString());

        // Delete asks first. Confirming empties this board's list, but the DB keeps one row:
        // Office TV on the other board.
        shadowOf(board).clickMenuItem(R.id.menu_delete_device);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(0, board.getListView().getAdapter().getCount());
        assertEquals(1, new DBHelper(board).getReadableDatabase().query(GlobalVariable.REMOTE_TABLE, null, null, null, null, null, null).getCount());
    }

    /**
     * Builds one REMOTE_TABLE row with fixed device 1, brand 101 and code 1101; only the name and
     * the board MAC differ between calls.
     */
    private static ContentValues remote(String name, String mac) {
        ContentValues v = new ContentValues();
        v.put("RemoteName", name);
        v.put("IsUserDefine", false);
        v.put("DeviceID", 1);
        v.put("BrandID", 101);
        v.put("CodeNum", 1101);
        v.put("BoardMAC", mac);
        return v;
    }
}
