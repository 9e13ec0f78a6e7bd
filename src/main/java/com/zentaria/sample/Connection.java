package com.zentaria.sample;

import android.content.Context;
import android.text.SpannedString;
import android.text.Spanned;

import org.eclipse.paho.android.service.MqttAndroidClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;

/**
 * One MQTT connection (an IR extender on the LAN, or the WAN broker) with its client, its state
 * and the history of what happened on it. Every new history entry is told to the listeners.
 */
public class Connection {

    public enum ConnectionStatus { CONNECTED, CONNECTING, DISCONNECTED, ERROR }

    /** NONE: not found on the LAN, so it is reached through the WAN broker. */
    public enum ConnectionType { LAN, WAN, NONE }

    private final String clientHandle;
    private final String clientId;
    private final String host;
    private final int port;
    private final MqttAndroidClient client;
    private final boolean sslConnection;
    private MqttConnectOptions conOpt = new MqttConnectOptions();
    private ConnectionStatus status = ConnectionStatus.DISCONNECTED;
    private ConnectionType type = ConnectionType.NONE;
    private String clientName;
    private String clientHandleMAC;
    private String tmp;
    private boolean clientIDLE = true;
    private final ArrayList<Spanned> history = new ArrayList<Spanned>();
    private final PropertyChangeSupport listeners = new PropertyChangeSupport(this);

    public Connection(String clientHandle, String clientId, String host, int port, Context context,
                      MqttAndroidClient client, boolean sslConnection) {
        this.clientHandle = clientHandle;
        this.clientId = clientId;
        this.host = host;
        this.port = port;
        this.client = client;
        this.sslConnection = sslConnection;
    }

    /** Adds an entry to the history and tells every listener. */
    public void addAction(String action) {
        synchronized (history) {
            history.add(new SpannedString(action));
        }
        listeners.firePropertyChange("history", null, null);
    }

    /** The history, oldest first. */
    public Spanned[] history() {
        synchronized (history) {
            return history.toArray(new Spanned[history.size()]);
        }
    }

    public void registerChangeListener(PropertyChangeListener listener) {
        listeners.addPropertyChangeListener(listener);
    }

    public void removeChangeListener(PropertyChangeListener listener) {
        listeners.removePropertyChangeListener(listener);
    }

    public String handle() { return clientHandle; }

    public String getId() { return clientId; }

    public String getHostName() { return host; }

    public int getPort() { return port; }

    public boolean isSSL() { return sslConnection; }

    public MqttAndroidClient getClient() { return client; }

    public void addConnectionOptions(MqttConnectOptions connectOptions) { conOpt = connectOptions; }

    public MqttConnectOptions getConnectionOptions() { return conOpt; }

    public void changeConnectionStatus(ConnectionStatus connectionStatus) { status = connectionStatus; }

    public boolean isConnected() { return status == ConnectionStatus.CONNECTED; }

    public boolean isConnectedOrConnecting() {
        return status == ConnectionStatus.CONNECTED || status == ConnectionStatus.CONNECTING;
    }

    public void changeConnectionType(ConnectionType connectionType) { type = connectionType; }

    public ConnectionType getConnectionType() { return type; }

    public String getClientName() { return clientName; }

    public void setClientName(String clientName) { this.clientName = clientName; }

    public String getClientHandleMAC() { return clientHandleMAC; }

    public void setClientHandleMAC(String clientHandleMAC) { this.clientHandleMAC = clientHandleMAC; }

    /** The last temperature the board reported, or null. */
    public String getTmp() { return tmp; }

    public void setTmp(String tmp) { this.tmp = tmp; }

    /** False while a command waits for the board's answer. */
    public boolean isClientIDLE() { return clientIDLE; }

    public void setClientIDLE(boolean clientIDLE) { this.clientIDLE = clientIDLE; }

    @Override
    public String toString() {
        return clientId + "\n" + host;
    }
}
