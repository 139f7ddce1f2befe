/*
 * Shows the category list in a vertical RecyclerView backed directly by the shared
 * Global.categories list. A banner ad is added to the container only when a connection is
 * available. Global.categories must be filled before this screen is created, because the adapter
 * reads it at bind time.
 */
package com.fendetec.drawtattoo;

import android.os.Bundle;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

public class CategoryListActivity extends AppCompatActivity {

    private CategoryListAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_list_category);

        RecyclerView categoryView = findViewById(R.id.categoryView);

        categoryView.setLayoutManager(new LinearLayoutManager(this));

        adapter = new CategoryListAdapter(Global.categories, this);
        categoryView.setAdapter(adapter);

        if (Utils.hasConnection(this)) {
            LinearLayout container = findViewById(R.id.container);
            AdView bannerView = new AdView(this);
            bannerView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT));
            // Uses the banner unit id held in Global, which starts as an empty string there.
            bannerView.setAdUnitId(Global.admobBannerId);

            bannerView.setAdSize(AdSize.SMART_BANNER);
            AdRequest adRequest = new AdRequest.Builder().build();
            bannerView.loadAd(adRequest);
            container.addView(bannerView);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Rebinds every row on return, so counts such as the Downloaded total read from
        // Global.savedAnimes reflect changes made on other screens.
        adapter.notifyDataSetChanged();
    }
}
