/*
 * Response serialized as a JceStruct, holding an error code and message, ids and numeric fields
 * for a main and a slave server, an expireIn count, and an auth key in both string and byte form.
 * All eleven fields are read with true and written with no null checks. They use the numbers 0 to
 * 10 in the same order in both methods, so reordering one side alone breaks the pairing.
 */
package com.tencent.moka.protocol.jce;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class GetApolloAuthKeyResponse extends JceStruct
{
    /**
     * One-element array shared by all instances. It is passed to the stream for field 10 in place
     * of the current authKeyData.
     */
    static byte[] cache_authKeyData = new byte[1];
    public String authKey;
    public byte[] authKeyData;
    public int errCode;
    public String errMsg;
    public int expireIn;
    public long mainSvrId;
    public long mainSvrUrl1;
    public long mainSvrUrl2;
    public long slaveSvrId;
    public long slaveSvrUrl1;
    public long slaveSvrUrl2;

    /**
     * Numbers start at zero and strings start empty, but authKeyData starts null, and writeTo
     * passes it on unconditionally.
     */
    public GetApolloAuthKeyResponse()
    {
        this.errCode = 0;
        this.errMsg = "";
        this.mainSvrId = 0L;
        this.mainSvrUrl1 = 0L;
        this.mainSvrUrl2 = 0L;
        this.slaveSvrId = 0L;
        this.slaveSvrUrl1 = 0L;
        this.slaveSvrUrl2 = 0L;
        this.expireIn = 0;
        this.authKey = "";
        this.authKeyData = null;
    }

    public GetApolloAuthKeyResponse(int errCode, String errMsg, long mainSvrId, long mainSvrUrl1, long mainSvrUrl2, long slaveSvrId, long slaveSvrUrl1, long slaveSvrUrl2, int expireIn, String authKey, byte[] authKeyData)
    {
        this.errCode = errCode;
        this.errMsg = errMsg;
        this.mainSvrId = mainSvrId;
        this.mainSvrUrl1 = mainSvrUrl1;
        this.mainSvrUrl2 = mainSvrUrl2;
        this.slaveSvrId = slaveSvrId;
        this.slaveSvrUrl1 = slaveSvrUrl1;
        this.slaveSvrUrl2 = slaveSvrUrl2;
        this.expireIn = expireIn;
        this.authKey = authKey;
        this.authKeyData = authKeyData;
    }

    @Override
    public void readFrom(JceInputStream inputStream)
    {
        this.errCode = inputStream.a(this.errCode, 0, true);
        this.errMsg = inputStream.a(1, true);
        // The six server values are all long. They are read at the numbers 2 to 7 in this order:
        // main id, url1, url2, then slave id, url1, url2.
        this.mainSvrId = inputStream.a(this.mainSvrId, 2, true);
        this.mainSvrUrl1 = inputStream.a(this.mainSvrUrl1, 3, true);
        this.mainSvrUrl2 = inputStream.a(this.mainSvrUrl2, 4, true);
        this.slaveSvrId = inputStream.a(this.slaveSvrId, 5, true);
        this.slaveSvrUrl1 = inputStream.a(this.slaveSvrUrl1, 6, true);
        this.slaveSvrUrl2 = inputStream.a(this.slaveSvrUrl2, 7, true);
        this.expireIn = inputStream.a(this.expireIn, 8, true);
        this.authKey = inputStream.a(9, true);
        this.authKeyData = ((byte[])inputStream.a(cache_authKeyData, 10, true));
    }

    @Override
    public void writeTo(JceOutputStream outputStream)
    {
        outputStream.a(this.errCode, 0);
        outputStream.a(this.errMsg, 1);
        outputStream.a(this.mainSvrId, 2);
        outputStream.a(this.mainSvrUrl1, 3);
        outputStream.a(this.mainSvrUrl2, 4);
        outputStream.a(this.slaveSvrId, 5);
        outputStream.a(this.slaveSvrUrl1, 6);
        outputStream.a(this.slaveSvrUrl2, 7);
        outputStream.a(this.expireIn, 8);
        outputStream.a(this.authKey, 9);
        outputStream.a(this.authKeyData, 10);
    }

    static
    {
        cache_authKeyData[0] = 0;
    }
}
