package com.zentaria.irextender;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;

import com.zentaria.irextender.db.SelectDeviceActivity;
import com.zentaria.irextender.db.SelectIRExtenderActivity;
import com.zentaria.irextender.db.ShowLocalRemoteActivity_UI;
import com.zentaria.irextender.service.connectMQTT;
import com.zentaria.irextender.service.publishMQTT;
import com.zentaria.sample.Connection;
import com.zentaria.sample.Persistence;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WanBoardTest {

    @Before
    public void setUp() throws Exception {
        // start launches the external stubs only once per JVM, while host binds Paho and sets the
        // DHCP info again for each test's application.
        StandIns.start();
        StandIns.host();
    }

    /** A saved board that is not on the LAN is picked all the same (not one whose host begins its host), and its commands go through the WAN broker. */
    @Test
    public void reachesABoardOffTheLanThroughTheWan() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Connection away = new Connection("tcp://127.0.0.90:15000CC3000", "CC3000", "127.0.0.90", 15000, app, null, false);
        away.setClientName("Holiday flat");
        // BOARD_2's MAC is what the published command below must carry into the board log.
        away.setClientHandleMAC(StandIns.BOARD_2);
        new Persistence(app).updatePersistConnection(away);
        Connection other = new Connection("tcp://127.0.0.9:15000CC3000", "CC3000", "127.0.0.9", 15000, app, null, false);
        other.setClientHandleMAC(StandIns.BOARD_1);
        new Persistence(app).updatePersistConnection(other);

        Activity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        FoolProof fp = new FoolProof();
        assertTrue(StandIns.idleUntil(() -> fp.isconnect_WAN(app), 15000));
        shadowOf(home).clickMenuItem(R.id.menu_add_remote);
        SelectIRExtenderActivity boards = Robolectric.buildActivity(SelectIRExtenderActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        ListView rows = boards.getListView();
        assertEquals(2, rows.getCount());
        shadowOf(rows).performItemClick(rows.getItemAtPosition(0).toString().endsWith("127.0.0.90") ? 0 : 1);
        Intent next = shadowOf(boards).getNextStartedActivity();
        assertEquals(SelectDeviceActivity.class.getName(), next.getComponent().getClassName());

        Connection via = new connectMQTT().checkconnection(boards);
        // The connection returned must be the WAN client, not a LAN client.
        assertEquals(GlobalVariable.clientHandle_WAN, via.handle());
        // An RT4 command with payload 0011AABB goes from the phone's MAC to BOARD_2's MAC over the
        // WAN connection; the stub is expected to log it as "IR <mac> <payload>".
        publishMQTT.publishToClient(GlobalVariable.Cmd_Type.RT4, false, GlobalVariable.enum_topicType.Cmd, via,
                GlobalVariable.getFromMAC(app), via.getClientHandleMAC(), "0011AABB");
        assertTrue(StandIns.idleUntil(() -> {
            // boardLog throws while the log file is unreadable; returning false just keeps
            // polling.
            try { return StandIns.boardLog().contains("IR " + StandIns.BOARD_2 + " 0011AABB"); } catch (Exception e) { return false; }
        }, 5000));

        // The WAN down: the board's remote closes with the restart hint; a screen that asks connectMQTT
        // is finished and given the WAN connection, not connected.
        via.changeConnectionStatus(Connection.ConnectionStatus.DISCONNECTED);
        Intent remote = new Intent(app, ShowLocalRemoteActivity_UI.class).putExtra("selectedIPAddress", "127.0.0.90").putExtra("index_remoteName", "Flat TV");
        // Only create() runs, so the screen must decide to finish during onCreate.
        assertTrue(Robolectric.buildActivity(ShowLocalRemoteActivity_UI.class, remote).create().get().isFinishing());
        assertEquals(via, new connectMQTT().checkconnection(boards));
        assertTrue(boards.isFinishing());
    }
}
