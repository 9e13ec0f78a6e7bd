/*
 * Runs a schedule's IR commands over MQTT in the background: onStartCommand reads the entry list
 * from the intent, starts a WAN connection on another thread, then launches publishLoop, which
 * waits for the connection with id "clientId_ScheduleWAN" to appear in Connections. publishLoop
 * hands entries one at a time to checkTask timers through the MAC, IRData and publishDone fields,
 * and each timer publishes once the client is connected. Each success posts a notification.
 * onDestroy posts a failure notice if nothing was sent, then disconnects and removes that client
 * and unregisters the MQTT status receiver registered in onCreate.
 */
package com.zentaria.irextender.schedule;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.util.Log;

import com.zentaria.irextender.FoolProof;
import com.zentaria.irextender.GlobalVariable;
import com.zentaria.irextender.MainActivity;
import com.zentaria.irextender.service.checkMQTT;
import com.zentaria.irextender.service.connectMQTT;
import com.zentaria.irextender.service.publishMQTT;
import com.zentaria.sample.Connection;
import com.zentaria.sample.Connections;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.eclipse.paho.client.mqttv3.MqttException;

public class ScheduleConnection extends Service {
	
	/**
	 * Own device MAC from GlobalVariable, sent as the source of every publish.
	 */
	String FromMAC;
	Connection currentClientStatus;
	String clientHandle = null;
	/**
	 * Number of entries to send; publishLoop reads only the first DataNum items of ScheduleList.
	 */
	int DataNum=0;
	int count =0;
	/**
	 * IRData and MAC hold the entry being published: publishLoop writes them before scheduling a
	 * timer and the timer task reads them, which stays consistent because the next entry waits for
	 * publishDone first.
	 */
	String IRData;
	String MAC;
	ArrayList<HashMap<String, String>>ScheduleList =new ArrayList<HashMap<String, String>>();  
	HashMap<String, String> record = new HashMap<String, String>
	(); 
	checkMQTT checkMQTTconnection;
	IntentFilter intentFilter;
	/**
	 * Gate between publishLoop and the timer task; it starts true so the first entry goes out
	 * without waiting.
	 */
	Boolean publishDone = true;
	/**
	 * checkfinish counts successful publishes and stops the service when it reaches DataNum;
	 * publishornot tells onDestroy whether any publish happened.
	 */
	int checkfinish =0;
	Boolean publishornot = false;
	Connection removeC = null;
	FoolProof fp = new FoolProof();
	Timer timer,timer_connect;
	Context appContext;
	Thread connectThread;
	public void binding() {

	}

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		FromMAC = GlobalVariable.getFromMAC(this);
		
		Log.e("ScheduleConnection","----------onCreate-----------");
		
		checkMQTTconnection = new checkMQTT();
		intentFilter = new IntentFilter();
		// Connection status broadcasts go to checkMQTT; it is registered on the application
		// context, so onDestroy unregisters it from that same context.
		intentFilter.addAction("com.irextender.service.mqtt_connectionLost");
		intentFilter.addAction("com.irextender.service.mqtt_connectionSuccess");
		intentFilter.addAction("com.irextender.service.mqtt_connectionFailed");
		intentFilter.addAction("com.irextender.service.mqtt_connectionNot");
		
		appContext = getApplicationContext();
		Log.e("ScheduleConnection",String.valueOf(appContext));
		appContext.registerReceiver(checkMQTTconnection, intentFilter);
		
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.d("ScheduleConnection","onStartCommand : " );
		// ScheduleList must hold at least DataNum maps with "MAC" and "IRData" keys, or get(i) in
		// publishLoop throws.
		DataNum =intent.getIntExtra("DataNum", 0);
		ScheduleList =(ArrayList<HashMap<String, String>>)intent.getSerializableExtra("ScheduleList");
		Log.d("DataNum",String.valueOf(DataNum));
		Log.d("ScheduleList",String.valueOf(ScheduleList));
		
		Thread connectThread = new Thread(
				new Runnable(){
					@Override
					public void run(){
						Log.d("start WAN_null","Wan");
						connectMQTT.initializeWAN(appContext,true);
					}
				}
				);
			connectThread.start();
		
		try {
			
			// Three-second pause on the thread that called onStartCommand, giving initializeWAN
			// time to add its connection before the search starts.
			Thread.sleep(3000);
			
		} catch (Exception e) {
		}
		
		
		if(DataNum>0)
		{
			Thread publishThread = new Thread(publishLoop);
			publishThread.start();
		}
			
