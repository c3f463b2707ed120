/*
 * Broadcasts download events to a process-wide set of listeners held in one static CallbackList.
 * Callers register a DownloadListener2 with addListener, and each dispatch method wraps the
 * matching interface call in a Notifier that the list runs for every registered listener.
 * DownloadTask is a plain snapshot of one download handed to those calls, so listeners read its
 * public fields directly.
 */
package com.tencent.moka.gesture;

import android.util.Pair;

import com.tencent.qqlive.utils.CallbackList;

/**
 * 下载模块事件监听器.
 */
public class DownloadDispatcher {
    public interface DownloadListener2 {
        void onStateChanged(DownloadTask snapshot);
        void onProgressChanged(DownloadTask snapshot);
        void onStartAll();
        void onStopAll();
    }

    /**
     * Static, so every registration and dispatch in the process shares this one list until
     * removeListener is called.
     */
    private static CallbackList<DownloadListener2> listeners = new CallbackList<DownloadListener2>();

    public static void addListener(DownloadListener2 listener) {
        listeners.register(listener);
    }

    public static void removeListener(DownloadListener2 listener) {
        listeners.unregister(listener);
    }

    /**
     * A newly added task is reported to listeners through onStateChanged with the given snapshot.
     */
    public static void dispatchTaskAdded(final DownloadTask snapshot) {
        listeners.startNotify(new CallbackList.Notifier<DownloadListener2>() {
            @Override
            public void onNotify(DownloadListener2 l) {
                l.onStateChanged(snapshot);
            }
        });
    }

    public static void dispatchTaskRemoved(final DownloadTask snapshot) {
        listeners.startNotify(new CallbackList.Notifier<DownloadListener2>() {
            @Override
            public void onNotify(DownloadListener2 l) {
                l.onProgressChanged(snapshot);
            }
        });
    }

    public static void dispatchStartAll() {
        listeners.startNotify(new CallbackList.Notifier<DownloadListener2>() {
            @Override
            public void onNotify(DownloadListener2 l) {
                l.onStartAll();
            }
        });
    }

    public static void dispatchStopAll() {
        listeners.startNotify(new CallbackList.Notifier<DownloadListener2>() {
            @Override
            public void onNotify(DownloadListener2 l) {
                l.onStopAll();
            }
        });
    }

    public static class DownloadTask {
        public String vid;
        public String title;
        public long startTime;
        public long length;
        public int taskId;
        public String[] paths;

        /**
         * Holds one String and Long pair per segment; toString leaves this array out.
         */
        public Pair<String, Long>[] segments;

        @Override
        public String toString() {
            return "vid=" + vid + " title=" + title + " startTime=" + startTime + " length=" + length + " paths=" + paths + " taskId=" + taskId;
        }
    }
}
