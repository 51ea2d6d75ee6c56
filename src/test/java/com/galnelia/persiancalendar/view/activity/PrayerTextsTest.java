/*
 * Exercises the prayer text screens and nearby code: the text lists with their translation
 * checkbox, and the recitation player with a present file, with no network and with a refused
 * storage permission. It also covers the download path, the Ramadan list, the istikhara draw and
 * GhezaDbHelper. answered starts a screen and feeds a permission result back, and laidOut forces a
 * layout so rows exist. download runs one queued AsyncTask body on a real thread, between two
 * idles of the main looper. The download test also runs a local web server over the temporary
 * folder and points the HTTP proxy at it.
 */
package com.galnelia.persiancalendar.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.galnelia.persiancalendar.R;
import com.sun.net.httpserver.HttpServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import server.WebServer;

@RunWith(RobolectricTestRunner.class)
public class PrayerTextsTest {
    /**
     * Root of the files that the local web server serves in the download test; JUnit creates it
     * before each test and deletes it afterwards.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** Starts a text screen and answers its storage permission request as the user would. */
    private static <T extends Activity> T answered(Class<T> screen, boolean allow) {
        T activity = Robolectric.setupActivity(screen);
        // Reads the permissions the screen asked for, so the answer echoes them back.
        String[] permissions = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        int result = allow ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
        // Passes request code 1 and two results, one for each permission expected, both set to the
        // same answer.
        activity.onRequestPermissionsResult(1, permissions, new int[] {result, result});
        return activity;
    }

    private static RecyclerView laidOut(Activity activity, int id) {
        RecyclerView list = (RecyclerView) activity.findViewById(id);
        // measure(0, 0) passes unspecified sizes, and the fixed layout bounds make the
        // RecyclerView create its visible rows; without this, getChildAt has no child to return.
        list.measure(0, 0);
        list.layout(0, 0, 480, 2000);
        return list;
    }

    private static int translationVisibility(Activity activity) {
        // The list is laid out again on each call, so the row read is the one rebound after the
        // checkbox tap.
        return laidOut(activity, R.id.rcyl).getChildAt(0).findViewById(R.id.mani).getVisibility();
    }

    private static boolean playing(Activity activity) throws Exception {
        // getDeclaredField looks only in the screen's own class, so each screen must declare its
        // own mediaPlayer field.
        Field player = activity.getClass().getDeclaredField("mediaPlayer");
        player.setAccessible(true);
        return ((android.media.MediaPlayer) player.get(activity)).isPlaying();
    }

    @Test
    public void eachTextScreenListsItsRowsAndTheCheckboxTogglesTranslations() {
        Activity[] screens = {answered(ac_hamze.class, true), answered(ac_joshan.class, true),
                answered(ac_zirat.class, true), Robolectric.setupActivity(taghib.class)};
        for (Activity screen : screens) {
            RecyclerView list = laidOut(screen, R.id.rcyl);
            assertEquals(3, list.getAdapter().getItemCount());
            assertTrue(((TextView) list.getChildAt(0).findViewById(R.id.matn)).getText().toString().startsWith("بند اول"));
            assertEquals(View.VISIBLE, translationVisibility(screen));
            // Two taps on faa hide and then show the translation view again, checked on the first
            // row.
            screen.findViewById(R.id.faa).performClick();
            assertEquals(View.GONE, translationVisibility(screen));
            screen.findViewById(R.id.faa).performClick();
            assertEquals(View.VISIBLE, translationVisibility(screen));
        }
    }

