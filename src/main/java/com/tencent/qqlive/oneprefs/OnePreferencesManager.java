package com.tencent.qqlive.oneprefs;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * Hands out one OnePreferences per file name.
 */
public class OnePreferencesManager {

    private static final Map<String, OnePreferences> preferences = new HashMap<String, OnePreferences>();

    public static synchronized OnePreferences getPreferences(Context context, String name) {
        OnePreferences prefs = preferences.get(name);
        if (prefs == null) {
            prefs = new OnePreferences(context.getSharedPreferences(name, Context.MODE_PRIVATE));
            preferences.put(name, prefs);
        }
        return prefs;
    }
}
