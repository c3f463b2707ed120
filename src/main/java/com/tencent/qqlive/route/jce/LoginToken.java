package com.tencent.qqlive.route.jce;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

/**
 * One login credential sent in the request head. TokenKeyType: 1 skey, 7 lskey, 9 session of the
 * video user id, 100 WeChat access token.
 */
public final class LoginToken extends JceStruct {
    static byte[] cache_TokenValue = new byte[]{0};

    public String TokenAppID = "";
    public byte TokenKeyType = 0;
    public String TokenUin = "";
    public byte[] TokenValue = null;
    public boolean IsMainLogin = false;

    public LoginToken() {
    }

    @Override
    public void readFrom(JceInputStream _is) {
        this.TokenAppID = _is.readString(0, false);
        this.TokenKeyType = _is.read(this.TokenKeyType, 1, true);
        this.TokenUin = _is.readString(2, false);
        this.TokenValue = (byte[]) _is.read((Object) cache_TokenValue, 3, false);
        this.IsMainLogin = _is.read(this.IsMainLogin, 4, false);
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (this.TokenAppID != null) {
            _os.write(this.TokenAppID, 0);
        }
        _os.write(this.TokenKeyType, 1);
        if (this.TokenUin != null) {
            _os.write(this.TokenUin, 2);
        }
        if (this.TokenValue != null) {
            _os.write(this.TokenValue, 3);
        }
        _os.write(this.IsMainLogin, 4);
    }
}
