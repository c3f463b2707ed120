/*
 * Keeps the TelcomSubscription for one IMSI current, loading it from and saving it to the shared
 * prefs under that IMSI. A refresh first obtains the phone number, from CarrierFacade or from a
 * pseudo-code query. It then asks CarrierFacade for the subscription state with that number. Each
 * subscription answer schedules the next check on a main-looper handler and then calls the
 * listener. refreshSubscription2 starts nothing while checkingMob or checkingSub is set, and
 * refreshes less than two seconds apart are dropped.
 */
package com.tencent.qqlive.services.carrier.internal;

import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.text.format.DateUtils;

import com.tencent.qqlive.logger.Logger;
import com.tencent.qqlive.services.carrier.CarrierFacade;
import com.tencent.qqlive.services.carrier.CarrierSubscription;
import com.tencent.qqlive.utils.NetworkUtils;

import java.util.Date;

public class TelcomCarrierService implements Handler.Callback, CarrierSubscriber {
    private final static int MSG_CHECK_USER_ORDER = 10010;
    /**
     * Minimum gap between accepted refreshes, in elapsed-realtime milliseconds.
     */
    private final static long MIN_REFRESH_INTERVAL = 2000L;

    /**
     * Runs on the main looper for checks posted by scheduleCheck; the forced refresh is still
     * subject to the two-second throttle.
     */
    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_CHECK_USER_ORDER:
                Logger.infoFormatted("CarrierTelcomService", "handleMessage() this=%d", System.identityHashCode(this));
                refreshSubscription2(true);
                return true;
        }
        return false;
    }

    private volatile String imsi = null;
    private volatile TelcomSubscription subscription;
    /**
     * Set after the first successful subscription answer; while false, the phone steps go on to a
     * subscription check even without force.
     */
    private volatile boolean subChecked;
    /**
     * Set once CarrierFacade returns a non-empty number; afterwards refreshes skip the phone step
     * unless forced.
     */
    private volatile boolean mobChecked;
    /**
     * These two flags are true while a phone request or a subscription request is outstanding.
     */
    private volatile boolean checkingMob;
    private volatile boolean checkingSub;
    /**
     * elapsedRealtime of the last accepted refresh, starting at 0.
     */
    private long lastRefreshTime;
    /**
     * Validity last reported by notifyCallback3.
     */
    private volatile boolean subscriptionValid;

    /**
     * Uses the main looper with this object as callback, so scheduled checks arrive in
     * handleMessage.
     */
    private final Handler handler = new Handler(Looper.getMainLooper(), this);

    private StateListener listener;

    /**
     * CarrierFacade is asked for the phone only while this is true; takeBreak2 clears it.
     */
    private boolean activeSim;
    private final boolean telcomEnabled;

    /**
     * Parses the text saved under this IMSI, the key saveSubscription4 writes, so a previously
     * saved phone and state are restored.
     */
    TelcomCarrierService(String imsi) {
        this.telcomEnabled = true;
        this.imsi = imsi;
        String spString = UnicomUtils.getPrefs().getString(imsi, null);
        this.subscription = TelcomSubscription.parseSubscription(imsi, spString);
        Logger.infoFormatted("CarrierTelcomService", "<init>(imsi=%s) sp=%s hash=%d", imsi, spString, hashCode());
    }


    @Override
    public String getLogTag() {
        return "CarrierTelcomService";
    }

    @Override
    public void setListener(StateListener listener) {
        this.listener = listener;
    }

    /**
     * Compares the first five characters with the head list from CarrierFacade.getCarrierValue(2),
     * using the fixed list when that is empty; the match is a substring test on the whole list.
     */
    public static boolean hasTelcomImsiHead2(String imsi) {
        if (imsi.length() < 5) {
            Logger.infoJoined("CarrierTelcomService", "hasTelcomImsiHead(imsi=", imsi, ") = false");
            return false;
        }
        String telcomImsi = imsi.substring(0, 5);
        String value = CarrierFacade.getCarrierValue(2);
        if (TextUtils.isEmpty(value)) {
            value = "46003,46005,46011";
        }
        return value.contains(telcomImsi);
    }

    @Override
    public String getImsi() {
        return imsi;
    }

    @Override
    public CarrierSubscription getSubscription() {
        return subscription;
    }

    @Override
    public synchronized boolean refreshSubscription2(boolean force) {
        boolean verifyingSubscription = false;
        Logger.infoFormatted("CarrierTelcomService",
                "refreshSubscription(force=%b) sub=%s checkingMob=%b checkingSub=%b mobChecked=%b subChecked=%b",
                force, subscription, checkingMob, checkingSub, mobChecked, subChecked);
        long now = SystemClock.elapsedRealtime();
        long diff = now - lastRefreshTime;
        // Example: last accepted at 10000 ms and now 11500 ms gives diff 1500, so the call returns
        // false without touching state. With lastRefreshTime at 0, the first call passes once
        // uptime exceeds two seconds.
        if (diff <= MIN_REFRESH_INTERVAL) {
            Logger.infoFormatted("CarrierTelcomService",
                    "refreshSubscription() Too frequently, abandon! " +
                            " last=%d diff=%d cfg=%d",
                    lastRefreshTime, diff, MIN_REFRESH_INTERVAL);
        } else if (subscription != null && !checkingMob && !checkingSub) {
            lastRefreshTime = now;
            // 手机号为空且（未查过或强制）时查手机号，否则查订购
            if ((!mobChecked || force)
                    && TextUtils.isEmpty(subscription.userPhone)) {
                checkUserPhone2(subscription, force);
                verifyingSubscription = true;
            } else if (!subChecked || force) {
                checkSubscription3(subscription);
                verifyingSubscription = true;
            }
        }
        return verifyingSubscription;
    }

    /**
     * Accepts only a TelcomSubscription for this IMSI and returns that test's result whether or
     * not anything changed; the incoming object is merged into the held subscription, not stored.
     */
    @Override
    public boolean commitSubscription2(CarrierSubscription sub) {
        boolean validSub = sub instanceof TelcomSubscription
                && TextUtils.equals(sub.getImsi(), imsi);
        Logger.infoFormatted("CarrierTelcomService",
                "commitSubscription(sub=%s)=%b this=%d", sub, validSub, System.identityHashCode(this));
        if (validSub) {
            TelcomSubscription telcomSub = (TelcomSubscription) sub;
            boolean notify = false;
            // Enabling only goes one way here: an incoming disabled flag never clears it.
            if (telcomSub.isEnabled() && !subscription.isEnabled()) {
                subscription.setEnabled(true);
                notify = true;
            }
            boolean phoneChanged = false;
            if (!TextUtils.isEmpty(telcomSub.userPhone)
                    && !TextUtils.equals(subscription.userPhone, telcomSub.userPhone)) {
                subscription.setUserPhone2(telcomSub.userPhone, true, false);
                // True only when setUserPhone2 actually stored the new number.
                phoneChanged = (TextUtils.equals(subscription.userPhone, telcomSub.userPhone));
            }
            // A new number or the incoming flag stamps h5CommitTime and resets the retry count;
            // arrangeNextCheck3 uses both for its 90-second retries while the state is 2.
            if (phoneChanged || telcomSub.flag) {
                subscription.h5CommitTime = System.currentTimeMillis();
                subscription.retryTimesAfterPay = 0;
                saveSubscription4(subscription);
                Logger.infoFormatted("CarrierTelcomService",
                        "commitSubscription() refresh subscription. phoneChanged=%b pay=%b",
                        phoneChanged, telcomSub.flag);
                checkSubscription3(subscription);
                notify = true;
            }
            if (notify) {
                notifyCallback3(true);
            }
        }
        return validSub;
    }

    @Override
    public void setActiveSim(boolean activeSim) {
        Logger.infoFormatted("CarrierTelcomService",
                "setActiveSimState(activeSim=%b) this.activeSim=%b this=%d",
                activeSim, this.activeSim, System.identityHashCode(this));
        this.activeSim = activeSim;
    }

    /**
     * Clears activeSim and drops any pending scheduled check; requests already sent are not
     * cancelled.
     */
    @Override
    public void takeBreak2() {
        Logger.infoFormatted("CarrierTelcomService",
                "takeBreak() this=%d", System.identityHashCode(this));
        setActiveSim(false);
        handler.removeMessages(MSG_CHECK_USER_ORDER);
    }

    @Override
    public boolean isConfigChanged() {
        return CarrierFacade.isSupported();
    }

    /**
     * With no active network, the listener is told at once with false and nothing is requested.
     */
    private void checkUserPhone2(final TelcomSubscription sub, final boolean force) {
        Logger.infoFormatted("CarrierTelcomService", "checkUserPhone(force=%b) activeSim=%b", force, activeSim);
        if (!NetworkUtils.hasActiveNetwork()) {
            Logger.error("CarrierTelcomService", "checkUserPhone.fail: No Active Network!");
            notifyCallback3(false);
        } else {
            synchronized (this) {
                // With a busy network or inactive SIM, CarrierFacade is not asked; the known
                // number is used, or the pseudo-code query runs.
                if (!NetworkUtils.isNetworkBusy() && activeSim) {
                    checkingMob = CarrierFacade.requestString(2,
                            new CarrierFacade.ResultCallback<String>() {
                                @Override
                                public void onResult(int errCode, String mobile) {
                                    // Cleared first; set again below when the pseudo-code query
                                    // takes over.
                                    checkingMob = false;
                                    try {
                                        if (errCode == 0 && !TextUtils.isEmpty(mobile)) {
                                            mobChecked = true;
                                        }
                                        Logger.infoFormatted("CarrierTelcomService",
                                                "TelcomGetPhoneNumberHandler.onFinish(errCode=%d, mobile=%s)",
                                                errCode, mobile);
                                        String oldPhone = sub.userPhone;
                                        boolean  oldPhoneFromSMS = sub.phoneFromSMS;
                                        if (!TextUtils.isEmpty(mobile)) {
                                            boolean phoneChanged = false;
                                            // Nothing is uploaded or saved unless setUserPhone2
                                            // stored the number. A new number, or one that
                                            // replaces a number from SMS, clears
                                            // noMobStoredOnTencent and is uploaded.
                                            if (sub.setUserPhone2(mobile, false, false)) {
                                                phoneChanged = !TextUtils.equals(sub.userPhone, oldPhone);
                                                if (phoneChanged || oldPhoneFromSMS) {
                                                    sub.noMobStoredOnTencent = false;
                                                    uploadUserMob(sub);
                                                }
                                                saveSubscription4(sub);
                                            }
                                            if (phoneChanged
                                                    || !subChecked || force) {
                                                checkSubscription3(sub);
                                            }
                                        } else {
                                            // With an empty result, checkingMob stays set through
                                            // the pseudo-code query, which clears it.
                                            checkingMob = true;
                                            requestTencentUserPhone2(sub, force);
                                        }
                                    } finally {
                                        // Reported on every outcome, including exceptions thrown
                                        // above.
                                        CarrierFacade.report("TelcomGetUserPhone",
                                                "errCode", String.valueOf(errCode),
                                                "result", String.valueOf(!TextUtils.isEmpty(mobile)));
                                    }
                                }
                            });
                } else {
                    if (!TextUtils.isEmpty(sub.userPhone)) {
                        if (!subChecked || force) {
                            checkSubscription3(sub);
                        }
                    } else {
                        checkingMob = true;
                        requestTencentUserPhone2(sub, force);
                    }
                }
            }
        }
    }

    /**
     * Callers set checkingMob before calling, and each branch clears it. When an earlier query
     * found no stored record, the query is skipped and only the subscription check may run.
     */
    private void requestTencentUserPhone2(final TelcomSubscription sub, final boolean force) {
        Logger.infoFormatted("CarrierTelcomService", "requestTencentUserPhone(sub=%s, force=%b)", sub, force);
        if (sub.noMobStoredOnTencent) {
            checkingMob = false;
            if (!subChecked || force) {
                checkSubscription3(sub);
            }
        } else {
            int type = 1;
            CarrierFacade.queryString(sub.getImsi(), type, new CarrierFacade.ResultCallback<String>() {
                @Override
                public void onResult(int errCode, String pseudoCode) {
                    Logger.infoFormatted("CarrierTelcomService",
                            "requestTencentUserPhone.GetTelcomPseudoCode.onFinish(errCode=%d, pseudoCode=%s)",
                            errCode, pseudoCode);
                    boolean save = true;
                    boolean changed = false;
                    checkingMob = false;
                    //-1003：没有托管记录。需要在获取到用户手机号后上传托管。
                    if (errCode == -1003) {
                        sub.noMobStoredOnTencent = true;
                    } else if (!TextUtils.isEmpty(pseudoCode) && TextUtils.isEmpty(sub.userPhone)) {
                        // A pseudo-code is taken only while the phone is empty, and it is saved
                        // only if setUserPhone2 changed it; the -1003 branch keeps save true to
                        // store the new flag.
                        changed = sub.setUserPhone2(pseudoCode, false, true);
                        save = changed;
                    } else {
                        save = false;
                    }

                    if (save) {
                        saveSubscription4(sub);
                    }
                    // A changed phone, no successful subscription check yet, or force leads on to
                    // the subscription check.
                    if (changed || !subChecked || force) {
                        checkSubscription3(sub);
                    }
                }
            });
        }
    }

    /**
     * Does nothing without a phone number or while a subscription request is outstanding.
     */
    private void checkSubscription3(final TelcomSubscription sub) {
        synchronized (this) {
            Logger.infoFormatted("CarrierTelcomService", "checkSubscription(sub=%s)", sub);
            String phone_tmp = sub.userPhone;
            if (!TextUtils.isEmpty(phone_tmp)) {
                synchronized (this) {
                    if (!checkingSub) {
                        checkingSub = CarrierFacade.requestSubscription(2,
                                sub.imsi, sub.userPhone,
                                new CarrierFacade.ResultCallback<CarrierFacade.CarrierInfo>() {
                                    @Override
                                    public void onResult(int errCode, CarrierFacade.CarrierInfo resp) {
                                        boolean callback = false;
                                        boolean ok = errCode == 0 && resp != null;
                                        Logger.infoFormatted("CarrierTelcomService",
                                                "checkSubscription.checkUserOrderHandler.onFinish(errCode=%d, resp=%s)",
                                                errCode, resp);
                                        synchronized (TelcomCarrierService.this) {
                                            checkingSub = false;
                                            if (ok) {
                                                subChecked = true;
                                                try {
                                                    // updateFromUnicom reports whether the held data
                                                    // changed; only then is the retry count reset and
                                                    // the state saved.
                                                    callback = sub.updateFromUnicom(resp);
                                                    Logger.infoFormatted("CarrierTelcomService",
                                                            "updateSubscription(subscription=[%s], data=[%s])=%b",
                                                            sub, resp, callback);
                                                    if (callback) {
                                                        sub.retryTimesAfterPay = 0;
                                                        saveSubscription4(sub);
                                                    }
                                                } catch (Exception ex) {
                                                    Logger.errorWithStack("CarrierTelcomService", ex);
                                                }
                                            }
                                        }
                                        // Both run outside the lock after every answer, failed or
                                        // not; a failure passes false, but notifyCallback3 still
                                        // reports a change when validity flipped.
                                        arrangeNextCheck3(sub);
                                        notifyCallback3(callback);
                                    }
                                });
                    }
                }
            }
        }
    }

    /**
     * Writes toString() under the IMSI after refresh(); this is the text the constructor parses
     * back and that detectCarrierType inspects when a PotentialCarrierService is built later.
     */
    private synchronized void saveSubscription4(TelcomSubscription sub) {
        Logger.infoFormatted("CarrierTelcomService", "saveSubscription(sub=%s) this=%d",
                sub, System.identityHashCode(this));
        sub.refresh();
        SharedPreferences.Editor editor = UnicomUtils.getPrefs().edit();
        editor.putString(sub.getImsi(), sub.toString());
        editor.apply();
    }

    /**
     * The phone and IMSI are captured at call time, and the response code is only logged.
     */
    private void uploadUserMob(final TelcomSubscription sub) {
        final String phone = sub.userPhone;
        final String imsi = this.imsi;
        final int carrier = 1;
        Logger.infoFormatted("CarrierTelcomService", "uploadUserMob(imsi=%s, phone=%s, carrier=%d)",
                imsi, phone, carrier);
        CarrierFacade.submitUpdate(imsi, phone, carrier, new CarrierFacade.ResultCallback<Void>() {
            @Override
            public void onResult(int respCode, Void dummy) {
                Logger.infoFormatted("CarrierTelcomService", "uploadUserMob.onFinish(respCode=%d)", respCode);
            }
        });
    }

    /**
     * Schedules nothing when sub is no longer the held subscription or when the state is outside 2
     * to 5.
     */
    private void arrangeNextCheck3(TelcomSubscription sub) {
        Logger.infoFormatted("CarrierTelcomService", "arrangeNextCheck()");
        if (sub != subscription) {
            Logger.infoFormatted("CarrierTelcomService", "arrangeNextCheck() not equals! currSub=%s", subscription);
        } else {
            long now = CarrierFacade.getCurrentTime();
            switch (sub.subscribeState) {
                case 2:
                    // 每90秒重试一次，直到次数用完或超时
                    boolean notifySubmitResult = false;
                    // Example: count 19 with no commit stamp becomes 20 and schedules a check in
                    // 90 s; on the next answer, 20 becomes 21 and is reported; from 21 on nothing
                    // happens. A commit stamp older than 30 minutes (1800000 ms) is reported
                    // without counting.
                    if (sub.retryTimesAfterPay < 20) {
                        if (sub.h5CommitTime != 0
                                && (System.currentTimeMillis() - sub.h5CommitTime) > 1800000L) {
                            notifySubmitResult = true;
                        } else {
                            sub.retryTimesAfterPay++;
                            saveSubscription4(sub);
                            scheduleCheck(90000L);
                        }
                    } else if (sub.retryTimesAfterPay == 20) {
                        sub.retryTimesAfterPay++;
                        saveSubscription4(sub);
                        notifySubmitResult = true;
                    }

                    if (notifySubmitResult) {
                        CarrierFacade.report("telcom_retry_getsubscription_over",
                                "retryTimes", String.valueOf(sub.retryTimesAfterPay),
                                "h5CommitTime", String.valueOf(sub.h5CommitTime),
                                "nowTime", String.valueOf(System.currentTimeMillis()));
                    }
                    break;
                case 3:
                case 4:
                case 5:
                    // 在订购有效期结束前十分钟查询一次结果
                    long endTime = sub.subscriptionEndDate;
                    // Example: 3 days before the end, the delay is 3 days minus 10 minutes, capped
                    // to one day and then by UnicomUtils.getCappedTimeToMonthEnd; within the last
                    // 10 minutes nothing is scheduled. minutesToEnd holds milliseconds.
                    if (now < endTime - DateUtils.MINUTE_IN_MILLIS * 10) {
                        long minutesToEnd = endTime - DateUtils.MINUTE_IN_MILLIS * 10 - now;
                        final long m = DateUtils.MINUTE_IN_MILLIS;
                        final long DAY = m * 60 * 24;
                        if (minutesToEnd > DAY) {
                            minutesToEnd = DAY;
                        }
                        minutesToEnd = UnicomUtils.getCappedTimeToMonthEnd(now, minutesToEnd);
                        scheduleCheck(minutesToEnd);
                    }
                    break;
            }
        }
    }

    /**
     * Removes any pending check first, so at most one check is queued for this service.
     */
    private void scheduleCheck(long delayMillis) {
        handler.removeMessages(MSG_CHECK_USER_ORDER);
        Logger.infoFormatted("CarrierTelcomService", "schedule next subscription check. when=%s this=%d",
                new Date(System.currentTimeMillis() + delayMillis), System.identityHashCode(this));
        handler.sendEmptyMessageDelayed(MSG_CHECK_USER_ORDER, delayMillis);
    }

    private void notifyCallback3(boolean change) {
        // The listener is called on every invocation. A flip in isValid since the last call
        // forces realChange to true. The stored value starts false.
        boolean valid = subscription.isValid();
        boolean realChange = change;
        if (valid != subscriptionValid) {
            subscriptionValid = valid;
            realChange = true;
        }
        Logger.infoFormatted("CarrierTelcomService",
                "notifyCallback(change=%b) realChange=%b subscriptionValid=%b this=%d",
                change, realChange, subscriptionValid, System.identityHashCode(this));
        // Copied to a local so a concurrent setListener, which takes no lock, cannot change it
        // between the test and the call.
        StateListener tmp = listener;
        if (tmp != null) {
            tmp.onStateChanged(this, realChange);
        }
    }
}
