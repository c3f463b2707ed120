/*
 * Holds one carrier subscription record for a SIM: the user's phone number and which source it
 * came from, the subscription state with its start and end dates, and check and retry bookkeeping.
 * The record is stored as JSON through toString(), which caches the string until refresh() clears
 * it. parseSubscription rebuilds the record from that JSON, and a Parcel carries it too, with the
 * Parcel constructor reading fields in the order writeToParcel writes them. setUserPhone2 and
 * updateFromUnicom change fields and clear the cache themselves. getSubscriptionStatus3 turns the
 * state and end date into the status code that isValid tests.
 */
package com.tencent.qqlive.services.carrier.internal;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.tencent.qqlive.logger.Logger;
import com.tencent.qqlive.services.carrier.CarrierFacade;
import com.tencent.qqlive.services.carrier.CarrierSubscription;

import org.json.JSONException;
import org.json.JSONObject;

public class TelcomSubscription extends CarrierSubscription {

    /**
     * An empty string means no phone number, and hasUserPhone, getOperatorName and the status code
     * all depend on that. Changing the number through setUserPhone2 also resets the subscription
     * fields.
     */
    String userPhone;

    /**
     * Raw state code. 1 is the value for a fresh or reset record, 2 maps to status -4, and 3 to 5
     * are compared against subscriptionEndDate.
     */
    int subscribeState;
    volatile long h5CommitTime;

    String imsi;

    /**
     * 用户手机号是否来自短信查询.
     */
    boolean phoneFromSMS;

    /**
     * 用户手机号是否来自腾讯服务器.
     */
    boolean phoneFromTencent;

    long subscriptionStartDate;
    long subscriptionEndDate;

    /**
     * 最近一次检查订购状态的时刻
     */
    long lastCheckSubscriptionTime;

    /**
     * 短信查询时间.
     */
    long smsPhoneTime;

    /**
     * 腾讯服务器上是否没有存储手机号.
     */
    boolean noMobStoredOnTencent;

    boolean flag;

    /**
     * 支付后的重试次数.
     */
    volatile int retryTimesAfterPay;

    /**
     * JSON built lazily by toString(). transient keeps it out of Java serialization. Any code that
     * writes fields directly must call refresh() afterwards, or the next toString() returns the
     * old JSON.
     */
    private transient volatile String cachedJson;

    /**
     * Field order here must match writeToParcel exactly, so a new field has to be added to both at
     * the same place. cachedJson stays null, so the first toString() builds it.
     */
    protected TelcomSubscription(Parcel in) {
        imsi = in.readString();
        phoneFromSMS = in.readByte() != 0;
        phoneFromTencent = in.readByte() != 0;
        smsPhoneTime = in.readLong();
        subscriptionStartDate = in.readLong();
        subscriptionEndDate = in.readLong();
        userPhone = in.readString();

        subscribeState = in.readInt();

        lastCheckSubscriptionTime = in.readLong();
        noMobStoredOnTencent = in.readByte() != 0;
        flag = in.readByte() != 0;
        enabled = in.readByte() != 0;
        retryTimesAfterPay = in.readInt();
        h5CommitTime = in.readLong();
    }

    /**
     * Same phone and state values that resetState restores.
     */
    public TelcomSubscription() {
        userPhone = "";
        subscribeState = 1;
    }

    public static final Parcelable.Creator<TelcomSubscription> CREATOR = new Parcelable.Creator<TelcomSubscription>() {
        @Override
        public TelcomSubscription createFromParcel(Parcel in) {
            return new TelcomSubscription(in);
        }

        @Override
        public TelcomSubscription[] newArray(int size) {
            return new TelcomSubscription[size];
        }
    };

    @Override
    public String getImsi() {
        return imsi;
    }

    @Override
    public String getOperatorName() {
        // Returns an empty string when no phone is known; otherwise returns the number after the
        // fixed "telcom=" tag.
        return TextUtils.isEmpty(userPhone) ? "" : "telcom=" + userPhone;
    }

    @Override
    public boolean isValid() {
        // Only status codes 1 and 2 count as valid; 0, -1, -2 and -4 do not.
        int ss = getSubscriptionStatus3();
        return ss == 1 || ss == 2;
    }

