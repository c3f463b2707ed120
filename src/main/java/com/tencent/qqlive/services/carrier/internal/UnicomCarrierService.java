/*
 * Keeps one carrier subscription per IMSI, loaded from SharedPreferences when constructed and
 * refreshed through a chain of asynchronous CarrierFacade lookups. refreshSubscription2 first
 * throttles calls and rejects overlapping ones. It then tries a subscription query by IMSI alone,
 * the BigJoker pass. If that cannot start, fails or returns state 3, refreshAfterBigJoker fetches
 * the user's mobile number from the cellular network or a server before querying the subscription.
 * Results are saved under the IMSI key, and the next check is scheduled on a main-thread Handler
 * that calls refreshSubscription2(true). The listener is told whether validity or data changed.
 * The checking and checked flags are shared by all of these paths.
 */
package com.tencent.qqlive.services.carrier.internal;

import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;

import com.tencent.qqlive.logger.Logger;
import com.tencent.qqlive.services.carrier.CarrierFacade;
import com.tencent.qqlive.services.carrier.CarrierSubscription;
import com.tencent.qqlive.utils.NetworkState;

import java.util.Date;
import java.util.concurrent.TimeUnit;

public class UnicomCarrierService implements Handler.Callback, CarrierSubscriber {

    /**
     * Message code for the scheduled recheck; handleMessage runs it and takeBreak2 cancels it.
     */
    private static final int MSG_WHAT_CHECK_SUB = 10086;

    protected volatile String imsi = null;
    private final boolean enabled = true;

    /**
     * Measured with SystemClock.elapsedRealtime(), so wall-clock changes do not affect the 2000 ms
     * throttle.
     */
    private long lastCheckTime; // 最近一次发起检查的时间
    /**
     * Set through setActiveSim. checkUserMob3 asks the network for the number only while this is
     * true and the device is off Wi-Fi.
     */
    protected boolean activeSim;
    /**
     * checkingMob and checkingSub mark lookups in flight, and while either is set
     * refreshBeforeBigJoker rejects a new refresh. mobChecked and subChecked record a successful
     * lookup and are only ever set to true in this class. refreshAfterBigJoker reads them to
     * choose a lookup. subscriptionValid is the validity last reported by notifyCallback4 and
     * starts false.
     */
    private volatile boolean checkingMob, checkingSub, mobChecked, subChecked, subscriptionValid;

    protected volatile UnicomSubscription subscription;
    /**
     * Bound to the main looper with this object as the callback, so scheduled rechecks run
     * refreshSubscription2 on the main thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper(), this);

    private CarrierSubscriber.StateListener listener;

    /**
     * The stored value is getDisplayName(), read right after refresh(). The constructor reads the
     * same key and passes the value back to UnicomSubscription.parse. apply() writes
     * asynchronously.
     */
    protected synchronized void saveSubscription5(CarrierSubscription subscription) {
        Logger.infoFormatted("CarrierUnicomService", "saveSubscription(sub=%s) this=%d", subscription,
                System.identityHashCode(this));
        subscription.refresh();
        SharedPreferences.Editor editor = UnicomUtils.getPrefs().edit();
        editor.putString(subscription.getImsi(), subscription.getDisplayName());
        editor.apply();
    }

    /**
     * With nothing stored, getString returns null and parse receives that null along with the
     * IMSI.
     */
    UnicomCarrierService(String imsi) {
        this.imsi = imsi;
        SharedPreferences prefs = UnicomUtils.getPrefs();
        String spContent = prefs.getString(imsi, null);
        subscription = UnicomSubscription.parse(imsi, spContent);

        Logger.infoFormatted("CarrierUnicomService", "<init>(imsi=%s) sp=%s hash=%d", imsi,
                spContent, hashCode());
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Returning false for other codes lets the Handler fall back to its own handling.
        boolean consumed = true;
        switch (msg.what) {
            case MSG_WHAT_CHECK_SUB:
                Logger.infoFormatted("CarrierUnicomService", "handleMessage() this=%d",
                        System.identityHashCode(this));
                // Forced, but the request still passes through the 2000 ms throttle and the
                // in-flight checks in refreshBeforeBigJoker.
                refreshSubscription2(true);
                break;
            default:
                consumed = false;
                break;
        }
        return consumed;
    }

