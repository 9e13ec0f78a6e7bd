/*
 * Builds MQTT topics of the form "IRDevices/<toMAC>/<Cmd|Sta|Rcv|User>" and string payloads, then
 * publishes them at QoS 0 through the client held by a Connection. The two synchronized methods
 * start each payload with the shared packetHeader, which they pick from the command type, and send
 * it non-retained. The two sharing methods send retained messages and do not touch packetHeader.
 * Each method publishes only when connection.isConnected() is true. MQTT exceptions are printed
 * and never rethrown, so callers get no sign that a publish failed.
 */
package com.zentaria.irextender.service;

import android.app.Activity;
import android.util.Log;

import com.zentaria.irextender.GlobalVariable;
import com.zentaria.sample.Connection;

import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttPersistenceException;
import org.json.JSONObject;

public class publishMQTT extends Activity {
	
	/**
	 * Shared by every call and every thread; each publish method sets it before building its
	 * payload, and the methods that set it are synchronized so that no other call changes it meanwhile.
	 */
	static String packetHeader =null;
	static String debugLog = publishMQTT.class.getSimpleName();
	
	public static synchronized void publishToClient(GlobalVariable.Cmd_Type C_Type, Boolean isLearning, GlobalVariable.enum_topicType topicType, Connection connection, String FromMAC, String toMAC, String IRdata) 
			throws InterruptedException{
		
		String topic;
		Log.d(debugLog, connection.handle() +" "+ toMAC + " isConnected:" + connection.isConnected());
		// A null destination becomes a sixteen-character placeholder, so the topic and payload
		// carry that value instead of the text "null".
		if(toMAC == null){
			toMAC = "1111111111111111";	//fake topic
		}
		// Only RT4 ("03") and TMP ("06") get a header. With any other type the header is empty,
		// and nothing is sent unless isLearning is true.
		switch(C_Type){
			case RT4: 
				packetHeader = "03"; break;
			case TMP: 
				packetHeader = "06"; break;
			default: 
				packetHeader = ""; break;
		}
		
		switch (topicType) {
		case Cmd:
			topic = "IRDevices/"+toMAC+"/Cmd";
			break;
		case Sta:
			topic = "IRDevices/"+toMAC+"/Sta";
			break;
		case Rcv:
			topic = "IRDevices/"+toMAC+"/Rcv";
			break;
		case User:
			topic = "IRDevices/"+toMAC+"/User";
			break;
		default:
			topic = "faketopic";
			break;
		}
		
		if(connection.isConnected()){
			try {
				// Learning is checked first, so it is sent whatever the header is, with a fixed
				// "25" between the addresses and the data. Example: header "03", FromMAC "A",
				// toMAC "B", IRdata "X" gives "03AB25X".
				if(isLearning)
					connection.getClient().publish(topic, (packetHeader + FromMAC + toMAC + "25" + IRdata).getBytes(), 0, false, null, null);
				else if(packetHeader.equals("03")){
					// RT4 payload with no marker; the same inputs give "03ABX".
					connection.getClient().publish(topic, (packetHeader + FromMAC + toMAC + IRdata).getBytes(), 0, false, null, null);
				}else if(packetHeader.equals("06")){
					// TMP payload holds only the header and both addresses. IRdata is dropped.
					connection.getClient().publish(topic, (packetHeader + FromMAC + toMAC).getBytes(), 0, false, null, null);
				}
			} catch (MqttPersistenceException e) {
				e.printStackTrace();
			} catch (MqttException e) {
				e.printStackTrace();
			}
		}else
			Log.d(debugLog, "NOT CONNECTED to " + connection.getClientHandleMAC());
	}
	
