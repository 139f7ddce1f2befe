/*
 * Static state shared across screens: the category, saved and favorite Anime lists (null until
 * assigned), AdMob unit ids that start empty, and constant keys for preferences and the remote
 * configuration JSON.
 */
package com.fendetec.drawtattoo;

import java.util.List;

public class Global {

    public static List<Category> categories;
    public static List<Anime> savedAnimes;
    public static List<Anime> favoriteAnimes;

    public static String admobBannerId = "";
    public static String admobInterstitialId = "";
    public static String admobAppId = "";

    public static final String KEY_PREFERENCE = "preference";
    public static final String KEY_FAVORITE = "favorite";

    /**
     * Separator between the two values in the GetRepositories result string.
     */
    public static final String bridgeSymbol = "@";
    public static final String IS_REVIEWING_TAG = "is_reviewing";
    public static final String LATEST_VERSION = "latest_version";

    public static final String DRAW_EVERYTHING = "DRAW_EVERYTHING";
}
