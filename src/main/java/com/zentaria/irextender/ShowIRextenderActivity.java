/*
 * Shows the remotes stored for the IR extender whose connection host equals
 * GlobalVariable.selectedHost, and offers menu actions on that extender. LoadAllRemotes runs in
 * the background: it finds that connection, keeps its MAC in index_irextenderName, reads that
 * extender's remotes through DBGetRemote and then binds them to the list. onRestart later reuses
 * the same MAC to reload the list. Tapping a row resolves the remote's name to an IP address and
 * opens ShowLocalRemoteActivity_UI. The menu adds a device, opens sharing (or first starts
 * checkisConnected to reconnect the WAN client), deletes the extender's data, or renames the
 * connection found in onCreate.
 */
package com.zentaria.irextender;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.zentaria.irextender.db.DBGetRemote;
import com.zentaria.irextender.db.DBOperator;
import com.zentaria.irextender.db.SelectDeviceActivity;
import com.zentaria.irextender.db.ShowLocalRemoteActivity_UI;
import com.zentaria.irextender.service.connectMQTT;
import com.zentaria.irextender.service.convertAddress;
import com.zentaria.irextender.sharing.ShowSharingList;
import com.zentaria.sample.ActionListener;
import com.zentaria.sample.Connection;
import com.zentaria.sample.Connections;
import com.zentaria.sample.Persistence;
import com.zentaria.sample.PersistenceException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttSecurityException;

public class ShowIRextenderActivity extends ListActivity {
    // Array list for all remotes
    ArrayList<HashMap<String, String>> remotesList;

    // Database
    public final static String IREXTENDER_TABLE = "fox_user_irextender";
    /**
     * REMOTE_LOGO and REMOTE_NAME are the SimpleAdapter "from" keys, so each map in remotesList
     * must hold its values under these keys to appear in the row views.
     */
    public final static String REMOTE_ID = GlobalVariable.REMOTE_ID;
    public final static String REMOTE_NAME = GlobalVariable.REMOTE_NAME;
    public final static String REMOTE_LOGO = GlobalVariable.REMOTE_LOGO;
    public final static String IREXTENDER_NAME = "BoardMAC";
    public final static String IREXTENDER_ID = "IRextenderID";

    DBGetRemote db_get;

    /**
     * Built at field initialisation with this activity; it is used only by the rename dialog, to
     * save the renamed connection.
     */
    Persistence persistence = new Persistence(this);
    /**
     * Set on the background thread by LoadAllRemotes; it stays null when no connection's host
     * matches, and onRestart reads it to reload the list.
     */
    String index_irextenderName = null;
    String IRName;

    FoolProof fp = new FoolProof();
    connectMQTT testClientHandle;

