package com.zentaria.sample;

import android.content.Context;
import android.content.Intent;

import com.zentaria.irextender.GlobalVariable;

import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttToken;

/**
 * Told when an MQTT action (connecting, subscribing) ends: marks the connection, adds the
 * outcome to its history and broadcasts it to the app.
 */
public class ActionListener implements IMqttActionListener {

    public enum Action { CONNECT }

    private final Context context;
    private final String clientHandle;

    /** The callers name the action and its arguments; every action here ends the same way. */
    public ActionListener(Context context, Action action, String clientHandle, String... additionalArgs) {
        this.context = context;
        this.clientHandle = clientHandle;
    }

    @Override
    public void onSuccess(IMqttToken asyncActionToken) {
        Connection c = Connections.getInstance(context).getConnection(clientHandle);
        if (c != null) {
            c.changeConnectionStatus(Connection.ConnectionStatus.CONNECTED);
            c.addAction("Client Connected");
        }
        context.sendBroadcast(new Intent(GlobalVariable.INTENT_CONNECTION_SUCCESS));
    }

    @Override
    public void onFailure(IMqttToken token, Throwable exception) {
        Connection c = Connections.getInstance(context).getConnection(clientHandle);
        if (c != null) {
            c.changeConnectionStatus(Connection.ConnectionStatus.ERROR);
            c.addAction("Client failed to connect: " + exception);
        }
        context.sendBroadcast(new Intent(GlobalVariable.INTENT_CONNECTION_FAILED));
    }
}
