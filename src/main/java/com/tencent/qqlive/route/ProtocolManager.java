/*
 * Sends JCE requests. Each request becomes a NetworkTask aimed at the default or NAC server, is
 * stored in pendingRequests under its requestId, and runs on RouteManager's executor.
 * onRequestComplete removes the entry and forwards the result to the request's ProtocolListener.
 * cancelRequest removes the entry first, so that request's result is not delivered. Network
 * changes clear the DNS cache.
 */
package com.tencent.qqlive.route;

import android.util.SparseArray;

import com.qq.taf.jce.JceStruct;
import com.tencent.qqlive.route.jce.ResponseHead;
import com.tencent.qqlive.route.jce.ServerInfo;
import com.tencent.qqlive.utils.NetworkMonitor;
import com.tencent.qqlive.utils.ReceiverRegistry;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * 协议管理类
 */
public class ProtocolManager implements ProtocolCallback, ReceiverRegistry.Registrable {
    private static volatile ProtocolManager instance;
    /**
     * Shared by all callers, so ids are unique per process until the counter wraps.
     */
    private static final AtomicInteger requestIdSeed = new AtomicInteger();
    /**
     * Guarded by synchronizing on the map itself, because sends, cancels and completions can come
     * from different threads.
     */
    private final SparseArray<NetworkTask> pendingRequests = new SparseArray<NetworkTask>(128);

    public static ProtocolManager getInstance() {
        if (instance == null) {
            synchronized (ProtocolManager.class) {
                if (instance == null) {
                    instance = new ProtocolManager();
                } 
            }
        }
        return instance;
    }

    /**
     * 生成自增的requestId，溢出后从1重新开始
     */
    public static int nextRequestId() {
        // Loops until it hands out a positive id. The seed starts at 0, so the first call returns
        // 1. Past Integer.MAX_VALUE the increment yields MIN_VALUE, and the CAS resets the seed to
        // 1 and returns 1. If another thread moved the seed first, the CAS fails and the loop
        // retries.
        for (;;) {
            final int next = requestIdSeed.incrementAndGet();
            if (next > 0) {
                return next;
            }
            if (requestIdSeed.compareAndSet(next, 1)) {
                return 1;
            }
        }
    }

    private ProtocolManager() {
        // The registration lets registerPair clear the DNS cache whenever connectivity changes.
        ReceiverRegistry.getInstance().addRegistrable(this);
    }

    /**
     * 发送jce网络请求
     * 
     * @param requestId 请求requestId nextRequestId得到
     * @param jceStruct jce数据
     * @param tracker 结果回调
     * @return requestId，失败时为-1
     */
    public int sendRequest(int requestId, JceStruct jceStruct, ProtocolListener tracker) {
        // Uses handle -1 and the Unknown auto flag.
        return sendRequestWithFlag(requestId, -1, AutoFlag.Unknown, jceStruct, tracker);
    }

    /**
     * 发送jce网络请求
     * 
     * @param requestId 请求requestId nextRequestId得到
     * @param handle 请求handle
     * @param jceStruct jce数据
     * @param tracker 结果回调
     * @return requestId，失败时为-1
     */
    public int sendRequest(int requestId, int handle, JceStruct jceStruct, ProtocolListener tracker) {
        return sendRequestWithFlag(requestId, handle, AutoFlag.Unknown, jceStruct, tracker);
    }

    /**
     * 发送jce网络请求
     * 
     * @param requestId 请求requestId nextRequestId得到
     * @param handle 请求handle
     * @param autoFlag 请求flag是否为自动请求
     * @param jceStruct jce数据
     * @param tracker 结果回调
     * @return requestId，失败时为-1
     */
    public int sendRequestWithFlag(int requestId, int handle, AutoFlag autoFlag, JceStruct jceStruct,
            ProtocolListener tracker) {
        // A non-positive id or a null struct returns -1 with nothing queued or executed.
        if(requestId <= 0 || null == jceStruct) {
            return -1;
        }
        NetworkTask task = createRequest(requestId, jceStruct);
        task.setHandle(handle);
        task.setFlags(autoFlag.getValue());
        task.tracker = tracker;
        // The task is stored before execution so even a fast completion finds it. Reusing an id
        // that is still pending overwrites the earlier entry.
        synchronized (pendingRequests) {
            pendingRequests.put(task.getRequestId(), task);
        }
        RouteManager.getExecutor().execute(task);
        return requestId;
    }
    
    /**
     * 取消jce网络请求
     * 
     * @param requestId 请求requestId nextRequestId得到
     */
    public void cancelRequest(int requestId) {
        // The entry is removed under the lock and the task is cancelled outside it, so cancel()
        // never runs while the map is locked.
        NetworkTask task = null;
        synchronized (pendingRequests) {
            task = pendingRequests.get(requestId);
            if (task != null) {
                pendingRequests.remove(requestId);
            }
        }
        if (task != null) {
            task.cancel();
        }
    }

    /**
     * 优先使用默认服务器，没有时使用NAC的服务器
     */
    private NetworkTask createRequest(int requestId, JceStruct jceStruct) {
        // A configured default server wins and is reported as FIX_IP mode. Otherwise NAC's current
        // server and mode are used via getServer, which never switches servers.
        ServerInfo server = RouteManager.getDefaultServer();
        int nacState = NACManager.NACState.FIX_IP.getValue();
        if (server == null) {
            server = NACManager.getInstance().getServer();
            nacState = NACManager.getInstance().getStateValue();
        }
        NetworkTask task = new NetworkTask(server, requestId, nacState);
        task.setRequest(jceStruct);
        task.setListener(this);
        return task;
    }

    @Override
    public void onRequestComplete(NetworkTask task, int requestId, int errCode, Exception ex,
            JceStruct request, ResponseHead response, JceStruct content) {
        // Removing the entry means a given id is delivered at most once. An id already removed by
        // cancelRequest, or a task marked cancelled, gets no callback.
        NetworkTask realTask = null;
        synchronized (pendingRequests) {
            realTask = pendingRequests.get(requestId);
            if (realTask != null) {
                pendingRequests.remove(requestId);
            }
        }
        if (realTask != null && !task.isCancelled()) {
            ProtocolListener tracker = task.tracker;
            if (tracker != null) {
                tracker.onResult(requestId, errCode, request, content);
            }
        }
    }

    @Override
    public void register(NetworkMonitor.NetworkState connectivity) {
    }

    @Override
    public void unregister(NetworkMonitor.NetworkState connectivity) {
    }

    @Override
    public void registerPair(NetworkMonitor.NetworkState fromConnectivity,
            NetworkMonitor.NetworkState toConnectivity) {
        // Cached lookups may be wrong on the new network. Clearing also wakes any threads waiting
        // on them.
        DnsCache.clearCache();
    }

    public enum AutoFlag {
        /**
         * 未定义
         */
        Unknown(0),
        /**
         * 手动请求
         */
        Manual(1),
        /**
         * 自动请求
         */
        Auto(2);
        public final int value;
        /**
         * Cached because values() returns a new array on each call.
         */
        private static final AutoFlag[] cachedValues = values();

        private AutoFlag(int value) {
            this.value = value;
        }

        public int getValue() {
            return this.value;
        }

        /**
         * A linear scan over three items; any unmatched int, for example 5, yields Unknown.
         */
        public static AutoFlag fromValue(int value) {
            for (AutoFlag item : cachedValues) {
                if (item.value == value) {
                    return item;
                }
            }
            return AutoFlag.Unknown;
        }
    }

}
