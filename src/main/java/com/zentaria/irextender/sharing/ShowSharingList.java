/*
 * Lists the user names under which a board's remotes are shared over MQTT, and lets the user
 * publish the board's remotes under a new name, download a shared set into the local SQLite
 * tables, or remove a name. On create, a background task waits for the WAN broker connection,
 * subscribes to the board's user-list topic and, after a pause, turns the names that
 * ChangeListener parsed into list rows. A download subscribes to a per-user topic; ChangeListener
 * then parses the JSON payload, renames clashing remotes and inserts rows before returning to
 * MainActivity. The loadkeycheck and downloadcheck flags, raised just before each subscribe, tell
 * ChangeListener which kind of message to accept, and AllUserName is the shared list that publish,
 * delete and duplicate checks read. Connection listeners and the checkMQTT receiver are attached
 * in onResume and detached in onPause.
 */
package com.zentaria.irextender.sharing;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.wifi.WifiInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Spanned;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.zentaria.irextender.FoolProof;
import com.zentaria.irextender.GlobalVariable;
import com.zentaria.irextender.IRDeviceListAdapter;
import com.zentaria.irextender.MainActivity;
import com.zentaria.irextender.R;
import com.zentaria.irextender.db.AirCondictionKey;
import com.zentaria.irextender.db.DBGetRemote;
import com.zentaria.irextender.db.DBHelper;
import com.zentaria.irextender.db.Remote;
import com.zentaria.irextender.db.RemoteKey;
import com.zentaria.irextender.service.checkMQTT;
import com.zentaria.irextender.service.connectMQTT;
import com.zentaria.irextender.service.publishMQTT;
import com.zentaria.sample.ActionListener;
import com.zentaria.sample.Connection;
import com.zentaria.sample.Connections;
import com.zentaria.sample.MqttCallbackHandler;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.paho.client.mqttv3.MqttException;
import org.json.JSONException;
import org.json.JSONObject;

