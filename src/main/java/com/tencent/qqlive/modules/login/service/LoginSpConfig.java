/*
 * Keeps the current login state, meaning the major login type, a QQUserAccount and a
 * WXUserAccount, in memory and mirrors each change into the key-value store reached through
 * LoginConfig.getAccountCallback(). The single instance loads everything on creation: the type,
 * then both accounts serialised as JSON strings, then a one-time migration that pulls older
 * logged-in accounts from LoginConfig.getAccountProvider(). Reads load lazily with double-checked
 * locking, and writes update the field and then the store. Every read and write of shared state
 * synchronises on the LoginSpConfig class object. The callback must be set before the first
 * getInstance() call.
 */
package com.tencent.qqlive.modules.login.service;

import android.text.TextUtils;

import com.tencent.qqlive.modules.login.LoginConfig;
import com.tencent.qqlive.modules.login.LoginLog;
import com.tencent.qqlive.modules.login.account.QQUserAccount;
import com.tencent.qqlive.modules.login.account.WXUserAccount;

import org.json.JSONException;
import org.json.JSONObject;

class LoginSpConfig {
    /**
     * Volatile so that the double-checked read in getInstance() sees a fully built object.
     */
    private static volatile LoginSpConfig instance;
    /**
     * Integer.MIN_VALUE means the value has not been read from storage yet. A missing key reads as
     * 0. The migration writes 1 or 2, the same codes the WX and QQ request handlers pass to the
     * login action.
     */
    private volatile int majorLoginType = Integer.MIN_VALUE;
    private static final String TAG = "LoginSpConfig";
    /**
     * Null means not loaded yet, or cleared. The getter then restores the account from storage on
     * the next call.
     */
    private volatile QQUserAccount qqUserAccount;
    private volatile WXUserAccount wxUserAccount;

    private LoginSpConfig() {
        // Loading in the constructor means the first getInstance() throws if the account callback
        // is missing.
        loadDataFromSP2();
    }

    static LoginSpConfig getInstance() {
        if (instance == null) {
            synchronized (LoginSpConfig.class) {
                if (instance == null) {
                    instance = new LoginSpConfig();
                }
            }
        }
        return instance;
    }

    /**
     * 读取SP中存的数据
     */
    private void loadDataFromSP2() {
        // Every store access goes through this callback, so a missing one fails loudly here
        // instead of silently loading defaults.
        if (LoginConfig.getAccountCallback() == null) {
            throw new RuntimeException("LoginConfig.StoreKeyValueHandler not set");
        }
        LoginLog.debug(TAG, "loadDataFromSP()");
        // The order matters: type and accounts are cached first, so the migration sees the stored
        // values and may overwrite them.
        getMajorLoginType();
        getQQUserAccount();
        getWXUserAccount();
        checkStoreUpgrade();
        LoginLog.logFormatted(TAG, "loadDataFromSP() majorLogin=%d", majorLoginType);
    }

    /**
     * 检查存储版本是否需要升级，老的 login 版本需要把账号数据读取出来
     */
    private void checkStoreUpgrade() {
        // A missing flag reads as 0, so migration runs once per store. The flag is written as 1
        // after the branch, whether or not anything was migrated.
        boolean storeUpgradeChecked = getIntValue("login_store_upgrade_checked", 0) == 1;
        if (!storeUpgradeChecked) {
            LoginLog.debug(TAG, "checkStoreUpgrade");
            QQUserAccount qqUserAccount = getQQUserAccount();
            // Migration only replaces a QQ account that is absent or not logged in, and only if a
            // provider exists to supply the old one.
            if ((qqUserAccount == null || !qqUserAccount.isLoggedIn()) && LoginConfig.getAccountProvider() != null) {
                QQUserAccount oldQQUserAccount = LoginConfig.getAccountProvider().getOldQQUserAccount();
                LoginLog.debug(TAG, "checkStoreUpgrade oldQQUserAccount:" + oldQQUserAccount);
                if (oldQQUserAccount != null && oldQQUserAccount.isLoggedIn()) {
                    // This persists the old account and caches it. The type becomes 2 only when
                    // that account also carries an inner session.
                    updateQQUserAccount2(oldQQUserAccount);
                    if (oldQQUserAccount.hasInnerSession()) {
                        setMajorLoginType3(2);
                    }
                }
            }

            WXUserAccount wxUserAccount = getWXUserAccount();
            // The WX side uses isValid() rather than isLoggedIn() to decide whether the current
            // account needs replacing.
            if ((wxUserAccount == null || !wxUserAccount.isValid()) && LoginConfig.getAccountProvider() != null) {
                WXUserAccount oldWXUserAccount = LoginConfig.getAccountProvider().getOldWXUserAccount();
                LoginLog.debug(TAG, "checkStoreUpgrade oldWXUserAccount:" + oldWXUserAccount);
                if (oldWXUserAccount != null && oldWXUserAccount.isValid()) {
                    updateWXUserAccount2(oldWXUserAccount);
                    // This repeats the outer isValid() check, so a migrated WX account always sets
                    // type 1. If both accounts migrate, the later write wins: type 2 from QQ is
                    // replaced by 1.
                    if (oldWXUserAccount.isValid()) {
                        setMajorLoginType3(1);
                    }
                }
            }
        }
        // 标记已经检查过了
        putIntValue("login_store_upgrade_checked", 1);
    }

