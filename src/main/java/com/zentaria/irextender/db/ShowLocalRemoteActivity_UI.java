/*
 * Shows one stored IR remote and sends its key codes over MQTT to the IR device chosen on the
 * previous screen. onCreate picks the connection whose host matches that device. LoadAllKeys then
 * reads the remote and its edited key map from the database off the main thread, and
 * RefreshLocalRemote adds the fragment for its device type, wiring its buttons to
 * OnClickListener_SendKey. A press goes to the AV or AC sender, which finds the key's IR data and
 * passes it to sendIRData. Publishing is gated by the shared flag and buffer fields: a publish
 * closes the gate, and a matching reply seen by ChangeListener or a short wait in WaitToPublish
 * reopens it, while onResume and onPause pair the listener, callback and receiver registrations.
 */
package com.zentaria.irextender.db;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.IntentFilter;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Spanned;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.zentaria.irextender.FoolProof;
import com.zentaria.irextender.GlobalVariable;
import com.zentaria.irextender.R;
import com.zentaria.irextender.fragment.Fragment_Device_RemoteUI;
import com.zentaria.irextender.fragment.Fragment_ir_ac_control;
import com.zentaria.irextender.fragment.Fragment_ir_ac_userdefine;
import com.zentaria.irextender.fragment.Fragment_ir_av_userdefine;
import com.zentaria.irextender.fragment.Fragment_ir_dvd_remote;
import com.zentaria.irextender.fragment.Fragment_ir_proj_remote;
import com.zentaria.irextender.fragment.Fragment_ir_stb_remote;
import com.zentaria.irextender.fragment.Fragment_ir_stream_remote;
import com.zentaria.irextender.fragment.Fragment_ir_tv_remote;
import com.zentaria.irextender.fragment.Fragment_ir_vcr_remote;
import com.zentaria.irextender.service.checkMQTT;
import com.zentaria.irextender.service.connectMQTT;
import com.zentaria.irextender.service.publishMQTT;
import com.zentaria.sample.ActionListener;
import com.zentaria.sample.Connection;
import com.zentaria.sample.Connections;
import com.zentaria.sample.MqttCallbackHandler;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttSecurityException;

/**
 * The UI thread, the AsyncTasks and the MQTT change callbacks all read and write these fields;
 * getModifyRemote and currentClientStatus must both be set before a key can be sent.
 */
public class ShowLocalRemoteActivity_UI extends Activity {
	ArrayList<HashMap<String, String>> KeyList = new ArrayList<HashMap<String, String>>();

	/**
	 * Created by LoadAllKeys.doInBackground on its background thread.
	 */
	public DBHelper database;
	ActionBar actionBar;
	SQLiteDatabase db;

	Fragment_ir_ac_control fragment_ir_ac_control;
	Fragment_ir_av_userdefine fragment_av_userdefine;
	Fragment_ir_ac_userdefine fragment_ac_user;
	/**
	 * Set by RefreshLocalRemote for TV, VCR, DVD, audio, CD, streaming, satellite, projector and
	 * other remotes; it stays null for the user-defined and air-conditioner types, which skip the
	 * shared add step.
	 */
	Fragment_Device_RemoteUI fragment_av_device_control;
	/**
	 * The fragment that was added to the root layout, whatever its concrete type.
	 */
	Fragment fragment_main_control;

	FragmentTransaction fragmentTransaction;



	// not used yet
	connectMQTT testClientHandle;
	
	/**
	 * Connection that sends, subscriptions and connected checks all go through; chosen in onCreate
	 * and replaced by checkisConnected when it reconnects a WAN connection.
	 */
	Connection currentClientStatus;
	/**
	 * Registered in onResume and unregistered in onPause for the connection-lost broadcast
	 * described by intentFilter.
	 */
	checkMQTT checkMQTTconnection;
	IntentFilter intentFilter;
	String message = "test";
	String topic = "topic";
	/**
	 * The remote row as stored, looked up by its name; rename and delete work on its Name.
	 */
	Remote getremote = new Remote();
	/**
	 * The remote with its edited key map applied when DeviceID is positive, otherwise the same
	 * object as getremote; it drives the UI and every key lookup.
	 */
	Remote getModifyRemote = new Remote();
	FoolProof fp = new FoolProof();

	
	Map<String, Connection> connections;

	String clientHandle;
	private ChangeListener changeListener = new ChangeListener();

	/**
	 * One-element argument array, filled in onCreate, handed to each subscribe ActionListener.
	 */
	String[] actionArgs = new String[1];
	/**
	 * Every subscription in this class uses QoS 0.
	 */
	Integer qos = Integer.valueOf(0);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The fragments are made anew below, with their listeners, on each create (a rotation too);
        // saved copies would come back under them without listeners, so none is restored.
        super.onCreate(null);
        actionBar = getActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(false);
        // The client ID is this phone's MAC from GlobalVariable behind a fixed prefix.
        actionArgs[0] = ("WANClientID" + GlobalVariable.getFromMAC(this));
        intentFilter = new IntentFilter("com.irextender.service.mqtt_connectionLost");
        
