/*
 * Drives MainActivity under Robolectric through its tabs in the BottomNavigation, the rows of the
 * drawer RecyclerView, the first-launch dialog and the day-passed broadcast. The shown helper
 * idles the main looper before it looks up the fragment in fragment_holder, so transactions the
 * activity posted have already run; title reads the toolbar text. Tab positions index the expected
 * array, and the calendar tab sits at position 2.
 */
package com.galnelia.persiancalendar.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;

import com.galnelia.persiancalendar.R;
import com.galnelia.persiancalendar.activities.Main_weath;
import com.galnelia.persiancalendar.view.fragments.CalendarFragment;
import com.galnelia.persiancalendar.view.fragments.CompassFragment;
import com.galnelia.persiancalendar.view.fragments.DateConverterFragment;
import com.galnelia.persiancalendar.view.fragments.SalavatFragment;
import com.galnelia.persiancalendar.view.fragments.SettingsFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import it.sephiroth.android.library.bottomnavigation.BottomNavigation;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Without the idle, a transaction committed by the last tap could still be pending, and the
     * previous fragment would be found.
     */
    private static Fragment shown(MainActivity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_holder);
    }

    private static String title(MainActivity activity) {
        return ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle().toString();
    }

    @Test
    public void startsOnTheCalendarTabAndShowsTheFirstLaunchDialogOnce() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        assertTrue(shown(activity) instanceof CalendarFragment);
        assertEquals(2, ((BottomNavigation) activity.findViewById(R.id.BottomNavigation)).getSelectedIndex());
        // The title at launch differs from the one the calendar tab sets later in the tab test.
        assertEquals("تقویم فارسی", title(activity));
        assertEquals(activity.getString(R.string.dialog_first), ((TextView) ShadowDialog.getLatestDialog()
                .findViewById(android.R.id.message)).getText().toString());

        // reset clears the recorded dialog, so a null after the second launch means the
        // first-launch state outlived the first activity and no dialog was shown.
        ShadowDialog.reset();
        Robolectric.setupActivity(MainActivity.class);
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void eachTabShowsItsFragmentAndTitleAndBackReturnsToTheCalendar() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        BottomNavigation tabs = (BottomNavigation) activity.findViewById(R.id.BottomNavigation);
        Object[][] expected = {{SettingsFragment.class, "تنظیمات"}, {DateConverterFragment.class, "تبدیل تاریخ"},
                {CalendarFragment.class, "تقویم"}, {CompassFragment.class, "قطب نما"}, {SalavatFragment.class, "صلوات شمار "}};
        // Positions 3 and 4 come before 2, so each tab is reached from a different one and the
        // walk ends back on the calendar tab.
        for (int position : new int[] {0, 1, 3, 4, 2}) {
            tabs.setSelectedIndex(position, true);
            assertEquals(expected[position][0], shown(activity).getClass());
            assertEquals(expected[position][1], title(activity));
        }

        tabs.setSelectedIndex(1, true);
        shown(activity);
        // Back from another tab must return to the calendar tab and index 2 rather than leave the
        // activity.
        activity.onBackPressed();
        assertTrue(shown(activity) instanceof CalendarFragment);
        assertEquals(2, tabs.getSelectedIndex());
    }

    @Test
    public void eachDrawerRowOpensItsPageAndTheLastOneExits() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        RecyclerView drawer = (RecyclerView) activity.findViewById(R.id.navigation_view);
        Class<?>[] pages = {Main_weath.class, main_fall.class, Main2Activity.class, ac_joshan.class,
                ac_zirat.class, ac_hamze.class, taghib.class, AboutFragment.class};
        // Child 0 is never tapped. Rows 1 to 8 open pages[row − 1], and row 9, one past the pages,
        // is expected to close the activity.
        for (int row = 1; row <= pages.length + 1; row++) {
            // Laid out again after each tap, as the next frame would, since the current row changed.
            drawer.measure(0, 0);
            drawer.layout(0, 0, 600, 2000);
            drawer.getChildAt(row).performClick();
            if (row <= pages.length) {
                // getNextStartedActivity removes the intent it returns, so each check sees only
                // the intent from this tap.
                Intent started = shadowOf(activity).getNextStartedActivity();
                assertEquals(pages[row - 1].getName(), started.getComponent().getClassName());
            }
        }
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aPassedDayRestartsTheActivityWhenItResumes() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        controller.pause();
        // While paused, delivering the broadcast must not finish the activity; the idle lets
        // LocalBroadcastManager hand the broadcast over on the main looper.
        LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent("day-passed"));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(!activity.isFinishing());

        // On resume, the activity finishes and starts a fresh MainActivity.
        controller.resume();
        assertTrue(activity.isFinishing());
        assertEquals(MainActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
