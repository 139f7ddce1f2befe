/*
 * Holds one category parsed from a JSON object: its id, name, thumbnail, file base URL, file
 * extension and its Anime entries. Each Anime is built with a back-reference to this category. The
 * raw JSONObject is kept so that parceling can write it as a string, and the receiving side
 * rebuilds the Anime list from it through the same buildAnimeList step. Equality compares category
 * ids only.
 */
package com.fendetec.drawtattoo;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Category implements Parcelable {

    private static final String category_id_key = "category_id";
    private static final String category_name_key = "category_name";
    private static final String category_thumbnail_key = "category_thumbnail";
    private static final String file_url_key = "file_url";
    private static final String file_extension_key = "file_extension";
    private static final String animes_key = "animes";

    private String categoryId;
    private String categoryName;
    private String categoryThumbnail;

    private String fileUrl;
    private String fileExtension;
    private List<Anime> animes;
    private JSONObject jsonObject;

    public Category(JSONObject object) {
        jsonObject = object;
        // optString yields an empty string for a missing key, so every string field is non-null
        // after this constructor.
        categoryId = object.optString(category_id_key);
        categoryName = object.optString(category_name_key);
        categoryThumbnail = object.optString(category_thumbnail_key);
        fileUrl = object.optString(file_url_key);
        fileExtension = object.optString(file_extension_key);

        buildAnimeList();
    }

    private void buildAnimeList(){
        // A missing or non-array "animes" value leaves an empty list rather than null, so callers
        // can use getAnimes().size() without a null check.
        animes = new ArrayList<>();
        JSONArray jsonArray = jsonObject.optJSONArray(animes_key);
        if (jsonArray != null) {
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jo = jsonArray.optJSONObject(i);
                // Each Anime receives this instance, and the parcel constructor rebuilds the list
                // too, so restored Anime objects point at the restored Category.
                Anime anime = new Anime(this, jo);
                animes.add(anime);
            }
        }
    }

    public String getCategoryId() {
        return categoryId;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public String getCategoryThumbnail() {
        return categoryThumbnail;
    }

    public String getFileUrl() {
        return fileUrl;
    }

    public String getFileExtension() {
        return fileExtension;
    }

    public List<Anime> getAnimes() {
        return animes;
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them; changing one side without
     * the other shifts every later string.
     */
    protected Category(Parcel in) {
        categoryId = in.readString();
        categoryName = in.readString();
        categoryThumbnail = in.readString();
        fileUrl = in.readString();
        fileExtension = in.readString();

        try {
            jsonObject = new JSONObject(in.readString());
        } catch (JSONException e) {
            jsonObject = new JSONObject();
            e.printStackTrace();
        }

        buildAnimeList();
    }

    public static final Creator<Category> CREATOR = new Creator<Category>() {
        @Override
        public Category createFromParcel(Parcel in) {
            return new Category(in);
        }

        @Override
        public Category[] newArray(int size) {
            return new Category[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(categoryId);
        dest.writeString(categoryName);
        dest.writeString(categoryThumbnail);
        dest.writeString(fileUrl);
        dest.writeString(fileExtension);
        // Written last, so the parcel constructor reads it after the five scalar fields.
        dest.writeString(jsonObject.toString());
    }

    @Override
    public boolean equals(Object obj) {
        // Two categories are equal when their ids match, whatever their other fields, so two
        // categories that both have an empty id compare equal.
        if (obj instanceof Category) {
            Category c = (Category) obj;
            return c.getCategoryId().equals(this.getCategoryId());
        }
        return false;
    }
}
