/*
 * Holds one anime of a category: its id, name and step count read from JSON, plus the Category it
 * belongs to. It is Parcelable so it can travel in Intent extras, and equality is decided by
 * getUniqueId, which joins the category id and anime id.
 */
package com.fendetec.drawtattoo;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class Anime implements Parcelable {

    private static final String anime_id_key = "anime_id";
    private static final String anime_name_key = "anime_name";
    private static final String anime_step_key = "anime_step";

    private String animeId;
    private String animeName;
    private int animeStep;

    private Category category;

    /**
     * optString and optInt give "" and 0 when a key is missing, so a JSON object without these
     * keys still builds an Anime.
     */
    public Anime(Category category, JSONObject jsonObj) {
        this.category = category;
        this.animeId = jsonObj.optString(anime_id_key);
        this.animeName = jsonObj.optString(anime_name_key);
        this.animeStep = jsonObj.optInt(anime_step_key);
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; changing one order without the
     * other corrupts every unparcelled Anime.
     */
    protected Anime(Parcel in) {
        animeId = in.readString();
        animeName = in.readString();
        animeStep = in.readInt();
        category = in.readParcelable(Category.class.getClassLoader());
    }

    public static final Creator<Anime> CREATOR = new Creator<Anime>() {
        @Override
        public Anime createFromParcel(Parcel in) {
            return new Anime(in);
        }

        @Override
        public Anime[] newArray(int size) {
            return new Anime[size];
        }
    };

    public String getAnimeId() {
        return animeId;
    }

    public String getAnimeName() {
        return animeName;
    }

    public int getAnimeStep() {
        return animeStep;
    }

    public Category getCategory() {
        return category;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(animeId);
        dest.writeString(animeName);
        dest.writeInt(animeStep);
        // The Category is written whole with each Anime and read back as its own instance on the
        // receiving side.
        dest.writeParcelable(category, flags);
    }

    public String getUniqueId() {
        // Joins category id and anime id with an underscore, e.g. category "3" and anime "12" give
        // "3_12"; other code uses this as folder name, file name prefix and favorites key.
        return String.format("%s_%s", getCategory().getCategoryId(), getAnimeId());
    }

    @Override
    public boolean equals(Object obj) {
        // Two Anime are equal when their unique IDs match, even if name or step differ; list
        // lookups such as contains and remove rely on this.
        if (!(obj instanceof Anime)) {
            return false;
        }

        Anime anime = (Anime) obj;
        return anime.getUniqueId().equals(this.getUniqueId());
    }
}
