package com.zentaria.irextender;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NewBoardTest {

    @Before
    public void setUp() throws Exception {
        StandIns.start();
        StandIns.host();
    }

    /** Wizard "add new": Wi-Fi is turned on, the networks are listed strongest first, the password goes to the new board, which is then found. */
    @Test
    public void handsTheWiFiToANewBoardAndFindsIt() throws Exception {

        Activity wizard = Robolectric.buildActivity(Fragment_ir_start_wizard.class).setup().get();
        wizard.findViewById(R.id.button_wizard_add_new).performClick();
        ActivityController<IR_ScanWiFi> screen = Robolectric.buildActivity(IR_ScanWiFi.class, shadowOf(wizard).getNextStartedActivity());
        // The WifiManager is reached through the activity before setup, so Wi-Fi state and scan
        // results are in place before onCreate runs.
        WifiManager wifi = (WifiManager) screen.get().getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(false);
        // Levels are in dBm, so -40 is stronger than -80 and Home must be listed first even though
        // it is added second.
        shadowOf(wifi).setScanResults(Arrays.asList(network("Neighbour", -80), network("Home", -40)));
        IR_ScanWiFi scan = screen.setup().get();
        // Wi-Fi was off when the screen started, so the dialog is confirmed and Wi-Fi must then be
        // on.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(wifi.isWifiEnabled());
        ListView networks = (ListView) scan.findViewById(R.id.list_view_wifi);
        assertTrue(StandIns.idleUntil(() -> networks.getAdapter() != null && networks.getAdapter().getCount() == 2, 8000));
        assertEquals("Home", networks.getAdapter().getItem(0));
        View pull = scan.findViewById(R.id.swipeContainer);
        // A downward drag from y 10 to y 1000 within 50 ms is a pull-to-refresh gesture, so the
        // layout must start refreshing.
        pull.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        pull.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_MOVE, 10, 1000, 0));
        assertTrue(((SwipeRefreshLayout) pull).isRefreshing());

        shadowOf(networks).performItemClick(0);
        AlertDialog password = ShadowAlertDialog.getLatestAlertDialog();
        EditText input = (EditText) password.findViewById(R.id.ed_pass);
        ((CheckBox) password.findViewById(R.id.cb_showpass)).setChecked(true);
        assertEquals(InputType.TYPE_CLASS_TEXT, input.getInputType());
        input.setText("secret pass");
        password.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();

        // The hand-over intent is taken first; pausing the screen must then unregister the scan
        // results receiver.
        Intent handOver = shadowOf(scan).getNextStartedActivity();
        screen.pause();
        assertFalse(scanReceiverLeft());
        IR_WiFiDirect direct = Robolectric.buildActivity(IR_WiFiDirect.class, handOver).setup().get();
        // IR_WiFiDirect finishes itself once the hand-over is done, and up to 15 s is allowed for
        // that.
        assertTrue(StandIns.idleUntil(direct::isFinishing, 15000));
        assertTrue(StandIns.boardLog().contains("WIFI ssid=Home password=secret pass"));
        // IR_SmartConfig is started from the intent IR_WiFiDirect left and must record the new
        // board's host and MAC in tMAC.
        Robolectric.buildActivity(IR_SmartConfig.class, shadowOf(direct).getNextStartedActivity()).setup();
        assertTrue(StandIns.idleUntil(() -> GlobalVariable.tMAC.contains("127.0.0.4-" + StandIns.NEW_BOARD), 15000));
    }

    /** Wi-Fi is off and the user leaves before turning it on. */
    @Test
    public void leavesBeforeTurningOnWiFi() {
        // Wi-Fi is turned off before setup, then the screen goes through its whole lifecycle
        // without the dialog being answered.
        ActivityController<IR_ScanWiFi> screen = Robolectric.buildActivity(IR_ScanWiFi.class);
        ((WifiManager) screen.get().getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(false);
        screen.setup().pause().stop().destroy();
        assertFalse(scanReceiverLeft());
    }

    /**
     * True while the application still has a receiver registered for scan results; the action
     * constant is deprecated, hence the suppression.
     */
    @SuppressWarnings("deprecation")
    private static boolean scanReceiverLeft() {
        return shadowOf(RuntimeEnvironment.getApplication()).hasReceiverForIntent(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
    }

    /**
     * Builds a WPA2 network with the given SSID and signal level in dBm.
     */
    private static ScanResult network(String ssid, int level) {
        ScanResult r = new ScanResult();
        r.SSID = ssid;
        r.level = level;
        r.capabilities = "[WPA2-PSK-CCMP]";
        return r;
    }
}