        checkMQTTconnection = new checkMQTT();
        
        String selectedClientHandleFromHome = getIntent().getStringExtra("selectedIPAddress");
        Log.d("selectedClientHandleFromHome",selectedClientHandleFromHome);
        // Only the connection whose host name equals the selected address sets clientHandle; if
        // none matches, clientHandle and currentClientStatus stay null.
        for (Connection c : Connections.getInstance(this).getConnections().values()) {
        	Log.e("hostname", c.getHostName());
        	Log.e("c.getConnectionType()", String.valueOf(c.getConnectionType()));
        	if (c.getHostName().equals(selectedClientHandleFromHome)) {
        		// LAN connections are used directly; WAN entries send through the one shared WAN
        		// handle.
        		if(c.getConnectionType() == Connection.ConnectionType.LAN){
        			clientHandle = c.handle();
        		} else if(c.getConnectionType() == Connection.ConnectionType.WAN) {
        			clientHandle = GlobalVariable.clientHandle_WAN;
        		} else if(Connections.getInstance(this).getConnection(GlobalVariable.clientHandle_WAN).isConnected()) {
        			clientHandle = GlobalVariable.clientHandle_WAN;
        		} else{
        			Log.d("WAN Connect","WAN Unavaliable");
        			Toast.makeText(ShowLocalRemoteActivity_UI.this, R.string.restart_app, Toast.LENGTH_LONG).show();
        			this.finish();
        			// Returning stops the key load from starting for a screen that is already
        			// finishing.
        			return;
        		}
        		currentClientStatus = Connections.getInstance(this).getConnection(clientHandle);
        		// The shared WAN connection takes the matched device's MAC, which the topic names
        		// and publishes read back through getClientHandleMAC.
        		if(c.getConnectionType() != Connection.ConnectionType.LAN) currentClientStatus.setClientHandleMAC(c.getClientHandleMAC());
        	}
        }
        Log.d("clientHandle",clientHandle);

