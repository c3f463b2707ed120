/*
 * Wraps a WeChat account in a LoginCredential by copying its open id, access and refresh tokens,
 * scope, creation time, code, avatar, nickname, upgrade flag and inner expiry, vuid and session
 * one setter at a time.
 */
package com.tencent.moka.component.login.model;

import com.tencent.qqlive.modules.login.account.WXUserAccount;

public class LoginCredential extends WXUserAccount {
    /**
     * A field added to the source account is not carried over unless a matching setter call is
     * added here.
     */
    public LoginCredential(WXUserAccount account) {
        setOpenId(account.getOpenId());
        setAccessToken(account.getAccessToken());
        setRefreshToken(account.getRefreshToken());
        setScope(account.getScope());
        setCreateTime(account.getCreateTime());
        setWxCode(account.getWxCode());
        setHeadImgUrl(account.getHeadImgUrl());
        setNickNameText(account.getNickNameText());
        setNeedUpgrade(account.isNeedUpgrade());
        setInnerExpire(account.getInnerExpire());
        setInnerVuid(account.getInnerVuid());
        setInnerVsession(account.getInnerVsession());
    }
}
