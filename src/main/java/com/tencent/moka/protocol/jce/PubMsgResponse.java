/*
 * Holds the reply to a publish request as a JCE struct: an error code at required tag 0, an
 * optional feed struct at tag 1, a share error code at tag 2 and a share URL at tag 3. writeTo
 * always writes both ints and skips the feed and URL when they are null. readFrom uses cache_feed
 * as the decoding template for tag 1.
 */
package com.tencent.moka.protocol.jce;

import com.qq.taf.jce.JceStruct;
import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;

public final class PubMsgResponse extends JceStruct {
    static CirclePrimaryFeed cache_feed = new CirclePrimaryFeed();
    public int errCode = 0;
    public CirclePrimaryFeed feed = null;
    public int shareErrCode = 0;
    public String shareCircleUrl = "";
    public PubMsgResponse() {
    }

    public PubMsgResponse(int errCode, CirclePrimaryFeed feed, int shareErrCode, String shareCircleUrl) {
        this.errCode = errCode;
        this.feed = feed;
        this.shareErrCode = shareErrCode;
        this.shareCircleUrl = shareCircleUrl;
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        _os.write(errCode, 0);
        if (null != feed) {
            _os.write(feed, 1);
        }
        _os.write(shareErrCode, 2);
        if (null != shareCircleUrl) {
            _os.write(shareCircleUrl, 3);
        }
    }

    @Override
    public void readFrom(JceInputStream _is) {
        // A missing tag 0 raises a decode error, while a missing tag 2 keeps the current
        // shareErrCode.
        this.errCode = _is.read(this.errCode, 0, true);
        this.feed = (CirclePrimaryFeed) _is.read(cache_feed, 1, false);
        this.shareErrCode = _is.read(this.shareErrCode, 2, false);
        this.shareCircleUrl = _is.readString(3, false);
    }
}
