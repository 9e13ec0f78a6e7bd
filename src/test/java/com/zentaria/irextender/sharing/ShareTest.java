/*
 * Drives board 1's sharing screen under Robolectric and checks both what the user sees and what
 * reaches the WAN broker. Remotes are seeded, the list is opened through Sharing, and names go in
 * through enter, which clicks the share menu and the dialog's OK before toasts and rows are read.
 * The broker's retained topics are then read back through Sharing.retained. Last, the WAN
 * connections are brought up and marked disconnected, and clicking the share menu on Sharing.board
 * must reconnect them, so openList has to run before that step.
 */
package com.zentaria.irextender.sharing;

import android.app.AlertDialog;
import android.content.Context;
import android.widget.ListView;
import android.widget.TextView;

import com.zentaria.irextender.GlobalVariable;
import com.zentaria.irextender.R;
import com.zentaria.irextender.StandIns;
import com.zentaria.irextender.service.connectMQTT;
import com.zentaria.sample.Connection;
import com.zentaria.sample.Connections;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Robolectric supplies the Android classes on the JVM, and the main looper runs only when the test
 * idles it, which is why enter and the waits below idle it.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareTest {

    @Before
    public void setUp() throws Exception {
        StandIns.start();
        StandIns.host();
    }

    /** Board screen's share menu, share: bad names refused, then the remotes go to the broker and the list shows the share; without WAN the menu reconnects. */
    @Test
    public void sharesTheBoardsRemotes() throws Exception {
        Sharing.seedRemotes();
        ActivityController<ShowSharingList> screen = Sharing.openList();
        // An empty name and a name holding a semicolon are each refused with a toast, and each
        // check reads only the latest toast.
        enter(screen.get(), "");
        assertEquals(screen.get().getString(R.string.cannot_be_null), ShadowToast.getTextOfLatestToast());
        enter(screen.get(), "a;b");
        assertEquals(screen.get().getString(R.string.cannot_use_semicolon), ShadowToast.getTextOfLatestToast());

        enter(screen.get(), "Family");
        ListView list = screen.get().getListView();
        // The list fills only after the broker round trip, so the test waits up to 10 seconds for
        // at least one row.
        assertTrue(StandIns.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0, 10000));
        // populateItems makes the ListView create its child views, so getChildAt can reach the row
        // views.
        shadowOf(list).populateItems();
        // The newest share is expected as the last row.
        TextView last = (TextView) list.getChildAt(list.getAdapter().getCount() - 1).findViewById(R.id.SharingName);
        assertEquals("Family", last.getText().toString());
        // The same name is refused once it is already in the list.
        enter(screen.get(), "Family");
        assertEquals(screen.get().getString(R.string.cannot_repeat), ShadowToast.getTextOfLatestToast());

        String topic = "IRDevices/" + StandIns.BOARD_1 + "/User";
        // The user topic's retained message ends with the share name, and the share's own subtopic
        // holds the board id followed by a JSON object; parsing from index 12 expects a
        // 12-character prefix, and the four keys match the four remotes seeded.
        assertTrue(Sharing.retained(topic).endsWith("Family"));
        String data = Sharing.retained(topic + "/Family");
        assertTrue(data.startsWith(StandIns.BOARD_1));
        JSONObject remotes = new JSONObject(data.substring(12));
        assertEquals(4, remotes.length());

        // without WAN the share menu reconnects each WAN connection (the app's and the schedules')
        Context app = RuntimeEnvironment.getApplication();
        // Run on its own thread so the test thread stays free to idle the looper while the
        // connections come up.
        new Thread(() -> connectMQTT.initializeWAN(app, true)).start();
        List<Connection> wan = new ArrayList<Connection>();
        // The list is rebuilt on every poll and keeps only connected, WAN-hosted connections;
        // exactly two must appear within 20 seconds.
        assertTrue(StandIns.idleUntil(() -> {
            wan.clear();
            for (Connection c : Connections.getInstance(app).getConnections().values()) {
                if (c.getHostName().contains(GlobalVariable.server_WAN_mqtt) && c.isConnected()) wan.add(c);
            }
            return wan.size() == 2;
        }, 20000));
        // Only the recorded status is changed here; after the share menu click both must report
        // connected again within 20 seconds.
        for (Connection c : wan) c.changeConnectionStatus(Connection.ConnectionStatus.DISCONNECTED);
        shadowOf(Sharing.board).clickMenuItem(R.id.menu_sharing);
        assertTrue(StandIns.idleUntil(() -> wan.get(0).isConnected() && wan.get(1).isConnected(), 20000));
    }

    /** Opens the share dialog, types the name and presses OK. */
    static void enter(ShowSharingList screen, String name) {
        shadowOf(screen).clickMenuItem(R.id.menu_share);
        // The dialog the menu opened is taken as the latest one Robolectric recorded.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        TextView field = (TextView) dialog.findViewById(R.id.remoteName);
        field.setText(name);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling runs the work the OK click posted, so the caller's toast and list checks see its
        // result.
        ShadowLooper.idleMainLooper();
    }
}
