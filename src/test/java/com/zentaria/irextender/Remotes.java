package com.zentaria.irextender;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zentaria.irextender.db.DBHelper;
import com.zentaria.irextender.db.SelectBrandActivity;
import com.zentaria.irextender.db.SelectDeviceActivity;
import com.zentaria.irextender.db.SelectIRExtenderActivity;
import com.zentaria.irextender.db.ShowLocalRemoteActivity_UI;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Map;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The user's steps on saved and user-defined remotes, and saved remotes as the app's save code writes them. */
public final class Remotes {

    /** Stand-ins, boards connected, then the home screen. */
    static ActivityController<MainActivity> home() throws Exception {
        // The boards are connected before MainActivity is built, so the home screen starts with
        // both of them already connected.
        StandIns.start();
        StandIns.host();
        StandIns.connectBoards();
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    /** A finger's tap: the switches (myImageButton with buttonMode false) flip on touch. */
    static void tap(View v) {
        // Sends a real down and up rather than calling performClick, then idles the main looper so
        // the resulting work has run when the caller checks it.
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps a key and waits until the board stand-in prints the code. */
    static void press(View key, String irdata) throws Exception {
        key.performClick();
        // Waits for a log entry of BOARD_1, a space, the code and a newline; the trailing newline
        // stops code P1 from matching a logged P10.
        assertTrue("board got " + irdata, StandIns.idleUntil(() -> sent(StandIns.BOARD_1 + " " + irdata + "\n") > 0, 5000));
    }

    /** How many IR codes so starting the board stand-in printed. */
    static int sent(String start) {
        try {
            // Splitting with limit -1 keeps trailing empty pieces, so the number of pieces minus
            // one counts every occurrence, even a match at the very end: a log with two matches
            // splits into 3 pieces and gives 2. Any failure to read the log gives -1, which press
            // treats as not sent.
            return StandIns.boardLog().split("IR " + start, -1).length - 1;
        } catch (Exception e) {
            return -1;
        }
    }

    /**
     * Fills the remote name field of the latest dialog, then confirms it.
     */
    static void type(String text) {
        ((EditText) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.remoteName)).setText(text);
        ok();
    }

    /**
     * Presses the positive button of the latest dialog and idles the main looper, so the button's
     * work is done when this returns.
     */
    static void ok() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps a row of the home list and opens the remote it starts. */
    static ActivityController<ShowLocalRemoteActivity_UI> open(Activity home, ListView list, int row) throws Exception {
        // populateItems lays out the rows so the item click reaches the list.
        shadowOf(list).populateItems();
        shadowOf(list).performItemClick(row);
        ActivityController<ShowLocalRemoteActivity_UI> c = Robolectric.buildActivity(ShowLocalRemoteActivity_UI.class,
                shadowOf(home).getNextStartedActivity()).setup();
        Object name = ((Map<?, ?>) list.getAdapter().getItem(row)).get(GlobalVariable.REMOTE_NAME);
        // The remote has loaded once its title equals the row's name; after that the main looper
        // is idled 300 ms more.
        assertTrue(StandIns.idleUntil(() -> c.get().getTitle().toString().equals(name), 5000));
        StandIns.idleUntil(() -> false, 300);
        return c;
    }

    /** Home menu "add remote", board 1, the device list's user-defined type, then the given row. */
    static Activity userDefinedRow(Activity home, int row) throws Exception {
        shadowOf(home).clickMenuItem(R.id.menu_add_remote);
        Activity boards = Robolectric.buildActivity(SelectIRExtenderActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        ListView list = (ListView) boards.findViewById(android.R.id.list);
        int board = 0;
        while (!list.getAdapter().getItem(board).toString().contains("127.0.0.2")) board++;
        shadowOf(list).performItemClick(board);
        Activity devices = Robolectric.buildActivity(SelectDeviceActivity.class, shadowOf(boards).getNextStartedActivity()).setup().get();
        ListView types = (ListView) devices.findViewById(android.R.id.list);
        // Waits for the device type list to fill with more than 8 rows.
        assertTrue(StandIns.idleUntil(() -> types.getAdapter() != null && types.getAdapter().getCount() > 8, 10000));
        shadowOf(types).populateItems();
        int type = 0;
        while (!((TextView) types.getChildAt(type).findViewById(R.id.deviceId)).getText().toString().equals("-1")) type++;
        shadowOf(types).performItemClick(type);
        Activity brands = Robolectric.buildActivity(SelectBrandActivity.class, shadowOf(devices).getNextStartedActivity()).setup().get();
        ListView rows = (ListView) brands.findViewById(android.R.id.list);
        shadowOf(rows).populateItems();
        shadowOf(rows).performItemClick(row);
        Intent next = shadowOf(brands).getNextStartedActivity();
        // The brand row chosen decides which screen comes next, so the class is read from the
        // intent's component and the activity is built by that name.
        Activity screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    /** KeyModifyActivity as the host started it: OK, the board stand-in's code, optionally Try, then Save; returns the code. */
    static String learned(Activity host, boolean tryFirst) throws Exception {
        Intent request = shadowOf(host).getNextStartedActivity();
        ActivityController<KeyModifyActivity> c = Robolectric.buildActivity(KeyModifyActivity.class, request).setup();
        ok();
        // After the first confirmation, waits up to 10 s for the progress dialog to be replaced by
        // the next dialog.
        assertTrue(StandIns.idleUntil(() -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof android.app.ProgressDialog), 10000));
        if (tryFirst) {
            // With tryFirst, item 0 of the choice dialog sends the code, and the board log must
            // then hold exactly one more entry starting with BOARD_1 25 than before.
            int sent = sent(StandIns.BOARD_1 + " 25");
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
            assertTrue(StandIns.idleUntil(() -> sent(StandIns.BOARD_1 + " 25") == sent + 1, 5000));
        }
        // Item 2 saves: the activity must finish with a result intent, which is handed back to the
        // host as RESULT_OK after KeyModifyActivity is torn down, and the host's next dialog is
        // then confirmed.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        assertTrue(c.get().isFinishing());
        Intent result = shadowOf(c.get()).getResultIntent();
        c.pause().stop().destroy();
        shadowOf(host).receiveResult(request, Activity.RESULT_OK, result);
        ok();
        // The returned code is the learningIRdata entry of the serializable learningMap extra.
        return ((Map<?, ?>) result.getSerializableExtra("learningMap")).get("learningIRdata").toString();
    }

    /** A row of the app's DB: column, value, column, value... */
    public static void row(String table, Object... columns) {
        ContentValues cv = new ContentValues();
        // Arguments come in pairs, a column name followed by its value; for example, row(T, "A",
        // 1, "B", "x") inserts a row with A=1 and B=x.
        for (int i = 0; i < columns.length; i += 2) cv.putObject((String) columns[i], columns[i + 1]);
        new DBHelper(RuntimeEnvironment.getApplication()).getWritableDatabase().insert(table, null, cv);
    }

    static long count(String table, String remoteName) {
        // With a remote name, counts only the rows whose RemoteName equals it; with null, counts
        // every row in the table.
        return android.database.DatabaseUtils.queryNumEntries(new DBHelper(RuntimeEnvironment.getApplication()).getReadableDatabase(),
                table, remoteName == null ? null : "RemoteName = ?", remoteName == null ? null : new String[]{remoteName});
    }

    static void remote(String name, int userDefine, int device, int brand, int code) {
        // Every remote goes to board 1. A user-defined one (userDefine 1) stops after this row; a
        // stored one also gets matching device, brand and code set rows named Device N and Brand
        // N.
        row(GlobalVariable.REMOTE_TABLE, "RemoteName", name, "IsUserDefine", userDefine, "BoardMAC", StandIns.BOARD_1,
                "DeviceID", device, "BrandID", brand, "CodeNum", code);
        if (userDefine == 1) return;
        row(GlobalVariable.DEVICE_TABLE, "DeviceID", device, "DeviceName", "Device " + device);
        row(GlobalVariable.BRAND_TABLE, "BrandID", brand, "BrandName", "Brand " + brand);
        row(GlobalVariable.CODESET_TABLE, "DeviceID", device, "BrandID", brand, "CodeNum", code);
    }

    /** An AV remote with POWER ("P"+code) and the digit 1 ("N"+code). */
    static void av(String name, int device, int brand, int code) {
        remote(name, 0, device, brand, code);
        // Key IDs 1 and 14 hold the two keys, and each IR row reuses its key ID as its IRdataID;
        // for example, code 1010 stores P1010 under key 1 and N1010 under key 14.
        for (int key : new int[]{1, 14}) {
            row(GlobalVariable.KEY_TABLE, "KeyID", key, "KeyName", key == 1 ? "POWER" : "1");
            row(GlobalVariable.IR_TABLE, "CodeNum", code, "KeyID", key, "IRdataID", key, "IRdata", (key == 1 ? "P" : "N") + code);
        }
    }

    /** An air conditioner with an OFF code ("OFF"+code) and COOL 24. */
    public static void ac(String name, int code) {
        // Uses device 0 and brand 200. Key 0 is power 0 in AUTO mode with OFF+code, and key 1 is
        // power 1 in COOL mode with COOL+code; both are set to 24, fan AUTO and swing 0.
        remote(name, 0, 0, 200, code);
        for (int on = 0; on < 2; on++) {
            row(GlobalVariable.IR_AC_TABLE, "CodeNum", code, "KeyID", on, "stPower", on, "stMode", on == 0 ? "AUTO" : "COOL",
                    "stTemp", 24, "stFan", "AUTO", "stSwing", 0, "IRdata", (on == 0 ? "OFF" : "COOL") + code);
        }
    }

    public static void userAV(String name, String keyUUID, String irdata) {
        // A user-defined AV remote uses device -2 with brand and code 0, and its key is stored
        // with the UUID as the KeyName.
        remote(name, 1, -2, 0, 0);
        row(GlobalVariable.USERDEFINE_AV_TABLE, "RemoteName", name, "KeyName", keyUUID, "IRdata", irdata);
    }

    static void userAC(String name, String scenario, String irdata) {
        // A user-defined AC remote uses device -1; each scenario is one row named in ModeName,
        // here powered on in COOL at 24.
        remote(name, 1, -1, 0, 0);
        row(GlobalVariable.USERDEFINE_AC_TABLE, "RemoteName", name, "ModeName", scenario, "stPower", 1, "stMode", "COOL",
                "stTemp", 24, "stFan", "AUTO", "stSwing", 0, "IRdata", irdata);
    }
}
