/*
 * Runs one send loop per named queue, with a single running slot. getTaskQueue builds each queue
 * once, and that queue reads the configs and app context at that moment, loads its stored tasks
 * and posts sendNext. addTask appends, stores and posts sendNext as well. sendNext claims the
 * running slot for the first task not marked failed, lets listeners drop it, and then send hands
 * it to ProtocolManager. onSent either schedules a retry or finishes the task and calls sendNext
 * again, and cancel frees the slot when it removes the running task. Because of this,
 * setAppContext and setQueueConfigs must be called before a queue is first requested.
 */
package com.tencent.qqlive.taskqueue;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;
import com.tencent.qqlive.route.ProtocolListener;
import com.tencent.qqlive.route.ProtocolManager;
import com.tencent.qqlive.route.ProtocolPackage;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Named, persistent queues of JCE requests. Each task is stored under files/taskqueue/<queue>/,
 * sent through ProtocolManager one at a time in queue order, retried after a transport error until
 * the queue's timeout has passed since its first send, and dropped when older than the queue's
 * expiry. A task that still fails stays stored, unsent, until it is removed or the queue is loaded
 * again; one that the server refuses (an error code in its answer) fails at once and stays queued,
 * unstored, until it is removed. The timeout and expiry come from setQueueConfigs (QueueConfig.timeout and QueueConfig.expiry).
 * Listeners are held weakly per type and called on the main thread.
 */
public class TaskQueueManager {
    /**
     * Added is posted from addTask, succeeded and failed come from onSent, and canceled comes from
     * cancel.
     */
    public static final int REASON_ADDED = 10001;
    public static final int REASON_SUCCEEDED = 10002;
    public static final int REASON_FAILED = 10005;
    public static final int REASON_CANCELED = 10006;

    /**
     * States are kept only in memory: a task read back by load starts at STATE_WAITING, the field
     * default, even if it had failed before.
     */
    public static final int STATE_WAITING = 0;
    public static final int STATE_SENDING = 1;
    public static final int STATE_SUCCEEDED = 2;
    public static final int STATE_FAILED = 3;

    /**
     * Upper bound in milliseconds on the wait before resending after a transport error; the wait
     * is cut to whatever time is left before the task's deadline.
     */
    static final long RETRY_INTERVAL = 10 * 1000;

    private static final Map<String, PtsQueue> queues = new HashMap<>();

    /**
     * The first call for a name builds the queue, so configs or a context set later never reach
     * it; later calls return the same object.
     */
    public static synchronized PtsQueue getTaskQueue(String name) {
        PtsQueue queue = queues.get(name);
        if (queue == null) {
            queue = new PtsQueue(name);
            queues.put(name, queue);
        }
        return queue;
    }

    /**
     * Random UUID strings keep seqs apart, and both removeTask and the stored file name depend on
     * the seq.
     */
    public static String generateSeq() {
        return UUID.randomUUID().toString();
    }

    public static String createSeq() {
        return generateSeq();
    }

    /**
     * Only type, seq, createTime, request and extraData are written to disk; the other fields
     * start fresh on load.
     */
    public static class TaskInfo {
        public String type;
        public JceStruct request;
        public String seq;
        public int state;
        /**
         * Wall-clock milliseconds, used for the expiry check in load and as the file name prefix
         * that keeps stored tasks in order.
         */
        public long createTime;
        public boolean needRemove;
        public boolean finished;
        public byte[] extraData;
        /**
         * Monotonic time when retries stop; it is set once, when the task leaves STATE_WAITING, so
         * retries do not extend it.
         */
        long deadline;
        /**
         * Id of the latest send of this task, which cancel passes to ProtocolManager to abort the
         * request in flight.
         */
        int requestId;
    }

    /**
     * Built fresh from the task's seq and extraData for each round of listener calls, and shared
     * by all listeners in that round.
     */
    public static class TaskResult {
        public String seq;
        public byte[] extraData;

        public TaskResult(String seq, byte[] extraData) {
            this.seq = seq;
            this.extraData = extraData;
        }
    }

    public interface IOnTaskFinish {
        /** Called before a task is sent; returning true takes the task out of the queue unsent. */
        boolean onTaskPreprocess(String seq, JceStruct request, TaskResult result);

        /**
         * Called once per task, when it moves from waiting to sending, and not on retries; this
         * queue passes errCode 0.
         */
        void onTaskStart(int errCode, String type, String seq, JceStruct request);

