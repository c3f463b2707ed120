/*
 * Picks which server address requests go to, cycling through three modes: domain, fixed IP, and a
 * list fetched from the NAC server. A fetched list is handed to a ServerSelector and forces the
 * list mode. Reports from onRequestFinish and onFinishCount decide when to move to the next
 * server. Connectivity events clear selector failures and refetch the list. Shared state is
 * changed under the NACManager.class lock.
 */
package com.tencent.qqlive.route;

import com.tencent.qqlive.route.jce.ServerInfo;
import com.tencent.qqlive.utils.NetworkMonitor;
import com.tencent.qqlive.utils.ReceiverRegistry;
import com.tencent.qqlive.utils.StringUtils;

/**
 * 服务器管理类
 */
public class NACManager {
    /**
     * Volatile so the double-checked creation in getInstance publishes a fully built object.
     */
    private static volatile NACManager instance;
    /**
     * Created lazily on the first requestServerList call, under the class lock.
     */
    private ServerListModel serverListModel;

    /**
     * The int values are what getStateValue returns and what ProtocolManager passes into each
     * NetworkTask.
     */
    public enum NACState {
        /**
         * 使用域名连接状态
         */
        DOMAIN(1),
        /**
         * 使用固定IP
         */
        FIX_IP(2),
        /**
         * 使用NAC服务器提供的IP列表
         */
        RC_SERVER(3);
        int value;

        NACState(int intValue) {
            this.value = intValue;
        }

        public int getValue() {
            return this.value;
        }
    }

    /**
     * Starts in DOMAIN, and the constructor points currentServer at the default host to match.
     */
    private NACState state = NACState.DOMAIN;

    /**
     * 当前服务器的切换时间
     */
    private long stateChangeTime = 0;
    /**
     * 上次请求是否成功
     */
    private boolean lastRequestSuccess = false;
    /**
     * 服务器IP黑名单最后一次计数的时间
     */
    private long lastFinishCount = 0;
    /**
     * 最后一次计数失败的IP
     */
    private String lastBlacklistAddr;

    /**
     * Both the connect and the connectivity-change callbacks forget recorded failures and refetch
     * the server list, so a new network starts from a clean list.
     */
    private ReceiverRegistry.Registrable connectivityListener = new ReceiverRegistry.Registrable() {

        @Override
        public void register(NetworkMonitor.NetworkState state) {
            RouteLog.log("NACManager", "onConnected");
            serverSelector.clearFailed();
            requestServerList();
        }

        @Override
        public void unregister(NetworkMonitor.NetworkState state) {
        }

        @Override
        public void registerPair(NetworkMonitor.NetworkState before, NetworkMonitor.NetworkState current) {
            RouteLog.log("NACManager", "onConnectivityChanged");
            serverSelector.clearFailed();
            requestServerList();
        }

    };

    /**
     * Acts only on error code 0 and a non-empty list. If the selector then has a current entry,
     * the mode is forced to RC_SERVER whatever it was. Refreshing stateChangeTime makes
     * onRequestFinish ignore results of requests timed before the switch.
     */
    private ServerListModel.ServerListListener serverListListener = new ServerListModel.ServerListListener() {

        @Override
        public void onFinish(int errorCode) {
            if (errorCode == 0) {
                synchronized (NACManager.class) {
                    if (!StringUtils.isEmpty(serverListModel.getServerList())) {
                        RouteLog.log("NACManager",
                                "RCServer List load finish  size:" + serverListModel.getServerList().size());
                        serverSelector.setServers(serverListModel.getServerList());
                        if (serverSelector.hasCurrent()) {
                            RouteLog.log("NACManager", "state force change to RC_SERVER");
                            currentServer = serverSelector.getCurrent();
                            state = NACState.RC_SERVER;
                            stateChangeTime = System.currentTimeMillis();
                        }
                    }
                }
            }
        }

    };

    /**
     * Its ip field is compared with the address reported to onRequestFinish and onFinishCount to
     * decide whether a report concerns the server now in use.
     */
    private ServerInfo currentServer;
    private ServerSelector serverSelector;

    /**
     * Registers for connectivity events at construction, so the singleton reacts to network
     * changes from its first use.
     */
    private NACManager() {
        this.currentServer = new ServerInfo(RouteManager.getDefaultHost(), 0, RouteManager.getDefaultHost());
        serverSelector = new ServerSelector();
        ReceiverRegistry.getInstance().addRegistrable(connectivityListener);
    }

    public static NACManager getInstance() {
        if (instance == null) {
            synchronized (NACManager.class) {
                if (instance == null) {
                    instance = new NACManager();
                }
            }
        }
        return instance;
    }

    /**
     * 请求服务器列表
     */
    public void requestServerList() {
        // The lock guards lazy creation of the model. Calling again while a fetch is pending makes
        // the model cancel the old request and send a new one.
        synchronized (NACManager.class) {
            if (serverListModel == null) {
                serverListModel = new ServerListModel();
                serverListModel.setListener(serverListListener);
            }
            serverListModel.requestServerList();
        }
        RouteLog.log("NACManager", "requestServerList");
    }

