/*
 * Shows the catalogue of device types that a remote can be set up for, and passes the chosen type
 * on to brand selection. onCreate starts LoadAllDevices, which fetches the device list as JSON
 * from the server on a background thread. It turns each entry into a map in devicesList, and only
 * after the task finishes is that list bound to the ListView. The shared ser_connect flag carries
 * a failure from the background step to onPostExecute, which shows a toast instead of the list. A
 * tap on a row reads the id and name back from the row's views and opens SelectBrandActivity. The
 * "USER SAVE SUCCESS" broadcast closes the screen.
 */
package com.zentaria.irextender.db;

import android.app.ActionBar;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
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
import com.zentaria.irextender.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SelectDeviceActivity extends ListActivity {
	// Progress Dialog
	private ProgressDialog pDialog;

	JSONParser jParser = new JSONParser();

	/**
	 * Filled only in doInBackground and read only by the adapter built in onPostExecute, so the
	 * list is never touched from two threads at once.
	 */
	ArrayList<HashMap<String, String>> devicesList;

	// devices JSONArray
	JSONArray devices = null;
	// JSON node names
	private static final String TAG_SUCCESS = "success";
	private static final String TAG_DEVICES = "devices";
	private static final String TAG_MESSAGE = "message";
	private static final String TAG_DEVICEID = "deviceId";
	private static final String TAG_DEVICENAME_15 = "deviceName15";
	// My Variables
	String index_deviceId, index_deviceName;
	/**
	 * Any failure path in doInBackground sets this to false; onPostExecute sets it back to true
	 * after the toast, so a later load starts clean.
	 */
	boolean ser_connect = true;
	ActionBar actionBar = null;
	FoolProof fp = new FoolProof();

	String INTENT_PARAM_ISTVREMOTE = "IsTVRemote";
	String INTENT_PARAM_REMOTEDATA = "remoteData";
	String INTENT_PARAM_REMOTEKEY = "remoteKey";

	// BroadcastReceiver
	private static final String MY_MESSAGE = "USER SAVE SUCCESS";
	/**
	 * Finishes the screen when another part of the app broadcasts the save-success action; the
	 * same action string is used as the filter in onCreate.
	 */
	private BroadcastReceiver mBroadcast = new BroadcastReceiver() {
		@Override
		public void onReceive(Context mContext, Intent mIntent) {
			if (MY_MESSAGE.equals(mIntent.getAction())) {
				System.out.println("YUCK Codest finish ");
				finish();
			}
		}
	};

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean bResult = false;

		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			bResult = true;
			break;

		default:
			bResult = super.onOptionsItemSelected(item);
			break;
		}
		return bResult;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.db_all_devices);

		actionBar = getActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowHomeEnabled(false);
		// Registered here and unregistered in onDestroy; the two calls must stay paired or the
		// receiver leaks or the unregister throws.
		this.registerReceiver(mBroadcast, new IntentFilter(MY_MESSAGE));
		// Hashmap for ListView
		devicesList = new ArrayList<HashMap<String, String>>();
		// Loading devices in Background Thread
		new LoadAllDevices().execute();

		// Get listview
		ListView lv = getListView();

		// on selecting single device
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Without a network connection the tap is silently ignored.
				if (fp.isconnected(getApplicationContext())) {
					// getting values from selected ListItem
					index_deviceId = ((TextView) view.findViewById(R.id.deviceId)).getText().toString();
					// The id and name come from the row's TextViews, which SimpleAdapter filled
					// from the map keys deviceId and deviceName15, so they match the JSON values.
					index_deviceName = ((TextView) view.findViewById(R.id.deviceName)).getText().toString();
					Intent in = new Intent(getApplicationContext(), SelectBrandActivity.class);
					// sending parameter to next activity
					in.putExtra(TAG_DEVICEID, index_deviceId);
					in.putExtra(TAG_DEVICENAME_15, index_deviceName);
					// staring activity
					startActivityForResult(in, 100);
				}
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Every result code falls through without action, so returning from brand selection leaves
		// this list unchanged.
		switch (resultCode) {
		case 100:
			break;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		this.unregisterReceiver(mBroadcast);
		// pDialog was created in onPreExecute, which runs synchronously from execute() in
		// onCreate, so it is set by the time onDestroy runs.
		pDialog.dismiss();
	}

	class LoadAllDevices extends AsyncTask<String, String, String> {
		/**
		 * Before starting background thread Show Progress Dialog
		 * */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(SelectDeviceActivity.this);
			pDialog.setMessage(getApplicationContext().getResources().getString(R.string.load_products));
			pDialog.setIndeterminate(false);
			// Not cancelable, so the dialog blocks the list until onPostExecute dismisses it.
			pDialog.setCancelable(false);
			pDialog.show();
		}

		/**
		 * getting All devices from url
		 * */
		protected String doInBackground(String... args) {
			try {
				// If the server is unreachable, no request is made and the failure toast is shown.
				if (fp.isconnect_server(GlobalVariable.url_all_devices)) {
					// Building Parameters
					List<NameValuePair> params = new ArrayList<NameValuePair>();
					// getting JSON string from URL
					JSONObject json = jParser
							.makeHttpRequest(GlobalVariable.url_all_devices, "GET", params);

					System.out.println("YUCK url_all_devices : " + GlobalVariable.url_all_devices);
					HashMap<String, Integer> imgMap = GlobalVariable.getDeviceLogoMap();

					try {
						// Checking for SUCCESS TAG

						int success = json.getInt(TAG_SUCCESS);
						// Any other success value leaves devicesList empty with ser_connect still
						// true, so an empty list is shown with no toast.
						if (success == 1) {
							// Getting Array of Devices
							devices = json.getJSONArray(TAG_DEVICES);
							// looping through All Devices
							for (int i = 0; i < devices.length(); i++) {
								JSONObject c = devices.getJSONObject(i);
								// Storing each json item in variable
								String id = c.getString(TAG_DEVICEID);
								String name = c.getString(TAG_DEVICENAME_15);
								System.out.println("YUCK id: " + id + " name: " + name);
								// creating new HashMap
								HashMap<String, String> map = new HashMap<String, String>();
								// adding each child node to HashMap key =>
								// value
								map.put(TAG_DEVICEID, id);
								map.put(TAG_DEVICENAME_15, name);
								// Devices with no entry in the logo map get no "image" key, and
								// their row gets no logo resource from the adapter.
								if (imgMap.containsKey(id)) {
									// The drawable id is stored as a string, because SimpleAdapter
									// parses a string bound to an ImageView as a resource id.
									map.put("image", Integer.toString(imgMap.get(id)));
								}
								// adding HashList to ArrayList
								devicesList.add(map);
							}
						}
					} catch (JSONException e) {
						ser_connect = false;
						e.printStackTrace();
					}
				} else
					ser_connect = false;
			} catch (Exception e) {
				ser_connect = false;
				Log.d("server_connect", "server_connect fail(Exception)");
				e.printStackTrace();
			}

			return null;
		}

		/**
		 * After completing background task Dismiss the progress dialog
		 * **/
		protected void onPostExecute(String file_url) {
			// dismiss the dialog after getting all devices
			pDialog.dismiss();

			if (!ser_connect) {
				Toast toast = Toast.makeText(SelectDeviceActivity.this, R.string.cannot_connect_server,
						Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				ser_connect = true;
			} else {
				// updating UI from Background Thread
				runOnUiThread(new Runnable() {
					public void run() {
						/**
						 * Updating parsed JSON data into ListView
						 * */
						ListAdapter adapter = new SimpleAdapter(SelectDeviceActivity.this, devicesList,
								R.layout.db_list_item_device, new String[] { "image", TAG_DEVICEID,
										TAG_DEVICENAME_15 }, new int[] { R.id.logo, R.id.deviceId, R.id.deviceName });
						// updating listview
						setListAdapter(adapter);
					}
				});
			}
		}

	}
}
