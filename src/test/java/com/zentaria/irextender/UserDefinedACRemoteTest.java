/*
 * Drives the user-defined air-conditioner screen opened from row 1 of the home list's user-defined
 * section. The first test steps through the wizard to build a scenario, learns its code and names
 * it. It then sends the scenario from the list, and saves the remote, whose row is read back from
 * USERDEFINE_AC_TABLE. The second test recreates the activity while the wizard is open. The
 * helpers click only views that are visible, found by walking the view tree, and run the main
 * looper for 300 ms after each click.
 */
package com.zentaria.irextender;

import android.app.Activity;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.zentaria.irextender.db.DBHelper;
import com.zentaria.irextender.db.SelectAddUserDefineACActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UserDefinedACRemoteTest {

    /** The user-defined type's second row: the "add my scenario" wizard, a tap sends it, Back saves the remote. */
    @Test
    public void learnsSendsAndSavesAScenario() throws Exception {
        Activity add = Remotes.userDefinedRow(Remotes.home().get(), 1);
        assertTrue(add instanceof SelectAddUserDefineACActivity);

        next(add, R.id.btn_add_scanario);
        // A single temperature-up step; the saved row is later expected to hold stTemp 29.
        next(add, R.id.ac_temp_up);
        next(add, R.id.btn_Next);
        // ac_swing is looked up among visible views only, since hidden wizard steps may hold views
        // with the same id; the saved row expects stSwing 0.
        Remotes.tap(shown(add.getWindow().getDecorView(), R.id.ac_swing));
        next(add, R.id.btn_Next);
        next(add, R.id.btn_Next);
        next(add, R.id.btn_Next);
        // The learned code is used twice: as the board-log entry to count and as the expected
        // IRdata of the saved row.
        String code = Remotes.learned(add, true);
        next(add, R.id.btn_Next);
        Remotes.type("Night");

        ListView scenarios = (ListView) shown(add.getWindow().getDecorView(), R.id.scenario_list);
        shadowOf(scenarios).populateItems();
        scenarios.getChildAt(0).findViewById(R.id.relativeLayout_Item).performClick();
        // Waits up to 5 s for Remotes.sent to count two sends of board 1 with this code.
        assertTrue(StandIns.idleUntil(() -> Remotes.sent(StandIns.BOARD_1 + " " + code) == 2, 5000));

        add.onBackPressed();
        // Back does not finish the screen here; an OK and a remote name must follow before
        // MainActivity becomes the next started activity.
        assertFalse(add.isFinishing());
        Remotes.ok();
        Remotes.type("My AC");
        assertEquals(MainActivity.class.getName(), shadowOf(add).getNextStartedActivity().getComponent().getClassName());
        Cursor row = new DBHelper(add).getReadableDatabase().rawQuery("SELECT ModeName, stTemp, stSwing, IRdata FROM "
                + GlobalVariable.USERDEFINE_AC_TABLE + " WHERE RemoteName = ?", new String[]{"My AC"});
        assertTrue(row.moveToFirst());
        // The row is compared as one joined string of name, temperature, swing and code, for
        // example "Night 29 0 " followed by the learned code.
        assertEquals("Night 29 0 " + code, row.getString(0) + " " + row.getInt(1) + " " + row.getInt(2) + " " + row.getString(3));
    }

    /** A rotation while the wizard is open: the screen comes back with its scenario list alone, whose add button opens the wizard again. */
    @Test
    public void rotationWhileTheWizardIsOpen() throws Exception {
        Activity row = Remotes.userDefinedRow(Remotes.home().get(), 1);
        // A controller is built from the row activity's intent, because recreate needs an
        // ActivityController; the activity returned by userDefinedRow is not used further.
        ActivityController<SelectAddUserDefineACActivity> c = Robolectric.buildActivity(SelectAddUserDefineACActivity.class, row.getIntent()).setup();
        next(c.get(), R.id.btn_add_scanario);
        c.recreate();
        // A condition that is never true makes idleUntil just run the looper for 300 ms and return
        // false.
        StandIns.idleUntil(() -> false, 300);
        assertEquals(1, c.get().getFragmentManager().getFragments().size());
        next(c.get(), R.id.btn_add_scanario);
        // A visible btn_Next shows that the wizard opened again after the rotation.
        assertTrue(shown(c.get().getWindow().getDecorView(), R.id.btn_Next) != null);
    }

    private static void next(Activity a, int id) throws Exception {
        shown(a.getWindow().getDecorView(), id).performClick();
        StandIns.idleUntil(() -> false, 300);
    }

    /** The view with this id that the user sees (the wizard keeps its other steps hidden). */
    private static View shown(View v, int id) {
        // An invisible view ends the search for its whole subtree, so a matching id inside a
        // hidden wizard step yields null.
        if (v.getVisibility() != View.VISIBLE) return null;
        if (v.getId() == id) return v;
        // The loop condition tests instanceof on each turn, so a plain View runs no iterations and
        // the cast never fails.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = shown(((ViewGroup) v).getChildAt(i), id);
            if (found != null) return found;
        }
        return null;
    }
}
