/*
 * Wraps the carrier service for one IMSI while its carrier is not yet settled. It delegates to a
 * primary implementation, picked from the subscription text saved under that IMSI, or else to a
 * fallback picked from the IMSI head. When there is no primary, the first refresh asks
 * CarrierFacade for the carrier code of the current IP. That callback can replace the primary,
 * drop the fallback and save a PotentialSubscription. Listener and active-SIM state are stored
 * here and forwarded, so implementations created later receive them too.
 */
package com.tencent.qqlive.services.carrier.internal;

import android.content.SharedPreferences;
import android.text.TextUtils;

import com.tencent.qqlive.logger.Logger;
import com.tencent.qqlive.services.carrier.CarrierFacade;
import com.tencent.qqlive.services.carrier.CarrierSubscription;
import com.tencent.qqlive.utils.NetworkUtils;

import org.json.JSONObject;

public class PotentialCarrierService implements CarrierSubscriber {

    /**
     * True when any flag captured at construction differs from the facade value it is paired with
     * here: unicom with isAvailable, telcom with isSupported, cmcc with isOnline.
     */
    @Override
    public boolean isConfigChanged() {
        return unicomEnabled != CarrierFacade.isAvailable()
                || telcomEnabled != CarrierFacade.isSupported()
                || cmccEnabled != CarrierFacade.isOnline();
    }

    /**
     * Fixed at construction; createImpl and createImplForImsi build a carrier's service only while
     * its flag is false.
     */
    private boolean unicomEnabled;
    private boolean telcomEnabled;
    private boolean cmccEnabled;

    /**
     * Chosen from saved text or replaced by the IP-check callback; volatile because
     * getSubscription reads it through currentImpl without the lock.
     */
    private volatile CarrierSubscriber primaryImpl;
    /**
     * Chosen from the IMSI head; set to null when the IP check names a non-zero carrier for which
     * no service is built.
     */
    private volatile CarrierSubscriber fallbackImpl;
    private String imsi;
    private StateListener listener;
    private boolean activeSim;
    /**
     * Set after a successful IP check, so later refreshes without a primary go straight to the
     * fallback; resetIpCheck clears it.
     */
    private volatile boolean ipChecked;
    /**
     * While true, checkCarrierIp2 starts no second request, and the callback does nothing unless
     * it is still true.
     */
    private volatile boolean checkingIp;
    /**
     * Built lazily by getCachedSubscription and returned when neither implementation exists.
     */
    private volatile CarrierSubscription subscriptionCache;

    /**
     * Reads the text saved under this IMSI; saveSubscription3 and the carrier services write the
     * same key, so an earlier result decides the primary implementation.
     */
    PotentialCarrierService(String imsi, boolean unicomEnabled, boolean telcomEnabled, boolean cmccEnabled) {
        this.imsi = imsi;
        this.unicomEnabled = unicomEnabled;
        this.telcomEnabled = telcomEnabled;
        this.cmccEnabled = cmccEnabled;
        String spString = UnicomUtils.getPrefs().getString(imsi, null);
        primaryImpl = createImpl(detectCarrierType(spString, imsi), imsi);
        fallbackImpl = createImplForImsi(imsi);
    }

    /**
     * Maps type 1, 2 and 3 to UnicomCarrierService, TelcomCarrierService and CarrierMobileService,
     * each only while its flag is false; type 0 and any other value give null.
     */
    private CarrierSubscriber createImpl(int type, String imsi) {
        switch (type) {
            case 1:
                return unicomEnabled ? null : new UnicomCarrierService(imsi);
            case 2:
                return telcomEnabled ? null : new TelcomCarrierService(imsi);
            case 3:
                return cmccEnabled ? null : new CarrierMobileService(imsi);
            default:
                return null;
        }
    }

    /**
     * Same flag rule as createImpl, but chooses by IMSI head, testing the three services in that
     * order; the first match wins and no match gives null.
     */
    private CarrierSubscriber createImplForImsi(String imsi) {
        if (!unicomEnabled && UnicomCarrierService.hasUnicomImsiHead2(imsi)) {
            return new UnicomCarrierService(imsi);
        } else if (!telcomEnabled && TelcomCarrierService.hasTelcomImsiHead2(imsi)) {
            return new TelcomCarrierService(imsi);
        } else if (!cmccEnabled && CarrierMobileService.isMobileImsi(imsi)) {
            return new CarrierMobileService(imsi);
        }
        return null;
    }

