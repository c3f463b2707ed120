/*
 * Wraps a QQ account in a LoginUser by copying its open id, access token, expiry, avatar,
 * nicknames, uin, skey fields, access key, upgrade flag and inner creation time, expiry, vuid and
 * session through setters.
 */
package com.tencent.moka.component.login.model;

import com.tencent.qqlive.modules.login.account.QQUserAccount;

public class LoginUser extends QQUserAccount {
    /**
     * The copy covers only the fields named below; anything else on the source account keeps the
     * subclass default.
     */
    public LoginUser(QQUserAccount account) {
        setOpenId(account.getOpenId());
        setAccessToken(account.getAccessToken());
        setExpiresIn(account.getExpiresIn());
        setHeadImgUrl(account.getHeadImgUrl());
        setNickNameText(account.getNickNameText());
        setUin(account.getUin());
        setSKeyTime(account.getSKeyTime());
        setLsKey(account.getLsKey());
        setSKey(account.getSKey());
        setNickName(account.getNickName());
        setAccessKey(account.getAccessKey());
        setNeedUpgrade(account.isNeedUpgrade());
        setInnerCreateTime(account.getInnerCreateTime());
        setInnerExpire(account.getInnerExpire());
        setInnerVuid(account.getInnerVuid());
        setInnerVsession(account.getInnerVsession());
    }
}
