package com.tencent.qqlive.route;

import com.tencent.qqlive.route.jce.ServerInfo;

import java.util.ArrayList;

public class ServerSelector {
    private ArrayList<String> ipFilters;
    private volatile int index = 0;
    private ServerInfo current = null;
    private ArrayList<ServerInfo> servers = new ArrayList<ServerInfo>();

    private void selectFirst() {
        index = findAvailable(0);
        if (index < servers.size())
            current = servers.get(index);
        else
            current = null;
    }


    public ServerInfo getCurrent() {
        return current;
    }

    public boolean hasCurrent() {
        if(current == null) {
            selectFirst();
        }

        return current != null;
    }

    public boolean advance() {
        synchronized (this) {
            index++;
        }

        index = findAvailable(index);

        if (index >= servers.size()) {
            selectFirst();
            return false;
        }
        current = servers.get(index);

        return true;
    }

    private int findAvailable(int from) {
        int pos = Integer.MAX_VALUE;
        if (from < 0)
            from = 0;

        for (int i = from, n = servers.size(); i < n; i++) {
            if (!isFailed(servers.get(i).ip)) {
                pos = i;
                break;
            }
        }
        return pos;
    }

    public void setServers(ArrayList<ServerInfo> array) {
        servers.clear();
        if (array != null && array.size() > 0)
            servers.addAll(array);
        selectFirst();
    }

    private boolean isFailed(String ip) {
        if (ipFilters != null) {
            for (int i = ipFilters.size() - 1; i >= 0; i--) {
                if (ipFilters.get(i).equals(ip)) {
                    return true;
                }
            }
        }
        return false;
    }

    private synchronized void markFailed(String ip) {
        if (ipFilters == null) {
            ipFilters = new ArrayList<String>();
        }
        if (!isFailed(ip)) {
            ipFilters.add(ip);
        }
    }

    public synchronized void clearFailed() {
        if (ipFilters != null) {
            ipFilters.clear();
        }
    }

    public synchronized boolean recordFailure(String ip) {
        if (ipStats == null) {
            ipStats = new ArrayList<IpStat>();
        }
        IpStat stat = findStat(ipStats, ip);
        if (stat == null) {
            stat = new IpStat(ip);
            ipStats.add(stat);
        }

        stat.increment();
        if (stat.exceedsThreshold()) {
            markFailed(ip);
            return true;
        }
        return false;
    }

    public synchronized void recordSuccess(String ip) {
        if (ipStats != null) {
            IpStat stat = findStat(ipStats, ip);
            if (stat != null)
                stat.reset();
        }
    }

    private IpStat findStat(ArrayList<IpStat> array, String ip) {
        IpStat stat = null;
        for (int i = array.size() - 1; i >= 0; i--) {
            stat = array.get(i);
            if (stat.matches(ip)) {
                return stat;
            }
        }
        return null;
    }

    public class IpStat {
        private int failCount = 0;
        public String ip;

        public IpStat(String ip) {
            this.ip = ip;
            this.failCount = 0;
        }

        public void increment() {
            failCount++;
        }

        public void reset() {
            failCount = 0;
        }

        public boolean exceedsThreshold() {
            return failCount >= 2;
        }

        public boolean matches(String ip) {
            return this.ip != null ? this.ip.equals(ip) : false;
        }
    }

    private ArrayList<IpStat> ipStats;
}
