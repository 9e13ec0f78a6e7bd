/*
 * Lists the IR remotes stored for the currently selected extender board. When one is tapped, it
 * loads that remote's key data and opens SelectScheduleKey. onCreate starts LoadAllRemotes, which
 * finds the board's MAC by matching the selected MQTT host against the saved connections, reads
 * that board's remotes from the database and binds them to the list. A tap reads the remote name
 * from the row's text and runs LoadAllKeys, which fetches the remote and passes it on with the MAC
 * this screen was launched with. Both tasks create their progress dialog into the one pDialog
 * field.
 */
package com.zentaria.irextender.schedule;

import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.zentaria.irextender.GlobalVariable;
import com.zentaria.irextender.R;
import com.zentaria.irextender.db.DBGetRemote;
import com.zentaria.irextender.db.Remote;
import com.zentaria.irextender.service.connectMQTT;
import com.zentaria.sample.Connection;
import com.zentaria.sample.Connections;

import java.util.ArrayList;
import java.util.HashMap;

public class ShowIRRemoteActivity extends ListActivity {
	
	/**
	 * Starts as an empty list so that, if LoadAllRemotes fails, the adapter binds with no rows; a
	 * successful load replaces it whole.
	 */
	ArrayList<HashMap<String, String>> remotesList;	
	/**
	 * Each task's onPreExecute creates a new dialog into this field, and its onPostExecute
	 * dismisses whatever the field holds at that moment.
	 */
	ProgressDialog pDialog;
	DBGetRemote dbGetRemote;
	Remote getDBremote = new Remote();
	Remote getModifyRemote = new Remote();
	connectMQTT testClientHandle;
	/**
	 * Read from the launching intent only when LoadAllKeys finishes, then forwarded to
	 * SelectScheduleKey.
	 */
	String MAC;

	public static final String REMOTE_TABLE = "fox_user_remote";
	public static final String IREXTENDER_TABLE = "fox_user_irextender";
	public static final String KEY_TABLE = "fox_user_key";
	public static final String BRAND_TABLE = "fox_user_brand";
	public static final String CODESET_TABLE = "fox_user_codeset";

	public static final String DEVICE_TABLE = "fox_user_device";	
	
	public static final String IREXTENDER_ID = "IRextenderID";
	public static final String IREXTENDER_NAME = "BoardMAC";
	public static final String DEVICE_ID = "DeviceID";


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		setContentView(R.layout.schedule_ir_remotes);
			
		remotesList = new ArrayList<HashMap<String, String>>();
		dbGetRemote = new DBGetRemote(ShowIRRemoteActivity.this);
		testClientHandle = new connectMQTT();
		new LoadAllRemotes().execute();		

		// Get listview
		ListView lv = getListView();

		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// getting values from selected ListItem
				String index_remoteName = ((TextView) view
						.findViewById(R.id.remoteName)).getText().toString();

				new LoadAllKeys().execute(index_remoteName);
			}
		});
	}
 
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;
		default:
			result = false;
			break;
		}
		return result;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Every result code falls to default and returns, so coming back from SelectScheduleKey
		// (request 100) changes nothing here.
		switch (resultCode) {
		default:
			return;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	class LoadAllKeys extends AsyncTask<String, String, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(ShowIRRemoteActivity.this);
			pDialog.setMessage(getApplicationContext().getResources().getString(R.string.load_products));
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(false);
			pDialog.show();
		}
		
		@Override
		protected String doInBackground(String... args) {									
			final String index_remoteName = args[0];
			
			getDBremote = dbGetRemote.get_REMOTE(index_remoteName);
			
	    	// DeviceID is held as a string and parsed here. A value above zero loads the modified
	    	// keymap, while zero or less passes the stored remote on unchanged.
	    	if (Integer.valueOf(getDBremote.DeviceID) > 0) {
	    		getModifyRemote = dbGetRemote.get_MODIFIED_KEYMAP(getDBremote);
	    	} else {
	    		getModifyRemote = getDBremote;
	    	}
		    					
			return index_remoteName;
		}

		@Override
		protected void onPostExecute(final String remotename) {
			Log.i("remotename", remotename);
			// dismiss the dialog after loading
			if (pDialog.isShowing())
				pDialog.dismiss();
			
			runOnUiThread(new Runnable() {
				public void run() {
			        Intent i = getIntent();
			        // This MAC is the one sent by the screen that started this activity, such as
			        // ShowScheduleList's add action, not the one found in LoadAllRemotes.
			        MAC = i.getStringExtra("MAC"); 
					
					Intent in = new Intent(getApplicationContext(), SelectScheduleKey.class);
					in.putExtra("MAC", MAC);
					in.putExtra("index_remoteName", remotename);
					in.putExtra(GlobalVariable.INTENT_PARAM_REMOTEDATA, getModifyRemote);
					startActivityForResult(in, 100);																																
				}
			});
		}
	}

	private class LoadAllRemotes extends AsyncTask<String, String, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(ShowIRRemoteActivity.this);
			pDialog.setMessage(getApplicationContext().getResources().getString(R.string.load_products));
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(false);
			pDialog.show();
		}
		

		@Override
		protected String doInBackground(String... args) {
			try {
				
				String index_irextenderName = null;

	 			// If several connections match the selected host, the last match's MAC wins. If
	 			// none match, the name stays null and is still passed to get_REMOTE_TABLE.
	 			for (Connection c : Connections.getInstance(ShowIRRemoteActivity.this).getConnections().values()) {
					  if (testClientHandle.getSelectedHost().equals(c.getHostName())) {
						  // mac address show at this device
						  index_irextenderName = c.getClientHandleMAC(); 					 
					  }				 		
				}
	 			
				Log.d("IP and MAC", testClientHandle.getSelectedHost() + " " + index_irextenderName);
				
				remotesList = dbGetRemote.get_REMOTE_TABLE(index_irextenderName);
				
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}
		 
		protected void onPostExecute(String file_url) {
			// dismiss the dialog after loading all remotes
			pDialog.dismiss();

			// updating UI from Background Thread
			runOnUiThread(new Runnable() {
				public void run() {
					// REMOTE_LOGO fills the logo view and REMOTE_NAME the remoteName text, which
					// the click listener later reads back.
					ListAdapter adapter = new SimpleAdapter(
							ShowIRRemoteActivity.this, remotesList,
							R.layout.ir_list_item_remotes, new String[] {
									GlobalVariable.REMOTE_LOGO,
									GlobalVariable.REMOTE_NAME },
							new int[] { R.id.logo, R.id.remoteName });

					setListAdapter(adapter);
				}

			});

		}

	}
		
}
