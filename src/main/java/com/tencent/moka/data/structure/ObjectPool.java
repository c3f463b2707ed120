/*
 * Holds a lazily created, process-wide pool of objects kept in per-key deques, and starts a
 * low-priority background thread that runs its own Looper and message loop. That loop pulls
 * messages from the thread's queue by reflection and dispatches only those aimed at a
 * CacheHandler, recycling each one afterwards. obtain builds a key from type and name and takes
 * the first pooled object under the instance lock. clearViewRootRunQueues reaches by reflection
 * into the background thread's thread-local table to drop view-root run queues, and
 * RunThenClearViewRootQueues runs a task and then triggers that clearing.
 */
package com.tencent.moka.data.structure;

import android.os.Binder;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.MessageQueue;
import android.text.TextUtils;

import com.tencent.moka.config2.FeatureFlags;
import com.tencent.moka.utils.MokaLog;
import com.tencent.qqlive.utils.AppContext;
import com.tencent.qqlive.utils.ReflectUtils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Deque;
import java.util.HashMap;
import java.util.Map;

public class ObjectPool {

    /**
     * Volatile so that the double-checked locking in getInstance never hands out a partly
     * constructed pool.
     */
    private static volatile ObjectPool sInstance;

    private final Handler handler;

    /**
     * Keys come from makeKey; obtain reads this map only inside its synchronized body.
     */
    private final Map<String, Deque<Object>> pools = new HashMap<>();
    /**
     * Started in the constructor, so creating the singleton also spawns this thread.
     */
    private CacheThread cacheThread = new CacheThread("QQLiveCacheThread", Thread.MIN_PRIORITY);

    private ObjectPool() {
        cacheThread.start();
        handler = new Handler(Looper.getMainLooper());
    }

    public static ObjectPool getInstance() {
        // The outer check skips locking once the pool exists; the inner check stops two threads
        // that both saw null from building two pools.
        if (sInstance == null) {
            synchronized (ObjectPool.class) {
                if (sInstance == null) {
                    sInstance = new ObjectPool();
                }
            }
        }

        return sInstance;
    }

    public enum Type {
        Fragment,
        View,
    }

    private static class CacheThread extends Thread {
        private CacheHandler handler;

        public CacheThread(String name, int priority) {
            super(name);
            setPriority(priority);
        }

        @Override
        public void run() {
            Looper.prepare();
            // The handler is created after Looper.prepare so that it binds to this thread's
            // looper; notifyAll then wakes any thread waiting on this thread's monitor for it.
            handler = new CacheHandler();
            synchronized (this) {
                this.notifyAll();
            }
            Looper looper = Looper.myLooper();
            if (looper == null) {
                throw new RuntimeException(
                        "No Looper; Looper.prepare() wasn't called on this thread.");
            }

            final MessageQueue queue = getQueue(looper);
            // If the queue can't be reached, run returns and the thread ends without looping.
            if (null == queue) {
                return;
            }

            Binder.clearCallingIdentity();
            Binder.clearCallingIdentity();

            Message msg;

            // Own message loop: only messages aimed at a CacheHandler are dispatched
            for (;;) {
                // A failed reflective call also yields null, which ends the loop.
                msg = nextMessage(queue); // might block
                if (msg == null) {
                    // No message indicates that the message queue is quitting.
                    return;
                }

                Handler target = msg.getTarget();
                // Messages for other handlers on this looper are still taken off the queue, but
                // they are not dispatched.
                if (target instanceof CacheHandler) {
                    target.dispatchMessage(msg);
                }

                Binder.clearCallingIdentity();

                try {
                    // Any error from recycling is swallowed so that one message can't end the
                    // loop.
                    if (!AppContext.shouldSkipRecycle()) {
                        msg.recycle();
                    }
                }
                catch (Throwable ignored) {
                }
            }
        }

        private MessageQueue getQueue(final Looper looper) {

            MessageQueue queue = null;
            try {
                // getMethod sees only public methods; any reflection failure leaves the queue
                // null.
                Method method = looper.getClass().getMethod("getQueue");
                queue = (MessageQueue) method.invoke(looper);
            } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
            }
            return queue;
        }

        private Message nextMessage(final MessageQueue queue) {
            Message msg = null;
            try {
                // Looks up "next" with no parameters.
                Method method = ReflectUtils.findMethod(queue, "next", null);
                msg = (Message) (method.invoke(queue));
            } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
            }
            return msg;
        }
    }


    private static class CacheHandler extends Handler {
    }


    private static class RunThenClearViewRootQueues implements Runnable {
        Runnable runnable;
        ObjectPool pool;

        @Override
        public void run() {
            runnable.run();
            pool.clearViewRootRunQueues();
        }
    }

    /**
     * For example, View with "card" gives "View_card"; a null type gives the name itself, or ""
     * when the name is null.
     */
    private String makeKey(Type type, String uniqueName) {
        String key;
        if (null == type) {
            key = uniqueName == null ? "" : uniqueName;
        } else {
            key = type.toString() + "_" + uniqueName;
        }
        return key;
    }

    /**
     * 清除 viewRoot 中的队列
     */
    final void clearViewRootRunQueues() {
        try {
            // Entries of the background thread's thread-local table that are ViewRootImpl run
            // queues are set to null. Any failure, such as a missing field or class, is caught and
            // logged only in debug builds.
            Object threadLocalVal = ReflectUtils.getField(Thread.class,
                    "localValues", cacheThread);
            Object table = ReflectUtils.getFieldByClassName("java.lang.ThreadLocal$Values",
                    "table", threadLocalVal);
            Class<?> runQueueClz = Class.forName("android.view.ViewRootImpl$RunQueue");
            if (null != runQueueClz && table instanceof Object[]) {
                Object[] objs = (Object[]) table;
                for (int i = 0, j = objs.length; i < j; ++i) {
                    if (runQueueClz.isInstance(objs[i])) {
                        objs[i] = null;
                    }
                }
            }
        } catch (Throwable t) {
            if (FeatureFlags.isDebug()) {
                MokaLog.logException("ObjectPoll", t);
            }
        }
    }

    synchronized public Object obtain(Type type, String uniqueName) {
        // A null type or an empty name returns null without touching the map.
        if (null == type || TextUtils.isEmpty(uniqueName))
            return null;

        Deque<Object> objs = pools.get(makeKey(type, uniqueName));
        // pollFirst removes the object, so each pooled object is handed out once; a missing or
        // empty deque gives null.
        Object obj = null == objs ? null : objs.pollFirst();

        return obj;
    }
}
