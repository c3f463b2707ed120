/*
 * Keeps the QQ and WX login sessions alive and reports login, logout and refresh results to
 * registered clients. Accounts and the major login type are read from and written to
 * LoginSpConfig. Login and refresh requests go out through QQLoginRequestHandler and
 * WXLoginRequestHandler, whose callbacks store the result, reschedule the next refresh and
 * broadcast an event code. Refreshes are timed with one AlarmManager alarm per account type; the
 * alarm reaches refreshReceiver, which takes a short wake lock, clears the alarm and starts the
 * refresh. Events run on a private HandlerThread, go to each RemoteCallbackList client and are
 * then mapped onto LoginResultListener calls; alarms are only received after onStart.
 */
package com.tencent.qqlive.modules.login.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.PowerManager;
import android.os.RemoteCallbackList;
import android.os.RemoteException;
import android.text.TextUtils;

import com.tencent.qqlive.modules.login.LoginConfig;
import com.tencent.qqlive.modules.login.LoginLog;
import com.tencent.qqlive.modules.login.account.QQUserAccount;
import com.tencent.qqlive.modules.login.account.WXUserAccount;
import com.tencent.qqlive.modules.login.qqlogin.QQFastLoginManager;
import com.tencent.qqlive.modules.login.qqlogin.ResultCallback;

import java.util.Date;

/**
 * 登录服务实现
 */
final class LoginServiceImpl {
  
  /**
   * Single instance, created lazily by getInstance with double-checked locking; volatile so other
   * threads see the reference only once it is fully built.
   */
  private static volatile LoginServiceImpl instance;
  /**
   * Count of one-minute WX retries since the last schedule from account times; scheduleWXRefresh
   * stops adding retries at 3, and refreshLoginIfFailed3 zeroes it when WX is logged out.
   */
  private static volatile int retryWXRefreshTimes;
  /**
   * Wall-clock millis of the pending WX alarm, or 0 after cancelWXAlarm; checkRefreshLogin2
   * reschedules once this is in the past.
   */
  private static volatile long nextAlarmTimeWX;
  private static volatile long nextAlarmTimeQQ;
  private static volatile int retryQQRefreshTimes;
  
  /**
   * Built from the package name in the constructor; the same strings back the PendingIntents and
   * the receiver's IntentFilter, so they must stay equal.
   */
  private static String alarmActionQQ = "";
  private static String alarmActionWX = "";
  
  private static String wakeLockAction = "";
  
  //cgi回包是否返回翻新失败状态码
  private boolean isQQAccountOverdue = false;
  /**
   * Set when a refresh ends with -102. While it is set, doWXRefresh2 re-broadcasts the -102
   * failure instead of sending a request; a new doWXLoginRequest2 clears it.
   */
  private boolean isWXAccountOverdue = false;
  
  /**
   * Handles both alarm actions; registered in onStart and unregistered in onDestroy2.
   */
  private final BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
    
