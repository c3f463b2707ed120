/*
 * Request carrying a dataKey, a vid and a pageContext, converted by JceStruct's writeTo and
 * readFrom with numbers 0, 1 and 2 in matching order.
 */
package com.tencent.moka.protocol.jce;

import com.qq.taf.jce.JceStruct;
import com.qq.taf.jce.c;
import com.qq.taf.jce.d;

public final class CircleGetCoralTimeLineRequest extends JceStruct {
    public String dataKey;
    public String vid;
    public String pageContext;

    public CircleGetCoralTimeLineRequest() {
        this.dataKey = "";
        this.vid = "";
        this.pageContext = "";
    }

    public CircleGetCoralTimeLineRequest(String dataKey, String vid, String pageContext) {
        this.dataKey = "";
        this.vid = "";
        this.pageContext = "";
        this.dataKey = dataKey;
        this.vid = vid;
        this.pageContext = pageContext;
    }

    @Override
    public void writeTo(d out) {
        // dataKey is passed even when null and is the only field read with true. vid and
        // pageContext are skipped when null and read with false.
        out.a(this.dataKey, 0);
        if (null != this.vid) {
            out.a(this.vid, 1);
        }

        if (null != this.pageContext) {
            out.a(this.pageContext, 2);
        }

    }

    @Override
    public void readFrom(c in) {
        this.dataKey = in.a(0, true);
        this.vid = in.a(1, false);
        this.pageContext = in.a(2, false);
    }
}
