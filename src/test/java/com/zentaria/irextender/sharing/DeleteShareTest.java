package com.zentaria.irextender.sharing;

import android.app.AlertDialog;
import android.widget.ListView;
import android.widget.TextView;

import com.zentaria.irextender.R;
import com.zentaria.irextender.StandIns;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DeleteShareTest {
    /**
     * Built from IRDevices/, then board 1's MAC, then /User.
     */
    static final String TOPIC = "IRDevices/" + StandIns.BOARD_1 + "/User";

    @Before
    public void setUp() throws Exception {
        StandIns.start();
        StandIns.host();
    }

    /** The board's shares listed from the broker; a long press, Delete, OK takes one off. */
    @Test
    public void listsAndDeletesShares() throws Exception {
        // A null persistence argument makes Paho keep no stored state for this short-lived client.
        MqttClient other = new MqttClient("tcp://127.0.0.1:1883", MqttClient.generateClientId(), null);
        other.connect();
        // QoS 0 with retained set to true, so the broker keeps the message for the list screen
        // that subscribes afterwards.
        other.publish(TOPIC, "Kitchen;Guests;Office".getBytes(), 0, true);
        other.disconnect();
        ActivityController<ShowSharingList> screen = Sharing.openList();
        assertEquals("[Kitchen, Guests, Office]", names(screen.get().getListView()));

        ListView list = screen.get().getListView();
        // Calls the list's own long-press listener for row 1, which holds Guests.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(1), 1, 1);
        // Item 1 of the long-press menu opens the confirmation dialog, whose title is checked
        // next.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(screen.get().getString(R.string.delete_sharing), shadowOf(ask).getTitle().toString());
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        // Polls up to 10 s for the list to shrink to two rows.
        assertTrue(StandIns.idleUntil(() -> screen.get().getListAdapter() != null && screen.get().getListAdapter().getCount() == 2, 10000));
        assertEquals("[Kitchen, Office]", names(screen.get().getListView()));
        // The retained payload must now hold the other two names joined by a semicolon.
        assertEquals("Kitchen;Office", Sharing.retained(TOPIC));
    }

    private static String names(ListView list) {
        // populateItems creates the row views, so getChildCount and getChildAt reach every row.
        shadowOf(list).populateItems();
        java.util.List<String> names = new java.util.ArrayList<String>();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.SharingName)).getText().toString());
        }
        // List.toString gives the bracketed, comma-separated form the assertions compare against.
        return names.toString();
    }
}
