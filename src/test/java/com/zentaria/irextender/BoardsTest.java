/*
 * Follows the path a user takes to find boards already on the network: the home menu, the start
 * wizard's add-existing button, then IR_SmartConfig built from the intent that button started.
 * Once two boards are connected, the test checks the shared count and MAC list in GlobalVariable
 * and the LAN connection for 127.0.0.2. It then checks the row label, the status text and the
 * temperature a board reports, a recycled row that has no temperature, and the connected count in
 * the home screen's subtitle.
 */
package com.zentaria.irextender;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zentaria.sample.Connection;
import com.zentaria.sample.Connections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BoardsTest {

    @Before
    public void setUp() throws Exception {
        StandIns.start();
        StandIns.host();
    }

    /** Home menu, the wizard's "add existing", then the IR extender list finds and connects both boards. */
    @Test
    public void findsTheBoardsOnTheLan() throws Exception {
        Activity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(home).clickMenuItem(R.id.menu_wizard);
        Activity wizard = Robolectric.buildActivity(Fragment_ir_start_wizard.class, shadowOf(home).getNextStartedActivity()).setup().get();
        wizard.findViewById(R.id.button_wizard_add_exist).performClick();
        Intent next = shadowOf(wizard).getNextStartedActivity();
        IR_SmartConfig list = Robolectric.buildActivity(IR_SmartConfig.class, next).setup().get();

        // Discovery and connecting run in the background, so up to 20 s is allowed for both boards
        // to connect.
        assertTrue(StandIns.idleUntil(() -> StandIns.connectedBoards(list) == 2, 20000));
        assertEquals(2, IR_SmartConfig.count);
        assertTrue(GlobalVariable.tMAC.contains("127.0.0.2-" + StandIns.BOARD_1));
        assertTrue(GlobalVariable.tMAC.contains("127.0.0.3-" + StandIns.BOARD_2));
        Connection board = Connections.getInstance(list).getConnection("tcp://127.0.0.2:15000CC3000");
        assertEquals(Connection.ConnectionType.LAN, board.getConnectionType());
        assertEquals(StandIns.BOARD_1, board.getClientHandleMAC());

        ListView rows = list.getListView();
        shadowOf(rows).populateItems();
        TextView title = (TextView) rows.getChildAt(0).findViewById(R.id.label);
        assertTrue(title.getText().toString().startsWith("IR Extender "));
        assertEquals(Color.BLACK, title.getCurrentTextColor());
        assertEquals("Client Connected", ((TextView) list.findViewById(R.id.textView_status)).getText().toString());
        // Waits until the first row's temperature view shows 26.
        assertTrue(StandIns.idleUntil(() -> "26".equals(((TextView) rows.getChildAt(0).findViewById(R.id.temperature)).getText().toString()), 5000));
        ((Connection) rows.getItemAtPosition(1)).setTmp(null);
        // Row 1's temperature is cleared, and its view is built by reusing row 0's view, which
        // already shows 26; the reused view must come back with an empty temperature, not the old
        // value.
        View recycled = list.getListAdapter().getView(1, rows.getChildAt(0), rows);
        assertEquals("", ((TextView) recycled.findViewById(R.id.temperature)).getText().toString());
        // The home activity is still alive and must update its subtitle to show 2 connected
        // boards.
        assertTrue(StandIns.idleUntil(() -> home.getString(R.string.irextender_connected, 2).equals(home.getActionBar().getSubtitle()), 5000));
    }
}
