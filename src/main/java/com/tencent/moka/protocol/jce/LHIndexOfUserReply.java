/*
 * Holds up to three LHIndexFeedBasic references, for a reply, its root and its parent, under JCE
 * tags 0 to 2. All three are optional: writeTo skips null ones and readFrom accepts any of them
 * missing, so a struct with no fields set encodes and decodes.
 */
package com.tencent.moka.protocol.jce;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class LHIndexOfUserReply extends JceStruct {
    static LHIndexFeedBasic cache_feedInfo = new LHIndexFeedBasic();
    static LHIndexFeedBasic cache_rootInfo = new LHIndexFeedBasic();
    static LHIndexFeedBasic cache_parentInfo = new LHIndexFeedBasic();
    public LHIndexFeedBasic rootInfo = null;
    public LHIndexFeedBasic parentInfo = null;
    public LHIndexFeedBasic feedInfo = null;

    public LHIndexOfUserReply() {
    }

    public LHIndexOfUserReply(LHIndexFeedBasic feedInfo, LHIndexFeedBasic rootInfo, LHIndexFeedBasic parentInfo) {
        this.feedInfo = feedInfo;
        this.rootInfo = rootInfo;
        this.parentInfo = parentInfo;
    }

    /**
     * feedInfo takes tag 0 here, whereas LHIndexOfFeedUnread puts it at tag 1 behind type, so the
     * two layouts are not interchangeable.
     */
    @Override
    public void writeTo(JceOutputStream _os) {
        if (this.feedInfo != null) {
            _os.write(this.feedInfo, 0);
        }
        if (this.rootInfo != null) {
            _os.write(this.rootInfo, 1);
        }
        if (this.parentInfo != null) {
            _os.write(this.parentInfo, 2);
        }
    }

    @Override
    public void readFrom(JceInputStream _is) {
        this.feedInfo = (LHIndexFeedBasic) _is.read(cache_feedInfo, 0, false);
        this.rootInfo = (LHIndexFeedBasic) _is.read(cache_rootInfo, 1, false);
        this.parentInfo = (LHIndexFeedBasic) _is.read(cache_parentInfo, 2, false);
    }
}
