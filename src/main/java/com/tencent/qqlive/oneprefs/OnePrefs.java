package com.tencent.qqlive.oneprefs;

import android.content.SharedPreferences;

import java.util.Set;

/**
 * SharedPreferences with a second, chainable editor. String sets written through PrefsEditor keep
 * their order when read back with getStringSet.
 */
public interface OnePrefs extends SharedPreferences {

    PrefsEditor editor();

    PrefsEditor obtainEditor();

    interface PrefsEditor {
        PrefsEditor setInt(String key, int value);

        PrefsEditor putInt(String key, int value);

        PrefsEditor putBoolean(String key, boolean value);

        PrefsEditor putSet(String key, Set<String> values);

        PrefsEditor putStrings(String key, Set<String> values);

        PrefsEditor removeKey(String key);

        void apply();
    }
}
