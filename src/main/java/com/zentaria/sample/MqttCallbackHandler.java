/*
 * Receives one connection's MQTT events and records them on the Connection registered under its
 * handle. The connection is looked up on each event, so it may be added after the client is made.
 * A lost connection is marked and broadcast; each message goes into the history, and a message on
 * a "/Tmp" topic also becomes the board's temperature.
 */
package com.zentaria.sample;

import android.content.Context;
import android.content.Intent;

import com.zentaria.irextender.GlobalVariable;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttMessage;

/**
 * Takes what the broker sends to one connection: each message goes into its history as
 * "payload:topic", where the screens that wait for a board's answer read it.
 */
public class MqttCallbackHandler implements MqttCallback {

    private final Context context;
    private final String clientHandle;

    public MqttCallbackHandler(Context context, String clientHandle) {
        this.context = context;
        this.clientHandle = clientHandle;
    }

    @Override
    public void connectionLost(Throwable cause) {
        Connection c = Connections.getInstance(context).getConnection(clientHandle);
        if (c != null) {
            c.changeConnectionStatus(Connection.ConnectionStatus.DISCONNECTED);
            c.addAction("Connection Lost");
        }
        context.sendBroadcast(new Intent(GlobalVariable.INTENT_CONNECTION_LOST));
    }

    @Override
    public void messageArrived(String topic, MqttMessage message) {
        Connection c = Connections.getInstance(context).getConnection(clientHandle);
        // Messages for a handle that is not known are dropped.
        if (c == null) return;
        // Decoded with the platform's default charset.
        String payload = new String(message.getPayload());
        if (topic.endsWith("/Tmp")) {
            c.setTmp(payload);
        }
        // Adding to the history tells the listeners, such as IR_SmartConfig's list.
        c.addAction(payload + ":" + topic);
    }

    @Override
    public void deliveryComplete(IMqttDeliveryToken token) {
    }
}