    // check is connected need reference
    Connection currentClientStatus = null;
    /**
     * Shared by onPreExecute, which creates and shows it, and onPostExecute, which dismisses it.
     */
    ProgressDialog pDialog ;
    /**
     * Looked up once in onCreate from the selected client handle; the delete and rename menu
     * actions both act on this connection.
     */
    Connection currentClient ;
    String clientHandle = null;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ir_all_remotes);

        testClientHandle = new connectMQTT();

        //check clientHandle is null
        Log.d("testClientHandle", testClientHandle.getSelectedClientHandle() == null ?
                this.getClass().getSimpleName() + " clientHandle is null...." :
                this.getClass().getSimpleName() + " clientHandle is:" + testClientHandle.getSelectedClientHandle());
        currentClient = Connections.getInstance(ShowIRextenderActivity.this).getConnection(testClientHandle.getSelectedClientHandle());
        // IRName is the action bar title, and onPrepareOptionsMenu sets it again, so a rename
        // shows after the menu is invalidated.
        IRName = getIntent().getStringExtra("IRName");
        Log.d("IRname", IRName);
        
        /** ActionBar */
    	final ActionBar actionBar = getActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setTitle(IRName);
		
        
        // Hashmap for ListView
        remotesList = new ArrayList<HashMap<String, String>>();
        // db_get must exist before the task starts, because doInBackground queries it.
        db_get = new DBGetRemote(this);

        // Loading products in Background Thread
        new LoadAllRemotes().execute();
       
        // Get listview
        ListView lv = getListView();

        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				final Map<String, Connection> connections = Connections.getInstance(ShowIRextenderActivity.this).getConnections();
				
	    		// A tap does nothing unless both FoolProof checks pass, and no message is shown
	    		// when one fails.
	    		if (fp.isconnected(getApplicationContext()) && (fp.isconnect_IR(getApplicationContext()) == true)) {
		   
		    		// The name comes from the row's visible text, which the adapter bound from the
		    		// REMOTE_NAME value.
		    		final String index_remoteName = ((TextView) view.findViewById(R.id.remoteName)).getText().toString();

		    		final String IPAddress = convertAddress.convertRemoteNametoIPAddress(ShowIRextenderActivity.this,index_remoteName,connections);
		            Intent in = new Intent(getApplicationContext(),
		                    ShowLocalRemoteActivity_UI.class);

		            // The add-device menu item sends the same IR_List value of 2.
		            in.putExtra("IR_List", 2);
		            in.putExtra("index_remoteName", index_remoteName);
		    		in.putExtra("selectedIPAddress", IPAddress);

		            // When this activity comes back after being stopped, onRestart rebuilds the
		            // list from the database.
		            startActivityForResult(in, 100);
				}
	    		
			}

		});
        
    }

    /** Background Async Task to Load all remotes from the local database */
    private class LoadAllRemotes extends AsyncTask<String, String, String> {

        /**
         * Before starting background thread Show Progress Dialog
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog cannot be cancelled, so the screen stays blocked until onPostExecute
            // dismisses it.
            pDialog = new ProgressDialog(ShowIRextenderActivity.this);
            pDialog.setMessage(getApplicationContext().getResources().getString(R.string.load_products));
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(false);
            pDialog.show();
        }

        /**
         * getting All remotes of the selected IR extender
         */
        protected String doInBackground(String... args) {
            try{
                //get MAC
                for (Connection c : Connections.getInstance(ShowIRextenderActivity.this).getConnections().values()) {
                    if (c.getHostName().equals(GlobalVariable.selectedHost)) {
                        index_irextenderName = c.getClientHandleMAC();
                    }
                }
                Log.d("IP and MAC", testClientHandle.getSelectedHost() + " " + index_irextenderName);
                // Any exception is printed and swallowed; remotesList then keeps its earlier empty
                // list, and onPostExecute still binds it.
                remotesList = db_get.get_REMOTE_TABLE(index_irextenderName);
            }catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }

        /**
         * After completing background task Dismiss the progress dialog
         */
        protected void onPostExecute(String file_url) {
            // dismiss the dialog after getting all remotes
            pDialog.dismiss();
            // updating UI from Background Thread
            runOnUiThread(new Runnable() {
                public void run() {
                    /**
                     * Updating the remotes into ListView
                     * */
                    ListAdapter adapter = new SimpleAdapter(
                            ShowIRextenderActivity.this, remotesList,
                            R.layout.ir_list_item_remotes,
                            new String[] { REMOTE_LOGO, REMOTE_NAME },
                            new int[] { R.id.logo, R.id.remoteName });
                    // onPostExecute already runs on the UI thread, so runOnUiThread runs this
                    // right away; the new adapter replaces any earlier one.
                    setListAdapter(adapter);
                }
            });

        }

    }
    
	/* Handles the menu items */
    @Override
	public boolean onOptionsItemSelected(MenuItem item) {
    	// true marks the item as handled; the default case and the offline sharing path return
    	// false.
    	boolean result = true;
		switch (item.getItemId()) {
			case R.id.menu_add_device:
				Intent i = new Intent();
				i.setClass(ShowIRextenderActivity.this, SelectDeviceActivity.class);
				i.putExtra("IR_List", 2);
				startActivityForResult(i, 0);
				break;
			case R.id.menu_sharing:
                // The first connection whose host matches the selected host supplies the MAC kept
                // in the field MAC; if none matches, MAC keeps its earlier value, null the first
                // time.
                for (Connection c : Connections.getInstance(this).getConnections().values()) {
                    if (c.getHostName().equals(GlobalVariable.selectedHost)) {
                        testClientHandle.setSelectedHost(c.getHostName());
                        Log.d("ShowIRextenderactivity", "Selected IP:" + GlobalVariable.selectedHost + " with MAC:" + c.getClientHandleMAC());
                        MAC = c.getClientHandleMAC();
                        Log.d("MAC", MAC);
                        break;
                    }
                }
                // When the WAN check fails, every connection whose host contains server_WAN_mqtt
                // starts its own reconnect task, and the sharing list is not opened, so the user
                // must pick the item again after reconnecting.
                if (fp.isconnect_WAN(getApplicationContext()) != true){
                    for (Connection c : Connections.getInstance(this).getConnections().values()) {
                        if (c.getHostName().contains(GlobalVariable.server_WAN_mqtt)) {
                            currentClientStatus = c;
                            clientHandle = c.handle();
                            // The task keeps its own copy of currentClientStatus and
                            // clientHandle when it is made, so both must be set before that.
                            checkisConnected reconnect = new checkisConnected();
                            reconnect.execute();
                        }
                    }
                    result = false;
                }else{
                    Intent ShareList = new Intent(getApplicationContext(), ShowSharingList.class);
                    // The MAC extra is whatever the search above left, so it can be null.
                    ShareList.putExtra("MAC", MAC);
                    startActivityForResult(ShareList, 0);
                }
                break;
			case R.id.menu_delete_device:
				AlertDialog.Builder deleteDialog = new AlertDialog.Builder(this);
				deleteDialog.setTitle(R.string.delete);
				deleteDialog.setMessage(getApplicationContext().getResources().getString(R.string.delete_data));
				deleteDialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    // The delete is keyed by the MAC of currentClient, not by
                    // index_irextenderName; the table dumps that follow only read.
                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        //delete the SQLite database
                        DBOperator.SET_TABLE_DELETE_IREXTENDER(ShowIRextenderActivity.this,currentClient.getClientHandleMAC());
                        //show the all database to confirm
                        DBOperator.GET_TABLE_ALL(ShowIRextenderActivity.this, GlobalVariable.REMOTE_TABLE);
                        DBOperator.GET_TABLE_ALL(ShowIRextenderActivity.this, GlobalVariable.DEVICE_TABLE);
                        DBOperator.GET_TABLE_ALL(ShowIRextenderActivity.this, GlobalVariable.BRAND_TABLE);
                        DBOperator.GET_TABLE_ALL(ShowIRextenderActivity.this, GlobalVariable.CODESET_TABLE);
                        DBOperator.GET_TABLE_ALL(ShowIRextenderActivity.this, GlobalVariable.IR_TABLE);
                        DBOperator.GET_TABLE_ALL(ShowIRextenderActivity.this, GlobalVariable.MODIFY_IRdata_TABLE);
                        DBOperator.GET_TABLE_ALL(ShowIRextenderActivity.this, GlobalVariable.USERDEFINE_AV_TABLE);

                        // Only the in-memory list is emptied here, and index_irextenderName is
                        // kept, so a later onRestart reloads whatever rows the database still
                        // holds for that MAC.
                        remotesList.clear();
                        //Show the emptied list
                        ListAdapter adapter = new SimpleAdapter(
                                ShowIRextenderActivity.this, remotesList,
                                R.layout.ir_list_item_remotes,
                                new String[] { REMOTE_LOGO, REMOTE_NAME },
                                new int[] { R.id.logo, R.id.remoteName });
                        getListView().setAdapter(adapter);

                    }

                });

				deleteDialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface arg0, int arg1) {
						//Cancel the Dialog
					}
				});
				deleteDialog.show();
				break;
			case R.id.menu_rename_device:
				AlertDialog.Builder editDialog = new AlertDialog.Builder(this);

				editDialog.setTitle(R.string.menu_rename_device);
				editDialog.setMessage(getApplicationContext().getResources().getString(R.string.enter_new_name));
				final EditText editText = new EditText(this);
				editDialog.setView(editText);
				editDialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface arg0, int arg1) {
						Log.d("editext", editText.getText().toString());
						//Setting the new DeviceName to the connection
						try {
							// The name changes on the connection and in IRName before persisting,
							// so if updatePersistConnection throws, both stay changed in memory
							// but are not stored.
							currentClient.setClientName(editText.getText().toString());
							IRName = currentClient.getClientName();
							persistence
									.updatePersistConnection(currentClient);
							// This makes onPrepareOptionsMenu run again, which puts the new IRName
							// in the title.
							invalidateOptionsMenu();
						} catch (PersistenceException e) {
							e.printStackTrace();
						}
					}

				});

				editDialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
					//Cancel
					//do nothing
					public void onClick(DialogInterface arg0, int arg1) {

					}
				});
				editDialog.show();
				break;
			default:
                // Ids not listed here, including the action bar's up button, return false.
                result = false;

		}
		return result;
	}
    
    @Override
	public boolean onPrepareOptionsMenu(Menu menu) {
        // Clearing first stops items piling up, since this runs each time the menu is prepared or
        // invalidated.
        menu.clear();
		MenuInflater infl = getMenuInflater();
		infl.inflate(R.menu.ir_list_device_option, menu);

        /*
        * Actionbar
        * setDisplayShowCustomEnabled (boolean showCustom) 设定是否显示自定义View
        * setDisplayHomeAsUpEnabled (boolean showHomeAsUp) 将返回按钮显示在左上方
        * setDisplayShowHomeEnabled(boolean showHome) 设定是否显示左上角图标.默认为true显示
        * setDisplayShowTitleEnabled(boolean showTitle)   设定是否显示标题。默认为true显示
        * setTitle(CharSequence title)  设置主标题的文本
        * setSubtitle(CharSequence subtitle)  设置副标题的文本
        * setBackgroundDrawable(Drawable d)  设置ActionBar的背景图。
        * setCustomView(View view)   在ActionBar上添加自定义界面view或者布局layout
        * setNavigationMode(int mode)  设置导航模式
        * setIcon(int resId)  设置左上角图标
        * setSelectedNavigationItem(int position)  选中指定位置Tab
        * setDisplayOptions(int options)  设置显示选项。
        * */
        final ActionBar actionBar = getActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setTitle(IRName);
		
		return super.onPrepareOptionsMenu(menu);
	}
    
    /**
     * Filled by the sharing menu item and passed to ShowSharingList as the MAC extra.
     */
    String MAC;
	//----------------------checkisConnect----------------------//
	class checkisConnected extends AsyncTask<String, Void, Void> {
        Connection currentClientStatus = ShowIRextenderActivity.this.currentClientStatus;
        String clientHandle = ShowIRextenderActivity.this.clientHandle;
        ProgressDialog pCheckisConnectedDialog;
        /**
         * Counts the 200 ms polls; onPostExecute reads it to tell a timeout from a success.
         */
        int i = 0;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pCheckisConnectedDialog = new ProgressDialog(ShowIRextenderActivity.this);
            pCheckisConnectedDialog.setCancelable(false);
            pCheckisConnectedDialog.setMessage(getApplicationContext().getResources().getString(R.string.reconnect));
            Log.d("checkisConnected", String.valueOf(currentClientStatus.isConnected()));
            pCheckisConnectedDialog.show();

        }

        protected Void doInBackground(String... param) {
            i = 0;
            try {
                    // connect returns at once, and the ActionListener gets the outcome later, so
                    // the loop below polls isConnected instead.
                    currentClientStatus.getClient().connect(currentClientStatus.getConnectionOptions(), null, new ActionListener(ShowIRextenderActivity.this,
                            ActionListener.Action.CONNECT, clientHandle, null));
            } catch (MqttSecurityException e) {
                Log.e(this.getClass().getCanonicalName(), "Failed to reconnect the client with the handle " + clientHandle, e);
                currentClientStatus.addAction("reconnect1 Client failed to connect");
            } catch (MqttException e) {
                Log.e(this.getClass().getCanonicalName(), "Failed to reconnect the client with the handle " + clientHandle, e);
                currentClientStatus.addAction("reconnect2 Client failed to connect");
            }
            // Exits when connected or once i passes 25: i reaches 26 after 26 sleeps, about 5.2 s.
            // An interrupted sleep skips i++, so that pass does not count.
            while(currentClientStatus.isConnected() != true){
                try {
                    Log.d("checkisconnected", "waiting for reconnection");
                    //about 5 sec timeout
                    Thread.sleep(200);              // 200ms * 25 = 5sec
                    i++;
                    if(i>25){
                        break;
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            return null;
        }

        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // i is above 25 only after a timeout; for example, a link up after 3 polls leaves i at
            // 3 and shows the success toast.
            if (i> 25){
                Toast.makeText(getApplicationContext(),R.string.restart_app, Toast.LENGTH_LONG).show();

            }else{
                Toast.makeText(getApplicationContext(), R.string.connect_successful_try, Toast.LENGTH_LONG).show();
            }
            Log.d("checkisConnected", String.valueOf(currentClientStatus.isConnected()));
            if (pCheckisConnectedDialog.isShowing()) {
                pCheckisConnectedDialog.dismiss();
            }

        }
    }

    /*
    * Reload the remote list when the activity is restarted.
    * */
    @Override
    protected void onRestart() {

        Log.d("irext", "ShowIRextender onRestart");

        super.onRestart();
        // The list is then replaced by a fresh one read for the same MAC that LoadAllRemotes
        // stored.
        remotesList.clear();
        //REMOTE_LIST
        remotesList = db_get.get_REMOTE_TABLE(index_irextenderName);
        ListAdapter adapter = new SimpleAdapter(
                this, remotesList,
                R.layout.ir_list_item_remotes,
                new String[] { REMOTE_LOGO, REMOTE_NAME },
                new int[] { R.id.logo, R.id.remoteName });
        setListAdapter(adapter);
    }
    private static final String MY_MESSAGE = "adapter update!";
}
