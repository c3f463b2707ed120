/*
 * Wraps an inner account in a LoginInfo, either empty or built from the source's seven fields
 * passed to setFields.
 */
package com.tencent.moka.component.login.model;

import com.tencent.qqlive.modules.login.account.InnerUserAccount;

public class LoginInfo extends InnerUserAccount {
    public LoginInfo() {
    }

    public LoginInfo(InnerUserAccount account) {
        setFields(account.getId(), account.getValue(), account.getUin(), account.getNickNameText(), account.getHeadImgUrl(),
                account.getCreateTime(), account.getExpireTime());
    }
}
