/*
 * Requests the detail page of a tag by its data key, which is required at tag 0, with an optional
 * page context at tag 1.
 */
package com.tencent.moka.protocol.jce;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class MKTagDetailRequest extends JceStruct {
    public String dataKey = "";
    public String pageContext = "";

    public MKTagDetailRequest() {
    }

    public MKTagDetailRequest(String dataKey, String pageContext) {
        this.dataKey = dataKey;
        this.pageContext = pageContext;
    }

    @Override
    public void writeTo(JceOutputStream out) {
        out.write(this.dataKey, 0);
        // A null page context is omitted, which leaves only the data key in the stream.
        if (this.pageContext != null) {
            out.write(this.pageContext, 1);
        }
    }

    @Override
    public void readFrom(JceInputStream in) {
        this.dataKey = in.readString(0, true);
        this.pageContext = in.readString(1, false);
    }
}