    @Override
    public void setListener(StateListener listener) {
        this.listener = listener;
    }

    /**
     * imsi must be non-null. Its first five characters are searched as a substring of the
     * configured list, or of the built-in list when the config is empty. Example:
     * "460011234567890" gives "46001", which is in the built-in list, so the result is true.
     */
    public static boolean hasUnicomImsiHead2(String imsi) {
        boolean val;
        if (imsi.length() < 5) {  // 小于5位的imsi一定不是中国联通的
            Logger.infoJoined("CarrierUnicomService", "hasUnicomImsiHead(imsi=", imsi, ") = false");
            val = false;
        } else {
            String head = imsi.substring(0, 5);
            String cfg = CarrierFacade.getCarrierValue(1);
            if (TextUtils.isEmpty(cfg)) {
                cfg = "46001,46006,46009";
            }
            val = cfg.contains(head);
        }
        return val;
    }

    @Override
    public String getImsi() {
        return imsi;
    }

    @Override
    public CarrierSubscription getSubscription() {
        return subscription;
    }

    // 刷新前的前置检查，返回null表示可以继续刷新
    protected synchronized Boolean refreshBeforeBigJoker(boolean force) {
        Logger.infoFormatted("CarrierUnicomService",
                "refreshSubscriptionBeforeBigJoker(force=%b) sub=%s checkingMob=%b checkingSub=%b mobChecked=%b subChecked=%b",
                force, subscription, checkingMob, checkingSub, mobChecked, subChecked);
        Boolean flag = null;
        long currentTime = SystemClock.elapsedRealtime();

        if (currentTime - lastCheckTime <= 2000) {
            Logger.infoFormatted("CarrierUnicomService",
                    "refreshSubscription() Too frequently, abandon!  last=%d diff=%d cfg=%d",
                    lastCheckTime, currentTime - lastCheckTime, 2000);
            flag = Boolean.FALSE;
        } else if (subscription == null) {
            flag = Boolean.FALSE;
        } else if (checkingMob || checkingSub) {
            flag = Boolean.FALSE;
        } else {
            lastCheckTime = currentTime;
        }
        return flag;
    }

    @Override
    public synchronized boolean refreshSubscription2(boolean force) {
        Logger.infoFormatted("CarrierUnicomService",
                "refreshSubscription(force=%b) sub=%s checkingMob=%b checkingSub=%b mobChecked=%b subChecked=%b",
                force, subscription, checkingMob, checkingSub, mobChecked, subChecked);

        Boolean flag = refreshBeforeBigJoker(force);
        final boolean result;

        if (flag != null) {
            result = flag;
        } else {  // 正常流程：发起查询操作
            if (checkBigJokerSubscription2(subscription, force)) {
                result = !subChecked || force;
            } else {
                result = refreshAfterBigJoker(force);
            }
        }

        return result;
    }

    /**
     * Starts either a number lookup or, if none is needed, a subscription query. With no stored
     * number it looks up when forced or when no lookup has succeeded. With a number that came from
     * neither SMS nor the server, it looks up only when lastNetMobTime is over a day old and none
     * has succeeded. With an SMS or server number, it looks up only when none has succeeded.
     * Example: a network number fetched 25 hours ago with mobChecked false starts a lookup.
     * Returns true when either lookup was handed off.
     */
    protected synchronized boolean refreshAfterBigJoker(boolean force) {
        Logger.infoFormatted("CarrierUnicomService",
                "refreshSubscriptionAfterBigJoker(force=%b) sub=%s checkingMob=%b checkingSub=%b mobChecked=%b subChecked=%b",
                force, subscription, checkingMob, checkingSub, mobChecked, subChecked);

        boolean ret;
        boolean checkSubscription = false;
        boolean checkMobile = false;

        if (TextUtils.isEmpty(subscription.userMob)) {
            checkMobile = force || !mobChecked;
        } else if (!subscription.mobFromSMS && !subscription.mobFromTencent) {
            checkMobile = System.currentTimeMillis() - subscription.lastNetMobTime >
                    TimeUnit.DAYS.toMillis(1) && !mobChecked;
        } else {
            checkMobile = !mobChecked;
        }

        // 执行结果
        if (checkMobile) {
            checkUserMob3(subscription, force);
            ret = true;
        } else {
            checkSubscription = !subChecked || force;

            if (checkSubscription) {
                checkSubscription4(subscription, force, false);
                ret = true;
            } else {
                ret = false;
            }
        }

        return ret;
    }

