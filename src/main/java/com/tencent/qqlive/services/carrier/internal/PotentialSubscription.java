/*
 * A subscription that records only an IMSI and a carrier type code, written as a small JSON object
 * with the keys imsi and carrierType and parsed back from such text.
 */
package com.tencent.qqlive.services.carrier.internal;

import com.tencent.qqlive.logger.Logger;

import org.json.JSONObject;

public class PotentialSubscription extends EmptySubscription {
    private int carrierType;

    public PotentialSubscription(String imsi, int carrierType) {
        super(imsi);
        this.carrierType = carrierType;
    }

    @Override
    public String toString() {
        return buildJson();
    }

    /**
     * Errors from put are logged and whatever was added is still serialized; toString and
     * getDisplayName share this output.
     */
    private String buildJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("imsi", getImsi());
            json.put("carrierType", carrierType);
        } catch (Throwable ex) {
            Logger.errorWithStack("PotentialSubscription", ex);
        }
        String jstring = json.toString();
        return jstring != null ? jstring : "";
    }

    @Override
    public int getSlotIndex() {
        return carrierType;
    }

    @Override
    public String getDisplayName() {
        return buildJson();
    }

    /**
     * Parses the span from the first '{' through the last '}'. A null input, missing braces, bad
     * JSON or no carrierType key gives type 0. Example: prefix:{"carrierType":3} yields 3.
     */
    public static PotentialSubscription parseSubscription(String imsi, String spString) {
        if (spString == null) {
            spString = "";
        }
        int ich = spString.indexOf('{');
        int eich = spString.lastIndexOf('}');
        int type = 0;
        if (ich >= 0 && eich > ich) {
            try {
                JSONObject json = new JSONObject(spString.substring(ich, ++eich));
                type = json.optInt("carrierType", type);
            } catch (Throwable ex) {
                Logger.errorWithStack("PotentialSubscription", ex);
            }
        }
        return new PotentialSubscription(imsi, type);
    }
}
