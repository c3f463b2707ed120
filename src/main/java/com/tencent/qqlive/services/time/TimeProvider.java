/*
 * A content provider that holds no rows and works only through call(): a "req" starts a one-time
 * fetch of the server's clock when none is held, and every call returns a Bundle with serverTime
 * in milliseconds and the elapsedRealtime taken when that time arrived. The fetch goes through
 * HttpRequestManager and retries up to twice on failure. It then announces the result by notifying
 * a content URI that carries both numbers. The time fields and flags are volatile because the
 * caller's thread and the network callback both use them.
 */
package com.tencent.qqlive.services.time;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.support.annotation.Nullable;

import com.tencent.moka.base.MokaApplication;
import com.tencent.moka.utils.MokaLog;
import com.tencent.qqlive.network.HttpRequestManager;
import com.tencent.qqlive.network.ResponseListener;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class TimeProvider extends ContentProvider {
    private static final String TAG = "TimeProvider";

    /** Where the time is asked; the start command and the tests point it at the stand-in server. */
    private static volatile String serverTimeUrl = "http://servertime.example/checktime?otype=json";

    /**
     * Read afresh by each request attempt in requestServerTime, so a change takes effect from the
     * next attempt, retries included.
     */
    public static void setServerTimeUrl(String url) {
        serverTimeUrl = url;
    }

    private Context context;
    private Handler handler;

    /**
     * True from the start of a fetch chain until its final response is handled; while it is set,
     * doRequest2 starts no second chain.
     */
    private volatile boolean requesting;

    /**
     * Counts the retries made in the current chain and is reset to 0 when a chain starts; it is
     * capped at 2, so one chain sends at most three requests.
     */
    private volatile int retryCount;

    private volatile long serverTime;
    /**
     * SystemClock.elapsedRealtime() is taken right after serverTime is set, so the two form a
     * pair: an elapsedRealtime reading 2,000 ms later matches serverTime + 2,000.
     */
    private volatile long elapsedRealTime;

    @Override
    public boolean onCreate() {
        context = MokaApplication.getInstance();
        handler = new Handler(Looper.getMainLooper());
        return true;
    }

    @Nullable
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Nullable
    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Nullable
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

    @Nullable
    @Override
    public Bundle call(final String method, final String arg, Bundle extras) {
        if ("req".equals(method)) {
            if (serverTime == 0) {
                doRequest2();
            }
        }

        // 未同步时间返回的serverTime和elapsedRealTime都是0
        Bundle result = new Bundle();
        // The fetch is asynchronous, so the call that starts it still returns the old values; the
        // synced pair reaches observers through notifyTimeChanged.
        result.putLong("serverTime", serverTime);
        result.putLong("elapsedRealTime", elapsedRealTime);
        return result;
    }

    /**
     * Either re-announces an existing sync on the main thread or starts one fetch chain; the lock
     * makes the requesting check and set a single step, so concurrent calls start only one chain.
     */
    private void doRequest2() {
        MokaLog.logFormat(TAG, "doRequest() currentDoingRequest=%b serverTime=%d", requesting, serverTime);

        if (serverTime != 0) {
            // 已经同步过服务器时间了
            requesting = false;

            handler.post(new Runnable() {
                @Override
                public void run() {
                    notifyTimeChanged();
                }
            });
        } else {
            synchronized (this) {
                if (!requesting) {
                    retryCount = 0;
                    requesting = true;

                    requestServerTime();
                }
            }
        }
    }

    private void requestServerTime() {
        final String url = serverTimeUrl;

        HttpRequestManager.getInstance().submit(url, new ResponseListener() {
            @Override
            public void onResult(int requestId, int resultCode, HashMap<String, String> headers, byte[] responseBody) {
                String retJson = null;

                synchronized (this) {
                    if (serverTime == 0) {
                        if (responseBody != null) {
                            retJson = new String(responseBody);

                            parseServerTime(retJson);
                        }

                        // Trace: the first reply fails and retryCount goes 0 → 1 with a resend;
                        // the second fails and it goes 1 → 2 with a resend; when the third fails,
                        // 2 < 2 is false, so the chain ends with serverTime still 0.
                        if (serverTime == 0 && retryCount < 2) {
                            ++retryCount;
                            MokaLog.logFormat(TAG, "do retry. getServerTime.onFinish(err=%d retJson=%s) requestTimes=%d", requestId, retJson, retryCount);
                            requestServerTime();
                            // Returning here keeps requesting true and holds back the notification
                            // while the retry is pending.
                            return;
                        }
                    }
                }

                requesting = false;

                // notifyTimeChanged runs on the thread that delivers this callback, not through
                // handler, and it sends nothing while serverTime is 0.
                MokaLog.logFormat(TAG, "getServerTime.onFinish(err=%d retJson=%s) serverTime=%d", requestId, retJson, serverTime);

                // notify
                notifyTimeChanged();
            }
        });
    }

    /**
     * Keeps the text from the first '{' through the last '}', so cb({"s":"o"}) becomes {"s":"o"};
     * text with no '{' comes back unchanged.
     */
    private static String extractJsonObject(String str) {
        int i1 = str.indexOf('{');
        if (i1 >= 0) {
            int i2 = str.lastIndexOf('}');
            if (i2 > 0) {
                str = str.substring(i1, i2 + 1);
            }
        }

        return str;
    }

    /**
     * Needs a JSON object whose "s" is "o"; "t" is in seconds, so t = 1500 gives serverTime
     * 1,500,000. Malformed JSON returns false without a log entry, while a missing key is logged.
     */
    private boolean parseServerTime(String respJson) {
        respJson = extractJsonObject(respJson);

        JSONObject jsonObject;

        try {
            jsonObject = new JSONObject(respJson);
        } catch (JSONException e) {
            return false;
        }

        try {
            if (serverTime == 0) {
                if ("o".equals(jsonObject.getString("s"))) {
                    // 成功
                    serverTime = jsonObject.getLong("t") * 1000;
                    elapsedRealTime = SystemClock.elapsedRealtime();
                }
            }
        } catch (Exception e) {
            MokaLog.logException(TAG, e);
        }

        return serverTime != 0;
    }

    private void notifyTimeChanged() {
        Uri uri = null;
        if (serverTime != 0 && elapsedRealTime != 0) {
            uri = TimeProviderUri.getAuthorityUri(context).buildUpon().appendPath(String.valueOf(serverTime)).appendPath(String.valueOf(elapsedRealTime)).build();
        }

        MokaLog.logFormat(TAG, "callback() serverTime=%d elapsedRealTime=%d uri=%s", serverTime, elapsedRealTime, uri);

        if (uri != null) {
            context.getContentResolver().notifyChange(uri, null);
        }
    }
}
