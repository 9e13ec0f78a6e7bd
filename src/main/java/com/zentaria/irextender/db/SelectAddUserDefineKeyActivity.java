/*
 * Lets the user build a user-defined AV remote. An empty key list is shared with a
 * Fragment_ir_av_userdefine fragment, and two click listeners held here handle the fragment's
 * learn and send clicks. A learn click opens KeyModifyActivity for one key UUID, and its result
 * writes the learned IR data back into the matching RemoteKey. A send click publishes that data
 * over the current MQTT connection, or returns to MainActivity when offline. Saving asks for a
 * remote name not yet in REMOTE_TABLE and writes the remote and its keys, and onResume and onPause
 * attach and detach the MQTT listeners in pairs.
 */
package com.zentaria.irextender.db;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.FragmentTransaction;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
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
import com.zentaria.irextender.fragment.Fragment_ir_av_userdefine;
import com.zentaria.irextender.service.checkMQTT;
import com.zentaria.irextender.service.connectMQTT;
import com.zentaria.irextender.service.publishMQTT;
import com.zentaria.sample.Connection;
import com.zentaria.sample.Connections;
import com.zentaria.sample.MqttCallbackHandler;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class SelectAddUserDefineKeyActivity extends Activity {
	
	/**
	 * Used as the intent action of the broadcast sent when a key is pressed without a network or
	 * MQTT connection.
	 */
	String MY_MESSAGE = "USER SAVE SUCCESS";
	String topic = "topic";
	
	/**
	 * Set once in onCreate from checkconnection; send, save and the change callback all read it,
	 * and its getClientHandleMAC value becomes the BoardMAC stored with a saved remote.
	 */
	Connection currentClientStatus;	// current client Status
	String clientHandle;	// client handle
	String FromMAC;			// This device MAC
	checkMQTT checkMQTTconnection;
	IntentFilter intentFilter;
	connectMQTT testClientHandle;
	FoolProof fp = new FoolProof();
	
	/**
	 * The same list object is handed to the fragment in onCreate. Keys are matched to views by
	 * KeyUUID, which each view carries as its tag.
	 */
	ArrayList<RemoteKey> pListUserAddedKeys;
	Fragment_ir_av_userdefine av_userdefine_control;
	
	ChangeListener changeListener = new ChangeListener();
	/**
	 * Registered on every known connection in onResume and removed in onPause. On a change event
	 * whose source has a handle, it logs, on the UI thread, the newest history entry of
	 * currentClientStatus together with this device's MAC.
	 */
	public class ChangeListener implements PropertyChangeListener {

		@Override
		public void propertyChange(PropertyChangeEvent event) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if(((Connection) event.getSource()).handle() != null) {
						String callbackMethod = "AddUserDefineKey_callback";
						// Reads the history of the activity's own connection rather than the event
						// source, and indexes its last entry, so that history must hold at least
						// one entry.
						Spanned[] testSpanned = currentClientStatus.history();
						Log.d(callbackMethod, testSpanned[testSpanned.length - 1].toString() + " FromMAC: " + FromMAC);
						String buffer = testSpanned[testSpanned.length - 1].toString();
						buffer.contains(FromMAC);
					}
				}
			});
		}
	}
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The fragments are made anew below, with their listeners, on each create (a rotation too);
        // saved copies would come back under them without listeners, so none is restored.
        super.onCreate(null);
        setContentView(R.layout.ir_remote_ui_root);
        FromMAC = GlobalVariable.getFromMAC(this);
        
        testClientHandle = new connectMQTT();
        Log.d("testClientHandle", (testClientHandle.getSelectedClientHandle() == null) ? SelectAddUserDefineKeyActivity.class.getSimpleName() + " clientHandle is null...." : SelectAddUserDefineKeyActivity.class.getSimpleName() + " clientHandle is:"+ testClientHandle.getSelectedClientHandle());
        // The Connection returned here is used for every later publish and MAC lookup in this
        // activity.
        currentClientStatus = testClientHandle.checkconnection(this);
        checkMQTTconnection = new checkMQTT();
        // Matches the four MQTT connection-state broadcasts, which checkMQTTconnection receives
        // only between onResume and onPause.
        intentFilter = new IntentFilter();
        intentFilter.addAction("com.irextender.service.mqtt_connectionLost");
        intentFilter.addAction("com.irextender.service.mqtt_connectionSuccess");
        intentFilter.addAction("com.irextender.service.mqtt_connectionFailed");
        intentFilter.addAction("com.irextender.service.mqtt_connectionNot");
		
		pListUserAddedKeys = new ArrayList<RemoteKey>();
		av_userdefine_control = Fragment_ir_av_userdefine.newInstance(pListUserAddedKeys);
		// Both listeners are assigned before the transaction is committed, so they are already in
		// place whenever the fragment's key views come up.
		av_userdefine_control.onLearningKeyClickListener = LearningKey_OnClickListener;
		av_userdefine_control.onSendkeyClickListener = SendKey_OnClickListener;
		
		FragmentTransaction ft = getFragmentManager().beginTransaction();
		ft.add(R.id.layout_remote_root, av_userdefine_control);
		ft.commit();
    }
    
    //*********************************************************
    // AV userdefine Listener
    //*********************************************************
    String INTENT_LERANNING_KEYNAME = "learningKeyName";
	/**
	 * KEYNAME and KEYUUID go out as extras to KeyModifyActivity; KEYUUID and IRDATA are also the
	 * keys looked up in the learningMap that comes back.
	 */
	String INTENT_LERANNING_KEYID = "learningKeyId";
	String INTENT_LERANNING_DATAID = "learningDataId";
	String INTENT_LERANNING_MODE = "learningMode";
	String INTENT_LERANNING_KEYUUID = "learningKeyUUID";
    String INTENT_LERANNING_IRDATA = "learningIRdata";
    View.OnClickListener LearningKey_OnClickListener = new View.OnClickListener()
    {
		@Override
		public void onClick(View v) {
			// The tag is the key's UUID. A null tag matches no key, because equals is called on
			// the key's UUID and not on the tag.
			String strUUID = (String)v.getTag();
			Intent in = new Intent(SelectAddUserDefineKeyActivity.this, KeyModifyActivity.class);
			
			for (RemoteKey key : pListUserAddedKeys)
			{
				// The loop does not stop at a match, so two keys sharing a UUID would start
				// KeyModifyActivity twice.
				if (key.KeyUUID.equals(strUUID))
				{
					in.putExtra(INTENT_LERANNING_KEYNAME, "New Button");
					in.putExtra(INTENT_LERANNING_KEYUUID, key.KeyUUID);
					// The result returns to onActivityResult under this request code.
					startActivityForResult(in, GlobalVariable.REQUESTCODE_KeyModifyActivity);
				}
			}
		}
    };
    
    View.OnClickListener SendKey_OnClickListener = new View.OnClickListener()
    {
		@Override
		public void onClick(View v) {
			String strUUID = (String)v.getTag();
			// Views without a UUID tag are ignored before any connection check.
			if (strUUID == null || strUUID.equals(""))
				return;
			
			Log.d("IRSVN", "Click Button");
			// Both the device's network check and the MQTT connection must pass; otherwise the
			// else branch leaves this screen.
			if (fp.isconnected(SelectAddUserDefineKeyActivity.this.getApplicationContext()) && currentClientStatus.isConnected())
			{
				String strIRData = "";
				// With no break, the last key whose UUID matches supplies the data.
				for (RemoteKey key : pListUserAddedKeys)
				{
					if (key.KeyUUID.equals(strUUID))
					{
						strIRData = key.IRData;
					}
				}
				// Covers a key that is not found and a key that has not been learned yet; in both
				// cases nothing is published.
				if(strIRData == null || strIRData.equals(""))
				{
					System.out.println("Morgan: strIRData is empty. Cancel Sending IRData.");
					return;
				}
				System.out.println("Selected key data: 03" + FromMAC + "1111111111111111" + strIRData);
				try {
					// Sends an RT4 command on the Cmd topic from this device's MAC to the MAC of
					// the connected board; an interruption is only printed.
					publishMQTT.publishToClient(GlobalVariable.Cmd_Type.RT4, false, GlobalVariable.enum_topicType.Cmd, currentClientStatus, FromMAC, currentClientStatus.getClientHandleMAC(), strIRData);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			else
			{
				// Offline path: broadcast MY_MESSAGE, open MainActivity and finish, so keys that
				// are not saved are discarded.
				Intent b = new Intent();
				b.setAction(MY_MESSAGE);
				sendBroadcast(b);
				Intent c = new Intent();
				c.setClass(SelectAddUserDefineKeyActivity.this, MainActivity.class);
				startActivity(c);
				finish();
			}
		}
    	
    };
    
    /**
     * Shared Cancel handler for the name dialog. The Save handler may set mShowing to false to
     * keep the dialog open after a rejected name, so this sets it back to true before dismiss so
     * the dialog really closes.
     */
    private DialogInterface.OnClickListener dialogNegativeButton_ClickListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			// -- avoid dialog appeared flash when user clicked "No" --
			Field field;
			try {
				// Looks up the field one class above the dialog's runtime class. If any of the
				// three reflection errors occurs, it is printed and dismiss is skipped.
				field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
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
	};
    
    @SuppressWarnings("deprecation")
	private void showSaveRemoteDialog() {
		View view1 = LayoutInflater.from(SelectAddUserDefineKeyActivity.this).inflate(R.layout.input_name_remote, null);
		AlertDialog.Builder builder = new AlertDialog.Builder(SelectAddUserDefineKeyActivity.this);
		builder.setTitle(R.string.save_remote_name);
		builder.setMessage(R.string.enter_r_name);
		builder.setView(view1);
		builder.setPositiveButton(R.string.save, new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog, int id) {
				// The name is trimmed, so a name made only of spaces counts as empty.
				String strRemoteName = ((TextView)view1.findViewById(R.id.remoteName)).getText().toString().trim();
				if(strRemoteName.equals("")){
					System.out.println("TOBY NULL ");
					Toast toast = Toast.makeText(SelectAddUserDefineKeyActivity.this, R.string.cannot_be_null, Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
					// Dialog 不會自動關閉
					try {
						// Marking the dialog as not showing makes the automatic dismiss after the
						// button click do nothing, so the dialog stays up for another entry.
						Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
						field.setAccessible(true);
						// 将mShowing变量设为false，表示对话框已关闭 
						field.set(dialog, false);
				  } catch (Exception e) { 
						e.printStackTrace();
				  } 
				} else { // input text different null
					// check remote name in remote list table
					if(checkRemoteName(strRemoteName)){	// get RemoteName success
						Toast toast = Toast.makeText(SelectAddUserDefineKeyActivity.this, R.string.cannot_repeat, Toast.LENGTH_SHORT);
						toast.setGravity(Gravity.CENTER, 0, 0); // gravity, x offset, y offset
						toast.show();
						// Dialog 不會自動關閉
						try {
							Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
							field.setAccessible(true);
							// 将mShowing变量设为false，表示对话框已关闭 
							field.set(dialog, false);
					    } catch (Exception e) { 
					    	e.printStackTrace();   
					    }
				} else { // can't get data 
						// New user-defined remote: brand and code are 0, the device is
						// DEVICE_USER_AV and the board MAC comes from the current connection.
						// avkeyList is assigned the live key list, not a copy.
						Remote myRemote = new Remote();
						myRemote.Name = strRemoteName;
						myRemote.IsUserDefine = true;			// User Define remote
						myRemote.BrandID = 0;			// Brand Id
						myRemote.DeviceID = Integer.valueOf(GlobalVariable.DEVICE_USER_AV);
						myRemote.BoardMAC = currentClientStatus.getClientHandleMAC();
						myRemote.CodeNum = 0; 			// Code
						myRemote.avkeyList = pListUserAddedKeys;
						saveRemote(myRemote);
					}
				}	    
		    }
		});
		builder.setNegativeButton(R.string.cancel, dialogNegativeButton_ClickListener);
		builder.show();	
	}
    
	/**
	 * Returns true when at least one REMOTE_TABLE row has exactly this name. The name is passed as
	 * a bound argument, so quotes in it need no escaping.
	 */
	public Boolean checkRemoteName (String strName){
		Boolean bReturn = false;
		DBHelper database = new DBHelper(SelectAddUserDefineKeyActivity.this);  // 這裡需要一個Content引數  
        SQLiteDatabase db = database.getReadableDatabase(); //獲得一個SQLiteDatabase例項  
        //============  Check Table Data =================
		DBOperator.GET_TABLE_ALL(SelectAddUserDefineKeyActivity.this, GlobalVariable.REMOTE_TABLE);
        //============  getRemoteDataList =================
		Cursor cursor = db.rawQuery("SELECT RemoteName FROM " + GlobalVariable.REMOTE_TABLE + " WHERE RemoteName = ?", new String[] { strName });
		// moveToFirst is false on an empty result, which means the name is free.
		if(cursor.moveToFirst()){ //moveToFirst() 將指標移至第一筆資料
				bReturn = true;
		} else { 
			bReturn = false;
		}
		cursor.close(); 
		db.close();
		
		return bReturn;
	}
	
    /**
     * Inserts the remote row, then one key row per RemoteKey, then logs both tables and goes back
     * to MainActivity. This runs only after checkRemoteName has rejected duplicate names.
     */
    private void saveRemote(Remote pRemote) {
		System.out.println("========  [TOBY] Insert Start !! ========");    	
		
		DBHelper database = new DBHelper(SelectAddUserDefineKeyActivity.this);  //這裡需要一個Content引數  
        SQLiteDatabase db = database.getWritableDatabase(); //獲得一個SQLiteDatabase例項  
        
        // *******************************
        // Table: REMOTE_TABLE
        // *******************************
        long id1=0;
        ContentValues cv1 = new ContentValues();
        // Data Insert   
        cv1.clear();
        cv1.put("RemoteName", pRemote.Name);      
        cv1.put("IsUserDefine", pRemote.IsUserDefine);      
        // Stores the connection's MAC read afresh, not pRemote.BoardMAC; in the only caller both
        // hold the same value.
        cv1.put("BoardMAC", currentClientStatus.getClientHandleMAC());     
        cv1.put("DeviceID", pRemote.DeviceID);      
        cv1.put("BrandID", pRemote.BrandID);        
        cv1.put("CodeNum", pRemote.CodeNum);
        // insert returns the new row id, or -1 on failure. The id is only logged, and the key rows
        // are written either way.
        id1 = db.insert(GlobalVariable.REMOTE_TABLE, null, cv1);
        System.out.println("id1: "+id1);
         
        // **************************************
        // Table: USERDEFINE_TABLE  Data
        // **************************************
        long id11=0;
        
		// Check Table, 若沒重複才insert
		// == Insert to Table USERDEFINE_TABLE data ==		
		Cursor cs1 = db.rawQuery("SELECT * FROM '" + GlobalVariable.USERDEFINE_AV_TABLE + "' WHERE RemoteName = ?", new String[] { pRemote.Name });
		// Key rows are written only if USERDEFINE_AV_TABLE has none for this name yet, so a name
		// left in the key table blocks its keys even after the remote row is inserted.
		if (!cs1.moveToFirst()) { // check key repeat 1
			for (RemoteKey key : pRemote.avkeyList) {
				cv1.clear();
				cv1.put("RemoteName", pRemote.Name);      
	    		// The KeyName column receives the key's UUID, not a display name.
	    		cv1.put("KeyName", key.KeyUUID);      
	            cv1.put("IRdata", key.IRData); 
	    		id11 = db.insert(GlobalVariable.USERDEFINE_AV_TABLE, null, cv1);    
				System.out.println("id11 : " + id11);
			}
		} else{
			System.out.println("TOBY USERDEFINE_TABLE REPEAT RemoteName ");
		}
		cs1.close();
		db.close();
        
    	System.out.println("========  [TOBY] Insert End   !! ========");
    	// ==================================================
		System.out.println("============ TOBY REMOTE_TABLE Content =============");
		GET_TABLE(GlobalVariable.REMOTE_TABLE);
		System.out.println("============ TOBY USERDEFINE_TABLE Content =============");
		GET_TABLE(GlobalVariable.USERDEFINE_AV_TABLE);
		
		Intent i = new Intent();
		i.setClass(SelectAddUserDefineKeyActivity.this, MainActivity.class);
		// CLEAR_TOP returns to an existing MainActivity in the task and removes the activities
		// above it, this one included.
		i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(i);
		finish();
	}
    
    /**
     * Prints every column of every row of the named table to standard output, one block per row.
     */
    public void GET_TABLE(String tableName) {		
    	// 資料庫對象db對進行操作 
        DBHelper database = new DBHelper(SelectAddUserDefineKeyActivity.this);
    	SQLiteDatabase db = database.getWritableDatabase(); //獲得一個SQLiteDatabase例項  
    	
    	// 游標對象獲得資料表中所有資料  
    	Cursor cursor = db.query(tableName, null, null, null,null, null,null, null);
    	
    	// 當查詢結果不為空
    	String colume, value;
    	// The break makes this loop run at most once. On an empty table moveToFirst is false and
    	// nothing is printed.
    	while(cursor.moveToFirst()) {  
    		// Runs getCount times. For example, 3 rows with 7 columns print 21 column lines and 3
    		// blank separators, with the cursor advanced after each row.
    		for(int j=0; j< cursor.getCount(); j++) {
    			for(int i=0; i<cursor.getColumnCount(); i++) {
		    		colume = cursor.getColumnName(i);
		    		value = cursor.getString(i);
		    		System.out.println("Colume : " + colume+ "  Value : " + value);
    	    	}
		    		System.out.println("\n");
		    		cursor.moveToNext();
    		}
    		break;
    	}
    	cursor.close();
    	db.close();
	  }    

    @Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.save, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean bRet = true;
		switch (item.getItemId()) {
		// The Up button closes the screen without the save prompt that Back shows.
		case android.R.id.home:
			finish();
			break;
		case R.id.menu_save:
			// This checks the fragment's own key field; with no keys, only a toast is shown.
			if(av_userdefine_control.pListUserAddedKeys == null || av_userdefine_control.pListUserAddedKeys.size() == 0){
				Toast toast = Toast.makeText(SelectAddUserDefineKeyActivity.this, R.string.cannot_be_null, Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0); // gravity, x offset, y offset
				toast.show();
			}else{
				AlertDialog.Builder builder = new AlertDialog.Builder(SelectAddUserDefineKeyActivity.this);
				builder.setTitle(R.string.save_remote);
				builder.setMessage(R.string.save_remote_msg); 
				
				builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
				    public void onClick(DialogInterface dialog, int id) {
				    	// Yes opens the name dialog, and the actual save happens only from there.
				    	showSaveRemoteDialog();
				    }
				});
				
				builder.setNegativeButton(R.string.exit, new DialogInterface.OnClickListener() {
				    public void onClick(DialogInterface dialog, int id) {
				    	// Exit closes the screen and discards the keys that are not saved.
				    	SelectAddUserDefineKeyActivity.this.finish();
				    }
				});
				
				builder.setNeutralButton(R.string.cancel, new DialogInterface.OnClickListener() {
				    public void onClick(DialogInterface dialog, int id) {
							try {
								// Cancel uses the same mShowing reset as the name dialog's Cancel
								// so that dismiss closes the prompt.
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
			}
			break;
		default:
			bRet = super.onOptionsItemSelected(item);
			break;
		}

		return bRet;
	}

	// Check Connect Service
    @Override
    protected void onResume() {
        super.onResume();
        Log.d("ClientConnections", "onResume");
        // Each registration here is undone in onPause, so the receiver and listeners are attached
        // only while the screen is in the foreground.
        registerReceiver(checkMQTTconnection, intentFilter);
        Map<String, Connection> connections = Connections.getInstance(this).getConnections();
        for (Connection connection : connections.values()) {
        	Log.d("onResume", String.valueOf(connection.getClient().toString()));
            // Each connection gets the shared change listener and a new MqttCallbackHandler keyed
            // by server URI plus client id.
            connection.registerChangeListener(changeListener);
            // register to recive broadcast
            // register to receive message
            connection.getClient().registerResources(SelectAddUserDefineKeyActivity.this);
            // set callback to accept message
            connection.getClient().setCallback(new MqttCallbackHandler(SelectAddUserDefineKeyActivity.this, connection.getClient().getServerURI() + connection.getClient().getClientId()));
        }
    }
    
    @Override
    protected void onPause() {
    	Map<String, Connection> connections = Connections.getInstance(this).getConnections();
    	Log.d("irext","onDestroy unregister " + connections.values());
    	// Reverses onResume. A failure while clearing a connection's callback or resources is
    	// printed, and the loop continues with the next connection.
    	unregisterReceiver(checkMQTTconnection);
        for (Connection connection : connections.values()) {
        	connection.removeChangeListener(changeListener);
            try {
            	connection.getClient().setCallback(null);
	            connection.getClient().unregisterResources();
            }catch (Exception e){
            	e.printStackTrace();
            }
        }
    	super.onPause();
    }
    
    @Override
	public void onBackPressed() {
		// With no keys added, nothing is asked and Back behaves as usual.
		if(pListUserAddedKeys.size() > 0){
			AlertDialog.Builder builder = new AlertDialog.Builder(SelectAddUserDefineKeyActivity.this);
			builder.setTitle(R.string.save_remote);
			builder.setMessage(R.string.save_remote_msg);
			
			builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					// Yes opens the name dialog only when the device check reports a connection.
					// Otherwise mShowing is set to false, so the prompt stays open.
					if (fp.isconnected(getApplicationContext())) {
						showSaveRemoteDialog();
					} else {
						Field field;
						try {
							field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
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
				public void onClick(DialogInterface dialog, int id) {
					// Exit leaves without saving.
					SelectAddUserDefineKeyActivity.this.finish();
				}
			});
			
			builder.setNeutralButton(R.string.cancel, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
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
		} else
			super.onBackPressed();
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only results from KeyModifyActivity that carry data are handled; resultCode is not
		// checked.
		if ((data != null) && (requestCode == GlobalVariable.REQUESTCODE_KeyModifyActivity))
		{
			// ******* Display Learning Key ********
			HashMap<String, String> map = (HashMap<String, String>)data.getSerializableExtra("learningMap");
			if (map.size() > 0)
			{
				for (RemoteKey key : pListUserAddedKeys)
				{
					// Matches on the UUID returned in the map, so a key deleted in the meantime is
					// simply skipped.
					if (key.KeyUUID.equals(map.get(INTENT_LERANNING_KEYUUID)))
					{
						key.IRData = map.get(INTENT_LERANNING_IRDATA);
						Log.d("SelectAddMoreKeyActivity onActivityResult", "Get IRData from KeyModifyActivity IRData: " + key.IRData);
						Log.d("SelectAddMoreKeyActivity onActivityResult", "Get IRData from KeyModifyActivity KeyUUID: " + key.KeyUUID);
					}
				}
			}
			
			// Replaces the device MAC with the value returned by KeyModifyActivity, which is null
			// if that extra is missing.
			FromMAC = data.getStringExtra("FromMAC");
			// Redraws the fragment's key row so the learned key shows its new state.
			av_userdefine_control.RefreshLinearLayout_Top(pListUserAddedKeys);
			
			// remind finish save
			AlertDialog.Builder builder = new AlertDialog.Builder(SelectAddUserDefineKeyActivity.this);
			builder.setMessage(R.string.save_finish);
			builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			    public void onClick(DialogInterface dialog, int id) {
			    	dialog.dismiss();
			    }
			});
			builder.show();
		}
	}    
}
