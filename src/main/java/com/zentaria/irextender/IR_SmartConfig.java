/*
 * Finds IR extender boards on the LAN by a UDP broadcast, turns each answer into a saved MQTT
 * connection and lists the non-WAN connections. onCreate starts FindBoards in the background,
 * which asks the boards and creates or reuses a Connection per answer. It then publishes progress
 * so that the list shows before the slower per-board connecting, subscribing and temperature
 * request. Each board's changes reach the list through the refresh listener, which onDestroy
 * detaches again. askBoards and toInetAddress are static and are also used by IR_WiFiDirect.
 */
package com.zentaria.irextender;

import android.app.ActionBar;
import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zentaria.irextender.service.checkMQTT;
import com.zentaria.irextender.service.connectMQTT;
import com.zentaria.irextender.service.publishMQTT;
import com.zentaria.irextender.service.updateText;
import com.zentaria.irextender.settings.Display_Tutorial;
import com.zentaria.sample.Connection;
import com.zentaria.sample.Connections;
import com.zentaria.sample.MqttCallbackHandler;

import org.eclipse.paho.android.service.MqttAndroidClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

/**
 * The IR extender list. Finds the boards on the LAN (each answers a broadcast with
 * "<ip>-<mac>"), makes and connects one LAN connection per board and lists them.
 */
public class IR_SmartConfig extends ListActivity implements updateText {

    /** UDP port on which the boards answer the search and take the Wi-Fi settings. */
    public static final int BOARD_UDP_PORT = 15001;
    /**
     * The number of answers to the last search, written on the background thread before
     * publishProgress and read in onProgressUpdate for the status line.
     */
    public static int count = 0;
    private static IR_SmartConfig instance = null;