    @Override
    public boolean commitSubscription2(CarrierSubscription s) {
        boolean committed = s instanceof UnicomSubscription && TextUtils.equals(s.getImsi(), imsi);
        Logger.infoFormatted("CarrierUnicomService", "commitSubscription(sub=%s)=%b this=%d", s, committed,
                System.identityHashCode(this));
        if (committed) {
            UnicomSubscription newSubscription = (UnicomSubscription) s;
            boolean notify = false;
            boolean change = false;
            boolean usermobChanged = false;
            if (newSubscription.isEnabled() && !subscription.isEnabled()) {
                notify = true;
                subscription.setEnabled(true);
            }

            if (newSubscription.hollywoodStatus != subscription.hollywoodStatus) {
                change = true;
                subscription.hollywoodStatus = newSubscription.hollywoodStatus;
            }

            // 新的usermob与旧值不同时更新
            if (!TextUtils.isEmpty(newSubscription.userMob) &&
                   !TextUtils.equals(subscription.userMob, newSubscription.userMob)) {
                subscription.setUserMob3(newSubscription.userMob, true, false);
                usermobChanged = TextUtils.equals(subscription.userMob, newSubscription.userMob);
                change |= usermobChanged;
            }

            // || short-circuits, so applyFrom runs only when neither hollywoodStatus nor the
            // number changed.
            if (change || subscription.applyFrom(newSubscription)) {
                saveSubscription5(subscription);

                // 立即再拉一次最新订购
                if (usermobChanged) {
                    Logger.infoFormatted("CarrierUnicomService",
                            "commitSubscription() usermob changed, refresh subscription !");
                    // Unforced, so the checkingSub guard in checkSubscription4 can still drop it
                    // if a query is already running.
                    checkSubscription4(subscription, false, false);
                }

                notify = true;
            }

            if (notify) {
                // Switching enabled on is enough to notify, even when nothing was saved.
                notifyCallback4(true);
            }
        }
        return committed;
    }

    @Override
    public void setActiveSim(boolean activeSim) {
        Logger.infoFormatted("CarrierUnicomService",
                "setActiveSimState(activeSim=%b) this.activeSim=%b this=%d", activeSim,
                this.activeSim, System.identityHashCode(this));
        this.activeSim = activeSim;
    }

    @Override
    public void takeBreak2() {
        Logger.infoFormatted("CarrierUnicomService", "takeBreak() this=%d", System.identityHashCode(this));
        setActiveSim(false);
        handler.removeMessages(MSG_WHAT_CHECK_SUB);
    }

    @Override
    public boolean isConfigChanged() {
        return CarrierFacade.isAvailable();
    }

    @Override
    public String getLogTag() {
        return "CarrierUnicomService";
    }

