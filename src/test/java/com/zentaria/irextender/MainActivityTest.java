/*
 * Starts the home screen with one remote stored and checks its list, the device count text, and
 * the subtitle, which shows 0 connected boards because this test connects none. It then builds a
 * second home screen while its list load is held back, destroys it, and runs the load afterwards.
 */
package com.zentaria.irextender;

import android.content.ContentValues;
import android.widget.ListView;
import android.widget.TextView;

import com.zentaria.irextender.db.DBHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void setUp() throws Exception {
        StandIns.start();
        StandIns.host();
    }

    @Test
    public void startsAndListsTheStoredRemotes() throws Exception {
        ContentValues remote = new ContentValues();
        remote.put("RemoteName", "Living room TV");
        remote.put("DeviceID", 1);
        remote.put("BoardMAC", StandIns.BOARD_1);
        new DBHelper(RuntimeEnvironment.getApplication()).getWritableDatabase().insert(GlobalVariable.REMOTE_TABLE, null, remote);

        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView list = (ListView) home.findViewById(android.R.id.list);
        assertTrue(StandIns.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1, 5000));
        // The count text joins the number of rows with the device_found string, here 1 for the
        // single stored remote.
        assertEquals("1" + home.getString(R.string.device_found),
                ((TextView) home.findViewById(R.id.tx_device_count)).getText().toString());
        assertEquals("Living room TV", ((java.util.Map<?, ?>) list.getAdapter().getItem(0)).get(GlobalVariable.REMOTE_NAME));
        assertTrue(StandIns.idleUntil(() -> home.getString(R.string.irextender_connected, 0).equals(home.getActionBar().getSubtitle()), 10000));

        // Left while the list still loads: the load ends on a detached list.
        List<Runnable> loads = new ArrayList<Runnable>();
        // Background tasks are queued in loads instead of running, so the activity can be built
        // and destroyed before its list load has done anything.
        ShadowPausedAsyncTask.overrideExecutor(loads::add);
        Robolectric.buildActivity(MainActivity.class).setup().pause().stop().destroy();
        // Runs the held loads after destroy and idles the main looper so their results reach the
        // destroyed activity; the test passes if nothing throws.
        loads.forEach(Runnable::run);
        ShadowLooper.idleMainLooper();
    }
}
