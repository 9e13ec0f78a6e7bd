/*
 * Checks that a board's MQTT connection comes back after the broker drops it. A second client
 * connects to the board's broker with the app's own client ID, and the test waits for Connection
 * Lost in the board's history and then for the reconnect. A message published on the board's Tmp
 * topic must then reach the board's temperature, which shows the subscription was restored.
 * Finally a WAN connection to an unreachable broker is added and the drop is caused again.
 */
package com.zentaria.irextender;

import com.zentaria.sample.Connection;
import com.zentaria.sample.Connections;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ConnectionLostTest {

    @Before
    public void setUp() throws Exception {
        StandIns.start();
        StandIns.host();
    }

    /** The board's broker drops the app's client; checkMQTT connects it again and subscribes to the board's answers. */
    @Test
    public void reconnectsADroppedBoard() throws Exception {
        IR_SmartConfig boards = StandIns.connectBoards();
        Connection board = Connections.getInstance(boards).getConnection("tcp://127.0.0.2:15000CC3000");

        // An MQTT broker drops an existing client when another client connects with the same
        // client ID; that is how the loss is caused here.
        MqttClient sameId = new MqttClient("tcp://127.0.0.2:15000", GlobalVariable.selectedHostID, new MemoryPersistence());
        sameId.connect();
        assertTrue(StandIns.idleUntil(() -> Arrays.toString(board.history()).contains("Connection Lost"), 10000));
        assertTrue(StandIns.idleUntil(board::isConnected, 15000));
        // Idles one more second after the reconnect, giving the app time to subscribe again before
        // the message is published.
        StandIns.idleUntil(() -> false, 1000);

        MqttClient boardSide = new MqttClient("tcp://127.0.0.2:15000", "board-side", new MemoryPersistence());
        boardSide.connect();
        // Sent with QoS 0 and not retained, so the message only arrives if the app's subscription
        // is active at the moment it is published.
        boardSide.publish("IRDevices/" + StandIns.BOARD_1 + "/Tmp", "24".getBytes(), 0, false);
        assertTrue(StandIns.idleUntil(() -> "24".equals(board.getTmp()), 5000));
        boardSide.disconnect();

        // The WAN broker is out of reach (no broker on 1884): a board dropped now is connected again all the same.
        String wanURI = "tcp://" + GlobalVariable.server_WAN_mqtt + ":1884";
        Connections.getInstance(boards).addConnection(new Connection(wanURI + "WANClientID", "WANClientID", "http://" + GlobalVariable.server_WAN_mqtt,
                1884, boards, Connections.getInstance(boards).createClient(boards, wanURI, "WANClientID"), false));
        // Connecting the same-ID client again drops the app's client a second time, now with the
        // unreachable WAN connection also held in Connections.
        sameId.connect();
        assertTrue(StandIns.idleUntil(() -> !board.isConnected(), 10000));
        assertTrue(StandIns.idleUntil(board::isConnected, 15000));
    }
}
