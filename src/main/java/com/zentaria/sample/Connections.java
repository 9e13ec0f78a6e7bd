package com.zentaria.sample;

import android.content.Context;
import android.util.Log;

import org.eclipse.paho.android.service.MqttAndroidClient;

import java.util.HashMap;

/**
 * The app's MQTT connections, keyed by client handle. One instance per process; the saved
 * connections are read back when it is made.
 */
public class Connections {

    private static Connections instance = null;
    private final HashMap<String, Connection> connections = new HashMap<String, Connection>();
    private final Persistence persistence;

    private Connections(Context context) {
        persistence = new Persistence(context);
        try {
            for (Connection connection : persistence.restoreConnections(context)) {
                connections.put(connection.handle(), connection);
            }
        } catch (PersistenceException e) {
            Log.e("Connections", "Could not restore the saved connections", e);
        }
    }

    public static synchronized Connections getInstance(Context context) {
        if (instance == null) {
            instance = new Connections(context.getApplicationContext());
        }
        return instance;
    }

    /** Null for a handle that is not known, and for null. */
    public synchronized Connection getConnection(String handle) {
        return handle == null ? null : connections.get(handle);
    }

    /** A copy, so that a caller can walk it while other threads add connections. */
    public synchronized HashMap<String, Connection> getConnections() {
        return new HashMap<String, Connection>(connections);
    }

    public MqttAndroidClient createClient(Context context, String serverURI, String clientId) {
        return new MqttAndroidClient(context, serverURI, clientId);
    }

    public synchronized void addConnection(Connection connection) {
        connections.put(connection.handle(), connection);
        try {
            persistence.updatePersistConnection(connection);
        } catch (PersistenceException e) {
            Log.e("Connections", "Could not save the connection " + connection.handle(), e);
        }
    }

    public synchronized void removeConnection(Connection connection) {
        connections.remove(connection.handle());
        persistence.deleteConnection(connection);
    }
}
