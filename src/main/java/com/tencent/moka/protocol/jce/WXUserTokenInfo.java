/*
 * Holds a WeChat user's nickname, avatar URL, open id, access and refresh tokens and the
 * access-token expiry time. It encodes and decodes them as a JCE struct under tags 0 to 5, all
 * optional.
 */
package com.tencent.moka.protocol.jce;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

/**
 * 微信用户的必要token信息
 */
public final class WXUserTokenInfo extends JceStruct {

    /**
     * 微信NickName
     */
    public String wxNickName = "";

    /**
     * 微信头像图片url
     */
    public String wxFaceImageUrl = "";

    /**
     * 微信openid, 微信用户身份id
     */
    public String wxOpenId = "";

    /**
     * 微信服务器accesstoken
     */
    public String accessToken = "";

    /**
     * 刷新token, 用于刷新accesstoken
     */
    public String refreshToken = "";

    /**
     * accesstoken的过期时间点, 缺省为0
     */
    public long accessTokenExpireTime = 0;

    public WXUserTokenInfo() {
    }

    public WXUserTokenInfo(String wxNickName, String wxFaceImageUrl, String wxOpenId, String accessToken, String refreshToken, long accessTokenExpireTime) {
        this.wxNickName = wxNickName;
        this.wxFaceImageUrl = wxFaceImageUrl;
        this.wxOpenId = wxOpenId;
        this.accessToken = accessToken;
        this.refreshToken = refreshToken;
        this.accessTokenExpireTime = accessTokenExpireTime;
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        // Each string is written only when non-null, so a null field is simply absent from the
        // output. The expiry time is always written, as 0 when it was never set.
        if (null != this.wxNickName) {
            _os.write(this.wxNickName, 0);
        }
        if (null != this.wxFaceImageUrl) {
            _os.write(this.wxFaceImageUrl, 1);
        }
        if (null != this.wxOpenId) {
            _os.write(this.wxOpenId, 2);
        }
        if (null != this.accessToken) {
            _os.write(this.accessToken, 3);
        }
        if (null != this.refreshToken) {
            _os.write(this.refreshToken, 4);
        }
        _os.write(this.accessTokenExpireTime, 5);
    }

    @Override
    public void readFrom(JceInputStream _is) {
        // Absent string tags decode to null, not to the empty-string defaults, so code reading
        // these fields after readFrom must allow null. If tag 5 is absent, the expiry time keeps
        // its current value.
        this.wxNickName = _is.readString(0, false);

        this.wxFaceImageUrl = _is.readString(1, false);

        this.wxOpenId = _is.readString(2, false);

        this.accessToken = _is.readString(3, false);

        this.refreshToken = _is.readString(4, false);

        this.accessTokenExpireTime = _is.read(this.accessTokenExpireTime, 5, false);
    }
}
