/*
 * Lists the known extender connections, leaving out the server's WAN connection, and acts on a
 * tapped row. The action depends on the IR_List extra from the calling intent. In schedule mode it
 * selects the matching connection in connectMQTT and opens the schedule list with that extender's
 * MAC. In device mode it also records the host in GlobalVariable.selectedHost, and then opens
 * SelectDeviceActivity. It does so only if the phone is online and either the extender is
 * connected or the WAN server is reachable. onRestart recreates the activity so the list is
 * rebuilt from the current connections.
 */
package com.zentaria.irextender.db;

import android.app.ActionBar;
import android.app.ListActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;

import com.zentaria.irextender.FoolProof;
import com.zentaria.irextender.GlobalVariable;
import com.zentaria.irextender.IRDeviceListAdapter;
import com.zentaria.irextender.R;
import com.zentaria.irextender.schedule.ShowScheduleList;
import com.zentaria.irextender.service.connectMQTT;
import com.zentaria.sample.Connection;
import com.zentaria.sample.Connections;

import java.util.Map;

public class SelectIRExtenderActivity extends ListActivity {
	// BroadcastReceiver
	private static final String MY_MESSAGE = "USER SAVE SUCCESS";
	private IRDeviceListAdapter arrayAdapter = null;
	/**
	 * MAC keeps its value between taps and is overwritten only when a schedule-mode tap finds a
	 * matching connection.
	 */
	String MAC, clientHandle_WAN;
	String FromMAC = null;
	connectMQTT testClientHandle;
	FoolProof fp = new FoolProof();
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
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ir_all_irextenders);
		testClientHandle = new connectMQTT();
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setTitle(R.string.select_irextender);

		arrayAdapter = new IRDeviceListAdapter(this);
		setListAdapter(arrayAdapter);
		this.registerReceiver(mBroadcast, new IntentFilter(MY_MESSAGE));
		FromMAC = GlobalVariable.getFromMAC(this);
		Map<String, Connection> connections = Connections.getInstance(this).getConnections();
		if (connections != null) {
			for (String handle : connections.keySet()) {
				Log.d("keyset", connections.keySet().toString());
				// list only the local extenders, not the server connection
				if (!connections.get(handle).handle().contains(GlobalVariable.server_WAN_mqtt)) {
					arrayAdapter.add(connections.get(handle));
				}
					
			}
		}
		
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		// With no IR_List extra the value is 0; a value matching neither case makes the tap do
		// nothing.
		int IR_List = getIntent().getIntExtra("IR_List", 0);
		switch (IR_List) {
		case GlobalVariable.IR_SCHEDULE: // schedule list
			for (Connection c : Connections.getInstance(this).getConnections().values()) {
				// The connection with the tapped row's host name wins. If none matches, MAC keeps
				// its previous value (or null), and the schedule list opens anyway.
				if (((Connection) l.getItemAtPosition(position)).getHostName().equals(c.getHostName())) {
					testClientHandle.setSelectedClientHandle(c.getHostName(), c.getPort(), c.getId());
					testClientHandle.setSelectedHost(c.getHostName());
					Log.d("SelectIRExtenderActivity", "IR_SCHEDULE:Selected IP:" + testClientHandle.getSelectedHost() + " with MAC:"
							+ c.getClientHandleMAC());
					MAC = c.getClientHandleMAC();
					break;
				}
			}
			Intent ScheduleList = new Intent(getApplicationContext(), ShowScheduleList.class);
			// sending parameter to next activity
			ScheduleList.putExtra("MAC", MAC);
			// staring activity
			startActivityForResult(ScheduleList, 0);
			break;
		case GlobalVariable.IR_NOTSCHEDULE: // device selection
			// Becomes true only when the tapped row's host matches a connection that reports
			// itself connected.
			Boolean connect = false;
			for (Connection c : Connections.getInstance(this).getConnections().values()) {
				if (((Connection) l.getItemAtPosition(position)).getHostName().equals(c.getHostName())) {
					// If no connection matches, selectedHost and the connectMQTT selection keep
					// their earlier values.
					GlobalVariable.selectedHost = c.getHostName();
					Log.d("GlobalVariable.selectedHost", GlobalVariable.selectedHost);
					if(c.isConnected())
						connect = true;
					testClientHandle.setSelectedClientHandle(c.getHostName(), c.getPort(), c.getId());
					testClientHandle.setSelectedHost(c.getHostName());
					Log.d("SelectIRExtenderActivity", "IR_NOTSCHEDULE:Selected IP:" + testClientHandle.getSelectedHost() + " with MAC:"
							+ c.getClientHandleMAC());
					break;
				}
			}
			if (fp.isconnected(getApplicationContext())) {
				// A disconnected extender can still be used when the WAN server is reachable; with
				// no network at all the tap does nothing.
				if(connect || fp.isconnect_WAN(getApplicationContext())){
					Intent in = new Intent(getApplicationContext(), SelectDeviceActivity.class);
					// staring activity
					startActivityForResult(in, 100);
				}

			}
			break;
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (resultCode) {
		case 100:
			// No result code changes this screen; the list is refreshed instead by recreate() in
			// onRestart.
			break;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		this.unregisterReceiver(mBroadcast);
	}

	@Override
	public void onRestart() {
		// Rebuilding the activity re-runs onCreate, so connections added or removed while another
		// screen was open appear in the list.
		recreate();
		Log.d("onRestart", "onRestart");
		super.onRestart();

	}

}
