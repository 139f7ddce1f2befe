/*
 * Checks that an Anime built from catalogue JSON survives a Parcel round trip together with its
 * Category, and that equality of both types follows their ids alone.
 */
package com.fendetec.drawtattoo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;

import android.os.Parcel;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CatalogueTest {

    @Test
    public void guideCrossesParcelWithItsCategoryAndComparesById() throws Exception {
        // The unique id is expected to be the category id, an underscore, then the anime id, so
        // Owl in category 4 becomes 4_7.
        Category category = new Category(new JSONObject("{\"category_id\":\"4\",\"category_name\":\"Birds\","
                + "\"category_thumbnail\":\"b.png\",\"file_url\":\"u/\",\"file_extension\":\"jpg\",\"animes\":["
                + "{\"anime_id\":\"7\",\"anime_name\":\"Owl\",\"anime_step\":5},"
                + "{\"anime_id\":\"8\",\"anime_name\":\"Crow\",\"anime_step\":2}]}"));
        Anime owl = category.getAnimes().get(0);

        Parcel parcel = Parcel.obtain();
        parcel.writeParcelable(owl, 0);
        // The read position is rewound before reading; without this, readParcelable would start
        // after the written data.
        parcel.setDataPosition(0);
        // The class loader lets the parcel find the Anime class and the Category it carries.
        Anime copy = parcel.readParcelable(Anime.class.getClassLoader());
        parcel.recycle();

        assertEquals("4_7", copy.getUniqueId());
        assertEquals("Owl", copy.getAnimeName());
        assertEquals(5, copy.getAnimeStep());
        // Equality is by value, not identity: the copy is a new object, yet it equals the
        // original.
        assertEquals(owl, copy);
        Category copied = copy.getCategory();
        assertEquals("Birds", copied.getCategoryName());
        assertEquals("b.png", copied.getCategoryThumbnail());
        assertEquals("u/", copied.getFileUrl());
        assertEquals("jpg", copied.getFileExtension());
        // The anime list is rebuilt from the category's JSON, pointing at the rebuilt category.
        assertEquals(2, copied.getAnimes().size());
        Anime crow = copied.getAnimes().get(1);
        assertEquals("Crow", crow.getAnimeName());
        // The rebuilt guides all point at the one rebuilt category instead of each holding its own
        // copy.
        assertSame(copied, crow.getCategory());
        assertNotEquals(owl, crow);

        // A category holding only its id equals the full one, while a different id with the same
        // name does not, so Category equality rests on category_id alone.
        assertEquals(category, new Category(new JSONObject("{\"category_id\":\"4\"}")));
        assertNotEquals(category, new Category(new JSONObject("{\"category_id\":\"5\",\"category_name\":\"Birds\"}")));
    }
}
