/*
 * Wraps one LHFeedDetail with two ints, step and status, under tags 0 to 2. writeTo passes every
 * field with no check, and every read passes true as its last argument.
 */
package com.tencent.moka.protocol.jce;

import com.qq.taf.jce.JceStruct;
import com.qq.taf.jce.c;
import com.qq.taf.jce.d;

public final class ONALHFeedPublishingItem extends JceStruct {
    static LHFeedDetail cache_feed;
    public LHFeedDetail feed = null;
    public int step = 0;
    public int status = 0;

    public ONALHFeedPublishingItem() {
    }

    static {
        cache_feed = new LHFeedDetail();
    }

    public ONALHFeedPublishingItem(LHFeedDetail feed, int step, int status) {
        this.feed = feed;
        this.step = step;
        this.status = status;
    }

    @Override
    public void writeTo(d _os) {
        _os.a(this.feed, 0);
        _os.a(this.step, 1);
        _os.a(this.status, 2);
    }

    @Override
    public void readFrom(c _is) {
        this.feed = (LHFeedDetail) _is.a(cache_feed, 0, true);
        this.step = _is.a(this.step, 1, true);
        this.status = _is.a(this.status, 2, true);
    }
}