    /**
     * Gets the user's mobile number and then hands on to the subscription query. Without a network
     * it only notifies the listener, passing false as the change flag.
     */
    private void checkUserMob3(final UnicomSubscription sub, final boolean force) {
        Logger.infoFormatted("CarrierUnicomService", "checkUserMob(force=%b) activeSim=%b", force,
                activeSim);

        if (!NetworkState.isNetworkActive()) {
            Logger.error("CarrierUnicomService", "checkUserMob.fail: No Active Network!");
            notifyCallback4(false);
        } else {
            synchronized (this) {
                // checkingMob holds requestString's boolean result until the callback clears it.
                if (!NetworkState.isWifi() && activeSim) {
                    checkingMob = CarrierFacade.requestString(1,
                            new CarrierFacade.ResultCallback<String>() {
                                @Override
                                public void onResult(int errCode, String s) {
                                    checkingMob = false;
                                    try {
                                        // mobChecked is set only for a successful, non-empty
                                        // answer, so a failed lookup stays eligible for another
                                        // attempt.
                                        if (errCode == 0 && !TextUtils.isEmpty(s)) {
                                            mobChecked = true;
                                        }

                                        Logger.infoFormatted("CarrierUnicomService",
                                                "RetrieveNetNumberHandler.onFinish(errCode=%d, userMob=%s)",
                                                errCode, s);

                                        String oldMob = sub.userMob;
                                        boolean oldMobIsSms = sub.mobFromSMS;
                                        boolean mobUpdate = false;
                                        if (!TextUtils.isEmpty(s)) {
                                            mobUpdate = sub.setUserMob3(s, false, false);
                                        } else if (TextUtils.isEmpty(sub.userMob)) {
                                            checkingMob = true;
                                            requestTencentUserMob3(sub, force);
                                            return;
                                        }

                                        boolean mobChanged = false;
                                        if (mobUpdate) {  // 存储到腾讯服务器上
                                            mobChanged = !TextUtils.equals(oldMob, sub.userMob);
                                            // Uploads when the number changed or the previous one
                                            // came from SMS. Clearing noMobStoredOnTencent makes
                                            // later requestTencentUserMob3 calls query the server
                                            // again.
                                            if (mobChanged || oldMobIsSms) {
                                                sub.noMobStoredOnTencent = false;
                                                Logger.infoFormatted("CarrierUnicomService",
                                                        "uploadUnicomPseudoCode(imsi=%s, code=%s)",
                                                        imsi, sub.userMob);
                                                CarrierFacade.submitUpdate(imsi, sub.userMob, 0,
                                                        new CarrierFacade.ResultCallback<Void>() {
                                                            @Override
                                                            public void onResult(int errCode, Void result) {
                                                                Logger.infoFormatted("CarrierUnicomService",
                                                                        "uploadUnicomPseudoCode.onFinish(errCode=%d)",
                                                                        errCode);
                                                            }
                                                        });
                                            }
                                            saveSubscription5(sub);
                                        }
                                        // When the number did not change and the subscription was
                                        // already checked, no new query runs unless the refresh is
                                        // forced.
                                        if (!mobChanged && subChecked && !force) {
                                            return;
                                        }
                                        checkSubscription4(sub, force, false);
                                    } finally {
                                        // Runs on every path, including the early returns above,
                                        // so each network number lookup is reported once.
                                        CarrierFacade.report("UnicomGetUserMob",
                                                "errCode", String.valueOf(errCode),
                                                "result", String.valueOf(!TextUtils.isEmpty(s)));
                                    }
                                }
                            });
                } else {
                    // On Wi-Fi or with an inactive SIM the network lookup is skipped. With no
                    // stored number the server is asked; otherwise the subscription is queried if
                    // it was never checked or the refresh is forced.
                    if (TextUtils.isEmpty(sub.userMob)) {
                        checkingMob = true;
                        requestTencentUserMob3(sub, force);
                    } else if (!subChecked || force) {
                        checkSubscription4(sub, force, false);
                    }
                }
            }
        }
    }