        /**
         * errCode here is the transport code, so an answer the server refused arrives with errCode
         * 0 and a response; the refused code goes to onTaskQueueChanged.
         */
        boolean onTaskFinish(int errCode, JceStruct request, JceStruct response, TaskResult result);

        void onTaskQueueChanged(int errCode, int reason, TaskInfo taskInfo);
    }

    /**
     * No-op defaults that never intercept, so a subclass overrides only what it needs.
     */
    public static abstract class SimpleTaskListener implements IOnTaskFinish {
        @Override
        public boolean onTaskPreprocess(String seq, JceStruct request, TaskResult result) {
            return false;
        }

        @Override
        public void onTaskStart(int errCode, String type, String seq, JceStruct request) {
        }

        @Override
        public boolean onTaskFinish(int errCode, JceStruct request, JceStruct response, TaskResult result) {
            return false;
        }

        @Override
        public void onTaskQueueChanged(int errCode, int reason, TaskInfo taskInfo) {
        }
    }

    /** The same listener under its other method names. */
    public interface TaskListener extends IOnTaskFinish {
        boolean onTaskFinished(int errCode, JceStruct request, JceStruct response, TaskResult result);

        void onTaskEvent(int errCode, String type, String seq, JceStruct request);

        boolean onTaskIntercept(String seq, JceStruct request, TaskResult result);

        void onTaskProgress(int errCode, int reason, TaskInfo taskInfo);

        /**
         * These defaults forward each IOnTaskFinish call to its renamed counterpart, so
         * implementers supply only the four renamed methods.
         */
        @Override
        default boolean onTaskPreprocess(String seq, JceStruct request, TaskResult result) {
            return onTaskIntercept(seq, request, result);
        }

        @Override
        default void onTaskStart(int errCode, String type, String seq, JceStruct request) {
            onTaskEvent(errCode, type, seq, request);
        }

        @Override
        default boolean onTaskFinish(int errCode, JceStruct request, JceStruct response, TaskResult result) {
            return onTaskFinished(errCode, request, response, result);
        }

        @Override
        default void onTaskQueueChanged(int errCode, int reason, TaskInfo taskInfo) {
            onTaskProgress(errCode, reason, taskInfo);
        }
    }

    /**
     * tasks holds the queue in order, failed tasks included; running is the one task being sent or
     * waiting to retry, or null when idle; both are guarded by this queue's monitor.
     */
    public static class TaskQueue {
        /**
         * Stays 0 when no config key matches the name, which puts the deadline at the first send,
         * so a transport error fails the task with no retry.
         */
        private long timeout;
        /**
         * Checked only in load against wall-clock age; a value of 0 or less keeps stored tasks
         * forever.
         */
        private long expiry;
        /**
         * Null when no app context was set, and then save, delete and load do nothing and the
         * queue lives only in memory.
         */
        private final File dir;
        private final List<TaskInfo> tasks = new ArrayList<>();
        /**
         * Listeners are held weakly per task type, so a listener that nothing else references can
         * vanish and stop receiving calls.
         */
        private final Map<String, List<WeakReference<IOnTaskFinish>>> listeners = new HashMap<>();
        /**
         * sendNext, results, retries and change notices all run on this main-thread handler, so
         * listener calls do not overlap.
         */
        private final Handler handler = new Handler(Looper.getMainLooper());
        private TaskInfo running;
        /**
         * Posted rather than called, so callers on any thread get sendNext on the main thread;
         * extra posts do no harm because sendNext returns while a task is running.
         */
        private final Runnable sendNextRunnable = new Runnable() {
            @Override
            public void run() {
                sendNext();
            }
        };

        TaskQueue(String name) {
            // The loop does not stop at a match, so the last config with a matching key wins.
            for (QueueConfig config : getQueueConfigs()) {
                if (name.equals(config.key)) {
                    timeout = config.timeout;
                    expiry = config.expiry;
                }
            }
            Context context = getAppContext();
            dir = context == null ? null : new File(context.getFilesDir(), "taskqueue/" + name);
            // Loading happens before the queue is returned, so stored tasks go ahead of any task
            // added afterwards.
            load();
            handler.post(sendNextRunnable);
        }

        /**
         * Registering the same listener again for a type is ignored, by identity; one listener may
         * hold entries under several types.
         */
        public void register(String type, IOnTaskFinish listener) {
            synchronized (listeners) {
                List<WeakReference<IOnTaskFinish>> list = listeners.get(type);
                if (list == null) {
                    list = new ArrayList<>();
                    listeners.put(type, list);
                }
                for (WeakReference<IOnTaskFinish> ref : list) {
                    if (ref.get() == listener) {
                        return;
                    }
                }
                list.add(new WeakReference<>(listener));
            }
        }

