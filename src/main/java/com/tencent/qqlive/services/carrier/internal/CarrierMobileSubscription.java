/*
 * Holds one SIM's persisted subscription record: IMSI, user mob, subscription state and date, flow
 * flag and check timestamps. It round-trips through JSON for preferences storage (fromJson and
 * toJson, with the text cached by toString until refresh or reset) and through a Parcel whose read
 * order matches writeToParcel. The service changes it through setUserMob after mob lookups and
 * updateFromResponse after subscription queries. getSubscriptionStatus2 turns the stored state and
 * date into the status code that isValid tests.
 */
package com.tencent.qqlive.services.carrier.internal;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.tencent.qqlive.logger.Logger;
import com.tencent.qqlive.services.carrier.CarrierFacade;
import com.tencent.qqlive.services.carrier.CarrierSubscription;

import org.json.JSONObject;

public class CarrierMobileSubscription extends CarrierSubscription {
    /**
     * A state-1 subscription counts as valid only until 10 minutes before subscribedDate.
     */
    private static final long SUBSCRIPTION_GAP_MS = 10 * 60 * 1000;

    public static final Parcelable.Creator<CarrierMobileSubscription> CREATOR
            = new Parcelable.Creator<CarrierMobileSubscription>() {
        @Override
        public CarrierMobileSubscription createFromParcel(Parcel source) {
            return new CarrierMobileSubscription(source);
        }

        @Override
        public CarrierMobileSubscription[] newArray(int size) {
            return new CarrierMobileSubscription[size];
        }
    };

    String imsi;
    String cmccMob = "";  // cmcc user mob
    /**
     * 3 is also the value reset() restores; once checked, it falls into the -1 status branch.
     */
    int subscribeState = 3;
    long subscribedDate;
    int flowRunOut;
    long lastCheckTime;  // 上次在线检查订购状态的时间
    long lastStateChangeTime;  // 上次状态改变时间
    boolean noMobStoredOnTencent;
    boolean mobFromTencent;
    long lastNetMobTime;
    public CarrierMobileSubscription() {
    }

    /**
     * Reads must follow exactly the order writeToParcel uses; adding a field means changing both
     * methods.
     */
    protected CarrierMobileSubscription(Parcel in) {
        imsi = in.readString();
        cmccMob = in.readString();
        mobFromTencent = in.readByte() != 0;
        lastNetMobTime = in.readLong();
        subscribedDate = in.readLong();
        subscribeState = in.readInt();
        lastCheckTime = in.readLong();
        lastStateChangeTime = in.readLong();
        noMobStoredOnTencent = in.readByte() != 0;
        enabled = in.readByte() != 0;
        flowRunOut = in.readInt();
    }

    @Override
    public String getImsi() {
        return imsi;
    }

    @Override
    public String getOperatorName() {
        String cmccMob = this.cmccMob;
        // An empty mob gives "", otherwise the mob prefixed with "cmcc=".
        return TextUtils.isEmpty(cmccMob) ? "" : "cmcc=" + cmccMob;
    }

    @Override
    public boolean isValid() {
        int status = getSubscriptionStatus2();
        // Statuses 1 and 2 are valid; 0, -1 and -2 are not.
        return status == 1 || status == 2;
    }

    public boolean isFlowRunOut() {
        return flowRunOut == 1;
    }

    /**
     * @return 0 without user mob or before the first check, 1 for state 0,
     * 2 for state 1 before the subscription date, -2 for state 1 after it,
     * -1 for any other state
     */
    public int getSubscriptionStatus2() {
        int status;
        // lastCheckTime is 0 until the first successful response, so a stored mob alone still
        // yields status 0.
        if(!hasUserMob() || lastCheckTime == 0) {
            status = 0;
        } else {
            switch (subscribeState) {
                case 1:
                    long now = CarrierFacade.getCurrentTime();
                    long expireTime = subscribedDate - SUBSCRIPTION_GAP_MS;
                    // Example: subscribedDate five minutes from now puts expireTime five minutes
                    // in the past, giving -2.
                    status = now < expireTime ? 2 : -2;
                    break;
                case 0:
                    status = 1;
                    break;
                default:
                    status = -1;
                    break;
            }
        }

        Logger.infoFormatted("CarrierMobileSubscription", "getSubscriptionStatus()=%d hash=%d", status, System.identityHashCode(this));

        return status;
    }

    public static CarrierMobileSubscription fromJson(String imsi, String json) {
        CarrierMobileSubscription subscription = new CarrierMobileSubscription();

        // Null is treated as empty, which yields a default record carrying the given IMSI.
        if(json == null) {
            json = "";
        }
        // Only the text from the first '{' to the last '}' is parsed; surrounding text is ignored
        // and no braces means defaults.
        int start = json.indexOf('{');
        int end = json.lastIndexOf('}');
        if(start >= 0 && end > start) {
            try {
                JSONObject js = new JSONObject(json.substring(start, end + 1));
                subscription.imsi = js.optString("imsi", imsi);
                subscription.cmccMob = js.optString("cmccMob", "");
                subscription.mobFromTencent = js.optBoolean("mobFromTencent", false);
                subscription.lastNetMobTime = js.optLong("lastNetMobTime", 0);
                subscription.subscribedDate = js.optLong("subscribedDate", 0);
                subscription.subscribeState = js.optInt("subscribeState", 3);
                // The stored key lastCheckSubscriptionTime maps to lastCheckTime, matching toJson.
                subscription.lastCheckTime = js.optLong("lastCheckSubscriptionTime", 0);
                subscription.lastStateChangeTime = js.optLong("lastStateChangeTime", 0);
                subscription.noMobStoredOnTencent = js.optBoolean("noMobStoredOnTencent", false);
                subscription.flowRunOut = js.optInt("flowRunOut", 0);
                subscription.parseJson(js);
            } catch (Throwable e) {
                Logger.errorWithStack("CarrierMobileSubscription", e);
            }
        }

        // Guarantees a non-empty IMSI even when the JSON lacked one or held an empty value.
        if (TextUtils.isEmpty(subscription.imsi)) {
            subscription.imsi = imsi;
        }

        return subscription;
    }

