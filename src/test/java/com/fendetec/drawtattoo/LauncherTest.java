/*
 * Exercises the launcher against the bundled catalogue and the local content server. It covers how
 * startup fills the global lists from preferences and the files dir, how the fetched configuration
 * is handled, and how the main and favorites screens open the other screens. Each test seeds
 * preferences or files before startApp, because MainActivity reads them only in onCreate.
 */
package com.fendetec.drawtattoo;

import static com.fendetec.drawtattoo.Harness.put;
import static com.fendetec.drawtattoo.Harness.open;
import static com.fendetec.drawtattoo.Harness.startApp;
import static com.fendetec.drawtattoo.Harness.text;
import static com.fendetec.drawtattoo.Harness.waitFor;
import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Maps guides to their unique ids, so list order and contents compare as plain strings;
     * ViewerTest reuses it.
     */
    static List<String> uniqueIds(List<Anime> animes) {
        List<String> ids = new ArrayList<>();
        for (Anime anime : animes) {
            ids.add(anime.getUniqueId());
        }
        return ids;
    }

    @Test
    public void startFillsCatalogueDownloadedAndFavorites() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // commit writes synchronously, so the favorite is stored before MainActivity reads it.
        app.getSharedPreferences(Global.KEY_PREFERENCE, 0).edit()
                .putStringSet(Global.KEY_FAVORITE, Collections.singleton("2_1")).commit();
        // An empty folder is enough, because MainActivity only checks that a folder named after
        // the unique id exists.
        new File(app.getFilesDir(), "1_2").mkdirs();

        startApp();

        List<String> names = new ArrayList<>();
        for (Category category : Global.categories) {
            names.add(category.getCategoryName());
        }
        // Expects the bundled catalogue to hold these three categories in this order. 1_2 is Fish
        // under Animals, as browseOpensGridAndGuide confirms.
        assertEquals(List.of("Animals", "Flowers", "Symbols"), names);
        assertEquals(List.of("1_2"), uniqueIds(Global.savedAnimes));
        assertEquals(List.of("2_1"), uniqueIds(Global.favoriteAnimes));
    }

    @Test
    public void configurationStoresReviewFlagAndTellsOfNewerVersion() throws Exception {
        File root = tmp.newFolder();
        // Written under drawtattoo in a temporary folder that is served ahead of stubs/content, so
        // it overrides any default configuration.
        put(root, "drawtattoo/configuration.json", "{\"is_reviewing\": 1, \"latest_version\": \"130\"}".getBytes(UTF_8));

        MainActivity main = startApp(root.getPath());

        // is_reviewing 1 becomes true through the nonzero check in onAsyncCompleted, and the toast
        // shows because 130 exceeds the build's version code.
        assertTrue(StorageManager.getInstance().getLocal(main, Global.IS_REVIEWING_TAG));
        assertEquals("A newer version of the app is available.", ShadowToast.getTextOfLatestToast());

        // No configuration: nothing is stored and the app goes on.
        put(root, "drawtattoo/configuration.json", new byte[0]);
        MainActivity again = startApp(root.getPath());
        // The flag is still true from the first start: it is written only when a configuration
        // arrives and is not cleared otherwise.
        assertTrue(StorageManager.getInstance().getLocal(again, Global.IS_REVIEWING_TAG));
        // ShadowToast counts toasts across the whole test, so a count of 1 means the second start
        // showed none.
        assertEquals(1, ShadowToast.shownToastCount());
        // The categories were loaded again, so startup went on normally without a configuration.
        assertEquals(3, Global.categories.size());
    }

    @Test
    public void configurationIsEmptyForEmptyOrBrokenBody() throws Exception {
        File root = tmp.newFolder();
        put(root, "drawtattoo/configuration.json", new byte[0]);
        // The server is started directly because no activity is involved; doInBackground runs here
        // on the test thread.
        Harness.serve(root.getPath());
        Context app = RuntimeEnvironment.getApplication();

        // Only the fetch itself runs here, with no callback attached.
        assertEquals("", new GetRepositories(app, null).doInBackground());
        // Truncated JSON is expected to give the same empty result as an empty body.
        put(root, "drawtattoo/configuration.json", "{\"is_reviewing\": 1".getBytes(UTF_8));
        assertEquals("", new GetRepositories(app, null).doInBackground());
    }

    @Test
    public void browseOpensGridAndGuide() throws Exception {
        MainActivity main = startApp();
        RecyclerView categoryView = main.findViewById(R.id.categoryView);
        // Child 0 is the first category row on screen; RecyclerView only has children for rows
        // that are laid out.
        View row = categoryView.getChildAt(0);
        assertEquals("Animals", text(row, R.id.name));

        RecyclerView animeView = row.findViewById(R.id.animeView);
        // Child 1 of the row's inner list is its second guide, Fish, whose unique id is 1_2.
        View item = animeView.getChildAt(1);
        assertEquals("Fish", text(item, R.id.name));
        // A gone placeholder shows that the thumbnail was fetched from the content server.
        waitFor(() -> item.findViewById(R.id.placeHolder).getVisibility() == View.GONE);

        item.performClick();
        // Robolectric records started intents instead of launching them, and
        // getNextStartedActivity hands them out in order.
        Intent guide = shadowOf(main).getNextStartedActivity();
        assertEquals(AnimeActivity.class.getName(), guide.getComponent().getClassName());
        Anime anime = guide.getParcelableExtra(AnimeActivity.KEY_ANIME);
        assertEquals("1_2", anime.getUniqueId());

        // The row's button opens the whole category in the grid, passing the Category as a
        // parcelable extra.
        row.findViewById(R.id.categoryButton).performClick();
        Intent grid = shadowOf(main).getNextStartedActivity();
        assertEquals(AnimeGridActivity.class.getName(), grid.getComponent().getClassName());
        Category category = grid.getParcelableExtra(AnimeGridActivity.KEY_CATEGORY);
        assertEquals("Animals", category.getCategoryName());
    }

    @Test
    public void favoritesListShowsAndOpensFavorites() throws Exception {
        RuntimeEnvironment.getApplication().getSharedPreferences(Global.KEY_PREFERENCE, 0).edit()
                .putStringSet(Global.KEY_FAVORITE, Collections.singleton("3_2")).commit();
        MainActivity main = startApp();

        // clickMenuItem goes through onOptionsItemSelected, which starts FavoriteActivity; open
        // then builds that screen from the recorded intent.
        shadowOf(main).clickMenuItem(R.id.favorites);
        FavoriteActivity favorites = open(FavoriteActivity.class, shadowOf(main).getNextStartedActivity());
        RecyclerView list = favorites.findViewById(R.id.categoryView);
        // Only 3_2 is stored, so the list has exactly one row.
        assertEquals(1, list.getChildCount());
        View row = list.getChildAt(0);
        assertEquals("Compass", text(row, R.id.name));
        assertEquals("Symbols", text(row, R.id.category));
        // The count label shows the guide's step count.
        assertEquals("Steps: 3", text(row, R.id.count));

        row.performClick();
        Anime anime = shadowOf(favorites).getNextStartedActivity().getParcelableExtra(AnimeActivity.KEY_ANIME);
        assertEquals("3_2", anime.getUniqueId());
        // Opening a guide leaves the favorites screen running, so coming back to it calls
        // onResume.
        assertFalse(favorites.isFinishing());
    }
}