    /**
     * Asks the server for the stored number unless an earlier answer said it holds none, in which
     * case it goes straight to the subscription check. Both callers set checkingMob before
     * calling, and both paths here clear it.
     */
    private void requestTencentUserMob3(final UnicomSubscription sub, final boolean force) {
        Logger.infoFormatted("CarrierUnicomService", "requestTencentUserMob(sub=%s)", sub);

        if (sub.noMobStoredOnTencent) {
            checkingMob = false;
            if (!subChecked || force) {
                checkSubscription4(sub, force, false);
            }
        } else {
            CarrierFacade.queryString(sub.getImsi(), 0, new CarrierFacade.ResultCallback<String>() {
                @Override
                public void onResult(int errCode, String s) {
                    Logger.infoFormatted("CarrierUnicomService",
                            "requestTencentUserMob.GetUnicomPseudoCode.onFinish(errCode=%d, pseudoCode=%s)",
                            errCode, s);
                    boolean update = false;
                    boolean updateSubscription = false;
                    checkingMob = false;

                    // Saving this flag makes later calls skip the server query until checkUserMob3
                    // clears it after an upload.
                    if (errCode == -1003) {
                        // 腾讯服务器上没有手机号
                        sub.noMobStoredOnTencent = true;
                        update = true;
                    } else if (!TextUtils.isEmpty(s) && TextUtils.isEmpty(sub.userMob)) {
                        update = sub.setUserMob3(s, false, true);
                        updateSubscription = update;
                    }

                    if (update) {
                        saveSubscription5(sub);
                    }

                    if (updateSubscription || (!subChecked || force)) {
                        checkSubscription4(sub, force, false);
                    }
                }
            });
        }
    }

    /**
     * Starts the subscription query in BigJoker mode when the IMSI is known and no query has
     * succeeded yet, and returns whether it started one.
     */
    protected synchronized boolean checkBigJokerSubscription2(final UnicomSubscription sub,
                                                              final boolean force) {
        Logger.infoFormatted(
                "CarrierUnicomService",
                "checkBigJokerSubscription(subType=%d, force=%b) subChecked=%b sub.imsi=%s",
                sub.subType,
                force,
                subChecked,
                sub.imsi);
        boolean ret = false;

        if (!TextUtils.isEmpty(sub.imsi) && !subChecked) {
            checkSubscription4(sub, force, true);
            ret = true;
        }

        return ret;
    }

    /**
     * Allows one query at a time through checkingSub. A call made while a query is in flight
     * returns at once, so its BigJoker follow-up never runs either.
     */
    private void checkSubscription4(final UnicomSubscription sub, final boolean force,
                                    final boolean bigJoker) {
        synchronized (this) {
            Logger.debug("CarrierUnicomService", "checkSubscription()");
            if (!TextUtils.isEmpty(sub.userMob) || !TextUtils.isEmpty(sub.imsi)) {
                synchronized (this) {
                    if (checkingSub) {
                        return;
                    }
                    checkingSub = true;
                }
                CarrierFacade.requestSubscription(1, sub.imsi, sub.userMob,
                        new CarrierFacade.ResultCallback<CarrierFacade.CarrierInfo>() {
                            @Override
                            public void onResult(int errCode, CarrierFacade.CarrierInfo info) {
                                boolean change = false;
                                // Success needs both a zero error code and a result object; on
                                // failure subChecked keeps its old value.
                                boolean success = errCode == 0 && info != null;
                                Logger.infoFormatted("CarrierUnicomService",
                                        "checkSubscription.checkUserOrderHandler.onFinish(errCode=%d, result=[%s])",
                                        errCode, info);
                                synchronized (UnicomCarrierService.this) {
                                    checkingSub = false;
                                    if (success) {
                                        subChecked = true;
                                        try {
                                            // Only a reported change saves the subscription and
                                            // reschedules, so an unchanged result keeps any
                                            // recheck already pending.
                                            change = sub.applyStatus(info);
                                            Logger.infoFormatted(
                                                    "CarrierUnicomService",
                                                    "updateSubscription(unicomSubscription=[%s], subscription=[%s])=%b  this=%d",
                                                    sub, info, change,
                                                    System.identityHashCode(UnicomCarrierService.this));
                                            if (change) {
                                                saveSubscription5(sub);
                                                arrangeNextCheck4(sub);
                                            }
                                        } catch (Exception e) {
                                            Logger.errorWithStack("CarrierUnicomService", e);
                                        }
                                    }
                                }
                                // Normal mode always notifies. BigJoker mode notifies only on
                                // success with a state other than 3; a failure or state 3
                                // continues with the number and subscription path instead.
                                if (!bigJoker || (success && info.state != 3)) {
                                    notifyCallback4(change);
                                } else {
                                    refreshAfterBigJoker(force);
                                }
                            }
                        });
            } else {
                Logger.infoFormatted("CarrierUnicomService",
                        "checkSubscription() Either empty userMob or sub with non-Unicom IMSI. sub.imsi=%s, currentIMSI=%s.",
                        sub.imsi, imsi);
                // With neither IMSI nor number nothing can be queried. The BigJoker pass moves on
                // to the number path, while normal mode ends here without notifying.
                if (bigJoker) {
                    refreshAfterBigJoker(force);
                }
            }
        }
    }

