/*
 * Decides when to insert new feed lines into a page and delivers them. tryInsertOnPlay fires once
 * playback passes a fraction of the video, and tryInsertOnGift fires once a per-feed counter
 * reaches a threshold. Either trigger marks its feedId+pageId key as done, records the feedId and
 * asks NewLineTask for cached data. onLoadFinish then passes the loaded lines to every registered
 * listener. The single feedId field is shared between the triggers and the load callback, so lines
 * are reported under the feed that triggered last.
 */
package com.tencent.moka.action;

import com.tencent.moka.model.NewLineTask;
import com.tencent.moka.onaview.ONAViewTools;
import com.tencent.moka.protocol.jce.GetNewLineResponse;
import com.tencent.moka.utils.MokaLog;
import com.tencent.qqlive.data.DataLoader;
import com.tencent.qqlive.utils.CallbackList;
import com.tencent.qqlive.utils.StringUtils;

import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;

public class FeedInsertManager implements DataLoader.LoadListener<GetNewLineResponse> {
    private CallbackList<FeedInsertListener> listeners = new CallbackList<>();
    /**
     * Holds the feedId+pageId keys that have already triggered a load. Entries are never cleared,
     * so each key triggers at most once.
     */
    private ConcurrentHashMap<String, Boolean> insertedKeys = new ConcurrentHashMap<>();
    /**
     * Per-feed count of gift calls, shared across pages and never reset.
     */
    private ConcurrentHashMap<String, Integer> insertCounts = new ConcurrentHashMap<>();
    private NewLineTask feedLoader = new NewLineTask();
    private String feedId;

    /**
     * Registers for load results once; the private constructor and the holder make getInstance
     * return one shared instance.
     */
    private FeedInsertManager() {
        feedLoader.addListener(this);
    }

    public static FeedInsertManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public synchronized void tryInsertOnPlay(String feedId, String pageId, String dataKey,
                                             float insertNewInPlay, int loopIndex,
                                             long duration, long playPosition) {
        String insertKey = buildInsertKey(feedId, pageId);
        if (isInserted(insertKey) || duration <= 0) {
            return;
        }
        // The threshold is duration × (insertNewInPlay − loopIndex). With duration 10000,
        // insertNewInPlay 1.5 and loopIndex 1, it fires at position 5000. In loop 0 the threshold
        // is 15000, which is past the end.
        if (playPosition < duration * (insertNewInPlay - loopIndex)) {
            return;
        }
        String message = "FeedInsertManager -> play: feedId = " + feedId + "; pageId = " + pageId
                + "; key = " + insertKey + "; dataKey = " + dataKey + "; insertNewInPlay = "
                + insertNewInPlay + "; loopCount = " + loopIndex + "; currentTime = "
                + playPosition + "; totalTime = " + duration;
        MokaLog.debug("FeedInsertManager", message);
        this.feedId = feedId;
        // Marked before loading, so a later call for the same key returns at once even if the load
        // fails.
        insertedKeys.put(insertKey, true);
        loadFeedData(dataKey);
    }

    public synchronized void tryInsertOnGift(String feedId, String pageId, String dataKey,
                                             int insertThreshold) {
        String insertKey = buildInsertKey(feedId, pageId);
        if (isInserted(insertKey)) {
            return;
        }
        // Counts every call until this key has triggered. With a threshold of 3 the third call
        // loads, and a threshold of 1 or less fires on the first call.
        int count = getInsertCount(feedId);
        insertCounts.put(feedId, count + 1);
        if (count + 1 >= insertThreshold) {
            String message = "FeedInsertManager -> present: feedId = " + feedId + "; pageId = " + pageId + "; key = " + insertKey + "; dataKey = " + dataKey + "; insertNewInGift = " + insertThreshold;
            MokaLog.debug("FeedInsertManager", message);
            this.feedId = feedId;
            insertedKeys.put(insertKey, true);
            loadFeedData(dataKey);
        }
    }

    private boolean isInserted(String key) {
        return insertedKeys.containsKey(key) && insertedKeys.get(key);
    }

    private String buildInsertKey(String feedId, String pageId) {
        return feedId + pageId;
    }

    private int getInsertCount(String feedId) {
        return insertCounts.containsKey(feedId) ? insertCounts.get(feedId) : 0;
    }

    /**
     * The data key picks what NewLineTask loads; the result comes back through onLoadFinish.
     */
    private void loadFeedData(String dataKey) {
        feedLoader.setDataKey(dataKey);
        feedLoader.loadCacheAsync();
    }

    // <editor-fold defaultstate="collapsed" desc="get new ONAs">

    @Override
    public void onLoadFinish(
            DataLoader loader,
            int err,
            boolean canLoadMore,
            GetNewLineResponse responseData) {
        // Listeners are reached only on a zero error code with a non-empty line list.
        if (err == 0) {
            ArrayList<ONAViewTools.ViewItem> retViewItems = feedLoader.getLines();
            MokaLog.debug("FeedInsertManager", "FeedInsertManager -> onLoadFinish: size = " + retViewItems.size());
            if (StringUtils.isNotEmpty(retViewItems)) {
                notifyListeners(feedId, retViewItems);
            }
        }
    }

    //</editor-fold>

    //<editor-fold defaultstate="collapsed" desc="Listener Impl">

    public interface FeedInsertListener {
        void onFeedInserted(String feedId, ArrayList<ONAViewTools.ViewItem> viewItems);
    }

    public void addListener(FeedInsertListener listener) {
        listeners.register(listener);
    }

    private void notifyListeners(final String feedId, final ArrayList<ONAViewTools.ViewItem> viewItems) {
        listeners.startNotify(new CallbackList.Notifier<FeedInsertListener>() {
            @Override
            public void onNotify(FeedInsertListener listener) {
                listener.onFeedInserted(feedId, viewItems);
            }
        });
    }

    private static final class InstanceHolder {
        private static FeedInsertManager INSTANCE = new FeedInsertManager();
    }

    //</editor-fold>
}
