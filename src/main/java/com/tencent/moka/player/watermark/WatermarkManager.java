/*
 * Singleton that hands out the current Watermark. It builds TextWatermark instances on demand and
 * keeps them in an LruCache weighted by their frame memory. The cache key is the user's nick
 * unless the internal switch is on. A blank key produces the recommend and Chinese text pair, and
 * any other key produces the directed-by text with the nick. Every NotifyHub notification empties
 * the cache, so the next getWatermark builds a new instance. Access to the cache and the flag is
 * synchronized on the instance.
 */
package com.tencent.moka.player.watermark;

import android.support.v4.util.LruCache;

import com.tencent.moka.R;
import com.tencent.moka.config2.FeatureFlags;
import com.tencent.moka.model.GlobalUserProfileModel;
import com.tencent.moka.utils.AppUIUtils;
import com.tencent.moka.utils.AppUtils;
import com.tencent.qqlive.utils.NotifyHub;

public class WatermarkManager implements NotifyHub.OnNotifyListener {
    /**
     * Computed once when the class loads: 96 scaled by screen width over 1280, for example
     * 96*1080/1280 = 81.
     */
    public static final int frameWidth = 96 * AppUIUtils.getScreenWidth() / 1280;
    private static final String directedByText = AppUtils.getStringSafe(R.string.directed_by);
    private static final String recommendText = AppUtils.getStringSafe(R.string.tab_recommend);
    private static final String chineseText = AppUtils.getStringSafe(R.string.moka_chinese);
    /**
     * Capacity in bytes is one twentieth of the maximum heap, which matches sizeOf reporting bytes
     * through getBufferSize.
     */
    private static final int cacheSize = (int) (Runtime.getRuntime().maxMemory() / 20);

    private boolean enabled = false;
    private LruCache<String, BaseWatermark> cache = new LruCache<String, BaseWatermark>(cacheSize) {
        @Override
        protected int sizeOf(String watermarkId, BaseWatermark watermark) {
            return computeSize(watermarkId, watermark);
        }

        protected int computeSize(String id, BaseWatermark watermark) {
            return watermark.getBufferSize();
        }
    };

    private WatermarkManager() {
        NotifyHub.getInstance().addListener(this);
    }

    public synchronized Watermark getWatermark() {
        String id = "";
        // The nick becomes the key only when debug mode and the enabled flag are not both set.
        if ((!isEnabledInternal())) {
            id = AppUtils.getStringOrDefault(GlobalUserProfileModel.getInstance().getNick(), "");
        }

        BaseWatermark wm = cache.get(id);
        if (wm == null) {
            String title;
            String subtitle;
            // A blank key, whether from the switch or from an empty nick, gets the recommend and
            // Chinese text pair.
            if (AppUtils.isBlank(id)) {
                title = recommendText;
                subtitle = chineseText;
            } else {
                title = directedByText;
                subtitle = id;
            }
            wm = new TextWatermark(title, subtitle);
            // Adding an entry can evict older watermarks once their total byte size passes
            // cacheSize.
            cache.put(id, wm);
        }
        return wm;
    }

    /**
     * The flag matters only in debug builds; isEnabled below returns the raw flag.
     */
    private synchronized boolean isEnabledInternal() { return FeatureFlags.isDebug() && enabled; }

    public synchronized boolean isEnabled() { return enabled; }

    public synchronized void setEnabled(boolean enable) { enabled = enable; }

    public static WatermarkManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    @Override
    public synchronized void onNotified() {
        // Drops every cached watermark.
        cache.evictAll();
    }

    /**
     * The instance is created on the first getInstance call, and class initialization makes that
     * creation thread-safe.
     */
    private static class InstanceHolder {
        private static final WatermarkManager INSTANCE = new WatermarkManager();
    }
}
