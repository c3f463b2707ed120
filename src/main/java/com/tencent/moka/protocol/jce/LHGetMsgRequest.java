/*
 * Requests a single feed by id, sent as a string under tag 0 that readFrom requires and writeTo
 * writes without a null check.
 */
package com.tencent.moka.protocol.jce;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class LHGetMsgRequest extends JceStruct {
    public String feedId = "";

    public LHGetMsgRequest() {
    }

    public LHGetMsgRequest(String feedId) {
        this.feedId = feedId;
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        _os.write(this.feedId, 0);
    }

    @Override
    public void readFrom(JceInputStream _is) {
        this.feedId = _is.readString(0, true);
    }
}
