/*
 * Tracks one SIM's carrier subscription, keyed by IMSI, and keeps it current through remote
 * queries. The constructor loads a persisted JSON record from shared preferences.
 * refreshSubscription2 throttles calls, then either obtains the user mob (checkUserMob, which can
 * fall back to requestTencentUserMob) or goes straight to checkSubscription. Each remote callback
 * clears its checkingMob or checkingSub flag, saves changed data through saveSubscription and then
 * calls notifyCallback. When a subscription response changes the record, arrangeNextCheck posts a
 * delayed message on a main-looper handler, and handling it calls refreshSubscription2(true)
 * again; takeBreak2 cancels that message.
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

public class CarrierMobileService implements Handler.Callback, CarrierSubscriber {
    private static final long MINUTE = 60 * 1000;

    private static final long DAY_MS = 24 * 60 * MINUTE;

    /**
     * Upper bound on the delay arrangeNextCheck computes for a state-1 subscription, so a far-off
     * date still gets rechecked within a day.
     */
    private static final long MAX_CHECK_INTERVAL = DAY_MS;

    /**
     * Minimum gap in elapsed-realtime milliseconds between two accepted refreshes; any call within
     * 2 s of the last accepted one is dropped.
     */
    private static final int CHECK_SUBSCRIPTION_INTERVAL = 2 * 1000;

    private static final String LOG_TAG = "CarrierMobileService";

    private static final int MSG_CHECK_SUBSCRIPTION = 10010;

    /**
     * This class assigns the field only in the constructor, and arrangeNextCheck compares the
     * updated object against it by identity.
     */
    protected volatile CarrierMobileSubscription subscription;

    protected boolean activeSim;

    private final boolean enabled = true;
    protected volatile String imsi = null;
    private final Handler handler = new Handler(Looper.getMainLooper(), this);
    /**
     * Elapsed-realtime time of the last accepted refresh. It starts at 0, so the first refresh
     * passes the throttle unless the device has been up for 2 s or less.
     */
    private long lastCheckTime;
    private CarrierSubscriber.StateListener listener;
    /**
     * Last validity value reported, so notifyCallback can detect a flip even when the caller says
     * nothing changed.
     */
    private volatile boolean subscriptionValid;
    /**
     * Set once a non-empty mob comes back from the direct network request; until then a refresh
     * keeps retrying the mob step.
     */
    private volatile boolean mobChecked;
    /**
     * Set after a successful subscription response; until then every refresh path runs
     * checkSubscription.
     */
    private volatile boolean subChecked;
    /**
     * In-flight flags: while either is true, refreshSubscription2 starts nothing, so each callback
     * must clear its own flag.
     */
    private volatile boolean checkingMob;
    private volatile boolean checkingSub;

    CarrierMobileService(String imsi) {
        this.imsi = imsi;
        // Preferences are keyed by IMSI and hold the JSON written by saveSubscription; a missing
        // key gives null, which fromJson turns into a default record for this IMSI.
        String s = UnicomUtils.getPrefs().getString(imsi, null);
        subscription = CarrierMobileSubscription.fromJson(imsi, s);

        Logger.infoFormatted(LOG_TAG, "<init>(imsi=%s) sp=%s hash=%d", imsi, s, hashCode());
    }

    @Override
    public boolean handleMessage(Message msg) {
        boolean ret = true;
        int msgCode = msg.what;
        switch (msgCode) {
            case MSG_CHECK_SUBSCRIPTION: {
                Logger.infoFormatted(LOG_TAG, "handleMessage() hash=%d", hashCode());
                // The scheduled check counts as user-initiated, so it bypasses the mobChecked and
                // subChecked gating, but it is still subject to the 2 s throttle and the in-flight
                // flags.
                refreshSubscription2(true);
                break;
            }
            default:
                // Returning false for other codes leaves those messages to the Handler's own
                // handling.
                ret = false;
                break;
        }
        return ret;
    }

    synchronized void saveSubscription(CarrierSubscription subscription) {
        Logger.infoFormatted(LOG_TAG, "saveSubscription(sub=%s) hash=%d", subscription, hashCode());
        // Drops the cached JSON so getDisplayName re-serializes the current fields; otherwise a
        // stale string could be stored.
        subscription.refresh();

        SharedPreferences.Editor editor = UnicomUtils.getPrefs().edit();
        editor.putString(subscription.getImsi(), subscription.getDisplayName());
        // apply() writes asynchronously, so the method returns before the value reaches disk.
        editor.apply();
    }

    @Override
    public void setListener(CarrierSubscriber.StateListener l) {
        listener = l;
    }

    public static boolean isMobileImsi(String imsi) {
        boolean result = false;

        // The head is the first five characters; a shorter IMSI returns false, and a null IMSI
        // throws on length().
        int headLen = 3 + 2;
        if (imsi.length() < headLen) {
            Logger.infoJoined(LOG_TAG, "hasMobileImsiHead(imsi=", imsi, ") = false");
        } else {
            String head = imsi.substring(0, headLen);
            String mobIds = CarrierFacade.getCarrierValue(3);
            // Fallback list used only when the configured value is empty.
            String def = "46000,46002,46004,46007";
            if (TextUtils.isEmpty(mobIds)) {
                mobIds = def;
            }
            // Plain substring test on the comma-separated list: "460001234567890" gives head
            // "46000", which the default list contains, so the result is true.
            boolean contains = mobIds.contains(head);
            result = contains;
        }

        return result;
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
    public synchronized boolean refreshSubscription2(boolean userInitiative) {
        Logger.infoFormatted(LOG_TAG, "refreshSubscription(force=%b) sub=%s checkingMob=%b checkingSub=%b mobChecked=%b subChecked=%b", userInitiative, subscription, checkingMob, checkingSub, mobChecked, subChecked);

        boolean started = false;

        // Elapsed realtime is monotonic, so wall-clock changes cannot skew the throttle.
        long now = SystemClock.elapsedRealtime();
        long last = lastCheckTime;
        long diff = now - last;
        int cfg = CHECK_SUBSCRIPTION_INTERVAL;
        // Example: last=10000, now=11500 gives diff=1500, which is at most 2000, so nothing starts
        // and false is returned.
        if (diff <= cfg) {
            Logger.infoFormatted(LOG_TAG, "refreshSubscription() Too frequently, abandon!  last=%d diff=%d cfg=%d",
                    last, diff, cfg);
        } else if (subscription != null && !checkingMob && !checkingSub) {
            // Stamped whenever both in-flight flags are clear, even if neither branch below starts
            // a check.
            lastCheckTime = now;

            boolean checkingUserMobList = false;
            // With no stored mob, fetch it when forced or when not yet fetched this session. A
            // stored mob whose mobFromTencent flag is set is re-fetched once, until a network
            // result sets mobChecked.
            if (TextUtils.isEmpty(subscription.cmccMob)) {
                checkingUserMobList = userInitiative || !mobChecked;
            } else if (subscription.mobFromTencent && !mobChecked) {
                checkingUserMobList = true;
            }
            if (checkingUserMobList) {
                checkUserMob(subscription, userInitiative);
                started = true;
            } else if (!subChecked || userInitiative) {
                checkSubscription(subscription, userInitiative);
                started = true;
            }
        }

        return started;
    }

    @Override
    public boolean commitSubscription2(CarrierSubscription subscription) {
        // Only a mobile subscription with the same IMSI is handled; anything else is ignored and
        // false is returned.
        boolean mine = subscription instanceof CarrierMobileSubscription && TextUtils.equals(subscription.getImsi(), imsi);

        Logger.infoFormatted(LOG_TAG, "commitSubscription(sub=%s)=%b this=%d",
                subscription, mine, System.identityHashCode(this));

        if (mine) {
            CarrierMobileSubscription sub = (CarrierMobileSubscription) subscription;

            // Only a false-to-true enabled transition is copied; no other field of the passed
            // object is taken, and disabling is not applied.
            boolean enabledChanged = sub.isEnabled() && !this.subscription.isEnabled();
            if (enabledChanged) {
                this.subscription.setEnabled(true);
            }

            if (enabledChanged) {
                notifyCallback(true);
            }
        }

        return mine;
    }

    @Override
    public void setActiveSim(boolean isActive) {
        Logger.infoFormatted(LOG_TAG, "setActiveSimState(activeSim=%b) this.activeSim=%b hash=%d",
                isActive, activeSim, hashCode());
        activeSim = isActive;
    }

    @Override
    public void takeBreak2() {
        Logger.infoFormatted(LOG_TAG, "takeBreak() hash=%d", hashCode());
        // With activeSim false, checkUserMob skips the direct mob request, and the pending
        // scheduled check is dropped.
        setActiveSim(false);
        handler.removeMessages(MSG_CHECK_SUBSCRIPTION);
    }

    @Override
    public boolean isConfigChanged() {
        return CarrierFacade.isOnline();
    }

    @Override
    public String getLogTag() {
        return LOG_TAG;
    }

    private void checkUserMob(final CarrierMobileSubscription sub, final boolean userInitiative) {
        Logger.infoFormatted(LOG_TAG, "checkUserMob(force=%b) activeSim=%b", userInitiative, activeSim);
        // Without a network the listener is still notified with change=false, which can become a
        // real change if validity flipped; the in-flight flags are left untouched.
        if (!NetworkState.hasActiveNetwork()) {
            Logger.error(LOG_TAG, "checkUserMob.fail: No Active Network!");
            notifyCallback(false);
            return;
        }

        synchronized (this) {
            // The direct request is made only over mobile data on the active SIM; Wi-Fi or an
            // inactive SIM takes the fallback branch below.
            if (!NetworkState.isWifi() && activeSim) {
                // Set before the request so a concurrent refresh sees work in flight.
                checkingMob = true;

                CarrierFacade.requestString(3, new CarrierFacade.ResultCallback<String>() {
                    @Override
                    public void onResult(int errCode, String cmccMob) {
                        CarrierMobileService.this.checkingMob = false;
                        Logger.infoFormatted(LOG_TAG, "requestCMCCUserMob(errCode=%d, userMob=%s)",
                                errCode, cmccMob);
                        try {
                            boolean updated = false;
                            String oldMob = sub.cmccMob;
                            boolean mobChanged = false;
                            // A non-empty result marks the mob as checked and stores it with the
                            // network as its source.
                            if (!TextUtils.isEmpty(cmccMob)) {
                                CarrierMobileService.this.mobChecked = true;
                                updated = sub.setUserMob(cmccMob, false);
                            } else if (TextUtils.isEmpty(sub.cmccMob)) {
                                checkingMob = true;
                                requestTencentUserMob(sub, userInitiative);
                                return;
                            }

                            if (updated) {
                                // Upload only when the stored value actually changed, not when
                                // setUserMob just refreshed the source and timestamp.
                                mobChanged = !TextUtils.equals(oldMob, sub.cmccMob);
                                if (mobChanged) {
                                    sub.noMobStoredOnTencent = false;  // reset for next downloadUserOrder.
                                    final String imsi = CarrierMobileService.this.imsi;
                                    String userMob = sub.cmccMob;
                                    Logger.infoFormatted(LOG_TAG, "uploadUserMob(imsi=%s, mob=%s, carrier=%d)", imsi, userMob, 2);
                                    // The upload result is only logged; a failed upload does not
                                    // undo the local change.
                                    CarrierFacade.submitUpdate(
                                            imsi,
                                            userMob,
                                            2,
                                            new CarrierFacade.ResultCallback<Void>() {
                                                @Override
                                                public void onResult(int errCode, Void result) {
                                                    Logger.infoFormatted(LOG_TAG, "uploadUserMob.onFinish(respCode=%d)", errCode);
                                                }
                                            }
                                    );
                                }
                                saveSubscription(sub);
                            }

                            // Check the subscription when the mob changed, when it was never
                            // checked, or when forced.
                            if (mobChanged || !CarrierMobileService.this.subChecked || userInitiative) {
                                checkSubscription(sub, userInitiative);
                            }
                        } finally {
                            // Runs on every path, including the early return to the remote-store
                            // lookup.
                            CarrierFacade.report(
                                    "MobileGetUserMob",
                                    "errCode", String.valueOf(errCode),
                                    "result", String.valueOf(!TextUtils.isEmpty(cmccMob))
                            );
                        }
                    }
                });

                return;
            } else {
                // Fallback: with no mob stored locally, look it up remotely; otherwise go on to
                // the subscription check if needed.
                if (TextUtils.isEmpty(sub.cmccMob)) {
                    checkingMob = true;
                    requestTencentUserMob(sub, userInitiative);
                } else if (!subChecked || userInitiative) {
                    checkSubscription(sub, userInitiative);
                }
            }
        }
    }

    private void requestTencentUserMob(final CarrierMobileSubscription sub, final boolean userInitiative) {
        Logger.infoFormatted(LOG_TAG, "requestTencentUserMob(sub=%s)", sub);

        // An earlier lookup found nothing stored, so this clears the flag and stops; no
        // subscription check or listener call follows.
        if (sub.noMobStoredOnTencent) {
            checkingMob = false;
        } else {
            CarrierFacade.queryString(
                    sub.getImsi(),
                    2,
                    new CarrierFacade.ResultCallback<String>() {
                        @Override
                        public void onResult(int errCode, String cmccMob) {
                            Logger.infoFormatted(LOG_TAG, "requestTencentUserMob.downloadUserMob.onFinish(errCode=%d, pseudoCode=%s)", errCode, cmccMob);

                            CarrierMobileService.this.checkingMob = false;

                            boolean updated = false;
                            boolean continueCheckSub = false;
                            // -1003: no user mob stored remotely
                            if (errCode == -1003) {
                                // Persisted through saveSubscription, so later lookups are skipped
                                // until reset() or a changed mob clears it.
                                sub.noMobStoredOnTencent = true;
                                updated = true;
                            } else if (!TextUtils.isEmpty(cmccMob) && TextUtils.isEmpty(sub.cmccMob)) {
                                // continueCheckSub is true only when the mob was newly set.
                                continueCheckSub = updated = sub.setUserMob(cmccMob, true);
                            }

                            if (updated) {
                                saveSubscription(sub);
                            }

                            if (continueCheckSub || !CarrierMobileService.this.subChecked || userInitiative) {
                                checkSubscription(sub, userInitiative);
                            }
                        }
                    });
        }
    }

    private void checkSubscription(CarrierMobileSubscription sub, boolean userInitiative) {
        synchronized (this) {
            Logger.debug(LOG_TAG, "checkSubscription()");
            String mob = sub.cmccMob;
            // With an empty mob nothing is requested, checkingSub stays as it was and the listener
            // is not called.
            if (TextUtils.isEmpty(mob)) {
                Logger.infoFormatted(LOG_TAG, "checkSubscription() empty userMob. sub.imsi=%s, currentIMSI=%s", sub.imsi, imsi);
            } else {
                // here is really asynchronous.
                synchronized (this) {
                    if (!checkingSub) {
                        // The flag takes requestSubscription's return value, so if no request was
                        // started it stays false and a later refresh can try again.
                        checkingSub = CarrierFacade.requestSubscription(
                                3,
                                sub.imsi,
                                mob,
                                new CarrierFacade.ResultCallback<CarrierFacade.CarrierInfo>() {
                                    @Override
                                    public void onResult(int errCode, CarrierFacade.CarrierInfo resp) {
                                        // Success needs both errCode 0 and a non-null response;
                                        // otherwise the record and subChecked are left unchanged.
                                        boolean success = errCode == 0 && resp != null;
                                        Logger.infoFormatted(LOG_TAG, "checkSubscription.requestUserOrder.onFinish(errCode=%d resp=%s)", errCode, resp);
                                        boolean changed = false;
                                        synchronized (CarrierMobileService.this) {
                                            // Cleared under the lock whether or not the request
                                            // succeeded, which unblocks refreshSubscription2.
                                            checkingSub = false;
                                            if (success) {
                                                CarrierMobileService.this.subChecked = true;
                                                try {
                                                    changed = sub.updateFromResponse(resp);
                                                    Logger.infoFormatted(LOG_TAG, "updateSubscription(subscription=[%s])=%b  hash=%d", sub, changed, CarrierMobileService.this.hashCode());
                                                    if (changed) {
                                                        saveSubscription(sub);
                                                        // Only a changed response reschedules; an unchanged
                                                        // one keeps whatever message is already pending.
                                                        arrangeNextCheck(sub);
                                                    }
                                                } catch (Exception ex) {
                                                    // Exceptions from updating, saving or scheduling are
                                                    // logged and the callback still notifies below.
                                                    Logger.errorWithStack(LOG_TAG, ex);
                                                }
                                            }
                                        }
                                        // Called outside the lock on every outcome, with
                                        // change=false on failure.
                                        notifyCallback(changed);
                                    }
                                });
                    }
                }
            }
        }
    }

    private void arrangeNextCheck(CarrierMobileSubscription newSub) {
        Logger.infoFormatted(LOG_TAG, "arrangeNextCheck() hash=%d", hashCode());

        // Schedules only for the object this service holds; a different instance is logged and
        // ignored.
        if (newSub != subscription) {
            Logger.infoFormatted(LOG_TAG, "arrangeNextCheck() not equals!  newSub=%s oldSub=%s", newSub, subscription);
        } else {
            long now = CarrierFacade.getCurrentTime();
            switch (newSub.subscribeState) {
                case 1: {
                    // check again shortly before the subscription date, at most a day ahead
                    long expireTime = newSub.subscribedDate - DAY_MS / 144;
                    if (now < expireTime) {
                        long diff = expireTime - now;
                        long delay = (diff <= MAX_CHECK_INTERVAL ? diff : MAX_CHECK_INTERVAL);
                        long due = UnicomUtils.getCappedTimeToMonthEnd(now, delay);
                        scheduleCheck(due);
                    }
                    break;
                }
                case 0: {
                    // State 0 uses one day as the delay before the month-end helper; any other
                    // state schedules nothing.
                    long due = UnicomUtils.getCappedTimeToMonthEnd(now, DAY_MS);
                    scheduleCheck(due);
                    break;
                }
            }
        }
    }

    private void scheduleCheck(long time) {
        // Removing the pending message first keeps at most one scheduled check queued on this
        // handler.
        handler.removeMessages(MSG_CHECK_SUBSCRIPTION);

        Logger.infoFormatted(LOG_TAG, "schedule next subscription check. when=%s hash=%d", new Date(System.currentTimeMillis() + time), hashCode());
        // time is a relative delay in milliseconds, not an absolute time; the log above converts
        // it to a wall-clock due date.
        handler.sendEmptyMessageDelayed(MSG_CHECK_SUBSCRIPTION, time);
    }

    private void notifyCallback(boolean change) {
        // Valid means a valid status and flow not run out.
        boolean newState = subscription.isValid() && !subscription.isFlowRunOut();
        boolean realChange = change;
        // A validity flip forces realChange to true even when the caller passed false.
        if (newState != subscriptionValid) {
            subscriptionValid = newState;
            realChange = true;
        }

        Logger.infoFormatted(LOG_TAG, "notifyCallback(change=%b) realChange=%b subscriptionValid=%b hash=%d", change, realChange, subscriptionValid, hashCode());

        // Read once into a local; with no listener set the call does nothing.
        CarrierSubscriber.StateListener l = listener;
        if (l != null) {
            l.onStateChanged(this, realChange);
        }
    }

}
