/*
 * Shows a list of brands for one device type and opens the codeset screen for the brand the user
 * picks. When the deviceId extra is "-1", it shows two fixed user-defined entries instead.
 * onCreate reads the extra and either builds that fixed list or starts LoadAllBrands.
 * LoadAllBrands shows a progress dialog, fills brandsList from the server's JSON on a background
 * thread, and then either binds the list or shows a toast and finishes. Search text filters
 * brandsList into a fresh adapter, and a broadcast receiver closes the screen when the save action
 * arrives.
 */
package com.zentaria.irextender.db;

import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SearchView;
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
 * The activity is its own SearchView query listener, so both query callbacks below re-filter
 * brandsList through SearchBrand.
 */
public class SelectBrandActivity extends ListActivity implements SearchView.OnQueryTextListener  {

	private ProgressDialog pDialog;

	// JSON parser class
	JSONParser jParser = new JSONParser();

	// url to get all brands list
	private static String url_all_brands = GlobalVariable.url_all_brands;
	// JSON Node names
	private static final String TAG_SUCCESS = "success";
	private static final String TAG_BRANDS = "brands";
	private static final String TAG_DEVICEID = "deviceId";
	private static final String TAG_DEVICENAME_15 = "deviceName15";
	private static final String TAG_BRANDID = "brandId";
	private static final String TAG_BRANDNAME = "brandName";
	private static final String TAG_MESSAGE = "message";
	/**
	 * SelectCodesetActivity registers for the same action string, so one broadcast with it
	 * finishes both screens when both are open.
	 */
	private static final String MY_MESSAGE = "USER SAVE SUCCESS";

	// brands JSONArray
	JSONArray brands = null;
	// save choice
	String index_brandId;
	/**
	 * Kept as the raw string extra: "-1" selects the user-defined list, and any other value is
	 * sent to the server and later turned into an int with Integer.valueOf.
	 */
	String index_deviceId;
	String index_brandName;
	String index_deviceName;
	// HashMap for ListView
	ArrayList<HashMap<String, String>> brandsList;
	// when server no connect		
	boolean ser_connect = true;
	// foolproof
	FoolProof fp = new FoolProof();
	/**
	 * Both are assigned only in onCreateOptionsMenu on the server-backed list, so they stay null
	 * on the user-defined list.
	 */
	private SearchView mSearchView;
	private EditText mStatusView;

