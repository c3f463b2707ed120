/*
 * Stands in for a subscription of a given IMSI that is never valid, reports slot index 0 and an
 * empty operator name, and does nothing on refresh. Only the IMSI crosses a Parcel: writeToParcel
 * writes it as a single string and the Parcel constructor reads it back.
 */
package com.tencent.qqlive.services.carrier.internal;

import android.os.Parcel;
import android.os.Parcelable;

import com.tencent.qqlive.services.carrier.CarrierSubscription;

public class EmptySubscription extends CarrierSubscription
{
    private volatile String description;
    private String imsi;


    public EmptySubscription(String imsi)
    {
        this.imsi = imsi;
    }


    @Override
    public String getImsi()
    {
        return imsi;
    }

    public int getSlotIndex()
    {
        return 0;
    }

    @Override
    public boolean isValid()
    {
        return false;
    }

    @Override
    public String getOperatorName()
    {
        return "";
    }

    @Override
    public String toString()
    {
        // Built lazily, once, under double-checked locking on the volatile field. The description
        // is not parceled, so a copy rebuilt from a Parcel formats it again on its first toString
        // or getDisplayName call.
        if (description == null)
        {
            synchronized (this)
            {
                if (description == null)
                    description = String.format("[ EmptySubscription imsi = %s ]", imsi);
            }
        }

        return description;
    }

    @Override
    public String getDisplayName()
    {
        return toString();
    }

    @Override
    public void refresh()
    {

    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeString(this.imsi);
    }

    protected EmptySubscription(Parcel in)
    {
        this.imsi = in.readString();
    }

    public static final Parcelable.Creator<EmptySubscription> CREATOR = new Parcelable.Creator<EmptySubscription>()
    {
        @Override
        public EmptySubscription createFromParcel(Parcel source)
        {
            return new EmptySubscription(source);
        }

        @Override
        public EmptySubscription[] newArray(int size)
        {
            return new EmptySubscription[size];
        }
    };
}