    /**
     * 获取当前服务器,不会切换到下一个服务器，
     * 
     * @return 当前服务器
     */
    public ServerInfo getServer() {
        // Reads currentServer without the lock, so callers get whatever server was last set, with
        // no switching.
        if (currentServer != null) {
            RouteLog.log("NACManager", "getServer curState:" + state + " Address:" + currentServer.ip);
        }
        return currentServer;
    }

    /**
     * 获取当前服务器状态
     * 
     * @return 当前服务器状态
     */
    public int getStateValue() {
        return state.getValue();
    }

    /**
     * In DOMAIN mode, acquiring first moves to the selector's current server (RC_SERVER) or to the
     * default IP (FIX_IP). In the other modes it returns the current server unchanged.
     */
    public ServerInfo acquireServer() {
        synchronized (NACManager.class) {
            if (state == NACState.DOMAIN) {
                switchToNextServer();
            }
            return getServer();
        }
    }

    /**
     * 切换到下一个服务器
     */
    private void switchToNextServer() {
        // Cycle: DOMAIN goes to RC_SERVER when the selector has a current entry, else FIX_IP.
        // RC_SERVER advances through the list and falls to FIX_IP when advance fails. FIX_IP
        // returns to DOMAIN with the default host. Callers hold the NACManager.class lock.
        if (state == NACState.DOMAIN) {
            if (serverSelector.hasCurrent()) {
                currentServer = serverSelector.getCurrent();
                state = NACState.RC_SERVER;
            } else {
                currentServer = new ServerInfo(RouteManager.getDefaultIp(), 0, RouteManager.getDefaultHost());
                state = NACState.FIX_IP;
            }
        } else if (state == NACState.RC_SERVER) {
            if (serverSelector.advance()) {
                currentServer = serverSelector.getCurrent();
            } else {
                currentServer = new ServerInfo(RouteManager.getDefaultIp(), 0, RouteManager.getDefaultHost());
                state = NACState.FIX_IP;
            }
        } else if (state == NACState.FIX_IP) {
            currentServer = new ServerInfo(RouteManager.getDefaultHost(), 0, RouteManager.getDefaultHost());
            state = NACState.DOMAIN;
        }
        // Stamped on every switch so that request results timed at or before this moment are not
        // charged to the new server.
        stateChangeTime = System.currentTimeMillis();
        if (currentServer != null) {
            RouteLog.log("NACManager", "nextServer curState:" + state + " server:" + currentServer.ip);
        }
    }

    // 记录网络请求完成事件
    public void onRequestFinish(long time, String stat_ip, boolean success) {
        RouteLog.log("NACManager", "onRequestFinish suc:" + success + " " + stat_ip);

        synchronized (NACManager.class) {
            // Only a report timed after the last switch and naming the current server's address
            // can trigger a switch. Older or other-address reports only update lastRequestSuccess
            // below.
            if (time > stateChangeTime && currentServer != null && stat_ip.equals(currentServer.ip)) {
                // Examples: success then failure switches once. Failure then failure switches
                // again. Failure then success outside RC_SERVER refetches the list, giving the NAC
                // list another chance.
                if (lastRequestSuccess) {
                    if (!success) {
                        switchToNextServer();
                    }
                } else {
                    if (success) {
                        if (state != NACState.RC_SERVER) {
                            requestServerList();
                        }
                    } else {
                        switchToNextServer();
                    }
                }
            }
            // Updated for every report, including ignored ones, so the next report is judged
            // against the most recent outcome.
            lastRequestSuccess = success;
        }
    }

    // 记录接口级错误事件
    public void onFinishCount(long time, String stat_ip, boolean success) {
        // Failure counting and success recording are skipped entirely while routing is disabled.
        if (!RouteManager.isEnabled()) {
            return;
        }
        synchronized (NACManager.class) {
            if (success) {
                serverSelector.recordSuccess(stat_ip);
            } else {
                // A failure counts only if it is later than the last counted one and from a
                // different address. For example, failures from A, A, then B count A once and then
                // B; the second A is dropped.
                boolean needCount = time > lastFinishCount && !stat_ip.equals(lastBlacklistAddr);
                RouteLog.log("NACManager", "finishCount addr:" + stat_ip + " needCount:" + needCount);
                if (needCount) {
                    boolean blackList = serverSelector.recordFailure(stat_ip);
                    lastBlacklistAddr = stat_ip;
                    lastFinishCount = time;
                    // Switching happens only when the selector says this failure blacklisted the
                    // address and that address is the server now in use.
                    if (blackList && currentServer != null && stat_ip.equals(currentServer.ip)) {
                        RouteLog.log("NACManager", "blacklist update do next server");
                        switchToNextServer();
                    }
                }
            }
        }
    }
}
