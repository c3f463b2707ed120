/*
 * Writes a string set and an int through one chained OnePrefs editor, reads them back and checks
 * the set keeps insertion order. It confirms the int through a plain SharedPreferences of the same
 * file name, then removes the set key with obtainEditor and expects the empty default back. The
 * test runs under a plain Application.
 */
package com.tencent.qqlive.oneprefs;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class OnePrefsTest {

    @Test
    public void editorWritesReadBackWithSetOrderKeptAndRemovalApplied() {
        Context context = RuntimeEnvironment.getApplication();
        OnePrefs prefs = OnePreferencesManager.getPreferences(context, "one_prefs_test");
        // zebra, apple, mango is neither sorted nor likely hash order, so a set that lost
        // insertion order would fail the list comparison.
        LinkedHashSet<String> history = new LinkedHashSet<String>(Arrays.asList("zebra", "apple", "mango"));

        prefs.editor().putStrings("search_history_pref", history).setInt("server", 2).apply();

        assertEquals(Arrays.asList("zebra", "apple", "mango"),
                new ArrayList<String>(prefs.getStringSet("search_history_pref", new LinkedHashSet<String>())));
        assertEquals(2, prefs.getInt("server", 0));
        // another OnePreferences over the same file sees the same values
        assertEquals(2, context.getSharedPreferences("one_prefs_test", Context.MODE_PRIVATE).getInt("server", 0));

        prefs.obtainEditor().removeKey("search_history_pref").apply();
        // With the key removed, the passed empty default comes back, so the size is 0.
        assertEquals(0, prefs.getStringSet("search_history_pref", new LinkedHashSet<String>()).size());
    }
}