    private IRDeviceListAdapter arrayAdapter;
    private TextView statusText;
    private checkMQTT connectionReceiver;
    private final connectMQTT selectedClient = new connectMQTT();
    private final FoolProof fp = new FoolProof();
    /** Shows what a board sends (its temperature) as it arrives. */
    private final PropertyChangeListener refresh = new PropertyChangeListener() {
        @Override
        public void propertyChange(PropertyChangeEvent event) {
            // Connection fires this for every new history entry, on whichever thread added it, so
            // the list refresh is posted to the UI thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    updateConnectionStatusText();
                }
            });
        }
    };

    public static IR_SmartConfig getInstance() {
        return instance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        setContentView(R.layout.ir_all_irextenders);
        ActionBar actionBar = getActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(R.string.irextender_list);
        statusText = (TextView) findViewById(R.id.textView_status);
        arrayAdapter = new IRDeviceListAdapter(this);
        setListAdapter(arrayAdapter);
        connectionReceiver = new checkMQTT(this);
        registerReceiver(connectionReceiver, MainActivity.connectionActions());
        new Display_Tutorial().showTutorial(this, "IR_SmartConfig");
        updateTheTextView(getString(R.string.searching_irextender));
        // The search includes a 2 s wait for answers, so it runs in an AsyncTask and not on the UI
        // thread.
        new FindBoards().execute();
    }

    public void updateTheTextView(final String text) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                statusText.setText(text);
            }
        });
    }

    @Override
    public void updateConnectionStatusText() {
        arrayAdapter.notifyDataSetChanged();
    }

    /** Sends message to the boards at address and returns their answers until none comes for timeout ms. */
    public static List<String> askBoards(InetAddress address, String message, int timeout) {
        // Answers that arrived before a timeout or an error are kept, so an empty list means that
        // no board answered or that sending failed.
        List<String> answers = new ArrayList<String>();
        try (DatagramSocket socket = new DatagramSocket()) {
            // Broadcast is enabled so the datagram may go to a broadcast address; the timeout
            // applies to each receive, so the wait starts over after every answer.
            socket.setBroadcast(true);
            socket.setSoTimeout(timeout);
            byte[] data = message.getBytes("UTF-8");
            socket.send(new DatagramPacket(data, data.length, address, BOARD_UDP_PORT));
            // An answer longer than 512 bytes is cut to the buffer; the buffer is reused, but each
            // answer is copied into a String at once.
            byte[] buffer = new byte[512];
            // The loop has no normal exit: it usually ends when receive times out, and otherwise
            // on any other error.
            while (true) {
                DatagramPacket answer = new DatagramPacket(buffer, buffer.length);
                socket.receive(answer);
                answers.add(new String(answer.getData(), 0, answer.getLength(), "UTF-8"));
            }
        } catch (SocketTimeoutException e) {
            // no more answers
        } catch (Exception e) {
            Log.e("IR_SmartConfig", "Asking the boards failed", e);
        }
        return answers;
    }

    /** The Wi-Fi network's address in DhcpInfo's byte order. */
    public static InetAddress toInetAddress(int address) throws UnknownHostException {
        // DhcpInfo keeps the first octet in the lowest byte, so the bytes are taken from low to
        // high.
        return InetAddress.getByAddress(new byte[]{(byte) address, (byte) (address >> 8),
                (byte) (address >> 16), (byte) (address >> 24)});
    }

    private class FindBoards extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            Context ctx = getApplicationContext();
            DhcpInfo dhcp = ((WifiManager) ctx.getSystemService(Context.WIFI_SERVICE)).getDhcpInfo();
            List<String> boards;
            try {
                // Broadcast address: the network bits of the phone's address with every host bit
                // set, so with a 24-bit mask only the last octet becomes 255. Answers are gathered
                // until 2000 ms pass without one.
                boards = askBoards(toInetAddress((dhcp.ipAddress & dhcp.netmask) | ~dhcp.netmask), "IRDevices?", 2000);
            } catch (UnknownHostException e) {
                boards = new ArrayList<String>();
            }
            GlobalVariable.tMAC.clear();
            GlobalVariable.tMAC.addAll(boards);
            count = boards.size();
            List<Connection> found = new ArrayList<Connection>();
            for (String board : boards) {
                String host = board.split("-")[0];
                // The handle is the server URI followed directly by the client id, the same key a
                // board found earlier was saved under, so a board found again reuses its
                // Connection and client.
                String handle = "tcp://" + host + ":" + GlobalVariable.selectedHostPort + GlobalVariable.selectedHostID;
                Connection c = Connections.getInstance(ctx).getConnection(handle);
                if (c == null) {
                    MqttAndroidClient client = Connections.getInstance(ctx).createClient(ctx,
                            "tcp://" + host + ":" + GlobalVariable.selectedHostPort, GlobalVariable.selectedHostID);
                    // The callback is set before the connection is added, which works because it
                    // looks the connection up by handle only when an event arrives.
                    client.setCallback(new MqttCallbackHandler(ctx, handle));
                    c = new Connection(handle, GlobalVariable.selectedHostID, host, GlobalVariable.selectedHostPort, ctx, client, false);
                    MqttConnectOptions conOpt = new MqttConnectOptions();
                    conOpt.setCleanSession(true);
                    conOpt.setConnectionTimeout(1000);
                    conOpt.setKeepAliveInterval(10);
                    c.addConnectionOptions(conOpt);
                    // The part after the dash is the board's MAC, which is used in its topics and
                    // saved with the connection.
                    c.setClientHandleMAC(board.split("-")[1]);
                    Connections.getInstance(ctx).addConnection(c);
                }
                found.add(c);
            }
            // Shows the list now, before connecting each board, which can take a while.
            publishProgress();
            for (Connection c : found) {
                // Each board is connected and then asked for its temperature; a failure with one
                // board is logged and the next one is still tried.
                connectMQTT.initializeLAN(ctx, c, fp);
                c.registerChangeListener(refresh);
                try {
                    // The answer arrives on ".../Tmp", where MqttCallbackHandler stores it with
                    // setTmp and adds it to the history, which fires refresh.
                    c.getClient().subscribe("IRDevices/" + c.getClientHandleMAC() + "/Tmp", 0);
                    publishMQTT.publishToClient(GlobalVariable.Cmd_Type.TMP, false, GlobalVariable.enum_topicType.Cmd,
                            c, GlobalVariable.getFromMAC(ctx), c.getClientHandleMAC(), null);
                } catch (Exception e) {
                    Log.e("IR_SmartConfig", "Asking " + c.getHostName() + " for its temperature failed", e);
                }
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            // Runs on the UI thread. The list is rebuilt from every known connection, not only
            // those found now, and leaves out any whose host contains
            // GlobalVariable.server_WAN_mqtt.
            arrayAdapter.clear();
            for (Connection c : Connections.getInstance(IR_SmartConfig.this).getConnections().values()) {
                if (!c.getHostName().contains(GlobalVariable.server_WAN_mqtt)) arrayAdapter.add(c);
            }
            updateTheTextView(getString(R.string.irextender_found, count));
        }
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);
        Connection c = arrayAdapter.getItem(position);
        GlobalVariable.selectedHost = c.getHostName();
        selectedClient.setSelectedClientHandle(c.getHostName(), c.getPort(), c.getId());
        selectedClient.setSelectedHost(c.getHostName());
        startActivity(new Intent(this, ShowIRextenderActivity.class).putExtra("IRName", c.getClientName()));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        // Connections outlives this screen, so refresh is removed from every connection; otherwise
        // they would keep calling into a destroyed activity.
        unregisterReceiver(connectionReceiver);
        for (Connection c : Connections.getInstance(this).getConnections().values()) c.removeChangeListener(refresh);
        super.onDestroy();
    }
}
