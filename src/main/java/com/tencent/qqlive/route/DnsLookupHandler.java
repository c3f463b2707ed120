/*
 * Resolves one host name to an address string on a background thread with bounded waits. A state
 * field stops concurrent callers from starting duplicate lookups. The caller that finds the state
 * idle or failed starts the thread, joins it for up to 3 seconds, records resolved or failed, and
 * wakes waiters. Callers arriving during a lookup wait up to 3 seconds instead.
 */
package com.tencent.qqlive.route;

import java.net.InetAddress;
import java.net.UnknownHostException;

class DnsLookupHandler {
    private String host;
    private volatile int state = STATE_IDLE;
    private static final int STATE_IDLE = 0;
    private static final int STATE_IN_PROGRESS = 1;
    private static final int STATE_RESOLVED = 2;
    private static final int STATE_FAILED = 3;

    DnsLookupHandler(String host) {
        this.host = host;
    }

    public String resolve() {
        String resolvedStr = null;
        Thread thread = null;
        if (state != STATE_RESOLVED) {
            synchronized (this) {
                if (state != STATE_RESOLVED) {
                    // A failed state is retried, so the next caller after a failure starts a new
                    // lookup thread rather than getting null for good.
                    if (state == STATE_IDLE || state == STATE_FAILED) {
                        state = STATE_IN_PROGRESS;
                        thread = new DnsLookupThread(this.host);
                        thread.start();
                    } else if (state == STATE_IN_PROGRESS) {
                        try {
                            // 阻塞等待3s
                            wait(3000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }

            // Only the caller that started the thread publishes the outcome. The join runs outside
            // the monitor so other callers can enter and wait. If the join times out, resolvedStr
            // stays null and the state is set to failed.
            if (null != thread) {
                try {
                    thread.join(3000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                DnsLookupThread dnsThread = (DnsLookupThread) thread;
                resolvedStr = dnsThread.getResolvedHostAddress();

                synchronized (this) {
                    if (resolvedStr != null) {
                        state = STATE_RESOLVED;
                    } else {
                        state = STATE_FAILED;
                    }
                    // 唤醒所有等待者
                    this.notifyAll();
                }
            }
        }

        // 额外检查，防止join或者wait超时后，取得未更新的值
        if (null == resolvedStr && state == STATE_RESOLVED) {
            // Waiters, and any caller after a successful lookup, reach this point with resolvedStr
            // null because only the starter reads the thread's result. A new blocking getByName
            // supplies the address for them.
            try {
                InetAddress inetAddress = InetAddress.getByName(host);
                if (inetAddress != null) {
                    resolvedStr = inetAddress.getHostAddress();
                }
            } catch (UnknownHostException e) {
                e.printStackTrace();
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }
        return resolvedStr;
    }

    public void notifyWaiters() {
        synchronized (this) {
            this.notifyAll();
        }
    }

    private static class DnsLookupThread extends Thread {
        private String host;
        private InetAddress resolvedAddress;

        public DnsLookupThread(String host) {
            // 8k
            super(null, null, "dns-look-up-thread", 1024 * 8L);
            this.host = host;
        }

        @Override
        public void run() {
            try {
                InetAddress inetAddr = InetAddress.getByName(host);
                setResolvedAddress(inetAddr);
            } catch (Throwable e) {
                RouteLog.logError("DNSLookupHandler",e);
            }
        }

        /**
         * Setter and getter share the thread's monitor, so the address written by the lookup
         * thread is visible to the caller that reads it after join.
         */
        private synchronized void setResolvedAddress(InetAddress addr) {
            this.resolvedAddress = addr;
        }

        public synchronized String getResolvedHostAddress() {
            if (null != resolvedAddress) {
                return resolvedAddress.getHostAddress();
            }
            return null;
        }
    }
}
