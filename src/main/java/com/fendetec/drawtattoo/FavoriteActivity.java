/*
 * Shows the favorite guides in a vertical list built over Global.favoriteAnimes, reusing the
 * category list layout. It redraws the list on every resume, so changes made while another screen
 * was on top appear.
 */
package com.fendetec.drawtattoo;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * The favorite animes, Global.favoriteAnimes itself.
 */
public class FavoriteActivity extends AppCompatActivity {

    /**
     * Set in onCreate, which always runs before onResume uses it.
     */
    private FavoriteAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_category);

        RecyclerView favoriteView = findViewById(R.id.categoryView);
        favoriteView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new FavoriteAdapter(Global.favoriteAnimes);
        favoriteView.setAdapter(adapter);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // A favorite may have been toggled in AnimeActivity meanwhile.
        adapter.notifyDataSetChanged();
    }
}
