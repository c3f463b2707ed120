/*
 * Abstract Parcelable model of a carrier subscription: subclasses supply the IMSI, the names, the
 * validity check and the refresh logic. The base class only holds an enabled flag and offers JSON
 * hooks that do nothing unless overridden.
 */
package com.tencent.qqlive.services.carrier;

import android.os.Parcelable;

import org.json.JSONObject;

public abstract class CarrierSubscription implements Parcelable {
    protected boolean enabled;
    public abstract String getImsi();
    public abstract String getOperatorName();
    public abstract String getDisplayName();
    public abstract boolean isValid();

    public boolean isEnabled() {
        return enabled;
    }

    public abstract void refresh();

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    protected void parseJson(JSONObject json) {

    }

    protected void toJson(JSONObject json) {

    }


}
