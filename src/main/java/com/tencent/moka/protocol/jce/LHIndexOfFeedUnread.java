/*
 * Pairs an integer type with up to three LHIndexFeedBasic references, for a feed, its root and its
 * parent, under JCE tags 0 to 3. Only type is required on read; each reference is written only
 * when non-null and may be absent.
 */
package com.tencent.moka.protocol.jce;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class LHIndexOfFeedUnread extends JceStruct {
    /**
     * Three separate prototypes of the same type, one per tag, passed to the reader as templates
     * for tags 1, 2 and 3.
     */
    static LHIndexFeedBasic cache_feedInfo = new LHIndexFeedBasic();
    static LHIndexFeedBasic cache_rootInfo = new LHIndexFeedBasic();
    static LHIndexFeedBasic cache_parentInfo = new LHIndexFeedBasic();
    public int type = 0;
    public LHIndexFeedBasic rootInfo = null;
    public LHIndexFeedBasic parentInfo = null;
    public LHIndexFeedBasic feedInfo = null;

    public LHIndexOfFeedUnread() {
    }

    public LHIndexOfFeedUnread(int type, LHIndexFeedBasic feedInfo, LHIndexFeedBasic rootInfo, LHIndexFeedBasic parentInfo) {
        this.type = type;
        this.feedInfo = feedInfo;
        this.rootInfo = rootInfo;
        this.parentInfo = parentInfo;
    }

    /**
     * Tags are emitted in ascending order 0 to 3, matching readFrom, even though the fields are
     * declared in another order.
     */
    @Override
    public void writeTo(JceOutputStream _os) {
        _os.write(this.type, 0);
        if (this.feedInfo != null) {
            _os.write(this.feedInfo, 1);
        }
        if (this.rootInfo != null) {
            _os.write(this.rootInfo, 2);
        }
        if (this.parentInfo != null) {
            _os.write(this.parentInfo, 3);
        }
    }

    @Override
    public void readFrom(JceInputStream _is) {
        this.type = _is.read(this.type, 0, true);
        this.feedInfo = (LHIndexFeedBasic) _is.read(cache_feedInfo, 1, false);
        this.rootInfo = (LHIndexFeedBasic) _is.read(cache_rootInfo, 2, false);
        this.parentInfo = (LHIndexFeedBasic) _is.read(cache_parentInfo, 3, false);
    }
}
