/*
 * Groups the app's connectivity checks: whether the phone has an active network, whether an HTTP
 * server answers with status 200, whether a TCP port accepts a connection, and whether the shared
 * Connections registry holds a live connection (any connection, or one to the WAN MQTT host). The
 * checks are independent; only isconnect_IR leaves state behind, storing the handle of a connected
 * entry in clientHandle. isconnected and isconnect_IR show a short centered toast when they fail,
 * so they need a context that can display one.
 */
package com.zentaria.irextender;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;
import android.view.Gravity;
import android.widget.Toast;

import com.zentaria.sample.Connection;
import com.zentaria.sample.Connections;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.URL;
import java.util.HashMap;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class FoolProof extends Activity {

	
	/**
	 * Set by isconnect_IR; null means no connected entry was found in the last call.
	 */
	String clientHandle=null;
	public boolean isconnected(Context context){
		boolean connected = false;
		 /*
		 *check if network is available 
		 */
    	
		ConnectivityManager cManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info_connect = cManager.getActiveNetworkInfo();
        // Requires the network to be both available and connected; a null NetworkInfo means there
        // is no active network at all.
        if (info_connect != null && info_connect.isAvailable() && info_connect.isConnected())
        {  
            connected=true; 
           
        }
        else
        {
        	 Toast toast = Toast.makeText(context, R.string.check_connect, Toast.LENGTH_SHORT);
        	 toast.setGravity(Gravity.CENTER, 0, 0);
        	 toast.show();
        	 connected=false;
        }
        return connected;    
        	
		
	}
	/**
	 * Sends a GET and returns true only for status 200; any other code, such as 404, gives false.
	 * Errors thrown by execute reach the caller instead of producing false.
	 */
	public boolean isconnect_server(String url) throws Exception{
		boolean reachable=false;
			// Make an Http connection to the server
	    HttpGet httpGet = new HttpGet(url);
    	
    	
	    HttpParams httpParameters = new BasicHttpParams();
    	// Limits only the connection phase, to 2000 ms.
    	int timeoutConnection = 2000;
    	HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
    	DefaultHttpClient httpClient = new DefaultHttpClient(httpParameters);

	    HttpResponse httpResp = httpClient.execute(httpGet);

   
	    if ( httpResp.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
	    	Log.d("server_connect","server_connect OK");
	       
	    	reachable=true;
	    }
	   else{
		   Log.d("server_connect","server_connect fail");
		   reachable=false;
		   
	   }
	    httpClient.getConnectionManager().shutdown();
	    return reachable;
	}
	public boolean isconnect_server_port(String url,int port) throws Exception
	{
	      boolean reachable=false;
	      
	      Log.d("isconnected",url+":"+port);
	      SocketAddress sockaddr = new InetSocketAddress(url, port); 
	      Socket sock = null;
	      // Any failure, including an unresolved host or a connect that takes more than 2000 ms,
	      // is caught and reported as false.
	      try{
	      sock = new Socket();
	      sock.connect(sockaddr, 2000);
	      Log.d("socket", sock.getInetAddress().toString());
	      reachable=true;
	      }catch(Exception ex){ // error condition
		      reachable=false;
		      Log.d("fp socket", "connect to "+url+":"+port+"failed!");
		      
	      }finally {
	      // The socket is closed whether or not the connect worked; errors on close are ignored.
	      if(sock != null){
	      try {
		      sock.close();
	      } catch (IOException e) {
	      }
	      }
	
	      }
		   
	return reachable;
	}
	 /**
	  * clientHandle is cleared first, so only a connection connected now yields true. With several
	  * connected entries, the last in HashMap order wins.
	  */
	 public boolean isconnect_IR(Context context){
		 boolean connected=false;
		 Connections cList;
	     HashMap<String, Connection> connections;
		 this.clientHandle=null;
		 cList = Connections.getInstance(context);
         connections = cList.getConnections();
	     for (Connection connection : connections.values()) {
				
				// The loop has no break, so each connected entry overwrites clientHandle.
				if (connection.isConnected())
	 		   {
 			      this.clientHandle=connection.handle();
 			      Log.d("FP_isconnect_IR_clientHandle",clientHandle);
	 		   }
			}
	    
		if(this.clientHandle==null){
			connected=false;
			Log.d("connect", "cannot connect IR");
			Toast toast = Toast.makeText(context, R.string.cannot_connect_ir, Toast.LENGTH_SHORT);
	       	toast.setGravity(Gravity.CENTER, 0, 0);
	       	toast.show() ;
		}
		else 
			connected=true;
	return connected;
		 
	 }
	 
	 public boolean  isconnect_WAN(Context context){
		 Connections cList;
	     HashMap<String, Connection> connections;
		 boolean connected=false;
		 cList = Connections.getInstance(context);
         connections = cList.getConnections();
	     for (Connection connection : connections.values()) {
				
				// Entries for other hosts are skipped; the loop stops at the first matching host
				// that is connected. Unlike isconnect_IR, this method shows no toast.
				if (connection.getHostName().contains(GlobalVariable.server_WAN_mqtt))
	 		   {
	 			 if (connection.isConnected())
		 		   {
		 			     Log.d( "FoolProof WAN connection","successful"+ connection.handle());
		 			     connected=true;
		 			     break;
			 		   }
	 			 else
	 				 connected=false;
	 				   
	 		   }
			}
	    
		
	return connected;
		
		 
	 }
	 public boolean isURLReachable(Context context, String ipAddress) {
		 // First, check we have any sort of connectivity
	        ConnectivityManager cm =
	                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
	      
	        NetworkInfo netInfo = cm.getActiveNetworkInfo();
	        if (netInfo != null && netInfo.isConnected()) {
	            try {
	                URL url = new URL("http://"+ipAddress);
	                HttpURLConnection urlc = (HttpURLConnection) url.openConnection();
	                // Only the connect waits up to 10000 ms; getResponseCode then reads the reply.
	                urlc.setConnectTimeout(10000);
	                urlc.connect();
	                int code = urlc.getResponseCode();
	                urlc.disconnect();
	                if (code == HttpURLConnection.HTTP_OK) {        // http connection is fine
	                    Log.wtf("Connection", "Success !");
	                    return true;
	                } else {
	                    return false;
	                }
	            } catch (MalformedURLException e1) {
	                return false;
	            } catch (IOException e) {
	                return false;
	            }
	        }
	        return false;
	    }
	 
}