        public void registerListener(String type, IOnTaskFinish listener) {
            register(type, listener);
        }

        /**
         * The task is appended and a store is attempted under the queue lock before the added
         * notice and sendNext are posted.
         */
        public void addTask(String type, String seq, JceStruct request, Object key, byte[] extraData) {
            TaskInfo task = new TaskInfo();
            task.type = type;
            task.seq = seq;
            task.request = request;
            task.extraData = extraData;
            task.createTime = System.currentTimeMillis();
            synchronized (this) {
                tasks.add(task);
                save(task);
            }
            notifyChanged(0, REASON_ADDED, task);
            handler.post(sendNextRunnable);
        }

        /**
         * Every task with this seq is removed, whatever its state, and a null seq matches none;
         * cancel rechecks each one, since it may have finished after collection.
         */
        public void removeTask(String seq) {
            List<TaskInfo> removed = new ArrayList<>();
            synchronized (this) {
                for (TaskInfo task : tasks) {
                    if (task.seq != null && task.seq.equals(seq)) {
                        removed.add(task);
                    }
                }
            }
            cancel(removed);
        }

        synchronized List<TaskInfo> getTasks() {
            return new ArrayList<>(tasks);
        }

        /** Takes the tasks out of the queue and its store and reports them as canceled. */
        protected void cancel(List<TaskInfo> removed) {
            for (TaskInfo task : removed) {
                synchronized (this) {
                    // A task already gone, for example finished or canceled by another call, is
                    // skipped and gets no canceled notice.
                    if (!tasks.remove(task)) {
                        continue;
                    }
                    delete(task);
                    // Freeing the slot lets the posted sendNext start the next task, and onSent
                    // drops any answer to the aborted request because the task is no longer
                    // running.
                    if (task == running) {
                        ProtocolManager.getInstance().cancelRequest(task.requestId);
                        running = null;
                    }
                }
                task.needRemove = true;
                task.finished = true;
                notifyChanged(0, REASON_CANCELED, task);
            }
            handler.post(sendNextRunnable);
        }

        private void sendNext() {
            TaskInfo next = null;
            synchronized (this) {
                // Picks the first task in queue order that is not STATE_FAILED. For example, with
                // a failed A ahead of a waiting B, B is sent.
                for (TaskInfo task : tasks) {
                    if (next == null && task.state != STATE_FAILED) {
                        next = task;
                    }
                }
                // A call made while a task is in flight or waiting to retry returns here without
                // doing anything.
                if (running != null || next == null) {
                    return;
                }
                // The slot is claimed under the lock, but preprocessing and sending run outside
                // it, so listeners may call back into the queue.
                running = next;
            }
            final TaskInfo task = next;
            TaskResult result = new TaskResult(task.seq, task.extraData);
            for (IOnTaskFinish l : listenersOf(task.type)) {
                // A single listener returning true cancels the task, reported as REASON_CANCELED,
                // and the remaining listeners are not asked.
                if (l.onTaskPreprocess(task.seq, task.request, result)) {
                    cancel(Collections.singletonList(task));
                    return;
                }
            }
            // Only a waiting task gets a deadline and onTaskStart, so a task already in
            // STATE_SENDING keeps its original deadline.
            if (task.state == STATE_WAITING) {
                task.deadline = SystemClock.elapsedRealtime() + timeout;
                task.state = STATE_SENDING;
                for (IOnTaskFinish l : listenersOf(task.type)) {
                    l.onTaskStart(0, task.type, task.seq, task.request);
                }
            }
            send(task);
        }

