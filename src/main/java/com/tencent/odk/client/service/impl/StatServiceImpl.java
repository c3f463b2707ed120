/*
 * Turns the public stats calls into events and sends them. The single instance's constructor reads
 * or creates the mid on the worker thread. Session ids come from the timing of onResume and
 * onPause, and page and timed-event durations come from stored start times. Every event passes
 * through queue, which trims the queue, decides whether to send, and hands flush to the worker.
 * The two queues are each guarded by their own monitor; the session and page fields are guarded by
 * the instance monitor.
 */
package com.tencent.odk.client.service.impl;

import android.content.Context;
import android.util.Log;

import com.tencent.odk.StatAccount;
import com.tencent.odk.StatAppMonitor;
import com.tencent.odk.StatConfig;
import com.tencent.odk.StatGameUser;
import com.tencent.odk.client.repository.AppInfoRepository;
import com.tencent.odk.client.repository.ReportStrategyRepository;
import com.tencent.odk.client.repository.TimedEventStore;
import com.tencent.odk.client.repository.TimedKvEventStore;
import com.tencent.odk.client.repository.vo.ReportStrategy;
import com.tencent.odk.client.utils.StatLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The sending side of StatService. Each event becomes a JSON object (type "et", app key, channel,
 * mid, session, time and its own fields); stats events queue for StatConfig.getStatReportUrl() and
 * errors for getBossReportUrl(). A queue is POSTed as a JSON array on one worker thread, at once
 * (INSTANT) or once the batch count is reached (BATCH); a failed send keeps the events for the next
 * one, up to the store limit, and after the retry limit of failed sends in a row they are dropped.
 */
public class StatServiceImpl {
    /**
     * Created once from the first caller's context; contexts passed later are ignored.
     */
    private static StatServiceImpl instance;

    private final Context context;
    private final ExecutorService worker = Executors.newSingleThreadExecutor();
    private final LinkedList<JSONObject> statQueue = new LinkedList<>();
    private final LinkedList<JSONObject> errorQueue = new LinkedList<>();
    private final Map<String, Long> pages = new HashMap<>();
    private volatile boolean initCompleted;
    private long sessionId;
    private long lastPauseTime;
    private int failedSends;
    private int failedErrorSends;

    public static synchronized StatServiceImpl getInstance(Context context) {
        if (instance == null) {
            // Keeps the application context when there is one, so the singleton does not hold an
            // activity.
            instance = new StatServiceImpl(context.getApplicationContext() != null ? context.getApplicationContext() : context);
        }
        return instance;
    }

    private StatServiceImpl(final Context context) {
        this.context = context;
        // This is the first task on the single worker, so every flush queued later runs after the
        // mid is in place.
        worker.execute(new Runnable() {
            @Override
            public void run() {
                AppInfoRepository.getMid(context);
                initCompleted = true;
            }
        });
    }

    public boolean isInitCompleted() {
        return initCompleted;
    }

    public synchronized void onResume(Context context) {
        // A new session starts on the first resume (sessionId still 0) or after a pause longer
        // than the timeout. For example, with a 30000 ms timeout, a pause at 10000 and a resume at
        // 45000 give 35000 > 30000, so a new session starts.
        if (sessionId == 0 || System.currentTimeMillis() - lastPauseTime > StatConfig.getSessionTimoutMillis()) {
            startNewSession(context);
        }
    }

    public synchronized void onPause(Context context) {
        lastPauseTime = System.currentTimeMillis();
    }

    public synchronized void startNewSession(Context context) {
        // The session id is the start time in milliseconds; the "session" event is built after it
        // is set, so it carries the new id.
        sessionId = System.currentTimeMillis();
        queue(event("session"), false);
    }

    public synchronized void trackBeginPage(Context context, String pageName) {
        // A second begin for the same page replaces the stored start time, so only the latest one
        // counts.
        pages.put(pageName, System.currentTimeMillis());
    }

    public synchronized void trackEndPage(Context context, String pageName) {
        Long begin = pages.remove(pageName);
        // An end without a matching begin sends nothing.
        if (begin != null) {
            JSONObject event = event("page");
            put(event, "pi", pageName);
            put(event, "du", System.currentTimeMillis() - begin);
            queue(event, false);
        }
    }

    public void reportQQ(Context context, String qq) {
        JSONObject event = event("qq");
        put(event, "qq", qq);
        queue(event, false);
    }

    /**
     * The account object adds no fields; only the event type is sent.
     */
    public void reportAccount(Context context, StatAccount account) {
        queue(event("account"), false);
    }

    public void reportGameUser(Context context, StatGameUser account) {
        queue(event("game_user"), false);
    }

    public void reportAppMonitorStat(Context context, StatAppMonitor statAppMonitor) {
        queue(event("monitor"), false);
    }

    public void reportError(Context context, String errorInfo) {
        JSONObject event = event("error");
        put(event, "er", errorInfo);
        // true routes the event to the error queue, which is sent at once whatever the strategy.
        queue(event, true);
    }

    public void reportException(Context context, Throwable exception) {
        reportError(context, Log.getStackTraceString(exception));
    }

    public void reportCrash(Context context, Throwable ex, Thread errThread) {
        JSONObject event = event("crash");
        put(event, "er", Log.getStackTraceString(ex));
        // org.json drops the key when the value is null, so without a thread the event has no "th"
        // field.
        put(event, "th", errThread == null ? null : errThread.getName());
        queue(event, true);
    }

