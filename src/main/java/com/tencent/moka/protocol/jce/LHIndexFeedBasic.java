/*
 * Holds a compact reference to a feed under JCE tags 0 to 3: its id, creator id, creation time and
 * a from value. Every tag is optional on read. feedId is the only field that can be null, so it is
 * the only one writeTo skips.
 */
package com.tencent.moka.protocol.jce;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class LHIndexFeedBasic extends JceStruct {
    public String feedId = "";
    public long creatorId = 0;
    public long createTime = 0;
    public int from = 0;

    public LHIndexFeedBasic() {
    }

    /**
     * Arguments are stored as given, in tag order.
     */
    public LHIndexFeedBasic(String feedId, long creatorId, long createTime, int from) {
        this.feedId = feedId;
        this.creatorId = creatorId;
        this.createTime = createTime;
        this.from = from;
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (this.feedId != null) {
            _os.write(this.feedId, 0);
        }
        _os.write(this.creatorId, 1);
        _os.write(this.createTime, 2);
        _os.write(this.from, 3);
    }

    @Override
    public void readFrom(JceInputStream _is) {
        this.feedId = _is.readString(0, false);
        this.creatorId = _is.read(this.creatorId, 1, false);
        this.createTime = _is.read(this.createTime, 2, false);
        this.from = _is.read(this.from, 3, false);
    }
}
