/*
 * Provides the unicom preferences store and a helper that clamps a backoff delay to the time left
 * in the current month.
 */
package com.tencent.qqlive.services.carrier.internal;

import android.content.SharedPreferences;

import com.tencent.qqlive.services.carrier.CarrierFacade;

import java.util.Calendar;

public class UnicomUtils {

    public static SharedPreferences getPrefs() {
        return CarrierFacade.getPreferences("UnicomPrefs");
    }

    /*
     * get backoff time, capped to the time left until the end of the month
     */
    public static long getCappedTimeToMonthEnd(long currentTime, long backoffTime) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(currentTime);
        // Targets 23:59:50 on the last day of the current month in the default time zone; for
        // example, 23:00:00 on that day with a two-hour backoff returns 3,590,000 ms.
        cal.set(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.getActualMaximum(Calendar.DAY_OF_MONTH), 23, 59, 50);
        cal.set(Calendar.MILLISECOND, 0);
        long tillMonthEndTime = cal.getTimeInMillis() - currentTime;
        return tillMonthEndTime < backoffTime ? tillMonthEndTime : backoffTime;
    }

}