public class ShowSharingList extends ListActivity {
	SQLiteDatabase db;
	WifiInfo info;
	Intent intent;
	int IR_List;
	String MAC;
	FoolProof foolProof = new FoolProof();
	ArrayList<HashMap<String, String>> SharingNameList;
	private IRDeviceListAdapter arrayAdapter=null;
	/**
	 * UserName holds the trimmed name last entered in the sharing dialog; FromMAC is read once in
	 * onCreate and is only used in a log line.
	 */
	String UserName,FromMAC,message = "messgae", topic = "topic";
	Integer qos = 0;
	/**
	 * Single-element array holding the WAN client id, built in onCreate and passed to every
	 * ActionListener this activity creates.
	 */
	String[] actionArgs = new String[1];
	connectMQTT testClientHandle;
	String clientHandle_WAN;
	Boolean retained;
	/**
	 * Refers to this activity so ChangeListener can post its work to the UI thread.
	 */
	private ShowSharingList clientConnections = ShowSharingList.this;
	private ChangeListener changeListener = new ChangeListener();
	/**
	 * Names parsed from the board's user-list message; null until one arrives, and read by the
	 * list load, publish, delete and duplicate-name checks.
	 */
	String[] AllUserName = null;
	/**
	 * loadkeycheck and downloadcheck are raised right before a subscribe and cleared by
	 * ChangeListener once the matching message is handled; connectornot records whether the
	 * background load found the WAN connection up.
	 */
	Boolean	loadkeycheck=false,downloadcheck=false,deletecheck=false,connectornot=false;
	checkMQTT checkMQTTconnection;
	IntentFilter intentFilter;
	/**
	 * Last history entry seen by ChangeListener; while it still equals this initial text, the load
	 * task knows no message came back.
	 */
	String buffer = "no callback";
	private ProgressDialog pDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.schedule_list);
		
		getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setHomeButtonEnabled(true);
        getActionBar().setDisplayShowHomeEnabled(false);
		// These three broadcasts reach checkMQTTconnection once onResume registers it with this
		// filter.
		intentFilter = new IntentFilter();
    	intentFilter.addAction("com.irextender.service.mqtt_connectionLost");
    	intentFilter.addAction("com.irextender.service.mqtt_connectionSuccess");
    	intentFilter.addAction("com.irextender.service.mqtt_connectionFailed");
		checkMQTTconnection = new checkMQTT();
		
		intent = getIntent();
		// Board whose sharing data this screen handles; every topic below is built from it.
		MAC = intent.getStringExtra("MAC");
		SharingNameList = new ArrayList<HashMap<String, String>>();
		FromMAC = GlobalVariable.getFromMAC(this);
		
		testClientHandle = new connectMQTT();
		Log.e("testClientHandle.getSelectedClientHandle()", String.valueOf(testClientHandle.getSelectedClientHandle()));
		
		String clientId_WAN = "WANClientID" + GlobalVariable.getFromMAC(this);
		String uri_WAN = "tcp://";
		uri_WAN = uri_WAN+GlobalVariable.server_WAN_mqtt + ":" + GlobalVariable.server_WAN_mqtt_port;
		clientHandle_WAN = uri_WAN+clientId_WAN;
		
		actionArgs[0] = clientId_WAN;
	
		// Rows appear only after the task's onPostExecute sets the adapter.
		new LoadAllSharing().execute();
		
		ListView lv = getListView();
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				String ShareName = ((TextView) view.findViewById(R.id.SharingName)).getText().toString();
				
				AlertDialog.Builder downloadDialog = new AlertDialog.Builder(ShowSharingList.this);
		        downloadDialog.setTitle(R.string.download_complete);
		        downloadDialog.setMessage(ShowSharingList.this.getApplication().getResources().getString(R.string.download_msg));

		        downloadDialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener()
		        {
		            public void onClick(DialogInterface arg0, int arg1) 
		            {	
		            	
		            	// Confirming only starts the subscription; the import itself happens later
		            	// in ChangeListener when the message arrives.
		            	SubscribeMessage(ShareName);
		            	
		            	
		            }
		        });
		        downloadDialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener()
		        {

		            public void onClick(DialogInterface arg0, int arg1)
		            {
		            	
		            }
		        });

		        downloadDialog.show();
			}
		});

		
		lv.setOnItemLongClickListener( new AdapterView.OnItemLongClickListener() {
			
			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {

				// Returning true consumes the long press, so the short-click download dialog does
				// not also open.
				OptionDialog(arg1);
					
				return true;
			}
		});
	}
	
	/**
	 * Only connections whose host name contains the WAN server are used. downloadcheck is raised
	 * before subscribing so ChangeListener treats the next message carrying SHARING_TAG as a
	 * download; e.g. MAC AABBCCDDEEFF and name bob give topic IRDevices/AABBCCDDEEFF/User/bob.
	 */
	private void SubscribeMessage(String SName){
		for (Connection c : Connections.getInstance(ShowSharingList.this).getConnections().values()) {
			if(c.getHostName().contains(GlobalVariable.server_WAN_mqtt)){
				ActionListener callback = new ActionListener(this, ActionListener.Action.CONNECT,c.handle(), actionArgs);
				Log.e("connection by click", String.valueOf(c.isConnected()));
				if(c.isConnected()){
					try {
						downloadcheck = true;
						c.getClient().subscribe("IRDevices/"+MAC+"/User/"+SName, qos, getBaseContext(),callback);
						Log.e("subscribe", "subscribe");
					} catch (MqttException e1) {
						e1.printStackTrace();
					}
				}else
					Toast.makeText(ShowSharingList.this, R.string.restart_app, Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Long-press menu: item 0 downloads the row's shared remotes, item 1 asks for confirmation and
	 * then removes the name from the published user list.
	 */
	private void OptionDialog(final View itemView){
		String[] Option = new String[]{ShowSharingList.this.getApplication().getResources().getString(R.string.download),
									   ShowSharingList.this.getApplication().getResources().getString(R.string.delete)};
		AlertDialog.Builder download_del = new AlertDialog.Builder(ShowSharingList.this);
		download_del.setItems(Option, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				String ShareName = ((TextView) itemView.findViewById(R.id.SharingName)).getText().toString();
				if(which == 0){
					
					SubscribeMessage(ShareName);
					// mark the dialog as showing so that dismiss() really closes it
					try {
						Field field = dialog.getClass().getSuperclass().getDeclaredField(
								"mShowing");
						field.setAccessible(true);
						field.set(dialog, true); 
						dialog.dismiss();
					} catch (Exception e) {
						e.printStackTrace();
					}
					
				}else if(which == 1){
					
					final AlertDialog.Builder deleteDialog = new AlertDialog.Builder(ShowSharingList.this);
					deleteDialog.setTitle(R.string.delete_sharing);
		            deleteDialog.setMessage(ShowSharingList.this.getApplicationContext().getResources().getString(R.string.delete_data));

		            deleteDialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener()
		            {
		                public void onClick(DialogInterface arg0, int arg1) 
		                {
		                	DeleteUser(ShareName);
		                	// recreate() reruns onCreate, so the list is loaded again from the
		                	// broker after the new user list is published.
		                	recreate();
		                }
		            });
		            deleteDialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener()
		            {

		                public void onClick(DialogInterface arg0, int arg1)
		                {
		                	
		                }
		            });

		            deleteDialog.show();
		            
		            // Closes the option list that opened this confirmation, leaving only the
		            // confirmation on screen.
		            try {
						Field field = dialog.getClass().getSuperclass().getDeclaredField(
								"mShowing");
						field.setAccessible(true);
						field.set(dialog, true); 
						dialog.dismiss();
					} catch (NoSuchFieldException e) {
						e.printStackTrace();
					} catch (IllegalAccessException e) {
						e.printStackTrace();
					} catch (IllegalArgumentException e) {
						e.printStackTrace();
					}
					
				}else{
					Log.d("Click", "Click too quickly");
				}
		
			}
		});
		download_del.show();
	}
		
	/**
	 * Publishes the board's user list with SName removed. The list comes from AllUserName, so this
	 * relies on a completed load having filled it.
	 */
	private void DeleteUser(String SName){
		for (Connection c : Connections.getInstance(ShowSharingList.this).getConnections().values()) {
			if(c.getHostName().contains(GlobalVariable.server_WAN_mqtt)){
				ActionListener callback = new ActionListener(this, ActionListener.Action.CONNECT,c.handle(), actionArgs);
				Log.e("connection by click", String.valueOf(c.isConnected()));
				if(c.isConnected()){
					
					String allUName = null;
					
					// rebuild the ";"-separated user list without SName
					for(int i=0 ; i<AllUserName.length ; i++){
							// A one-name list becomes empty whatever the name, so deleting the
							// only user publishes an empty list.
							if(AllUserName.length ==1){
								allUName = "";
							}else if(!AllUserName[i].equals(SName) && i == 0){
								allUName = AllUserName[i];
							}else if(AllUserName[i].equals(SName) && i == 0){
								// When the first name is the one removed, the second starts the
								// list and i is advanced so it is not appended twice; e.g. {a,b,c}
								// minus a gives b, then b;c.
								allUName = AllUserName[i+1];
								i = i+1;
							}else if(!AllUserName[i].equals(SName) && i !=0){
								// Later names are appended after a semicolon, so {a,b,c} minus b
								// gives a, then a;c.
								allUName = allUName+";"+AllUserName[i];
							}else if(AllUserName[i].equals(SName)){
								;
							}
					}
					
					Log.d("DeleteUser allUName", allUName);
					try {
						// The rebuilt list goes out through publishSharingUser with the User topic
						// type, the same call PublishMessage uses for its user list.
						publishMQTT.publishSharingUser(GlobalVariable.enum_topicType.User, c, MAC, allUName);
					} catch (InterruptedException e1) {
						e1.printStackTrace();
					}
				}
			}
		}
	}
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.share, menu);
        return true;
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

    	boolean ret = false;
    	
    	int menuId = item.getItemId();
    	switch (menuId) {
    	
    	
    	case android.R.id.home:
    		finish();
    		ret = true;
    		break;
    		
    	case R.id.menu_share:
    		// The sharing dialog opens only when FoolProof reports a network connection.
    		if (foolProof.isconnected(getApplicationContext())) 
    			OpenSharingDialog();
    }
			
    	return ret;		
	}

	/**
	 * Asks for a sharing name and rejects empty names, names containing a semicolon and names
	 * already in AllUserName; each rejection clears mShowing so the dialog stays open for another
	 * try.
	 */
	private void OpenSharingDialog(){
		
		final View view1 = LayoutInflater.from(ShowSharingList.this).inflate(
				R.layout.input_name_remote, null);
		final AlertDialog.Builder builder = new AlertDialog.Builder(
				ShowSharingList.this);
		builder.setTitle(R.string.sharing_name);
		builder.setMessage(getApplicationContext().getResources().getString(R.string.sharing_msg));
		builder.setView(view1);
		builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int j) {

				// Trimmed, so a name made only of spaces counts as empty.
				UserName = ((TextView) view1.findViewById(R.id.remoteName))
						.getText().toString().trim();
				if(UserName.equals("")){
					Toast.makeText(
							getApplicationContext(),R.string.cannot_be_null,
							Toast.LENGTH_SHORT).show();
					// mark the dialog as not showing so that it stays open
					try {
						Field field = dialog.getClass().getSuperclass().getDeclaredField(
								"mShowing");
						field.setAccessible(true);
						field.set(dialog, false); 
					} catch (Exception e) {
						e.printStackTrace();
					}
				}else if(UserName.contains(";")){
					// A semicolon separates names in the published user list, so such a name would
					// be split into two when read back.
					Toast.makeText(getApplicationContext(),R.string.cannot_use_semicolon,Toast.LENGTH_SHORT).show();
							try {
								Field field = dialog.getClass().getSuperclass().getDeclaredField(
										"mShowing");
								field.setAccessible(true);
								field.set(dialog, false); 
							} catch (Exception e) {
						e.printStackTrace();
					}
				}else if(CheckSharingName(UserName)){
							Toast.makeText(getApplicationContext(),R.string.cannot_repeat,Toast.LENGTH_SHORT).show();
									try {
										Field field = dialog.getClass().getSuperclass().getDeclaredField(
												"mShowing");
										field.setAccessible(true);
										field.set(dialog, false); 
									} catch (Exception e) {
								e.printStackTrace();
							}
				}else {
					try {
						// recreate() reloads the list only when PublishMessage reports that a
						// connected WAN client published.
						if(PublishMessage(UserName)){
							recreate();	
						}
					} catch (MqttException e) {
						e.printStackTrace();
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		});

		builder.setNeutralButton(R.string.cancel,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int j) {
						
						try {
							Field field = dialog.getClass().getSuperclass().getDeclaredField(
									"mShowing");
							field.setAccessible(true);
							field.set(dialog, true); 
							dialog.dismiss();
						} catch (NoSuchFieldException e) {
							e.printStackTrace();
						} catch (IllegalAccessException e) {
							e.printStackTrace();
						} catch (IllegalArgumentException e) {
							e.printStackTrace();
						}
					}
				});
		builder.create().show();	
	}
	
	/**
	 * Serializes every remote stored for MAC into one JSON object, publishes it for UName, then
	 * publishes the user list with UName appended. Returns false with a toast when the board has
	 * no remotes.
	 */
	private Boolean PublishMessage(String UName) throws MqttException, InterruptedException{
		
		Log.d("MAC", MAC);
		
		DBGetRemote db_get = new DBGetRemote(this);
		ArrayList<HashMap<String, String>> arraylist = db_get.get_REMOTE_TABLE(MAC);
		JSONObject[] remote_json = new JSONObject[arraylist.size()];
		JSONObject remotesJson = new JSONObject(); 
		String remote_name;
		
		Log.d("arraylist.size", String.valueOf(arraylist.size()));
		
		if(arraylist.size() != 0 ){
			for(int i=0 ; i<arraylist.size() ; i++){
				
				remote_name = arraylist.get(i).get(GlobalVariable.REMOTE_NAME);
				Remote currentRemote = db_get.get_REMOTE(remote_name);
				
				remote_json[i] = currentRemote.Convert2JSONObject();
				
				try {
					// Keys are the SHARING_TAG constant plus the index, e.g. index 0 and 1 for two
					// remotes, so a receiver can walk them in order.
					remotesJson.put(GlobalVariable.SHARING_TAG+String.valueOf(i), remote_json[i]);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			
			String allUName = null;
			
			if(AllUserName != null){
				// Each existing name is followed by a semicolon, so {a,b} plus new name c gives
				// a;b;c; with no list loaded the result is just c.
				for(int i=0;i<AllUserName.length;i++){
					
					if(allUName != null){
						allUName = allUName+AllUserName[i]+";";
					}else{
						allUName = AllUserName[i]+";";
					}
					
					Log.d("allUName", allUName);
				}
				allUName = allUName+UName;
			}else{
				allUName = UName;
			}
			
			Log.d("allUName", allUName);
			
			// Each matching connection overwrites this flag, so the result reflects the last WAN
			// connection examined.
			Boolean ConnectionBoolean = false;
			
			for (Connection c : Connections.getInstance(ShowSharingList.this).getConnections().values()) {
				if(c.getHostName().contains(GlobalVariable.server_WAN_mqtt)){
					Log.d("connection.isConnected()", String.valueOf(c.isConnected()));
					if(c.isConnected()){
						Log.e("connectToDevice", 
								"Connect to " + c.getHostName()
								+ " Successful after " + intent + " tries");
						// Remote data is published before the updated user list.
						publishMQTT.publishSharingData(GlobalVariable.enum_topicType.User, UName, c, MAC, remotesJson);
						publishMQTT.publishSharingUser(GlobalVariable.enum_topicType.User,c, MAC, allUName);
						System.out.println("PUBLISHED DATA: " + MAC+remotesJson);
						ConnectionBoolean = true;
					}else{
						Toast.makeText(ShowSharingList.this, R.string.restart_app, Toast.LENGTH_SHORT).show();
						ConnectionBoolean = false;
					}
				}
			}
			return (ConnectionBoolean) ? true : false;
		}else{
			Toast.makeText(this, R.string.cannot_upload_null, Toast.LENGTH_LONG).show();
			return false;
		}	
	}

	
	/**
	 * Stores a user-defined air-conditioner remote: one REMOTE_TABLE row with CodeNum 0, taking
	 * the board MAC from the remote itself, then one USERDEFINE_AC_TABLE row per key linked by
	 * remote name. Opens and closes its own DBHelper.
	 */
	public void saveACRemote(Remote saveRemote){
        
     	int index_deviceId = saveRemote.DeviceID;
     	int index_brandId = saveRemote.BrandID;
     	
     	System.out.println("========  [DEV] Insert Start !! ========");
        
     	DBHelper database = new DBHelper(this);
     	SQLiteDatabase db = database.getWritableDatabase();
     	
     	/* insert REMOTE_TABLE */
    	ContentValues cv1 = new ContentValues();
    	
    	cv1.clear();
    	cv1.put("RemoteName", saveRemote.Name);
    	cv1.put("IsUserDefine", saveRemote.IsUserDefine);
    	cv1.put("BoardMAC", saveRemote.BoardMAC);
    	cv1.put("DeviceID", index_deviceId);
    	cv1.put("BrandID", index_brandId);
    	cv1.put("CodeNum", 0);
    	long id1 = db.insert(GlobalVariable.REMOTE_TABLE, null, cv1);
    	System.out.println("id1: " + id1);
    	
    	for (AirCondictionKey akey : saveRemote.ackeyList) {
			/* insert USERDEFINE_AC_TABLE */
    		cv1.clear();
    		cv1.put("RemoteName", saveRemote.Name);
    		cv1.put("ModeName", akey.KeyName);
    		cv1.put("stPower", akey.Power);
    		cv1.put("stMode", String.valueOf(akey.ModeStatus));
    		cv1.put("stTemp", akey.Temperature);
    		cv1.put("stFan", String.valueOf(akey.FanStatus));
    		cv1.put("stSwing", akey.Swing);
    		cv1.put("IRdata", akey.IRData);
    		long id2 = db.insert(GlobalVariable.USERDEFINE_AC_TABLE, null, cv1);
    		System.out.println("id2: " + id2);
        }	
    	database.close();
 	}
	
	/**
	 * Stores a user-defined AV remote under this screen's MAC. Key rows are written only if
	 * USERDEFINE_AV_TABLE has none for that name yet; otherwise the remote row is still inserted
	 * but its keys are not.
	 */
	private void saveAVRemote(Remote pRemote) {
		
		DBHelper database = new DBHelper(this);
		SQLiteDatabase db = database.getWritableDatabase();
		
		ContentValues cv1 = new ContentValues();
		
		cv1.clear();
		cv1.put("RemoteName", pRemote.Name);
		cv1.put("IsUserDefine", pRemote.IsUserDefine);
		cv1.put("BoardMAC", MAC);
		cv1.put("DeviceID", pRemote.DeviceID);
		cv1.put("BrandID", pRemote.BrandID);
		cv1.put("CodeNum", pRemote.CodeNum);
		long id10 = db.insert(GlobalVariable.REMOTE_TABLE, null, cv1);
		System.out.println("id1: " + id10);

		Cursor cs1 = db.rawQuery("SELECT * FROM '"+GlobalVariable.USERDEFINE_AV_TABLE+"' WHERE RemoteName = ?",
				new String[]{String.valueOf(pRemote.Name)});
		if(!cs1.moveToFirst()){
			
			for (RemoteKey key : pRemote.avkeyList) {
				/* insert USERDEFINE_AV_TABLE */
				cv1.clear();
				cv1.put("RemoteName", pRemote.Name);
				cv1.put("KeyName", key.KeyName);
				cv1.put("IRdata", key.IRData);
				long id11 = db.insert(GlobalVariable.USERDEFINE_AV_TABLE, null, cv1);
				System.out.println("id11 : " + id11);
			}
		}else{
			System.out.println("DEV USERDEFINE_TABLE REPEAT RemoteName ");
		}
		cs1.close();
		database.close();
	}
	
	
	/**
	 * Exact, case-sensitive match against the loaded names, so Bob and bob are both allowed;
	 * returns false when no list has been loaded.
	 */
	private Boolean CheckSharingName(String Uname){
		
		if(AllUserName != null){
			for(int i=0;i<AllUserName.length;i++){
				Log.e("checksharingName", AllUserName[i]);
				if(Uname.equals(AllUserName[i]))
					return true;
			}
		}
		return false;
	}

	/**
	 * Reports whether any REMOTE_TABLE row already has this name. It assigns the shared db field
	 * and closes its own helper before returning.
	 */
	public Boolean CheckRemoteName(String s) {

		DBHelper database = new DBHelper(this);
		db = database.getReadableDatabase();
		
		Cursor cursor = db.rawQuery("SELECT RemoteName FROM " + GlobalVariable.REMOTE_TABLE
				+ " WHERE RemoteName = ?", new String[]{String.valueOf(s)});
		if (cursor.moveToFirst()) {
			cursor.close();
			database.close();
			return true;
		}
		cursor.close();
		database.close();
		return false;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (resultCode) {
		
		}

	}    
    
	/**
	 * Attaches this screen to each WAN connection: the client's resources, ChangeListener for
	 * history changes, and a MqttCallbackHandler named by server URI plus client id, the same form
	 * as clientHandle_WAN. onPause undoes the receiver, listener and resources, so the two must
	 * stay paired.
	 */
	@Override
	protected void onResume() {
		Log.d("irext", "ShowSharingList onResume");
		super.onResume();
		registerReceiver(checkMQTTconnection, intentFilter);
		Map<String, Connection> connections = Connections.getInstance(this)
				.getConnections();
		for (Connection connection : connections.values()) {
			if(connection.getHostName().contains(GlobalVariable.server_WAN_mqtt)){
				Log.e("IP", connection.getHostName());
				Log.d("Showsharing onResume", String.valueOf(connection.getClient().toString()));
				connection.getClient().registerResources(this);
				connection.registerChangeListener(changeListener);
				connection.getClient().setCallback(new MqttCallbackHandler(
								this, connection.getClient().getServerURI() + connection.getClient().getClientId()));
				Log.e("Showsharing onResume", connection.getClient().getServerURI() + connection.getClient().getClientId());
			}
		}
	}

    
    @Override
	protected void onPause() {
		Log.d("irext", "ShowSharingList onPause");
		Map<String, Connection> connections = Connections.getInstance(this)
				.getConnections();
		// Failures while detaching a connection are ignored, so super.onPause() is still reached.
		unregisterReceiver(checkMQTTconnection);
		for (Connection connection : connections.values()) {
			if(connection.getHostName().contains(GlobalVariable.server_WAN_mqtt)){
				Log.d("irext", "ShowSharingList onDestroy unregister forloop " + connection.getHostName());
				try {
					connection.removeChangeListener(changeListener);
					connection.getClient().unregisterResources();
					Log.d("onDestroy", String.valueOf(connection.getClient().toString()));
				} catch (Exception e) {
					// ignore it
				}
			}
		}
		super.onPause();
	}
    
    /**
     * Reacts to each Connection property change by reading the newest history entry on the UI
     * thread. An entry containing :IRDevices/<MAC>/User but not SHARING_TAG, while loadkeycheck is
     * set, is the user list; one containing SHARING_TAG while downloadcheck is set is a shared
     * remote set to import.
     */
    public class ChangeListener implements PropertyChangeListener {
		@Override
		public void propertyChange(final PropertyChangeEvent event) {
			clientConnections.runOnUiThread(new Runnable() {
				@Override
				public void run() {

					String s = ( (Connection) event.getSource()).handle();
					
					try {
						
						// Connections without a handle are skipped.
						if(s != null){
							Spanned[] testSpanned = ( (Connection) event.getSource()).history();
						
							Log.d("sharing_callback", testSpanned[testSpanned.length-1].toString() +" FromMAC: "+FromMAC);
							// Storing the entry also marks that a message came back, which the
							// load task checks against the initial text.
							buffer = testSpanned[testSpanned.length-1].toString();
							Log.e("buffer", buffer);
							if(buffer.contains(":IRDevices/"+MAC+"/User")){
								Log.e("buffer", buffer);
							}
							// SHARING_TAG is excluded because a per-user data topic also contains
							// this prefix.
							if(buffer.contains(":IRDevices/"+MAC+"/User") && loadkeycheck && !buffer.contains("SHARING_TAG")){
								Log.d("beforeSplit", "beforeSplit");
								// The payload precedes the topic in the history text: e.g.
								// a;b:IRDevices/<MAC>/User splits to a;b, which then yields {a,b}.
								String AfterSplit[] = buffer.split(":IRDevices/"+MAC+"/User");
								Log.d("AfterSplit", AfterSplit[0]);
								
								AllUserName = AfterSplit[0].split(";");
								
								for(int i=0;i<AllUserName.length;i++){
									Log.d("AllUserName["+i+"]", AllUserName[i]);
								}
								
								// Cleared so later user-list messages do not overwrite AllUserName
								// outside a load.
								loadkeycheck = false;
								
							}else if(buffer.contains("SHARING_TAG") && downloadcheck){
								
								DBHelper database = new DBHelper(ShowSharingList.this);
								ContentValues cv1,cv2;
								Long id1,id2,id3,id4,id5,id6;
							
								// The first 12 characters are taken as the sender MAC and the rest
								// as the JSON text; an entry shorter than 12 characters throws and
								// is caught below.
								String subscribeMAC = buffer.substring(0, 12);
								Log.d("subscribeMAC", subscribeMAC);
								String DataString = buffer.substring(12, buffer.length());
								Remote[] tempRemotes;
								JSONObject[] jsonRemote;
								// The remote count is the number of SHARING_TAG occurrences: text
								// with SHARING_TAG0 and SHARING_TAG1 splits into three pieces,
								// giving 2.
								int remotenum = DataString.split("SHARING_TAG").length-1;
								JSONObject mainObject = new JSONObject(DataString);
								jsonRemote = new JSONObject[remotenum];
								tempRemotes = new Remote[remotenum];
									
								for(int i=0;i<remotenum;i++){
									jsonRemote[i] = mainObject.getJSONObject("SHARING_TAG"+String.valueOf(i));
									tempRemotes[i] = Remote.JSONObjectConvert2Remote(jsonRemote[i]);
									
									Log.d("jsonRemote"+i, String.valueOf(jsonRemote[i]));
									
									int index = 1;
									
									// append "_v2", "_v3", ... until the remote name is unique
									while(CheckRemoteName(tempRemotes[i].Name)){
										
										// Traced for TV: the first clash gives TV_v, then TV_v2; a
										// second clash cuts the last character back to TV_v and
										// appends 3, giving TV_v3.
										if(index==1){
											tempRemotes[i].Name=tempRemotes[i].Name + "_v";
										}else{
											tempRemotes[i].Name = tempRemotes[i].Name.substring(0, tempRemotes[i].Name.length()-1);
										}
										index ++;
										
										tempRemotes[i].Name = tempRemotes[i].Name + index;

									}
								
									// Taken after the rename loop because CheckRemoteName
									// reassigns the db field and closes its helper.
									db = database.getWritableDatabase();
									
									cv1 = new ContentValues();
									cv2 = new ContentValues();
									
									// IDs -1 and -2 mark user-defined AC and AV remotes, whose
									// REMOTE_TABLE row is written by saveACRemote or saveAVRemote
									// instead.
									if(tempRemotes[i].DeviceID != -1 && tempRemotes[i].DeviceID != -2){
									
									cv1.clear();
					    			cv1.put("RemoteName", tempRemotes[i].Name);
					    			cv1.put("IsUserDefine", tempRemotes[i].IsUserDefine);
					    			cv1.put("BoardMAC", MAC);
					    			cv1.put("DeviceID", tempRemotes[i].DeviceID);
					    			cv1.put("BrandID", tempRemotes[i].BrandID);
					    			cv1.put("CodeNum", tempRemotes[i].CodeNum);
					    			id1 = db.insert(GlobalVariable.REMOTE_TABLE, null, cv1);
					    			System.out.println("id1: " + id1);
									}					

									String insert_check = "SELECT * FROM "+ GlobalVariable.DEVICE_TABLE
											+ " WHERE DeviceID = ?";
									Cursor cs = db.rawQuery(insert_check,
											new String[]{String.valueOf(tempRemotes[i].DeviceID)});
									// Device, brand and code-set rows are inserted only when
									// missing, so importing the same codes twice does not
									// duplicate them.
									if(!cs.moveToFirst()){
										cv1.clear();
										cv1.put("DeviceID", tempRemotes[i].DeviceID);
										cv1.put("DeviceName", tempRemotes[i].DeviceName);
										id2 = db.insert(GlobalVariable.DEVICE_TABLE, null, cv1);
										System.out.println("id2 : " + id2);
									}
									cs.close();
									
									insert_check = "SELECT * FROM "+ GlobalVariable.BRAND_TABLE
											+ " WHERE BrandID = ?";
									cs = db.rawQuery(insert_check,
											new String[]{String.valueOf(tempRemotes[i].BrandID)});
									if(!cs.moveToFirst()){
										cv1.clear();
										cv1.put("BrandID", tempRemotes[i].BrandID);
										cv1.put("BrandName", tempRemotes[i].BrandName);
										id3 = db.insert(GlobalVariable.BRAND_TABLE, null, cv1);
										System.out.println("id3 : " + id3);
									}
									cs.close();
									
									insert_check = "SELECT * FROM "+ GlobalVariable.CODESET_TABLE
											+ " WHERE DeviceID = ?"
											+ " AND BrandID = ?"
											+" AND CodeNum = ?";
									cs = db.rawQuery(insert_check,
											new String[]{String.valueOf(tempRemotes[i].DeviceID),
													String.valueOf(tempRemotes[i].BrandID),
													String.valueOf(tempRemotes[i].CodeNum)});
									if(!cs.moveToFirst()){
										cv1.clear();
										cv1.put("DeviceID", tempRemotes[i].DeviceID);
										cv1.put("BrandID", tempRemotes[i].BrandID);
										cv1.put("CodeNum", tempRemotes[i].CodeNum);
										id4 = db.insert(GlobalVariable.CODESET_TABLE, null, cv1);
										System.out.println("id4 : " + id4);
									}
									cs.close();
									
									// DeviceID 0 looks in the AC code table, any other ID in
									// IR_TABLE. Key data, including the user-defined saves, is
									// written only when no row for this CodeNum exists, so codes
									// already on the phone are reused.
									Cursor cs1 = db.rawQuery("SELECT * FROM " + (tempRemotes[i].DeviceID == 0 ? GlobalVariable.IR_AC_TABLE : GlobalVariable.IR_TABLE) + " WHERE CodeNum = ?",
											new String[]{String.valueOf(tempRemotes[i].CodeNum)});
									if(!cs1.moveToFirst()){
										if(tempRemotes[i].DeviceID == -1){
											saveACRemote(tempRemotes[i]);
											//Save AC Remote
										}else if(tempRemotes[i].DeviceID == -2){
											saveAVRemote(tempRemotes[i]);
											//Save AV Remote
										}else if(tempRemotes[i].DeviceID == 0){
											for(AirCondictionKey akey : tempRemotes[i].ackeyList){
												cv1.clear();
												cv2.clear();
												
												cv2.put("CodeNum", tempRemotes[i].CodeNum);
									    		cv2.put("stPower", akey.Power);
									    		cv2.put("stMode", String.valueOf(akey.ModeStatus));
									    		cv2.put("stTemp", akey.Temperature);
									    		cv2.put("stFan", String.valueOf(akey.FanStatus));
									    		cv2.put("stSwing", akey.Swing);
									    		cv2.put("IRdata", akey.IRData);
									    		id6 = db.insert(GlobalVariable.IR_AC_TABLE, null, cv2);
												System.out.println("id6 : " + id6);
												
											}	
										}else{
											for(int k=0;k<tempRemotes[i].avkeyList.size();k++){
												RemoteKey key = tempRemotes[i].avkeyList.get(k);
												
												cv1.clear();
												cv2.clear();
												
												Log.e("KeyID", key.KeyID);
												Cursor cs2 = db.rawQuery("SELECT * FROM "+ GlobalVariable.KEY_TABLE +" WHERE KeyID = ?",
														new String[]{key.KeyID});
												// Key names are added to KEY_TABLE only for unseen
												// KeyIDs, before each IR_TABLE row references them.
												if(!cs2.moveToFirst()){
													cv1.put("KeyID", key.KeyID);
													cv1.put("KeyName", key.KeyName);

													id5 = db.insert(GlobalVariable.KEY_TABLE, null, cv1);
													
													System.out.println("id5 : " + id5);
												}
												cs2.close();
												
												cv2.put("CodeNum", tempRemotes[i].CodeNum);
									    		cv2.put("KeyID", key.KeyID);
									    		cv2.put("IRdataID", key.IRDataID);
									    		cv2.put("IRdata", key.IRData);
									    		id6 = db.insert(GlobalVariable.IR_TABLE, null, cv2);
												System.out.println("id6 : " + id6);
											}
											
										}
										
									}cs1.close();
								}
								// Cleared before leaving so no later message is imported again.
								downloadcheck = false;
								
								Toast.makeText(ShowSharingList.this, R.string.download_complete, Toast.LENGTH_SHORT).show();
								Intent sharing_intent = new Intent(getApplicationContext(), MainActivity.class);
								// CLEAR_TOP returns to an existing MainActivity and removes the
								// screens above it, then this screen finishes.
								sharing_intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								startActivity(sharing_intent);
								finish();
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		}
	}
	
    /**
     * Runs the user-list load under a non-cancelable progress dialog: it waits for the WAN
     * connection, subscribes to IRDevices/<MAC>/User, sleeps so ChangeListener can fill
     * AllUserName, then builds list rows.
     */
    private class LoadAllSharing extends AsyncTask<String, String, String> {
    	
    	@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(ShowSharingList.this);
            pDialog.setMessage(getApplicationContext().getResources().getString(R.string.load_products));
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(false);
            pDialog.show();
		}
    	
		@Override
		protected String doInBackground(String... args) {
			
			try {
			    	
				HashMap<String, Integer> imgMap = GlobalVariable.getDeviceLogoMap();
				
				for (Connection c : Connections.getInstance(ShowSharingList.this).getConnections().values()) {
					if(c.getHostName().contains(GlobalVariable.server_WAN_mqtt)){
						
						int count = 0;
						
						waitConnection: {
						// Polls once a second; with count running from 0 to 5, this is at most six
						// sleeps, about six seconds, before giving up.
						if(!c.isConnected()){
							
							do{
								if(c.isConnected()){
									connectornot = true;
									break waitConnection;
								}
								
								try {
									Thread.sleep(1000);
									Log.e("wait by connection", String.valueOf(c.isConnected())+" count: "+String.valueOf(count));
									count++;
								} catch (Exception e) {}
							}while(count <= 5);
							
							Log.e("doInBackground", "Connect fail");
							connectornot = false;
						}else
							connectornot = true;
						}
						
						ActionListener callback = new ActionListener(
								ShowSharingList.this, ActionListener.Action.CONNECT,c.handle(), actionArgs);
						Log.e("connection by load key", String.valueOf(c.handle()));
						Log.e("connection by load key", String.valueOf(c.isConnected()));
						// loadkeycheck is raised before subscribing so ChangeListener accepts the
						// reply.
						if(c.isConnected() && connectornot){
							loadkeycheck=true;
							c.getClient().subscribe("IRDevices/"+MAC+"/User",qos, ShowSharingList.this,callback);
							Log.e("subscribe","subscribe about IRDevices/"+MAC+"/User");
						}
						
						// give the subscription time to deliver the user list
						try {
							Thread.sleep(2000);
							Log.e("sleep by check", String.valueOf(c.isConnected()));
						} catch (Exception e) {}
					
						// AllUserName is written on the UI thread by ChangeListener and read here
						// after the pause. If no names are present or the connection never came
						// up, the no-response toast is shown only when buffer still holds its
						// initial text.
						if(AllUserName != null && connectornot){
							for(int i=0;i<AllUserName.length;i++){
								
								Log.d("doInBackground.AllUserName",AllUserName[i]);
								
								HashMap<String, String> map = new HashMap<String, String>();
								map.put("SharingName", AllUserName[i]);
								// Every row uses the DEVICE_USER_AV logo from the device logo map.
								map.put("image", Integer.toString(imgMap.get(GlobalVariable.DEVICE_USER_AV)));
								
								SharingNameList.add(map);
							}
						}else{
							if(buffer.equals("no callback"))
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										Toast.makeText(ShowSharingList.this, R.string.get_no_response, Toast.LENGTH_SHORT).show();
									}
								});
						}
					}
				}
    		} catch (Exception e) {
    			e.printStackTrace();
    		}
    		return null;
		}
    	
    	@Override
        protected void onPostExecute(String file_url) {
    		pDialog.dismiss();
    		runOnUiThread(new Runnable() {
    			@Override
    			public void run() {
    				
    				// Without a connection the screen asks for a restart and closes.
    				if(connectornot){
	    				ListAdapter adapter = new SimpleAdapter(ShowSharingList.this, SharingNameList, R.layout.sharing_list_item, 
	    										new String[]{"image","SharingName"}, new int[]{R.id.logo, R.id.SharingName});
	    				setListAdapter(adapter);
    				}else{
    					Toast.makeText(ShowSharingList.this, R.string.restart_app, Toast.LENGTH_SHORT).show();
    					finish();
    				}
	    		}
        	});
        }
    	
    }
    
}
