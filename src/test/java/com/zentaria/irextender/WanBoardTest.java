package com.zentaria.irextender;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;

import com.zentaria.irextender.db.SelectDeviceActivity;
import com.zentaria.irextender.db.SelectIRExtenderActivity;
import com.zentaria.irextender.service.connectMQTT;
import com.zentaria.irextender.service.publishMQTT;
import com.zentaria.sample.Connection;
import com.zentaria.sample.Persistence;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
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
        StandIns.start();
        StandIns.host();
    }

    /** A saved board that is not on the LAN is picked all the same, and its commands go through the WAN broker. */
    @Test
    public void reachesABoardOffTheLanThroughTheWan() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Connection away = new Connection("tcp://127.0.0.9:15000CC3000", "CC3000", "127.0.0.9", 15000, app, null, false);
        away.setClientName("Holiday flat");
        away.setClientHandleMAC(StandIns.BOARD_2);
        new Persistence(app).updatePersistConnection(away);

        Activity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        FoolProof fp = new FoolProof();
        assertTrue(StandIns.idleUntil(() -> fp.isconnect_WAN(app), 15000));
        shadowOf(home).clickMenuItem(R.id.menu_add_remote);
        SelectIRExtenderActivity boards = Robolectric.buildActivity(SelectIRExtenderActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        ListView rows = boards.getListView();
        assertEquals(1, rows.getCount());
        shadowOf(rows).performItemClick(0);
        Intent next = shadowOf(boards).getNextStartedActivity();
        assertEquals(SelectDeviceActivity.class.getName(), next.getComponent().getClassName());

        Connection via = new connectMQTT().checkconnection(boards);
        assertEquals(GlobalVariable.clientHandle_WAN, via.handle());
        publishMQTT.publishToClient(GlobalVariable.Cmd_Type.RT4, false, GlobalVariable.enum_topicType.Cmd, via,
                GlobalVariable.getFromMAC(app), via.getClientHandleMAC(), "0011AABB");
        assertTrue(StandIns.idleUntil(() -> {
            try { return StandIns.boardLog().contains("IR " + StandIns.BOARD_2 + " 0011AABB"); } catch (Exception e) { return false; }
        }, 5000));

        // The WAN drops before the remote's screen opens: the screen is finished and is given the WAN connection, not connected.
        new MqttClient("tcp://" + GlobalVariable.server_WAN_mqtt + ":" + GlobalVariable.server_WAN_mqtt_port, "WANClientID" + GlobalVariable.getFromMAC(app),
                new MemoryPersistence()).connect();
        assertTrue(StandIns.idleUntil(() -> !via.isConnected(), 10000));
        assertEquals(via, new connectMQTT().checkconnection(boards));
        assertTrue(boards.isFinishing());
    }
}
