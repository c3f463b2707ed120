/*
 * Asks for one page of relation entries for a user, sent as JCE tags 0 to 3. The user id and
 * request type are required on decode; the page context and check flag are optional.
 */
package com.tencent.moka.protocol.jce;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class MKRelationUIListRequest extends JceStruct {
    public long requestUserId = 0;
    public int requestType = 0;
    public String pageContext = "";
    public boolean bCheckRelation = true;

    public MKRelationUIListRequest() {
    }

    public MKRelationUIListRequest(long requestUserId, int requestType, String pageContext, boolean bCheckRelation) {
        this.requestUserId = requestUserId;
        this.requestType = requestType;
        this.pageContext = pageContext;
        this.bCheckRelation = bCheckRelation;
    }

    @Override
    public void writeTo(JceOutputStream out) {
        out.write(this.requestUserId, 0);
        out.write(this.requestType, 1);
        // A null page context is not written at all, so tag 2 is left out of the stream.
        if (this.pageContext != null) {
            out.write(this.pageContext, 2);
        }
        out.write(this.bCheckRelation, 3);
    }

    @Override
    public void readFrom(JceInputStream in) {
        this.requestUserId = in.read(this.requestUserId, 0, true);
        this.requestType = in.read(this.requestType, 1, true);
        this.pageContext = in.readString(2, false);
        // The current value is the fallback, so on a freshly built request an absent tag 3 leaves
        // bCheckRelation true.
        this.bCheckRelation = in.read(this.bCheckRelation, 3, false);
    }
}
