/*
 * Robolectric tests that drive MainActivity from its launcher intent and check the home screen,
 * the banner and interstitial ads, the storage permission request, menu navigation inside
 * content_frame, the pack install with its progress display, and how the static helpers fail on IO
 * errors. launch() and click() idle the main looper so that posted work and fragment transactions
 * finish before anything is asserted, and rows() reads the text of each list row through the
 * list's adapter. The tests share nothing but the application context and a temporary folder
 * created fresh for each test.
 */
package com.garralix.gzaarun.elementalswordsmcpeweaponsmod;

import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Application context from Robolectric, used to read resources and to resolve the launch
     * intent.
     */
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * JUnit creates a new temporary directory for each test and deletes it afterwards; only the
     * helper test uses it.
     */
    @Rule
    public final TemporaryFolder temp = new TemporaryFolder();

    /** Starts the app as the launcher does, from the launch intent the manifest declares. */
    private MainActivity launch() {
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // Fails if the manifest's launcher entry points at any class other than MainActivity.
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        // setup() runs the create, start and resume lifecycle steps; the idle after it runs
        // whatever those steps posted to the main looper.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void launchShowsHomeAndLoadsAds() {
        MainActivity activity = launch();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof MainActivity.gzaarungh);
        assertTrue(activity.findViewById(R.id.gzaaruninst).isShown());
        assertEquals("Ad", ((TextView) activity.findViewById(R.id.adView)).getText().toString());
        assertEquals(activity.getString(R.string.gzaaruna_p_b), activity.interstitialAd.getAdUnitId());
        // The InterstitialAd shown here sets its loaded flag in loadAd, so a true result means the
        // activity requested an ad during launch.
        assertTrue(activity.interstitialAd.isLoaded());
    }

    @Test
    public void launchAsksForStorageUntilItIsGranted() {
        PermissionsRequest request = shadowOf(launch()).getLastRequestedPermission();
        assertEquals(1, request.requestCode);
        assertArrayEquals(new String[]{WRITE_EXTERNAL_STORAGE}, request.requestedPermissions);
        // Once the permission is granted, a second launch records no request, so the test expects
        // the activity to ask only while storage is not granted.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(WRITE_EXTERNAL_STORAGE);
        assertNull(shadowOf(launch()).getLastRequestedPermission());
    }

    /** Clicks a button as a user does, lets its animation end, and answers the screen shown. */
    private static Fragment click(MainActivity activity, int id) {
        // performClick returns true only when the view has a click listener, so this also checks
        // that the button is wired.
        assertTrue(activity.findViewById(id).performClick());
        shadowOf(Looper.getMainLooper()).idle();
        return activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    private static List<String> rows(MainActivity activity) {
        ListView list = activity.findViewById(R.id.listview_any_app_faq);
        ListAdapter adapter = list.getAdapter();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++)
            rows.add(((TextView) adapter.getView(i, null, list).findViewById(R.id.Itemname)).getText().toString());
        return rows;
    }

    @Test
    public void menuButtonsShowTheirScreens() {
        MainActivity activity = launch();
        assertTrue(click(activity, R.id.gzaarunscr) instanceof MainActivity.gzaarunscr);
        assertTrue(click(activity, R.id.gzaarunin) instanceof MainActivity.gzaarunin);

        assertTrue(click(activity, R.id.gzaarunins) instanceof MainActivity.gzaarunins);
        String path = "/Download/PE packs/" + app.getString(R.string.app_name);
        List<String> steps = new ArrayList<>();
        for (String step : app.getResources().getStringArray(R.array.gzaarunins))
            steps.add(step.replace("{gzaarunap_n}", path));
        assertEquals(steps, rows(activity));
        // Makes sure that at least one step really contains the path, so the list comparison also
        // tests the substitution.
        assertTrue(steps.stream().anyMatch(step -> step.contains(path)));

        assertTrue(click(activity, R.id.gzaarundesc) instanceof MainActivity.gzaarundesc);
        assertEquals(Arrays.asList(app.getResources().getStringArray(R.array.gzaarunf)), rows(activity));
        assertTrue(click(activity, R.id.gzaarungh) instanceof MainActivity.gzaarungh);
    }

    @Test
    public void screensChangeAfterTheInterstitialClosesOrAtOnceWithoutOne() {
        MainActivity activity = launch();
        // The app's own listener is kept so that the wrapper can forward onAdClosed to it, while
        // the wrapper records which screen is showing when the ad opens.
        final AdListener appListener = activity.interstitialAd.getAdListener();
        final List<Fragment> shownWhenOpened = new ArrayList<>();
        activity.interstitialAd.setAdListener(new AdListener() {
            public void onAdOpened() {
                shownWhenOpened.add(activity.getSupportFragmentManager().findFragmentById(R.id.content_frame));
            }

            public void onAdClosed() {
                appListener.onAdClosed();
            }
        });
        assertTrue(click(activity, R.id.gzaarunscr) instanceof MainActivity.gzaarunscr);
        assertEquals(1, shownWhenOpened.size());
        // show() calls onAdOpened and then onAdClosed synchronously, so finding the home fragment
        // at open time shows that the screen changes only after the ad closes.
        assertTrue(shownWhenOpened.get(0) instanceof MainActivity.gzaarungh);
        // show() clears the loaded flag, so true here means the app loaded a new ad after the
        // close.
        assertTrue(activity.interstitialAd.isLoaded());

        // A new instance never has loadAd called on it, so the click has to change the screen
        // without showing an ad.
        activity.interstitialAd = new InterstitialAd(activity);
        assertTrue(click(activity, R.id.gzaarunin) instanceof MainActivity.gzaarunin);
        assertFalse(activity.interstitialAd.isLoaded());
    }

    @Test
    public void installExtractsThePackAndShowsItsProgress() throws Exception {
        // Runs AsyncTask background work on the calling thread, so the extraction has finished by
        // the time the click returns.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        MainActivity activity = launch();
        assertTrue(click(activity, R.id.gzaaruninst) instanceof MainActivity.gzaarungh);

        String appName = app.getString(R.string.app_name);
        File packs = new File(Environment.getExternalStorageDirectory(), "Download/PE packs");
        assertTrue(new File(packs, appName + "/textures/item.png").isFile());
        assertTrue(new String(Files.readAllBytes(new File(packs, appName + "/manifest.txt").toPath())).startsWith("name="));
        // The copied archive is expected to be deleted once it has been unpacked.
        assertFalse(new File(packs, app.getString(R.string.gzaarunar_n)).exists());

        // The bar takes 100 steps of 300 ms; the UI thread runs its posts only when idled.
        TextView message = activity.findViewById(R.id.gzaarunp_t), path = activity.findViewById(R.id.gzaarunp_r_p);
        String firstMessage = null;
        // Polls for up to 60 s, sleeping 100 ms and idling each round, which leaves room beyond
        // the bar's 30 s run; the first message that becomes visible is kept to check the starting
        // text.
        for (long end = System.currentTimeMillis() + 60_000; path.getVisibility() != View.VISIBLE && System.currentTimeMillis() < end; ) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
            if (firstMessage == null && message.getVisibility() == View.VISIBLE) firstMessage = message.getText().toString();
        }
        assertEquals(app.getString(R.string.gzaarunsinst), firstMessage);
        assertEquals(app.getString(R.string.gzaaruninscom), message.getText().toString());
        assertEquals("/Download/PE packs/" + appName, path.getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.gzaarunbar).getVisibility());
    }

    @Test
    public void helpersAnswerFailureOnIoErrors() throws Exception {
        File notAFolder = temp.newFile();
        // A zip path that does not exist makes unzip return false.
        assertFalse(MainActivity.gzaarununz(new File(temp.getRoot(), "missing.zip").getPath(), temp.getRoot().getPath()));
        File zip = MainActivity.gzaaruncr_fi(app.getAssets().open(app.getString(R.string.gzaarunar_n)), temp.newFile().getPath());
        // A real archive copied from the assets still fails when the destination is a regular file
        // rather than a folder.
        assertFalse(MainActivity.gzaarununz(zip.getPath(), notAFolder.getPath()));
        // Copying to a path under a regular file cannot create the output, so the copy helper
        // returns null.
        assertNull(MainActivity.gzaaruncr_fi(new ByteArrayInputStream(new byte[1]), new File(notAFolder, "out").getPath()));
    }
}
