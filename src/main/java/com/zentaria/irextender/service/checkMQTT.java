/*
 * Reacts to MQTT connection broadcasts. On a success broadcast it refreshes the status text of the
 * hosting activity for each connected client, and a failure broadcast is only logged. On a lost or
 * not-connected broadcast it walks every registered Connection, marks each idle one CONNECTING and
 * starts an asynchronous reconnect. The listener from subscribeWhenConnected subscribes the
 * device's Sta, Rsp and Tmp topics only after that connect succeeds. State is shared through the
 * Connections singleton, and the constructor's activity is cast to updateText for the refresh.
 */
package com.zentaria.irextender.service;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.zentaria.irextender.GlobalVariable;
import com.zentaria.irextender.IR_SmartConfig;
import com.zentaria.sample.ActionListener;
import com.zentaria.sample.Connection;
import com.zentaria.sample.Connections;
import com.zentaria.sample.MqttCallbackHandler;

import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttSecurityException;

public class checkMQTT extends BroadcastReceiver {
    static String debugLog = checkMQTT.class.getSimpleName();
    /**
     * Static, so every receiver instance shares one value; it is reset to 0 after each lost or
     * not-connected broadcast and only logged for other actions.
     */
    static int connectionLostCounter = 0;
    /**
     * Null when the no-argument constructor is used; the lost branch checks for null before
     * casting it to updateText.
     */
    private Activity current_activity;
    /**
     * One-element argument array handed to the subscription listener; its element is set to
     * "clientId" at the start of each onReceive, before any reconnect listener reads it.
     */
    String[] actionArgs = new String[1];
    Integer qos=0;
    public checkMQTT(){}
    public checkMQTT(Activity act) {
        current_activity = act;
    }
    // Handles the connection status broadcasts of the MQTT service and reconnects lost clients
    @Override
    public void onReceive(Context context, Intent intent) {
        actionArgs[0] = "clientId";
        // getAction() is compared with equals, so the broadcast must carry an action; the three
        // checks are independent ifs, and only the last has an else.
        if (intent.getAction().equals("com.irextender.service.mqtt_connectionSuccess")) {
            Log.d(debugLog, "INTENT_CONNECTION_SUCCESS " + intent.getAction());
            try {
                // The singleton getter may return null, so the text update is guarded.
                if (IR_SmartConfig.getInstance() != null) IR_SmartConfig.getInstance().updateTheTextView("Client Connected");
                for (Connection c : Connections.getInstance(context).getConnections().values()) {
                    if(c.isConnected()){
                        Log.d("broad_succ",c.getHostName()+" connected! "+c.handle());
                        ((updateText)current_activity).updateConnectionStatusText();
                    }else{
                        Log.d("broad_succ",c.getHostName()+" NOT connected!");
                    }
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        if (intent.getAction().equals("com.irextender.service.mqtt_connectionFailed")) {
            Log.d("onReceive", "INTENT_CONNECTION_FAILED " + intent.getAction());
        }
        if (intent.getAction().equals("com.irextender.service.mqtt_connectionLost") || intent.getAction().equals("com.irextender.service.mqtt_connectionNot")) {

            try {
                for (Connection c : Connections.getInstance(context).getConnections().values()) {
                    // Connections already connected or connecting are skipped, so repeated
                    // broadcasts do not start a second connect on the same client.
                    if(!c.isConnectedOrConnecting()){
                        if(current_activity!=null) {
                            Log.d("broad_fail", c.getHostName() + " lost!!");
                            ((updateText) current_activity).updateConnectionStatusText();
                        }
                        if (c.getHostName().contains(GlobalVariable.server_WAN_mqtt)) {
                            Log.d("WAN Connect","auto reconnect " + c.handle());
                            // Set to CONNECTING through the registry before connecting, so a
                            // broadcast arriving during the attempt sees the client as connecting
                            // and leaves it alone.
                            Connections.getInstance(context).getConnection(c.handle()).changeConnectionStatus(Connection.ConnectionStatus.CONNECTING);
                            try {
                                c.getClient().connect(c.getConnectionOptions(), null, subscribeWhenConnected(context, c));
                            } catch (MqttSecurityException e) {
                                // A failure is logged and recorded in the connection's action
                                // history, and the loop moves on to the next connection.
                                Log.e(this.getClass().getCanonicalName(),"Failed to reconnect the client with the handle "
                                        + c.handle(), e);
                                c.addAction("Client failed to connect MqttSecurityException");
                            } catch (MqttException e) {
                                Log.e(this.getClass().getCanonicalName(),"Failed to reconnect the client with the handle "
                                        + c.handle(), e);
                                c.addAction("Client failed to connect MqttException");
                            }
                            continue;
                        }

                        String clientHandle=c.handle();
                        Connections.getInstance(context).getConnection(clientHandle).changeConnectionStatus(Connection.ConnectionStatus.CONNECTING);
                        try {
                            Log.d("LAN Connect","auto reconnect "+clientHandle);
                            c.getClient().connect(c.getConnectionOptions(), null, subscribeWhenConnected(context, c));
                            c.getClient().registerResources(context);
                            c.getClient().setCallback(new MqttCallbackHandler(context, c.getClient().getServerURI()+c.getClient().getClientId()));
                        } catch (MqttSecurityException e) {
                            Log.e(this.getClass().getCanonicalName(),
                                    "Failed to reconnect the client with the handle " + clientHandle, e);
                            c.addAction("Client failed to connect MqttSecurityException");
                        } catch (MqttException e) {
                            Log.e(this.getClass().getCanonicalName(),
                                    "Failed to reconnect the client with the handle " + clientHandle, e);
                            c.addAction("Client failed to connect MqttException");
                        }
                    }else{
                        if(c.isConnected()){
                            Log.d("broad_fail",c.getHostName()+" STILL connected!");
                        }
                    }
                }
            }catch (Exception e){
                e.printStackTrace();
            }
            connectionLostCounter = 0;
        } else {
            Log.d("onReceive","INTENT_CONNECTION_LOST " + connectionLostCounter);

        }
    }

    // The service takes a subscription only once the client is connected, so the device topics
    // are subscribed when the reconnection succeeds.
    private ActionListener subscribeWhenConnected(final Context context, final Connection c) {
        // The outer listener handles the CONNECT result for this handle with no arguments;
        // super.onSuccess runs its normal success handling before the subscriptions start.
        return new ActionListener(context, ActionListener.Action.CONNECT, c.handle(), (String) null) {
            @Override
            public void onSuccess(IMqttToken asyncActionToken) {
                super.onSuccess(asyncActionToken);
                ActionListener callback= new ActionListener(context, ActionListener.Action.CONNECT,c.handle(), actionArgs);
                try {
                    // Topics are built from the connection's MAC, e.g. "A1B2" gives
                    // "IRDevices/A1B2/Sta"; an exception on one subscribe skips those after it and
                    // is recorded in the action history.
                    c.getClient().subscribe("IRDevices/" + c.getClientHandleMAC() + "/Sta", qos, context, callback);
                    c.getClient().subscribe("IRDevices/" + c.getClientHandleMAC() + "/Rsp", qos, context, callback);
                    c.getClient().subscribe("IRDevices/" + c.getClientHandleMAC() + "/Tmp", qos, context, callback);
                } catch (MqttException e) {
                    c.addAction("Client failed to subscribe MqttException");
                }
            }
        };
    }
}
