/*
 * Exercises PlayHistory's recent-play list and its copy in the default preferences under the key
 * recent_used_history_pref. The item helper builds entries whose vid, poster URL and timestamp
 * come from an index. recordPlay adds entries, getRecentItems returns the list newest first, and
 * the stored string set is read back directly to check what was persisted.
 * storedHistoryLoadsNewestFirst clears the list, writes preferences by hand and sets the private
 * historyLoaded field by reflection before reading.
 */
package com.tencent.moka.gesture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.tencent.moka.protocol.jce.Poster;
import com.tencent.moka.utils.AppUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class PlayHistoryTest {

    private static PlayHistory.HistoryItem item(int i) {
        PlayHistory.HistoryItem item = new PlayHistory.HistoryItem();
        item.vid = "vid" + i;
        item.poster = new Poster();
        item.poster.imageUrl = "http://img.example/" + i + ".jpg";
        // Timestamps rise with the index, so an item with a larger i counts as newer.
        item.timestamp = 1000 + i;
        return item;
    }

    @Test
    public void historyKeepsTheNewestFiftyAndDropsTheOldest() {
        // 51 plays, one more than the 50 kept, so vid0, the oldest, is the one that must be
        // dropped.
        for (int i = 0; i < 51; i++) {
            PlayHistory.recordPlay(item(i));
        }
        // Playing an item again moves it to the front instead of adding a second entry.
        PlayHistory.recordPlay(item(30));

        List<PlayHistory.HistoryItem> recent = PlayHistory.getRecentItems();
        assertEquals(50, recent.size());
        assertEquals("vid30", recent.get(0).vid);
        // Once vid30 moves to the front, vid50, the last new play, comes right after it.
        assertEquals("vid50", recent.get(1).vid);
        Set<String> vids = new HashSet<>();
        for (PlayHistory.HistoryItem item : recent) {
            vids.add(item.vid);
        }
        assertFalse(vids.contains("vid0"));
        assertTrue(vids.contains("vid1"));

        Set<String> stored = AppUtils.getDefaultPrefs().getStringSet("recent_used_history_pref", null);
        int entries = 0;
        // Stored entries start with the vid followed by a space, as the prefix checks assume; null
        // and "null" entries are skipped, so exactly 50 real entries must remain and none of them
        // may be vid0's.
        for (String entry : stored) {
            if (entry != null && !entry.equals("null")) {
                entries++;
                assertFalse(entry, entry.startsWith("vid0 "));
            }
        }
        assertEquals(50, entries);
    }

    @Test
    public void storedHistoryLoadsNewestFirst() throws Exception {
        PlayHistory.getRecentItems().clear();
        // Entries are written as "key timestamp" with the older one inserted first, so a
        // newest-first result shows the order comes from the timestamps (2000 before 1000), not
        // from the order of the set.
        AppUtils.getDefaultPrefs().obtainEditor().putSet("recent_used_history_pref",
                new LinkedHashSet<>(Arrays.asList("older 1000", "newer 2000"))).apply();
        // As after a restart: the stored entries are read again on the next call.
        Field loaded = PlayHistory.class.getDeclaredField("historyLoaded");
        loaded.setAccessible(true);
        loaded.setBoolean(null, true);

        List<PlayHistory.HistoryItem> recent = PlayHistory.getRecentItems();
        assertEquals("newer", recent.get(0).key);
        assertEquals("older", recent.get(1).key);
    }

    @Test
    public void playingAVidKeepsTheEntryOfALongerVid() {
        // Both items come from index 0 and differ only in vid, and "abc" is a prefix of "abc1";
        // recording the shorter vid must leave the stored "abc1" entry in place.
        PlayHistory.HistoryItem longer = item(0);
        longer.vid = "abc1";
        PlayHistory.recordPlay(longer);
        PlayHistory.HistoryItem shorter = item(0);
        shorter.vid = "abc";
        PlayHistory.recordPlay(shorter);

        boolean kept = false;
        for (String entry : AppUtils.getDefaultPrefs().getStringSet("recent_used_history_pref", null)) {
            // The trailing space in "abc1 " makes only the longer vid's entry match, never one for
            // "abc".
            kept |= entry != null && entry.startsWith("abc1 ");
        }
        assertTrue(kept);
    }
}