	/**
	 * Accepts only learn codes 24 and 27; any other code is logged and nothing is sent. Here only
	 * RT4 gets a header ("03"), so TMP is sent with an empty one. When the connection is down,
	 * nothing is sent and nothing is logged.
	 */
	public static synchronized void publishToClientLearning(GlobalVariable.Cmd_Type C_Type, GlobalVariable.enum_topicType topicType, Connection connection, String FromMAC, String toMAC, int LearnCode)
			throws InterruptedException{
		
		String topic;	
		if(toMAC == null){
			toMAC = "1111111111111111";	//fake topic
		}
		
		if(LearnCode==24 || LearnCode==27){
			switch(C_Type){
			case RT4: 
				packetHeader = "03"; break;
			default: 
				packetHeader = ""; break;
			}
			
			switch (topicType) {
			case Cmd:
				topic = "IRDevices/"+toMAC+"/Cmd";
				break;
			case Sta:
				topic = "IRDevices/"+toMAC+"/Sta";
				break;
			case Rcv:
				topic = "IRDevices/"+toMAC+"/Rcv";
				break;
			case User:
				topic = "IRDevices/"+toMAC+"/User";
				break;
			default:
				topic = "faketopic";
				break;
			}
			
			if(connection.isConnected()){
				try {
					// The learn code is appended as decimal text. Example: RT4 with code 27 gives
					// "03" + FromMAC + toMAC + "27".
					connection.getClient().publish(
									topic, 
									(packetHeader + FromMAC + toMAC + LearnCode).getBytes(), 
									0, 
									false,
									null, 
									null);
					System.out.println("PUBLISHED DATA: " + packetHeader + FromMAC + " "+ toMAC +" "+ LearnCode);
				} catch (MqttPersistenceException e) {
					e.printStackTrace();
				} catch (MqttException e) {
					e.printStackTrace();
				}
			}
		}
		else{
			Log.d("publishToClientLearning", "LearnCode Error!");
		}
	}
	
	
	/**
	 * Publishes toMAC followed by the JSON text of IRdata, under the topic for topicType, with an
	 * optional user name as an extra topic level.
	 */
	public static void publishSharingData(GlobalVariable.enum_topicType topicType, String Uname ,Connection connection, String toMAC, JSONObject IRdata) 
			throws InterruptedException{
		
		String topic;
		
		switch (topicType) {
		case Cmd:
			topic = "IRDevices/"+toMAC+"/Cmd";
			break;
		case Sta:
			topic = "IRDevices/"+toMAC+"/Sta";
			break;
		case Rcv:
			topic = "IRDevices/"+toMAC+"/Rcv";
			break;
		case User:
			topic = "IRDevices/"+toMAC+"/User";
			break;
		default:
			topic = "faketopic";
			break;
		}
		
		if(Uname!=null){
			// Example: User with Uname "u1" gives "IRDevices/<toMAC>/User/u1".
			topic = topic+"/"+Uname;
		}
		
		if(connection.isConnected()){
			try {
				// Retained is true, so the broker keeps this message and hands it to clients that
				// subscribe later.
				connection.getClient().publish(topic, (toMAC + IRdata).getBytes(), 0, true, null, null);
				Log.e(debugLog,"PUBLISH TOPIC:" + topic);
				Log.e(debugLog,"PUBLISH DATA : "+toMAC+ IRdata);
			} catch (MqttPersistenceException e) {
				e.printStackTrace();
			} catch (MqttException e) {
				e.printStackTrace();
			}
		}else
			Log.d(debugLog, "NOT CONNECTED to " + connection.getClientHandleMAC());
	}
	
	
	/**
	 * The payload is AllUName alone, retained. The log line below prints toMAC before it, but
	 * toMAC is not part of what is sent.
	 */
	public static void publishSharingUser(GlobalVariable.enum_topicType topicType,Connection connection, String toMAC, String AllUName) 
			throws InterruptedException{
		
		String topic;
		
		switch (topicType) {
		case Cmd:
			topic = "IRDevices/"+toMAC+"/Cmd";
			break;
		case Sta:
			topic = "IRDevices/"+toMAC+"/Sta";
			break;
		case Rcv:
			topic = "IRDevices/"+toMAC+"/Rcv";
			break;
		case User:
			topic = "IRDevices/"+toMAC+"/User";
			break;
		default:
			topic = "faketopic";
			break;
		}
		
		
		if(connection.isConnected()){
			try {
				connection.getClient().publish(topic, AllUName.getBytes(), 
											   0, true, null, null);
				Log.e(debugLog,"PUBLISH TOPIC:" + topic);
				Log.e(debugLog,"PUBLISH DATA : "+toMAC+ AllUName);
				
			} catch (MqttPersistenceException e) {
				e.printStackTrace();
			} catch (MqttException e) {
				e.printStackTrace();
			}
		}else
			Log.d(debugLog, "NOT CONNECTED to " + connection.getClientHandleMAC());
	}
}
