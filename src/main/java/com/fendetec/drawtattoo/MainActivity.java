/*
 * Starts the app by reading the bundled JSON catalogue into Global.categories. It then walks every
 * anime once, filling Global.savedAnimes from folders in the files dir and Global.favoriteAnimes
 * from the id set in preferences. These global lists must be filled before the category list
 * adapter is attached, since other screens read them too. A GetRepositories task then fetches the
 * configuration and reports through onAsyncStarted and onAsyncCompleted, which store the reviewing
 * flag and may toast about an update. The options menu opens the category list and the favorites.
 */
package com.fendetec.drawtattoo;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import org.json.JSONArray;
import org.json.JSONException;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.Set;
import java.util.TreeSet;

/**
 * The launcher: fills the global lists from the shipped catalogue, the files dir and the stored
 * favorites, shows every category with its animes, and fetches the remote configuration.
 */
public class MainActivity extends AppCompatActivity implements AsyncCallback {

    private static final String CATALOGUE = "categories.json";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_category);

        // ImageLoader is a process-wide singleton that must be configured before any display call,
        // so it is set up before adapters that show thumbnails are attached.
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(getApplicationContext()));

        // All three global lists are replaced on each onCreate, so a restart rereads the
        // catalogue, disk and preferences instead of keeping earlier contents.
        Global.categories = loadCategories();
        Global.savedAnimes = new ArrayList<>();
        Global.favoriteAnimes = new ArrayList<>();
        // Favorites are stored as a set of unique ids; the empty TreeSet default covers a first
        // run with nothing stored. The returned set is only read here.
        Set<String> favoriteSet = getSharedPreferences(Global.KEY_PREFERENCE, Context.MODE_PRIVATE).getStringSet(Global.KEY_FAVORITE, new TreeSet<String>());
        for (Category category : Global.categories) {
            for (Anime anime : category.getAnimes()) {
                // AnimeActivity unpacks each download into a folder named after the unique id.
                if (new File(getFilesDir(), anime.getUniqueId()).isDirectory()) {
                    Global.savedAnimes.add(anime);
                }
                // Both lists follow catalogue order, not the order of the stored set, and one
                // guide can be in both.
                if (favoriteSet.contains(anime.getUniqueId())) {
                    Global.favoriteAnimes.add(anime);
                }
            }
        }

        RecyclerView categoryView = findViewById(R.id.categoryView);
        categoryView.setLayoutManager(new LinearLayoutManager(this));
        categoryView.setAdapter(new AllCategoriesAdapter(Global.categories, this));

        // The fetch runs in the background and reports back to this activity through the
        // AsyncCallback methods below.
        new GetRepositories(this, this).execute();
    }

    private List<Category> loadCategories() {
        List<Category> categories = new ArrayList<>();
        try (InputStream in = getAssets().open(CATALOGUE)) {
            // The \A delimiter matches only at the start of input, so next returns the whole file
            // as one string.
            JSONArray array = new JSONArray(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
            for (int i = 0; i < array.length(); i++) {
                categories.add(new Category(array.getJSONObject(i)));
            }
        } catch (IOException | JSONException e) {
            // A missing or malformed catalogue stops the launcher with this exception instead of
            // showing an empty list.
            throw new IllegalStateException("Cannot read the catalogue " + CATALOGUE, e);
        }
        return categories;
    }

    @Override
    public void onAsyncStarted() {
        getSupportActionBar().setSubtitle("Loading...");
    }

    /**
     * res is "<reviewing int>@<latest version>", or "" when there is no configuration.
     */
    @Override
    public void onAsyncCompleted(String res) {
        // Cleared before the empty check, so the loading subtitle goes away in every case; the
        // tests wait for this null subtitle.
        getSupportActionBar().setSubtitle(null);
        if (res.isEmpty()) {
            return;
        }
        // split reads bridgeSymbol as a regular expression. values[0] is the reviewing number and
        // values[1] the latest version code, and both are parsed as ints, so a non-numeric part
        // throws NumberFormatException.
        String[] values = res.split(Global.bridgeSymbol);
        // Any nonzero number counts as reviewing: 1 or 2 store true, and only 0 stores false.
        StorageManager.getInstance().setLocal(this, Global.IS_REVIEWING_TAG, Integer.parseInt(values[0]) != 0);
        // Only a strictly higher remote version shows the toast; an equal version stays silent.
        if (Integer.parseInt(values[1]) > BuildConfig.VERSION_CODE) {
            Toast.makeText(this, "A newer version of the app is available.", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.categories) {
            startActivity(new Intent(this, CategoryListActivity.class));
            return true;
        }
        if (id == R.id.favorites) {
            startActivity(new Intent(this, FavoriteActivity.class));
            return true;
        }
        // Any other item, such as the home button, falls through to the default handling.
        return super.onOptionsItemSelected(item);
    }
}
