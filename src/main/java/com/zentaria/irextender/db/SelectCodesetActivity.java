package com.zentaria.irextender.db;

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
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists the code sets for the device and brand ids received as int extras. A missing extra reads
 * as -100 and is still sent to the server as-is.
 */
public class SelectCodesetActivity extends ListActivity {

	private ProgressDialog pDialog;

	// JSON parser class
	JSONParser jParser = new JSONParser();

	// url to get code list of a brandmodel
	private static String url_codeList = GlobalVariable.url_codelist;


	// JSON Node names
	private static final String TAG_SUCCESS = "success";
	private static final String TAG_MODELS = "models";
	private static final String TAG_CODENUM = "codeNum";
	private static final String TAG_MESSAGE = "message";
	private static final String TAG_MODELNUM = "modelNum";
	private static final String TAG_DEVICEID = "deviceId";
	private static final String TAG_BRANDID = "brandId";
	private static final String TAG_DEVICENAME_15 = "deviceName15";
	private static final String TAG_BRANDNAME = "brandName";
	private static final String MY_MESSAGE = "USER SAVE SUCCESS";

	// models JSONArray
	JSONArray models = null;
	// save choice
	int index_codeNum;
	String index_modelnum;
	int index_deviceId;
	int index_brandId;
	String index_deviceName;
	String index_brandName;


	// HashMap for ListView
	ArrayList<HashMap<String, String>> modelsList;
	// when server no connect		
	boolean ser_connect = true;
	// foolproof
	FoolProof fp = new FoolProof();