    @Test
    public void recitationButtonsDriveAPresentFileOrNeedTheNetworkOrTheStoragePermission() throws Exception {
        // Robolectric plays no sound: each media file stands for one second.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        Object[][] screens = {{ac_hamze.class, "hamze.mp3"}, {ac_joshan.class, "joshan.mp3"}, {ac_zirat.class, "ashura.mp3"}};
        for (Object[] screen : screens) {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> type = (Class<? extends Activity>) screen[0];
            // An empty file with the screen's expected name is enough, because the media info
            // provider makes every source prepare as one second of media. The file is created
            // before the screen starts, so the screen finds it.
            File recitation = new File(Environment.getExternalStorageDirectory(), (String) screen[1]);
            recitation.createNewFile();
            Activity activity = answered(type, true);
            activity.findViewById(R.id.playbtn).performClick();
            assertTrue(playing(activity));
            activity.findViewById(R.id.pausbtn).performClick();
            assertEquals(false, playing(activity));
            // resetbtn is expected to leave the player playing again after the pause.
            activity.findViewById(R.id.resetbtn).performClick();
            assertTrue(playing(activity));
            // Deleting the file leaves the offline phase below with nothing to play.
            recitation.delete();
        }

        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the screens treat the device as offline.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        for (Object[] screen : screens) {
            @SuppressWarnings("unchecked")
            Activity activity = answered((Class<? extends Activity>) screen[0], true);
            // With no file present, the pause button stays hidden, and play reports the missing
            // connection in an AlertDialog instead.
            assertEquals(View.GONE, activity.findViewById(R.id.pausbtn).getVisibility());
            activity.findViewById(R.id.playbtn).performClick();
            AlertDialog offline = (AlertDialog) ShadowDialog.getLatestDialog();
            assertTrue(((TextView) offline.findViewById(android.R.id.message)).getText().toString().contains("اینترنت"));
            offline.dismiss();

            @SuppressWarnings("unchecked")
            Activity refused = answered((Class<? extends Activity>) screen[0], false);
            assertEquals(MainActivity.class.getName(),
                    shadowOf(refused).getNextStartedActivity().getComponent().getClassName());
        }
    }

