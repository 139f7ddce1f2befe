/*
 * Reads and writes boolean flags in the app's private preferences through one shared instance.
 * Every call looks the preferences up from the given Context, so any Context of the app sees the
 * same values.
 */
package com.fendetec.drawtattoo;

import android.content.Context;

/**
 * Flags kept in the app's SharedPreferences named Global.KEY_PREFERENCE.
 */
public class StorageManager {

    private static final StorageManager instance = new StorageManager();

    public static StorageManager getInstance() {
        return instance;
    }

    public boolean getLocal(Context context, String key) {
        return context.getSharedPreferences(Global.KEY_PREFERENCE, Context.MODE_PRIVATE).getBoolean(key, false);
    }

    public void setLocal(Context context, String key, boolean value) {
        context.getSharedPreferences(Global.KEY_PREFERENCE, Context.MODE_PRIVATE).edit().putBoolean(key, value).apply();
    }
}
