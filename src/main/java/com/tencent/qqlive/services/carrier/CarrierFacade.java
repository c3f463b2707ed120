/*
 * Static front that forwards carrier queries, requests and reporting to one pluggable
 * CarrierBackend and falls back to fixed defaults while none is set. With no backend, the status
 * checks answer true, the request methods answer false without calling back, the lookups answer
 * null, the time comes from System.currentTimeMillis and reports are dropped. It also keeps a
 * shared application Context, set through initContext or filled lazily by getContext.
 */
package com.tencent.qqlive.services.carrier;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.tencent.qqlive.utils.AppContext;

public class CarrierFacade {
    /**
     * Holds an application-level context once one is found, so no Activity context is kept here.
     */
    static Context appContext;
    /**
     * Null until setBackend receives a non-null value, and every forwarding method below checks it
     * first.
     */
    static CarrierBackend backend;

    /**
     * Receives an asynchronous backend result, tagged with the slot it belongs to.
     */
    public interface ResultCallback<T> {
        void onResult(int slot, T value);
    }

    public interface CarrierBackend {
        long getTime();
        SharedPreferences getPreferences(String name);

        void report(String key, String... params);
        boolean isAvailable();
        boolean isSupported();
        boolean isOnline();
        boolean isReady();
        boolean submitUpdate(String s, String name, int slot, ResultCallback<Void> callback);
        boolean queryString(String s, int slot, ResultCallback<String> callback);
        boolean requestString(int slot, ResultCallback<String> callback);
        boolean requestSubscription(int slot, String imsi, String operator, ResultCallback<CarrierInfo> callback);
        String getCarrierString(int slot, String value);

        String getCarrierValue(int slot);

        boolean requestCode(ResultCallback<Integer> callback);
    }

    /**
     * Data holder delivered to requestSubscription callbacks; slot -1 and an empty imsi stand as
     * defaults until the backend fills them in.
     */
    public static class CarrierInfo {
        public int slot = -1;
        public String imsi = "";
        public int state;
        public long startTime;
        public long endTime;
        public long rxBytes;
        public long txBytes;
        public int retryCount;
        public long lastUpdate;
        public int level;
        public int errorCode;
        public long expireTime;
    }

    /**
     * Only the first successful call stores a context: an Application is kept as it is, and any
     * other context is swapped for its application context. A null argument, or a null application
     * context, leaves the field unset, so a later call can still fill it.
     */
    public static void initContext(Context c) {
        if (appContext == null) {
            if(c instanceof Application) {
                appContext = c;
            } else if(c != null) {
                Context ctx = c.getApplicationContext();
                if(ctx != null) {
                    appContext = ctx;
                }
            }
        }
    }

    /**
     * Null is ignored, so a backend can be replaced but never cleared once set.
     */
    public static void setBackend(CarrierBackend backend) {
        if(backend != null) {
            CarrierFacade.backend = backend;
        }
    }

    public static long getCurrentTime() {
        return backend != null ? backend.getTime() : System.currentTimeMillis();
    }

    public static void report(String key, String... params) {
        if(backend != null) {
            backend.report(key, params);
        }
    }

    /**
     * This and the next three checks report true when no backend is set, unlike the request
     * methods, which report false.
     */
    public static boolean isAvailable() {
        return backend != null ? backend.isAvailable() : true;
    }

    public static boolean isSupported() {
        return backend != null ? backend.isSupported() : true;
    }

    public static boolean isOnline() {
        return backend != null ? backend.isOnline() : true;
    }

    public static boolean isReady() {
        return backend != null ? backend.isReady() : true;
    }

    /**
     * Callers must handle null, which is returned whenever no backend is set.
     */
    public static SharedPreferences getPreferences(String name) {
        return backend != null ? backend.getPreferences(name) : null;
    }

    /**
     * Falls back to AppContext.getApplication and caches a non-null result; returns null if both
     * sources are empty.
     */
    public static Context getContext() {
        if (appContext != null) {
            return appContext;
        }
        Context ac = AppContext.getApplication();
        if(ac != null) {
            appContext = ac;
        }
        return appContext;
    }

    public static boolean requestString(int slot, ResultCallback<String> callback) {
        return backend != null ? backend.requestString(slot, callback) : false;
    }

    public static String getCarrierString(int slot, String key) {
        return backend != null ? backend.getCarrierString(slot, key) : null;
    }

    public static boolean requestSubscription(int slot, String imsi, String operator, ResultCallback<CarrierInfo> callback) {
        return backend != null ? backend.requestSubscription(slot, imsi, operator, callback) : false;
    }

    /**
     * Arguments are passed in order, so flags lands in the backend's slot parameter and headers in
     * its name parameter.
     */
    public static boolean submitUpdate(String pid, String headers, int flags, ResultCallback<Void> callback) {
        return backend != null ? backend.submitUpdate(pid, headers, flags, callback) : false;
    }

    public static boolean queryString(String query, int queryType, ResultCallback<String> callback) {
        return backend != null ? backend.queryString(query, queryType, callback) : false;
    }

    public static String getCarrierValue(int slot) {
        return backend != null ? backend.getCarrierValue(slot) : null;
    }

    public static boolean requestCode(ResultCallback<Integer> callback) {
        return backend != null ? backend.requestCode(callback) : false;
    }
}
