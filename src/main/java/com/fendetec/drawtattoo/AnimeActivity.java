/*
 * Shows an anime's drawing steps one image at a time, zoomable through PhotoViewAttacher, from a
 * folder named by the anime's unique ID under the app's files directory. onResume picks the path:
 * if the folder exists the current step is shown; offline, a no-connection dialog is shown whose
 * callback finishes the activity; otherwise download fetches a zip, unpackZip extracts it on a
 * worker thread, and the first step is shown. The back and next buttons move currentStep, and
 * loadImage wraps it to 0 when it leaves the range. The menu toggles a favorite, kept both in
 * Global.favoriteAnimes and as unique IDs in SharedPreferences, and a banner is added three
 * seconds after images appear.
 */
package com.fendetec.drawtattoo;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.DownloadListener;
import com.androidnetworking.interfaces.DownloadProgressListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Set;
import java.util.TreeSet;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * The activity listens to both step buttons; onClick tells them apart by identity with backButton.
 */
public class AnimeActivity extends AppCompatActivity implements View.OnClickListener {

    Anime anime;
    ImageView imageView;
    View waitingView;
    TextView countView;
    TextView progressText;

    ImageButton nextButton;
    ImageButton backButton;

    /**
     * Index into imageDir.list(), sorted as loadImage sorts it. loadImage resets it to 0 whenever
     * it falls out of range.
     */
    int currentStep;

    /**
     * Wraps imageView for pinch zoom and must be told through update() whenever the drawable
     * changes, which loadImage's listener does.
     */
    private PhotoViewAttacher attacher;

