/*
 * Shows an on-screen infrared remote for the device, brand and code set passed in the starting
 * intent, and sends each pressed key's IR data to a board as an MQTT publish. onCreate leaves for
 * MainActivity unless both the network and the MQTT connection are up. Otherwise it fills
 * currentRemote from the extras and runs GetKeyslist, whose success path calls InitialFragment to
 * show a device-specific layout wired to the click and long-click listeners. Publishing is gated
 * by canPublish, which is cleared after each send and reopened by ChangeListener when a matching
 * response arrives, or by WaitToPublish's timeout. Long-press edits land in learningSaveList, and
 * the save menu writes the remote, its catalog rows and those edits into SQLite.
 */
package com.zentaria.irextender.db;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Spanned;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.zentaria.irextender.FoolProof;
import com.zentaria.irextender.GlobalVariable;
import com.zentaria.irextender.KeyModifyActivity;
import com.zentaria.irextender.MainActivity;
import com.zentaria.irextender.R;
import com.zentaria.irextender.fragment.Fragment_Device_RemoteUI;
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
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttSecurityException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SelectKeyActivity_UI extends Activity  {


	// Progress Dialog
	private ProgressDialog pDialog;
	/**
	 * Network check helper, used before loading keys, sending, editing and saving.
	 */
	FoolProof fp = new FoolProof();
	/**
	 * Keys re-learned in KeyModifyActivity, each map holding at least learningKeyId and
	 * learningIRdata; onActivityResult keeps one entry per key id, and both sending and saving
	 * read it.
	 */
	ArrayList<HashMap<String, String>> learningSaveList = new ArrayList<HashMap<String, String>>();
	/**
	 * Shared database handle; CheckRemoteName and the save dialog each open it, and GET_ALL reads
	 * it without opening it.
	 */
	SQLiteDatabase db;
	Remote currentRemote;
	FragmentTransaction fragmentTransaction;
	/**
	 * Stays null when DeviceID matches none of the device constants in InitialFragment.
	 */
	Fragment_Device_RemoteUI currentControlFragment;
	connectMQTT testClientHandle;
	checkMQTT checkMQTTconnection;
	IntentFilter intentFilter;

	/**
	 * Copied from the launching intent; the int ids default to -100 when an extra is absent.
	 */
	int index_brandId, index_deviceId, index_codeNum;
	String index_deviceName ,index_brandName, index_codeName;

	
	String [] device_state;
	String clientMAC;
	String clientHandle;
	Connection currentClientStatus;
	String FromMAC;
	
	/**
	 * Newest connection-history line seen by ChangeListener; a direct publish resets it to "no
	 * callback", so WaitToPublish can tell whether any event came back since.
	 */
	String buffer = "no callback";
	/**
	 * Cleared by GetKeyslist on any load failure and set back to true once the error toast is
	 * shown, so a later load starts clean.
	 */
	boolean ser_connect = true;

	ChangeListener changeListener = new ChangeListener();
	/**
	 * Single argument handed to ActionListener when subscribing, built in onCreate from this
	 * phone's MAC.
	 */
	String actionArgs[] = new String [1];	
	Integer qos = Integer.valueOf(0);

	
	String message = "test";
	
	String topic = "topic";
	
	/**
	 * True while no publish is awaiting its response; written from the UI thread and from
	 * AsyncTask worker threads, hence volatile.
	 */
	volatile Boolean canPublish = true;

	
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.ir_remote_ui_root);		

		
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowHomeEnabled(false);
		
		// Both values come from GlobalVariable.getFromMAC; FromMAC is also what ChangeListener
		// looks for in responses.
		actionArgs[0] = "WANClientID" + GlobalVariable.getFromMAC(this);
		FromMAC = GlobalVariable.getFromMAC(this);
		// Broadcast receiver for the connection actions below; it is registered in onResume and
		// unregistered in onPause.
		checkMQTTconnection = new checkMQTT();
		
		intentFilter = new IntentFilter();
    	intentFilter.addAction("com.irextender.service.mqtt_connectionLost");
    	intentFilter.addAction("com.irextender.service.mqtt_connectionSuccess");
    	intentFilter.addAction("com.irextender.service.mqtt_connectionFailed");
    	intentFilter.addAction("com.irextender.service.mqtt_connectionNot");
		testClientHandle = new connectMQTT();
		Log.d("testClientHandle", testClientHandle.getSelectedClientHandle() == null? SelectKeyActivity_UI.class.getSimpleName()+" clientHandle is null....":SelectKeyActivity_UI.class.getSimpleName()+" clientHandle is:"+testClientHandle.getSelectedClientHandle());
		// The returned Connection is kept for the whole activity; its board MAC and handle are
		// cached because every publish and subscribe uses them.
		currentClientStatus = testClientHandle.checkconnection(SelectKeyActivity_UI.this);
		clientMAC = currentClientStatus.getClientHandleMAC();
		clientHandle = currentClientStatus.handle();
		Log.d("SelectKeyActivity_UI", "Selected IP:"+testClientHandle.getSelectedHost()+" with Client MAC:"+clientMAC);

		// Without network or MQTT there is nothing to send to, so the same broadcast as a
		// successful save is sent, MainActivity is opened, and the return skips the rest, leaving
		// pDialog null.
		if(!fp.isconnected(getApplicationContext()) || !(currentClientStatus.isConnected())){

			Intent b = new Intent();
			b.setAction("USER SAVE SUCCESS");
			sendBroadcast(b);
			Intent c = new Intent();
			c.setClass(SelectKeyActivity_UI.this, MainActivity.class);
			startActivity(c);
			finish();
			return;
		}
		
		// Filled from the intent extras below and later given the downloaded key list; it is
		// passed to the fragment and to KeyModifyActivity.
		currentRemote = new Remote();
		
		Intent i = getIntent();
		index_brandId = i.getIntExtra(GlobalVariable.BRAND_ID, -100);
		index_deviceId  = i.getIntExtra(GlobalVariable.DEVICE_ID, -100);
		index_codeNum  = i.getIntExtra(GlobalVariable.CODENUM, -100);
		index_deviceName  = i.getStringExtra(GlobalVariable.DEVICENAME_15);
		index_brandName  = i.getStringExtra(GlobalVariable.BRAND_NAME);
		index_codeName  = i.getStringExtra(GlobalVariable.CODENAME);
		
		currentRemote.BrandID = index_brandId;
		currentRemote.DeviceID = index_deviceId;
		currentRemote.CodeNum = index_codeNum;
		currentRemote.DeviceName = index_deviceName;
		currentRemote.BrandName = index_brandName;
		currentRemote.CodeName = index_codeName;
		
		setTitle(currentRemote.DeviceName);
		// Keys load off the UI thread; the fragment is only built after they arrive, in
		// GetKeyslist.onPostExecute.
		new GetKeyslist().execute();

	}

	
	/**
	 * Chooses a remote layout by DeviceID: AUDIO and CD reuse the VCR layout, and OTHER reuses the
	 * projector layout. With no match nothing is shown.
	 */
	public void InitialFragment(){

		if(currentRemote.DeviceID == Integer.valueOf(GlobalVariable.DEVICE_TV)){
			currentControlFragment = Fragment_ir_tv_remote.newInstance(currentRemote);
		}
		else if (currentRemote.DeviceID == Integer.valueOf(GlobalVariable.DEVICE_VCR)) {
			currentControlFragment = Fragment_ir_vcr_remote.newInstance(currentRemote);

		} else if (currentRemote.DeviceID == Integer
				.valueOf(GlobalVariable.DEVICE_DVD)) {
			currentControlFragment = Fragment_ir_dvd_remote.newInstance(currentRemote);

		} else if (currentRemote.DeviceID == Integer
				.valueOf(GlobalVariable.DEVICE_AUDIO)) {
			currentControlFragment = Fragment_ir_vcr_remote.newInstance(currentRemote);

		} else if (currentRemote.DeviceID == Integer
				.valueOf(GlobalVariable.DEVICE_CD)) {
			currentControlFragment = Fragment_ir_vcr_remote.newInstance(currentRemote);

		} else if (currentRemote.DeviceID == Integer
				.valueOf(GlobalVariable.DEVICE_STREAMING)) {
			currentControlFragment = Fragment_ir_stream_remote.newInstance(currentRemote);
		} else if (currentRemote.DeviceID == Integer
				.valueOf(GlobalVariable.DEVICE_SAT)) {
			currentControlFragment = Fragment_ir_stb_remote.newInstance(currentRemote);

		} else if (currentRemote.DeviceID == Integer
				.valueOf(GlobalVariable.DEVICE_PROJ)) {
			currentControlFragment = Fragment_ir_proj_remote.newInstance(currentRemote);

		} else if (currentRemote.DeviceID == Integer
				.valueOf(GlobalVariable.DEVICE_OTHER)) {
			currentControlFragment = Fragment_ir_proj_remote.newInstance(currentRemote);

		} 

		if (currentControlFragment != null) {

			// Every button in the fragment reports presses to OnClickListener_SendKey and long
			// presses to OnLongClickListener_modify, which is how clicks reach the publish logic.
			currentControlFragment.onSendKeyClickListener = OnClickListener_SendKey;
			currentControlFragment.onEditKeyLongClickListener = OnLongClickListener_modify;

			// replace drops any fragment already in layout_remote_root, so a second call swaps the
			// layout instead of stacking it.
			fragmentTransaction = getFragmentManager().beginTransaction();
			fragmentTransaction.replace(R.id.layout_remote_root,
					currentControlFragment).commit();

		}

	}


	/**
	 * Queues a key pressed while an earlier publish is still unanswered. It polls canPublish every 100
	 * ms and, after 11 polls (about 1.1 s), forces the gate open and publishes anyway.
	 */
	class WaitToPublish extends AsyncTask<String, Void, Void> {
		
		ProgressDialog pWaitToPublishDialog;
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			pWaitToPublishDialog = new ProgressDialog(SelectKeyActivity_UI.this);
			pWaitToPublishDialog.setCancelable(false);
			pWaitToPublishDialog.setMessage(getApplicationContext().getResources().getString(R.string.load_products));
			pWaitToPublishDialog.show();

		}

		/**
		 * Kept as a field so onPostExecute can see whether the wait ran out; i above 10 means the
		 * gate was forced open.
		 */
		int i = 0;
		@Override
		protected Void doInBackground(String... param) {
			i = 0;
			while(!canPublish){
				try {
					Thread.sleep(100);
					i++;
					if(i>10){
						canPublish = true;
						break;
					}					
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

			}
			// The key is dropped silently if the client is not connected at this point.
			if(canPublish && currentClientStatus.isConnected()){

				try {
					Log.i("publish0", param[0]);
					publishMQTT.publishToClient(GlobalVariable.Cmd_Type.RT4,false,GlobalVariable.enum_topicType.Cmd,currentClientStatus,GlobalVariable.getFromMAC(SelectKeyActivity_UI.this),currentClientStatus.getClientHandleMAC(),param[0]);
					// Closes the gate so the next key press also waits for this command's
					// response.
					canPublish = false;
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

			}
			
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// The gate is reopened when the task ends, so a waiting key press does not stay
			// blocked after this one.
			canPublish = true;
			// Example: 11 polls with no ChangeListener event since the last direct publish (buffer
			// still "no callback") makes recreate() rebuild the activity and its MQTT setup.
			if(i >10 && buffer.equals("no callback")){
				recreate();
			}
			if(pWaitToPublishDialog.isShowing())
				pWaitToPublishDialog.dismiss();
		}
	}	

	/**
	 * Reconnects a dropped MQTT client and, once it is back, publishes the key data passed as
	 * param[0]; after a timeout it asks the user to restart the app.
	 */
	class checkisConnected extends AsyncTask<String, Void, Void> {

		ProgressDialog pCheckisConnectedDialog;
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			pCheckisConnectedDialog = new ProgressDialog(SelectKeyActivity_UI.this);
			pCheckisConnectedDialog.setCancelable(false);
			pCheckisConnectedDialog.setMessage(getApplicationContext().getResources().getString(R.string.reconnect));

			Log.d("checkisConnected", String.valueOf(currentClientStatus.isConnected()));
			
			pCheckisConnectedDialog.show();
		}

		int i = 0;
		@Override
		protected Void doInBackground(String... param) {
			i = 0;
			// Marks the connection as connecting before the asynchronous connect; the
			// ActionListener gets the outcome.
			currentClientStatus.changeConnectionStatus(Connection.ConnectionStatus.CONNECTING);
			try{
				currentClientStatus.getClient().connect(currentClientStatus.getConnectionOptions(), null, new ActionListener(SelectKeyActivity_UI.this,ActionListener.Action.CONNECT,clientHandle, null));	
			}
			catch (MqttSecurityException e) {
				// Log e.getMessage() and e.getCause().getMessage()
				Log.e(this.getClass().getCanonicalName(),
						"Failed to reconnect the client with the handle "
								+ clientHandle, e);
				// Failures are written to the connection's action history; the polling loop still
				// runs and will time out.
				currentClientStatus.addAction("reconnect1 Client failed to connect");
			} catch (MqttException e) {
				// Log e.getMessage() and e.getCause().getMessage()
				Log.e(this.getClass().getCanonicalName(),
						"Failed to reconnect the client with the handle "
								+ clientHandle, e);
				currentClientStatus.addAction("reconnect2 Client failed to connect");
			}							
			
			// Poll once a second for up to about ten seconds; publish as soon as the connection is back
			while(!currentClientStatus.isConnected()){
				try {
					Log.d("checkisconnected", "waiting for reconnection");
					Thread.sleep(1000);
					i++;
					// Checked right after each one-second sleep, so the key goes out within about
					// a second of reconnection.
					if(currentClientStatus.isConnected()){
						
						publishMQTT.publishToClient(GlobalVariable.Cmd_Type.RT4,false,
								GlobalVariable.enum_topicType.Cmd,
								currentClientStatus,
								GlobalVariable.getFromMAC(SelectKeyActivity_UI.this),
								currentClientStatus.getClientHandleMAC(),param[0]);
						break;
					}
					else if(i > 10){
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
			if(i > 10){
				Toast.makeText(getApplicationContext(), R.string.restart_app, Toast.LENGTH_LONG).show();
			}
			else{
				// After reconnecting, the listener, callback handler and both board topics (Sta
				// and Rsp) must be set up again, because the connection arrives without them.
				currentClientStatus.registerChangeListener(changeListener);
				currentClientStatus.getClient().registerResources(getApplicationContext());
				currentClientStatus.getClient().setCallback(new MqttCallbackHandler(getApplicationContext(), currentClientStatus.getClient().getServerURI()+currentClientStatus.getClient().getClientId()));
				ActionListener callback = new ActionListener(getApplicationContext(), ActionListener.Action.CONNECT,currentClientStatus.handle(),actionArgs);
				try {
					currentClientStatus.getClient().subscribe("IRDevices/"+currentClientStatus.getClientHandleMAC()+"/Sta", qos, getApplicationContext(), callback);
					currentClientStatus.getClient().subscribe("IRDevices/"+currentClientStatus.getClientHandleMAC()+"/Rsp", qos, getApplicationContext(), callback);
				} catch (MqttException e) {
					e.printStackTrace();
				}
			}
			
			Log.d("checkisConnected", String.valueOf(currentClientStatus.isConnected()));
			if(pCheckisConnectedDialog.isShowing())
				pCheckisConnectedDialog.dismiss();
		}
	}

	/**
	 * Background Async Task to get_all_keys_av
	 * */
	class GetKeyslist extends AsyncTask<String, String, String> {

		/**
		 * Before starting background thread Show Progress Dialog
		 * */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(SelectKeyActivity_UI.this);
			pDialog.setMessage(getApplicationContext().getResources().getString(R.string.load_products));
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(false);
			pDialog.show();
		}

		/**
		 * getting all keys of the selected code set
		 * */
		@Override
		protected String doInBackground(String... args) {
			// The server takes the code set number as its only query parameter.
			List<NameValuePair> params1 = new ArrayList<NameValuePair>();
			params1.add(new BasicNameValuePair("codeset", String.valueOf(index_codeNum)));

			try{
				// A failed reachability check skips the request and marks the load as failed.
				if(fp.isconnect_server(GlobalVariable.url_irdata_av))
				{
					GlobalVariable userFunction = (GlobalVariable)getApplicationContext();
					JSONParser jParser = new JSONParser();
					
					JSONObject json1 = jParser.makeHttpRequest(GlobalVariable.url_irdata_av, "GET", params1);
	
					try {
						// Checking for SUCCESS TAG
						int success = json1.getInt(GlobalVariable.TAG_SUCCESS);
	
						// Any value other than 1 leaves avkeyList as it was and still counts as
						// success, so the fragment is built anyway.
						if (success == 1) {
							// keys found
							// Getting Array of Keys
							JSONArray keys = json1.getJSONArray(GlobalVariable.TAG_KEYS);
	
							// looping through All Keys
							currentRemote.avkeyList = new ArrayList<RemoteKey>();
							// Each JSON entry gives a key's id, its label (keyLabel7), its IR data
							// and the id of that data.
							for (int i = 0; i < keys.length(); i++) {

								JSONObject c = keys.getJSONObject(i);
								// Storing each json item in variable
								String keyid = c.getString("keyId");
								String keyname = c.getString("keyLabel7");
								String irdata = c.getString("irData");
								String dataId = c.getString("dataId");

								RemoteKey key = new RemoteKey();
								key.KeyID = keyid;
								key.KeyName = keyname;
								key.IRData = irdata;
								key.IRDataID = dataId;

								currentRemote.avkeyList.add(key);
							}

						} 
					} catch (JSONException e) {
						
						// A malformed reply, or one missing a field, counts as a failed load.
						ser_connect = false;
						e.printStackTrace(); 
					}
				}else{
					
					ser_connect = false;
				}
			}catch(Exception e){
				// Also catches runtime errors such as a null reply from the parser.
				ser_connect = false;
				Log.d("server_connect", "server_connect fail(Exception)");
				e.printStackTrace();
			}


			return null;
			
		}

		/**
		 * After completing background task Dismiss the progress dialog
		 * **/
		@Override
		protected void onPostExecute(String file_url) {


			// On failure only a toast is shown; no fragment is built, so the screen has no
			// buttons.
			if(!ser_connect){
				pDialog.dismiss();
				Toast toast = Toast.makeText(SelectKeyActivity_UI.this, R.string.cannot_connect_server, Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				ser_connect = true;				
			}else{
				pDialog.dismiss();

				// onPostExecute already runs on the UI thread, so this runnable executes at once.
				runOnUiThread(new Runnable() {
					public void run() {

						InitialFragment();

					}
				});
			}


		}
		
	}

	


	View.OnClickListener OnClickListener_SendKey = new View.OnClickListener() {
		public void onClick(View v) {

			// Each button's tag holds its key id as a numeric string.
			String strKeyID = (String) v.getTag();

			if ((strKeyID == null) || (strKeyID.equals("")))
				return;
			Log.e("IRSVN", "Click Button: " + strKeyID);
			// The id-to-name map is used only for logging here; Integer.valueOf throws if a tag is
			// not numeric.
			HashMap<Integer, String> keymap = Fragment_Device_RemoteUI
					.getKeyIDNameMapping();
			if (keymap.get(Integer.valueOf(strKeyID)) != null)
				Log.e("Click Button",
						"KeyName: " + keymap.get(Integer.valueOf(strKeyID)));

			// Nothing is sent without a network connection.
			if (fp.isconnected(getApplicationContext())) {
				
				
				String IRdata = "";

				// Check IRdata is in learningSaveList
				for (HashMap<String, String> learningmap : learningSaveList) {

					if (strKeyID.equals(learningmap.get("learningKeyId"))) {
						IRdata = learningmap.get("learningIRdata");
						System.out.println("YUCK Send modified IR "+ IRdata);
						break;
					}
				}
				
				// Still cannot find IRdata, get from DB
				if (IRdata.equals("")){
					// No break here, so if the list held the same key id twice the last match
					// would be sent.
					for(int i = 0 ; i <currentRemote.avkeyList.size();i++){
	
						RemoteKey key = currentRemote.avkeyList.get(i);
	
						if(key.KeyID.equals(strKeyID)){
							IRdata = key.IRData;
						}
	
					}
				}

				
				System.out.println("YUCK Send DB IR:"+ IRdata);
				// A key with no IR data in either list sends nothing.
				if (!IRdata.equals("")) {
					Log.d(SelectKeyActivity_UI.class.getSimpleName(), testClientHandle.getSelectedClientHandle() == null? "clientHandle is null....":"clientHandle is:"+testClientHandle.getSelectedClientHandle());
					System.out.println("Selected key data: 03"+FromMAC+currentClientStatus.getClientHandleMAC()+IRdata);
				// A dropped connection hands the key to checkisConnected, which reconnects first
				// and publishes afterwards.
				if (currentClientStatus != null && !(currentClientStatus.isConnected())) {
					new checkisConnected().execute(IRdata);
					Log.d("test", "after");	
					}
					else{	
						
						// When the gate is open the command goes out at once, and buffer is reset
						// so a later timeout can tell whether any reply came back. When it is
						// closed, WaitToPublish queues the key.
						if(canPublish){
							try {
								buffer = "no callback";
								publishMQTT.publishToClient(GlobalVariable.Cmd_Type.RT4,false,GlobalVariable.enum_topicType.Cmd,currentClientStatus,GlobalVariable.getFromMAC(SelectKeyActivity_UI.this),currentClientStatus.getClientHandleMAC(),IRdata);
								canPublish = false;
							} catch (InterruptedException e1) {
								e1.printStackTrace();
							}
						}else{
	
							new WaitToPublish().execute(IRdata);
	
						}
	
					}
				}
			}
		}
	};

	View.OnLongClickListener OnLongClickListener_modify = new View.OnLongClickListener() {

		public boolean onLongClick(View v) {

			// Editing is allowed only while both the network and MQTT are up; returning false
			// otherwise leaves the long press unconsumed.
			if (fp.isconnected(getApplicationContext()) && currentClientStatus.isConnected()) {
				String strKeyId = (String) v.getTag();
				if ((strKeyId == null) || (strKeyId.equals("")))
					return false;
				
				Intent in = new Intent(getApplicationContext(), KeyModifyActivity.class);
				String strDataID = "";
				String strKeyName = "";
				
				// Finds the data id and label of the pressed key among the downloaded keys; as
				// with sending, the last match wins.
				for(int i = 0 ; i < currentRemote.avkeyList.size();i++) {
					RemoteKey key = currentRemote.avkeyList.get(i);
										
					if(key.KeyID.equals(v.getTag())) {
						strDataID = key.IRDataID;
						strKeyName = key.KeyName;
					}
				}
				
				// Keys missing from the download fall back to the fragment's id-to-name map, which
				// can still give null.
				if(strKeyName.equals("")){
					HashMap<Integer, String> keymap = Fragment_Device_RemoteUI
							.getKeyIDNameMapping();
					strKeyName = keymap.get(Integer.valueOf(strKeyId));
				}

				System.out.println("YUCK strKeyID :"+strKeyId);
				System.out.println("YUCK strDataID :"+strDataID);
				in.putExtra("learningMode", GlobalVariable.learningMode1);
				in.putExtra(GlobalVariable.INTENT_PARAM_REMOTEDATA, currentRemote);
				in.putExtra("learningKeyName", strKeyName);
				in.putExtra("learningKeyId", strKeyId);
				in.putExtra("learningDataId", strDataID);
				in.putExtra(GlobalVariable.INTENT_PARAM_LEARNINGLIST,
						learningSaveList);

				// KeyModifyActivity's reply comes back through onActivityResult under this request
				// code.
				startActivityForResult(in, GlobalVariable.REQUESTCODE_KeyModifyActivity);
				return true;
			}

			return false;
		}

	};

	/**
	 * Prints every row of the modified-IR table. It uses the db field, so a database must already
	 * be open, as the save step does.
	 */
	public void GET_ALL()
	{
		// Steps through every row by moving the cursor once per row and prints each column as name
		// : value; an empty table prints only the count.
		Cursor ca = db.query(GlobalVariable.MODIFY_IRdata_TABLE, null, null, null,
				null, null, null, null);
		ca.moveToFirst();
		String tempResult = "";

		System.out.println("YUCK  MODIFY_IRdata_TABLE rows: "+ca.getCount());

		for (int j = 0; j < ca.getCount(); j++) {

			for (int i = 0; i < ca.getColumnCount(); i++) {
				tempResult = ca.getString(i);
				System.out.println(ca.getColumnName(i) + " : " + tempResult);

			}
			System.out.println("\n");
			ca.moveToNext();
		}
		ca.close();
	}

	/**
	 * Returns true when a remote with this name already exists.
	 */
	public Boolean CheckRemoteName(String name){

		// Opens a fresh readable database and uses a bound parameter for the name; the database is
		// closed before returning, so the db field then holds a closed handle.
		Boolean repeat = true;
		DBHelper mOpenHelper = new DBHelper(SelectKeyActivity_UI.this);
		db = mOpenHelper.getReadableDatabase();

		Cursor  cursor = db.rawQuery("SELECT RemoteName FROM "
				+ GlobalVariable.REMOTE_TABLE
				+ " WHERE RemoteName = ?", new String[] { name });

		if(cursor.moveToFirst()){
			cursor.close();
			repeat = true;
		}else{

			cursor.close();
			repeat = false;
		}
		db.close();
		return repeat;
	}

	/**
	 * Asks for a remote name, checks it, then writes the remote, any missing device, brand, code
	 * set, key and IR rows, and this session's learned keys, and finally returns to MainActivity.
	 */
	private void openSaveRemoteDialog() { 

		LayoutInflater inflater = LayoutInflater.from(SelectKeyActivity_UI.this);
		final View view = inflater.inflate(R.layout.input_name_remote, null);  
		AlertDialog.Builder builder = new AlertDialog.Builder(SelectKeyActivity_UI.this);
		builder.setTitle(R.string.save_remote);
		builder.setMessage(getApplicationContext().getResources().getString(R.string.enter_r_name));
		builder.setView(view); 

		builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {  

			public void onClick(DialogInterface dialog, int which) { 

				DBHelper mOpenHelper = new DBHelper(SelectKeyActivity_UI.this);

				TextView editText = (TextView) view.findViewById(R.id.remoteName);  

				// The name is trimmed, so input made only of spaces counts as empty.
				currentRemote.Name = editText.getText().toString().trim();

				if(currentRemote.Name.equals("")){

					Toast toast = Toast.makeText(SelectKeyActivity_UI.this, R.string.cannot_be_null, Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();

					try {
						// Setting the dialog's private mShowing field to false makes the button's
						// automatic dismiss treat it as already closed, so the dialog is left open
						// for another try.
						java.lang.reflect.Field field = dialog.getClass()
								.getSuperclass().getDeclaredField("mShowing");
						field.setAccessible(true);
						// 将mShowing变量设为false，表示对话框已关闭
						field.set(dialog, false);                                       
					} catch (Exception e) {
						e.printStackTrace();
					}                                       
				}else if(CheckRemoteName(currentRemote.Name)){

					Toast toast = Toast.makeText(SelectKeyActivity_UI.this, R.string.cannot_repeat, Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();

					try {
						java.lang.reflect.Field field = dialog.getClass()
								.getSuperclass().getDeclaredField("mShowing");
						field.setAccessible(true);
						// 将mShowing变量设为false，表示对话框已关闭
						field.set(dialog, false);                                       
					} catch (Exception e) {
						e.printStackTrace();
					}                                       

				}else{
					System.out.println("YUCK length of remoteName :"+ currentRemote.Name.length() );

					System.out.println("========  [YUCK] Insert Start !! ========");

					db = mOpenHelper.getWritableDatabase();

					ContentValues cv1 = new ContentValues();
					ContentValues cv2 = new ContentValues();
					ContentValues cv3 = new ContentValues();

					// The row ids are only printed; nothing depends on them.
					long id1 = 0 ;
					long id2 = 0 ;
					long id3 = 0 ;
					long id4 = 0 ;
					long id5 = 0 ;
					long id6 = 0 ;
					long id7 = 0 ;
					long id8 = 0 ;
					long id9 = 0 ;

					cv1.clear();
					cv1.put("RemoteName",currentRemote.Name);
					cv1.put("IsUserDefine",currentRemote.IsUserDefine);
					cv1.put("BoardMAC",clientMAC);
					cv1.put("DeviceID",currentRemote.DeviceID);
					cv1.put("BrandID",currentRemote.BrandID);
					cv1.put("CodeNum",currentRemote.CodeNum);									


					// One REMOTE_TABLE row per save, tied to the board through clientMAC.
					id1 = db.insert(GlobalVariable.REMOTE_TABLE, null, cv1);
					System.out.println("id1: "+id1);


					Cursor  cursor = db.rawQuery("SELECT * FROM "
							+ GlobalVariable.DEVICE_TABLE
							+ " WHERE DeviceID = " + index_deviceId, null);

					// Device, brand and code set rows are lookup entries, each added only if
					// absent, so several saved remotes can share them.
					if (!cursor.moveToFirst()) {  

						cv1.clear();
						cv1.put("DeviceID",currentRemote.DeviceID);
						cv1.put("DeviceName",currentRemote.DeviceName);

						id2 = db.insert(GlobalVariable.DEVICE_TABLE, null, cv1);
						System.out.println("id2 : "+id2);

					}                                       
					cursor.close();

					cursor = db.rawQuery("SELECT * FROM "
							+ GlobalVariable.BRAND_TABLE
							+ " WHERE BrandID = " + index_brandId, null);

					if (!cursor.moveToFirst()) {    

						cv1.clear();
						cv1.put("BrandID",currentRemote.BrandID);
						cv1.put("BrandName",currentRemote.BrandName);

						id3 = db.insert(GlobalVariable.BRAND_TABLE, null, cv1);
						System.out.println("id3 : "+id3);

					}                      
					cursor.close();

					// A code set is matched by the combination of DeviceID, BrandID and CodeNum.
					cursor = db.rawQuery("SELECT * FROM "
							+ GlobalVariable.CODESET_TABLE
							+ " WHERE DeviceID = " + index_deviceId 
							+ " AND BrandID = " + index_brandId
							+ " AND CodeNum = " + index_codeNum, null);
					if (!cursor.moveToFirst()) {    

						cv1.clear();
						cv1.put("DeviceID",currentRemote.DeviceID);
						cv1.put("BrandID",currentRemote.BrandID);
						cv1.put("CodeNum",currentRemote.CodeNum);

						id4 = db.insert(GlobalVariable.CODESET_TABLE, null, cv1);
						System.out.println("id4 : "+id4);
					}                               
					cursor.close();

					cursor = db.rawQuery("SELECT * FROM "
							+ GlobalVariable.IR_TABLE
							+ " WHERE CodeNum = " + index_codeNum, null);

					// IR rows are written only when the code set has none yet; a second remote
					// with the same CodeNum reuses the stored IR data instead of duplicating it.
					if (!cursor.moveToFirst()) {  

						for(int i =0 ;i < currentRemote.avkeyList.size(); i++) {

							RemoteKey key = currentRemote.avkeyList.get(i);

							cv1.clear();
							cv2.clear();

							Cursor keyCursor = db.rawQuery("SELECT * FROM "
									+ GlobalVariable.KEY_TABLE
									+ " WHERE KeyID = ?", new String[] { key.KeyID });

							// Key names are stored once per KeyID across all code sets.
							if (!keyCursor.moveToFirst()) {    

								cv1.put("KeyID", key.KeyID);
								cv1.put("KeyName", key.KeyName);

								id5 = db.insert(GlobalVariable.KEY_TABLE, null, cv1);
								System.out.println("id5 : "+id5);
							}

							keyCursor.close();
							// One IR_TABLE row per downloaded key, linking code set, key and its
							// IR data.
							cv2.put("CodeNum", currentRemote.CodeNum);
							cv2.put("KeyID", key.KeyID);
							cv2.put("IRdataID", key.IRDataID);
							cv2.put("IRdata", key.IRData);

							id6 = db.insert(GlobalVariable.IR_TABLE, null, cv2);
							System.out.println("id6 : "+id6);

						}

					}    
					cursor.close();
					DBOperator.GET_TABLE_ALL(SelectKeyActivity_UI.this, GlobalVariable.REMOTE_TABLE);
					DBOperator.GET_TABLE_ALL(SelectKeyActivity_UI.this, GlobalVariable.DEVICE_TABLE);
					DBOperator.GET_TABLE_ALL(SelectKeyActivity_UI.this, GlobalVariable.BRAND_TABLE);
					DBOperator.GET_TABLE_ALL(SelectKeyActivity_UI.this, GlobalVariable.CODESET_TABLE);
					DBOperator.GET_TABLE_ALL(SelectKeyActivity_UI.this, GlobalVariable.KEY_TABLE);

					//  Insert how many Modyfied IR data
					if (learningSaveList.size() > 0) 
					{

						for (HashMap<String, String> learnedKey : learningSaveList) {


							// Learned keys are stored against the remote's name rather than the
							// code set, with IRdataID set to 0, so each saved remote keeps its own
							// edits.
							int kid   = Integer.valueOf(learnedKey.get("learningKeyId"));
							int irid = 0;
							String irdata = learnedKey.get("learningIRdata");								

							cursor = db.rawQuery("SELECT * FROM "
									+ GlobalVariable.MODIFY_IRdata_TABLE
									+ " WHERE KeyID = " + kid 
									+ " AND RemoteName = ?", new String[] { currentRemote.Name });

							cv3.clear();

							cv3.put("RemoteName", currentRemote.Name);      				
							cv3.put("KeyID", kid); 
							cv3.put("IRdataID", irid);
							cv3.put("IRdata", irdata);

							// An existing row for the same key and remote is deleted and a new one
							// inserted, so each pair keeps one current row.
							if (!cursor.moveToFirst()) {
								id7 = db.insert(GlobalVariable.MODIFY_IRdata_TABLE, null, cv3);
								System.out.println("id7: "+id7);
								
								GET_ALL();
							}
							else{
								
								id8 = db.delete(GlobalVariable.MODIFY_IRdata_TABLE, "KeyID" + " = " + kid + " AND RemoteName = ?", new String[] { currentRemote.Name });
								System.out.println("id8: "+id8);
								
								GET_ALL();

								id9 = db.insert(GlobalVariable.MODIFY_IRdata_TABLE, null, cv3);
								System.out.println("id9: "+id9);
							}			
							cursor.close();

						}
					}
					db.close();

					// The broadcast is the same one onCreate sends; CLEAR_TOP puts the user back
					// on the existing MainActivity.
					Intent b = new Intent();
					b.setAction("USER SAVE SUCCESS");
					sendBroadcast(b);
					Intent i = new Intent();
					i.setClass(SelectKeyActivity_UI.this, MainActivity.class);
					i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(i);
					finish();

				}		


			}  
		});  

		// Puts mShowing back to true so dismiss really closes the dialog, even after an OK press
		// left the field false.
		builder.setNeutralButton(R.string.cancel, new DialogInterface.OnClickListener() {  

			public void onClick(DialogInterface dialog, int which) {  
				try{
					java.lang.reflect.Field field = dialog.getClass()
							.getSuperclass().getDeclaredField("mShowing");
					field.setAccessible(true);
					field.set(dialog, true);
					dialog.dismiss();
				}catch (NoSuchFieldException e) {
					e.printStackTrace();
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				} catch (IllegalArgumentException e) {  
					e.printStackTrace();
				}  
			}  
		});  

		AlertDialog dialog = builder.create();  
		dialog.show();  
	}  


	@Override
	protected void onDestroy() {
		// pDialog is null when onCreate finished early, before loading the keys.
		if (pDialog != null)
			pDialog.dismiss();
		super.onDestroy();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.save, menu);
		return true;
	}

	/**
	 * Home closes the screen. Save asks whether to store the remote: Yes opens the name dialog
	 * when the network is up and otherwise keeps this dialog open, Exit leaves without saving, and
	 * Cancel just closes the dialog.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean ret = true;
		switch (item.getItemId()) {
		case android.R.id.home:
			this.finish();
			break;
		case R.id.menu_save:
			AlertDialog.Builder builder = new AlertDialog.Builder(SelectKeyActivity_UI.this);
			builder.setTitle(R.string.save_remote);
			builder.setMessage(getApplicationContext().getResources().getString(R.string.save_remote_msg)); 
			builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {  

				public void onClick(DialogInterface dialog, int which) {  
					if(fp.isconnected(getApplicationContext()))
					{


						openSaveRemoteDialog();

					}else{
						try {
							Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
							field.setAccessible(true);
							// 将mShowing变量设为false，表示对话框已关闭
							field.set(dialog, false);
						} catch (NoSuchFieldException e) {
							e.printStackTrace();
						} catch (IllegalAccessException e) {
							e.printStackTrace();
						} catch (IllegalArgumentException e) {
							e.printStackTrace();
						}
					}

				}  
			});	 


			builder.setNegativeButton(R.string.exit, new DialogInterface.OnClickListener() {  

				public void onClick(DialogInterface dialog, int which) {  

					SelectKeyActivity_UI.this.finish();
				}  
			});	 
			builder.setNeutralButton(R.string.cancel, new DialogInterface.OnClickListener() {  

				public void onClick(DialogInterface dialog, int which) {  

					try {
						Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
						field.setAccessible(true);
						field.set(dialog, true);
						dialog.dismiss();
					} catch (Exception e) {
						e.printStackTrace();
					} 

				}  
			});
			builder.show();  
			break;

		default:
			ret = super.onOptionsItemSelected(item);
			break;
		}
		return ret;
	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.d("ClientConnections", "onResume");
        // Registered here and unregistered in onPause, so the receiver is active only while the
        // screen is in front.
        this.registerReceiver(checkMQTTconnection, intentFilter);
         
		Map<String, Connection> connections = Connections.getInstance(SelectKeyActivity_UI.this).getConnections();			
			
		// Every known connection gets this screen's listener and a fresh callback handler; onPause
		// removes them again.
		for(Connection connection : connections.values())
		{
			Log.d("onResume", String.valueOf(connection.getClient().toString()));
			
			connection.registerChangeListener(changeListener);
			connection.getClient().registerResources(this);
			connection.getClient().setCallback(new MqttCallbackHandler(this, connection.getClient().getServerURI()+connection.getClient().getClientId()));
			// Only connected clients on the WAN broker subscribe here, and they use the current
			// board's topics.
			if(connection.isConnected() && connection.getHostName().contains(GlobalVariable.server_WAN_mqtt))
			{
				try {
					ActionListener callback = new ActionListener(this, ActionListener.Action.CONNECT,connection.handle(),actionArgs);
					connection.getClient().subscribe("IRDevices/"+currentClientStatus.getClientHandleMAC()+"/Sta", qos, this, callback);
					connection.getClient().subscribe("IRDevices/"+currentClientStatus.getClientHandleMAC()+"/Rsp", qos, this, callback);
				} catch (MqttException e) {
					e.printStackTrace();
				}
			}
        }	
		try {
			
			// The selected client always subscribes to its board's status and response topics,
			// even if it was covered by the loop above.
			ActionListener callback = new ActionListener(this, ActionListener.Action.CONNECT,currentClientStatus.handle(),actionArgs);
			currentClientStatus.getClient().subscribe("IRDevices/"+currentClientStatus.getClientHandleMAC()+"/Sta", qos, this, callback);
			currentClientStatus.getClient().subscribe("IRDevices/"+currentClientStatus.getClientHandleMAC()+"/Rsp", qos, this, callback);
		} catch (MqttException e) {
			e.printStackTrace();
		}
	}
	
	

	/**
	 * Watches connection history so command responses can reopen the publish gate.
	 */
	public class ChangeListener implements PropertyChangeListener {

		/**
		 * @see java.beans.PropertyChangeListener#propertyChange(java.beans.PropertyChangeEvent)
		 */
		public void propertyChange(final PropertyChangeEvent event) {
			// Event callbacks may arrive off the main thread, so buffer and canPublish are updated on
			// the UI thread.
			runOnUiThread(new Runnable() {
				public void run() {
					if(((Connection)event.getSource()).handle() != null){
						
						// The newest history entry is the last element of the array.
						Spanned [] testSpanned = ((Connection)event.getSource()).history();
						Log.d("SelectKey_UI_callback", testSpanned[testSpanned.length-1].toString()+" FromMAC: "+FromMAC);
						buffer = testSpanned[testSpanned.length-1].toString();
						
						// A response for this phone with code 000330 frees the channel for the next key
						if(buffer.contains(FromMAC) && buffer.contains("000330")){
							canPublish = true;
						}

					}
				}
			});
		}
	}
	
	@Override
	protected void onPause() {
		
		// Undoes onResume: the receiver, the change listener, the callbacks and the client
		// resources are released for every connection.
		Map<String, Connection> connections = Connections.getInstance(SelectKeyActivity_UI.this).getConnections();	
		Log.d("irext", "onDestroy unregister " + connections.values());
        this.unregisterReceiver(checkMQTTconnection);
		for (Connection connection : connections.values()) {
			connection.removeChangeListener(changeListener);
			try {
				// Errors from a single connection are only printed, so the loop still reaches the
				// others.
				connection.getClient().setCallback(null);
				
				connection.getClient().unregisterResources();
						
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		super.onPause();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {

		// Only results from KeyModifyActivity that carry data are handled; a cancelled edit with
		// no intent changes nothing.
		if ((intent == null) || (requestCode != GlobalVariable.REQUESTCODE_KeyModifyActivity))
			return;

		HashMap<String, String> learningMap = (HashMap<String, String>) intent
				.getSerializableExtra("learningMap");

		// The new entry replaces any earlier one with the same key id, so the next send and the
		// save both use the latest learned data.
		if (null != learningMap) 
		{
			for (int i = 0; i < learningSaveList.size(); i++) {
				if (learningSaveList.get(i).get("learningKeyId").equals(
						learningMap.get("learningKeyId"))) {
					learningSaveList.remove(i);
				}
			}
			learningSaveList.add(learningMap);
			System.out.println("learningSaveList" + learningSaveList);

			// Tells the fragment which key now has learned data, marking that button with its key
			// id.
			currentControlFragment.setButtonClickable(learningMap
					.get("learningKeyId"));
		}

	}

}
