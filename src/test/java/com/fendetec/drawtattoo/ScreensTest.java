/*
 * Checks the category list and the guide grid, each in two modes: a real category passed as an
 * extra, or no extra, which selects the downloaded guides. A folder in the files dir marks a guide
 * as downloaded before startApp, since MainActivity only scans for these folders in onCreate.
 */
package com.fendetec.drawtattoo;

import static com.fendetec.drawtattoo.Harness.open;
import static com.fendetec.drawtattoo.Harness.startApp;
import static com.fendetec.drawtattoo.Harness.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;

import androidx.recyclerview.widget.RecyclerView;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    @Test
    public void categoryListOpensCategoryOrDownloaded() throws Exception {
        // Marks 2_2, Lotus in Flowers, as downloaded before startup scans the files dir.
        new File(RuntimeEnvironment.getApplication().getFilesDir(), "2_2").mkdirs();
        MainActivity main = startApp();

        shadowOf(main).clickMenuItem(R.id.categories);
        CategoryListActivity list = open(CategoryListActivity.class, shadowOf(main).getNextStartedActivity());
        RecyclerView categoryView = list.findViewById(R.id.categoryView);
        // A Downloaded row comes ahead of the catalogue categories, which puts Flowers at position
        // 2.
        View downloaded = categoryView.getChildAt(0);
        assertEquals("Downloaded", text(downloaded, R.id.name));
        // One folder on disk gives one downloaded item.
        assertEquals("Items: 1", text(downloaded, R.id.count));
        View flowers = categoryView.getChildAt(2);
        assertEquals("Flowers", text(flowers, R.id.name));
        assertEquals("Items: 2", text(flowers, R.id.count));

        flowers.performClick();
        Category category = shadowOf(list).getNextStartedActivity().getParcelableExtra(AnimeGridActivity.KEY_CATEGORY);
        assertEquals("2", category.getCategoryId());
        // The Downloaded row starts the same grid screen, but without a category extra.
        downloaded.performClick();
        Intent intent = shadowOf(list).getNextStartedActivity();
        assertEquals(AnimeGridActivity.class.getName(), intent.getComponent().getClassName());
        assertNull(intent.getParcelableExtra(AnimeGridActivity.KEY_CATEGORY));
    }

    @Test
    public void gridShowsCategoryOrDownloadedAndOpensGuide() throws Exception {
        // Marks 3_1, Anchor in Symbols, as the only downloaded guide.
        new File(RuntimeEnvironment.getApplication().getFilesDir(), "3_1").mkdirs();
        startApp();

        // Index 1 is Flowers, following the catalogue order asserted in LauncherTest.
        Intent intent = new Intent().putExtra(AnimeGridActivity.KEY_CATEGORY, Global.categories.get(1));
        AnimeGridActivity grid = open(AnimeGridActivity.class, intent);
        assertEquals("Flowers", grid.getSupportActionBar().getTitle());
        GridView gridView = grid.findViewById(R.id.gridView);
        // A GridView has children only after layout, which open brings about by idling the looper.
        View cell = gridView.getChildAt(1);
        assertEquals("Lotus", text(cell, R.id.name));
        assertEquals("Steps: 3", text(cell, R.id.count));
        // Calls the grid's item click listener with position 1 and id 1, which selects Lotus.
        gridView.performItemClick(cell, 1, 1);
        Anime anime = shadowOf(grid).getNextStartedActivity().getParcelableExtra(AnimeActivity.KEY_ANIME);
        assertEquals("2_2", anime.getUniqueId());

        // An intent without a category extra switches the grid to Global.savedAnimes.
        AnimeGridActivity downloaded = open(AnimeGridActivity.class, new Intent());
        assertEquals("Downloaded", downloaded.getSupportActionBar().getTitle());
        gridView = downloaded.findViewById(R.id.gridView);
        assertEquals(1, gridView.getCount());
        assertEquals("Anchor", text(gridView.getChildAt(0), R.id.name));
    }
}
