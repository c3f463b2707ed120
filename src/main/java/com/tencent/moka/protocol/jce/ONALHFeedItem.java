/*
 * Wraps one LHFeedDetail with a key string, an int and a float, mapped to tags 0 to 3 by writeTo
 * and readFrom. feed is passed with no null check and read with true, while the rest are read with
 * false.
 */
package com.tencent.moka.protocol.jce;

import com.qq.taf.jce.JceStruct;
import com.qq.taf.jce.c;
import com.qq.taf.jce.d;

public final class ONALHFeedItem extends JceStruct {
    static LHFeedDetail cache_feed;
    public LHFeedDetail feed = null;
    public String insertNewLineDataKey = "";
    public int insertNewInGift = 0;
    public float insertNewInPlay = 0.0f;
    /**
     * Transient and absent from writeTo and readFrom, so a read leaves it untouched. Java
     * serialization also skips it.
     */
    public transient boolean isTagExpand = false;

    public ONALHFeedItem() {
    }

    static {
        cache_feed = new LHFeedDetail();
    }

    public ONALHFeedItem(LHFeedDetail feed, String insertNewLineDataKey, int insertNewInGift, float insertNewInPlay) {
        this.feed = feed;
        this.insertNewLineDataKey = insertNewLineDataKey;
        this.insertNewInGift = insertNewInGift;
        this.insertNewInPlay = insertNewInPlay;
    }

    @Override
    public void writeTo(d _os) {
        _os.a(this.feed, 0);
        if (this.insertNewLineDataKey != null) {
            _os.a(this.insertNewLineDataKey, 1);
        }
        _os.a(this.insertNewInGift, 2);
        // insertNewInPlay is a float, always passed. readFrom reads it at the same tag 3, passing
        // its current value.
        _os.a(this.insertNewInPlay, 3);
    }

    @Override
    public void readFrom(c _is) {
        this.feed = (LHFeedDetail) _is.a(cache_feed, 0, true);
        this.insertNewLineDataKey = _is.a(1, false);
        this.insertNewInGift = _is.a(this.insertNewInGift, 2, false);
        this.insertNewInPlay = _is.a(this.insertNewInPlay, 3, false);
    }
}
