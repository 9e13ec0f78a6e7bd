/*
 * Drives the user-defined AV key screen opened from row 0 of the home list's user-defined section.
 * Keys are added from the bar, then deleted or learned through the long-press dialog and pressed.
 * The remote is saved after an empty name and a taken name are refused. grid treats the first
 * child of LinearLayout_Top as the key grid. A second test checks that Back with no keys leaves
 * the screen.
 */
package com.zentaria.irextender;

import android.app.Activity;
import android.view.ViewGroup;

import com.zentaria.irextender.db.SelectAddUserDefineKeyActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UserDefinedAVRemoteTest {

    /** The user-defined type's first row: add keys, learn them, send, delete one, save under a free name. */
    @Test
    public void buildsLearnsAndSavesAUserDefinedRemote() throws Exception {
        // A saved remote named "Taken" makes that name be refused with cannot_repeat at save time.
        Remotes.userAV("Taken", "zentaria_tvkey-power-0", "X");
        Activity add = Remotes.userDefinedRow(Remotes.home().get(), 0);
        assertTrue(add instanceof SelectAddUserDefineKeyActivity);

        add.findViewById(R.id.imgbtn_bar_muted).performClick();
        add.findViewById(R.id.imgbtn_bar_empty).performClick();
        // The empty key asks for a name, answered with Fan, so muted, Fan and power make the three
        // keys checked next.
        Remotes.type("Fan");
        add.findViewById(R.id.imgbtn_bar_power).performClick();
        assertEquals(3, grid(add).getChildCount());
        grid(add).getChildAt(0).performLongClick();
        // Dialog item 1 removes the long-pressed key, here the muted key, leaving Fan and power;
        // item 0 starts learning, as in the loop below.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        // A second power key once an earlier key is gone: deleting it leaves the first one.
        add.findViewById(R.id.imgbtn_bar_power).performClick();
        // Keys 0 and 1 are learned and their codes kept, so each can be checked when it is pressed
        // after key 2 is deleted.
        String[] codes = new String[2];
        for (int i = 0; i < 2; i++) {
            grid(add).getChildAt(i).performLongClick();
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
            codes[i] = Remotes.learned(add, false);
        }
        grid(add).getChildAt(2).performLongClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertEquals(2, grid(add).getChildCount());
        Remotes.press(grid(add).getChildAt(0), codes[0]);
        Remotes.press(grid(add).getChildAt(1), codes[1]);

        shadowOf(add).clickMenuItem(R.id.menu_save);
        Remotes.ok();
        // An empty name is refused with the cannot_be_null toast, and the dialog accepts another
        // name.
        Remotes.type("");
        assertEquals(add.getString(R.string.cannot_be_null), ShadowToast.getTextOfLatestToast());
        Remotes.type("Taken");
        assertEquals(add.getString(R.string.cannot_repeat), ShadowToast.getTextOfLatestToast());
        Remotes.type("My AV");
        assertEquals(MainActivity.class.getName(), shadowOf(add).getNextStartedActivity().getComponent().getClassName());
        assertTrue(add.isFinishing());
        // Two rows are saved under My AV, one for each remaining key.
        assertEquals(2, Remotes.count(GlobalVariable.USERDEFINE_AV_TABLE, "My AV"));
    }

    /** Back before any key is added leaves the screen. */
    @Test
    public void backWithNoKeysLeaves() throws Exception {
        Activity add = Remotes.userDefinedRow(Remotes.home().get(), 0);
        add.onBackPressed();
        assertTrue(add.isFinishing());
    }

    private static ViewGroup grid(Activity add) {
        return (ViewGroup) ((ViewGroup) add.findViewById(R.id.LinearLayout_Top)).getChildAt(0);
    }
}
