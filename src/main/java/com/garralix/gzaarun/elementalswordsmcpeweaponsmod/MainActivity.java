/*
 * Shows one of several content screens in a frame under a banner ad, with an interstitial ad
 * between screen changes, and installs an archive shipped in the app's assets into a folder under
 * Downloads on external storage. A menu click plays an animation; when it ends, the view id picks
 * a fragment, which is shown after the interstitial closes if one is loaded, or at once otherwise.
 * The install item instead starts ExtractTask, which copies the asset archive with gzaaruncr_fi,
 * unpacks it with gzaarununz and deletes the copy, while a separate thread steps a progress bar
 * and its messages. currentFragment is the state that the click handler and the ad listener share.
 */
package com.garralix.gzaarun.elementalswordsmcpeweaponsmod;

import android.Manifest;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class MainActivity extends AppCompatActivity {
    //Usual Ads
    InterstitialAd interstitialAd;
    AdView adView;
    /**
     * Set in onClick before the interstitial is shown and read again in onAdClosed; it stays null
     * until a menu click picks a screen.
     */
    Fragment currentFragment = null;
    /**
     * Static and shared by both list fragments; each one overwrites it with its own ListView when
     * its view is created.
     */
    static ListView mListView;

    Integer count = 1;

    //Requests the storage permission while it is not granted
    public void gzaaruncheck() {
        // The request runs on every start until the user grants the permission. Request code 1 is
        // used for it.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
        }
    }

    //Unzipper method, extracts the archive into the given folder; returns false on an I/O error.
    public static Boolean gzaarununz(String zipFile, String folder) {
        final int BUFFER = 8196;
        ZipInputStream is = null;
        try {
            is = new ZipInputStream(new BufferedInputStream(new FileInputStream(zipFile)));
            ZipEntry ze;
            byte[] buffer = new byte[BUFFER];
            int count;
            // getNextEntry positions the stream at the data of the next entry, and read then
            // returns -1 at the end of that entry, so the inner loop below copies exactly one
            // entry.
            while ((ze = is.getNextEntry()) != null) {
                String filename = ze.getName();
                //from "mcpeupdate/blocks/leaves.png" to "blocks/leaves.png"
                filename = filename.substring((filename.indexOf("/") + 1));
                // A name with no '/' is kept whole, since indexOf gives -1 and -1 + 1 = 0; with
                // folder "/x", "mcpeupdate/blocks/leaves.png" becomes "/x/blocks/leaves.png".
                File file = new File(folder, filename);
                // A directory entry needs itself created, and a file entry needs its parent; an
                // existing directory skips mkdirs, and a failed mkdirs throws, which ends the
                // whole extraction.
                File dir = ze.isDirectory() ? file : file.getParentFile();
                if (!dir.isDirectory() && !dir.mkdirs())
                    throw new FileNotFoundException("Invalid path: " + dir.getAbsolutePath());

                // Directory entries carry no data, so only their folder is made.
                if (ze.isDirectory()) continue;
                FileOutputStream fout = new FileOutputStream(file);
                try {
                    while ((count = is.read(buffer)) != -1) fout.write(buffer, 0, count);
                } finally {
                    // Closes the output even when a read or write fails, before the exception
                    // reaches the outer catch.
                    fout.close();
                }
            }
        } catch (IOException e) {
            // Any IOException, including a missing zip file, stops at the current entry; files
            // written before it stay on disk.
            return false;
        } finally {
            // A failure while closing is ignored and does not change the returned result.
            if (is != null)
                try {
                    is.close();
                } catch (IOException e) {
                }
        }
        return true;
    }

    //Copy file from inputStream to file (returns the file, or null on failure)
    public static File gzaaruncr_fi(InputStream inputStream, String destinationPath) {
        File outFile = null;
        OutputStream out = null;
        try {
            outFile = new File(destinationPath);
            out = new FileOutputStream(outFile);
            byte[] buf = new byte[1024];
            int len;
            // read returns -1 at end of stream, which ends the loop; each chunk is at most 1024
            // bytes.
            while ((len = inputStream.read(buf)) > 0) {
                out.write(buf, 0, len);
            }
            out.close();
        } catch (IOException e) {
            // Null tells the caller the copy failed; a partly written file may still remain at
            // destinationPath.
            outFile = null;
        } finally {
            // Both streams are closed on an error too; closing a closed stream does nothing.
            try {
                if (out != null) out.close();
                inputStream.close();
            } catch (IOException e) {
            }
        }
        return outFile;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        adView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

        // Starts on the same screen that the gzaarungh menu item selects.
        getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, new gzaarungh()).commit();

        String pubBlock = getResources().getString(R.string.gzaaruna_p_b);
        interstitialAd = new InterstitialAd(MainActivity.this);
        interstitialAd.setAdUnitId(pubBlock);
        interstitialAd.loadAd(new AdRequest.Builder().build());
        //Starting the permission check
        gzaaruncheck();

        //Reload the interstitial when it fails to load or after it is closed
        interstitialAd.setAdListener(new AdListener() {
            public void onAdLoaded() {
            }

            public void onAdFailedToLoad(int errorCode) {
                // Each failed load asks for a new ad at once, so the interstitial keeps retrying.
                interstitialAd.loadAd(new AdRequest.Builder().build());
            }

            public void onAdOpened() {
            }

            public void onAdLeftApplication() {
            }

            public void onAdClosed() {
                interstitialAd.loadAd(new AdRequest.Builder().build());
                // currentFragment is the one picked by the click in onClick(); the ad is shown
                // first and the screen changes only after it closes.
                getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, currentFragment).commit();
            }

        });
    }

    /**
     * The switch below chooses by the clicked view's id only after the animation has finished, so
     * the click feedback plays before any screen or ad appears.
     */
    public void onClick(final View v) {
        //Loading Animation
        Animation loadAnim = AnimationUtils.loadAnimation(this, R.anim.gzaaruns);
        v.startAnimation(loadAnim);
        loadAnim.setAnimationListener(new Animation.AnimationListener() {

            public void onAnimationStart(Animation animation) {
            }

            public void onAnimationRepeat(Animation animation) {
            }

            //Do it when the animation ends
            public void onAnimationEnd(Animation animation) {
                // An id that matches no case leaves currentFragment at its previous value.
                switch (v.getId()) {
                    case R.id.gzaarungh:
                        currentFragment = new gzaarungh();
                        break;
                    case R.id.gzaarunscr:
                        currentFragment = new gzaarunscr();
                        break;
                    case R.id.gzaarunin:
                        currentFragment = new gzaarunin();
                        break;
                    case R.id.gzaarunins:
                        currentFragment = new gzaarunins();
                        break;
                    case R.id.gzaarundesc:
                        currentFragment = new gzaarundesc();
                        break;
                    case R.id.gzaaruninst:
                        String appName = getResources().getString(R.string.app_name);
                        // Built without the external storage root, so this is only the path text
                        // shown to the user; ExtractTask writes under
                        // Environment.getExternalStorageDirectory().
                        final File install_path = new File("/" + Environment.DIRECTORY_DOWNLOADS + "/PE packs/" + appName);
                        //Shows a timed install progress, then the install path
                        final ProgressBar progressBar = findViewById(R.id.gzaarunbar);
                        progressBar.setVisibility(View.VISIBLE);
                        // Extraction runs in the background and in parallel with the timer thread
                        // below; nothing links the bar's progress to the task.
                        new ExtractTask().execute();
                        new Thread(new Runnable() {
                            public void run() {
                                int counter = 0;
                                // 100 steps of 300 ms each, so the bar reaches 100 after about 30
                                // seconds.
                                while (counter < 100) {
                                    try {
                                        Thread.sleep(300);
                                        counter++;
                                        // A final copy of the counter is needed because the
                                        // anonymous Runnable below can only capture final locals.
                                        final int finalI = counter;
                                        progressBar.setProgress(finalI);
                                        runOnUiThread(new Runnable() {
                                            public void run() {
                                                TextView end_message =findViewById(R.id.gzaarunp_t);
                                                TextView path_place = findViewById(R.id.gzaarunp_r_p);

                                                // Step 1 (after about 0.3 s) shows the starting
                                                // message, step 100 shows the completion message,
                                                // hides the bar and shows the path; other steps
                                                // change only the bar.
                                                switch (finalI) {
                                                    case 1:
                                                        end_message.setVisibility(View.VISIBLE);
                                                        end_message.setText(getResources().getString(R.string.gzaarunsinst));
                                                        break;
                                                    case 100:
                                                        end_message.setText(getResources().getString(R.string.gzaaruninscom));
                                                        progressBar.setVisibility(View.GONE);
                                                        path_place.setVisibility(View.VISIBLE);
                                                        path_place.setText(install_path.toString());
                                                        break;
                                                }
                                            }
                                        });
                                    } catch (InterruptedException e) {
                                        // An interrupted sleep skips that step's increment, and
                                        // the loop then goes on sleeping.
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }).start();
                        // Install changes no screen.
                        return;
                }
                // When an ad is shown, the screen change waits for onAdClosed, which reads
                // currentFragment.
                if (interstitialAd.isLoaded()) {
                    interstitialAd.show();
                } else {
                    getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, currentFragment).commit();
                }

            }
        });
    }

    /*AsyncTask (It is used to copy a file from the assets and extract)*/
    class ExtractTask extends AsyncTask<Integer, Integer, String> {
        /*Adding variables for easy access to paths*/
        final String appName = getResources().getString(R.string.app_name);
        /**
         * Used both as the asset name to open and as the file name of the temporary copy in
         * packsFolder.
         */
        final String archiveName = getResources().getString(R.string.gzaarunar_n);
        final String folderName = "PE packs";
        /**
         * Resolves to <external storage>/Download/PE packs/<app name>; the archive copy sits one
         * level up in packsFolder.
         */
        final File appFolder = new File(Environment.getExternalStorageDirectory() + "/" + Environment.DIRECTORY_DOWNLOADS + "/" + folderName + "/" + appName);
        final File archiveFile = new File(Environment.getExternalStorageDirectory() + "/" + Environment.DIRECTORY_DOWNLOADS + "/" + folderName + "/" + archiveName);
        final File packsFolder = new File(Environment.getExternalStorageDirectory() + "/" + Environment.DIRECTORY_DOWNLOADS + "/" + folderName);

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(Integer... params) {
            // mkdirs also creates packsFolder, which the archive copy below needs to exist.
            if (!appFolder.exists()) appFolder.mkdirs();

            //Copying the file from the assets to the folder "PE packs"
            AssetManager am = MainActivity.this.getApplicationContext().getAssets();
            InputStream inputStream = null;
            try {
                inputStream = am.open(archiveName);
            } catch (IOException e1) {
                e1.printStackTrace();
            }
            // The returned File is ignored; a failed copy leaves the unzip step to fail and return
            // false.
            gzaaruncr_fi(inputStream, archiveFile.toString());

            /*After copying, the archive is extracted into the app's folder*/
            gzaarununz(packsFolder.toString() + "/" + archiveName, appFolder.toString()); // Unzipping

            //Delete file from the folder "PE packs"
            archiveFile.delete();
            // The result is unused, as onPostExecute does nothing.
            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
        }

        @Override
        protected void onPostExecute(String s) {
        }
    }

    /**
     * The start screen, also shown for the gzaarungh menu item.
     */
    public static class gzaarungh extends Fragment {
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.gzaaruna_in, container, false);
            return rootView;
        }
    }

    public static class gzaarunscr extends Fragment {
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.gzaarung_s, container, false);
            return rootView;
        }
    }

    public static class gzaarunin extends Fragment {
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.gzaarung_i, container, false);
            return rootView;
        }
    }

    public static class gzaarunins extends Fragment {
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.gzaarund_l, container, false);
            // The folder name comes from the app's label at run time rather than the app_name
            // string that ExtractTask uses.
            String appName = getActivity().getApplicationInfo().loadLabel(getActivity().getPackageManager()).toString();
            final String folderName = "PE packs";
            File addon_path = new File("/" + Environment.DIRECTORY_DOWNLOADS + "/" + folderName + "/" + appName);
            String[] lines = getResources().getStringArray(R.array.gzaarunins);
            for (int i = 0; i < lines.length; i++) {
                // Puts the displayed install path in place of every "{gzaarunap_n}" placeholder in
                // each line.
                lines[i] = lines[i].replace("{gzaarunap_n}", addon_path.toString());
            }
            mListView = rootView.findViewById(R.id.listview_any_app_faq);
            // Each string fills the Itemname view inside one gzaaruna_it row.
            mListView.setAdapter(new ArrayAdapter<String>(getActivity(), R.layout.gzaaruna_it, R.id.Itemname, lines));
            mListView.setFocusable(false);
            return rootView;
        }
    }

    public static class gzaarundesc extends Fragment {
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.gzaarund_l, container, false);
            // Uses the same list layout as gzaarunins, but its lines are shown unchanged, with no
            // placeholder replaced.
            String[] lines = getResources().getStringArray(R.array.gzaarunf);
            mListView = rootView.findViewById(R.id.listview_any_app_faq);
            mListView.setAdapter(new ArrayAdapter<String>(getActivity(), R.layout.gzaaruna_it, R.id.Itemname, lines));
            mListView.setFocusable(false);
            return rootView;
        }
    }
}