    /**
     * 得到majorLoginType字段值
     *
     * @return majorLoginType
     */
    int getMajorLoginType() {
        // Only the first call, while the sentinel is still set, reads storage. The field is
        // volatile, so later calls return it without locking.
        if (majorLoginType == Integer.MIN_VALUE) {
            synchronized (LoginSpConfig.class) {
                if (majorLoginType == Integer.MIN_VALUE) {
                    majorLoginType = getIntValue("major_login_type", 0);
                }
            }
        }
        return majorLoginType;
    }

    /**
     * The field and the stored value change together under the class lock. The result of the store
     * write is only logged, so a failed write leaves memory and storage different.
     */
    void setMajorLoginType3(int majorLogin) {
        LoginLog.logFormatted(TAG, "setMajorLoginType(majorLogin=%d)", majorLogin);
        synchronized (LoginSpConfig.class) {
            majorLoginType = majorLogin;
            boolean majorLoginTypeRet = putIntValue("major_login_type", majorLogin);
            LoginLog.logFormatted(TAG, "setMajorLoginType, majorLoginTypeRet =" + majorLoginTypeRet);
        }
    }

    /**
     * 保存UserAccount到SP
     *
     * @param userAccount 待保存的UserAccount
     */
    private void saveQQUserAccount(QQUserAccount userAccount) {
        // A null account, or a JSONException while building the JSON, leaves str null, and that
        // null is what is handed to putStringValue.
        LoginLog.logFormatted(TAG, "setQQUserAccount(userAccount=%s)", userAccount);
        String str = null;
        if (userAccount != null) {
            JSONObject object = new JSONObject();
            try {
                object.put("openId", userAccount.getOpenId());
                object.put("accessToken", userAccount.getAccessToken());
                // The key is "expires_in" here but "expiresIn" in the WX format. Each restore
                // method must read exactly the keys its save method writes.
                object.put("expires_in", userAccount.getExpiresIn());
                object.put("qq", userAccount.getUin());
                object.put("skey", userAccount.getSKey());
                object.put("lskey", userAccount.getLsKey());
                object.put("nickName", userAccount.getNickNameText());
                object.put("headImgUrl", userAccount.getHeadImgUrl());
                // 将inner相关参数放到json中
                object.put("innerId", userAccount.getInnerVuid());
                object.put("innerValue", userAccount.getInnerVsession());
                object.put("innerCreateTime", userAccount.getInnerCreateTime());
                object.put("innerExpireTime", userAccount.getInnerExpire());
                object.put("needUpgrade", userAccount.isNeedUpgrade());
                object.put("lastSKeyUpdateTime", userAccount.getSKeyTime());
                str = object.toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        LoginLog.debug(TAG, "save qq account ret:" + putStringValue("account_json", str));
    }

    /**
     * 从SP恢复UserAccount
     */
    private QQUserAccount restoreQQUserAccount2() {
        // Restore never returns null. An empty stored string or any failure yields a fresh empty
        // QQUserAccount.
        QQUserAccount emptyAccount = new QQUserAccount();
        QQUserAccount userAccount = emptyAccount;
        try {
            String str = getStringValue("account_json", "");
            LoginLog.debug(TAG, "restoreQQUserAccount  restore str empty:" + TextUtils.isEmpty(str));
            if (!TextUtils.isEmpty(str)) {
                JSONObject object = new JSONObject(str);
                userAccount = new QQUserAccount();
                userAccount.setOpenId(object.optString("openId"));
                userAccount.setAccessToken(object.optString("accessToken"));
                // The QQ expiry is stored and restored as a string, while the WX expiry goes
                // through optLong.
                userAccount.setExpiresIn(object.optString("expires_in"));
                userAccount.setUin(object.optString("qq"));
                userAccount.setSKey(object.optString("skey"));
                userAccount.setLsKey(object.optString("lskey"));
                userAccount.setNickNameText(object.optString("nickName"));
                userAccount.setHeadImgUrl(object.optString("headImgUrl"));
                userAccount.setInnerVuid(object.optString("innerId"));
                userAccount.setInnerVsession(object.optString("innerValue"));
                userAccount.setInnerCreateTime(object.optLong("innerCreateTime"));
                userAccount.setInnerExpire(object.optLong("innerExpireTime"));
                // optString returns an empty string for a missing key. These two use explicit
                // defaults, so JSON saved before these keys existed restores needUpgrade=false and
                // an sKey time of 0.
                userAccount.setNeedUpgrade(object.optBoolean("needUpgrade", false));
                userAccount.setSKeyTime(object.optLong("lastSKeyUpdateTime", 0));
            }
        } catch (Exception e) {
            LoginLog.logException(TAG, e);
            // Any exception, including one from a setter partway through, discards the half-filled
            // account for the empty one.
            userAccount = emptyAccount;
        }
        LoginLog.logFormatted(TAG, "restoreQQUserAccount() = %s", userAccount);
        return userAccount;
    }

    /**
     * Clears the cache and writes the null form to storage. The next getQQUserAccount() reloads
     * from the store.
     */
    void clearQQUserAccount2() {
        LoginLog.info(TAG, "clearQQUserAccount()");
        synchronized (LoginSpConfig.class) {
            qqUserAccount = null;
            saveQQUserAccount((QQUserAccount) null);
        }
    }

    /**
     * Double-checked lazy load. After a clear, this yields whatever restoreQQUserAccount2 builds
     * from the store, not null.
     */
    QQUserAccount getQQUserAccount() {
        if (qqUserAccount == null) {
            synchronized (LoginSpConfig.class) {
                if (qqUserAccount == null) {
                    qqUserAccount = restoreQQUserAccount2();
                }
            }
        }
        return qqUserAccount;
    }

    /**
     * The caller's object becomes the cached instance itself, so later changes to it show through
     * getQQUserAccount() without being saved.
     */
    void updateQQUserAccount2(QQUserAccount userAccount2) {
        LoginLog.logFormatted(TAG, "updateQQUserAccount() = %s", userAccount2);
        synchronized (LoginSpConfig.class) {
            qqUserAccount = userAccount2;
            saveQQUserAccount(userAccount2);
        }
    }

    /**
     * 清空微信UserAccount
     */
    void clearWXUserAccount() {
        LoginLog.info(TAG, "clearWXAccount()");
        synchronized (LoginSpConfig.class) {
            wxUserAccount = null;
            // This writes an empty string rather than null, which restoreWXUserAccount2 treats the
            // same as no account.
            saveWXUserAccount((WXUserAccount) null);
        }
    }

    /**
     * 获取 WXUserAccount 对象
     *
     * @return WXUserAccount 对象
     */
    WXUserAccount getWXUserAccount() {
        // Same lazy double-checked pattern as the QQ getter, sharing the same class-wide lock.
        if (wxUserAccount == null) {
            synchronized (LoginSpConfig.class) {
                if (wxUserAccount == null) {
                    wxUserAccount = restoreWXUserAccount2();
                }
            }
        }
        return wxUserAccount;
    }

    /**
     * 保存WXUserAccount
     *
     * @param userAccount 微信UserAccount 对象
     */
    void updateWXUserAccount2(WXUserAccount userAccount) {
        LoginLog.logFormatted(TAG, "updateWXUserAccount() = %s", userAccount);
        synchronized (LoginSpConfig.class) {
            // The cache is set before persisting. Both happen under the lock, so readers never see
            // one without the other.
            wxUserAccount = userAccount;
            saveWXUserAccount(userAccount);
        }
    }

    /**
     * 保存UserAccount到SP
     *
     * @param userAccount 待保存的UserAccount
     */
    private void saveWXUserAccount(WXUserAccount userAccount) {
        LoginLog.logFormatted(TAG, "setWXUserAccount(userAccount=%s)", userAccount);
        // Starts as "", so a null account or a serialisation error stores an empty string.
        String str = "";
        if (userAccount != null) {
            try {
                JSONObject object = new JSONObject();
                object.put("openId", userAccount.getOpenId());
                object.put("accessToken", userAccount.getAccessToken());
                object.put("refreshToken", userAccount.getRefreshToken());
                object.put("scope", userAccount.getScope());
                object.put("expiresIn", userAccount.getExpiresIn());
                object.put("createTime", userAccount.getCreateTime());
                object.put("nickName", userAccount.getNickNameText());
                object.put("headImgUrl", userAccount.getHeadImgUrl());
                object.put("innerId", userAccount.getInnerVuid());
                object.put("innerValue", userAccount.getInnerVsession());
                object.put("innerExpireTime", userAccount.getInnerExpire());
                object.put("needUpgrade", userAccount.isNeedUpgrade());
                str = object.toString();
            } catch (Exception e) {
                LoginLog.error(TAG, e.toString());
            }
        }
        LoginLog.debug(TAG, "save wx account ret:" + putStringValue("wx_account_json", str));
    }

    /**
     * 从SP恢复UserAccount
     */
    private WXUserAccount restoreWXUserAccount2() {
        // An empty string or a parse error gives back an empty WXUserAccount instead of null.
        WXUserAccount emptyAccount = new WXUserAccount();
        WXUserAccount userAccount = emptyAccount;
        try {
            String str = getStringValue("wx_account_json", "");
            LoginLog.debug(TAG, "restoreWXUserAccount  restore str empty:" + TextUtils.isEmpty(str));
            if (!TextUtils.isEmpty(str)) {
                JSONObject object = new JSONObject(str);
                userAccount = new WXUserAccount();
                userAccount.setOpenId(object.optString("openId"));
                userAccount.setAccessToken(object.optString("accessToken"));
                userAccount.setRefreshToken(object.optString("refreshToken"));
                userAccount.setScope(object.optString("scope"));
                userAccount.setExpiresIn(object.optLong("expiresIn"));
                userAccount.setCreateTime(object.optLong("createTime"));
                userAccount.setNickNameText(object.optString("nickName"));
                userAccount.setHeadImgUrl(object.optString("headImgUrl"));
                userAccount.setInnerVuid(object.optString("innerId"));
                userAccount.setInnerVsession(object.optString("innerValue"));
                userAccount.setInnerExpire(object.optLong("innerExpireTime"));
                userAccount.setNeedUpgrade(object.optBoolean("needUpgrade", false));
            }
        } catch (Exception e) {
            LoginLog.error(TAG, e.toString());
            userAccount = emptyAccount;
        }
        LoginLog.logFormatted(TAG, "restoreWXUserAccount() = %s", userAccount);
        return userAccount;
    }

    /**
     * Without a callback, reads log an error and fall back to the caller's default.
     */
    String getStringValue(String key, String defaultValue) {
        if (LoginConfig.getAccountCallback() != null) {
            return LoginConfig.getAccountCallback().getString(key, defaultValue);
        }
        LoginLog.error(TAG,"storeKeyValueHandle is null");
        return defaultValue;
    }

    int getIntValue(String key, int defaultValue) {
        if (LoginConfig.getAccountCallback() != null) {
            return LoginConfig.getAccountCallback().getInt(key, defaultValue);
        }
        LoginLog.error(TAG,"storeKeyValueHandle is null");
        return defaultValue;
    }

    /**
     * Without a callback, writes return false without logging.
     */
    boolean putStringValue(String key, String text) {
        if (LoginConfig.getAccountCallback() != null) {
            return LoginConfig.getAccountCallback().putString(key, text);
        }
        return false;
    }

    boolean putIntValue(String key, int intValue) {
        if (LoginConfig.getAccountCallback() != null) {
            return LoginConfig.getAccountCallback().putInt(key, intValue);
        }
        return false;
    }
}