        private void send(final TaskInfo task) {
            // Each attempt gets a fresh id, so cancel aborts the latest one.
            task.requestId = ProtocolManager.nextRequestId();
            int ret = ProtocolManager.getInstance().sendRequest(task.requestId, task.request,
                    new ProtocolListener() {
                        @Override
                        public void onResult(int requestId, final int errCode, JceStruct request,
                                final JceStruct response) {
                            // Posting moves onSent onto the handler's thread, whatever thread
                            // ProtocolManager answers on.
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    onSent(task, errCode, response);
                                }
                            });
                        }
                    });
            // A negative return goes through onSent at once as errCode -802, so it takes the same
            // retry path as a transport error.
            if (ret < 0) {
                onSent(task, -802, null);
            }
        }

        private void onSent(final TaskInfo task, int errCode, JceStruct response) {
            // an answer with an error code fails the task unretried; it stays queued, so a tap can drop it
            int code = errCode != 0 || response == null ? errCode : ProtocolPackage.getErrCodeFromObject(response);
            synchronized (this) {
                // An answer for a task that was canceled is dropped here.
                if (task != running) {
                    return;
                }
                // Example with a 30 s timeout: a failure at 12 s leaves 18 s, so the resend waits
                // 10 s; a failure at 26 s waits 4 s; a failure at 31 s fails the task.
                long left = task.deadline - SystemClock.elapsedRealtime();
                if (errCode != 0 && left > 0) {
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            synchronized (TaskQueue.this) {
                                // Checked again after the delay, because the task may have been
                                // canceled while waiting.
                                if (task != running) {
                                    return;
                                }
                            }
                            send(task);
                        }
                    }, Math.min(RETRY_INTERVAL, left));
                    return;
                }
                // A failed task stays queued and stored, unsent, until it is removed; a restart
                // loads it as waiting and sends it again.
                if (errCode == 0) {
                    // The file is deleted only when the request reached the server; after a
                    // transport failure it is kept for the next load.
                    delete(task);
                }
                // Only success takes the task out; a failed task keeps its place, and sendNext
                // passes over it as STATE_FAILED.
                if (code == 0) {
                    tasks.remove(task);
                }
                // The slot is freed before the listener calls, so a listener that adds or removes
                // tasks sees an idle queue.
                running = null;
            }
            task.finished = true;
            task.state = code == 0 ? STATE_SUCCEEDED : STATE_FAILED;
            // Called directly because onSent already runs on the handler thread; queue-changed
            // calls come before onTaskFinish.
            for (IOnTaskFinish l : listenersOf(task.type)) {
                l.onTaskQueueChanged(code, code == 0 ? REASON_SUCCEEDED : REASON_FAILED, task);
            }
            TaskResult result = new TaskResult(task.seq, task.extraData);
            for (IOnTaskFinish l : listenersOf(task.type)) {
                l.onTaskFinish(errCode, task.request, response, result);
            }
            sendNext();
        }

        /**
         * Posted so listeners run on the main thread even when addTask or cancel is called from
         * another thread.
         */
        private void notifyChanged(final int errCode, final int reason, final TaskInfo task) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    for (IOnTaskFinish l : listenersOf(task.type)) {
                        l.onTaskQueueChanged(errCode, reason, task);
                    }
                }
            });
        }

        /**
         * Returns a snapshot so listeners may register others while being called; cleared
         * references are pruned along the way.
         */
        private List<IOnTaskFinish> listenersOf(String type) {
            List<IOnTaskFinish> result = new ArrayList<>();
            synchronized (listeners) {
                List<WeakReference<IOnTaskFinish>> list = listeners.get(type);
                if (list != null) {
                    for (Iterator<WeakReference<IOnTaskFinish>> it = list.iterator(); it.hasNext(); ) {
                        IOnTaskFinish l = it.next().get();
                        if (l == null) {
                            it.remove();
                        } else {
                            result.add(l);
                        }
                    }
                }
            }
            return result;
        }

        private void save(TaskInfo task) {
            // With no directory, or one that can't be made, the task stays in memory only and no
            // error is raised.
            if (dir == null || (!dir.isDirectory() && !dir.mkdirs())) {
                return;
            }
            // This encoding must match the one set in load, or stored strings would decode
            // differently.
            JceOutputStream jce = new JceOutputStream();
            jce.setServerEncoding("UTF-8");
            task.request.writeTo(jce);
            byte[] body = jce.toByteArray();
            // load must read this record in the same order: type, seq, createTime, request class
            // name, body length and body, then extra length (-1 for null) and the extra bytes.
            try (DataOutputStream out = new DataOutputStream(
                    new FileOutputStream(new File(dir, fileName(task))))) {
                out.writeUTF(task.type);
                out.writeUTF(task.seq);
                out.writeLong(task.createTime);
                out.writeUTF(task.request.getClass().getName());
                out.writeInt(body.length);
                out.write(body);
                out.writeInt(task.extraData == null ? -1 : task.extraData.length);
                if (task.extraData != null) {
                    out.write(task.extraData);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        /**
         * Builds the same name as save, so createTime and seq must not change while the task is
         * stored.
         */
        private void delete(TaskInfo task) {
            if (dir != null) {
                new File(dir, fileName(task)).delete();
            }
        }

        private static String fileName(TaskInfo task) {
            // Example: createTime 1000 and a seq hashing to 255 give the name "1000_ff".
            return task.createTime + "_" + Integer.toHexString(task.seq.hashCode());
        }

        /** Reads the stored tasks in the order they were added, deleting expired or broken ones. */
        private void load() {
            File[] files = dir == null ? null : dir.listFiles();
            if (files == null) {
                return;
            }
            // Sorting compares path text, which gives creation order when the millisecond prefixes
            // have the same number of digits.
            Arrays.sort(files);
            for (File file : files) {
                TaskInfo task = new TaskInfo();
                try (DataInputStream in = new DataInputStream(new FileInputStream(file))) {
                    task.type = in.readUTF();
                    task.seq = in.readUTF();
                    task.createTime = in.readLong();
                    // The request class needs a public no-argument constructor; a failure here or
                    // later in the record drops the whole file.
                    task.request = (JceStruct) Class.forName(in.readUTF()).newInstance();
                    byte[] body = new byte[in.readInt()];
                    in.readFully(body);
                    JceInputStream jce = new JceInputStream(body);
                    jce.setServerEncoding("UTF-8");
                    task.request.readFrom(jce);
                    // A length of -1 keeps extraData null and 0 gives an empty array, so null and
                    // empty stay distinct across a restart.
                    int extraLength = in.readInt();
                    if (extraLength >= 0) {
                        task.extraData = new byte[extraLength];
                        in.readFully(task.extraData);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    task = null;
                }
                // Example: with an expiry of 86400000, a task created 90000000 ms ago is deleted,
                // while an expiry of 0 keeps it; ages use the wall clock.
                if (task == null || (expiry > 0
                        && System.currentTimeMillis() - task.createTime > expiry)) {
                    file.delete();
                } else {
                    tasks.add(task);
                }
            }
        }
    }

    /** The persistent queue handed out by getTaskQueue. */
    public static class PtsQueue extends TaskQueue {
        PtsQueue(String name) {
            super(name);
        }

        /** Cancels every queued task with this seq or whose request carries this dataKey. */
        public void removeFeed(String dataKey) {
            List<TaskInfo> removed = new ArrayList<>();
            for (TaskInfo task : getTasks()) {
                try {
                    // Matches on the seq or on a public dataKey field read by reflection, which
                    // getField also finds when inherited; a null dataKey matches nothing.
                    if (dataKey != null && (dataKey.equals(task.seq) || dataKey.equals(
                            task.request.getClass().getField("dataKey").get(task.request)))) {
                        removed.add(task);
                    }
                } catch (ReflectiveOperationException e) {
                    // a request without a dataKey belongs to no feed
                }
            }
            // Uses the same cancel path as removeTask, so a running match is aborted.
            cancel(removed);
        }
    }

    /*
     * Holds a process-wide list of queue configs together with the application context.
     */
    public static class QueueConfig {
        /**
         * Compared with the queue name in the TaskQueue constructor.
         */
        String key;
        boolean background;
        int type;
        /**
         * Milliseconds after a task's first send during which transport errors are retried.
         */
        int timeout;
        long expiry;

        public QueueConfig(String key, boolean background, int type, int timeout, long expiry) {
            this.key = key;
            this.background = background;
            this.type = type;
            this.timeout = timeout;
            this.expiry = expiry;
        }
    }

    @SuppressLint("StaticFieldLeak")
    private static Context appContext;

    public static void setAppContext(Context context) {
        appContext = context;
    }

    static Context getAppContext() {
        return appContext;
    }

    private static List<QueueConfig> queueConfigs = new ArrayList<>();

    /**
     * A null argument leaves the list as it is, and an empty collection clears it. The items are
     * copied in, so the caller's collection is not kept.
     */
    public synchronized static void setQueueConfigs(final Collection<QueueConfig> configs) {
        if (configs != null) {
            queueConfigs.clear();
            queueConfigs.addAll(configs);
        }
    }

    /**
     * Returns a copy so callers can iterate without holding the lock. The QueueConfig objects
     * themselves are shared, not copied.
     */
    static synchronized List<QueueConfig> getQueueConfigs() {
        List<QueueConfig> list = new ArrayList<>();
        list.addAll(queueConfigs);
        return list;
    }
}
