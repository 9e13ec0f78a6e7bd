/*
 * Creates and tracks the MQTT clients that reach IR devices, either on the LAN or through the WAN
 * broker, each registered in the Connections singleton. initializeWAN, and initializeLAN when its
 * checks pass, start an asynchronous connect, then block the calling thread polling for up to
 * about ten seconds and publish an RT4 command once connected. checkconnection picks the
 * connection for the selected host, falling back to the WAN handle. The selected host and handle
 * sit in static fields shared with getClientHandleFromConnection.
 */
package com.zentaria.irextender.service;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.zentaria.irextender.FoolProof;
import com.zentaria.irextender.GlobalVariable;
import com.zentaria.irextender.R;
import com.zentaria.sample.ActionListener;
import com.zentaria.sample.ActivityConstants;
import com.zentaria.sample.Connection;
import com.zentaria.sample.Connections;
import com.zentaria.sample.MqttCallbackHandler;

import java.util.Map;

import org.eclipse.paho.android.service.MqttAndroidClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttSecurityException;

public class connectMQTT {

    /**
     * Static, so the selected host and handle are shared by every instance; setSelectedHost writes
     * the static field through this.
     */
    static String selectedHost;
    static String selectedClientHandle;
    String clientHandle;
    /**
     * initializeLAN sets this to false on entry and back to true once its try block has finished
     * or caught an exception.
     */
    public static Boolean finish=true;
    public String getSelectedClientHandle() {return selectedClientHandle;}
    /**
     * Scans every connection whose host equals GlobalVariable.selectedHost without breaking, so
     * the last match decides; returns null when none matches. LAN entries resolve to their own
     * handle, WAN entries to the WAN handle, and other types to the WAN handle only when it is
     * connected, otherwise the user is told to restart and the activity finishes.
     */
    public Connection checkconnection(Activity act) {
        Connection currentClientStatus = null;
        for (Connection c : Connections.getInstance(act).getConnections().values()) {
            if (c.getHostName().equals(GlobalVariable.selectedHost)) {
                if (c.getConnectionType() == Connection.ConnectionType.LAN) {
                    clientHandle = c.handle();
                }else if(c.getConnectionType() == Connection.ConnectionType.WAN) {
                    clientHandle = GlobalVariable.clientHandle_WAN;
                    c.changeConnectionStatus(Connection.ConnectionStatus.CONNECTED);
                }else{
                    if (Connections.getInstance(act).getConnection(GlobalVariable.clientHandle_WAN).isConnected()) {
                        clientHandle = GlobalVariable.clientHandle_WAN;
                    }else{
                        Log.d("WAN Connect","WAN Unavaliable");
                        Toast.makeText(act, R.string.restart_app, Toast.LENGTH_LONG).show();
                        act.finish();
                        // the callers are given the WAN connection and find it not connected
                        clientHandle = GlobalVariable.clientHandle_WAN;
                    }
                }
                currentClientStatus = Connections.getInstance(act).getConnection(clientHandle);
                // For non-LAN entries the returned connection is the WAN one, so the device's MAC
                // is copied onto it and later publishes address that device.
                if(c.getConnectionType() != Connection.ConnectionType.LAN) {
                    currentClientStatus.setClientHandleMAC(c.getClientHandleMAC());
                }
            }
        }
        return currentClientStatus;
    }
    public void setSelectedClientHandle(String selectedHost, int selectedHostPort,String selectedHostID) {
        selectedClientHandle = "tcp://" + selectedHost + ":" + selectedHostPort+selectedHostID;
        Log.d("connectMQTT Class",selectedClientHandle );
    }

    public String getSelectedHost() {
        return selectedHost;
    }

    public void setSelectedHost(String selectedHost) {
        this.selectedHost = selectedHost;
    }

    /**
     * Marks each idle connection CONNECTING and starts an asynchronous connect whose listener has
     * null arguments; unlike initializeLAN it neither waits nor publishes, and unlike checkMQTT it
     * subscribes nothing.
     */
    public void connectToAllDevice(Context ctx){
        // connect every device that is neither connected nor connecting
        for (Connection c : Connections.getInstance(ctx).getConnections().values()) {
            if(!c.isConnectedOrConnecting()){
                clientHandle = c.handle();
                Log.d("connectToAllDevice","auto connect "+clientHandle);
                Connections.getInstance(ctx).getConnection(clientHandle).changeConnectionStatus(Connection.ConnectionStatus.CONNECTING);
                try {
                    c.getClient().connect(c.getConnectionOptions(), null,
                            new ActionListener(ctx, ActionListener.Action.CONNECT, clientHandle, null));
                } catch (MqttSecurityException e) {
                    Log.e(ctx.getClass().getCanonicalName(),
                            "Failed to reconnect the client with the handle " + clientHandle, e);
                    c.addAction("Client failed to connect MqttSecurityException");
                } catch (MqttException e) {
                    Log.e(ctx.getClass().getCanonicalName(),
                            "Failed to reconnect the client with the handle " + clientHandle, e);
                    c.addAction("Client failed to connect MqttException");
                }
            }
        }
    }