    /**
     * With no phone the code is 0. State 2 gives -4, and states 3 to 5 give 2 or -2 depending on
     * the end date. Any other state gives -1. Example: end date 2,000,000 ms and current time
     * 1,500,000 fails 1,500,000 < 1,400,000, so the result is -2.
     */
    public int getSubscriptionStatus3() {
        int ss;
        if (!hasUserPhone()) {
            ss = 0;
        } else {
            switch (subscribeState) {
                case 2:
                    ss = -4;
                    break;
                case 3:
                case 4:
                case 5:
                    // 到期前10分钟起视为即将到期
                    ss = CarrierFacade.getCurrentTime() < subscriptionEndDate - 600000L
                            ? 2
                            : -2;
                    break;
                default:
                    ss = -1;
                    break;
            }
        }

        Logger.infoFormatted("CarrierTelcomSubscription", "getSubscriptionStatus()=%d hash=%s@%d", ss,
                getClass().getSimpleName(), System.identityHashCode(this));
        return ss;
    }

    /**
     * Missing keys fall back to the same defaults as the no-argument constructor. Text before the
     * first '{' and after the last '}' is ignored. If there is no '{', substring throws, the
     * exception is logged and the default record is returned. A failure inside parseJson keeps the
     * fields that were already assigned.
     */
    static TelcomSubscription parseSubscription(String imsi, String json) {
        TelcomSubscription subscription = new TelcomSubscription();

        if (!TextUtils.isEmpty(json)) {
            int start = json.indexOf('{');
            int end = json.lastIndexOf('}');
            try {
                JSONObject jo = new JSONObject(json.substring(start, end + 1));

                subscription.imsi = jo.optString("imsi", imsi);
                subscription.phoneFromSMS = jo.optBoolean("phoneFromSMS", false);
                subscription.phoneFromTencent = jo.optBoolean("phoneFromTencent", false);
                subscription.smsPhoneTime = jo.optLong("smsPhoneTime", 0);

                subscription.subscriptionStartDate = jo.optLong("subscriptionStartDate", 0);
                subscription.subscriptionEndDate = jo.optLong("subscriptionEndDate", 0);
                subscription.userPhone = jo.optString("userPhone", "");
                subscription.subscribeState = jo.optInt("subscribeState", 1);

                subscription.lastCheckSubscriptionTime = jo.optLong("lastCheckSubscriptionTime", 0);
                subscription.noMobStoredOnTencent = jo.optBoolean("noMobStoredOnTencent", false);
                subscription.retryTimesAfterPay = jo.optInt("retryTimesAfterPay", 0);
                subscription.h5CommitTime = jo.optLong("h5CommitTime", 0);

                subscription.parseJson(jo);
            } catch (Exception e) {
                Logger.errorWithStack("CarrierTelcomSubscription", e);
            }
        }

        // Covers an empty stored imsi as well as JSON that was absent or could not be parsed.
        if (TextUtils.isEmpty(subscription.imsi)) {
            subscription.imsi = imsi;
        }

        return subscription;
    }

    @Override
    public void refresh() {
        // Only drops the cached JSON; the next toString() rebuilds it from the current fields.
        cachedJson = null;
    }

