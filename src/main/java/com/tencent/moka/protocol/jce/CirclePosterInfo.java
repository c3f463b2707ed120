/*
 * Pairs a Url string with a timestamp and passes them through JceStruct's writeTo and readFrom
 * with numbers 0 and 1.
 */
package com.tencent.moka.protocol.jce;

import com.qq.taf.jce.JceStruct;
import com.qq.taf.jce.c;
import com.qq.taf.jce.d;

public final class CirclePosterInfo extends JceStruct {
    public String Url;
    public long timestamp;

    public CirclePosterInfo() {
        this.Url = "";
        this.timestamp = 0L;
    }

    public CirclePosterInfo(String Url, long timestamp) {
        this.Url = "";
        this.timestamp = 0L;
        this.Url = Url;
        this.timestamp = timestamp;
    }

    @Override
    public void writeTo(d out) {
        // Url is skipped when null, and readFrom reads both fields with false. The other structs
        // here read their first field with true.
        if (null != this.Url) {
            out.a(this.Url, 0);
        }

        out.a(this.timestamp, 1);
    }

    @Override
    public void readFrom(c in) {
        this.Url = in.a(0, false);
        this.timestamp = in.a(this.timestamp, 1, false);
    }
}