    @Override
    public void refresh() {
        cachedJson = null;
    }

    /**
     * transient keeps the cache out of serialization, and volatile makes a rebuilt string visible
     * across threads.
     */
    private transient volatile String cachedJson;

    private String toJson() {
        JSONObject o = new JSONObject();
        try {
            o.put("imsi", imsi);
            o.put("cmccMob", cmccMob);
            o.put("mobFromTencent", mobFromTencent);
            o.put("lastNetMobTime", lastNetMobTime);
            o.put("subscribedDate", subscribedDate);
            o.put("subscribeState", subscribeState);
            o.put("lastCheckSubscriptionTime", lastCheckTime);
            o.put("lastStateChangeTime", lastStateChangeTime);
            o.put("noMobStoredOnTencent", noMobStoredOnTencent);
            o.put("flowRunOut", flowRunOut);
            // The superclass adds its own fields to the same object.
            toJson(o);
        } catch (Throwable e) {
            Logger.errorWithStack("CarrierMobileSubscription", e);
        }
        String json = o.toString();
        return json == null ? "" : json;
    }

    boolean setUserMob(String userMob, boolean fromTencentServer) {
        boolean updated = false;
        boolean sameMob;
        // An empty mob never counts as an update.
        if(!TextUtils.isEmpty(userMob)) {
            sameMob = userMob.equals(cmccMob);
            if (!sameMob) {
                Logger.infoFormatted("CarrierMobileSubscription", "setUserMob() oldMob=%s newMob=%s oldMobFromTencent=%b", cmccMob, userMob, mobFromTencent);
                updated = true;
            } else if (!fromTencentServer) {
                updated = true;
            }
        } else {
            sameMob = true;
        }

        if(updated) {
            try {
                if (!sameMob) {
                    cmccMob = userMob;
                    // A new mob clears the state fields and enabled, so the next subscription
                    // check starts from scratch.
                    reset();
                }
                mobFromTencent = fromTencentServer;
                if(!fromTencentServer) {
                    // Only network results stamp lastNetMobTime.
                    lastNetMobTime = System.currentTimeMillis();
                }
            } catch (Exception ex) {
                Logger.errorWithStack("CarrierMobileSubscription", ex);
                updated = false;
            }
        }

        return updated;
    }

    @Override
    public String toString() {
        // Built lazily and kept until refresh() or reset() clears it.
        if(cachedJson == null) {
            cachedJson = toJson();
        }
        return cachedJson;
    }

    @Override
    public String getDisplayName() {
        return toString();
    }

    void reset() {
        // imsi, cmccMob, mobFromTencent and lastNetMobTime are left untouched.
        subscribeState = 3;
        lastCheckTime = 0;
        subscribedDate = 0;
        lastStateChangeTime = 0;
        cachedJson = null;
        noMobStoredOnTencent = false;
        enabled = false;
        flowRunOut = 0;
    }

    public boolean hasUserMob() {
        return !TextUtils.isEmpty(cmccMob);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(imsi);
        dest.writeString(cmccMob);
        dest.writeByte(this.mobFromTencent ? (byte) 1: 0);
        dest.writeLong(lastNetMobTime);
        dest.writeLong(subscribedDate);
        dest.writeInt(subscribeState);
        dest.writeLong(lastCheckTime);
        dest.writeLong(lastStateChangeTime);
        dest.writeByte(noMobStoredOnTencent ? (byte) 1: 0);
        dest.writeByte(enabled ? (byte) 1: 0);
        dest.writeInt(flowRunOut);
    }

    public boolean updateFromResponse(CarrierFacade.CarrierInfo resp) {
        // A record never checked (lastCheckTime 0) always counts as changed, so the first response
        // is stored even if it matches the defaults.
        boolean changed = subscribeState != resp.state || subscribedDate != resp.expireTime || lastCheckTime == 0 ||  flowRunOut != resp.level;
        if(changed) {
            subscribeState = resp.state;
            subscribedDate = resp.expireTime;
            flowRunOut = resp.level;
            // lastCheckTime moves only on a change; an identical response leaves it as it was.
            lastCheckTime = CarrierFacade.getCurrentTime();
            // State 0 takes the response's start time, state 1 its end time, and other states keep
            // the previous value.
            switch (resp.state) {
                case 0: {
                    lastStateChangeTime = resp.startTime;
                    break;
                }
                case 1: {
                    lastStateChangeTime = resp.endTime;
                    break;
                }
            }
            refresh();
        }
        return changed;
    }
}
