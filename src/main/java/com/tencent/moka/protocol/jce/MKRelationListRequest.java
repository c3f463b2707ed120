/*
 * Encodes a relation list request that carries only a paging context string under JCE tag 0. The
 * tag is optional in both directions: writeTo omits it when null, and readFrom does not require
 * it.
 */
package com.tencent.moka.protocol.jce;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class MKRelationListRequest extends JceStruct {
    public String pageContext = "";

    public MKRelationListRequest() {
    }

    public MKRelationListRequest(String pageContext) {
        this.pageContext = pageContext;
    }

    @Override
    public void writeTo(JceOutputStream out) {
        if (this.pageContext != null) {
            out.write(this.pageContext, 0);
        }
    }

    @Override
    public void readFrom(JceInputStream in) {
        this.pageContext = in.readString(0, false);
    }
}
