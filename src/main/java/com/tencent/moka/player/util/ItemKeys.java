/*
 * Maps a list item to its play key, unwrapping one ObjectSupplier layer first.
 */
package com.tencent.moka.player.util;

import com.tencent.moka.protocol.jce.LHFeedDetail;
import com.tencent.moka.protocol.jce.ONALHFeedItem;
import com.tencent.moka.protocol.jce.ONALHFeedPublishingItem;
import com.tencent.qqlive.callback.ObjectSupplier;

/**
 * 列表数据项的播放键：同一条 feed 的数据得到同一个键，没有播放内容的数据得到空串（从不返回 null）
 */
public class ItemKeys {

    public static String keyOf(Object item) {
        if (item instanceof ObjectSupplier) {
            // Only one layer is unwrapped; a supplier that returns another supplier yields an
            // empty key.
            item = ((ObjectSupplier) item).getValue();
        }
        LHFeedDetail feed = null;
        if (item instanceof ONALHFeedItem) {
            feed = ((ONALHFeedItem) item).feed;
        } else if (item instanceof ONALHFeedPublishingItem) {
            feed = ((ONALHFeedPublishingItem) item).feed;
        }
        // Any other item type, a missing feed or a null feedId all give "".
        return feed == null || feed.feedId == null ? "" : feed.feedId;
    }
}