		return START_NOT_STICKY;
	}
	
	private Runnable publishLoop = new Runnable(){
		

		@Override
		public void run()
		{
			
			int counter=0;
			// Searches Connections for the schedule WAN client: rounds 1 to 5 each scan and then
			// sleep 2 s if nothing is found, so about 10 s pass before round 6 calls stopSelf. A
			// found connection ends the search even if it is not yet connected; the connection is
			// checked again on every timer tick.
			while(true)
			{
				if(currentClientStatus!=null&&currentClientStatus.isConnected()){
					break;
				}
				else{
					counter=counter+1;
					Log.d("while",String.valueOf(counter));
					if(counter<=5)
					{
						try{
							for(Connection c: Connections.getInstance(appContext).getConnections().values()){
								if(c.getHostName().contains(GlobalVariable.server_WAN_mqtt)&&c.getId().equals("clientId_ScheduleWAN")){
									clientHandle = c.handle();
									currentClientStatus = Connections.getInstance(appContext).getConnection(clientHandle);
									Log.d("Wan_while","get currentclientstatus");
								}
							}
							
							if(currentClientStatus==null)
							{	
								Thread.sleep(2000);
							}else{
								break;
							}
						}catch (InterruptedException e) {
							e.printStackTrace();
						}
					}else{
						ScheduleConnection.this.stopSelf();
						break;
					}
				}
			}	
			if(currentClientStatus!=null)
			{
				// Entries go out one at a time. publishDone is false while a publish is pending and is
				// set true by the timer task after sending. The next entry waits up to 11
				// one-second checks (counter1 0 to 10) before stopSelf is called and the loop ends.
				for(int i=0;i<DataNum;i++)
				{
					int counter1=0;
					while(true)
					{
						
						if(publishDone==true)
						{
							break;
						}else{
							if(counter1<=10){
								try {
									Thread.sleep(1000);
									Log.d("publishing", "wait to publish :"+counter1);
									counter1++;
								} catch (Exception e) {
								}
							}else
							{
								Log.d("counter>10",String.valueOf(counter1));
								ScheduleConnection.this.stopSelf();
								return;
							}
						}
					}
					record =ScheduleList.get(i);
					MAC = record.get("MAC");
					IRData = record.get("IRData");
					publishDone = false;
					// Each entry gets its own Timer, first tick after 1 s and then every 3 s;
					// ticks while the client is disconnected do nothing, so the entry is retried
					// until a tick finds it connected.
					timer = new Timer();
					timer.scheduleAtFixedRate(
                            checkTask(),
                            1000,
                            3000
                            );
				}
					
				
			}else{
				
				Log.d("currentClientStatus","NULL");
			}

    	}

	};
	
	/**
	 * Captures whatever Timer is in the timer field, so it is called only after that field is
	 * assigned.
	 */
	private TimerTask checkTask() {
		// The Timer this task is made for; by the time it cancels it, the field may hold the next.
		final Timer ownTimer = timer;
		return new TimerTask() {

            @Override
            public void run() {
                    // On InterruptedException nothing is counted and the timer keeps ticking,
                    // retrying the same entry.
                    if(currentClientStatus.isConnected()){
                    	try {
							publishMQTT.publishToClient(GlobalVariable.Cmd_Type.RT4,false, GlobalVariable.enum_topicType.Cmd, currentClientStatus, FromMAC, MAC, IRData);
							Log.e("currentClientStatus",String.valueOf(currentClientStatus));
							Log.d("publish","publish--------------");
							Log.e("IRData",IRData);
							Log.e("MAC",MAC);
							Notification(true);
							publishornot=true;
							publishDone = true;
							checkfinish++;
							// With DataNum 3, for example, the third successful tick makes
							// checkfinish 3 and stops the service; the cancel below runs in every
							// successful tick, so each timer publishes at most once.
							if(checkfinish==DataNum)
							{
								ownTimer.cancel();
								ScheduleConnection.this.stopSelf();
							}
							ownTimer.cancel();
                    	} catch (InterruptedException e) {
							e.printStackTrace();
						}
                    }
            };
		};
    	
	}
	
	/**
	 * Posts under id 0, so each notice replaces the previous one; tapping it opens MainActivity.
	 * success chooses between the executed text and the connection-problem text.
	 */
	private void Notification(Boolean success)
	{
		Intent scheduledIntent = new Intent(this, MainActivity.class);
		NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0, scheduledIntent, 0);
	
		int icon = android.R.drawable.ic_dialog_email;
		String tickerText = "時間到";
		
		Notification nMsg = new Notification();
		nMsg.icon = icon;
		nMsg.tickerText = tickerText;
	
		nMsg.defaults = Notification.DEFAULT_ALL;
		
		Calendar c = Calendar.getInstance();
		if(success)
		{
			nMsg.setLatestEventInfo(this, "行程", "已執行", contentIntent);
		}else{
			nMsg.setLatestEventInfo(this, "行程", "因連線問題，無法執行排程", contentIntent);
		}
		nm.notify(0, nMsg);
	}

	
	@Override
	public void onDestroy() {
		// publishornot is set by any successful tick, so the failure notice appears only when the
		// service ends without sending anything, such as after the 10 s search or the 11 waits.
		if(!publishornot){
			Notification(false);
		}
		// The schedule client is only marked DISCONNECTED inside this loop; it is disconnected and
		// removed after the loop ends, not while the connection values are being iterated.
		for(Connection c : Connections.getInstance(getApplicationContext()).getConnections().values()){
			if(c.getHostName().contains(GlobalVariable.server_WAN_mqtt) && c.getId().equals("clientId_ScheduleWAN")){
				Log.d("remove WAN","disconnecting client "+c.getHostName());
				c.changeConnectionStatus(Connection.ConnectionStatus.DISCONNECTED);
				removeC=c;
			}
		}
		if(removeC!=null){
			try {
				removeC.getClient().disconnect();
			} catch (MqttException e) {
				e.printStackTrace();
			}
			Connections.getInstance(getApplicationContext()).removeConnection(removeC);
		}
		
		for(Connection c : Connections.getInstance(getApplicationContext()).getConnections().values()){
			Log.d("connection",String.valueOf(c));
			Log.d("clientID",String.valueOf(c.getId()));
		}
		
		// A timer whose entry was never published would keep ticking after the service is gone.
		if(timer!=null){
			timer.cancel();
		}
		publishornot=false;
		appContext.unregisterReceiver(checkMQTTconnection);
		super.onDestroy();
	}
}
