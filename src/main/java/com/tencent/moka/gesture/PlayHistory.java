/*
 * Tracks what is playing now and keeps a most-recent-first list of played items, backed by a
 * string set in the default preferences. recordPlay and getRecentItems load the stored set once on
 * first use. After that, recordPlay updates both the in-memory list, through addToRecent, and the
 * stored set, through saveEntryWithPoster or saveEntry. Stored entries are URL-encoded fields
 * joined by a space, so they split back into fields on load. startPlayback sets the current item
 * and tells HistoryListener instances, and the isPlaying checks compare a poster, action or video
 * vid with the current item's vid.
 */
package com.tencent.moka.gesture;

import android.text.TextUtils;

import com.tencent.moka.action.ActionManager;
import com.tencent.moka.protocol.jce.Action;
import com.tencent.moka.protocol.jce.Poster;
import com.tencent.moka.protocol.jce.VideoItemData;
import com.tencent.moka.utils.AppUtils;
import com.tencent.moka.utils.MokaLog;
import com.tencent.qqlive.logger.Logger;
import com.tencent.qqlive.utils.CallbackList;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.LinkedList;

/**
 * 记录播放历史.
 *
 */
public class PlayHistory {
    private static final String logTag = PlayHistory.class.getSimpleName();

    /**
     * Shared by startPlayback and notifyPlayingState; listeners can only be added here.
     */
    private static CallbackList<HistoryListener> listeners = new CallbackList<HistoryListener>();

    public static void addListener(HistoryListener listener) {
        listeners.register(listener);
    }

    /**
     * currentItem is set before notifying, so listeners that call getCurrentItem already see the
     * new item. A null item, as buildItemFromPoster returns for a poster without an action URL,
     * clears the current item and is still sent to listeners.
     */
    public static void startPlayback(final HistoryItem item, final int playMode) {
        currentItem = item;
        listeners.startNotify(new CallbackList.Notifier<HistoryListener>() {
            @Override
            public void onNotify(HistoryListener l) {
                l.onPlayStart(item, playMode);
            }
        });
    }

    public static void notifyPlayingState(final boolean isPlaying) {
        listeners.startNotify(new CallbackList.Notifier<HistoryListener>() {
            @Override
            public void onNotify(HistoryListener l) {
                l.onPlayingChanged(isPlaying);
            }
        });
    }

    /**
     * 播放记录列表.
     */
    private static LinkedList<HistoryItem> recentItems = new LinkedList<HistoryItem>();
    /**
     * Raw stored entries in insertion order, so iteration starts at the oldest entry; removing an
     * entry and adding it again moves it to the newest end.
     */
    private static LinkedHashSet<String> historyKeys = new LinkedHashSet<String>();
    /**
     * True until the first load; getRecentItems and recordPlay set it to false before calling
     * loadHistory, so the preferences are read only once.
     */
    private static boolean historyLoaded = true;
    /**
     * URLEncoder turns spaces into '+' and never emits a raw space, so splitting on this separator
     * gives back the encoded fields.
     */
    private static String separator = " ";  //要保证不是URL转义字符
    /**
     * Returns the live list, not a copy, so changes made by the caller affect later history
     * updates.
     */
    public static LinkedList<HistoryItem> getRecentItems() {
        if (historyLoaded) {
            historyLoaded = false;
            loadHistory();
        }

        return recentItems;
    }

    /**
     * Entries with three fields become vid, poster URL and timestamp; entries with two fields
     * become key and timestamp; other counts are skipped. Example: vid "v1" with an empty poster
     * is stored as "v1", two spaces, "123", and split gives ["v1", "", "123"], so it still reads
     * as three fields. Items are added in set order, oldest first, and addToRecent puts each at
     * the front, leaving the newest at index 0.
     */
    private static void loadHistory() {
        historyKeys.addAll(AppUtils.getDefaultPrefs().getStringSet("recent_used_history_pref", new LinkedHashSet<String>()));

        for (String key : historyKeys) {
            // Skips empty strings and the null element that toggleNullKey may leave in the set.
            if (!TextUtils.isEmpty(key)) {
                try {
                    String[] resArr = key.split(separator);

                    if (resArr.length == 3) {
                        String vid = URLDecoder.decode(resArr[0]);
                        String poster = URLDecoder.decode(resArr[1]);
                        long timaStamp = Long.parseLong(resArr[2]);

                        HistoryItem item = new HistoryItem();
                        item.vid = vid;
                        item.poster = new Poster();
                        item.poster.imageUrl = poster;
                        item.timestamp = timaStamp;

                        addToRecent(item);
                    } else if (resArr.length == 2) {
                        String key2 = URLDecoder.decode(resArr[0]);
                        long timaStamp = Long.parseLong(resArr[1]);

                        HistoryItem item = new HistoryItem();
                        item.key = key2;
                        item.timestamp = timaStamp;

                        addToRecent(item);
                    }
                }catch (Exception e) {
                    // A bad timestamp or decode error drops just that entry, and loading goes on
                    // with the rest.
                    MokaLog.warning(logTag, "");
                }
            }
        }
    }

