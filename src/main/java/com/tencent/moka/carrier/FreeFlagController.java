/*
 * Keeps a current flag string, the operator name of the active carrier subscription, and pushes
 * each change to the media player and to registered FreeFlagListeners. The singleton reads the
 * active subscription once when created, then registers with CarrierManager. After that,
 * onSubscriptionChanged feeds updates through handleSubscription into applyFreeFlag. An invalid
 * subscription and an empty name both map to an empty flag. applyFreeFlag acts only when the flag
 * differs from the stored one, so repeated identical updates notify nobody.
 */
package com.tencent.moka.carrier;

import android.text.TextUtils;

import com.tencent.moka.base.MokaUncaughtHandler;
import com.tencent.moka.mediaplayer.api.MediaPlayerApi2;
import com.tencent.moka.utils.MokaLog;
import com.tencent.qqlive.services.carrier.CarrierManager;
import com.tencent.qqlive.services.carrier.CarrierSubscription;
import com.tencent.qqlive.utils.CallbackList;

/**
 * 免流套餐管理器
 */
public class FreeFlagController implements CarrierManager.SubscriptionListener {

    /**
     * volatile lets the double-checked locking in getInstance publish the fully constructed object
     * to other threads.
     */
    private static volatile FreeFlagController sInstance;
    private final CallbackList<FreeFlagListener> listeners;
    /**
     * Starts as "default", so the first load in the constructor differs from it and reaches the
     * player, unless the operator name is itself "default". Starting with an empty value would let
     * an invalid first subscription skip that push.
     */
    private String currentFreeFlag = "default";

    public static FreeFlagController getInstance() {
        if (sInstance == null) {
            synchronized (FreeFlagController.class) {
                if (sInstance == null) {
                    sInstance = new FreeFlagController();
                }
            }
        }
        return sInstance;
    }

    private FreeFlagController() {
        MokaLog.debug("FreeFlagController", "init");
        listeners = new CallbackList<FreeFlagListener>();
        // This first apply runs before any FreeFlagListener can be registered, so only the media
        // player sees it.
        loadFreeFlag();
        CarrierManager.getInstance().addListener(this);
    }

    public void addListener(FreeFlagListener listener) {
        listeners.register(listener);
    }

    private void loadFreeFlag() {
        CarrierSubscription subscription = CarrierManager.getInstance().getActiveSubscription2();
        // The valid flag is passed in as isConnect.
        handleSubscription(subscription.isValid(), subscription.getOperatorName());
    }

    private void handleSubscription(boolean isConnect, String upc) {
        String freeFlag;
        if (!isConnect || TextUtils.isEmpty(upc)) {
            freeFlag = "";
        } else {
            MokaLog.log("FreeFlagController", "updateFreeFlag");
            freeFlag = upc;
        }
        applyFreeFlag(freeFlag);
    }

    private void applyFreeFlag(String freeFlag) {
        // Null is normalized to empty, which also keeps the equals call below from failing.
        if (freeFlag == null) {
            freeFlag = "";
        }
        if (!freeFlag.equals(currentFreeFlag)) {
            MokaLog.log("FreeFlagController", "doUpdateFreeFlag() newFreeFlag=", freeFlag, "; oldUpc=", currentFreeFlag);
            currentFreeFlag = freeFlag;
            // Only the main process pushes the flag into the player; other processes still store
            // the new value and notify listeners.
            if (MokaUncaughtHandler.getInstance().isMainProcess()) {
                MediaPlayerApi2.setFreeFlag(freeFlag);
            }
            final String finalFreeFlag = freeFlag;
            // Listeners get the flag plus whether it is non-empty. For example, "X" gives ("X",
            // true), and an invalid subscription gives ("", false).
            final boolean finalHasFreeFlag = !TextUtils.isEmpty(freeFlag);
            listeners.startNotify(new CallbackList.Notifier<FreeFlagListener>() {
                @Override
                public void onNotify(FreeFlagListener listener) {
                    listener.onFreeFlagChanged(finalFreeFlag, finalHasFreeFlag);
                }
            });
        }
    }

    @Override
    public void onSubscriptionChanged(boolean isConnect, boolean isValid, String upc) {
        MokaLog.log("FreeFlagController", "onSubscriptionCallback(active=", isConnect, "; valid=", isValid, "; param=", upc);
        // Disconnect events are ignored, so the last flag is kept. isValid then acts as the
        // connect test.
        if (isConnect) {
            handleSubscription(isValid, upc);
        }
    }

    public interface FreeFlagListener {
        void onFreeFlagChanged(String currentFreeFlag, boolean isConnect);
    }
}