        String index_remoteName = getIntent().getStringExtra("index_remoteName");
        // 加載主目錄
        setContentView(R.layout.ir_remote_ui_root);
        // Loading runs off the main thread, so the remote's fragment appears only once
        // onPostExecute calls RefreshLocalRemote.
        new LoadAllKeys().execute(index_remoteName);
    }
    
    
    
    
    
    /**
     * Builds and adds the fragment for getModifyRemote's DeviceID, hands it
     * OnClickListener_SendKey so every press comes back here, and titles the screen with the
     * remote's name; it runs once per create, after LoadAllKeys.
     */
    public void RefreshLocalRemote() {
		

		getModifyRemote.ShowKeys();

		if (getModifyRemote != null) {

			// User-defined AV remotes show their own key list, with the image bar hidden.
			if (getModifyRemote.DeviceID == Integer.valueOf(GlobalVariable.DEVICE_USER_AV)) {
				fragment_av_userdefine = Fragment_ir_av_userdefine
						.newInstance(getModifyRemote.avkeyList);

				fragment_av_userdefine.imgBarVisibility = false;

				fragment_av_userdefine.onSendkeyClickListener = OnClickListener_SendKey;

				fragmentTransaction = getFragmentManager()
						.beginTransaction();

				fragmentTransaction.add(R.id.layout_remote_root,
						fragment_av_userdefine);
				fragmentTransaction.commit();
				fragment_main_control = fragment_av_userdefine;

			} else if (getModifyRemote.DeviceID == Integer.valueOf(GlobalVariable.DEVICE_AIR)) {

				// The air-conditioner fragment gets only the code number and brand; the key to
				// send is chosen later by selectProperIRData from its current state.
				String codenum = String.valueOf(getModifyRemote.CodeNum);
				String brandname = String.valueOf(getModifyRemote.BrandName);
				fragment_ir_ac_control = new Fragment_ir_ac_control(
						codenum, brandname);

				fragment_ir_ac_control.onSendKey = OnClickListener_SendKey;
				fragmentTransaction = getFragmentManager()
						.beginTransaction();
				fragmentTransaction.add(R.id.layout_remote_root,
						fragment_ir_ac_control);
				fragmentTransaction.commit();
				fragment_main_control = fragment_ir_ac_control;

			} else if (getModifyRemote.DeviceID == Integer.valueOf(GlobalVariable.DEVICE_USER_AC)) {

				// User-defined AC remotes send scenario keys, which sendIRData_AC matches by
				// KeyName.
				fragment_ac_user = new Fragment_ir_ac_userdefine(
						getModifyRemote.ackeyList);

				fragment_ac_user.sendScenarioClickListener = OnClickListener_SendKey;
				fragment_ac_user.setTitle(getModifyRemote.Name);

				fragmentTransaction = getFragmentManager()
						.beginTransaction();
				fragmentTransaction.add(R.id.layout_remote_root,
						fragment_ac_user);
				fragmentTransaction.commit();
				fragment_main_control = fragment_ac_user;

			} else if (getModifyRemote.DeviceID == Integer
					.valueOf(GlobalVariable.DEVICE_TV)) {

				fragment_av_device_control = Fragment_ir_tv_remote
						.newInstance(getModifyRemote);

			} else if (getModifyRemote.DeviceID == Integer.valueOf(GlobalVariable.DEVICE_VCR)) {

				fragment_av_device_control = Fragment_ir_vcr_remote
						.newInstance(getModifyRemote);

			} else if (getModifyRemote.DeviceID == Integer.valueOf(GlobalVariable.DEVICE_DVD)) {
				fragment_av_device_control = Fragment_ir_dvd_remote
						.newInstance(getModifyRemote);

			} else if (getModifyRemote.DeviceID == Integer
					.valueOf(GlobalVariable.DEVICE_AUDIO)) {
				// Audio and CD remotes reuse the VCR layout, as other remotes reuse the projector
				// one below.
				fragment_av_device_control = Fragment_ir_vcr_remote
						.newInstance(getModifyRemote);

			}

			else if (getModifyRemote.DeviceID == Integer.valueOf(GlobalVariable.DEVICE_CD)) {
				fragment_av_device_control = Fragment_ir_vcr_remote
						.newInstance(getModifyRemote);

			}

			else if (getModifyRemote.DeviceID == Integer
					.valueOf(GlobalVariable.DEVICE_STREAMING)) {
				fragment_av_device_control = Fragment_ir_stream_remote
						.newInstance(getModifyRemote);

			} else if (getModifyRemote.DeviceID == Integer
					.valueOf(GlobalVariable.DEVICE_SAT)) {
				fragment_av_device_control = Fragment_ir_stb_remote
						.newInstance(getModifyRemote);
			}

			else if (getModifyRemote.DeviceID == Integer
					.valueOf(GlobalVariable.DEVICE_PROJ)) {

				fragment_av_device_control = Fragment_ir_proj_remote
						.newInstance(getModifyRemote);

			}

			else if (getModifyRemote.DeviceID == Integer
					.valueOf(GlobalVariable.DEVICE_OTHER)) {

				fragment_av_device_control = Fragment_ir_proj_remote
						.newInstance(getModifyRemote);

			}

			// One add step serves every device-type fragment chosen above.
			if (null != fragment_av_device_control) {

				fragment_av_device_control.onSendKeyClickListener = OnClickListener_SendKey;

				fragmentTransaction = getFragmentManager()
						.beginTransaction();

				fragmentTransaction.add(R.id.layout_remote_root,
						fragment_av_device_control);

				fragmentTransaction.commit();
				fragment_main_control = fragment_av_device_control;

			}

			this.setTitle(getModifyRemote.Name);

		}
	}

    /**
     * Reads the remote named by the single string argument, showing a progress dialog meanwhile.
     */
    class LoadAllKeys extends AsyncTask<String, String, String> {

    	//pre
        ProgressDialog pLoadAllKeysDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pLoadAllKeysDialog = new ProgressDialog(ShowLocalRemoteActivity_UI.this);
            pLoadAllKeysDialog.setMessage(getApplicationContext().getResources().getString(R.string.load_products));
            pLoadAllKeysDialog.setIndeterminate(false);
            // Not cancelable, so no key can be pressed before the key lists exist.
            pLoadAllKeysDialog.setCancelable(false);
            pLoadAllKeysDialog.show();
        }

        //do
        protected String doInBackground(String... args) {
        	database = new DBHelper(ShowLocalRemoteActivity_UI.this);
        	DBGetRemote dbGetRemote = new DBGetRemote(ShowLocalRemoteActivity_UI.this);
        	getremote = dbGetRemote.get_REMOTE(args[0]);
        	// Only remotes with a positive DeviceID have an edited key map to merge.
        	if (getremote.DeviceID > 0) {
        		getModifyRemote = dbGetRemote.get_MODIFIED_KEYMAP(getremote);
        	} else {
    			getModifyRemote = getremote;
    		}
            return null;
        }

        //post
        protected void onPostExecute(String file_url) {
            // dismiss the dialog after loading the keys
            if (pLoadAllKeysDialog.isShowing()) {
            	pLoadAllKeysDialog.dismiss();
            }

            // onPostExecute already runs on the main thread, so runOnUiThread runs
            // RefreshLocalRemote at once.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    RefreshLocalRemote();
                }
            });
        }
    }
    
	/**
	 * Sends every AV key whose KeyID equals the button tag, plus, for user-defined remotes, every
	 * key whose KeyUUID equals it; a key matching by both is sent twice, and a null or empty tag
	 * sends nothing.
	 */
	private void sendIRData_AV(String strIRData) {

		if (strIRData == null || strIRData.equals("")) {
			return;
		}

		if (getModifyRemote.IsUserDefine) {
			for (RemoteKey mKey : getModifyRemote.avkeyList) {

				if (mKey.KeyUUID.equals(strIRData)) {
					sendIRData(mKey.IRData);
				}
			}
		}
		for (RemoteKey mKey : getModifyRemote.avkeyList) {

			if (mKey.KeyID.equals(strIRData)) {
				sendIRData(mKey.IRData);
			}
		}
	}
	
	/**
	 * Air-conditioner remotes ignore the tag and send the key that fits the fragment's current
	 * state; user-defined AC remotes send each key whose KeyName equals the tag.
	 */
	private void sendIRData_AC(String strIRData) {

		if (getModifyRemote.DeviceID == Integer.valueOf(GlobalVariable.DEVICE_AIR)) {
			AirCondictionKey key = selectProperIRData();
			if (key != null){
				sendIRData(key.IRData);
			}
		} else {
			if (strIRData == null || strIRData.equals("")) {
				return;
			}
			for (AirCondictionKey akey : getModifyRemote.ackeyList) {
				if (akey.KeyName.equals(strIRData)) {
					sendIRData(akey.IRData);
				}
			}
		}
	}
	
	/**
	 * Narrows ackeyList to the key closest to the AC fragment's current status, showing a message
	 * and returning null only when power-off or temperature cannot be matched. Example: keys A(on,
	 * 24, swing on, cool) and B(on, 24, swing off, cool) with state (on, 24, swing off, heat):
	 * temperature keeps A and B, swing keeps B, mode matches none so B stays, and B is returned.
	 */
	public AirCondictionKey selectProperIRData() {
		AirCondictionKey mCurrentAirCondictionKey = fragment_ir_ac_control.getCurrentStatus();
		ArrayList<AirCondictionKey> mTempAirCondictionKeyList = new ArrayList<AirCondictionKey>();
		ArrayList<AirCondictionKey> mSrcAirCondictionKeyList = getModifyRemote.ackeyList;
		
		// A power-off state sends the first key with Power off, whatever its other settings.
		if (mCurrentAirCondictionKey.Power == false) {
			for (AirCondictionKey mKey : getModifyRemote.ackeyList) {
				if (mKey.Power == false) return mKey;
			}
			fragment_ir_ac_control.showMessage(getApplicationContext().getResources().getString(R.string.no_power_off_setting));
			return null;
		}

		// Step 1 Check Temperature
		for (int i =0; i < mSrcAirCondictionKeyList.size(); i++) {
			AirCondictionKey mKey = mSrcAirCondictionKeyList.get(i);
			if (mKey.Power && mKey.Temperature == mCurrentAirCondictionKey.Temperature) {
				mTempAirCondictionKeyList.add(mKey);
			}
		}
		if (mTempAirCondictionKeyList.size() > 0) {
			mSrcAirCondictionKeyList = mTempAirCondictionKeyList;
			mTempAirCondictionKeyList = new ArrayList<AirCondictionKey>();
		}else {			
			fragment_ir_ac_control.showMessage(getApplicationContext().getResources().getString(R.string.no_tem_setting));
			return null;
		}
		
		// Step 2 Check Swing
		for (int i =0; i < mSrcAirCondictionKeyList.size(); i++) {
			AirCondictionKey mKey = mSrcAirCondictionKeyList.get(i);
			if (mKey.Power && mKey.Swing == mCurrentAirCondictionKey.Swing) {
				mTempAirCondictionKeyList.add(mKey);
			}
		}
		if (mTempAirCondictionKeyList.size() > 0) {
			mSrcAirCondictionKeyList = mTempAirCondictionKeyList;
			mTempAirCondictionKeyList = new ArrayList<AirCondictionKey>();
		}
		
		// Step 3 Check Mode
		for (int i =0; i < mSrcAirCondictionKeyList.size(); i++) {
			AirCondictionKey mKey = mSrcAirCondictionKeyList.get(i);
			if (mKey.Power && mKey.ModeStatus == mCurrentAirCondictionKey.ModeStatus) {
				mTempAirCondictionKeyList.add(mKey);
			}
		}
		if (mTempAirCondictionKeyList.size() > 0) {
			mSrcAirCondictionKeyList = mTempAirCondictionKeyList;
			mTempAirCondictionKeyList = new ArrayList<AirCondictionKey>();
		}
		
		// Step 4 Check Fan
		for (int i =0; i < mSrcAirCondictionKeyList.size(); i++) {
			AirCondictionKey mKey = mSrcAirCondictionKeyList.get(i);
			if (mKey.Power && mKey.FanStatus == mCurrentAirCondictionKey.FanStatus) {
				mTempAirCondictionKeyList.add(mKey);
			}
		}
		if (mTempAirCondictionKeyList.size() > 0) {
			mSrcAirCondictionKeyList = mTempAirCondictionKeyList;
			mTempAirCondictionKeyList = new ArrayList<AirCondictionKey>();
		}else {
			// No fan match ends the search with the first key left after the mode step.
			return mSrcAirCondictionKeyList.get(0);
		}
		
		if (mSrcAirCondictionKeyList.size() > 0) {
			return mSrcAirCondictionKeyList.get(0);
		}
				
		return null;
	}
	

	/**
	 * Publishes one IR code as an RT4 command to the device MAC on currentClientStatus, from this
	 * phone's MAC. When the gate in flag is closed, WaitToPublish waits for the reply to the
	 * previous command before publishing.
	 */
	public void sendIRData(String strIRData) {
		
		if (strIRData == null || strIRData.equals("")) {

			String strInfo = "No IR Data (from ShowLocalRemoteActivity class sendIRData).";
			System.out.println(strInfo);
		}

		else {
			if (!currentClientStatus.isConnected()) {

				System.out.println("Can not connect to IR");
			}
			else {
				System.out.println("YUCK IsUserDefine : " + String.valueOf(getModifyRemote.IsUserDefine));
				System.out.println("Selected key data: " + strIRData + "false");
				// The inner not-connected branch would start checkisConnected if the connection
				// dropped after the check above.
				if(currentClientStatus != null) {
					if (!currentClientStatus.isConnected() ) {
						checkisConnected checkConnectionAndPublish = new checkisConnected();
    					checkConnectionAndPublish.execute(strIRData);
    					Log.d("test", "after");
					}
					else if(flag){
						// buffer is reset before the publish, so any history entry arriving
						// afterwards shows that the connection is answering.
						try {
							buffer = "no callback";
							publishMQTT.publishToClient(GlobalVariable.Cmd_Type.RT4, false, GlobalVariable.enum_topicType.Cmd, currentClientStatus, GlobalVariable.getFromMAC(this), currentClientStatus.getClientHandleMAC(), strIRData);
							// Closing the gate makes the next press wait for ChangeListener or
							// WaitToPublish to reopen it.
							flag = false;
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					} else{
						WaitToPublish checkIsIDLE = new WaitToPublish();
						checkIsIDLE.execute(strIRData);
					}
				}
			}
		}
	}

	
	/**
	 * Attaches this screen to every connection: change listener, client resources and a fresh
	 * callback named by server URI plus client ID. It also subscribes the status and response
	 * topics of the target device's MAC on each connected WAN connection and then on
	 * currentClientStatus.
	 */
	@Override 
	protected void onResume () {
		super.onResume();
		Log.d("ClientConnections", "onResume");
		// Must stay paired with the unregister in onPause, which would throw for a receiver that
		// was never registered.
		this.registerReceiver(checkMQTTconnection, intentFilter);

	    Map<String, Connection> connections = Connections.getInstance(this).getConnections();
	    for (Connection connection : connections.values()) {
	      Log.d("onResume", String.valueOf(connection.getClient().toString()));
	      connection.registerChangeListener(changeListener);
	      connection.getClient().registerResources(this);
	      connection.getClient().setCallback(new MqttCallbackHandler(this, connection.getClient().getServerURI() + connection.getClient().getClientId()));
		    if(connection.isConnected() && connection.getHostName().contains(GlobalVariable.server_WAN_mqtt)) {
			try {
				ActionListener Listener = new ActionListener(this, ActionListener.Action.CONNECT, connection.handle(), actionArgs);
				connection.getClient().subscribe("IRDevices/" + currentClientStatus.getClientHandleMAC()  + "/Sta", qos.intValue(), this, Listener);
				connection.getClient().subscribe("IRDevices/" + currentClientStatus.getClientHandleMAC()  + "/Rsp", qos.intValue(), this, Listener);
			} catch (MqttException e) {
				e.printStackTrace();
			}
	    }
	    }
		try {
			ActionListener Listener = new ActionListener(this, ActionListener.Action.CONNECT, currentClientStatus.handle(), actionArgs);
			currentClientStatus.getClient().subscribe("IRDevices/" + currentClientStatus.getClientHandleMAC()  + "/Sta", qos.intValue(), this, Listener);
			currentClientStatus.getClient().subscribe("IRDevices/" + currentClientStatus.getClientHandleMAC()  + "/Rsp", qos.intValue(), this, Listener);
		} catch (MqttException e) {
			e.printStackTrace();
		}
	}
	
	 /**
	  * Undoes onResume for every connection so no callback keeps this paused activity; each
	  * connection's failure is caught on its own so the rest are still detached.
	  */
	 @Override 
		protected void onPause () {
		    Map<String, Connection> connections = Connections.getInstance(this).getConnections();
		    Log.d("irext", "onDestroy unregister " + connections.values());
		    unregisterReceiver(checkMQTTconnection);
		    for (Connection connection : connections.values()) {
		        connection.removeChangeListener(changeListener);
		        try {
		        	connection.getClient().setCallback(null);
		        	connection.getClient().unregisterResources();
		        }catch (Exception e) {
		        	e.printStackTrace();
				}
		      }
			super.onPause();
			  }
		
	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.local_remote_options, menu);
        return true;
    }

	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	switch (item.getItemId()) {
        case android.R.id.home:
            // app icon in action bar clicked; close this screen
        	finish();
            return true;
    	// Asks for confirmation, then deletes the remote by its stored name and closes the screen.
    	case R.id.menu_delete_device:
            		AlertDialog.Builder deleteDialog = new AlertDialog.Builder(ShowLocalRemoteActivity_UI.this);
            		deleteDialog.setTitle(R.string.delete);
            		deleteDialog.setMessage(getApplicationContext().getResources().getString(R.string.delete_data));
            		deleteDialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() { 
		                public void onClick(DialogInterface arg0, int arg1) {
		     		        // Deletes by the remote's current name and then closes the screen.
		     		        DBOperator.SET_TABLE_DELETE_REMOTE(ShowLocalRemoteActivity_UI.this, getremote.Name);
		     		        finish();
		                }
            		});
            		deleteDialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            			 public void onClick(DialogInterface arg0, int arg1) {
            		      }
            		});
            		deleteDialog.show();
                	return true;
        // Renames the remote in the database, in getremote, in the launching intent and in the
        // action bar title.
        case R.id.menu_rename_device:
        		AlertDialog.Builder editDialog = new AlertDialog.Builder(ShowLocalRemoteActivity_UI.this);
        		editDialog.setTitle(R.string.rename);
        		editDialog.setMessage(getApplicationContext().getResources().getString(R.string.enter_new_name));

        		final EditText editText = new EditText(ShowLocalRemoteActivity_UI.this);
        		editDialog.setView(editText);
        		editDialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() { 
	                public void onClick(DialogInterface arg0, int arg1) {
	                	// A name in use would join two remotes in every table keyed by name.
	                	if (DBOperator.QUERY_TABLE_NUM(ShowLocalRemoteActivity_UI.this, GlobalVariable.REMOTE_TABLE, GlobalVariable.REMOTE_NAME, editText.getText().toString()) > 0) {
	                		Toast.makeText(ShowLocalRemoteActivity_UI.this, R.string.cannot_repeat, Toast.LENGTH_SHORT).show();
	                		// The dialog closes without renaming; the user must open it again.
	                		return;
	                	}
	                	DBOperator.UPDATE_TABLE_RENAME_REMOTE(ShowLocalRemoteActivity_UI.this, getremote.Name, editText.getText().toString());
	                	getremote.Name = editText.getText().toString();
	                	// The screen loads the remote by this name when it is made again.
	                	getIntent().putExtra("index_remoteName", getremote.Name);
	                	actionBar.setTitle(editText.getText().toString());
	                }
        		});
        		editDialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
        			 public void onClick(DialogInterface arg0, int arg1) {
        		      }
        		});
        		editDialog.show();
          	return true;
        default:
            return false;
    	}
    }
	
	/**
	 * Receives property changes from every connection it is registered on and, on the main thread,
	 * copies the newest history entry of the source into buffer.
	 */
	public class ChangeListener implements PropertyChangeListener {

	    /**
	     * This method is called whenever a connection object notifies via the propertyChangeSupport
	     */
	    @Override
	    public void propertyChange(final PropertyChangeEvent event) {
		      runOnUiThread(new Runnable() {
		        @Override
		        public void run() {
					if (((Connection) event.getSource()).handle() != null) {
						Spanned[] testSpanned = ((Connection) event.getSource()).history();
						Log.d("ShowLocal_UI callback", testSpanned[testSpanned.length - 1].toString() +" FromMAC: "+GlobalVariable.getFromMAC(ShowLocalRemoteActivity_UI.this));
						// Any entry at all replaces buffer, which WaitToPublish reads to tell a
						// silent connection from one that answered.
						buffer = testSpanned[testSpanned.length - 1].toString();
						// a reply carrying our MAC and 000330 allows the next publish
						if( buffer.contains(GlobalVariable.getFromMAC(ShowLocalRemoteActivity_UI.this)) && buffer.contains("000330") ){
							 flag = true;
						}
					}
		        }
		      });
	    }
	  }
	
	/**
	 * Waits on a background thread for flag to reopen, then publishes the key given as its single
	 * argument. If the wait runs out and nothing at all arrived since the previous publish, the
	 * activity is recreated so connections and subscriptions are set up again.
	 */
	class WaitToPublish extends AsyncTask<String, Void, Void> {
		ProgressDialog pWaitToPublishDialog;
		int i = 0;
		boolean noCallback = false;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			Log.d("buffer",buffer);
			pWaitToPublishDialog = new ProgressDialog(ShowLocalRemoteActivity_UI.this);
			pWaitToPublishDialog.setCancelable(false);
			pWaitToPublishDialog.setMessage(getApplicationContext().getResources().getString(R.string.load_products));
			pWaitToPublishDialog.show();
		}

		@Override
		protected Void doInBackground(String... param) {
			// wait until the previous command is answered or the wait runs out
			i = 0;
			// Each pass sleeps 100 ms, so a timeout leaves i at 11.
			while(flag == false){
				try {
					Thread.sleep(100);
					i++;
					// stop waiting after about one second
					if(i > 10){
						flag = true;
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			// Read before the reset below: nothing at all came back since the previous publish.
			noCallback = buffer.equals("no callback");
			// A timed-out wait still publishes if the connection is up.
			if(flag == true && currentClientStatus.isConnected()){
				try {
					Log.i("publish0",param[0]);
					buffer = "no callback";
					publishMQTT.publishToClient(GlobalVariable.Cmd_Type.RT4, false, GlobalVariable.enum_topicType.Cmd, currentClientStatus, GlobalVariable.getFromMAC(ShowLocalRemoteActivity_UI.this), currentClientStatus.getClientHandleMAC(), param[0]);
					flag = false;
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// Both conditions are needed: a reply without the expected marker only delays, it does
			// not restart the screen.
			if(i > 10 && noCallback){
				ShowLocalRemoteActivity_UI.this.recreate();
			}
			// The gate is reopened here whatever happened above, so the next press publishes
			// directly.
			flag = true;
			if (pWaitToPublishDialog.isShowing()) {
				pWaitToPublishDialog.dismiss();
			}
			

		}
	}
	
	
	
	
	
	
	
	/**
	 * Runs for every key button; the view's tag carries the key identifier.
	 */
	View.OnClickListener OnClickListener_SendKey = new View.OnClickListener() {

		public void onClick(View v) {

			String strKeyID = (String) v.getTag();

			// With no network only a message is shown; with network but a dropped MQTT connection
			// a reconnect starts, and in both cases this press is not sent.
			if (!fp.isconnected(getApplicationContext()) || !currentClientStatus.isConnected()) {
				if (!fp.isconnected(getApplicationContext())) {
					Toast.makeText(ShowLocalRemoteActivity_UI.this, R.string.check_connect, Toast.LENGTH_SHORT).show();
				}
				else if (!currentClientStatus.isConnected()) {
					checkisConnected checkConnectionAndPublish = new checkisConnected();
					checkConnectionAndPublish.execute();
				}
				return;
			}
			Log.e("IRSVN", "Click Button");
			// A remote is treated as AV when it has AV keys, else as AC when it has AC keys.
			if (getModifyRemote.avkeyList.size() > 0)
				sendIRData_AV(strKeyID);
			else if (getModifyRemote.ackeyList.size() > 0)
				sendIRData_AC(strKeyID);
			else {
				Context context = getApplicationContext();
				// error message no key data
				String strMessage = context.getResources().getString(R.string.no_key_data);
				Toast toast = Toast.makeText(ShowLocalRemoteActivity_UI.this, strMessage, Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			}
		}
	};
	/**
	 * Send gate shared by sendIRData, ChangeListener and WaitToPublish: true means the previous
	 * command is answered or timed out.
	 */
	Boolean flag = true;

	/**
	 * Newest connection history text; the literal is put back before each publish.
	 */
	String buffer="no callback";
	/**
	 * Reconnects dropped connections behind a non-cancelable dialog, waits for currentClientStatus
	 * to come up, then reattaches listeners and subscriptions; it only reconnects and does not
	 * publish a key.
	 */
	class checkisConnected extends AsyncTask<String, Void, Void> {
		ProgressDialog pCheckisConnectedDialog;
		int i = 0;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pCheckisConnectedDialog = new ProgressDialog(ShowLocalRemoteActivity_UI.this);
			pCheckisConnectedDialog.setCancelable(false);
			pCheckisConnectedDialog.setMessage(getApplicationContext().getResources().getString(R.string.reconnect));
			Log.d("checkisConnected",String.valueOf(currentClientStatus.isConnected()));
			pCheckisConnectedDialog.show();
		}

		@Override
		protected Void doInBackground(String... param) {
			// reconnect the dropped connections, then wait for the current one
            i = 0;
            for (final Connection c : Connections.getInstance(getApplicationContext()).getConnections().values()) {
            	// Each dropped non-WAN connection is reconnected on its own thread, so one slow
            	// device does not block the others.
            	if (!c.isConnected() && !c.getHostName().contains(GlobalVariable.server_WAN_mqtt)) {
            		Thread thread = new Thread(new Runnable() {
                        @Override
                        public void run() {
                        	connectMQTT.initializeLAN(ShowLocalRemoteActivity_UI.this, c, fp);
                        }
                    });
                        thread.start();
            		
            	} else if (c.getHostName().contains(GlobalVariable.server_WAN_mqtt) && !c.isConnected()) {
        			Log.e("Reconnect_WAN","Reconnted");
                	// A dropped WAN connection becomes the current one, so the wait below and
                	// later sends use it.
                	currentClientStatus = c;
                	clientHandle = c.handle();
                    currentClientStatus.changeConnectionStatus(Connection.ConnectionStatus.CONNECTING);
                    try {
                    	currentClientStatus.getClient().connect(currentClientStatus.getConnectionOptions(), null, new ActionListener(ShowLocalRemoteActivity_UI.this, ActionListener.Action.CONNECT, clientHandle, null));
                	} catch (MqttSecurityException e) {
                    	Log.e(this.getClass().getCanonicalName(), "Failed to reconnect the client with the handle " + clientHandle, e);
                    	currentClientStatus.addAction("reconnect1 Client failed to connect");
                    } catch (MqttException e) {
                    	Log.e(this.getClass().getCanonicalName(), "Failed to reconnect the client with the handle " + clientHandle, e);
                    	currentClientStatus.addAction("reconnect2 Client failed to connect");
                    }
                    try {
						// Gives the asynchronous connect two seconds before the next connection or
						// the wait.
						Thread.sleep(2000);
					} catch (InterruptedException e1) {
						e1.printStackTrace();
					}
            	}
            }

			// Polls every 500 ms and gives up when i passes 10, about 5.5 seconds.
			while(currentClientStatus.isConnected() == false){
				try {
					Log.d("checkisconnected", "waiting for reconnection");
					Thread.sleep(500);
					i++;
					if(currentClientStatus.isConnected() || i > 10) {
						break;
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// On timeout only the restart message is shown; nothing is registered or subscribed.
			if(i > 10){
				Toast.makeText(getApplicationContext(), R.string.restart_app, Toast.LENGTH_LONG).show();
			} else{
				// The reconnected client needs the same listener, resources and callback that
				// onResume attaches.
				currentClientStatus.registerChangeListener(changeListener);
				currentClientStatus.getClient().registerResources(getApplicationContext());
				currentClientStatus.getClient().setCallback(new MqttCallbackHandler(getApplicationContext(), currentClientStatus.getClient().getServerURI() + currentClientStatus.getClient().getClientId()));
				//subscribe on the current connection and the connected WAN ones
				try {
	            	ActionListener Listener = new ActionListener(ShowLocalRemoteActivity_UI.this, ActionListener.Action.CONNECT, currentClientStatus.handle(), actionArgs);
	            	currentClientStatus.getClient().subscribe("IRDevices/" + currentClientStatus.getClientHandleMAC()  + "/Sta", qos.intValue(), ShowLocalRemoteActivity_UI.this, Listener);
	            	currentClientStatus.getClient().subscribe("IRDevices/" + currentClientStatus.getClientHandleMAC()  + "/Rsp", qos.intValue(), ShowLocalRemoteActivity_UI.this, Listener);
				} catch (MqttException e) {
					e.printStackTrace();
				}
				// Connected WAN connections also subscribe the device's topics, matching onResume.
				for (Connection c : Connections.getInstance(getApplicationContext()).getConnections().values()) {
					if(c.isConnected() && c.getHostName().contains(GlobalVariable.server_WAN_mqtt)) {
						ActionListener Listener = new ActionListener(getApplicationContext(), ActionListener.Action.CONNECT, c.handle(), actionArgs);
						try {
							c.getClient().subscribe("IRDevices/" + currentClientStatus.getClientHandleMAC()  + "/Sta", qos.intValue(), getApplicationContext(), Listener);
							c.getClient().subscribe("IRDevices/" + currentClientStatus.getClientHandleMAC()  + "/Rsp", qos.intValue(), getApplicationContext(), Listener);
						} catch (MqttException e) {
							e.printStackTrace();
						}
					}
				}
			}
			Log.d("checkisConnected",String.valueOf(currentClientStatus.isConnected()));
			if (pCheckisConnectedDialog.isShowing()) {
				pCheckisConnectedDialog.dismiss();
			}
		}
	}
}
