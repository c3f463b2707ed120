/*
 * Request that carries a single optional sessionId string as field 0 of a JceStruct.
 */
package com.tencent.moka.protocol.jce;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class GetApolloAuthKeyRequest extends JceStruct
{
    public String sessionId;

    public GetApolloAuthKeyRequest()
    {
        this.sessionId = "";
    }

    public GetApolloAuthKeyRequest(String sessionId)
    {
        this.sessionId = sessionId;
    }

    @Override
    public void readFrom(JceInputStream inputStream)
    {
        this.sessionId = inputStream.a(0, false);
    }

    /**
     * A null sessionId makes writeTo emit nothing at all. readFrom reads field 0 with false.
     */
    @Override
    public void writeTo(JceOutputStream outputStream)
    {
        if (this.sessionId != null)
            outputStream.a(this.sessionId, 0);
    }
}
