/*
 * Lists nearby Wi-Fi networks, strongest first, and once the user picks one and enters a password,
 * opens IR_WiFiDirect with that SSID and password. scanNetwork registers a WifiReceiver for scan
 * results, starts a scan and runs getWiFiLists, which only keeps a progress dialog up for about
 * four seconds. The receiver, not the task, fills wifiList and the two parallel lists behind
 * Wizard_4_ListAdapter, so the order of wifiList matches the rows the user clicks. If Wi-Fi is
 * off, a dialog that cannot be cancelled turns it on before the first scan.
 */
package com.zentaria.irextender;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class IR_ScanWiFi extends Activity {

	WifiManager wifiManager;
	WifiReceiver receiverWifi;
	/**
	 * Latest scan results, sorted strongest first by WifiReceiver; the click handlers index it by
	 * list position.
	 */
	List<ScanResult> wifiList;
	ListView listViewProvider;
	ProgressDialog pdialog;
	Wizard_4_ListAdapter adapter;

	/**
	 * SSIDs and signal levels taken from wifiList in the same order, so adapter row i and wifiList
	 * entry i are the same network.
	 */
	List<String> listOfProvider;
	List<Integer> listOfProviderLevel;
	Button setWifi;

	/**
	 * Password from the last confirmed dialog; each confirmation overwrites it.
	 */
	String password = "";
	private SwipeRefreshLayout swipeContainer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ir_wizard_4);

		ActionBar actionBar = getActionBar();

        actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowHomeEnabled(false);

		actionBar.setTitle(R.string.wifi_direct);

		listOfProvider = new ArrayList<String>();
		listOfProviderLevel = new ArrayList<Integer>();

		listViewProvider = (ListView) findViewById(R.id.list_view_wifi);
		wifiManager = (WifiManager)getSystemService(Context.WIFI_SERVICE);;

		// With Wi-Fi off there are no scan results, so the first scan waits until the user agrees
		// to turn Wi-Fi on.
		if (!wifiManager.isWifiEnabled()) {
			AlertDialog.Builder dialog = new AlertDialog.Builder(this);
			dialog.setTitle(R.string.remind);
			dialog.setMessage(getApplicationContext().getResources().getString(R.string.wifi_enable));
			dialog.setIcon(android.R.drawable.ic_dialog_info);
			// The dialog cannot be dismissed, so OK is the only way out of it.
			dialog.setCancelable(false);
			dialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					wifiManager.setWifiEnabled(true);
					Toast.makeText(getApplicationContext(), R.string.enable_wifi, Toast.LENGTH_LONG).show();

					/*** Register Receiver ***/
					scanNetwork();
				}
			});
			dialog.show();
		} else {
			scanNetwork();
		}

		// Each pull-to-refresh calls scanNetwork, which unregisters the last receiver, then creates
		// and registers a new one and stores it in receiverWifi.
		swipeContainer = (SwipeRefreshLayout) findViewById(R.id.swipeContainer);
		// Setup refresh listener which triggers new data loading
		swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				scanNetwork();
			}
		});

		// Configure the refreshing colors
		swipeContainer.setColorScheme(android.R.color.holo_blue_bright,
				android.R.color.holo_green_light,
				android.R.color.holo_orange_light,
				android.R.color.holo_red_light);

		listViewProvider.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
				// The password dialog comes from a layout that holds the text field and a
				// show-password check box.
				View view_input_pass = LayoutInflater.from(IR_ScanWiFi.this).inflate(R.layout.wifi_password_input, null);
				AlertDialog.Builder builder = new AlertDialog.Builder(IR_ScanWiFi.this);
				builder.setView(view_input_pass);
				builder.setTitle(R.string.password);

				final EditText inputPassword = (EditText) view_input_pass.findViewById(R.id.ed_pass);
				CheckBox cb_showpass = (CheckBox) view_input_pass.findViewById(R.id.cb_showpass);
				cb_showpass.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						// The plain text class alone shows the characters; adding the password
						// variation masks them again.
						if (isChecked) {
							inputPassword.setInputType(InputType.TYPE_CLASS_TEXT);
						} else {
							inputPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
						}
					}
				});
				builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						password = inputPassword.getText().toString();
						// The password is not checked here; the SSID and password go to
						// IR_WiFiDirect as extras named getSSID and getPassword.
						Intent i = new Intent(IR_ScanWiFi.this, IR_WiFiDirect.class);
						i.putExtra("getSSID", wifiList.get(position).SSID);
						i.putExtra("getPassword", password);
						startActivity(i);
					}
				});
				builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				});
				builder.show();
			}

			// Joins the network at position through WifiManager: a network whose capabilities
			// mention WPA first asks for a password, any other is added as an open network.
			private void connectToWifi(final int position) {
				if (wifiList.get(position).capabilities.contains("WPA")) {
					final AlertDialog.Builder builder = new AlertDialog.Builder(IR_ScanWiFi.this);
					builder.setTitle(R.string.password);

					final EditText inputPassword = new EditText(IR_ScanWiFi.this);
					inputPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
					builder.setView(inputPassword);

					builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							password = inputPassword.getText().toString();
							WifiConfiguration wifiConfig;
							wifiConfig = new WifiConfiguration();
							wifiConfig.SSID = "\"" + wifiList.get(position).SSID + "\"";   // Please note the quotes. String should contain ssid in quotes
							Log.d("Wifi", "connect to " + wifiConfig.SSID);

							// Like the SSID, the passphrase is wrapped in double quotes so
							// WifiConfiguration reads it as ASCII text rather than hex.
							wifiConfig.preSharedKey = "\"" + password + "\"";
							// Marking the network hidden makes the system probe for it by name.
							wifiConfig.hiddenSSID = true;
							wifiConfig.status = WifiConfiguration.Status.ENABLED;
							// Protocol, key management and cipher sets are all widened so one
							// configuration fits both WPA and WPA2 access points.
							wifiConfig.allowedProtocols.set(WifiConfiguration.Protocol.WPA); // For WPA
							wifiConfig.allowedProtocols.set(WifiConfiguration.Protocol.RSN); // For WPA2
							wifiConfig.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
							wifiConfig.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_EAP);
							wifiConfig.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
							wifiConfig.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
							wifiConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
							wifiConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
							wifiConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40);
							wifiConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP104);

							// addNetwork returns the new network id, or -1 on failure;
							// enableNetwork with true also disables the other saved networks so
							// the device tries this one.
							int res = wifiManager.addNetwork(wifiConfig);
							Log.d("WifiPreference", "add Network returned " + res);
							boolean b = wifiManager.enableNetwork(res, true);
							Log.d("WifiPreference", "enableNetwork returned " + b);
						}
					});
					builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.cancel();
						}
					});
					builder.show();

				} else {
					WifiConfiguration wifiConfig;
					wifiConfig = new WifiConfiguration();
					wifiConfig.SSID = "\"" + wifiList.get(position).SSID + "\"";   // Please note the quotes. String should contain ssid in quotes
					// An open network needs only KeyMgmt.NONE and no key.
					wifiConfig.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
					int res = wifiManager.addNetwork(wifiConfig);
					Log.d("WifiPreference", "add Network returned " + res);
					boolean b = wifiManager.enableNetwork(res, true);
					Log.d("WifiPreference", "enableNetwork returned " + b);
				}
			}

			// True only when Wi-Fi network info exists and its state is CONNECTED.
			boolean isConnected(Context context) {
				ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

				NetworkInfo mWifi = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

				if (mWifi != null && mWifi.getState() == NetworkInfo.State.CONNECTED) {
					return true;
				}else{
					return false;
				}
			}
		});
	}

	/**
	 * The old receiver must be unregistered before receiverWifi is replaced, or it would stay
	 * registered with nothing left to unregister it.
	 */
	private void scanNetwork() {
		if (receiverWifi != null) {
			unregisterReceiver(receiverWifi);
		}
		receiverWifi = new WifiReceiver();

		registerReceiver(receiverWifi, new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
		// startScan only requests a scan; results arrive later through the broadcast handled by
		// WifiReceiver.
		wifiManager.startScan();

		// Runs next to the scan only to show the progress dialog and then end the swipe refresh.
		getWiFiLists getWifi = new getWiFiLists();
		getWifi.execute();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The receiver listens only while the activity is visible. onResume registers the same
		// receiverWifi again. There is none while Wi-Fi waits to be turned on.
		if (receiverWifi != null) {
			unregisterReceiver(receiverWifi);
		}
	}

	@Override
	protected void onResume() {
		// Registers again the receiver from the last scanNetwork call, matching the unregister in
		// onPause.
		registerReceiver(receiverWifi, new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
		super.onResume();
	}

	/**
	 * Rebuilds the list on each scan-results broadcast, which may come before or after
	 * getWiFiLists finishes.
	 */
	class WifiReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context c, Intent intent) {

			wifiList = wifiManager.getScanResults();
			// strongest signal first
			Collections.sort(wifiList, new Comparator<ScanResult>() {
				@Override
				public int compare(ScanResult lhs, ScanResult rhs) {
					// Orders by level, highest first: with levels -40 and -70, lhs -40 yields -1
					// and comes first.
					return (lhs.level > rhs.level ? -1 : (lhs.level == rhs.level ? 0 : 1));
				}
			});

			listOfProvider.clear();
			listOfProviderLevel.clear();
			for (int i = 0; i < wifiList.size(); i++) {
				String providerName = wifiList.get(i).SSID.toString();
				listOfProvider.add(providerName);
				int providerLevel = wifiList.get(i).level;
				listOfProviderLevel.add(providerLevel);
				Log.d("ssid data", providerName+" "+providerLevel);
			}

			// Each broadcast gets a new adapter built on the refilled lists.
			adapter = new Wizard_4_ListAdapter(IR_ScanWiFi.this, listOfProvider, listOfProviderLevel);
			listViewProvider.setAdapter(adapter);

			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * The result type is never filled: doInBackground returns null and onPostExecute only closes
	 * the UI.
	 */
	private class getWiFiLists extends AsyncTask<Void, String, ArrayList<ClipData.Item>> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pdialog = new ProgressDialog(IR_ScanWiFi.this);
			// Cancelable, so the user may close it before the wait ends; onPostExecute checks
			// isShowing for that case.
			pdialog.setCancelable(true);
			pdialog.setMessage(getApplicationContext().getResources().getString(R.string.scan_wifi));
			pdialog.show();
		}

		@Override
		protected void onProgressUpdate(String... values) {
			super.onProgressUpdate(values);
		}

		// wait while the scan results arrive
		@Override
		protected ArrayList<ClipData.Item> doInBackground(Void... urls) {
			// Two passes of 2000 ms, with cd at 1 and then 0, keep the dialog up for about 4 s; an
			// interrupt only cuts short the current pass.
			for (int cd = 1; cd >= 0; cd--) {
				try {
					Thread.sleep(2000);
				} catch (InterruptedException e) {
				}

			}

			return null;
		}

		@Override
		protected void onPostExecute(ArrayList<ClipData.Item> result) {
			super.onPostExecute(result);

			// Stops the pull-to-refresh spinner after a swipe; when the scan came from onCreate no
			// spinner is showing and this changes nothing.
			if (swipeContainer != null) {
				swipeContainer.setRefreshing(false);
			}
			if (pdialog.isShowing()) {
				pdialog.dismiss();
			}
		}

	}
}
