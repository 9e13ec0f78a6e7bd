package com.zentaria.irextender.db;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import com.zentaria.irextender.GlobalVariable;
import com.zentaria.irextender.KeyModifyActivity;
import com.zentaria.irextender.MainActivity;
import com.zentaria.irextender.R;
import com.zentaria.irextender.StandIns;

import java.util.concurrent.CountDownLatch;
import java.util.function.Predicate;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AddTvRemoteTest {

    @Before
    public void setUp() throws Exception {
        StandIns.start();
        StandIns.host();
    }

    /**
     * Polls for up to 10 s; the one-element array lets the lambda store the intent, because
     * getNextStartedActivity removes it from the queue and a second call would not return it.
     */
    static Intent next(Activity a) throws Exception {
        Intent[] in = new Intent[1];
        StandIns.idleUntil(() -> (in[0] = shadowOf(a).getNextStartedActivity()) != null, 10000);
        assertNotNull(in[0]);
        return in[0];
    }

    /** Taps the row of the list whose text view `id` shows `text`. */
    static void tapRow(ListView list, int id, String text) throws Exception {
        // Waits for a non-empty adapter before laying out rows; an empty list would otherwise end
        // in the not-in-list error at once.
        assertTrue(StandIns.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0, 10000));
        // populateItems makes the adapter's rows exist as child views, so findViewById can read
        // their text.
        shadowOf(list).populateItems();
        for (int i = 0; i < list.getChildCount(); i++) {
            if (((TextView) list.getChildAt(i).findViewById(id)).getText().toString().equals(text)) {
                // The row's index serves as both position and id.
                list.performItemClick(list.getChildAt(i), i, i);
                return;
            }
        }
        throw new AssertionError(text + " not in the list");
    }

    static SearchView search(View v) {
        // Depth-first: children are searched before the view itself, and the first SearchView
        // found is returned, or null if none.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            SearchView s = search(((ViewGroup) v).getChildAt(i));
            if (s != null) return s;
        }
        return v instanceof SearchView ? (SearchView) v : null;
    }

    /** Home, "add a remote", the first board (127.0.0.2) once both are connected: the device list. */
    static SelectDeviceActivity openDevices() throws Exception {
        // Both boards must be connected first; connectBoards throws after 20 s otherwise.
        StandIns.connectBoards();
        Activity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(home).clickMenuItem(R.id.menu_add_remote);
        SelectIRExtenderActivity boards = Robolectric.buildActivity(SelectIRExtenderActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        ListView rows = boards.getListView();
        shadowOf(rows).populateItems();
        int b1 = rows.getItemAtPosition(0).toString().contains("127.0.0.2") ? 0 : 1;
        rows.performItemClick(rows.getChildAt(b1), b1, b1);
        return Robolectric.buildActivity(SelectDeviceActivity.class, next(boards)).setup().get();
    }

    static boolean board(Predicate<String> says) throws Exception {
        // A log read that throws counts as false, so polling continues for up to 10 s.
        return StandIns.idleUntil(() -> { try { return says.test(StandIns.boardLog()); } catch (Exception e) { return false; } }, 10000);
    }

    static void ok(AlertDialog dialog) {
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs what the click posted, such as the next dialog.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void addsATvRemoteWithALearnedKey() throws Exception {
        SelectDeviceActivity devices = openDevices();
        tapRow(devices.getListView(), R.id.deviceName, "TV");
        SelectBrandActivity brands = Robolectric.buildActivity(SelectBrandActivity.class, next(devices)).setup().get();
        ListView brandList = brands.getListView();
        // TV has three brands in the stub data; the wait lets the list load.
        assertTrue(StandIns.idleUntil(() -> brandList.getAdapter() != null && brandList.getAdapter().getCount() == 3, 10000));
        // the search finds a brand; a name not there gives an empty list
        SearchView search = search(brands.getWindow().getDecorView());
        // The query field is found by the platform id search_src_text and focused before queries
        // are set; setQuery with submit false only filters.
        search.findViewById(brands.getResources().getIdentifier("android:id/search_src_text", null, null)).requestFocus();
        search.setQuery("zzz", false);
        // No brand matches "zzz", so the filtered adapter is empty; "acm" then narrows the list to
        // ACME.
        assertEquals(0, brandList.getAdapter().getCount());
        search.setQuery("acm", false);
        tapRow(brandList, R.id.brandName, "ACME");
        SelectCodesetActivity codesets = Robolectric.buildActivity(SelectCodesetActivity.class, next(brands)).setup().get();
        tapRow(codesets.getListView(), R.id.codeNum, "1101");
        ActivityController<SelectKeyActivity_UI> remoteCtl = Robolectric.buildActivity(SelectKeyActivity_UI.class, next(codesets)).setup();
        SelectKeyActivity_UI remote = remoteCtl.get();
        assertTrue(StandIns.idleUntil(() -> remote.findViewById(R.id.remote_power) != null, 10000));
        View power = remote.findViewById(R.id.remote_power);
        power.performClick();
        // This exact string is the board stub's entry for power in code set 1101.
        assertTrue(board(log -> log.contains("IR " + StandIns.BOARD_1 + " 2654AB550B0B0B200B200B0B0B200B200B0B0B200B200B0B0B0B0B200B200B200B200B200B200B0B")));

        // a long press re-learns the key: learn, try, save
        power.performLongClick();
        // The long press starts KeyModifyActivity; the remote is paused while the learning screen
        // covers it.
        Intent learn = next(remote);
        remoteCtl.pause();
        ActivityController<KeyModifyActivity> modifyCtl = Robolectric.buildActivity(KeyModifyActivity.class, learn).setup();
        ok(ShadowAlertDialog.getLatestAlertDialog());
        // Waits for the board stub to log a learn request for board 1.
        assertTrue(board(log -> log.contains("LEARN " + StandIns.BOARD_1 + " 24")));
        AlertDialog result = ShadowAlertDialog.getLatestAlertDialog();
        // Waits up to 20 s for a new dialog, the learning result, to replace the one that was
        // latest when learning began.
        assertTrue(StandIns.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != result, 20000));
        // Item 0 of the result dialog is the try, whose send is checked below, and item 2 is the
        // save, which sets the result intent read next.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        Intent learned = shadowOf(modifyCtl.get()).getResultIntent();
        // The learned code is the learningIRdata value inside the learningMap HashMap extra.
        String code = ((java.util.HashMap<?, ?>) learned.getSerializableExtra("learningMap")).get("learningIRdata").toString();
        // The trailing "\n" matches the code as a whole log line.
        assertTrue(board(log -> log.contains("IR " + StandIns.BOARD_1 + " " + code + "\n"))); // by the try
        modifyCtl.pause();
        // The result is delivered against the learn intent and the remote is resumed, so the power
        // key should now send the learned code.
        shadowOf(remote).receiveResult(learn, Activity.RESULT_OK, learned);
        remoteCtl.resume();
        // The number of pieces split by the code before the press; a larger number afterwards
        // means one more send.
        int sent = StandIns.boardLog().split(code).length;
        power.performClick();
        assertTrue(board(log -> log.split(code).length > sent));

        // saved under a name: an empty or taken name is refused
        SQLiteDatabase db = new DBHelper(remote).getWritableDatabase();
        // A saved remote named Den on board 1 makes "Den" a taken name.
        db.execSQL("INSERT INTO " + GlobalVariable.REMOTE_TABLE + " (RemoteName, DeviceID, BoardMAC) VALUES ('Den', 1, '" + StandIns.BOARD_1 + "')");
        // the Den's learned POWER, and one left over from an earlier remote of the new name
        db.execSQL("INSERT INTO " + GlobalVariable.MODIFY_IRdata_TABLE + " (RemoteName, KeyID, IRdataID, IRdata) VALUES ('Den', 1, 0, '25DEN'), ('Living room TV', 1, 0, '25OLD')");
        shadowOf(remote).clickMenuItem(R.id.menu_save);
        ok(ShadowAlertDialog.getLatestAlertDialog());
        AlertDialog naming = ShadowAlertDialog.getLatestAlertDialog();
        TextView name = (TextView) naming.findViewById(R.id.remoteName);
        // OK with the name field empty gives the cannot_be_null toast, and the same dialog object
        // is reused for the next tries.
        ok(naming);
        assertEquals(remote.getString(R.string.cannot_be_null), ShadowToast.getTextOfLatestToast());
        name.setText("Den");
        ok(naming);
        assertEquals(remote.getString(R.string.cannot_repeat), ShadowToast.getTextOfLatestToast());
        name.setText("Living room TV");
        ok(naming);
        MainActivity list = Robolectric.buildActivity(MainActivity.class, next(remote)).setup().get();
        // The subtitle is expected to be formatted with two connected boards.
        assertEquals(list.getString(R.string.irextender_connected, 2), list.getActionBar().getSubtitle());
        ListView saved = (ListView) list.findViewById(android.R.id.list);
        // Den and the new Living room TV make two saved remotes.
        assertTrue(StandIns.idleUntil(() -> saved.getAdapter() != null && saved.getAdapter().getCount() == 2, 5000));
        Cursor keys = db.rawQuery("SELECT RemoteName, IRdata FROM " + GlobalVariable.MODIFY_IRdata_TABLE + " WHERE KeyID = 1 ORDER BY RemoteName", null);
        assertTrue(keys.moveToFirst());
        // Den's learned code is kept as it was inserted.
        assertEquals("Den 25DEN", keys.getString(0) + " " + keys.getString(1));
        assertTrue(keys.moveToNext());
        // The new name's first KeyID 1 row holds the freshly learned code, not the leftover 25OLD.
        assertEquals("Living room TV " + code, keys.getString(0) + " " + keys.getString(1));
    }

    /** The device, brand and code set lists, rotated or closed while they load, close their progress dialog. */
    @Test
    public void listsClosedWhileLoadingCloseTheirDialog() throws Exception {
        CountDownLatch loading = new CountDownLatch(1);
        // The queued task blocks on the latch, and the serial executor runs one task at a time, so
        // any loading task the screens queue there cannot run and each list stays loading.
        AsyncTask.SERIAL_EXECUTOR.execute(() -> { try { loading.await(); } catch (InterruptedException e) { } });
        // The brand list gets deviceId as a String, while the device and code set lists get an int
        // deviceId and brandId 101.
        Intent codes = new Intent().putExtra("deviceId", 1).putExtra("brandId", 101), brands = new Intent().putExtra("deviceId", "1");
        try {
            for (Class<? extends Activity> screen : java.util.List.of(SelectDeviceActivity.class, SelectBrandActivity.class, SelectCodesetActivity.class)) {
                ActivityController<?> list = Robolectric.buildActivity(screen, screen == SelectBrandActivity.class ? brands : codes).setup();
                // The latest dialog after setup is taken to be this screen's progress dialog.
                Dialog progress = ShadowDialog.getLatestDialog();
                assertTrue(progress.isShowing());
                list.pause().stop().destroy();
                assertFalse(progress.isShowing());
            }
        } finally {
            // The latch is released in finally, even when an assertion fails, so the executor does
            // not stay blocked for later tests.
            loading.countDown();
        }
        // Gives the released loading tasks a second to finish after their screens are gone.
        StandIns.idleUntil(() -> false, 1000);
    }
}
