/*
 * Contract for a carrier service tied to one IMSI: it reports state changes to a StateListener,
 * refreshes or accepts a CarrierSubscription through boolean-returning methods, tracks whether its
 * SIM is active, and can pause.
 */
package com.tencent.qqlive.services.carrier.internal;

import com.tencent.qqlive.services.carrier.CarrierSubscription;

public interface CarrierSubscriber {
    String getLogTag();

    interface StateListener {
        void onStateChanged(CarrierSubscriber subscriber, boolean success);
    }

    void setListener(StateListener listener);

    String getImsi();

    boolean isConfigChanged();

    CarrierSubscription getSubscription();

    boolean refreshSubscription2(boolean force);

    boolean commitSubscription2(CarrierSubscription sub);

    void setActiveSim(boolean active);

    void takeBreak2();
}