    /**
     * Writes the same keys that parseSubscription reads, then passes the object to toJson. A
     * JSONException is only printed, so keys after the failing one are left out.
     */
    private String buildJson() {
        JSONObject jo = new JSONObject();
        try {
            jo.put("imsi", imsi);
            jo.put("phoneFromSMS", phoneFromSMS);
            jo.put("phoneFromTencent", phoneFromTencent);
            jo.put("smsPhoneTime", smsPhoneTime);

            jo.put("subscriptionStartDate", subscriptionStartDate);
            jo.put("subscriptionEndDate", subscriptionEndDate);
            jo.put("userPhone", userPhone);
            jo.put("subscribeState", subscribeState);

            jo.put("lastCheckSubscriptionTime", lastCheckSubscriptionTime);
            jo.put("noMobStoredOnTencent", noMobStoredOnTencent);
            jo.put("retryTimesAfterPay", retryTimesAfterPay);
            jo.put("h5CommitTime", h5CommitTime);

            toJson(jo);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String json = jo.toString();
        return json == null ? "" : json;
    }

    /**
     * Returns whether anything changed, and an empty phone is ignored. A different number replaces
     * the old one and calls resetState, so dates and state from the old number are not kept. For
     * the same number, the flags are updated only when the stored number came from SMS or the
     * server and the new one from neither. Example: same number, old phoneFromSMS true, new flags
     * both false returns true and clears phoneFromSMS. Any other same-number call returns false
     * and leaves the flags alone.
     */
    boolean setUserPhone2(String phone, boolean fromSMS, boolean fromTencent) {
        boolean changed = false;
        boolean phoneChanged = false;

        if (!TextUtils.isEmpty(phone)) {  // 仅在phone非空时进行处理
            if (!phone.equals(userPhone)) {
                changed = true;
                phoneChanged = true;
                Logger.infoFormatted("CarrierTelcomSubscription",
                        "setUserPhone() oldPhone=%s newPhone=%s oldPhoneFromSMS=%b oldPhoneFromTencent=%b",
                        userPhone, phone, phoneFromSMS, phoneFromTencent);
            } else if ((phoneFromSMS || phoneFromTencent) && !fromSMS && !fromTencent) {
                // 相同的手机号, 且旧值来自短信/服务器, 新值不来自短信/服务器时, 更新来源标志
                changed = true;
            }
        }

        // 置相关标志
        if (changed) {
            if (phoneChanged) {
                userPhone = phone;
                resetState();
            }
            phoneFromSMS = fromSMS;
            phoneFromTencent = fromTencent;
            // Needed even though resetState clears the cache, because a flag-only change never
            // runs resetState yet still changes the JSON.
            refresh();
        }

        return changed;
    }

    @Override
    public String toString() {
        if (cachedJson == null) {
            cachedJson = buildJson();
        }
        return cachedJson;
    }

    @Override
    public String getDisplayName() {
        // The display name is the full JSON, so whatever stores getDisplayName() stores what
        // parseSubscription reads back.
        return toString();
    }


    /**
     * Clears only the subscription part and enabled. imsi, the phone, the source flags,
     * smsPhoneTime, the retry count and h5CommitTime stay unchanged.
     */
    void resetState() {
        subscriptionStartDate = 0;
        subscriptionEndDate = 0;
        subscribeState = 1;
        lastCheckSubscriptionTime = 0;
        cachedJson = null;
        noMobStoredOnTencent = false;
        enabled = false;
    }

    public boolean hasUserPhone() {
        return !(TextUtils.isEmpty(userPhone));
    }


    /**
     * Records loc as the check time. Does nothing without info or a phone number, and leaves the
     * cache alone, so the caller has to refresh.
     */
    private void applyStatus(CarrierFacade.CarrierInfo info, int subscribeState, long loc) {
        // 验证有效性
        if (info == null || !hasUserPhone()) {
            return;
        }

        // 赋值
        lastCheckSubscriptionTime = loc;
        subscriptionStartDate = info.lastUpdate;
        subscriptionEndDate = info.expireTime;
        this.subscribeState = subscribeState;
    }

    /**
     * 用拉取到的订购信息更新本地订购关系
     * @param info 订购信息
     * @return 是否更新了本地订购关系
     */
    public boolean updateFromUnicom(CarrierFacade.CarrierInfo info) {
        // applyStatus is called only when the state, start date or end date differs from the
        // stored values. A repeat of the same result therefore returns false and keeps
        // lastCheckSubscriptionTime. The current time from CarrierFacade becomes the check time.
        boolean updated = false;
        if (info != null) {
            int subscribeState = info.state;
            if (this.subscribeState != subscribeState
                    || subscriptionStartDate != info.lastUpdate
                    || subscriptionEndDate != info.expireTime) {
                updated = true;
                applyStatus(info, subscribeState, CarrierFacade.getCurrentTime());
                refresh();
            }
        }
        return updated;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Booleans are written as single bytes, 1 for true; the Parcel constructor reads them back
        // with != 0.
        dest.writeString(imsi);
        dest.writeByte((byte) (phoneFromSMS ? 1 : 0));
        dest.writeByte((byte) (phoneFromTencent ? 1 : 0));
        dest.writeLong(smsPhoneTime);
        dest.writeLong(subscriptionStartDate);
        dest.writeLong(subscriptionEndDate);
        dest.writeString(userPhone);

        dest.writeInt(subscribeState);

        dest.writeLong(lastCheckSubscriptionTime);
        dest.writeByte((byte) (noMobStoredOnTencent ? 1 : 0));
        dest.writeByte((byte) (flag ? 1 : 0));
        dest.writeByte((byte) (enabled ? 1 : 0));
        dest.writeInt(retryTimesAfterPay);
        dest.writeLong(h5CommitTime);
    }
}