    public static final String KEY_ANIME = "anime";
    private BroadcastReceiver broadcastReceiver;
    /**
     * Non-null only while the no-connection dialog opened by onResume is showing; the connectivity
     * receiver uses that to decide whether to retry.
     */
    private AlertDialog alertDialog;
    /**
     * Created in onCreate when online, or later in showBannerAd, and added to the container at
     * most once.
     */
    private AdView adView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_anime);

        // Requires the KEY_ANIME extra sent by AllCategoriesAdapter or AnimeGridActivity; every
        // later method reads anime.
        anime = this.getIntent().getParcelableExtra(KEY_ANIME);
        getSupportActionBar().setTitle(anime.getAnimeName());
        waitingView = findViewById(R.id.waitingView);
        progressText = findViewById(R.id.progressLabel);
        countView = findViewById(R.id.countLabel);
        imageView = findViewById(R.id.image);

        nextButton = findViewById(R.id.next);
        backButton = findViewById(R.id.back);
        nextButton.setOnClickListener(this);
        backButton.setOnClickListener(this);

        attacher = new PhotoViewAttacher(imageView);
        // The banner is only created and loaded here. showBannerAd is what adds it to the
        // layout.
        if (Utils.hasConnection(this)) {
            adView = new AdView(this);
            adView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            adView.setAdUnitId(Global.admobBannerId);
            adView.setAdSize(AdSize.SMART_BANNER);
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
        }

        // Retries the download when connectivity returns while the no-connection dialog is shown,
        // dismissing the dialog first. The receiver is registered here and unregistered in onDestroy.
        if (broadcastReceiver == null) {
            broadcastReceiver = new BroadcastReceiver(){
                @Override
                public void onReceive(final Context context, final Intent intent) {
                    if (Utils.hasConnection(context)) {
                        if (alertDialog != null) {
                            alertDialog.dismiss();
                            alertDialog = null;
                            download();
                        }
                    }
                }
            };
            this.registerReceiver(broadcastReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (broadcastReceiver != null) {
            this.unregisterReceiver(broadcastReceiver);
            // Cleared after unregistering so a second call does not unregister the same receiver
            // again.
            broadcastReceiver = null;
        }
    }

    /**
     * Adds the banner to R.id.container three seconds after being called, first creating and
     * loading it if onCreate did not because the device was offline then; does nothing offline or
     * while reviewing.
     */
    void showBannerAd() {
        if (!Utils.hasConnection(this)) {
            return; //no need to show ad
        }

        if (adView == null) {
            adView = new AdView(this);
            adView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            adView.setAdUnitId(Global.admobBannerId);
            adView.setAdSize(AdSize.SMART_BANNER);
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);

            // This listener only logs, and it is attached only to a banner created here, not to
            // the one from onCreate.
            adView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    Log.v(Global.DRAW_EVERYTHING, "onAdLoaded");
                }
                @Override
                public void onAdFailedToLoad(LoadAdError error) {
                    super.onAdFailedToLoad(error);
                    Log.v(Global.DRAW_EVERYTHING, "onAdFailedToLoad, error: " + error.toString());
                }
                @Override
                public void onAdOpened() {
                    Log.v(Global.DRAW_EVERYTHING, "onAdOpened");
                }
                @Override
                public void onAdLeftApplication() {
                    Log.v(Global.DRAW_EVERYTHING, "onAdLeftApplication");
                }
                @Override
                public void onAdClosed() {
                    Log.v(Global.DRAW_EVERYTHING, "onAdClosed");
                }
            });
        }
        boolean isReviewing = StorageManager.getInstance().getLocal(this, Global.IS_REVIEWING_TAG);
        if (isReviewing) {
            return;
        }
        // The Handler binds to the calling thread's looper; both callers, onResume and the
        // extraction result, run on the UI thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                LinearLayout container = findViewById(R.id.container);
                int adCount = container.getChildCount();
                // The container is expected to hold one child before the banner; once added the
                // count is 2, so later calls from onResume or after a download add nothing.
                if (adCount == 1) {
                    container.addView(adView);
                }
            }
        }, 3000L);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.anime_menu, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Assumes the favorite item is the first item inflated from anime_menu.
        MenuItem item = menu.getItem(0);

        // contains uses Anime.equals, so any Anime with the same unique ID counts as a favorite.
        boolean isFavorite = Global.favoriteAnimes.contains(anime);
        int iconId = isFavorite ? R.drawable.favourite : R.drawable.unfavourite;
        Drawable icon = getResources().getDrawable(iconId);
        // mutate gives this drawable its own state, so the white tint does not spread to other
        // users of the same resource.
        icon.mutate();
        icon.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
        item.setIcon(icon);

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.favorite) {
            toggleFavorite();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    private void toggleFavorite() {
        boolean isFavorite = Global.favoriteAnimes.contains(anime);
        if (isFavorite) {
            removeFromFavorite(anime);
        } else {
            addToFavorite(anime);
        }

        // Triggers onPrepareOptionsMenu again so the icon reflects the new state.
        invalidateOptionsMenu();
    }

    void addToFavorite(Anime anime) {
        SharedPreferences prefs = getApplicationContext().getSharedPreferences(Global.KEY_PREFERENCE, Context.MODE_PRIVATE);
        // The set returned by getStringSet must not be changed in place, so it is copied into a
        // new TreeSet, changed, and written back.
        Set<String> favoriteSet = new TreeSet<>(prefs.getStringSet(Global.KEY_FAVORITE, new TreeSet<String>()));

        // The in-memory collection and the stored ID set are updated together so they stay in
        // step.
        Global.favoriteAnimes.add(anime);
        favoriteSet.add(anime.getUniqueId());

        prefs.edit().putStringSet(Global.KEY_FAVORITE, favoriteSet).apply();
    }

    void removeFromFavorite(Anime anime) {
        SharedPreferences prefs = getApplicationContext().getSharedPreferences(Global.KEY_PREFERENCE, Context.MODE_PRIVATE);
        Set<String> favoriteSet = new TreeSet<>(prefs.getStringSet(Global.KEY_FAVORITE, new TreeSet<String>()));
        // Removal from the in-memory collection matches by Anime.equals, that is by unique ID.
        Global.favoriteAnimes.remove(anime);
        favoriteSet.remove(anime.getUniqueId());

        prefs.edit().putStringSet(Global.KEY_FAVORITE, favoriteSet).apply();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The presence of this folder alone marks the anime as downloaded; its contents are not
        // checked here.
        File imageDir = new File(this.getFilesDir(), anime.getUniqueId());

        if (imageDir.isDirectory()) {
            waitingView.setVisibility(View.GONE);
            loadImage();
            showBannerAd();
        } else if (!Utils.hasConnection(this)) {
            // Kept in alertDialog so the connectivity receiver can dismiss it and start the
            // download when the network returns; the callback clears it and closes the activity.
            alertDialog = Utils.showNoConnectionDialog(this, null, new Runnable() {
                @Override
                public void run() {
                    alertDialog = null;
                    finish();
                }
            });
        } else{
            download();
        }
    }

    /**
     * Counts 2048-byte units already reported. Each download starts it again at 0.
     */
    long progressHolder;
    /**
     * Downloads fileUrl + uniqueId + ".zip" into the files directory, shows percentage progress,
     * then extracts it off the UI thread. A download error or failed extraction shows a toast and
     * finishes the activity.
     */
    private void download() {
        if (!Utils.hasConnection(this)) {
            // This dialog is not stored in alertDialog, so the connectivity receiver does not
            // retry for it.
            Utils.showNoConnectionDialog(this, null, new Runnable() {
                @Override
                public void run() {
                    finish();
                }
            });
            return;
        }
        // Reset so progress from an earlier download does not hold back updates for this one.
        progressHolder = 0;

        String url = anime.getCategory().getFileUrl() + anime.getUniqueId() + ".zip";

        final String filename = anime.getUniqueId() + ".zip";
        AndroidNetworking.download(url, getFilesDir().getAbsolutePath(), filename)
                .setPriority(Priority.HIGH)
                .build()
                .setDownloadProgressListener(new DownloadProgressListener() {
                    @Override
                    public void onProgress(final long bytesDownloaded, final long totalBytes) {
                        // Updates the label at most once per new 2048 bytes; e.g. 5000 of 10000
                        // bytes gives unit 2, and if the last reported unit was 1 the label
                        // becomes "50%".
                        final long currentProgress = bytesDownloaded / 2048;
                        if (currentProgress > progressHolder) {
                            progressHolder = currentProgress;
                            final String progressString = bytesDownloaded * 100 /totalBytes + "%";
                            // The label is set through runOnUiThread, which posts to the main
                            // thread unless the call is already on it.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    progressText.setText(progressString);
                                }
                            });
                        }
                    }
                })
                .startDownload(new DownloadListener() {
                    @Override
                    public void onDownloadComplete() {
                        progressText.setText("Extracting...");
                        // Extraction runs on its own thread, and its result is shown on the UI thread.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                final boolean unpackSuccess = unpackZip(getFilesDir(), filename);
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (unpackSuccess) {
                                            waitingView.setVisibility(View.GONE);
                                            // Global.savedAnimes backs the Downloaded grid in
                                            // AnimeGridActivity; contains uses Anime.equals to
                                            // keep the same anime from being listed twice.
                                            if (!Global.savedAnimes.contains(anime)) {
                                                Global.savedAnimes.add(anime);
                                            }
                                            // A fresh download always starts from the first step.
                                            currentStep = 0;
                                            loadImage();
                                            showBannerAd();
                                        } else {
                                            Toast.makeText(AnimeActivity.this, "Cannot extract file", Toast.LENGTH_SHORT).show();
                                            finish();
                                        }
                                    }
                                });
                            }
                        }).start();
                    }
                    @Override
                    public void onError(ANError anError) {
                        Toast.makeText(AnimeActivity.this, "Cannot download file", Toast.LENGTH_SHORT).show();
                        finish();
                    }
                });
    }

    /**
     * Extracts zipname from path into path itself, keeping entry paths, so loadImage only finds
     * entries under a folder named by the anime's unique ID. Returns false on any IOException, and
     * files written before the failure stay on disk.
     */
    private boolean unpackZip(File path, String zipname) {
        boolean retVal = true;
        try (InputStream is = new FileInputStream(new File(path, zipname));
             ZipInputStream zis = new ZipInputStream(new BufferedInputStream(is))) {
            String filename;
            ZipEntry ze;
            byte[] buffer = new byte[2048];
            int count;

            while ((ze = zis.getNextEntry()) != null) {
                filename = ze.getName();
                // Any entry whose name contains ".DS", such as a .DS_Store file, is skipped.
                if (filename.contains(".DS")) {
                    continue;
                }
                File fmd = new File(path, filename);
                // Skip entries that would be written outside the target directory
                if (!fmd.getCanonicalPath().startsWith(path.getCanonicalPath() + File.separator)) {
                    continue;
                }
                // Need to create directories if not exists, or
                // it will generate an Exception...
                if (ze.isDirectory()) {
                    fmd.mkdirs();
                    continue;
                }

                // Archives often hold no directory entry for a file's folder.
                fmd.getParentFile().mkdirs();
                try (FileOutputStream fout = new FileOutputStream(fmd)) {
                    // Copies the current entry in 2048-byte chunks; read returns -1 at the end of
                    // this entry, not of the whole archive.
                    while ((count = zis.read(buffer)) != -1) {
                        fout.write(buffer, 0, count);
                    }
                }

                zis.closeEntry();
            }
        } catch (IOException e) {
            e.printStackTrace();
            retVal =  false;
        }

        return retVal;
    }

    /**
     * Shows images[currentStep] from the anime's folder and updates the "n/total" label; does
     * nothing if the folder is missing.
     */
    private void loadImage() {
        File imageDir = new File(this.getFilesDir(), anime.getUniqueId());

        if (imageDir.isDirectory()) {
            String[] images = imageDir.list();
            // The listing has no order. Shorter names come first, so 2.png comes before 10.png.
            Arrays.sort(images, new Comparator<String>() {
                @Override
                public int compare(String a, String b) {
                    return a.length() != b.length() ? a.length() - b.length() : a.compareTo(b);
                }
            });
            // Wraps out-of-range steps to the first image: back from 0 gives -1 and next from the
            // last gives images.length, and both become 0.
            if (currentStep < 0 || currentStep >= images.length) {
                currentStep = 0;
            }
            // ImageLoader is given a file URI so it reads the step from local storage.
            String imageUri = Uri.fromFile(new File(imageDir, images[currentStep])).toString();
            ImageLoader.getInstance().displayImage(imageUri, imageView, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {
                    // Each callback calls update so the zoom matrix is recomputed for the new
                    // drawable or its absence.
                    attacher.update();
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    attacher.update();
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    attacher.update();
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {
                    attacher.update();
                }
            });
            // Shown 1-based: currentStep 2 of 5 images displays "3/5".
            countView.setText((currentStep + 1) + "/" + images.length);
        }
    }

    @Override
    public void onClick(View v) {
        // Any view other than backButton counts as next, and bounds are left to loadImage.
        if (v == backButton) {
            currentStep--;
        } else {
            currentStep++;
        }
        loadImage();
    }
}
