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
    private final Action action;
    private final String clientHandle;
    private final String[] additionalArgs;

    public ActionListener(Context context, Action action, String clientHandle, String... additionalArgs) {
        this.context = context;
        this.action = action;
        this.clientHandle = clientHandle;
        this.additionalArgs = additionalArgs;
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
