/*
 * Holds a feed home page request: a page context string, a request type, a first-refresh flag and
 * a user id, under JCE tags 0 to 3. Every tag is optional on read, and a missing primitive tag
 * leaves its field at its current value.
 */
package com.tencent.moka.protocol.jce;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class LHFeedHomeRequest extends JceStruct {
    public String pageContext = "";
    public int requestType = 0;
    public boolean isFirstRefresh = true;
    public long userId = 0;

    public LHFeedHomeRequest() {
    }

    public LHFeedHomeRequest(String pageContext, int requestType, boolean isFirstRefresh, long userId) {
        this.pageContext = pageContext;
        this.requestType = requestType;
        this.isFirstRefresh = isFirstRefresh;
        this.userId = userId;
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (this.pageContext != null) {
            _os.write(this.pageContext, 0);
        }
        _os.write(this.requestType, 1);
        // isFirstRefresh starts true, so a new instance decoded from data without tag 2 still
        // reads as a first refresh.
        _os.write(this.isFirstRefresh, 2);
        _os.write(this.userId, 3);
    }

    @Override
    public void readFrom(JceInputStream _is) {
        this.pageContext = _is.readString(0, false);
        this.requestType = _is.read(this.requestType, 1, false);
        this.isFirstRefresh = _is.read(this.isFirstRefresh, 2, false);
        this.userId = _is.read(this.userId, 3, false);
    }
}
