/*
 * Estimates server time on the device from one pair of values supplied by a time content provider:
 * a server timestamp and the elapsedRealtime reading that goes with it. The current server time is
 * that timestamp plus the elapsed time since, so it does not follow changes to the wall clock.
 * syncServerTime asks the provider synchronously; if no pair is available yet, it queues the
 * callback. The content observer, registered on first provider use, later stores a pair pushed in
 * a change URI and fires the queued callbacks. The bases and the queue are read and written under
 * the class lock.
 */
package com.tencent.moka.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;

import com.tencent.moka.base.MokaApplication;
import com.tencent.qqlive.services.time.TimeProviderUri;

import java.util.ArrayList;
import java.util.List;

public final class ServerTimeSync {

    public interface TimeCallback {
        void onTimeResult(int result, long serverTime, boolean fromCache);
    }

    /**
     * Zero means no sync has happened yet, and every reader treats it as the unsynced signal.
     */
    private static long serverTimeBase = 0;
    /**
     * Example: with serverTimeBase at 1,000,000, elapsedBase at 500 and elapsedRealtime now at
     * 800, the server time is 1,000,300.
     */
    private static long elapsedBase;

    /**
     * Holds callbacks waiting for the first sync. Each callback is held at most once, compared by
     * identity.
     */
    private static ArrayList<TimeCallback> pendingCallbacks = new ArrayList<>();
    private static void notifyCallbacks(ArrayList<TimeCallback> cached) {
        if (cached.size() > 0) {
            final long time;
            synchronized (ServerTimeSync.class) {
                // The time is computed once under the lock, and the callbacks run after it is
                // released. This lets a callback call back into this class without the lock being
                // held.
                time = serverTimeBase + SystemClock.elapsedRealtime() - elapsedBase;
            }
            for (TimeCallback cb : cached) {
                cb.onTimeResult(0, time, true);
            }
        }
    }
    /**
     * Reads the bases without locking; its only callers run inside the synchronized
     * syncServerTime.
     */
    private static long dispatchTime(TimeCallback cb, boolean fromCache) {
        final long time = serverTimeBase + SystemClock.elapsedRealtime() - elapsedBase;
        if (cb != null) {
            cb.onTimeResult(0, time, fromCache);
        }
        return time;
    }

    public static long now() {
        synchronized (ServerTimeSync.class) {
            // Before any sync this falls back to the device clock, so the result can jump once the
            // server pair arrives.
            return (serverTimeBase == 0) ? System.currentTimeMillis() : serverTimeBase +
                    SystemClock.elapsedRealtime() - elapsedBase;
        }
    }

    private static volatile ContentResolver resolver = null;
    private static ContentResolver getResolver() {
        if (resolver == null) {
            synchronized (ServerTimeSync.class) {
                if (resolver == null) {
                    Context ctx = MokaApplication.getInstance();
                    resolver = ctx.getContentResolver();
                    // The observer is registered once, on the first resolver request, with
                    // descendant URIs included so that pushes under the authority reach it.
                    resolver.registerContentObserver(TimeProviderUri.getAuthorityUri(ctx), true, observer);
                }
            }
        }
        return resolver;
    }

    /**
     * With a null Handler, onChange runs on the thread that delivers the notification.
     */
    private static ContentObserver observer = new ContentObserver(null) {
        @Override
        public void onChange(boolean selfChange, Uri uri) {
            MokaLog.logFormat("TimeUtils", "ContentObserver.onChange(self=%b, uri=%s)", new Object[]{selfChange, uri});
            List<String> paths = uri.getPathSegments();
            // Reads the server time and the elapsed base from the first two path segments; URIs
            // with fewer segments are ignored.
            if (paths != null && paths.size() >= 2) {
                long outerBase = 0, outerElapsed = 0;
                ArrayList<TimeCallback> cached = null;
                String serverTime = paths.get(0);
                String elapsedTime = paths.get(1);
                try {
                    outerBase = Long.parseLong(serverTime);
                    outerElapsed = Long.parseLong(elapsedTime);
                    // A zero in either value leaves the state and the queue untouched. A segment
                    // that is not a number throws and is logged by the catch.
                    if (outerBase != 0 && outerElapsed != 0) {
                        synchronized (ServerTimeSync.class) {
                            serverTimeBase = outerBase;
                            elapsedBase = outerElapsed;
                            // The queue is copied and cleared under the lock, so callbacks added
                            // afterwards are neither lost nor fired twice.
                            cached = new ArrayList<>(pendingCallbacks);
                            pendingCallbacks.clear();
                        }
                        notifyCallbacks(cached);
                    }
                } catch (Exception e) {
                    MokaLog.logException("TimeUtils", e);
                }
            }
        }
    };

    @SuppressWarnings("deprecation")
    public synchronized static long syncServerTime(TimeCallback cb) {
        long time;
        if (serverTimeBase != 0) {
            time = dispatchTime(cb, true);
        } else {
            try {
                Uri authorityUri = TimeProviderUri.getAuthorityUri(MokaApplication.getInstance());
                // getResolver locks the class again, which is allowed because Java monitors are
                // reentrant. The first call also registers the observer that later fires the
                // queued callbacks.
                Bundle b = getResolver().call(authorityUri, "req", null, null);
                if (b != null) {
                    final long outerBase = b.getLong("serverTime");
                    final long outerElapsed = b.getLong("elapsedRealTime");
                    if (outerBase != 0 && outerElapsed != 0) {
                        serverTimeBase = outerBase;
                        elapsedBase = outerElapsed;
                    }
                }
                if (serverTimeBase != 0) {
                    time = dispatchTime(cb, true);
                } else {
                    if (cb != null) {
                        boolean exist = false;
                        for (TimeCallback i : pendingCallbacks) {
                            if (i == cb) {
                                exist = true;
                                break;
                            }
                        }
                        if (!exist) {
                            pendingCallbacks.add(cb);
                        }
                    }
                    time = 0;
                }
            } catch (Exception e) {
                time = 0;
                if (cb != null) {
                    cb.onTimeResult(-1, System.currentTimeMillis(), true);
                }
            }
        }
        return time;
    }

    public synchronized static long fetchServerTime() {
        return syncServerTime(null);
    }

    /**
     * Uses the device clock while the server time is unknown, since fetchServerTime signals that
     * case with 0.
     */
    public static long getSyncedTime() {
        long serverTimeSince1970 = fetchServerTime();
        if (serverTimeSince1970 == 0) {
            serverTimeSince1970 = System.currentTimeMillis();
        }
        return serverTimeSince1970;
    }
}
