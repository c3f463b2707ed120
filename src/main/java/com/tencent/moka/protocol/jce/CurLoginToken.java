/*
 * Describes one login token as a JceStruct: an app id, a key type, raw bytes, a numeric TokenUin,
 * an id, a main-login flag and a string form. The first three fields are read with true and
 * written unconditionally, and the rest are read with false. TokenValueString uses the number 100
 * instead of continuing the 0 to 5 run, and writeTo uses the same 100, so the two sides stay
 * paired.
 */
package com.tencent.moka.protocol.jce;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class CurLoginToken extends JceStruct
{
    /**
     * One-element array shared by all instances. readFrom passes it to the stream for TokenValue
     * in place of the current array.
     */
    static byte[] cache_TokenValue = new byte[1];
    public String TokenAppID;
    public byte TokenKeyType;
    public byte[] TokenValue;
    public long TokenUin;
    public String TokenID;
    public boolean bMainLogin;
    public String TokenValueString;

    /**
     * TokenValue starts null while every string starts empty; writeTo null-checks only TokenID and
     * TokenValueString.
     */
    public CurLoginToken()
    {
        this.TokenAppID = "";
        this.TokenKeyType = 0;
        this.TokenValue = null;
        this.TokenUin = 0L;
        this.TokenID = "";
        this.bMainLogin = false;
        this.TokenValueString = "";
    }

    public CurLoginToken(String tokenAppId, byte tokenKeyType, byte[] tokenValue, long tokenUin, String tokenId, boolean bMainLogin, String tokenValueString)
    {
        this.TokenAppID = tokenAppId;
        this.TokenKeyType = tokenKeyType;
        this.TokenValue = tokenValue;
        this.TokenUin = tokenUin;
        this.TokenID = tokenId;
        this.bMainLogin = bMainLogin;
        this.TokenValueString = tokenValueString;
    }

    @Override
    public void readFrom(JceInputStream inputStream)
    {
        this.TokenAppID = inputStream.a(0, true);
        this.TokenKeyType = inputStream.a(this.TokenKeyType, 1, true);
        this.TokenValue = ((byte[])inputStream.a(cache_TokenValue, 2, true));
        this.TokenUin = inputStream.a(this.TokenUin, 3, false);
        this.TokenID = inputStream.a(4, false);
        this.bMainLogin = inputStream.a(this.bMainLogin, 5, false);
        this.TokenValueString = inputStream.a(100, false);
    }

    @Override
    public void writeTo(JceOutputStream outputStream)
    {
        outputStream.a(this.TokenAppID, 0);
        outputStream.b(this.TokenKeyType, 1);
        outputStream.a(this.TokenValue, 2);
        outputStream.a(this.TokenUin, 3);
        if (this.TokenID != null)
            outputStream.a(this.TokenID, 4);
        outputStream.a(this.bMainLogin, 5);
        if (this.TokenValueString != null)
            outputStream.a(this.TokenValueString, 100);
    }

    static
    {
        cache_TokenValue[0] = 0;
    }
}
