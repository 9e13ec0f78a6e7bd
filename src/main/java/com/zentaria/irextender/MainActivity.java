/*
 * Home screen: it shows the saved-remotes fragment, connects once per process to the WAN broker
 * and to every saved connection, and keeps the action bar's subtitle at the number of LAN
 * connections that are up. checkMQTT receives the four connection broadcasts from
 * connectionActions and is given this screen as its updateText. The menu opens the screens that
 * add remotes, schedules and IR extenders.
 */
package com.zentaria.irextender;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.preference.PreferenceFragment;
import android.view.Menu;
import android.view.MenuItem;

import com.zentaria.irextender.db.SelectIRExtenderActivity;
import com.zentaria.irextender.db.SelectLocalRemoteActivity;
import com.zentaria.irextender.service.checkMQTT;
import com.zentaria.irextender.service.connectMQTT;
import com.zentaria.irextender.service.updateText;
import com.zentaria.irextender.settings.Display_Tutorial;
import com.zentaria.sample.Connection;
import com.zentaria.sample.Connections;

/**
 * The start: the list of saved remotes, the connections to the WAN broker and to the saved IR
 * extenders, and a menu to the screens that add remotes, schedules and IR extenders.
 */
public class MainActivity extends Activity implements updateText {

    private checkMQTT connectionReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // After recreation the fragment manager restores the fragment itself; replacing it again
        // would throw that restored one away.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction()
                    .replace(R.id.container, new SelectLocalRemoteActivity()).commit();
        }
        // Registered here and unregistered in onDestroy; IR_SmartConfig registers its own receiver
        // with the same filter.
        connectionReceiver = new checkMQTT(this);
        registerReceiver(connectionReceiver, connectionActions());
        // Callers come back here with CLEAR_TOP: connect only once per process.
        if (GlobalVariable.clientHandle_WAN == null) {
            startConnections();
        }
        // Shows the count at once, before any broadcast arrives.
        updateConnectionStatusText();
        new Display_Tutorial().showTutorial(this, "MainActivity");
    }

    /** The four broadcasts about the MQTT connections, for checkMQTT. */
    static IntentFilter connectionActions() {
        // ActionListener sends the success and failure broadcasts, and MqttCallbackHandler sends
        // the lost one.
        IntentFilter filter = new IntentFilter();
        filter.addAction(GlobalVariable.INTENT_CONNECTION_SUCCESS);
        filter.addAction(GlobalVariable.INTENT_CONNECTION_FAILED);
        filter.addAction(GlobalVariable.INTENT_CONNECTION_LOST);
        filter.addAction(GlobalVariable.INTENT_CONNECTION_NOT);
        return filter;
    }

    /** The connections wait for the broker's answer, so they are made off the main thread. */
    private void startConnections() {
        // One FoolProof is shared by every LAN connect in this run.
        final FoolProof fp = new FoolProof();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The WAN broker is asked first, then each saved connection in the map's unordered
                // sequence, one after another on this single thread.
                connectMQTT.initializeWAN(getApplicationContext(), false);
                for (Connection c : Connections.getInstance(getApplicationContext()).getConnections().values()) {
                    connectMQTT.initializeLAN(getApplicationContext(), c, fp);
                }
            }
        }).start();
    }

    @Override
    public void updateConnectionStatusText() {
        // Counts only connections that are both CONNECTED and of type LAN, so the WAN broker does
        // not count; for example, three saved boards with one of them up shows 1.
        int connected = 0;
        for (Connection c : Connections.getInstance(this).getConnections().values()) {
            if (c.isConnected() && c.getConnectionType() == Connection.ConnectionType.LAN) connected++;
        }
        getActionBar().setSubtitle(getString(R.string.irextender_connected, connected));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.home, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_add_remote:
                // The same picker serves two purposes, told apart by "IR_List": 2 for adding a
                // remote and 1 for a schedule.
                startActivity(new Intent(this, SelectIRExtenderActivity.class).putExtra("IR_List", 2));
                return true;
            case R.id.menu_schedule:
                startActivity(new Intent(this, SelectIRExtenderActivity.class).putExtra("IR_List", 1));
                return true;
            case R.id.menu_wizard:
                startActivity(new Intent(this, Fragment_ir_start_wizard.class));
                return true;
            case R.id.menu_ir_extender:
                startActivity(new Intent(this, IR_SmartConfig.class));
                return true;
            case R.id.menu_settings:
                // Put on the back stack so that Back returns to the remote list instead of closing
                // this screen.
                getFragmentManager().beginTransaction()
                        .replace(R.id.container, new SettingsFragment()).addToBackStack(null).commit();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(connectionReceiver);
        super.onDestroy();
    }

    /** The app's settings: whether the tutorial shows. */
    public static class SettingsFragment extends PreferenceFragment {
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.layout.settings_preference);
        }
    }
}