    /** Runs the download that the screen handed to its executor, as its background thread would. */
    private static void download(List<Runnable> queued) throws InterruptedException {
        // The first idle runs whatever the task posted before its background step. remove(0) takes
        // the oldest queued body and throws if the screen queued none. The join waits for that
        // body to finish, and the second idle delivers its result on the main looper.
        shadowOf(Looper.getMainLooper()).idle();
        Thread background = new Thread(queued.remove(0));
        background.start();
        background.join();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void anUnplayableCancelledOrFailedDownloadKeepsTheDownloadButtonAndLeavesNoFile() throws Exception {
        HttpServer server = WebServer.start(folder.getRoot(), 0);
        // HTTP requests that use the JVM proxy settings are sent to the local server instead of
        // the network.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
        List<Runnable> queued = new ArrayList<>();
        // Tasks are queued instead of run, so download decides when each one runs.
        ShadowPausedAsyncTask.overrideExecutor(queued::add);
        // The third column is the path under the folder root where each served copy is written.
        Object[][] screens = {{ac_hamze.class, "hamze.mp3", "music/95-2/Abu Hamza al-Thumali - tmar.mp3"},
                {ac_joshan.class, "joshan.mp3", "user3/uploader/2014/July/Media/Joshane.Kabir.Reciter_YasDL.com.mp3"},
                {ac_zirat.class, "ashura.mp3", "moharram1390/ziarat_ashura_farahmand-www.fdl.ir.mp3"}};
        try {
            for (Object[] screen : screens) {
                File served = new File(folder.getRoot(), (String) screen[2]);
                served.getParentFile().mkdirs();
                Files.write(served.toPath(), new byte[4096]);
                // A file that cannot be played, as an earlier broken download left it, is fetched again.
                File recitation = new File(Environment.getExternalStorageDirectory(), (String) screen[1]);
                recitation.createNewFile();
                @SuppressWarnings("unchecked")
                Activity activity = answered((Class<? extends Activity>) screen[0], true);
                assertEquals(View.GONE, activity.findViewById(R.id.pausbtn).getVisibility());
                // Starting the screen removes the unplayable file and shows the download button,
                // with pause hidden.
                assertFalse(recitation.exists());

                activity.findViewById(R.id.playbtn).performClick();
                ((ProgressDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
                download(queued);
                assertEquals(View.GONE, activity.findViewById(R.id.pausbtn).getVisibility());
                assertFalse(recitation.exists());

                // With the served file gone, the download fails, and that must also leave no file.
                served.delete();
                activity.findViewById(R.id.playbtn).performClick();
                download(queued);
                assertEquals(View.GONE, activity.findViewById(R.id.pausbtn).getVisibility());
                assertFalse(recitation.exists());
            }
        } finally {
            // Stops the server and clears the proxy settings even when an assertion fails, so
            // later tests do not send HTTP to a dead port.
            server.stop(0);
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
        }
    }

    @Test
    public void theRamadanListShowsThirtyDaysAndOpensTheTappedDay() {
        Main2Activity list = Robolectric.setupActivity(Main2Activity.class);
        RecyclerView days = laidOut(list, R.id.RecyclerView1);
        assertEquals(30, days.getAdapter().getItemCount());
        assertEquals("لیست ادعیه ماه رمضان", ((Toolbar) list.findViewById(R.id.toolbar)).getTitle());

        // Child 2 is the third day, and the pos extra carries that zero-based position into
        // Main3Activity.
        days.getChildAt(2).performClick();
        Intent open = shadowOf(list).getNextStartedActivity();
        assertEquals(2, open.getIntExtra("pos", -1));
        Main3Activity day = Robolectric.buildActivity(Main3Activity.class, open).setup().get();
        assertEquals("دعای روز سوم ماه رمضان", ((Toolbar) day.findViewById(R.id.toolbar)).getTitle());
        assertTrue(((TextView) day.findViewById(R.id.tt1)).getText().toString().contains("روز سوم"));
    }

    @Test
    public void istikharaShowsTheSevenLinesOfADrawnRowAndCanDrawTheLast() {
        main_fall start = Robolectric.setupActivity(main_fall.class);
        start.findViewById(R.id.fab).performClick();
        Intent draw = shadowOf(start).getNextStartedActivity();
        assertEquals(scrl_rslt.class.getName(), draw.getComponent().getClassName());

        Set<String> results = new HashSet<>();
        int[] lines = {R.id.txt_rs1, R.id.txt_rs2, R.id.txt_rs3, R.id.txt_rs4, R.id.txt_rs5, R.id.txt_rs6, R.id.txt_rs7};
        // The same intent is drawn 40 times. The set of first lines must hold exactly three values
        // and include the expected one, and the set's contents become the failure message.
        for (int i = 0; i < 40; i++) {
            scrl_rslt result = Robolectric.buildActivity(scrl_rslt.class, draw).setup().get();
            for (int line : lines) {
                assertTrue(((TextView) result.findViewById(line)).getText().length() > 5);
            }
            results.add(((TextView) result.findViewById(R.id.txt_rs1)).getText().toString());
        }
        assertTrue(results.toString(), results.contains("نتیجه استخاره:بد"));
        assertEquals(3, results.size());
    }

    @Test
    public void ghezaDbHelperReadsTheBundledValuesThenStoresAndUpdates() {
        GhezaDbHelper helper = new GhezaDbHelper(RuntimeEnvironment.getApplication());
        assertTrue(helper.copyDatabaseFromAssets());
        assertTrue(helper.databaseExists());
        assertEquals(0, (int) helper.getValueAt(0)); // the bundled row
        helper.insertValue("7");
        assertEquals(7, (int) helper.getValueAt(1));
        // The first argument 1 of updateValue addresses the row that getValueAt reads at index 0.
        // So the bundled row becomes 9, while the inserted row stays at index 1.
        helper.updateValue(1, 9);
        assertEquals(9, (int) helper.getValueAt(0));
    }
}