    /**
     * The primary wins whenever it is non-null; callers treat a null result as having no
     * implementation.
     */
    CarrierSubscriber currentImpl() {
        return primaryImpl != null ? primaryImpl : fallbackImpl;
    }

    @Override
    public String getLogTag() {
        return "CarrierPotentialService";
    }

    @Override
    public synchronized void setListener(StateListener listener) {
        // Kept so a primary built later in the IP-check callback receives the same listener.
        this.listener = listener;
        if (primaryImpl != null) {
            primaryImpl.setListener(listener);
        }
        if (fallbackImpl != null) {
            fallbackImpl.setListener(listener);
        }
    }

    @Override
    public String getImsi() {
        return imsi;
    }

    @Override
    public CarrierSubscription getSubscription() {
        // With no implementation, the cached EmptySubscription for this IMSI is returned.
        CarrierSubscriber impl = currentImpl();
        return impl != null ? impl.getSubscription() : getCachedSubscription();
    }

    @Override
    public synchronized boolean refreshSubscription2(boolean force) {
        // A primary handles the refresh itself; without one, the first refresh runs the IP check;
        // after a successful check only the fallback can refresh, and the result is false when it
        // is null. Example: with no saved text and an IMSI matching a known head, the primary is
        // null and the fallback is set, so the first call checks the IP.
        if (primaryImpl != null) {
            return primaryImpl.refreshSubscription2(force);
        } else if (!ipChecked) {
            return checkCarrierIp2(force);
        } else {
            return fallbackImpl != null && fallbackImpl.refreshSubscription2(force);
        }
    }

    @Override
    public synchronized boolean commitSubscription2(CarrierSubscription sub) {
        // Returns false when neither implementation exists.
        CarrierSubscriber impl = currentImpl();
        Logger.infoFormatted("CarrierPotentialService", "commitSubscription(sub=%s) impl=%s", sub, impl);
        return impl != null && impl.commitSubscription2(sub);
    }

    @Override
    public synchronized void setActiveSim(boolean activeSim) {
        // Kept so the IP-check callback can pass it to a primary created later.
        this.activeSim = activeSim;
        if (primaryImpl != null) {
            primaryImpl.setActiveSim(activeSim);
        }
        if (fallbackImpl != null) {
            fallbackImpl.setActiveSim(activeSim);
        }
    }

    @Override
    public synchronized void takeBreak2() {
        // Only forwards to the implementations; checkingIp and any outstanding carrier-code
        // request are left as they are.
        if (primaryImpl != null) {
            primaryImpl.takeBreak2();
        }
        if (fallbackImpl != null) {
            fallbackImpl.takeBreak2();
        }
    }

    /**
     * Returns true once a carrier-code request has been handed to CarrierFacade, or when the
     * current implementation reports that its own refresh began. Returns false while a request is
     * already outstanding. If the network is busy or the SIM is inactive, the IP check is skipped
     * and ipChecked stays false, so the next refresh tries again.
     */
    private boolean checkCarrierIp2(final boolean force) {
        Logger.infoFormatted("CarrierPotentialService", "checkCarrierIp() checkingIp=%b isActiveSim=%b", checkingIp, activeSim);
        boolean verifying = false;
        synchronized (this) {
            if (!checkingIp) {
                if (!NetworkUtils.isNetworkBusy() && activeSim) {
                    checkingIp = CarrierFacade.requestCode(
                            new CarrierFacade.ResultCallback<Integer>() {
                                @Override
                                public void onResult(int errCode, Integer carrier) {
                                    CarrierSubscription sub = null;
                                    synchronized (PotentialCarrierService.this) {
                                        // A callback arriving after checkingIp was cleared is
                                        // ignored.
                                        if (checkingIp) {
                                            checkingIp = false;
                                            Logger.infoFormatted("CarrierPotentialService",
                                                    "CheckUserIPHandler.onFinish(errCode=%d, carrier=%s)",
                                                    errCode, carrier);
                                            // Only a success with a carrier code changes the
                                            // implementations; an error still falls through to the
                                            // refresh below.
                                            if (errCode == 0 && carrier != null) {
                                                ipChecked = true;
                                                // Example: carrier 2 with telcomEnabled false builds
                                                // a TelcomCarrierService, which gets the stored
                                                // listener and SIM state, and its subscription is
                                                // saved.
                                                primaryImpl = createImpl(carrier, imsi);
                                                if (primaryImpl != null) {
                                                    primaryImpl.setListener(listener);
                                                    primaryImpl.setActiveSim(activeSim);
                                                    sub = primaryImpl.getSubscription();
                                                } else if (carrier != 0) {
                                                    sub = new PotentialSubscription(imsi, carrier);
                                                    fallbackImpl = null;
                                                }
                                                if (sub != null) {
                                                    saveSubscription3(sub);
                                                }
                                            }
                                            // Runs after both success and failure, with the
                                            // caller's force flag, on whichever implementation is
                                            // now current.
                                            CarrierSubscriber impl = currentImpl();
                                            if (impl != null) {
                                                impl.refreshSubscription2(force);
                                            }
                                        }
                                    }
                                }
                            }
                    );
                    verifying = true;
                } else {
                    // IP check skipped: refresh the current implementation directly and report its
                    // answer.
                    CarrierSubscriber impl = currentImpl();
                    if (impl != null) {
                        verifying = impl.refreshSubscription2(force);
                    }
                }
            }
        }
        return verifying;
    }

