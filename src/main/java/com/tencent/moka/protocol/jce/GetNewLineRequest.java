/*
 * Wraps one string key as required JCE tag 0, which writeTo writes and readFrom reads back.
 */
package com.tencent.moka.protocol.jce;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class GetNewLineRequest extends JceStruct {
    public String dataKey = "";

    public GetNewLineRequest() {
    }

    public GetNewLineRequest(String dataKey) {
        this.dataKey = dataKey;
    }

    @Override
    public void writeTo(JceOutputStream out) {
        out.write(this.dataKey, 0);
    }

    @Override
    public void readFrom(JceInputStream in) {
        // The read is marked required, so a message missing tag 0 cannot be decoded into this
        // request.
        this.dataKey = in.readString(0, true);
    }
}
