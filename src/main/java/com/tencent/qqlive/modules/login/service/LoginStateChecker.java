/*
 * Decides whether a login type's stored account counts as logged in: QQ needs both a login and an
 * inner session, WX needs a valid account, and a null account or any other type gives false.
 */
package com.tencent.qqlive.modules.login.service;

import com.tencent.qqlive.modules.login.account.QQUserAccount;
import com.tencent.qqlive.modules.login.account.WXUserAccount;

// 判断登录态是否有效（登录类型 1: 微信, 2: QQ）
final class LoginStateChecker {
  static boolean check(int loginType, QQUserAccount qqUserAccount, WXUserAccount wxUserAccount) {
    boolean isLogined = false;
    switch (loginType) {
      case 2:
        isLogined = qqUserAccount != null && qqUserAccount.isLoggedIn() &&
            qqUserAccount.hasInnerSession();
        break;
      case 1:
        isLogined = wxUserAccount != null && wxUserAccount.isValid();
        break;
      default:
        break;
    }
    return isLogined;
  }
}
