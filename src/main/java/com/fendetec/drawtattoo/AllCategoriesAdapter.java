/*
 * Lists categories in a vertical RecyclerView, each row showing the category name, a button and a
 * horizontal strip of that category's animes. Tapping the button passes the Category to
 * AnimeGridActivity. Tapping an anime in the strip goes through the nested AnimeAdapter, which may
 * first show a full-screen interstitial ad and then opens AnimeActivity with that Anime. Each row
 * bind creates a new AnimeAdapter for the strip, and each anime bind inside it creates and starts
 * loading a new interstitial. The clicked view is kept in selectedView so that navigateToDetail
 * can read its Anime both directly and after the ad closes.
 */
package com.fendetec.drawtattoo;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.LoadAdError;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.List;

/**
 * The adapter is also the click listener for every row's category button, and the Category travels
 * to onClick on the button's tag.
 */
public class AllCategoriesAdapter extends RecyclerView.Adapter implements View.OnClickListener {

    private List<Category> categories;
    private Context context;

    public AllCategoriesAdapter(List<Category> categories, Context context) {
        this.categories = categories;
        this.context = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.group_item_view, parent, false);
        return new CategoryViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Position is always below getItemCount, so the list lookup stays in range.
        Category category = categories.get(position);
        CategoryViewHolder categoryViewHolder = (CategoryViewHolder) holder;

        categoryViewHolder.nameView.setText(category.getCategoryName());
        // The tag carries this row's Category to onClick, so one listener instance serves all
        // rows, and rebinding a recycled row overwrites the tag.
        categoryViewHolder.categoryButton.setTag(category);
        categoryViewHolder.categoryButton.setOnClickListener(this);
        // A fresh AnimeAdapter is set on every bind, so a recycled row's strip shows the new
        // category's animes, while the layout manager set in the holder's constructor is kept.
        categoryViewHolder.animeView.setAdapter(new AnimeAdapter(category.getAnimes(), context));
    }

    @Override
    public int getItemCount() {
        return categories.size();
    }

    @Override
    public void onClick(View v) {
        // Reads the Category stored by onBindViewHolder; AnimeGridActivity reads it back with
        // getParcelableExtra under the same key.
        Category category = (Category) v.getTag();
        Intent intent = new Intent(v.getContext(), AnimeGridActivity.class);
        intent.putExtra(AnimeGridActivity.KEY_CATEGORY, category);
        v.getContext().startActivity(intent);
    }

    private static class CategoryViewHolder extends RecyclerView.ViewHolder {
        TextView nameView;
        ImageButton categoryButton;
        RecyclerView animeView;

        public CategoryViewHolder(View itemView) {
            super(itemView);

            nameView = itemView.findViewById(R.id.name);
            categoryButton = itemView.findViewById(R.id.categoryButton);

            animeView = itemView.findViewById(R.id.animeView);

            // Horizontal and not reversed, so the anime strip scrolls sideways inside the vertical
            // category list; set once per holder because holders are reused across binds.
            LinearLayoutManager layoutManager = new LinearLayoutManager(itemView.getContext(), LinearLayoutManager.HORIZONTAL, false);
            animeView.setLayoutManager(layoutManager);
        }
    }

    /**
     * Adapter for one category's strip; it holds the interstitial created by the latest bind and
     * the last clicked item view, which navigateToDetail reads.
     */
    private static class AnimeAdapter extends RecyclerView.Adapter implements View.OnClickListener {
        private List<Anime> animes;
        private Context context;
        /**
         * Replaced on each bind and null until the first onBindViewHolder runs.
         */
        private InterstitialAd mInterstitialAd = null;
        /**
         * Set by onClick before any navigation so that onAdClosed, which gets no view of its own,
         * knows which anime to open.
         */
        private View selectedView = null;

        public AnimeAdapter(List<Anime> animes, Context context) {
            this.animes = animes;
            this.context = context;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.grouped_anime_view, parent, false);
            return new AnimeViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            Anime anime = animes.get(position);
            final AnimeViewHolder animeViewHolder = (AnimeViewHolder) holder;

            // The placeholder is shown again on every bind and hidden only when the image finishes
            // loading, and the old drawable is cleared, so a recycled holder does not keep the
            // previous item's picture.
            animeViewHolder.placeHolder.setVisibility(View.VISIBLE);
            animeViewHolder.nameView.setText(anime.getAnimeName());
            animeViewHolder.itemView.setOnClickListener(this);
            animeViewHolder.itemView.setTag(anime);
            animeViewHolder.imageView.setImageDrawable(null);

            // Builds fileUrl + uniqueId + "_0." + extension; for a file URL ending in "base/",
            // unique ID "3_12" and extension "png" this gives "base/3_12_0.png".
            String imageUrl = String.format("%s%s_0."+anime.getCategory().getFileExtension(), anime.getCategory().getFileUrl(), anime.getUniqueId());
            ImageLoader.getInstance().displayImage(imageUrl, animeViewHolder.imageView, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {

                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                }

                // Only successful completion hides the placeholder; on failure or cancel it stays
                // visible.
                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    animeViewHolder.placeHolder.setVisibility(View.GONE);
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {

                }
            });
            // Runs on every bind, so each newly bound item creates and loads a new InterstitialAd
            // that replaces the previous one in mInterstitialAd.
            initAdmobInterstitial();
        }

        @Override
        public int getItemCount() {
            return animes.size();
        }

        @Override
        public void onClick(View v) {
            // Stored first because both navigation paths, direct and through onAdClosed, read the
            // tag from selectedView.
            selectedView = v;

            // While the stored reviewing flag is set, ads are skipped and the detail opens at
            // once.
            boolean isReviewing = StorageManager.getInstance().getLocal(context, Global.IS_REVIEWING_TAG);
            if (isReviewing) {
                navigateToDetail();
                return;
            }

            // When the ad is shown, navigation waits for the listener's onAdClosed; when it has
            // not loaded yet, the user goes straight to the detail.
            if (mInterstitialAd.isLoaded()) {
                mInterstitialAd.show();
                return;
            }

            navigateToDetail();
        }

        private void initAdmobInterstitial() {
            mInterstitialAd = new InterstitialAd(context);
            mInterstitialAd.setAdUnitId(Global.admobInterstitialId);
            mInterstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                }

                @Override
                public void onAdFailedToLoad(LoadAdError loadAdError) {
                    super.onAdFailedToLoad(loadAdError);
                }

                // Closing the ad continues to the anime the user tapped, read from selectedView.
                @Override
                public void onAdClosed() {
                    navigateToDetail();
                }
            });

            AdRequest adRequest = new AdRequest.Builder().build();
            mInterstitialAd.loadAd(adRequest);
        }

        private void navigateToDetail() {
            // Reads the Anime set as the item view's tag in onBindViewHolder.
            Anime anime = (Anime) selectedView.getTag();
            Intent intent = new Intent(selectedView.getContext(), AnimeActivity.class);
            intent.putExtra(AnimeActivity.KEY_ANIME, anime);
            selectedView.getContext().startActivity(intent);
        }

        private static class AnimeViewHolder extends RecyclerView.ViewHolder {
            TextView nameView;
            ImageView imageView;
            ImageView placeHolder;

            public AnimeViewHolder(View itemView) {
                super(itemView);

                nameView = itemView.findViewById(R.id.name);
                imageView = itemView.findViewById(R.id.image);
                placeHolder = itemView.findViewById(R.id.placeHolder);
            }
        }
    }
}
