/*
 * Drives AnimeActivity, the guide viewer, through downloading, unpacking, stepping, loss of
 * connection, failures, the favorite toggle and banner ads, with archives served by the local
 * content server. Guides come either from the bundled catalogue or from testGuides, a made-up
 * category 9 whose archives each test writes into a temporary served folder. Tests pump the main
 * looper with waitFor or idle while the viewer's background threads post back. They then read the
 * results from views, the files dir, the Global lists and preferences.
 */
package com.fendetec.drawtattoo;

import static com.fendetec.drawtattoo.Harness.open;
import static com.fendetec.drawtattoo.Harness.put;
import static com.fendetec.drawtattoo.Harness.startApp;
import static com.fendetec.drawtattoo.Harness.text;
import static com.fendetec.drawtattoo.Harness.waitFor;
import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ViewerTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * The application context; its files dir is where the viewer unpacks archives and where the
     * tests look for the results.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    private static AnimeActivity view(Anime anime) {
        // The viewer reads the guide from the KEY_ANIME parcelable extra.
        return open(AnimeActivity.class, new Intent().putExtra(AnimeActivity.KEY_ANIME, anime));
    }

    private static String label(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    /**
     * Builds a zip in memory in which each file entry holds its own name as bytes. Names ending in
     * a slash become folder entries with no content.
     */
    private static byte[] zip(String... names) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            for (String name : names) {
                zip.putNextEntry(new ZipEntry(name));
                if (!name.endsWith("/")) {
                    zip.write(name.getBytes(UTF_8));
                }
                zip.closeEntry();
            }
        }
        return bytes.toByteArray();
    }

    /** Guides 9_1, 9_2, ... of a test category whose files lie under https://config.example/t/. */
    private static List<Anime> testGuides(int count) throws Exception {
        StringBuilder animes = new StringBuilder();
        for (int i = 1; i <= count; i++) {
            // A comma goes before every entry but the first, so a count of 2 yields two objects,
            // with anime_id 1 and 2, each of step 1.
            animes.append(i > 1 ? "," : "").append("{\"anime_id\":\"").append(i).append("\",\"anime_name\":\"T\",\"anime_step\":1}");
        }
        // The tests place each guide's archive at t/<unique id>.zip in a served folder, for
        // example t/9_2.zip.
        return new Category(new JSONObject("{\"category_id\":\"9\",\"file_url\":\"https://config.example/t/\","
                + "\"file_extension\":\"png\",\"animes\":[" + animes + "]}")).getAnimes();
    }

    @Test
    public void viewerDownloadsUnpacksAndSteps() throws Exception {
        startApp();
        // The first Animals guide, 1_1, is expected to unpack into three images.
        Anime cat = Global.categories.get(0).getAnimes().get(0);
        AnimeActivity viewer = view(cat);
        // waitingView is hidden once unpacking is done and the first step is shown.
        waitFor(() -> viewer.findViewById(R.id.waitingView).getVisibility() == View.GONE);

        // The progress label keeps its last text, Extracting..., after the wait ends.
        assertEquals("Extracting...", label(viewer, R.id.progressLabel));
        // Three files in the 1_1 folder match the 1/3 counter.
        assertEquals(3, new File(app.getFilesDir(), "1_1").list().length);
        assertEquals("1/3", label(viewer, R.id.countLabel));
        viewer.findViewById(R.id.next).performClick();
        viewer.findViewById(R.id.next).performClick();
        assertEquals("3/3", label(viewer, R.id.countLabel));
        viewer.findViewById(R.id.back).performClick();
        assertEquals("2/3", label(viewer, R.id.countLabel));
        viewer.findViewById(R.id.next).performClick();
        // Next from the last step wraps to the first: from 2/3 it goes to 3/3, then to 1/3.
        viewer.findViewById(R.id.next).performClick();
        assertEquals("1/3", label(viewer, R.id.countLabel));

        // Downloaded now, and still after a restart.
        assertTrue(Global.savedAnimes.contains(cat));
        startApp();
        assertEquals(List.of("1_1"), LauncherTest.uniqueIds(Global.savedAnimes));
    }

    @Test
    public void offlineViewerRetriesWhenConnectionReturnsOrCloses() throws Exception {
        startApp();
        Anime rose = Global.categories.get(1).getAnimes().get(0);
        // The real network info is kept so it can be restored; setting null makes
        // Utils.hasConnection return false.
        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        NetworkInfo connected = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);

        AnimeActivity viewer = view(rose);
        // The viewer shows the no-connection dialog as soon as it opens offline.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        shadowOf(connectivity).setActiveNetworkInfo(connected);
        // The connectivity broadcast is delivered to the viewer's receiver once the main looper
        // runs.
        viewer.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // The unpack runs off the UI thread: once the label says so, the screen still waits.
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        // Runs one main-looper task at a time rather than idling, so the loop stops at the moment
        // the label first reads Extracting..., while unpacking is still going. It fails after 15
        // seconds.
        for (long end = System.currentTimeMillis() + 15000; !"Extracting...".equals(label(viewer, R.id.progressLabel)); ) {
            assertTrue(System.currentTimeMillis() < end);
            if (main.isIdle()) {
                Thread.sleep(20);
            } else {
                main.runOneTask();
            }
        }
        // At that moment the waiting view must still be visible.
        assertEquals(View.VISIBLE, viewer.findViewById(R.id.waitingView).getVisibility());
        waitFor(() -> viewer.findViewById(R.id.waitingView).getVisibility() == View.GONE);
        // Connectivity returning dismisses the dialog from code, which does not run its close
        // action, so the viewer stays open.
        assertFalse(dialog.isShowing());
        assertFalse(viewer.isFinishing());
        assertEquals("1/3", label(viewer, R.id.countLabel));
        // A later connectivity change downloads nothing again.
        File zip = new File(app.getFilesDir(), "2_1.zip");
        assertTrue(zip.delete());
        viewer.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        // Gives a background download, had one started, a second to write the file before the
        // check.
        Thread.sleep(1000);
        assertFalse(zip.exists());

        // Offline again, the second Flowers guide opens with the dialog; pressing OK runs its
        // close action, which finishes the viewer.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        AnimeActivity closed = view(Global.categories.get(1).getAnimes().get(1));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(closed.isFinishing());
    }

    @Test
    public void viewerClosesWhenDownloadOrUnpackFails() throws Exception {
        File root = tmp.newFolder();
        // Cut off inside its one entry, so it cannot be unpacked.
        put(root, "t/9_2.zip", Arrays.copyOf(zip("9_2/0.png"), 42));
        startApp(root.getPath());
        // Guide 9_1 has no archive in any served folder, so its download fails; 9_2 gets the
        // truncated archive.
        List<Anime> guides = testGuides(2);

        AnimeActivity missing = view(guides.get(0));
        waitFor(missing::isFinishing);
        // The toast text tells which stage failed.
        assertEquals("Cannot download file", ShadowToast.getTextOfLatestToast());

        AnimeActivity broken = view(guides.get(1));
        waitFor(broken::isFinishing);
        assertEquals("Cannot extract file", ShadowToast.getTextOfLatestToast());
        // A failed unpack leaves the guide out of the downloaded list.
        assertFalse(Global.savedAnimes.contains(guides.get(1)));
    }

    @Test
    public void unpackMakesFoldersSkipsDsAndOutsideEntriesAndStepsInOrder() throws Exception {
        File root = tmp.newFolder();
        // No entry for the folder 9_1/ itself.
        put(root, "t/9_1.zip", zip("9_1/10.png", "9_1/1.png", "9_1/.DS_Store", "../escaped.png", "9_1/3.png", "9_1/2.png"));
        // The entries come in mixed order, with a .DS_Store file and one path that climbs out of
        // the target folder.
        startApp(root.getPath());

        AnimeActivity viewer = view(testGuides(1).get(0));
        waitFor(() -> viewer.findViewById(R.id.waitingView).getVisibility() == View.GONE);
        // Only the four images land in 9_1: the folder was created for them, .DS_Store was
        // skipped, and ../escaped.png was not written.
        String[] names = new File(app.getFilesDir(), "9_1").list();
        Arrays.sort(names);
        assertArrayEquals(new String[] {"1.png", "10.png", "2.png", "3.png"}, names);
        // The escaping entry would resolve next to the files dir, and it must not exist there.
        assertFalse(new File(app.getFilesDir().getParentFile(), "escaped.png").exists());
        // Four images give four steps.
        assertEquals("1/4", label(viewer, R.id.countLabel));
        // Steps go in numeric order of the file names, 1, 2, 3, 10, not string order, where 10
        // would come before 2. Starting at 1.png, each next click moves one step, and the last
        // click wraps back to 1.png.
        for (String step : new String[] {"2.png", "3.png", "10.png", "1.png"}) {
            viewer.findViewById(R.id.next).performClick();
            // ImageLoader remembers the uri it is loading into the image view, and that uri names
            // the file being shown.
            assertTrue(ImageLoader.getInstance().getLoadingUriForView((ImageView) viewer.findViewById(R.id.image)).contains("/9_1/" + step));
        }
    }

    /**
     * Builds a throwaway menu from the viewer's menu resource, lets onPrepareOptionsMenu set the
     * favorite icon, and returns that icon's resource id.
     */
    private static int shownIcon(AnimeActivity viewer) {
        PopupMenu popup = new PopupMenu(viewer, viewer.findViewById(R.id.image));
        viewer.getMenuInflater().inflate(R.menu.anime_menu, popup.getMenu());
        viewer.onPrepareOptionsMenu(popup.getMenu());
        return shadowOf(popup.getMenu().getItem(0).getIcon()).getCreatedFromResId();
    }

    @Test
    public void favoriteToggleIsStoredShownAndListed() throws Exception {
        // A file in the 1_1 folder makes startup count the guide as downloaded.
        put(app.getFilesDir(), "1_1/0.png", new byte[1]);
        startApp();
        AnimeActivity viewer = view(Global.categories.get(0).getAnimes().get(0));
        // The guide is not a favorite at first; clicking the item toggles it and changes the icon.
        assertEquals(R.drawable.unfavourite, shownIcon(viewer));
        shadowOf(viewer).clickMenuItem(R.id.favorite);
        assertEquals(R.drawable.favourite, shownIcon(viewer));

        // Listed in the favorites, and still after a restart.
        MainActivity main = startApp();
        shadowOf(main).clickMenuItem(R.id.favorites);
        FavoriteActivity favorites = open(FavoriteActivity.class, shadowOf(main).getNextStartedActivity());
        RecyclerView list = favorites.findViewById(R.id.categoryView);
        assertEquals("Cat", text(list.getChildAt(0), R.id.name));

        // After the restart, Global.favoriteAnimes holds the Cat guide read back from preferences.
        AnimeActivity again = view(Global.favoriteAnimes.get(0));
        shadowOf(again).clickMenuItem(R.id.favorite);
        assertEquals(R.drawable.unfavourite, shownIcon(again));
        SharedPreferences preferences = app.getSharedPreferences(Global.KEY_PREFERENCE, 0);
        // Unfavoriting removes the id but keeps the stored set, now empty, instead of removing the
        // key.
        assertEquals(Collections.emptySet(), preferences.getStringSet(Global.KEY_FAVORITE, null));
        // Calling onResume directly refreshes the list, which finds the guide already gone from
        // Global.favoriteAnimes.
        favorites.onResume();
        assertEquals(0, list.getAdapter().getItemCount());
    }

    @Test
    public void bannersShowButNotInViewerWhileReviewing() throws Exception {
        // As above, a file in 1_1 makes the guide count as downloaded.
        put(app.getFilesDir(), "1_1/0.png", new byte[1]);
        startApp();
        Anime cat = Global.categories.get(0).getAnimes().get(0);

        AnimeActivity viewer = view(cat);
        // Advances the looper clock by three seconds, by which time the banner is expected as the
        // container's second child.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(((LinearLayout) viewer.findViewById(R.id.container)).getChildAt(1) instanceof AdView);
        AnimeGridActivity grid = open(AnimeGridActivity.class, new Intent());
        assertTrue(((LinearLayout) grid.findViewById(R.id.container)).getChildAt(1) instanceof AdView);
        CategoryListActivity list = open(CategoryListActivity.class, new Intent());
        assertTrue(((LinearLayout) list.findViewById(R.id.container)).getChildAt(1) instanceof AdView);

        File root = tmp.newFolder();
        // is_reviewing 1 turns on the reviewing flag for the next viewer.
        put(root, "drawtattoo/configuration.json", "{\"is_reviewing\": 1, \"latest_version\": \"129\"}".getBytes(UTF_8));
        startApp(root.getPath());
        AnimeActivity reviewing = view(cat);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // While reviewing, the viewer's container keeps only its first child, with no banner.
        assertEquals(1, ((LinearLayout) reviewing.findViewById(R.id.container)).getChildCount());
    }
}
