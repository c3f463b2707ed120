/*
 * Holds one IMSI's carrier subscription record for the unicom path: the mobile and phone values,
 * the last reported subscription state and expiry, and traffic figures. parse rebuilds a record
 * from a saved string, which can be a colon-separated field list or an embedded JSON object, and
 * getDisplayName produces a string that parse reads back. setUserMob3 records a new mobile value
 * and clears old subscription data, while applyStatus and applyFrom overwrite the subscription
 * fields from a status result or from another record. Most readers go through
 * getSubscriptionStatus4, which isValid reduces to a boolean, and toString caches its JSON until
 * refresh or resetSubscription clears it.
 */
package com.tencent.qqlive.services.carrier.internal;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.tencent.qqlive.logger.Logger;
import com.tencent.qqlive.services.carrier.CarrierFacade;
import com.tencent.qqlive.services.carrier.CarrierSubscription;

import org.json.JSONObject;

public class UnicomSubscription extends CarrierSubscription {

    // internal unicom info
    String imsi;
    String userMob = "";
    boolean mobFromSMS;
    boolean mobFromTencent;
    String userPhone = "";
    /**
     * Default 3 is also what resetSubscription and parse's JSON branch use; when the record has
     * subscribe info and a check time, getSubscriptionStatus4 maps it, like any value other than 0
     * or 1, to -1.
     */
    int subscribeState = 3;
    long lastNetMobTime;
    long lastCheckSubscriptionTime;
    long lastStateChangeTime;
    int hollywoodStatus = -1;
    int trafficRecordDate;
    int trafficMegaBytes;
    /**
     * -1 matches resetSubscription and the JSON default; the value 2 is special, since
     * hasSubscribeInfo is then true with no phone at all and getOperatorName still returns a
     * string.
     */
    int subType = -1;
    String realUserPhone;
    boolean noMobStoredOnTencent;
    int unicomIpFlag;
    long subscribedDate;

    /**
     * Only refresh() and resetSubscription() clear this, so a field change that skips both leaves
     * toString returning the older JSON. It is not written to the Parcel, so an unparcelled copy
     * rebuilds it on first use.
     */
    private transient volatile String cachedString;

    public UnicomSubscription() {
    }

    @Override
    public String getImsi() {
        return imsi;
    }

    @Override
    public String getOperatorName() {
        // Prefers userPhone and falls back to realUserPhone; with both empty the result is ""
        // unless subType is 2. Example: userPhone "", realUserPhone "p", subType 1 gives
        // "unicom=p&unicomtype=1".
        String mob = userPhone;
        if (TextUtils.isEmpty(mob)) {
            mob = realUserPhone;
        }
        if (TextUtils.isEmpty(mob)) {
            if (subType != 2) {
                return "";
            }
            // TextUtils.isEmpty is true for null too, so realUserPhone can still be null here;
            // this keeps the text "null" out of the result.
            if (mob == null) {
                mob = "";
            }
        }
        // subType 2 without a known phone yields "unicom=&unicomtype=2"
        return "unicom=" + mob + "&unicomtype=" + subType;
    }

    public String getUserMob() {
        return userMob;
    }

    public int getSubscriptionStatus4() {
        // lastCheckSubscriptionTime stays 0 until applyStatus runs or a parsed or copied value
        // sets it, so a record never checked reports 0 even when it has a phone.
        boolean inService = hasSubscribeInfo() && lastCheckSubscriptionTime != 0;
        int status;
        if (!inService) {
            status = 0;
        } else {
            switch (subscribeState) {
                case 0:
                    status = 1;
                    break;
                case 1:
                    // 2 while more than ten minutes remain before subscribedDate, else -2
                    status = CarrierFacade.getCurrentTime() < subscribedDate - 10 * 60 * 1000 ? 2 : -2;
                    break;
                default:
                    status = -1;
                    break;
            }
        }
        // Logs on every call, and isValid calls this, so each validity check writes a log line.
        Logger.infoFormatted("CarrierUnicomSubscription", "getSubscriptionStatus()=%d hash=%s@%d", status, getClass().getSimpleName(), System.identityHashCode(this));
        return status;
    }