    public void trackBeginEvent(Context context, String eventId, String[] args, Properties props) {
        // Events with props and events without them are timed in separate stores, so trackEvent
        // finds the start time only when its props are null or non-null in the same way as at the
        // begin.
        if (props != null) {
            TimedKvEventStore.begin(eventId, System.currentTimeMillis());
        } else {
            TimedEventStore.begin(eventId, System.currentTimeMillis());
        }
    }

    /** An event begun with trackBeginEvent ends here and carries its duration. */
    public void trackEvent(Context context, String eventId, String[] args, Properties props) {
        // A missing start time (never begun, or pushed out of the store by the parallel limit)
        // gives a duration of -1, which customEvent leaves out.
        Long begin = props != null ? TimedKvEventStore.end(eventId) : TimedEventStore.end(eventId);
        queue(customEvent(eventId, args, props, begin == null ? -1 : System.currentTimeMillis() - begin), false);
    }

    public void trackTimeIntervalEvent(Context context, int intervalMs, String eventId, Properties props) {
        // The caller's interval is sent as the duration; a negative interval is left out.
        queue(customEvent(eventId, null, props, intervalMs), false);
    }

    private JSONObject customEvent(String eventId, String[] args, Properties props, long duration) {
        JSONObject event = event("ev");
        put(event, "ei", eventId);
        if (args != null) {
            JSONArray array = new JSONArray();
            for (String arg : args) {
                array.put(arg);
            }
            put(event, "ar", array);
        }
        if (props != null) {
            JSONObject kv = new JSONObject();
            // Copies only the string keys and values, including those from the properties'
            // defaults.
            for (String key : props.stringPropertyNames()) {
                put(kv, key, props.getProperty(key));
            }
            put(event, "kv", kv);
        }
        // A duration of 0 is kept; only negative values mean there is no duration.
        if (duration >= 0) {
            put(event, "du", duration);
        }
        return event;
    }

    private JSONObject event(String type) {
        JSONObject event = new JSONObject();
        put(event, "et", type);
        put(event, "ky", AppInfoRepository.getAppKey(context));
        put(event, "ch", AppInfoRepository.getInstallChannel(context));
        put(event, "cui", AppInfoRepository.getCustomUserId(context));
        put(event, "mid", AppInfoRepository.getMid(context));
        put(event, "av", StatConfig.getAppVersion());
        // Stays 0 until the first session starts.
        put(event, "si", sessionId);
        // Seconds, not milliseconds: for example, 12345678 ms becomes 12345.
        put(event, "ts", System.currentTimeMillis() / 1000);
        return event;
    }

    /**
     * A failing put is logged, and the event goes on without that field.
     */
    private static void put(JSONObject object, String key, Object value) {
        try {
            object.put(key, value);
        } catch (JSONException e) {
            StatLog.error("put " + key, e);
        }
    }

    private void queue(JSONObject event, final boolean error) {
        // With the service disabled nothing is queued, so nothing is sent later either.
        if (!StatConfig.isEnableStatService()) {
            return;
        }
        // Measures the length in characters of the serialized JSON; an event that is too long is
        // dropped whole, not shortened.
        if (event.toString().length() > StatConfig.getMaxReportEventLength()) {
            StatLog.warn("event longer than maxReportEventLength dropped");
            return;
        }
        final LinkedList<JSONObject> queue = error ? errorQueue : statQueue;
        boolean send;
        synchronized (queue) {
            queue.add(event);
            // Over the store limit, the oldest events go first; with a limit of 3 and 3 already
            // queued, adding one drops the first.
            while (queue.size() > StatConfig.getMaxStoreEventCount()) {
                queue.removeFirst();
            }
            // Decided under the lock, using the size after trimming; with BATCH and a batch count
            // of 30, the 30th queued event triggers a send.
            send = error || ReportStrategyRepository.getReportStrategy(context) == ReportStrategy.INSTANT
                    || queue.size() >= StatConfig.getMaxBatchReportCount();
        }
        if (send) {
            worker.execute(new Runnable() {
                @Override
                public void run() {
                    // Each task flushes the queue as it stands when the task runs, so of several
                    // tasks queued together, the later ones can find it empty and return early.
                    flush(queue, error ? StatConfig.getBossReportUrl() : StatConfig.getStatReportUrl());
                }
            });
        }
    }

    private void flush(LinkedList<JSONObject> queue, String url) {
        List<JSONObject> batch;
        synchronized (queue) {
            // The copy is taken under the lock so that the post runs without holding it, and
            // events can still be queued meanwhile.
            batch = new ArrayList<>(queue);
        }
        if (batch.isEmpty()) {
            return;
        }
        boolean sent = post(url, new JSONArray(batch).toString());
        synchronized (queue) {
            // The failure counter is only incremented when the send failed. The batch is removed
            // on success or when this failure reaches the retry limit; with a limit of 3, the
            // events survive two failed sends in a row and are dropped on the third.
            if (sent || (queue == errorQueue ? ++failedErrorSends : ++failedSends) >= StatConfig.getMaxSendRetryCount()) {
                // Removes only the posted events; those added while the post ran are not in the
                // batch and stay queued.
                queue.removeAll(batch);
                if (queue == errorQueue) {
                    failedErrorSends = 0;
                } else {
                    failedSends = 0;
                }
            }
        }
    }

    private static boolean post(String url, String body) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/json");
            OutputStream out = connection.getOutputStream();
            out.write(body.getBytes("UTF-8"));
            out.close();
            // Only 200 counts as sent; any other code, like any exception below, counts as a
            // failure toward the retry limit.
            int code = connection.getResponseCode();
            StatLog.info("report to " + url + ": " + code);
            return code == HttpURLConnection.HTTP_OK;
        } catch (Exception e) {
            StatLog.error("report to " + url, e);
            return false;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