	@Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
        // Respond to the action bar's Up/Home button
        case android.R.id.home:
            finish();
            return true;
        // Consumes the click without further work, because the search field is already shown
        // expanded by setIconifiedByDefault(false).
        case R.id.menu_search:
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
	
	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
		
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.ir_device_selection_search, menu);
        
        MenuItem searchItem = menu.findItem(R.id.menu_search);
        // Returning false keeps the menu from being shown, so the user-defined list has no search
        // field at all.
        boolean result = false;
        // no brand search for the user-defined device list
        if (!index_deviceId.equals("-1")) {
            mSearchView = (SearchView) searchItem.getActionView();
            // Must follow the assignment above, because setupSearchView dereferences mSearchView
            // directly.
            setupSearchView(searchItem);
            result = true;
        }
        return result;
    }


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.db_all_brands);

		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setDisplayShowHomeEnabled(false);

		// Registered before any list work so a save broadcast from a later screen can close this
		// one; onDestroy unregisters it.
		registerReceiver(
				mBroadcast,
		          new IntentFilter(MY_MESSAGE));

		// Hashmap for ListView
		brandsList = new ArrayList<HashMap<String, String>>();
		// get intent
		Intent i = getIntent();
		// getting deviceId from intent
		index_deviceId = i.getStringExtra(TAG_DEVICEID);
		
		// Comparing from the literal keeps a missing extra (null) from throwing, and null then
		// takes the server branch.
		if ("-1".equals(index_deviceId)) {
			InitialUserDefineItemList();
		}
		else {
		    // Loading brands in Background Thread
			new LoadAllBrands().execute();

			// Get listview
			ListView lv = getListView();

			// on selecting single brand
			// launching codeset selection screen
			lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {

				    // When fp.isconnected returns false, the click does nothing and gives no
				    // message.
				    if(fp.isconnected(getApplicationContext())) {
                        // getting values from selected ListItem
                        index_brandId = ((TextView) view.findViewById(R.id.brandId))
                                .getText().toString();
                        // Id and name are read back from the row's TextViews that SimpleAdapter
                        // filled, so they match whichever filtered adapter is showing rather than
                        // a position in brandsList.
                        index_brandName = ((TextView) view
                                .findViewById(R.id.brandName)).getText().toString();
                        System.out.println("YUCK brandId = " + index_brandId
                                + " brandName = " + index_brandName);
                        Intent i = getIntent();
                        // getting deviceId from intent
                        index_deviceId = i.getStringExtra(TAG_DEVICEID);
                        index_deviceName = i.getStringExtra(TAG_DEVICENAME_15);
                        System.out.println("YUCK deviceId = " + index_deviceId
                                + " deviceName = " + index_deviceName);

                        // Starting new intent
                        Intent in = new Intent(
                                getApplicationContext(),
                                SelectCodesetActivity.class);

                        // sending ids to next activity
                        in.putExtra(TAG_BRANDID, Integer.valueOf(index_brandId));
                        // Both ids go out as Integer extras because SelectCodesetActivity reads
                        // them with getIntExtra; for example, row text "12" is sent as 12.
                        in.putExtra(TAG_DEVICEID, Integer.valueOf(index_deviceId));

                        // sending name to next activity
                        in.putExtra(TAG_BRANDNAME, index_brandName);
                        in.putExtra(TAG_DEVICENAME_15, index_deviceName);

                        // starting new activity and expecting some response back
                        startActivityForResult(in, 100);
				    }
				}
			});
		}
		
	}
	
	/**
	 * Builds two fixed rows instead of fetching from the server: position 0 is AV with deviceId
	 * "-1" and position 1 is AC with "-2". The "image" value is a drawable resource id written as
	 * a string, which SimpleAdapter binds to the logo ImageView.
	 */
	private void InitialUserDefineItemList() {
	    ArrayList<HashMap<String, String>> itemList = new ArrayList<HashMap<String, String>>();
	    HashMap<String, String> userdefine_av = new HashMap<String, String>();
	    userdefine_av.put("image", Integer.toString(R.drawable.ic_userdefine_av));
	    userdefine_av.put(TAG_DEVICEID,  "-1");
	    userdefine_av.put(TAG_DEVICENAME_15, "AV Device");
	    
	    HashMap<String, String> userdefine_ac = new HashMap<String, String>();
	    userdefine_ac.put("image", Integer.toString(R.drawable.ic_air_condition));
	    userdefine_ac.put(TAG_DEVICEID,  "-2");
	    userdefine_ac.put(TAG_DEVICENAME_15, "AC Device");
	    
	    itemList.add(userdefine_av);
	    itemList.add(userdefine_ac);
	    
	    ListView lv = getListView();
	    
	    ListAdapter adapter =  new SimpleAdapter(this, itemList, R.layout.db_list_item_device,
                new String[] { "image", TAG_DEVICEID, TAG_DEVICENAME_15}, new int[] {
                        R.id.logo, R.id.deviceId, R.id.deviceName });
	    lv.setAdapter(adapter);
	    
	    lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	        @Override
	        public void onItemClick(AdapterView<?> parent, View view,
	                int position, long id) {
	            // Dispatch goes by list position, not by the deviceId column, so reordering
	            // itemList changes which screen each row opens.
	            if (position == 0)
	                SelectBrandActivity.this.selectAVUserDefine();
	            else
	                SelectBrandActivity.this.selectACUserDefine();
	        }
        });
	}

	
	public void selectACUserDefine() {
	    Intent in = new Intent(
                getApplicationContext(),
                SelectAddUserDefineACActivity.class);
        in.putExtra(TAG_DEVICEID, -1);
        
        startActivityForResult(in, 100);
	}
	
	public void selectAVUserDefine() {
        Intent in = new Intent(
                getApplicationContext(),
                SelectAddUserDefineKeyActivity.class);
        in.putExtra(TAG_DEVICEID, -2);
        startActivityForResult(in, 100);
    }
	
    private void setupSearchView(MenuItem searchItem) {

        mSearchView.setIconifiedByDefault(false);

        // Looks up the platform's internal id of the SearchView's text field by name so its text
        // and colour can be changed directly.
        int id = mSearchView.getContext()
                .getResources()
                .getIdentifier("android:id/search_src_text", null, null);
        mStatusView = (EditText) mSearchView.findViewById(id);
        // The placeholder is real text, not a hint; the focus listener clears it only if it equals
        // the literal "Select Brand", so that string must match R.string.select_brand.
        mStatusView.setText(R.string.select_brand);
        mStatusView.setTextColor(Color.WHITE);
        mStatusView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // clear the hint text when the search field gets focus
                if (hasFocus) {
                    if (mStatusView.getText().toString().equals("Select Brand")) {
                        mStatusView.setText("");
                    }
                }
            }
        });
        // Set after the placeholder text, so that text does not trigger a filter pass; afterwards,
        // clearing the placeholder on focus sends "" and restores the full list.
        mSearchView.setOnQueryTextListener(this);
    }
    
    
	
	/**
	 * The match is case-sensitive against the upper-cased keyword: "son" becomes "SON", which
	 * matches "SONY" but not "Sony". An empty keyword rebinds the whole brandsList, and the
	 * filtered list reuses the same map objects.
	 */
	private void SearchBrand(String keyword) {
	    
	    if (!keyword.equals("")) {
	        
	        ArrayList<HashMap<String, String>> search_result = new ArrayList<HashMap<String, String>>();
	        for (HashMap<String, String> hashMap : brandsList) {
	            if (hashMap.get("brandName").contains(keyword.toUpperCase()))
	                search_result.add(hashMap);
            }
	        
	        ListAdapter adapter = new SimpleAdapter(
                    this, search_result,
                    R.layout.db_list_item_brand, new String[] { TAG_BRANDID,
                            TAG_BRANDNAME },
                    new int[] { R.id.brandId, R.id.brandName });
            // updating listview
            setListAdapter(adapter);
	    }
	    else {
	        ListAdapter adapter = new SimpleAdapter(
	                this, brandsList,
	                R.layout.db_list_item_brand, new String[] { TAG_BRANDID,
	                        TAG_BRANDNAME },
	                new int[] { R.id.brandId, R.id.brandName });
	        // updating listview
	        setListAdapter(adapter);
	    }
	}
	
	@Override
    public boolean onQueryTextChange(String newText) {
        SearchBrand(newText);
        // Returning false leaves the SearchView to run its default handling after the filter.
        return false;
    }
	
    @Override
    public boolean onQueryTextSubmit(String query) {
        SearchBrand(query);
        return false;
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
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate; the receiver must not stay registered after the
        // activity is gone.
        unregisterReceiver(mBroadcast);
        // pDialog is null on the user-defined list, which loads nothing.
        if (pDialog != null)
            pDialog.dismiss();
    }
    
	/**
	 * Background Async Task to Load all brands by making HTTP Request
	 * */
	class LoadAllBrands extends AsyncTask<String, String, String> {
		/**
		 * Before starting background thread Show Progress Dialog
		 * */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Created before doInBackground starts so onPostExecute can dismiss it; being
			// non-cancelable, it blocks the user until the load ends.
			pDialog = new ProgressDialog(SelectBrandActivity.this);
            pDialog.setMessage(getApplicationContext().getResources().getString(R.string.load_products));
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(false);
			pDialog.show();
		}

		/**
		 * getting all brands from url
		 * */
		protected String doInBackground(String... args) {
			// Building Parameters
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			// The deviceId string is sent as the "device" parameter of a GET request.
			params.add(new BasicNameValuePair("device", index_deviceId));
			System.out.println("device = "+index_deviceId);
	
			// A false server check, a response missing the expected keys, or any other exception
			// each sets ser_connect to false, and onPostExecute then closes the screen.
			try {
				//check server
				if (fp.isconnect_server(url_all_brands)) {
					// getting JSON string from URL
					JSONObject json = jParser.makeHttpRequest(url_all_brands, "GET", params);
	
					try {
						// Checking for SUCCESS TAG
						int success = json.getInt(TAG_SUCCESS);
	
						// Any success value other than 1 leaves brandsList empty without marking a
						// failure, so an empty list is shown.
						if (success == 1) {
							// brands found
							// Getting Array of Brands
							brands = json.getJSONArray(TAG_BRANDS);
	
							// looping through All Brands
							for (int i = 0; i < brands.length(); i++) {
								// Each element needs brandId and brandName; a missing key throws
								// JSONException, which counts as failure, though rows added before
								// it stay in brandsList.
								JSONObject c = brands.getJSONObject(i);
	
								// Storing each json item in variable
								String id = c.getString(TAG_BRANDID);
								String name = c.getString(TAG_BRANDNAME);
	
								// creating new HashMap
								HashMap<String, String> map = new HashMap<String, String>();
	
								// adding each child node to HashMap key => value
								map.put(TAG_BRANDID, id);
								map.put(TAG_BRANDNAME, name);
	
								// adding HashList to ArrayList
								brandsList.add(map);
							}
						}
					} catch (JSONException e) {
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
			// dismiss the dialog after getting all brands	
			pDialog.dismiss();
			
			// On failure, a centred toast is shown, the flag is restored to its default, and the
			// activity finishes instead of showing an empty list.
			if(ser_connect == false){
				Toast toast = Toast.makeText(SelectBrandActivity.this, R.string.cannot_connect_server, Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				ser_connect = true;
				finish();
			}
			else{
				// updating UI from Background Thread
				runOnUiThread(new Runnable() {
					// onPostExecute already runs on the UI thread, so runOnUiThread executes this
					// Runnable at once.
					public void run() {
						/**
						 * Updating parsed JSON data into ListView
						 * */
						ListAdapter adapter = new SimpleAdapter(
								SelectBrandActivity.this, brandsList,
								R.layout.db_list_item_brand, new String[] { TAG_BRANDID,
										TAG_BRANDNAME },
								new int[] { R.id.brandId, R.id.brandName });
						// updating listview
						setListAdapter(adapter);		
					}
				});
			}
		}
	}
	
	/**
	 * Lets a later screen in the chain close this brand list by sending the MY_MESSAGE broadcast.
	 */
	private BroadcastReceiver mBroadcast = new BroadcastReceiver() {
	      @Override
	      public void onReceive(Context mContext, Intent mIntent) {
	          // The filter registered in onCreate already limits deliveries to this action; the
	          // check only guards the finish call.
	          if(MY_MESSAGE.equals(mIntent.getAction())){
	              System.out.println("YUCK Codest finish ");
	              finish();
	          }
	      }
	 };
}
