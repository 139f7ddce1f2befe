/*
 * Binds the category screen's rows: row 0 is a fixed Downloaded entry, and every later row N shows
 * category N-1 from the supplied list. Each row's tag carries its Category (or null), and a tap
 * records the tapped view in selectedView. Navigation to AnimeGridActivity happens either directly
 * or from the interstitial's onAdClosed callback, which reads the same selectedView. Every bind
 * replaces the interstitial with a freshly requested one.
 */
package com.fendetec.drawtattoo;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.LoadAdError;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.List;

public class CategoryListAdapter extends RecyclerView.Adapter implements View.OnClickListener {

    private List<Category> categories;
    private Context context;
    private InterstitialAd mInterstitialAd = null;
    /**
     * Holds the last tapped row; onClick sets it and navigateToDetail reads it, possibly only
     * after an ad has been shown and closed.
     */
    private View selectedView = null;

    public CategoryListAdapter(List<Category> categories, Context context) {
        this.categories = categories;
        this.context = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.category_item_view, parent, false);
        return new CategoryViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final CategoryViewHolder categoryViewHolder = (CategoryViewHolder) holder;
        categoryViewHolder.itemView.setOnClickListener(this);

        // Row 0 is the Downloaded entry. Its tag is null, and navigateToDetail passes that on as a
        // null KEY_CATEGORY extra.
        if (position == 0) {
            categoryViewHolder.nameView.setText("Downloaded");
            // Count comes from Global.savedAnimes, which must be non-null by the time the list
            // binds.
            categoryViewHolder.countView.setText("Items: " + Global.savedAnimes.size());
            categoryViewHolder.imageView.setImageResource(R.drawable.download);

            categoryViewHolder.itemView.setTag(null);
            // The Downloaded row uses a local drawable, so the loading placeholder is hidden at
            // once.
            categoryViewHolder.placeHolder.setVisibility(View.GONE);
        }
        else {
            // Shift past the Downloaded row: adapter position 1 maps to categories index 0, and
            // position N maps to index N-1.
            position -= 1;

            final Category category = categories.get(position);

            // Shown again because a recycled holder may come from the Downloaded row, where it was
            // hidden.
            categoryViewHolder.placeHolder.setVisibility(View.VISIBLE);

            categoryViewHolder.nameView.setText(category.getCategoryName());
            categoryViewHolder.countView.setText("Items: " + category.getAnimes().size());

            categoryViewHolder.itemView.setTag(category);

            // Plain concatenation of base URL and thumbnail name, e.g. "base/" + "thumb.png" gives
            // "base/thumb.png".
            String thumbnailPath = category.getFileUrl() + category.getCategoryThumbnail();
            // All four loader callbacks hide the placeholder, so it disappears as soon as loading
            // starts, whatever the outcome.
            ImageLoader.getInstance().displayImage(thumbnailPath, categoryViewHolder.imageView, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {
                    categoryViewHolder.placeHolder.setVisibility(View.GONE);
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    categoryViewHolder.placeHolder.setVisibility(View.GONE);
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    categoryViewHolder.placeHolder.setVisibility(View.GONE);
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {
                    categoryViewHolder.placeHolder.setVisibility(View.GONE);
                }
            });
        }

        // Runs on every bind, so each bind drops the previous interstitial and starts a new load;
        // onClick consults the most recent one.
        initAdmobInterstitial();
    }

    @Override
    public int getItemCount() {
        // One extra row for the Downloaded entry.
        return categories.size() + 1;
    }

    @Override
    public void onClick(View view) {
        selectedView = view;
        // When the stored flag under IS_REVIEWING_TAG is set, the ad step is skipped and the tap
        // opens the detail screen immediately.
        if (StorageManager.getInstance().getLocal(context, Global.IS_REVIEWING_TAG)) {
            navigateToDetail();
            return;
        }
        // If no ad has loaded yet, the user goes straight on; otherwise navigation is deferred
        // until onAdClosed.
        if (mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
        } else {
            navigateToDetail();
        }
    }

    private void initAdmobInterstitial() {
        mInterstitialAd = new InterstitialAd(context);
        mInterstitialAd.setAdUnitId(Global.admobInterstitialId);
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                super.onAdFailedToLoad(loadAdError);
            }
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
            }
            @Override
            public void onAdClosed() {
                // After a shown ad this is the only path to the detail screen, and it opens
                // whatever row selectedView last held.
                navigateToDetail();
            }
        });
        AdRequest adRequest = new AdRequest.Builder().build();
        mInterstitialAd.loadAd(adRequest);
    }

    private void navigateToDetail() {
        Category category = (Category) selectedView.getTag();
        // The Intent is built from the tapped view's context rather than the adapter's stored one.
        Intent intent = new Intent(selectedView.getContext(), AnimeGridActivity.class);
        intent.putExtra(AnimeGridActivity.KEY_CATEGORY, category);
        selectedView.getContext().startActivity(intent);
    }

    private static class CategoryViewHolder extends RecyclerView.ViewHolder {
        TextView nameView;
        TextView countView;
        ImageView imageView;
        ImageView placeHolder;

        public CategoryViewHolder(View itemView) {
            super(itemView);

            nameView = itemView.findViewById(R.id.name);
            countView = itemView.findViewById(R.id.count);
            imageView = itemView.findViewById(R.id.image);
            placeHolder = itemView.findViewById(R.id.placeHolder);
        }
    }
}