    /**
     * Returns 0 for empty or unrecognized text. In JSON taken from the first '{': a non-empty
     * userPhone plus a phoneFromSMS key gives 2; a non-empty cmccMob gives 3; a UnicomSubscription
     * with a positive IP flag or a mobile gives 1; anything else gives the PotentialSubscription
     * carrierType. Any exception is logged and yields 0.
     */
    private int detectCarrierType(String spString, String imsi) {
        if (TextUtils.isEmpty(spString)) {
            return 0;
        }
        int ich = spString.indexOf('{');
        if (ich >= 0) {
            try {
                JSONObject json = new JSONObject(spString.substring(ich));
                if (!TextUtils.isEmpty(json.optString("userPhone"))
                        && json.has("phoneFromSMS")) {
                    return 2;
                } else if (!TextUtils.isEmpty(json.optString("cmccMob"))) {
                    return 3;
                } else {
                    UnicomSubscription sub = UnicomSubscription.parse(imsi, spString);
                    if (sub.getUnicomIpFlag() > 0
                            || !TextUtils.isEmpty(sub.getUserMob())) {
                        return 1;
                    } else {
                        // Example: text saved by saveSubscription3 for carrier 2 holds carrierType
                        // 2, and this returns 2 when the Unicom parse finds neither flag nor
                        // mobile.
                        return PotentialSubscription.parseSubscription(imsi, spString).getSlotIndex();
                    }
                }
            } catch (Exception ex) {
                Logger.errorWithStack("CarrierPotentialService", ex);
            }
        } else if (spString.indexOf(':') >= 0) {
            // 没有JSON头，按UnicomSubscription格式解析
            UnicomSubscription sub = UnicomSubscription.parse(imsi, spString);
            // Without a JSON part, only a Unicom flag or mobile is recognized; anything else falls
            // through to 0.
            if (sub.getUnicomIpFlag() > 0
                    || !TextUtils.isEmpty(sub.getUserMob())) {
                return 1;
            }
        }
        return 0;
    }

    /**
     * Stores getDisplayName under the subscription's own IMSI after refresh(); for a
     * PotentialSubscription that is its JSON, which detectCarrierType reads back on the next
     * construction.
     */
    synchronized void saveSubscription3(CarrierSubscription sub) {
        Logger.infoFormatted("CarrierPotentialService",
                "saveSubscription(sub=%s) hash=%d", sub, hashCode());
        sub.refresh();
        SharedPreferences.Editor editor = UnicomUtils.getPrefs().edit();
        editor.putString(sub.getImsi(), sub.getDisplayName());
        editor.apply();
    }

    /**
     * Double-checked creation: the volatile field lets the unlocked first test see a fully built
     * object.
     */
    private CarrierSubscription getCachedSubscription() {
        if (subscriptionCache == null) {
            synchronized (this) {
                if (subscriptionCache == null) {
                    subscriptionCache = new EmptySubscription(imsi);
                }
            }
        }
        return subscriptionCache;
    }

    /**
     * Not synchronized, since ipChecked is volatile; the next refresh without a primary runs the
     * IP check again.
     */
    public void resetIpCheck() {
        Logger.debug("CarrierPotentialService", "resetIPCheck()");
        ipChecked = false;
    }
}
