/*
 * Shows a grid of animes, either one category's list from the Category extra or, with no extra,
 * Global.savedAnimes under the title "Downloaded". When online it adds a banner and preloads one
 * interstitial. Tapping a cell stores the anime and view, then shows the loaded interstitial or
 * opens AnimeActivity directly; closing the ad opens it through showDetail.
 */
package com.fendetec.drawtattoo;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.LoadAdError;

import java.util.List;

public class AnimeGridActivity extends AppCompatActivity implements AdapterView.OnItemClickListener {

    List<Anime> animes;
    /**
     * Extra key for the Category; its absence selects the downloaded list.
     */
    public static final String KEY_CATEGORY = "animes";

    /**
     * Stays null when the activity started offline, which onItemClick checks.
     */
    private InterstitialAd mInterstitialAd;
    private View mSelectedView;
    private Anime mSelectedAnime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_anime_grid);

        ActionBar actionBar = getSupportActionBar();

        Category category = this.getIntent().getParcelableExtra(KEY_CATEGORY);
        if (category == null) {
            // The grid shows Global.savedAnimes itself, not a copy, so later additions to it are
            // the same list.
            animes = Global.savedAnimes;
            actionBar.setTitle("Downloaded");
        } else {
            this.animes = category.getAnimes();
            actionBar.setTitle(category.getCategoryName());
        }

        GridView gridView = findViewById(R.id.gridView);
        gridView.setAdapter(new AnimeGridAdapter(this, this.animes));
        gridView.setOnItemClickListener(this);
        if (Utils.hasConnection(this)) {
            LinearLayout container = findViewById(R.id.container);
            AdView adView = new AdView(this);
            adView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            adView.setAdUnitId(Global.admobBannerId);
            adView.setAdSize(AdSize.SMART_BANNER);
            AdRequest adRequest = new AdRequest.Builder().build();

            adView.loadAd(adRequest);

            container.addView(adView);

            // Interstitial setup depends on the connection; offline, mInterstitialAd stays null.
            initAdmobInterstitial();
        }
    }

    /**
     * Called only from initAdmobInterstitial, so one ad is requested each time the activity is
     * created.
     */
    private void requestLoadingInterstitial() {
        AdRequest adRequest = new AdRequest.Builder().build();
        mInterstitialAd.loadAd(adRequest);
    }

    private void initAdmobInterstitial() {
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(Global.admobInterstitialId);
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            }
            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                super.onAdFailedToLoad(loadAdError);
                Log.v(Global.DRAW_EVERYTHING, loadAdError.toString());
            }
            @Override
            public void onAdClosed() {
                super.onAdClosed();
                // Continues to the anime stored by onItemClick once the user closes the ad.
                showDetail();
            }
        });

        requestLoadingInterstitial();
    }

    private void showDetail() {
        Intent intent = new Intent(this, AnimeActivity.class);
        intent.putExtra(AnimeActivity.KEY_ANIME, mSelectedAnime);
        // Needs mSelectedAnime and mSelectedView set first, which onItemClick does before every
        // path here.
        mSelectedView.getContext().startActivity(intent);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
        mSelectedAnime = this.animes.get(position);
        mSelectedView = view;

        // Reviewing mode skips ads entirely and opens the detail at once.
        boolean isReviewing = StorageManager.getInstance().getLocal(this, Global.IS_REVIEWING_TAG);

        if (isReviewing) {
            showDetail();
            return;
        }

        if (mInterstitialAd != null && mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
        } else {
            showDetail();
        }
    }
}
