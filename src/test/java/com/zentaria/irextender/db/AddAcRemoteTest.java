/*
 * Walks the add-remote flow for the air-conditioner code set 2001 on board 1. It presses the AC
 * panel's controls and finds which stored code each press sent, by matching the board log against
 * stubs/irdata.json. It then forces the app's MQTT client off board 1's broker and checks that one
 * press reconnects and sends. Finally it saves the remote and reads it back through the home list
 * and a join over the remote, device and AC key tables. press and status read ac and codes, so
 * both must be set before the first press.
 */
package com.zentaria.irextender.db;

import android.database.Cursor;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zentaria.irextender.GlobalVariable;
import com.zentaria.irextender.MainActivity;
import com.zentaria.irextender.R;
import com.zentaria.irextender.StandIns;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.nio.file.Files;
import java.nio.file.Paths;

import static com.zentaria.irextender.db.AddTvRemoteTest.board;
import static com.zentaria.irextender.db.AddTvRemoteTest.next;
import static com.zentaria.irextender.db.AddTvRemoteTest.ok;
import static com.zentaria.irextender.db.AddTvRemoteTest.openDevices;
import static com.zentaria.irextender.db.AddTvRemoteTest.tapRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AddAcRemoteTest {

    /**
     * The opened AC panel, assigned in the test and read by press and status.
     */
    SelectAirConditionerActivity ac;
    /**
     * The keys_ac "2001" array from irdata.json; press returns a 1-based index into it.
     */
    JSONArray codes;

    @Before
    public void setUp() throws Exception {
        StandIns.start();
        StandIns.host();
    }

    /** Presses a control (touched first where a touch toggles or cycles it); returns the stored key the board got. */
    int press(int id, boolean touch) throws Exception {
        View v = ac.findViewById(id);
        // An ACTION_DOWN at (0,0) with zero times is dispatched before the click, for controls
        // whose state changes on touch.
        if (touch) v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        // Splitting on "\nIR " gives one more piece than there are IR lines after the first line,
        // so a higher count after the click means a new IR line arrived.
        int before = StandIns.boardLog().split("\nIR ").length;
        v.performClick();
        // The wait also requires ac.canPublish to be true, so the next press does not begin before
        // the panel allows publishing again.
        assertTrue(board(log -> log.split("\nIR ").length > before && ac.canPublish));
        // After splitting on board 1's prefix, the last piece starts with the code most recently
        // sent to that board.
        String[] lines = StandIns.boardLog().split("\nIR " + StandIns.BOARD_1 + " ");
        for (int i = 0; i < codes.length(); i++) {
            // The trailing "\n" makes only the exact code match, not a longer code that begins
            // with a stored one; the first stored code returns 1.
            if (lines[lines.length - 1].startsWith(codes.getJSONObject(i).getString("irData") + "\n")) return i + 1;
        }
        throw new AssertionError("not a stored code to the board");
    }

    String status() {
        String s = "";
        // Power, mode, fan, swing and temperature texts are joined with spaces and trimmed, giving
        // for example "ON COOL HI OFF 24".
        for (int id : new int[] { R.id.ac_status_power, R.id.ac_status_mode, R.id.ac_status_fan, R.id.ac_status_swing, R.id.ac_status_temp })
            s += ((TextView) ac.findViewById(id)).getText() + " ";
        return s.trim();
    }

    @Test
    public void addsAnAirConditionerRemote() throws Exception {
        codes = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/irdata.json")), "UTF-8")).getJSONObject("keys_ac").getJSONArray("2001");
        SelectDeviceActivity devices = openDevices();
        tapRow(devices.getListView(), R.id.deviceId, "0");
        SelectBrandActivity brands = Robolectric.buildActivity(SelectBrandActivity.class, next(devices)).setup().get();
        tapRow(brands.getListView(), R.id.brandName, "ACME");
        SelectCodesetActivity codesets = Robolectric.buildActivity(SelectCodesetActivity.class, next(brands)).setup().get();
        tapRow(codesets.getListView(), R.id.codeNum, "2001");
        ac = Robolectric.buildActivity(SelectAirConditionerActivity.class, next(codesets)).setup().get();
        // The panel's key list must be loaded before any press can be matched.
        assertTrue(StandIns.idleUntil(() -> ac.currentRemote.ackeyList != null, 10000));

        // each control sends the stored code nearest to the panel, and the status row shows it
        String sent = press(R.id.ac_power, true) + " " + press(R.id.ac_power, true) + " " + press(R.id.ac_temp_up, false) + " " + press(R.id.ac_temp_down, false)
                + " " + press(R.id.ac_swing, true) + " " + press(R.id.ac_mode, true) + " " + press(R.id.ac_mode, true);
        for (int i = 0; i < 4; i++) sent += " " + press(R.id.ac_temp_down, false);
        sent += " " + press(R.id.ac_mode, true) + " " + press(R.id.ac_fan, true);
        // Thirteen presses, each a 1-based index into the 2001 array, in the order pressed.
        assertEquals("1 28 15 28 14 14 25 13 24 11 23 10 17", sent);
        assertEquals("ON COOL HI OFF 24", status());
        // the board's broker drops the app's client: a press while it is down connects it again and sends
        new MqttClient("tcp://127.0.0.2:15000", GlobalVariable.selectedHostID, new MemoryPersistence()).connect();
        assertTrue(StandIns.idleUntil(() -> !ac.currentClientStatus.isConnected(), 10000));
        press(R.id.ac_temp_up, false);
        // press has already waited for the new IR line, so by now the client must be connected
        // again.
        assertTrue(ac.currentClientStatus.isConnected());

        shadowOf(ac).clickMenuItem(R.id.menu_save);
        // The first OK confirms the save; the name is then typed into the naming dialog's
        // remoteName field before its own OK.
        ok(ShadowAlertDialog.getLatestAlertDialog());
        ((TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.remoteName)).setText("Bedroom AC");
        ok(ShadowAlertDialog.getLatestAlertDialog());
        ListView saved = (ListView) Robolectric.buildActivity(MainActivity.class, next(ac)).setup().get().findViewById(android.R.id.list);
        assertTrue(StandIns.idleUntil(() -> saved.getAdapter() != null && saved.getAdapter().getCount() == 1, 5000));
        assertEquals("Bedroom AC", ((java.util.Map<?, ?>) saved.getAdapter().getItem(0)).get(GlobalVariable.REMOTE_NAME));
        // With one remote saved, COUNT(*) is the number of AC key rows for its CodeNum: 31 for
        // 2001, next to the board MAC and the device name.
        Cursor c = new DBHelper(ac).getReadableDatabase().rawQuery("SELECT r.BoardMAC, d.DeviceName, COUNT(*) FROM " + GlobalVariable.REMOTE_TABLE
                + " r JOIN " + GlobalVariable.DEVICE_TABLE + " d ON d.DeviceID = r.DeviceID JOIN " + GlobalVariable.IR_AC_TABLE + " k ON k.CodeNum = r.CodeNum", null);
        assertTrue(c.moveToFirst());
        assertEquals(StandIns.BOARD_1 + " Air Conditioner 31", c.getString(0) + " " + c.getString(1) + " " + c.getInt(2));
    }
}