    /**
     * Returns true when any list item matches by isSameItem's vid-or-key rule.
     */
    private static boolean containsItem(HistoryItem item) {
        boolean isFound = false;
        for (HistoryItem tmp : recentItems) {
            if (tmp.isSameItem(item)) {
                isFound = true;
                break;
            }
        }

        return isFound;
    }

    /**
     * Items with a vid and a poster are stored in the three-field form; other items with a key use
     * the two-field form; items with neither stay only in memory.
     */
    public static void recordPlay(HistoryItem item) {
        if (historyLoaded) {
            historyLoaded = false;
            loadHistory();
        }

        addToRecent(item);

        if (!TextUtils.isEmpty(item.vid) && item.poster != null) {
            saveEntryWithPoster(item.vid, item.poster.imageUrl, item.timestamp);
        } else if (!TextUtils.isEmpty(item.key)) {
            saveEntry(item.key, item.timestamp);
        }
    }

    private static void saveEntryWithPoster(String vid, String poster, long timaStamp) {
        if (TextUtils.isEmpty(vid)) {
            return;
        }

        // A missing poster is stored as an empty middle field so the entry still has three fields.
        if (TextUtils.isEmpty(poster)) {
            poster = "";
        }
        vid = URLEncoder.encode(vid);
        boolean updatedWithNewTime = false;
        Iterator<String> it = historyKeys.iterator();
        while (it.hasNext()) {
            String key = it.next();
            // Matching on the encoded vid plus the separator removes older entries for this vid
            // but not for a vid that only starts with the same text, such as "v1" against "v12".
            if (key != null && key.startsWith(vid + separator)) {
                it.remove();
                updatedWithNewTime = true;
            }
        }

        // The oldest entry is dropped before adding, so at most 50 entries are kept.
        if (historyKeys.size() >= 50) {
            Iterator<String> itor = historyKeys.iterator();
            if (itor.hasNext()) {
                itor.next();
                itor.remove();
            }
        }
        String entry = vid + separator + URLEncoder.encode(poster) + separator + timaStamp;
        historyKeys.add(entry);

        // The null element is flipped only when an older entry for the same vid was replaced.
        if (updatedWithNewTime) {
            toggleNullKey();
        }

        // The whole set, including any null element, is written back after each change.
        AppUtils.getDefaultPrefs().obtainEditor().putSet("recent_used_history_pref", historyKeys).apply();
    }

    /**
     * Same replace-then-append flow as saveEntryWithPoster, but with two fields and no 50-entry
     * limit on the stored set.
     */
    private static  void saveEntry(String key, long timaStamp) {
        key = URLEncoder.encode(key);

        boolean updatedWithNewTime = false;
        Iterator<String> it = historyKeys.iterator();
        while (it.hasNext()) {
            String tmp = it.next();
            if (tmp != null && tmp.startsWith(key + separator)) {
                it.remove();
                updatedWithNewTime = true;
            }
        }

        String entry = key + separator + timaStamp;
        historyKeys.add(entry);

        if (updatedWithNewTime) {
            toggleNullKey();
        }

        AppUtils.getDefaultPrefs().obtainEditor().putSet("recent_used_history_pref", historyKeys).apply();
    }

    // 切换集合中的null元素，使集合内容发生变化
    private static void toggleNullKey() {
        if (historyKeys.contains(null)) {
            historyKeys.remove(null);
        } else {
            historyKeys.add(null);
        }
    }

    /**
     * Shallow-cloned by addToRecent, so a stored copy shares its Poster with the item passed in.
     */
    public static class HistoryItem implements Cloneable {
        public String vid;
        public String key;
        public Poster poster;
        public String title;
        public long timePoint;
        public long timestamp;
        public long duration;

        /**
         * Matches on equal vids when this item's vid is non-empty; failing that, on equal
         * non-empty keys, but only if either item lacks a vid. Example: {vid "", key "k"} matches
         * {vid "v2", key "k"}, but {vid "v1", key "k"} does not match {vid "v2", key "k"}.
         */
        public boolean isSameItem(HistoryItem item) {
            boolean isSame = false;
            if (item != null) {
                if (!TextUtils.isEmpty(vid) && vid.equals(item.vid)) {
                    isSame = true;
                } else if ((TextUtils.isEmpty(vid) || TextUtils.isEmpty(item.vid))
                        && !TextUtils.isEmpty(key) && key.equals(item.key)) {
                    isSame = true;
                }
            }

            return isSame;
        }