    @Override
    public boolean isValid() {
        boolean valid = false;
        // Only statuses 1 and 2 count as valid; 0, -1 and -2 fall through as false.
        switch (getSubscriptionStatus4()) {
            case 1:
            case 2:
                valid = true;
                break;
        }
        return valid;
    }

    public int getUnicomIpFlag() {
        return unicomIpFlag;
    }

    /**
     * Returns whether the flag changed; it does not clear cachedString, so toString can still show
     * the old flag until refresh.
     */
    public boolean setUnicomIpFlag(int ipFlag) {
        if (this.unicomIpFlag != ipFlag) {
            this.unicomIpFlag = ipFlag;
            return true;
        }
        return false;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; adding or moving a field needs
     * the same change in both, or every later value is misread. enabled is a superclass field, and
     * unicomIpFlag comes last.
     */
    protected UnicomSubscription(Parcel in) {
        imsi = in.readString();
        userMob = in.readString();
        mobFromSMS = in.readByte() != 0;
        mobFromTencent = in.readByte() != 0;
        lastNetMobTime = in.readLong();
        subscribedDate = in.readLong();
        userPhone = in.readString();
        subscribeState = in.readInt();
        lastCheckSubscriptionTime = in.readLong();
        lastStateChangeTime = in.readLong();
        hollywoodStatus = in.readInt();
        trafficRecordDate = in.readInt();
        trafficMegaBytes = in.readInt();
        subType = in.readInt();
        realUserPhone = in.readString();
        noMobStoredOnTencent = in.readByte() != 0;
        enabled = in.readByte() != 0;
        setUnicomIpFlag(in.readInt());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(imsi);
        dest.writeString(userMob);
        dest.writeByte((byte) (mobFromSMS ? 1 : 0));
        dest.writeByte((byte) (mobFromTencent ? 1 : 0));
        dest.writeLong(lastNetMobTime);
        dest.writeLong(subscribedDate);
        dest.writeString(userPhone);
        dest.writeInt(subscribeState);
        dest.writeLong(lastCheckSubscriptionTime);
        dest.writeLong(lastStateChangeTime);
        dest.writeInt(hollywoodStatus);
        dest.writeInt(trafficRecordDate);
        dest.writeInt(trafficMegaBytes);
        dest.writeInt(subType);
        dest.writeString(realUserPhone);
        dest.writeByte((byte) (noMobStoredOnTencent ? 1 : 0));
        dest.writeByte((byte) (enabled ? 1 : 0));
        dest.writeInt(getUnicomIpFlag());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<UnicomSubscription> CREATOR = new Parcelable.Creator<UnicomSubscription>() {
        @Override
        public UnicomSubscription createFromParcel(Parcel in) {
            return new UnicomSubscription(in);
        }

        @Override
        public UnicomSubscription[] newArray(int size) {
            return new UnicomSubscription[size];
        }
    };

    /**
     * Never returns null and never lets an exception out: a parse error is logged and the fields
     * set before it are kept. The input counts as JSON only when a '{' appears before a later '}';
     * otherwise it is read as the colon list.
     */
    public static UnicomSubscription parse(String imsi, String lastStatus) {
        UnicomSubscription t = new UnicomSubscription();

        if (lastStatus == null) {
            lastStatus = "";
        }

        final int startIndex = lastStatus.indexOf('{');
        final int endIndex = lastStatus.lastIndexOf('}');
        if (startIndex < 0 || endIndex <= startIndex) {
            t.imsi = imsi;
            try {
                // Limit -1 keeps trailing empty fields, so "a:b:" gives three parts. At least
                // seven fields are needed before anything but imsi is set. Example:
                // "5:true:m:p:9:1:7" gives lastStateChangeTime 5, unicomIpFlag 1 (a false second
                // field gives -1), userMob "m", userPhone "p", subscribedDate 9, subscribeState 1,
                // lastCheckSubscriptionTime 7.
                String[] values = lastStatus.split(":", -1);
                if (values.length > 6) {
                    t.lastStateChangeTime = Long.parseLong(values[0]);
                    t.setUnicomIpFlag(Boolean.parseBoolean(values[1]) ? 1 : -1);
                    t.userMob = values[2];
                    t.userPhone = values[3];
                    t.subscribedDate = Long.parseLong(values[4]);
                    t.subscribeState = Integer.parseInt(values[5]);
                    t.lastCheckSubscriptionTime = Long.parseLong(values[6]);
                }
                // Each later group needs the field count to pass its own threshold, so a shorter
                // string simply leaves those fields at their initial values.
                if (values.length > 8) {
                    t.mobFromSMS = Boolean.parseBoolean(values[7]);
                    t.lastNetMobTime = 0;
                }
                if (values.length > 9) {
                    t.hollywoodStatus = Integer.parseInt(values[9]);
                }
                if (values.length > 10) {
                    t.mobFromTencent = Boolean.parseBoolean(values[10]);
                }
                if (values.length > 12) {
                    t.trafficRecordDate = Integer.parseInt(values[11]);
                    t.trafficMegaBytes = Integer.parseInt(values[12]);
                }
            } catch (Throwable tr) {
                Logger.errorWithStack("CarrierUnicomSubscription", tr);
            }
            // A record without subscribe info is reset here, so subscription fields from the
            // string never survive without a phone; userMob, userPhone and the ip flag are kept by
            // the reset.
            if (!t.hasSubscribeInfo()) {
                t.resetSubscription();
            }
        } else {
            try {
                // Parses only the text from the first '{' to the last '}', so a prefix like the
                // one getDisplayName adds is ignored. Each opt default equals the field's initial
                // or reset value. The lower-case key "hollywoodstatus" is also used in
                // toJsonString, and both must change together.
                JSONObject json = new JSONObject(lastStatus.substring(startIndex, endIndex + 1));
                t.imsi = json.optString("imsi", imsi);
                t.userMob = json.optString("userMob", "");
                t.mobFromSMS = json.optBoolean("mobFromSMS", false);
                t.mobFromTencent = json.optBoolean("mobFromTencent", false);
                t.lastNetMobTime = json.optLong("lastNetMobTime", 0);
                t.subscribedDate = json.optLong("subscribedDate", 0);
                t.userPhone = json.optString("userPhone", "");
                t.subscribeState = json.optInt("subscribeState", 3);
                t.lastCheckSubscriptionTime = json.optLong("lastCheckSubscriptionTime", 0);
                t.lastStateChangeTime = json.optLong("lastStateChangeTime", 0);
                t.hollywoodStatus = json.optInt("hollywoodstatus", -1);
                t.trafficRecordDate = json.optInt("trafficRecordDate", 0);
                t.trafficMegaBytes = json.optInt("trafficMegaBytes", 0);
                t.subType = json.optInt("subType", -1);
                t.realUserPhone = json.optString("realUserPhone", "");
                t.noMobStoredOnTencent = json.optBoolean("noMobStoredOnTencent", false);
                t.unicomIpFlag = json.optInt("unicomIpFlag", 0);
                t.parseJson(json);
            } catch (Throwable tr) {
                Logger.errorWithStack("CarrierUnicomSubscription", tr);
            }
        }
        // Covers a JSON "imsi" key with an empty value, or an exception thrown before imsi was
        // read.
        if (TextUtils.isEmpty(t.imsi)) {
            t.imsi = imsi;
        }
        return t;
    }

    @Override
    public void refresh() {
        // Only drops the cached JSON; the next toString rebuilds it from the current fields.
        cachedString = null;
    }

    /**
     * Writes the same keys parse's JSON branch reads. org.json drops a key whose value is null, so
     * a null imsi or realUserPhone is left out and parse substitutes the imsi argument or "". On
     * an exception the keys put so far are still serialized.
     */
    private String toJsonString() {
        JSONObject json = new JSONObject();
        try {
            json.put("imsi", imsi);
            json.put("userMob", userMob);
            json.put("mobFromSMS", mobFromSMS);
            json.put("mobFromTencent", mobFromTencent);
            json.put("lastNetMobTime", lastNetMobTime);
            json.put("subscribedDate", subscribedDate);
            json.put("userPhone", userPhone);
            json.put("subscribeState", subscribeState);
            json.put("lastCheckSubscriptionTime", lastCheckSubscriptionTime);
            json.put("lastStateChangeTime", lastStateChangeTime);
            json.put("hollywoodstatus", hollywoodStatus);
            json.put("trafficRecordDate", trafficRecordDate);
            json.put("trafficMegaBytes", trafficMegaBytes);
            json.put("subType", subType);
            json.put("realUserPhone", realUserPhone);
            json.put("noMobStoredOnTencent", noMobStoredOnTencent);
            json.put("unicomIpFlag", unicomIpFlag);
            toJson(json);
        } catch (Throwable tr) {
            Logger.errorWithStack("CarrierUnicomSubscription", tr);
        }
        String jsonString = json.toString();
        return jsonString == null ? "" : jsonString;
    }

    /**
     * @param userMob string of UserMobile
     * @return true if the mobile info was applied
     */
    /*package*/
    boolean setUserMob3(String userMob, boolean mobFromSMS, boolean mobFromTencent) {

        // Outcomes: an empty userMob returns false and changes nothing. A new value needs a
        // non-empty CarrierFacade.getCarrierString(1, userMob) result; then both values are
        // stored, subscription data is reset and the ip flag set to 1, while an empty result
        // returns false with no change. The same value returns true only when both source flags
        // are false, updating just the flags and lastNetMobTime; otherwise it returns false.
        boolean result = false;
        boolean needUpload = false;
        if (!TextUtils.isEmpty(userMob)) {
            if (!userMob.equals(this.userMob)) {
                Logger.infoFormatted("CarrierUnicomSubscription", "setUserMob() oldMob=%s newMob=%s oldMobFromSMS=%b oldMobFromTencent=%b", this.userMob, userMob, this.mobFromSMS, this.mobFromTencent);
                needUpload = true;
                result = true;
            } else if (!mobFromSMS && !mobFromTencent) {
                result = true;
            }
        }
        if (result) {
            if (needUpload) {
                String tmpPhone = CarrierFacade.getCarrierString(1, userMob);
                if (!TextUtils.isEmpty(tmpPhone)) {
                    this.userPhone = tmpPhone;
                    this.userMob = userMob;
                    resetSubscription();
                    setUnicomIpFlag(1);
                } else {
                    result = false;
                }
            }
            if (result) {
                this.mobFromSMS = mobFromSMS;
                this.mobFromTencent = mobFromTencent;
                // Uses System.currentTimeMillis, unlike the CarrierFacade.getCurrentTime clock
                // used for the check times.
                if (!mobFromSMS && !mobFromTencent) {
                    this.lastNetMobTime = System.currentTimeMillis();
                }
            }
        }

        return result;
    }

    @Override
    public String toString() {
        // Reads the volatile field once into a local, so a concurrent refresh cannot make this
        // return null; two threads may both build the string, which only repeats the work.
        String s = cachedString;
        if (s == null) {
            s = toJsonString();
            cachedString = s;
        }
        return s;
    }

    @Override
    public String getDisplayName() {
        // The colon prefix alone would fit parse's list layout, but since the JSON follows, parse
        // finds '{' and '}' and takes the JSON branch, reading every field from the object.
        String stat = "0:false:::0:3:0:false:0:-1:false:0:0:" + toString();
        Logger.infoJoined("CarrierUnicomSubscription", "getStringForSave() = ", stat);
        return stat;
    }

    /**
     * Reset the subscription info; imsi, mobile and the unicom ip flag are kept.
     */
    /*package*/
    void resetSubscription() {
        // Besides imsi and the mobile and ip-flag fields, userPhone, the mobile source flags and
        // lastNetMobTime survive. Afterwards getSubscriptionStatus4 returns 0, because
        // lastCheckSubscriptionTime is 0.
        subscribeState = 3;
        lastCheckSubscriptionTime = 0;
        subscribedDate = 0;
        lastStateChangeTime = 0;
        hollywoodStatus = -1;
        trafficMegaBytes = 0;
        trafficRecordDate = 0;
        subType = -1;
        realUserPhone = null;
        cachedString = null;
        noMobStoredOnTencent = false;
        enabled = false;
    }

    /**
     * @return true if subscribe info is not empty.
     */
    public boolean hasSubscribeInfo() {
        // True with both mobile fields set, with realUserPhone alone, or with subType 2 even when
        // every phone field is empty.
        return (!TextUtils.isEmpty(userMob) && !TextUtils.isEmpty(userPhone))
                || !TextUtils.isEmpty(realUserPhone)
                || subType == 2
                ;
    }

    public boolean applyStatus(CarrierFacade.CarrierInfo carrierInfo) {
        // lastCheckSubscriptionTime == 0 forces a change on the first status so the check time
        // gets stamped. CarrierInfo fields map as follows: errorCode to hollywoodStatus, txBytes
        // to trafficMegaBytes, rxBytes to trafficRecordDate, slot to subType, imsi to
        // realUserPhone.
        boolean changed = subscribeState != carrierInfo.state
                || subscribedDate != carrierInfo.expireTime
                || hollywoodStatus != carrierInfo.errorCode
                || trafficMegaBytes != carrierInfo.txBytes
                || trafficRecordDate != carrierInfo.rxBytes
                || subType != carrierInfo.slot
                || lastCheckSubscriptionTime == 0
                || !TextUtils.equals(realUserPhone, carrierInfo.imsi)
                ;
        if (changed) {
            subscribeState = carrierInfo.state;
            subscribedDate = carrierInfo.expireTime;
            hollywoodStatus = carrierInfo.errorCode;
            // The (int) casts keep the low 32 bits of the long values.
            trafficMegaBytes = (int) carrierInfo.txBytes;
            trafficRecordDate = (int) carrierInfo.rxBytes;
            subType = carrierInfo.slot;
            realUserPhone = carrierInfo.imsi;
            lastCheckSubscriptionTime = CarrierFacade.getCurrentTime();
            // lastStateChangeTime moves only for state 0 (startTime) or 1 (endTime); any other
            // state keeps the previous value.
            switch (carrierInfo.state) {
                case 0:
                    lastStateChangeTime = carrierInfo.startTime;
                    break;
                case 1:
                    lastStateChangeTime = carrierInfo.endTime;
                    break;
            }

            refresh();
        }
        return changed;
    }

    /*package*/ boolean applyFrom(UnicomSubscription another) {

        // Compares and copies the same eight fields applyStatus sets, but takes the other record's
        // lastCheckSubscriptionTime as is and leaves lastStateChangeTime and the mobile fields
        // alone.
        boolean changed = subscribeState != another.subscribeState
                || subscribedDate != another.subscribedDate
                || hollywoodStatus != another.hollywoodStatus
                || trafficMegaBytes != another.trafficMegaBytes
                || trafficRecordDate != another.trafficRecordDate
                || subType != another.subType
                || lastCheckSubscriptionTime != another.lastCheckSubscriptionTime
                || !TextUtils.equals(realUserPhone, another.realUserPhone)
                ;
        if (changed) {
            subscribeState = another.subscribeState;
            subscribedDate = another.subscribedDate;
            hollywoodStatus = another.hollywoodStatus;
            trafficMegaBytes = another.trafficMegaBytes;
            trafficRecordDate = another.trafficRecordDate;
            subType = another.subType;
            lastCheckSubscriptionTime = another.lastCheckSubscriptionTime;
            realUserPhone = another.realUserPhone;

            refresh();
        }

        return changed;
    }

}