    /**
     * Only the subscription currently held may schedule, so a result for a replaced object
     * schedules nothing. State 0 uses a one-day base delay, state 1 schedules only while its
     * target time is still ahead, and other states schedule nothing. Both delays pass through
     * UnicomUtils.getCappedTimeToMonthEnd before use.
     */
    private void arrangeNextCheck4(UnicomSubscription sub) {
        Logger.infoFormatted("CarrierUnicomService", "arrangeNextCheck() this=%d",
                System.identityHashCode(this));

        if (sub != subscription) {
            Logger.infoFormatted("CarrierUnicomService",
                    "arrangeNextCheck() not equals!  newSub=%s oldSub=%s", sub, subscription);
            return;
        }

        long currentTime = CarrierFacade.getCurrentTime();
        long checkDelay = 0;

        switch (sub.subscribeState) {
            case 0:
                checkDelay = UnicomUtils.getCappedTimeToMonthEnd(currentTime, 86400000L);
                scheduleNextCheck(checkDelay);
                break;
            case 1:
                // 到期前10分钟进行检查，最长间隔一天
                long delta = sub.subscribedDate - 600000L;
                // Example: subscribedDate three hours ahead puts delta 10,200,000 ms from now.
                // That is under 86,400,000, so it goes to the helper unchanged.
                if (currentTime < delta) {
                    long d = delta - currentTime;
                    checkDelay = UnicomUtils.getCappedTimeToMonthEnd(currentTime,
                            d <= 86400000L ? d : 86400000L);
                    scheduleNextCheck(checkDelay);
                }
                break;
            default:
                break;
        }
    }

    private void scheduleNextCheck(long delay) {
        // Removing first keeps at most one recheck pending, so a new schedule replaces the old
        // one.
        handler.removeMessages(MSG_WHAT_CHECK_SUB);
        Logger.infoFormatted("CarrierUnicomService",
                "schedule next subscription check. when=%s this=%d",
                new Date(System.currentTimeMillis() + delay),
                System.identityHashCode(this));
        handler.sendEmptyMessageDelayed(MSG_WHAT_CHECK_SUB, delay);
    }

    /**
     * Reports a change when validity differs from the last reported value; otherwise the caller's
     * flag passes through. Example: last reported false, now valid, flag false gives realChange
     * true. The listener is read once into a local so that a concurrent setListener(null) cannot
     * clear it between the null check and the call.
     */
    private void notifyCallback4(boolean flag) {
        boolean valid = subscription.isValid();
        boolean realChange;
        if (valid != subscriptionValid) {
            subscriptionValid = valid;
            realChange = true;
        } else {
            realChange = flag;
        }

        Logger.infoFormatted("CarrierUnicomService",
                "notifyCallback(change=%b) realChange=%b subscriptionValid=%b this=%d", flag,
                realChange, subscriptionValid, System.identityHashCode(this));
        CarrierSubscriber.StateListener listener = this.listener;
        if (listener != null) {
            listener.onStateChanged(this, realChange);
        }
    }
}