        @Override
        public Object clone() throws CloneNotSupportedException {
            return super.clone();
        }

        public boolean hasVid() {
            return !AppUtils.isBlank(vid);
        }

        public boolean hasKey() {
            return !AppUtils.isBlank(key);
        }
    }
    /**
     * Every older item that matches is removed, and the copy goes to the front. When the list
     * already holds 50 items, the last one is dropped first.
     */
    private static void addToRecent(HistoryItem record) {
        if (record != null) {
            HistoryItem copy = null;
            try {
                // A clone failure leaves copy null, and the record is then not added.
                copy = (HistoryItem)record.clone();
            } catch (CloneNotSupportedException e) {
                e.printStackTrace();
            }

            if (copy != null) {
                Iterator<HistoryItem> itor = recentItems.iterator();

                while (itor.hasNext()) {
                    HistoryItem item = itor.next();
                    if (item.isSameItem(copy)) {
                        MokaLog.debug(logTag, "isSameRecord title=" + copy.title + " vid=" + copy.vid);
                        itor.remove();
                    }
                }

                // Checked after matching items are removed, so a replaced item does not push out
                // the last one.
                if (recentItems.size() >= 50) {
                    recentItems.removeLast();
                }

                MokaLog.debug(logTag, "sRecentUsedMediaList.add title=" + copy.title + " vid=" + copy.vid);

                recentItems.add(0, copy);
            }
        }
    }

    /**
     * 当前播放项.
     */
    private static HistoryItem currentItem;
    public static HistoryItem getCurrentItem() {
        return currentItem;
    }

    public static void clearCurrentItem() {
        currentItem = null;
    }

    /**
     * Clears the current item only when it has a poster; with a null poster the current item stays
     * set.
     */
    public static void markCurrentStopped() {
        if (currentItem != null && currentItem.poster != null) {
            currentItem.poster.playCount = -102;
            currentItem = null;
        }
    }

    /**
     * 检查海报是否正在播放.
     */
    public static boolean isPlayingPoster(Poster poster) {
        return poster != null ? isPlayingAction(poster.action) : false;
    }

    /**
     * 检查Action是否播放中.
     */
    public static boolean isPlayingAction(Action action) {
        boolean isPlaying = false;

        // False when nothing is playing or the action's URL has no vid parameter.
        if (action != null) {
            if (getCurrentItem() != null) {
                String vid = getVidFromAction(action);
                if (vid != null && getCurrentItem() != null) {
                    isPlaying = vid.equals(getCurrentItem().vid);
                }
            }
        }

        return isPlaying;
    }

    /**
     * 统一Action VID参数读取方式.
     */
    public static String getVidFromAction(Action action) {
        return action != null && !TextUtils.isEmpty(action.url) ?
                ActionManager.getParamsFromUrl(action.url).get("vid") : null;
    }

    /**
     * 视频项是否正在播放.
     */
    public static boolean isPlayingVideo(VideoItemData videoItemData) {
        // Matches on the video's own vid or, failing that, on the vid in its poster's action URL.
        return videoItemData != null &&
                (
                    (getCurrentItem() != null && videoItemData.vid.equals(getCurrentItem().vid))
                    || isPlayingPoster(videoItemData.poster)
                );
    }

    /**
     * 播放海报.
     */
    public static void recordPosterPlay(Poster poster, int playMode) {
        startPlayback(buildItemFromPoster(poster), playMode);
    }

    /**
     * 从海报构建播放记录项.
     */
    private static HistoryItem buildItemFromPoster(Poster poster) {
        // Returns null unless the poster has an action with a non-empty URL; the item's vid comes
        // from that URL's vid parameter.
        HistoryItem item = null;

        if (poster != null && poster.action != null && !TextUtils.isEmpty(poster.action.url)) {
            HashMap params = ActionManager.getParamsFromUrl(poster.action.url);

            item = new HistoryItem();
            item.vid = (String) params.get("vid");
            item.title = poster.firstLine;
            item.poster = poster;

            try {
                // A missing or non-numeric timePoint parameter is logged and leaves timePoint at
                // 0.
                item.timePoint = Long.parseLong((String) params.get("timePoint"));
            } catch (Exception err) {
                Logger.error(logTag, "err when parse timePoint: "+(String) params.get("timePoint"));
            }
        }

        return item;
    }

    /**
     * True only when a current item exists and its vid is not blank, so a key-only item does not
     * count.
     */
    public static boolean isPlaying() {
        return currentItem != null && currentItem.hasVid();
    }

    public interface HistoryListener {
        void onPlayingChanged(boolean isPlaying);
        void onPlayStart(HistoryItem item, int playMode);
    }
}
