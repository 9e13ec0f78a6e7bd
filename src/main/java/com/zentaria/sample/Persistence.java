/*
 * Keeps one row per connection, keyed by its handle, in a version-1 SQLite table, and builds
 * Connections with fresh MQTT clients from the rows. Only the identity, address, SSL flag, name
 * and MAC are kept. A restored connection therefore starts with the defaults of Connection:
 * disconnected, type NONE, no temperature and default connect options.
 */
package com.zentaria.sample;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import org.eclipse.paho.android.service.MqttAndroidClient;

import java.util.ArrayList;
import java.util.List;

/**
 * Saves the connections (host, port, client id, name and MAC of each IR extender) in SQLite so
 * that they come back after a restart. The database is opened on first use, not when made.
 */
public class Persistence extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "connections.db";
    private static final String TABLE = "connections";

    public Persistence(Context context) {
        super(context, DATABASE_NAME, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // handle is the primary key, which lets a save with the same handle replace the old row.
        db.execSQL("CREATE TABLE " + TABLE + " (handle TEXT PRIMARY KEY, host TEXT, port INTEGER, "
                + "clientId TEXT, ssl INTEGER, name TEXT, mac TEXT)");
    }

    /**
     * Not reached while the constructor asks for version 1.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /** Saves the connection, or replaces its saved copy (same handle). */
    public void updatePersistConnection(Connection connection) throws PersistenceException {
        ContentValues values = new ContentValues();
        values.put("handle", connection.handle());
        values.put("host", connection.getHostName());
        values.put("port", connection.getPort());
        values.put("clientId", connection.getId());
        values.put("ssl", connection.isSSL() ? 1 : 0);
        values.put("name", connection.getClientName());
        values.put("mac", connection.getClientHandleMAC());
        // insertWithOnConflict returns -1 on error, which is turned into a PersistenceException
        // that Connections logs.
        if (getWritableDatabase().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE) == -1) {
            throw new PersistenceException("Could not save " + connection.handle());
        }
    }

    public void deleteConnection(Connection connection) {
        // Deleting a handle that was never saved removes nothing and is not an error.
        getWritableDatabase().delete(TABLE, "handle = ?", new String[]{connection.handle()});
    }

    /** Makes a Connection, with a new client, for each saved one. */
    public List<Connection> restoreConnections(Context context) throws PersistenceException {
        List<Connection> list = new ArrayList<Connection>();
        Cursor c = null;
        try {
            // Opens the database, creating it on first use; with no selection or order, every row
            // is read in storage order.
            c = getReadableDatabase().query(TABLE, null, null, null, null, null, null);
            while (c.moveToNext()) {
                String handle = c.getString(c.getColumnIndexOrThrow("handle"));
                String host = c.getString(c.getColumnIndexOrThrow("host"));
                int port = c.getInt(c.getColumnIndexOrThrow("port"));
                String clientId = c.getString(c.getColumnIndexOrThrow("clientId"));
                boolean ssl = c.getInt(c.getColumnIndexOrThrow("ssl")) == 1;
                MqttAndroidClient client = new MqttAndroidClient(context,
                        (ssl ? "ssl://" : "tcp://") + host + ":" + port, clientId);
                // The callback is keyed by the saved handle, the same key under which Connections
                // stores this connection.
                client.setCallback(new MqttCallbackHandler(context, handle));
                Connection connection = new Connection(handle, clientId, host, port, context, client, ssl);
                connection.setClientName(c.getString(c.getColumnIndexOrThrow("name")));
                connection.setClientHandleMAC(c.getString(c.getColumnIndexOrThrow("mac")));
                list.add(connection);
            }
        } catch (RuntimeException e) {
            // A missing column (from getColumnIndexOrThrow) or a database error ends the whole
            // restore, and none of the rows read so far are returned.
            throw new PersistenceException("Could not read the saved connections: " + e);
        } finally {
            if (c != null) c.close();
        }
        return list;
    }
}