    @Override
    public void onReceive(Context context, Intent intent) {
      if (intent != null) {
        if (alarmActionWX.equals(intent.getAction())) {
          // The wake lock is taken before anything else so the device stays awake for up to 12
          // seconds while the refresh request runs.
          acquireWakeLock(context);
          // Zeroing nextAlarmTimeWX lets the schedule call that follows the refresh result set a
          // new alarm instead of seeing an unchanged time.
          cancelWXAlarm();
          LoginLog.info("LoginServiceImpl", "AUTO_REFRESH_TOKEN_WX");
          doWXRefresh2();
        } else if (alarmActionQQ.equals(intent.getAction())) {
          acquireWakeLock(context);
          cancelQQAlarm();
          LoginLog.info("LoginServiceImpl", "AUTO_REFRESH_TOKEN_QQ");
          doQQRefresh();
        }
      }
    }
  };
  
  private Context context;
  private Handler handler;
  private QQLoginRequestHandler qqLoginManager;
  private WXLoginRequestHandler wxLoginManager;
  private final AlarmManager alarmManager;
  private PendingIntent qqAlarmIntent;
  private PendingIntent wxAlarmIntent;
  
  private RemoteCallbackList<ILoginServiceCallback> callbacks;
  
  /**
   * Private; instances come only from getInstance.
   */
  private LoginServiceImpl(Context context) {
    LoginLog.info("LoginServiceImpl", "LoginServiceImpl()");
    HandlerThread handlerThread = new HandlerThread("LoginServiceImpl");
    handlerThread.start();
    // Every broadcastLoginMsg runs on this looper, so clients get events one at a time, in post
    // order, off the caller's thread.
    this.handler = new Handler(handlerThread.getLooper());
    // The application context is kept so the singleton does not hold on to the caller's context.
    this.context = context.getApplicationContext();
    
    alarmActionQQ = this.context.getPackageName() + ".module.login.AlarmQQ";
    alarmActionWX = this.context.getPackageName() + ".module.login.AlarmWX";
    wakeLockAction = this.context.getPackageName() + ".LoginWakeLock";
    // Request codes 1 and 2 keep the QQ and WX PendingIntents apart; FLAG_UPDATE_CURRENT reuses a
    // matching one, so cancel with this object removes an alarm set earlier.
    this.qqAlarmIntent = PendingIntent.getBroadcast(this.context, 1, new Intent(
        alarmActionQQ), PendingIntent.FLAG_UPDATE_CURRENT);
    this.wxAlarmIntent = PendingIntent.getBroadcast(this.context, 2, new Intent(
        alarmActionWX), PendingIntent.FLAG_UPDATE_CURRENT);
    
    this.alarmManager = (AlarmManager) this.context.getSystemService(Context.ALARM_SERVICE);
    
    this.qqLoginManager = new QQLoginRequestHandler();
    // qqLoginCallback is a field initializer, which Java runs before this constructor body, so it
    // is already set here.
    this.qqLoginManager.setCallback(qqLoginCallback);
    this.wxLoginManager = new WXLoginRequestHandler();
    this.wxLoginManager.setCallback(wxLoginCallback);
    
    this.callbacks = new RemoteCallbackList<ILoginServiceCallback>();
    LoginConfig.setListener(new LoginConfig.LoginObserver() {});
  }
  
  /**
   * Only the first call's context is used; later calls return the same instance whatever context
   * they pass.
   */
  public static LoginServiceImpl getInstance(Context context) {
    if (instance == null) {
      synchronized (LoginServiceImpl.class) {
        if (instance == null) {
          instance = new LoginServiceImpl(context);
        }
      }
    }
    return instance;
  }
  
  /**
   * 获取唤醒锁，保证静默状态下login可以刷新
   */
  private void acquireWakeLock(Context context) {
    // acquire(12000) makes the lock release itself after 12 seconds. Any failure, such as a
    // missing PowerManager, is printed and swallowed so the refresh still proceeds.
    try {
      PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
      PowerManager.WakeLock wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
          wakeLockAction);
      wakeLock.setReferenceCounted(false);
      wakeLock.acquire(12000);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
  
  // 登录类型 1: 微信, 2: QQ；登录状态 0: 未登录, 1: 已过期, 2: 已登录
  int getLoginState2() {
    // Only the major login type's account is checked: major type 2 with a QQ account whose inner
    // session expired gives 1, and major type 0 gives 0 whatever accounts are stored.
    int loginState = 0;
    int majorLoginType = getMajorLoginType();
    switch (majorLoginType) {
      case 2: {
        QQUserAccount qqUserAccount = getQQAccount();
        if (qqUserAccount != null) {
          loginState = qqUserAccount.isExpired() || qqUserAccount.isInnerSessionExpired() ? 1
              : 2;
        }
        break;
      }
      case 1: {
        WXUserAccount wxUserAccount = getWXAccount();
        if (wxUserAccount != null) {
          loginState = wxUserAccount.isExpired() ? 1
              : 2;
        }
        break;
      }
      default:
        break;
    }
    LoginLog.logFormatted("LoginServiceImpl", "getLoginState()=%d majorLogin=%d", loginState,
        majorLoginType);
    return loginState;
  }
  
  private void cancelWXAlarm() {
    nextAlarmTimeWX = 0;
    alarmManager.cancel(wxAlarmIntent);
  }
  
  private void cancelQQAlarm() {
    nextAlarmTimeQQ = 0;
    alarmManager.cancel(qqAlarmIntent);
  }
  
  private boolean isQQLoggedIn() {
    QQUserAccount qqUserAccount = getQQAccount();
    // QQ counts as logged in through isLoggedIn, while WX below uses isValid.
    return qqUserAccount != null && qqUserAccount.isLoggedIn();
  }
  
  private boolean isWXLoggedIn() {
    WXUserAccount wxUserAccount = getWXAccount();
    return wxUserAccount != null && wxUserAccount.isValid();
  }
  
  /**
   * 清空当前主要登录类型（但是用户登录状态还是保留的）
   */
  void resetMajorLoginType() {
    if (getMajorLoginType() != 0) {
      setMajorLoginType2(0);
    }
  }
  
  /**
   * Each call reads from LoginSpConfig, so the result reflects the latest update or clear.
   */
  WXUserAccount getWXAccount() {
    return LoginSpConfig.getInstance().getWXUserAccount();
  }
  
  QQUserAccount getQQAccount() {
    return LoginSpConfig.getInstance().getQQUserAccount();
  }
  
  
  void checkRefreshLogin2() {
    // An expired account is refreshed now. Otherwise its alarm is rebuilt from the account times
    // once the recorded alarm time has passed, which includes 0 for no alarm. A null account is
    // not expired, so it goes to scheduling, where no account means no alarm.
    QQUserAccount qqUserAccount = getQQAccount();
    boolean isQQExpired = qqUserAccount != null
        && (qqUserAccount.isExpired() || qqUserAccount.isInnerSessionExpired());
    WXUserAccount wxUserAccount = getWXAccount();
    boolean isWXExpired = wxUserAccount != null && wxUserAccount.isExpired();
    LoginLog.logFormatted("LoginServiceImpl", "checkRefreshLogin() qqExpired=%b wxExpired=%b",
        isQQExpired,
        isWXExpired);
    long currentTime = System.currentTimeMillis();
    if (isQQExpired) {
      doQQRefresh();
    } else if (nextAlarmTimeQQ < currentTime) {
      scheduleQQRefresh(true);
    }
    
    if (isWXExpired) {
      doWXRefresh2();
    } else if (nextAlarmTimeWX < currentTime) {
      scheduleWXRefresh(true);
    }
  }
  
  /**
   * 刷新登录
   */
  void refreshLogin3() {
    // Each refresh below does nothing unless its account is logged in or valid.
    LoginLog.logFormatted("LoginServiceImpl", "refreshLogin() wx=%s qq=%s", getWXAccount(),
        getQQAccount());
    doQQRefresh();
    doWXRefresh2();
  }
  
  int getMajorLoginType() {
    return LoginSpConfig.getInstance().getMajorLoginType();
  }

  void setMajorLoginType2(int newMajor) {
    int currMajor = LoginSpConfig.getInstance().getMajorLoginType();
    LoginLog.logFormatted("LoginServiceImpl", "setMajorLoginType(newMajor=%d) currMajorLoginType=%d", newMajor, currMajor);
    // Event 70 is broadcast only on a real change, so setting the same type twice notifies nobody.
    if (newMajor != currMajor) {
      LoginSpConfig.getInstance().setMajorLoginType3(newMajor);
      broadcastLoginMsg(70, 0, null);
    }
  }

  void onStart() {
    IntentFilter filter = new IntentFilter();
    filter.addAction(alarmActionQQ);
    filter.addAction(alarmActionWX);
    // A registration failure is logged and the service start hook below still runs.
    try {
      context.registerReceiver(refreshReceiver, filter);
    } catch (Exception e) {
      LoginLog.logException("LoginServiceImpl", e);
    }

    LoginResultListener loginService = LoginConfig.getQqLoginService();
    if (loginService != null) {
      loginService.onServiceStart();
    }
  }

  void onDestroy2() {
    // Alarms are cancelled first so none fires once the receiver is gone; an unregister failure,
    // such as when onStart never registered, is ignored.
    cancelQQAlarm();
    cancelWXAlarm();
    try {
      context.unregisterReceiver(refreshReceiver);
    } catch (Exception e) {
    }
    LoginLog.logFormatted("LoginServiceImpl", "onDestroy()");
  }
  
  //定QQ翻新
  private void scheduleQQRefresh(boolean isInit) {
    // With isInit, the alarm time comes from the account: two hours after the sKey time, or the
    // inner session's expiry if that is sooner. Otherwise it is a retry one minute from now,
    // allowed while fewer than 3 retries have been made.
    LoginLog.logFormatted("LoginServiceImpl",
        "scheduleRefreshTokenQQ(restart=%b) retryQQRefreshTimes=%d, nextAlarmTimeQQ=%s",
        isInit, retryQQRefreshTimes, nextAlarmTimeQQ > 0 ? new Date(nextAlarmTimeQQ) : "0");
    long currTime = 0;
    if (isInit) {
      retryQQRefreshTimes = 0;
      QQUserAccount qqUserAccount = getQQAccount();
      if (qqUserAccount != null) {
        long sKeyTime = qqUserAccount.getSKeyTime();
        if (sKeyTime > 0) {
          // For example, sKeyTime 1,000,000 gives 1,000,000 + 7,200,000 = 8,200,000 ms.
          currTime = sKeyTime + 2 * 60 * 60 * 1000;
        }
        // 内层
        if (!TextUtils.isEmpty(qqUserAccount.getInnerVuid())) {
          long createTime = qqUserAccount.getInnerCreateTime();
          long expireTime = qqUserAccount.getInnerExpire() + createTime;
          // The inner expiry wins when there is no sKey time or when it comes first: create
          // 5,000,000 plus expire 1,000,000 gives 6,000,000, which replaces 8,200,000.
          if (expireTime > 0
              && (currTime <= 0 || expireTime < currTime)) {
            currTime = expireTime;
          }
        }
      }
    } else if (retryQQRefreshTimes < 3) {
      long reschedTime = System.currentTimeMillis()
          + 1 * 60 * 1000;
      // A retry is taken only if it lands after the pending alarm, so an alarm already set further
      // out is kept and no retry is counted.
      if (reschedTime > nextAlarmTimeQQ) {
        currTime = reschedTime;
        retryQQRefreshTimes++;
      }
    }
    if (currTime > 0) {
      // An unchanged time leaves the existing alarm alone; if that time has already passed, the
      // missed alarm is counted as a retry.
      boolean sameAlaramTime = (nextAlarmTimeQQ == currTime);
      LoginLog.logFormatted("LoginServiceImpl",
          "scheduleRefreshTokenQQ at %s; sameAlarmTime=%b", new Date(currTime),
          sameAlaramTime);
      if (!sameAlaramTime) {
        nextAlarmTimeQQ = currTime;
        alarmManager.cancel(qqAlarmIntent);
        // RTC uses wall-clock time and does not wake the device; the receiver takes its own wake
        // lock when the alarm is delivered.
        alarmManager.set(AlarmManager.RTC, currTime, this.qqAlarmIntent);
      } else if (nextAlarmTimeQQ < System.currentTimeMillis()) {
        retryQQRefreshTimes++;
      }
    }
  }
  
  //WX
  private void scheduleWXRefresh(boolean isInit) {
    LoginLog.logFormatted("LoginServiceImpl",
        "scheduleRefreshTokenWX(restart=%b) retryWXRefreshTimes=%d nextAlarmTimeWX=%s", isInit,
        retryWXRefreshTimes, nextAlarmTimeWX > 0 ? new Date(nextAlarmTimeWX) : "0");
    // WX has a single source, create time plus inner expire: 5,000,000 + 1,000,000 fires at
    // 6,000,000 ms. A null account leaves 0, so no alarm is set. Retries follow the same
    // one-minute, 3-count rule as QQ.
    long currTime = 0;
    if (isInit) {
      retryWXRefreshTimes = 0;
      WXUserAccount wxUserAccount = getWXAccount();
      if (wxUserAccount != null) {
        long createTime = wxUserAccount.getCreateTime();
        currTime = wxUserAccount.getInnerExpire() + createTime;
      }
    } else if (retryWXRefreshTimes < 3) {
      long reschedTime = System.currentTimeMillis()
          + 1 * 60 * 1000;
      if (reschedTime > nextAlarmTimeWX) {
        currTime = reschedTime;
        retryWXRefreshTimes++;
      }
    }
    if (currTime > 0) {
      boolean sameAlaramTime = (nextAlarmTimeWX == currTime);
      LoginLog.logFormatted("LoginServiceImpl",
          "scheduleRefreshTokenWX at %s; sameAlarmTime=%b", new Date(currTime),
          sameAlaramTime);
      if (!sameAlaramTime) {
        nextAlarmTimeWX = currTime;
        alarmManager.cancel(wxAlarmIntent);
        alarmManager.set(AlarmManager.RTC, currTime, wxAlarmIntent);
      } else if (nextAlarmTimeWX < System.currentTimeMillis()) {
        retryWXRefreshTimes++;
      }
    }
  }
  
  /**
   * Type 2 schedules QQ and 1 schedules WX; other values are ignored. restart true rebuilds the
   * time from the account and resets the retry count, while false asks for a one-minute retry.
   */
  private void scheduleRefreshToken2(int loginType, boolean restart) {
    LoginLog.logFormatted("LoginServiceImpl", "scheduleRefreshToken(type=%d, restart=%b)",
        loginType, restart);
    switch (loginType) {
      case 2:
        scheduleQQRefresh(restart);
        break;
      case 1:
        scheduleWXRefresh(restart);
        break;
      default:
        break;
    }
  }

  void doWXLoginRequest2(String wxCode, boolean auto, int snapShot) {
    // The code is masked in the log. Clearing the overdue flag lets refreshes send requests again;
    // the result returns through wxLoginCallback.onLoginFinished.
    LoginLog.logFormatted("LoginServiceImpl", "doWXLoginRequest(wxCode=%s,from=%d)",
        TextUtils.isEmpty(wxCode) ? "" : "***", snapShot);
    isWXAccountOverdue = false;
    WXUserAccount wxUserAccount = new WXUserAccount();
    wxUserAccount.setWxCode(wxCode);
    wxLoginManager.sendLoginRequest(wxUserAccount, auto, snapShot);
  }

  void doQQLoginRequest2(QQUserAccount qqUserAccount, boolean auto, int snapShot) {
    LoginLog.logFormatted("LoginServiceImpl", "doQQLoginRequest(qqUserAccount=%s,from=%d)",
        qqUserAccount, snapShot);
    // Same flow as the WX login: the overdue flag is cleared and the result arrives in
    // qqLoginCallback.onLoginFinished.
    isQQAccountOverdue = false;
    qqLoginManager.sendLoginRequest(qqUserAccount, auto, snapShot);
  }
  
  void sendLoginResult(int loginType, boolean auto, int errorCode, String errorMsg) {
    // In the event codes, the tens digit is 1 or 3 for QQ and 2 or 4 for WX, with 3 and 4 used for
    // auto (or major-type) events; a manual WX login failure broadcasts 20 with the given error.
    if (loginType == 1) {
      broadcastLoginMsg(auto ? 40
          : 20, errorCode, errorMsg);
    } else if (loginType == 2) {
      broadcastLoginMsg(auto ? 30
          : 10, errorCode, errorMsg);
    }
  }

  void sendLoginResultNotice(int loginType, boolean forceNotice) {
    if (loginType == 1) {
      // Notice events carry no error; forceNotice picks 43 or 33 over 23 or 13.
      broadcastLoginMsg(forceNotice ? 43
          : 23, 0, null);
    } else if (loginType == 2) {
      broadcastLoginMsg(forceNotice ? 33
          : 13, 0, null);
    }
  }
  
  private void doWXRefresh2() {
    WXUserAccount wxUserAccount = getWXAccount();
    // Does nothing unless WX is valid. While overdue, no request is sent and the -102 failure is
    // re-broadcast, as 42 when WX is the major type and 22 otherwise.
    if (wxUserAccount != null && wxUserAccount.isValid()) {
      LoginLog.logFormatted("LoginServiceImpl",
          "doWXRefresh(wxUserAccount=%s isWXAccountOverdue= " + isWXAccountOverdue + ")",
          wxUserAccount);
      if (isWXAccountOverdue) {
        if (getMajorLoginType() == 1) {
          broadcastLoginMsg(42,
              -102, null);
        } else {
          broadcastLoginMsg(22,
              -102, null);
        }
      } else {
        wxLoginManager.sendRefreshRequest(wxUserAccount);
      }
    }
  }

  private void handleQQAccountOverdue() {
    // Broadcasts the -102 refresh failure, 32 when QQ is the major type and 12 otherwise, then
    // marks QQ overdue so later doQQRefresh calls stop sending requests.
    if (getMajorLoginType() == 2) {
      broadcastLoginMsg(32,
          -102, null);
    } else {
      broadcastLoginMsg(12,
          -102, null);
    }
    isQQAccountOverdue = true;
  }
  
  private void doQQRefresh() {
    final QQUserAccount qqUserAccount = getQQAccount();
    if (qqUserAccount != null && qqUserAccount.isLoggedIn()) {
      LoginLog.logFormatted("LoginServiceImpl",
          "doRefresh(qqUserAccount=%s isQQAccountOverdue=" + isQQAccountOverdue + ")",
          qqUserAccount);
      if (isQQAccountOverdue) {
        handleQQAccountOverdue();
      } else {
        // The refresh has two steps: QQFastLoginManager renews the QQ login first, and only on
        // errorCode 0 is the renewed account sent on through qqLoginManager, whose
        // onRefreshFinished stores it. -102 marks the account overdue; any other error is only
        // logged, with no broadcast or reschedule here.
        QQFastLoginManager.getInstance().refreshLogin(context, qqUserAccount,
            new ResultCallback() {
              @Override
              public void onResult(int errorCode, String errorMsg, QQUserAccount result) {
                LoginLog.logFormatted("LoginServiceImpl",
                    "doRefresh result(errCode=%d, errMsg=%s, userAccount=%s)",
                    errorCode, errorMsg, result);
                if (errorCode == 0) {
                  qqLoginManager.sendRefreshRequest(result);
                } else if (errorCode == -102) {
                  handleQQAccountOverdue();
                }
              }
            });
      }
    }
  }
  
  /** 通知清除微信登录态 */
  void clearWXAccount() {
    LoginLog.info("LoginServiceImpl", "notifyClearWXAccount");
    // The account is read before storage is cleared so the logout request can still carry it. If
    // it was already invalid, storage is cleared but no alarm change, request or event follows.
    WXUserAccount wxUserAccount = getWXAccount();
    LoginSpConfig.getInstance().clearWXUserAccount();
    if (wxUserAccount != null && wxUserAccount.isValid()) {
      cancelWXAlarm();
      wxLoginManager.sendLogoutRequest(getMajorLoginType(), wxUserAccount);
      // When WX was the major type, the type is reset to 0, which also broadcasts 70, before 41 is
      // sent; the logout request above still got the old major type.
      if (getMajorLoginType() == 1) {
        resetMajorLoginType();
        broadcastLoginMsg(41, 0, null);
      } else {
        broadcastLoginMsg(21, 0, null);
      }
    }
  }
  
  /** 通知清除QQ登录态 */
  void clearQQAccount() {
    LoginLog.info("LoginServiceImpl", "notifyClearQQAccount");
    QQUserAccount qqUserAccount = getQQAccount();
    LoginSpConfig.getInstance().clearQQUserAccount2();
    if (qqUserAccount != null && qqUserAccount.isLoggedIn()) {
      cancelQQAlarm();
      // The major type is passed here before it may be reset below.
      qqLoginManager.sendLogoutRequest(getMajorLoginType(), qqUserAccount);
      if (getMajorLoginType() == 2) {
        resetMajorLoginType();
        broadcastLoginMsg(31, 0, null);
      } else {
        broadcastLoginMsg(11, 0, null);
      }
    }
  }
  
  /** 通知清除登录态 */
  void clearInnerToken() {
    LoginLog.info("LoginServiceImpl", "notifyClearInnerToken");
    // Only the major type's account is cleared. The final reset also covers an account that was
    // already invalid, where the clear method skipped its own reset.
    switch (getMajorLoginType()) {
      case 2:
        clearQQAccount();
        break;
      case 1:
        clearWXAccount();
        break;
      default:
        break;
    }
    resetMajorLoginType();
  }


  /** 在登录失败时刷新登录（翻新失败时也会走） */
  void refreshLoginIfFailed3() {
    LoginLog.logFormatted("LoginServiceImpl",
        "refreshLoginIfFailed() retryWXRefreshTimes=%d, retryQQRefreshTimes=%d isQQAccountOverdue:" + isQQAccountOverdue
        + " isWXAccountOverdue:" + isWXAccountOverdue, retryWXRefreshTimes, retryQQRefreshTimes);
    // Overdue flags take priority: with either one set, only the overdue types are retried, and
    // that re-broadcasts -102 rather than sending a request. Otherwise a type with retries
    // outstanding is refreshed if still logged in, or has its counter zeroed if not.
    if (isQQAccountOverdue || isWXAccountOverdue) {
      if (isQQAccountOverdue) {
        doQQRefresh();
      }
      if (isWXAccountOverdue) {
        doWXRefresh2();
      }
    } else {
      if (retryWXRefreshTimes > 0) {
        if (isWXLoggedIn()) {
          doWXRefresh2();
        } else {
          retryWXRefreshTimes = 0;
        }
      }
      if (retryQQRefreshTimes > 0) {
        if (isQQLoggedIn()) {
          doQQRefresh();
        } else {
          retryQQRefreshTimes = 0;
        }
      }
    }
  }

  /** 分发登录事件 */
  private void broadcastLoginMsg(final int msgType, final int errCode, final String errMsg) {
    // Posting makes delivery asynchronous and serial. The lock on callbacks is shared with
    // registerCallback2 and unregisterCallback2, so they wait while beginBroadcast and
    // finishBroadcast run as a pair.
    handler.post(new Runnable() {
      @Override
      public void run() {
        synchronized (callbacks) {
          final int count = callbacks.beginBroadcast();
          LoginLog.logFormatted("LoginServiceImpl",
              "sendLoginMsgToClients(msgId=%d, errCode=%d, errMsg=%s callBack size:" + count
              + ")  [err only]", msgType, errCode, errMsg);
          // A client whose call throws RemoteException is logged and skipped so the rest still get
          // the event; the local listener is notified after all remote clients.
          for (int i = count - 1; i >= 0; i--) {
            try {
              ILoginServiceCallback callback = callbacks.getBroadcastItem(i);
              callback.onLoginEvent(msgType, errCode, errMsg);
            } catch (RemoteException e) {
              LoginLog.logException("LoginServiceImpl", e);
            }
          }
          callbacks.finishBroadcast();
          dispatchLoginMsg(msgType, errCode, errMsg);
        }
      }
    });
  }
  
  public void sendMsgToService(int msgId, Bundle bundle) {
    // Forwarded as is to LoginConfig's default callback; no state in this class is touched.
    LoginConfig.getDefaultCallback().handleMessage(msgId, bundle);
  }
  
  public Bundle callService(String functionId, Bundle bundle) {
    // The Bundle returned by LoginConfig's bundle handler is passed back unchanged.
    return LoginConfig.getBundleHandler().handleCall(functionId, bundle);
  }
  
  /**
   * QQ登录结果回调
   */
  private QQLoginRequestHandler.QQLoginCallback qqLoginCallback = new QQLoginRequestHandler.QQLoginCallback() {

    @Override
    public void onLoginFinished(int errorCode, final QQUserAccount result, boolean autoLogin) {
      LoginLog.info("LoginServiceImpl",
          "onQQLoginFinish errCode:" + errorCode + " userAccount:" + result);
      // A success with a null account is reported as -100. Only an auto login makes QQ the major
      // type; both auto and manual success store the account and restart the schedule from its
      // times.
      if (errorCode == 0) {
        if (result != null) {
          LoginSpConfig.getInstance().updateQQUserAccount2(result);
          if (autoLogin) {
            setMajorLoginType2(2);
          }
          scheduleRefreshToken2(2, true);
        } else {
          errorCode = -100;
        }
      }
      if (autoLogin) {
        broadcastLoginMsg(30, errorCode, null);
      } else {
        broadcastLoginMsg(10, errorCode, null);
      }
    }

    @Override
    public void onRefreshFinished(int errorCode, QQUserAccount result) {
      LoginLog.info("LoginServiceImpl",
          "onQQRefreshFinish errCode:" + errorCode + " userAccount" + result);
      // The account is stored only on success, but the schedule runs either way: success rebuilds
      // it from the account times, and failure asks for a one-minute retry. Event 32 needs QQ as
      // the major type and an inner session, so a failed refresh of such an account still
      // broadcasts 32 with its error.
      boolean isSuccess = errorCode == 0;
      boolean isLogined = false;
      if (result != null) {
        if (isSuccess) {
          LoginSpConfig.getInstance().updateQQUserAccount2(result);
        }
        isLogined = getMajorLoginType() == 2 && result.hasInnerSession();
      } else {
        errorCode = -100;
      }
      scheduleRefreshToken2(2, isSuccess);
      if (isLogined) {
        broadcastLoginMsg(32, errorCode, null);
      } else {
        broadcastLoginMsg(12, errorCode, null);
      }
      // Set after the broadcast, so later doQQRefresh calls only re-broadcast -102 until the next
      // login request.
      if(errorCode == -102){
        isQQAccountOverdue = true;
      }
    }
  };
  
  /**
   * 微信登录结果回调
   */
  private WXLoginRequestHandler.WXLoginCallback wxLoginCallback = new WXLoginRequestHandler.WXLoginCallback() {
    @Override
    public void onLoginFinished(int errorCode, WXUserAccount result, boolean autoLogin) {
      LoginLog.info("LoginServiceImpl",
          "onWXLoginFinish errCode:" + errorCode + " userAccount:" + result);
      // Same rules as the QQ login callback, with type 1 and events 40 and 20.
      if (errorCode == 0) {
        if (result != null) {
          LoginSpConfig.getInstance().updateWXUserAccount2(result);
          if (autoLogin) {
            setMajorLoginType2(1);
          }
          scheduleRefreshToken2(1, true);
        } else {
          errorCode = -100;
        }
      }
      if (autoLogin) {
        broadcastLoginMsg(40, errorCode, null);
      } else {
        broadcastLoginMsg(20, errorCode, null);
      }
    }
    
    @Override
    public void onRefreshFinished(int errorCode, WXUserAccount result) {
      LoginLog.info("LoginServiceImpl",
          "onWXRefreshFinish errCode:" + errorCode + " userAccount:" + result);
      boolean isSuccess = errorCode == 0;
      boolean isLogined = false;
      if (result != null) {
        if (isSuccess) {
          LoginSpConfig.getInstance().updateWXUserAccount2(result);
        }
        // Event 42 needs WX as the major type and a valid result; otherwise 22 is sent. Storage
        // and scheduling follow the QQ refresh rules.
        isLogined = getMajorLoginType() == 1 && result.isValid();
      } else {
        errorCode = -100;
      }
      scheduleRefreshToken2(1, isSuccess);
      if (isLogined) {
        broadcastLoginMsg(42, errorCode, null);
      } else {
        broadcastLoginMsg(22, errorCode, null);
      }
      if(errorCode == -102){
        isWXAccountOverdue = true;
      }
    }
  };
  
  void registerCallback2(ILoginServiceCallback callback) {
    LoginLog.logFormatted("LoginServiceImpl", "registerCallback(callback=%s)", callback);
    // null is ignored; RemoteCallbackList drops a client by itself when its binder dies.
    if (callback != null) {
      synchronized (callbacks) {
        callbacks.register(callback);
      }
    }
  }
  
  void unregisterCallback2(ILoginServiceCallback callback) {
    LoginLog.logFormatted("LoginServiceImpl", "unregisterCallback(callback=%s)", callback);
    if (callback != null) {
      synchronized (callbacks) {
        callbacks.unregister(callback);
      }
    }
  }

  private void dispatchLoginMsg(int msgType, int errCode, String errMsg) {
    // Maps event codes back to listener calls: the first argument is true for the 3x and 4x codes,
    // and the type is 2 for QQ and 1 for WX. The notice codes 13, 23, 33 and 43 and the code 70
    // have no case, so they reach only remote clients.
    LoginResultListener loginService = LoginConfig.getQqLoginService();
    if (loginService != null) {
      switch (msgType) {
        case 30: {
          loginService.onLoginFinish(true, 2, errCode, errMsg);
          break;
        }
        case 40: {
          loginService.onLoginFinish(true, 1, errCode, errMsg);
          break;
        }
        case 31: {
          loginService.onLogoutFinish(true, 2);
          break;
        }
        case 41: {
          loginService.onLogoutFinish(true, 1);
          break;
        }
        case 10: {
          loginService.onLoginFinish(false, 2, errCode, errMsg);
          break;
        }
        case 20: {
          loginService.onLoginFinish(false, 1, errCode, errMsg);
          break;
        }
        case 11: {
          loginService.onLogoutFinish(false, 2);
          break;
        }
        case 21: {
          loginService.onLogoutFinish(false, 1);
          break;
        }
        case 32: {
          loginService.onRefreshFinish(true, 2, errCode);
          break;
        }
        case 42: {
          loginService.onRefreshFinish(true, 1, errCode);
          break;
        }
        case 12: {
          loginService.onRefreshFinish(false, 2, errCode);
          break;
        }
        case 22: {
          loginService.onRefreshFinish(false, 1, errCode);
          break;
        }
        default:
          break;
      }
    }
  }
}