    /**
     * ScheduleWAN picks the client id prefix and decides whether the handle becomes
     * GlobalVariable.clientHandle_WAN, so a scheduled client gets its own handle and registry
     * entry beside the main one.
     */
    public static void initializeWAN(Context ctx, Boolean ScheduleWAN) {
        //loading some variables for connection
        String topic="topic";
        Integer qos=0;
        String message="msg";
        Boolean retained=true;
        String clientId;
        if(!ScheduleWAN){
            clientId="WANClientID" + GlobalVariable.getFromMAC(ctx);
        }else{
            clientId="ScheduleWANClientID" + GlobalVariable.getFromMAC(ctx);
        }
        boolean ssl=false;
        String IR_Device_Name = "IR-111111111111";
        // Split on "-"; element 1, the text after the first dash, becomes the connection's MAC at
        // setClientHandleMAC below.
        String[] deviceNameParts = IR_Device_Name.split("-");
        String uri_WAN;
        if (ssl) {
            Log.e("SSLConnection", "Doing an SSL Connect");
            uri_WAN = "ssl://";
        } else {
            uri_WAN = "tcp://";
        }
        uri_WAN = uri_WAN + GlobalVariable.server_WAN_mqtt + ":" + GlobalVariable.server_WAN_mqtt_port;
        String clientHandle_WAN;
        clientHandle_WAN = uri_WAN + clientId;
        if(!ScheduleWAN){
            // Only the non-scheduled client becomes the app-wide WAN handle that checkconnection
            // falls back to.
            GlobalVariable.clientHandle_WAN = clientHandle_WAN;
        }
        Connection connection;
        boolean cleanSession=true;
        MqttConnectOptions conOpt = new MqttConnectOptions();
        //creating MqttAndroidClient
        MqttAndroidClient client_WAN = Connections.getInstance(ctx).createClient(ctx, uri_WAN, clientId);
        //creating connection
        if(!ScheduleWAN){
            connection = new Connection(clientHandle_WAN, "clientId_WAN", "http://" + GlobalVariable.server_WAN_mqtt, GlobalVariable.server_WAN_mqtt_port, ctx, client_WAN, ssl);
        }else{
            connection = new Connection(clientHandle_WAN, "clientId_ScheduleWAN", "http://" + GlobalVariable.server_WAN_mqtt, GlobalVariable.server_WAN_mqtt_port, ctx, client_WAN, ssl);
        }
        connection.setClientHandleMAC(deviceNameParts[1]);

        String[] actionArgs = new String[1];
        actionArgs[0] = clientId;
        //loading some connection options
        conOpt.setCleanSession(cleanSession);
        // Paho takes both values in seconds: a 1000 second connect timeout and a 10 second
        // keep-alive.
        conOpt.setConnectionTimeout(1000);
        conOpt.setKeepAliveInterval(10);

        // Created before the will is set, so a failure while setting it can be reported through
        // onFailure with a null token.
        final ActionListener callback= new ActionListener(ctx, ActionListener.Action.CONNECT,clientHandle_WAN, actionArgs);



        if (!(message.equals(ActivityConstants.empty))||!(topic.equals(ActivityConstants.empty))) {
            // set the last will of the connection
            try {
                conOpt.setWill(topic, message.getBytes(), qos.intValue(), retained.booleanValue());
            } catch (Exception e) {
                Log.e(ctx.getClass().getCanonicalName(), "Exception Occured", e);
                callback.onFailure(null, e);
            }
        }

        // The callback and the registry entry are set up before connect, so the handler and
        // lookups by handle are in place when the asynchronous connect reports back.
        client_WAN.setCallback(new MqttCallbackHandler(ctx, clientHandle_WAN));
        connection.addConnectionOptions(conOpt);
        Connections.getInstance(ctx).addConnection(connection);
        //connect to WAN
        try {
            // An MqttException here is only printed; polling still runs and ends with the failure
            // log.
            client_WAN.connect(conOpt, null, callback);
        } catch (MqttException e) {
            e.printStackTrace();
        }



        //waiting for connection
        for (int i = 0; i < 20; i++) {
            try {
                if (connection.isConnected()) {
                    Log.e("connectToDevice", "Connect to " + connection.getHostName() + " Successful after " + i + " tries");
                    connection.changeConnectionType(Connection.ConnectionType.WAN);
                    //sending RT4 command
                    publishMQTT.publishToClient(GlobalVariable.Cmd_Type.RT4,false,
                            GlobalVariable.enum_topicType.Cmd,
                            Connections.getInstance(ctx).getConnection(connection.handle()),
                            GlobalVariable.getFromMAC(ctx),
                            connection.getClientHandleMAC(),
                            "LAN"
                    );
                    break;


                }

                Thread.sleep(500);     // pause.
            } catch (InterruptedException ie) {
            }
            if (i == 19 && !connection.isConnected()) {
                Log.e("connectToDevice", "Connection to " + connection.getHostName() + " failed!");
            }
        }
    }

