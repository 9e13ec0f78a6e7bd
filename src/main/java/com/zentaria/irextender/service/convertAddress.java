/*
 * Translates between the identifiers of IR devices: board MAC, host IP, client handle string and,
 * through the database, remote name. The MAC lookups scan the given connection map without
 * breaking, so when several connections share a MAC the last one iterated wins.
 */
package com.zentaria.irextender.service;

import android.content.Context;
import android.util.Log;

import com.zentaria.irextender.GlobalVariable;
import com.zentaria.irextender.db.DBOperator;
import com.zentaria.sample.Connection;

import java.util.Map;

public class convertAddress {
    Connection connection;
    /**
     * Returns null when no connection has this MAC; mac must be non-null since equals is called on
     * it.
     */
    public static String convertMAC2IP(String mac,  Map<String,Connection> connections){
        String ip = null;
        for (Connection c : connections.values()){
            if (mac.equals(c.getClientHandleMAC())) {
                ip = c.getHostName();
            }
        }
        Log.e("convertMAC2IP", "MAC:"+mac+" has IP:"+ip);
        return ip;
    }

    public String convertMAC2clientHandle(String mac,  Map<String,Connection> connections){
        // Returned unchanged when no connection matches.
        String clientHandle = "no_clientHandle";
        for (Connection c : connections.values()){
            if (mac.equals(c.getClientHandleMAC())) {
                clientHandle =  "tcp://" + c.getHostName() + ":" + c.getPort()+ c.getId();;
            }
        }
        Log.e("convertMAC2clientHandle", "MAC:"+mac+" has clientHandle:"+clientHandle);
        return clientHandle;
    }

    public static String convertClientHandle2IPAddress(String clientHandle){
        //input: tcp://192.168.32.170:1883IR-...
        //output: 192.168.32.170
        String addressParts[] = clientHandle.split("tcp://|ssl://")[1].split(":");
        Log.e("convertClientHandle2IPAddress", "clientHandle "+clientHandle+" has IP:"+addressParts[0]);
        return addressParts[0];
    }

    public static String convertRemoteNametoIPAddress(Context ctx, String RemoteName,Map<String,Connection> connections){
        // Reads BOARD_MAC from REMOTE_TABLE for the row whose REMOTE_NAME matches, then maps that
        // MAC to an IP through convertMAC2IP.
        String RemoteMAC = DBOperator.QUERY_TABLE_STRINGVALUE(ctx,
                GlobalVariable.REMOTE_TABLE,
                GlobalVariable.BOARD_MAC,
                GlobalVariable.REMOTE_NAME,
                RemoteName);
        String IPAddress=convertMAC2IP(RemoteMAC,connections);
        Log.e("convertRemoteNametoIPAddress", "RemoteName:"+RemoteName+" has MAC:"+RemoteMAC + " with IP:"+IPAddress);
        return IPAddress;
    }
}
