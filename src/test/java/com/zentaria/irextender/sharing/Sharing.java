/*
 * Walks the app the way a user would to reach board 1's sharing list, seeds the remote tables it
 * shares, and reads what reached the broker. Four remotes are seeded for board 1: TV and aircon
 * rows linked by device, brand and code IDs, and two user-defined ones linked by remote name.
 * openList waits for WAN, taps board 1 and keeps the board screen in board, which reopenList
 * reuses. retained reads a topic with a plain Paho client.
 */
package com.zentaria.irextender.sharing;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.widget.ListAdapter;

import com.zentaria.irextender.FoolProof;
import com.zentaria.irextender.GlobalVariable;
import com.zentaria.irextender.IR_SmartConfig;
import com.zentaria.irextender.MainActivity;
import com.zentaria.irextender.R;
import com.zentaria.irextender.Remotes;
import com.zentaria.irextender.ShowIRextenderActivity;
import com.zentaria.irextender.StandIns;
import com.zentaria.sample.Connection;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

/** The user's way to board 1's sharing list, the remotes saved for it, and the broker's retained topics. */
final class Sharing {
    /**
     * Null until openList runs; ShareTest's reconnect step also clicks its menu.
     */
    static ShowIRextenderActivity board;

    static void seedRemotes() {
        // DeviceID 1, BrandID 10 and CodeNum 1001 are the keys the next four rows share; the IR
        // row's KeyID 1 names POWER.
        Remotes.row(GlobalVariable.REMOTE_TABLE, "RemoteName", "TV", "IsUserDefine", false, "BoardMAC", StandIns.BOARD_1, "DeviceID", 1, "BrandID", 10, "CodeNum", 1001);
        Remotes.row(GlobalVariable.DEVICE_TABLE, "DeviceID", 1, "DeviceName", "TV");
        Remotes.row(GlobalVariable.BRAND_TABLE, "BrandID", 10, "BrandName", "Sony");
        Remotes.row(GlobalVariable.KEY_TABLE, "KeyID", 1, "KeyName", "POWER");
        Remotes.row(GlobalVariable.IR_TABLE, "CodeNum", 1001, "KeyID", 1, "IRdataID", 11, "IRdata", "tv-power");
        // The aircon's code row lives in IR_AC_TABLE and carries power, mode, temperature, fan and
        // swing instead of a key alone.
        Remotes.row(GlobalVariable.REMOTE_TABLE, "RemoteName", "Aircon", "IsUserDefine", false, "BoardMAC", StandIns.BOARD_1, "DeviceID", 0, "BrandID", 20, "CodeNum", 2002);
        Remotes.row(GlobalVariable.DEVICE_TABLE, "DeviceID", 0, "DeviceName", "Air Conditioner");
        Remotes.row(GlobalVariable.BRAND_TABLE, "BrandID", 20, "BrandName", "Daikin");
        Remotes.row(GlobalVariable.IR_AC_TABLE, "CodeNum", 2002, "KeyID", 1, "stPower", true, "stMode", "COOL", "stTemp", 25, "stFan", "LOW", "stSwing", false, "IRdata", "ac-cool-25");
        // User-defined remotes have zero BrandID and CodeNum and negative DeviceIDs, and their
        // code rows are matched by RemoteName.
        Remotes.row(GlobalVariable.REMOTE_TABLE, "RemoteName", "My AV", "IsUserDefine", true, "BoardMAC", StandIns.BOARD_1, "DeviceID", -2, "BrandID", 0, "CodeNum", 0);
        Remotes.row(GlobalVariable.USERDEFINE_AV_TABLE, "RemoteName", "My AV", "KeyName", "k1", "IRdata", "av-learned");
        Remotes.row(GlobalVariable.REMOTE_TABLE, "RemoteName", "My AC", "IsUserDefine", true, "BoardMAC", StandIns.BOARD_1, "DeviceID", -1, "BrandID", 0, "CodeNum", 0);
        Remotes.row(GlobalVariable.USERDEFINE_AC_TABLE, "RemoteName", "My AC", "ModeName", "Night", "stPower", true, "stMode", "HEAT", "stTemp", 22, "stFan", "MID", "stSwing", true, "IRdata", "ac-night");
    }

    /** Home (WAN up), the IR extender list, a tap on board 1, its share menu. */
    static ActivityController<ShowSharingList> openList() throws Exception {
        // As on a phone, where the broker's answer comes after the screen is up (it registers its receiver in
        // onResume): a screen's background work starts when the main looper next runs.
        ShadowPausedAsyncTask.overrideExecutor(task -> new Handler(Looper.getMainLooper()).post(() -> AsyncTask.THREAD_POOL_EXECUTOR.execute(task)));
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        FoolProof fp = new FoolProof();
        // Failing here names the cause instead of leaving a later timeout.
        if (!StandIns.idleUntil(() -> fp.isconnect_WAN(home), 20000)) throw new AssertionError("no WAN");
        IR_SmartConfig boards = StandIns.connectBoards();
        ListAdapter rows = boards.getListAdapter();
        // The scan has no upper bound, so board 1 must be among the rows.
        int pos = 0;
        while (!StandIns.BOARD_1.equals(((Connection) rows.getItem(pos)).getClientHandleMAC())) pos++;
        shadowOf(boards.getListView()).performItemClick(pos);
        // Robolectric only records started intents, so the board screen is built from the one the
        // tap started.
        board = Robolectric.buildActivity(ShowIRextenderActivity.class, shadowOf(boards).getNextStartedActivity()).setup().get();
        return reopenList();
    }

    static ActivityController<ShowSharingList> reopenList() throws Exception {
        shadowOf(board).clickMenuItem(R.id.menu_sharing);
        ActivityController<ShowSharingList> list = Robolectric.buildActivity(ShowSharingList.class, shadowOf(board).getNextStartedActivity()).setup();
        // With the executor override from openList, the adapter is set only after setup returns,
        // so it is waited for.
        if (!StandIns.idleUntil(() -> list.get().getListAdapter() != null, 10000)) throw new AssertionError("no list");
        return list;
    }

    /** The retained message of a topic on the WAN broker, or null. */
    static String retained(String topic) throws Exception {
        MqttClient client = new MqttClient("tcp://127.0.0.1:1883", MqttClient.generateClientId(), null);
        // Capacity one: offer drops every message after the first.
        BlockingQueue<String> got = new ArrayBlockingQueue<String>(1);
        client.connect();
        // A retained message is delivered right after subscribing.
        client.subscribe(topic, (t, m) -> got.offer(new String(m.getPayload())));
        // Null when nothing arrives within two seconds.
        String payload = got.poll(2, TimeUnit.SECONDS);
        client.disconnect();
        return payload;
    }
}