    /**
     * Connects an existing connection only if its host has no "http", it is neither connected nor
     * connecting, and FoolProof reports the LAN MQTT port reachable; it then polls like
     * initializeWAN and publishes RT4 once connected.
     */
    public static void initializeLAN(Context ctx,Connection c,FoolProof fp) {
        finish=false;
        Log.d("ccccc",c.getClientHandleMAC());
        //check the hostname whether it has "http://"
        String checkURL;
        if(c.getHostName().contains("http://")){
            checkURL=c.getHostName().replaceAll("http://","");
        }else{
            checkURL=c.getHostName();
        }
        try {
            // The probe uses GlobalVariable.server_LAN_mqtt_port, not the connection's own port.
            if(!c.getHostName().contains("http")&&!c.isConnectedOrConnecting()&&fp.isconnect_server_port(checkURL,GlobalVariable.server_LAN_mqtt_port)) {
                // Rebuilt in the same handle form; the RT4 publish below finds the connection in
                // the registry by this string.
                String clientHandle="tcp://" + c.getHostName() + ":" + c.getPort()+ c.getId();
                Log.e("LAN Connect","auto connect " + clientHandle);
                c.changeConnectionStatus(Connection.ConnectionStatus.CONNECTING);
                // Type and status are set before the asynchronous connect starts, so other callers
                // already see it as a connecting LAN client.
                c.changeConnectionType(Connection.ConnectionType.LAN);
                try {
                    c.getClient().connect(c.getConnectionOptions(), null, new ActionListener(ctx,
                            ActionListener.Action.CONNECT,
                            clientHandle,
                            new String[]{null}
                    ));
                } catch (MqttSecurityException e) {
                    Log.e(ctx.getClass().getCanonicalName(),
                            "Failed to reconnect the client with the handle " + clientHandle, e);
                    c.addAction("Client failed to connect MqttSecurityException");
                } catch (MqttException e) {
                    Log.e(ctx.getClass().getCanonicalName(),
                            "Failed to reconnect the client with the handle " + clientHandle, e);
                    c.addAction("Client failed to connect MqttException");
                }
                for (int i = 0; i < 20; i++) {
                    try {
                        if (c.isConnected()) {
                            Log.e("connectToDevice", "Connect to " + c.getHostName() + " Successful after " + i + " tries");
                            //sending RT4 command
                            publishMQTT.publishToClient(GlobalVariable.Cmd_Type.RT4,false,
                                    GlobalVariable.enum_topicType.Cmd,
                                    Connections.getInstance(ctx).getConnection(clientHandle),
                                    GlobalVariable.getFromMAC(ctx),
                                    c.getClientHandleMAC(),
                                    "LAN"
                            );
                            break;
                        }

                        Thread.sleep(500);     // pause.
                    } catch (InterruptedException ie) {
                    }
                    if (i == 19 && !c.isConnected()) {
                        Log.e("connectToDevice", "Connection to " + c.getHostName() + " failed!");
                    }
                }
            }
        }catch (Exception e){

        }
        Log.d("connectionType",c.getConnectionType()+" "+c.isConnected());
        finish=true;
    }

    /**
     * Finds the connected LAN device whose IP matches the one in the static selectedClientHandle
     * and rebuilds its handle. Returns null when no handle was selected; when wantWAN is true or
     * nothing matches, the result is null or the last IP compared, not a handle.
     */
    public static String getClientHandleFromConnection(Context ctx, Boolean wantWAN, String selectedClientHandleFromHome) {
        String clientHandle = null;
        Map<String, Connection> connections = Connections.getInstance(ctx).getConnections();
        if (selectedClientHandle == null) {
            Log.e("getClientHandleFromConnection", "selectedClientHandle is null");
            return clientHandle;
        }
        for (Connection c : Connections.getInstance(ctx).getConnections().values()) {
            if (c.isConnectedOrConnecting()){
                if (!wantWAN && !c.handle().contains(GlobalVariable.server_WAN_mqtt)) {
                    //convert the MAC of this connection to IP
                    String thisIP = convertAddress.convertMAC2IP(c.getClientHandleMAC(), connections);
                    //convert from previous selected clientHandle to IP
                    clientHandle = convertAddress.convertClientHandle2IPAddress(selectedClientHandle);
                    //check whether IP is the same or not
                    if (thisIP.equals(clientHandle)) {
                        //selectedClientHandle IP address is same with this connection IP
                        clientHandle = "tcp://" + c.getHostName() + ":" + c.getPort()+ c.getId();
                        Log.e("getClientHandleFromConnection", "You selected " + clientHandle);
                        break;
                    }
                }
            } else {
                Log.d("getClientHandleFromConnection","wantWAN=true");
            }
        }

        // A mismatch is only logged; the value is returned anyway.
        if (!selectedClientHandle.equals(clientHandle))
            Log.e("getClientHandleFromConnection", "ERROR!!! selected clientHandle is not equal to returned clientHandle");

        return clientHandle;
    }
}
