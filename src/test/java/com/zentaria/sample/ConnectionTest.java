/*
 * Checks that a message published through the WAN broker ends up in a Connection's history. The
 * client is made through Connections and wrapped in a Connection added under a handle that
 * ActionListener and MqttCallbackHandler also use, and a change listener records the newest
 * history entry. After connecting, the test subscribes and publishes on the same topic.
 */
package com.zentaria.sample;

import android.content.Context;
import android.text.Spanned;

import com.zentaria.irextender.GlobalVariable;
import com.zentaria.irextender.StandIns;

import org.eclipse.paho.android.service.MqttAndroidClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ConnectionTest {

    @Before
    public void setUp() throws Exception {
        StandIns.start();
        StandIns.host();
    }

    @Test
    public void receivesAMessageThroughTheBroker() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        String uri = "tcp://" + GlobalVariable.server_WAN_mqtt + ":" + GlobalVariable.server_WAN_mqtt_port;
        // The handle is the URI with the client id appended; the same string ties the callback,
        // the Connection and the listener together.
        String handle = uri + "ConnectionTest";
        MqttAndroidClient client = Connections.getInstance(ctx).createClient(ctx, uri, "ConnectionTest");
        client.setCallback(new MqttCallbackHandler(ctx, handle));
        Connection connection = new Connection(handle, "ConnectionTest", GlobalVariable.server_WAN_mqtt,
                GlobalVariable.server_WAN_mqtt_port, ctx, client, false);
        Connections.getInstance(ctx).addConnection(connection);
        List<String> heard = new ArrayList<String>();
        // Every change event appends the newest history entry, so heard may hold other entries and
        // is searched with contains.
        connection.registerChangeListener(e -> {
            Spanned[] history = ((Connection) e.getSource()).history();
            heard.add(history[history.length - 1].toString());
        });

        ActionListener listener = new ActionListener(ctx, ActionListener.Action.CONNECT, handle, (String) null);
        client.connect(new MqttConnectOptions(), null, listener);
        assertTrue(StandIns.idleUntil(connection::isConnected, 10000));
        client.subscribe("IRDevices/test/Rsp", 0, null, listener);
        // A condition that never holds just idles for 500 ms, giving the subscription time to
        // settle before the publish.
        StandIns.idleUntil(() -> false, 500);
        client.publish("IRDevices/test/Rsp", "hello".getBytes(), 0, false);

        // History entries read as payload, colon, topic.
        assertTrue(StandIns.idleUntil(() -> heard.contains("hello:IRDevices/test/Rsp"), 5000));
        Spanned[] history = connection.history();
        assertEquals("hello:IRDevices/test/Rsp", history[history.length - 1].toString());
    }
}
