/*
 * Answers a single feed request with an error code and message under required tags 0 and 1. It
 * also carries an optional LHFeedDetail under tag 2, which is written only when non-null.
 * cache_feedInfo is the shared template the reader uses to decode that struct.
 */
package com.tencent.moka.protocol.jce;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class LHGetMsgResponse extends JceStruct {
    static LHFeedDetail cache_feedInfo = new LHFeedDetail();
    public LHFeedDetail feedInfo = null;
    public int errCode = 0;
    public String errMsg = "";

    public LHGetMsgResponse() {
    }

    /**
     * Parameter order follows tags 0 to 2.
     */
    public LHGetMsgResponse(int errCode, String errMsg, LHFeedDetail feedInfo) {
        this.errCode = errCode;
        this.errMsg = errMsg;
        this.feedInfo = feedInfo;
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        _os.write(this.errCode, 0);
        _os.write(this.errMsg, 1);
        if (this.feedInfo != null) {
            _os.write(this.feedInfo, 2);
        }
    }

    @Override
    public void readFrom(JceInputStream _is) {
        this.errCode = _is.read(this.errCode, 0, true);
        this.errMsg = _is.readString(1, true);
        this.feedInfo = (LHFeedDetail) _is.read(cache_feedInfo, 2, false);
    }
}