	@Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
        // Respond to the action bar's Up/Home button
        case android.R.id.home:
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.db_all_codesets);

		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setDisplayShowHomeEnabled(false);

		registerReceiver(
				mBroadcast,
		          new IntentFilter(MY_MESSAGE));

		// Hashmap for ListView
		modelsList = new ArrayList<HashMap<String, String>>();

		// get intent
		Intent i = getIntent();
		// getting deviceId from intent
		index_deviceId = i.getIntExtra(TAG_DEVICEID,-100);
		// getting brandId from intent
		index_brandId = i.getIntExtra(TAG_BRANDID,-100);
		// getting device and brand name from intent
		index_deviceName = i.getStringExtra(TAG_DEVICENAME_15);
		index_brandName = i.getStringExtra(TAG_BRANDNAME);

		// Loading code list in Background Thread
		new GetCodelist().execute();

		// Get listview
		ListView lv = getListView();

		// on selecting single codeset
		// launching key selection screen
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

			    // Clicks are ignored, with no message, when the connectivity check fails.
			    if(fp.isconnected(getApplicationContext())) {
			      // getting codeNum from selected ListItem
			      index_codeNum = Integer.valueOf(((TextView) view.findViewById(R.id.codeNum)).getText().toString());
			      // getting modelnum from selected ListItem
			      index_modelnum = ((TextView) view.findViewById(R.id.index)).getText().toString();

			      // Starting new intent for first codeset in db_code_selection
			      Intent in = new Intent();

					// Device id 0 opens the air-conditioner screen, and every other id opens the
					// generic key screen.
					if(index_deviceId==0){
					  in.setClass(getApplicationContext(), SelectAirConditionerActivity.class);
					}

					else {
					  in.setClass(getApplicationContext(), SelectKeyActivity_UI.class);
					}
			      // sending id and name to SelectAirConditionerActivity/SelectKeyActivity_UI
			      in.putExtra(GlobalVariable.BRAND_ID, index_brandId);
			      in.putExtra(GlobalVariable.DEVICE_ID, index_deviceId);
			      in.putExtra(GlobalVariable.BRAND_NAME, index_brandName);
			      in.putExtra(GlobalVariable.DEVICENAME_15, index_deviceName);
			      // sending codenum to next activity
			      in.putExtra(GlobalVariable.CODENUM, index_codeNum);
			      // sending modelnum to next activity
			      in.putExtra(GlobalVariable.CODENAME, index_modelnum);

			      // starting new activity and expecting some response back
			      startActivityForResult(in, 100);
			    }
				}
			});
	}

		@Override
	    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	        switch (resultCode) {
	            case 100:
	                break;
	        }
	    }

	    @Override
	    public void onResume() {
	        super.onResume();
	        // Logs the ids on every resume, including when returning from a child screen.
	        System.out.println("YUCK codeset Resume device = "+index_deviceId + " brand = " + index_brandId);
	    }

	    @Override
	    public void onDestroy() {
	        super.onDestroy();
	        unregisterReceiver(mBroadcast);
	        pDialog.dismiss();
	    }
	    
        /**
         * Background Async Task to Get the code list of the selected device and brand
         * */
        class GetCodelist extends AsyncTask<String, String, String> {

        	/**
        	 * Before starting background thread Show Progress Dialog
        	 * */
        	@Override
        	protected void onPreExecute() {
        		super.onPreExecute();
        		// The dialog cannot be cancelled, so the screen stays blocked until onPostExecute
        		// dismisses it.
        		pDialog = new ProgressDialog(SelectCodesetActivity.this);
                pDialog.setMessage(getApplicationContext().getResources().getString(R.string.load_products));
        		pDialog.setIndeterminate(false);
        		pDialog.setCancelable(false);
        		pDialog.show();
        	}

        	/**
        	 * getting code list in background thread
        	 * */
        	protected String doInBackground(String... params) {

        		// Building Parameters
        		List<NameValuePair> parm = new ArrayList<NameValuePair>();
        		parm.add(new BasicNameValuePair("device", String.valueOf(index_deviceId)));
        		parm.add(new BasicNameValuePair("brand", String.valueOf(index_brandId)));
        		System.out.println("YUCK device = "+index_deviceId + " brand = " + index_brandId);
        		
        		try {
					//connect server ok
        		    if (fp.isconnect_server(url_codeList)) {
						// getting JSON string from URL
    					JSONObject json = jParser.makeHttpRequest(url_codeList, "GET", parm);
    					Log.d("json", String.valueOf(json));
    					
    					try {
    						// Checking for SUCCESS TAG
    						int success = json.getInt(TAG_SUCCESS);

    						// A success value other than 1 leaves modelsList empty with
    						// ser_connect still true, so an empty list is shown.
    						if (success == 1) {
    							// models found
    							// Getting Array of models
    							models = json.getJSONArray(TAG_MODELS);

    							// looping through All models
    							for (int i = 0; i < models.length(); i++) {
    								JSONObject c = models.getJSONObject(i);

    								// Storing each json item in variable
    								String modenum = c.getString(TAG_MODELNUM);
    								String codenum = c.getString(TAG_CODENUM);
    								// Gives a 1-based position, for example the third model (i =
    								// 2) gets "3". The adapter below does not bind this key.
    								String index = String.valueOf(i+1);

    								// creating new HashMap
    								HashMap<String, String> map = new HashMap<String, String>();

    								// adding each child node to HashMap key => value
    								map.put(TAG_MODELNUM, modenum);
    								map.put(TAG_CODENUM, codenum);
    								map.put("index", index);

    								// adding HashList to ArrayList
    								modelsList.add(map);
    							}
    						}
    					} catch (JSONException e) {
    						// JSON errors, an unreachable server and any other exception all set
    						// ser_connect to false, which closes the screen after a toast.
    						ser_connect = false;
    						e.printStackTrace();
    					}
    				}
    				else{
    					ser_connect = false;
    				}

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
        		// dismiss the dialog once got all details
        	    pDialog.dismiss();

        	    // The flag is reset before finish(), mirroring SelectBrandActivity.
        	    if(ser_connect == false){
        	    	Toast toast = Toast.makeText(SelectCodesetActivity.this, R.string.cannot_connect_server, Toast.LENGTH_SHORT);
        	    	toast.setGravity(Gravity.CENTER, 0, 0);
        	    	toast.show();
        	        ser_connect = true;
        	    	finish();
        	    }
        	    else{
        	    	// updating UI from Background Thread
        	    	runOnUiThread(new Runnable() {
        	    		public void run() {

        	    		    /**
        	    		     * Updating parsed JSON data into ListView
        	    		     * */
        	    		    ListAdapter adapter = new SimpleAdapter(
        	    		            SelectCodesetActivity.this, modelsList,
        	    		            R.layout.db_list_item_codeset, new String[] { TAG_CODENUM, TAG_MODELNUM },
        	    		            new int[] { R.id.codeNum, R.id.index });
        	    		    // updating listview
        	    		    setListAdapter(adapter);
        	    		}		
        	    	});
        	    }
        	}
        }//END class getcodelist
        
        /**
         * Closes this screen on the same "USER SAVE SUCCESS" action that SelectBrandActivity
         * listens for, so one save closes both screens.
         */
        private BroadcastReceiver mBroadcast = new BroadcastReceiver() {
        	      @Override
        	      public void onReceive(Context mContext, Intent mIntent) {
        	          if(MY_MESSAGE.equals(mIntent.getAction())){
        	              System.out.println("YUCK Codest finish ");
        	              finish();           	              
        	          }
        	      }
        	    };

}
