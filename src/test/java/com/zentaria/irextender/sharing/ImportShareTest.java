/*
 * Checks that downloading a share brings back every kind of remote. importsEveryRemoteOfAShare
 * seeds remotes and enters a share named Holiday home, then empties nine user tables so the phone
 * has none of those remotes. It downloads the share and checks the home list and the table rows
 * for a TV, an air conditioner, and user-defined AV and AC remotes. A second download, while those
 * names exist, must store copies ending in _v2 without doubling the AC code rows.
 * readsARemoteWithoutBoardMacOrBrand sends one Remote through its JSON conversion and back.
 */
package com.zentaria.irextender.sharing;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.ListView;

import com.zentaria.irextender.MainActivity;
import com.zentaria.irextender.StandIns;
import com.zentaria.irextender.db.DBHelper;
import com.zentaria.irextender.db.Remote;
import com.zentaria.irextender.db.RemoteKey;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ImportShareTest {
    /**
     * Assigned inside the test once the share exists; rows reads through it, so it must be set
     * before rows is called.
     */
    SQLiteDatabase db;

    @Before
    public void setUp() throws Exception {
        StandIns.start();
        StandIns.host();
    }

    /** A share made here, downloaded on a phone without its remotes, then again where the names are taken. */
    @Test
    public void importsEveryRemoteOfAShare() throws Exception {
        Sharing.seedRemotes();
        ActivityController<ShowSharingList> screen = Sharing.openList();
        ShareTest.enter(screen.get(), "Holiday home");
        // Waits up to 10 s for the list to get an adapter before the tables are emptied.
        assertTrue(StandIns.idleUntil(() -> screen.get().getListAdapter() != null, 10000));
        db = new DBHelper(RuntimeEnvironment.getApplication()).getWritableDatabase();
        for (String table : new String[]{"remote", "device", "brand", "codeset", "key", "irdata", "irdata_ac", "av_userdefine", "ac_userdefine"}) {
            // Each name becomes the table fox_user_ plus that name; a null selection deletes all
            // of its rows.
            db.delete("fox_user_" + table, null, null); // a phone without these remotes
        }

        // download returns the home screen that starts once the share's remotes are stored.
        MainActivity home = download(screen);
        ListView remotes = (ListView) home.findViewById(android.R.id.list);
        // Four rows are expected on home, one for each remote in the share.
        assertTrue(StandIns.idleUntil(() -> remotes.getAdapter() != null && remotes.getAdapter().getCount() == 4, 5000));
        assertEquals("TV|Aircon|My AV|My AC", rows("SELECT RemoteName FROM fox_user_remote WHERE BoardMAC = ?", StandIns.BOARD_1));
        assertEquals("tv-power", rows("SELECT IRdata FROM fox_user_irdata WHERE CodeNum = ?", "1001"));
        // SQLite's || operator joins mode, temperature and IR data with spaces, so one string
        // checks three columns.
        assertEquals("COOL 25 ac-cool-25", rows("SELECT stMode || ' ' || stTemp || ' ' || IRdata FROM fox_user_irdata_ac WHERE CodeNum = ?", "2002"));
        assertEquals("av-learned", rows("SELECT IRdata FROM fox_user_av_userdefine WHERE RemoteName = ?", "My AV"));
        assertEquals("Night 22 ac-night", rows("SELECT ModeName || ' ' || stTemp || ' ' || IRdata FROM fox_user_ac_userdefine WHERE RemoteName = ?", "My AC"));

        // A second download into the same tables, from a fresh share list.
        download(Sharing.reopenList());
        // The taken names come back with _v2 added, and one query checks all four.
        assertEquals("TV_v2|Aircon_v2|My AV_v2|My AC_v2", rows("SELECT RemoteName FROM fox_user_remote WHERE RemoteName LIKE ?", "%v2"));
        // Still a single value for code 2002; a second copy of the row would appear as two values
        // joined by |.
        assertEquals("COOL 25 ac-cool-25", rows("SELECT stMode || ' ' || stTemp || ' ' || IRdata FROM fox_user_irdata_ac WHERE CodeNum = ?", "2002"));
        assertEquals("Night 22 ac-night", rows("SELECT ModeName || ' ' || stTemp || ' ' || IRdata FROM fox_user_ac_userdefine WHERE RemoteName = ?", "My AC_v2"));
    }

    /** A remote without board MAC or brand name, which the share leaves out, comes back with its type and keys. */
    @Test
    public void readsARemoteWithoutBoardMacOrBrand() {
        // Only Name, DeviceID and one blank AV key are set; the board MAC and brand name are left
        // unset.
        Remote tv = new Remote();
        tv.Name = "TV";
        tv.DeviceID = 1;
        tv.avkeyList.add(new RemoteKey());
        Remote read = Remote.JSONObjectConvert2Remote(tv.Convert2JSONObject());
        assertEquals(1, read.DeviceID);
        assertEquals(1, read.avkeyList.size());
    }

    /** Taps the share, OK to download; the app goes home when the remotes are stored. */
    private static MainActivity download(ActivityController<ShowSharingList> screen) throws Exception {
        // Taps the last row of the list, where the test expects the share it entered.
        shadowOf(screen.get().getListView()).performItemClick(screen.get().getListAdapter().getCount() - 1);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The share screen must finish within 10 s once the download is done.
        assertTrue(StandIns.idleUntil(() -> screen.get().isFinishing(), 10000));
        Intent next = shadowOf(screen.get()).getNextStartedActivity();
        // The intent it started must lead to MainActivity, which is then built and set up.
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(MainActivity.class, next).setup().get();
    }

    private String rows(String sql, String arg) {
        // arg is bound to the single ? placeholder in sql.
        Cursor c = db.rawQuery(sql, new String[]{arg});
        StringBuilder all = new StringBuilder();
        while (c.moveToNext()) all.append(all.length() > 0 ? "|" : "").append(c.getString(0));
        c.close();
        return all.toString();
    }
}
