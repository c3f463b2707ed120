/*
 * Runs one request against a route server and turns the outcome into a single numeric result code.
 * run() checks the inputs and the handle, works out host and port from the server entry, packs and
 * encodes the request, and hands it to RouteManager.sendRequest with this object as the listener.
 * In domain mode the host goes through DnsCache first, and NACManager supplies a new server when
 * that lookup fails. The engine later calls setToken and onResponse; onResponse checks and decodes
 * the reply and, like the error exits of run(), ends in finish(). finish() notifies the
 * ProtocolCallback, tells NACManager about success or failure and reports timing stats, all of
 * which is skipped once cancel() has set the cancelled flag.
 */
package com.tencent.qqlive.route;

import android.os.SystemClock;
import android.text.TextUtils;

import com.qq.taf.jce.JceStruct;
import com.tencent.qqlive.route.jce.RequestCommand;
import com.tencent.qqlive.route.jce.ResponseCommand;
import com.tencent.qqlive.route.jce.ResponseHead;
import com.tencent.qqlive.route.jce.ServerInfo;
import com.tencent.qqlive.utils.NetworkState;

import java.io.IOException;
import java.net.ConnectException;
import java.net.MalformedURLException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.HashMap;
import java.util.Map;

public class NetworkTask implements RouteManager.ResponseListener, Runnable {
    private ServerInfo serverInfo;
    private int requestId;
    /**
     * Negative means no handle yet, so run() asks RouteManager.createHandle for one; a value set
     * through setHandle is instead checked with isHandleValid.
     */
    private int handle = -1;
    private JceStruct request;
    private ProtocolCallback listener;
    ProtocolListener tracker;
    /**
     * Set by cancel(); once true, run() stops at the check after handle setup, onResponse ignores
     * the reply and finish() only logs.
     */
    private volatile boolean cancelled;
    /**
     * Supplied by the engine through setToken and passed to RouteManager.cancelRequest; while it
     * is still null, cancel() only sets the flag.
     */
    private volatile Object token;
    private int flags = 0;
    /**
     * Start of this attempt for NACManager timing; reset when a DNS failure switches to another
     * server.
     */
    private long nacStartTime;

    public long dispatchTime;
    public long recvTime;
    public long sendTime;
    public long requestSize;
    public long responseSize;
    /**
     * Copied before handle checks, so a failure that exits early still reports the handle value
     * held at that moment.
     */
    public long lastHandle;
    public String usedIp = "";
    public long startTime;
    /**
     * NACManager state for this attempt; the DOMAIN value makes run() resolve the host through
     * DnsCache.
     */
    public int nacState;

    public NetworkTask(ServerInfo server, int requestId, int nacState) {
        this.requestId = requestId;
        this.cancelled = false;
        this.serverInfo = server;
        this.nacState = nacState;
    }

    public int getRequestId() {
        return requestId;
    }

    @Override
    public void run() {

        lastHandle = handle;

        nacStartTime = System.currentTimeMillis();
        // A server entry without an address, or no request set, fails with -802 after a 50 ms
        // pause; no network later fails the same way with -800.
        if (serverInfo.ip == null || request == null) {
            SystemClock.sleep(50);
            finish(-802, null, null, null);
            return;
        }

        // Failing to create a handle and a preset handle that is no longer valid both end with
        // -864.
        if (handle < 0) {
            handle = RouteManager.createHandle(request);
            if (handle < 0) {
                finish(-864, null, null, null);
                return;
            }
        } else if (!RouteManager.isHandleValid(handle)) {
            finish(-864, null, null, null);
            return;
        }

        // Copied again so the stats carry a handle created just above.
        lastHandle = handle;

        // A cancel that lands before this point stops the task without calling finish(), so
        // neither the listener nor NACManager hears about it.
        if (cancelled) {
            return;
        }

        if (!NetworkState.isNetworkAvailable()) {
            SystemClock.sleep(50);
            finish(-800, null, null, null);
            return;
        }

        String host = null;
        String port = "80";
        String ip = serverInfo.ip;
        // Splits host:port at the last colon only when that colon is neither the first nor the
        // last character: name:8080 gives host name and port 8080, while name or name: is used
        // whole as host with port 80.
        int lastIndex = ip.lastIndexOf(':');
        if (lastIndex > 0 && lastIndex < ip.length() - 1) {
            host = ip.substring(0, lastIndex);
            port = ip.substring(lastIndex + 1);
        } else {
            host = ip;
        }

        // On a DNS failure the current server is reported as failed, and NACManager supplies a
        // fresh server, start time and state. The new address is parsed the same way but is not
        // resolved again.
        if (nacState == NACManager.NACState.DOMAIN.getValue()) {
            String newip = DnsCache.resolveHost(host);

            if (newip == null) {
                // DNS解析，失败处理
                NACManager.getInstance().onRequestFinish(nacStartTime, ip, false);
                serverInfo = NACManager.getInstance().acquireServer();
                nacStartTime = System.currentTimeMillis();
                nacState = NACManager.getInstance().getStateValue();
                // 重置一下IP
                host = null;
                port = "80";
                ip = serverInfo.ip;
                lastIndex = ip.lastIndexOf(':');
                if (lastIndex > 0 && lastIndex < ip.length() - 1) {
                    host = ip.substring(0, lastIndex);
                    port = ip.substring(lastIndex + 1);
                } else {
                    host = ip;
                }
            } else {
                host = newip;
            }
        }

        // Recorded for NetworkStat; after a successful lookup it holds the resolved address, not
        // the name.
        usedIp = host;

        String originUrl = "http://" + NetworkState.formatHost(host) + ":" + port;


        RequestCommand rc;
        try {
            // Packing that throws and encoding that returns null both map to -863.
            rc = ProtocolPackage.packageRequest(handle, requestId, request, flags);
        } catch (Exception ex) {
            finish(-863, ex, null, null);
            return;
        }
        byte[] content = PacketCodec.encodeRequest(rc, requestId);
        if (content == null) {
            finish(-863, null, null, null);
            return;
        }
        requestSize = content.length;
        // All four stamps start at the same moment; this class later moves only recvTime, when a
        // non-empty reply arrives.
        recvTime = sendTime = dispatchTime = startTime = System.currentTimeMillis();

        Map<String, String> headers = null;
        // A Host header is sent only when the server entry names a host.
        if (!TextUtils.isEmpty(serverInfo.host)) {
            headers = new HashMap<String, String>();
            headers.put("Host", serverInfo.host);
        }
        // The reply comes back through setToken and onResponse on this object; with no engine
        // installed RouteManager drops the call and no reply ever arrives.
        RouteManager.sendRequest(requestId, originUrl, headers, content, this);
    }

    public void cancel() {
        cancelled = true;
        if (token != null) {
            // The engine cancel runs on RouteManager's executor, not on the caller's thread.
            RouteManager.getExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    RouteManager.cancelRequest(token);
                }
            });
        }
    }

    @Override
    public void setToken(Object token) {
        this.token = token;
    }

    @Override
    public void onResponse(int requestId, String originurl, byte[] requestBody, int error, String responseType,
                           byte[] data, Exception ex) {
        if (cancelled) {
            // 任务已经被取消
            return;
        }

        int errorCode;

        // A transport error keeps the engine's code unless an exception comes with it; then the
        // exception type picks one of -820..-827. ConnectException is tested before its superclass
        // SocketException, and both before IOException.
        if (error != 0) {
            // 网络错误
            errorCode = error;

            if (ex != null) {
                ex.printStackTrace();

                if (ex instanceof MalformedURLException)
                    errorCode = -820;
                else if (ex instanceof ConnectException)
                    errorCode = -824;
                else if (ex instanceof SocketTimeoutException)
                    errorCode = -823;
                else if (ex instanceof SocketException)
                    errorCode = -825;
                else if (ex instanceof IOException)
                    errorCode = -826;
                else
                    errorCode = -827;
            }

            finish(errorCode, ex, null, null);
            return;
        }
        // A text content type is reported as -803 with the body text as the exception message;
        // this check runs before the empty-body check, so an empty text reply also gets -803.
        if (isTextResponse(responseType)) {
            // a text content type is treated as an error
            String content = "";
            if (data != null)
                content = new String(data);
            errorCode = -803;
            finish(errorCode, new Exception(content), null, null);
            return;
        }
        if (data == null || data.length <= 0) {
            errorCode = -840;
            finish(errorCode, null, null, null);
            return;
        }

        responseSize = data.length;
        recvTime = System.currentTimeMillis();

        int[] decodeError = new int[1];
        ResponseCommand rc = null;
        byte[] rsp = null;

        // Decoder exceptions are only logged; rsp stays null and is still passed on, with
        // decodeError holding whatever code was set before the throw.
        try {
            rsp = PacketCodec.decodeResponse(data, decodeError);
        } catch (Throwable e) {
            RouteLog.logError("NetWorkTask", e);
        }

        rc = ProtocolPackage.unPackageResponse(rsp);
        if (rc == null) {
            // Packet-layer codes are moved out of the normal range: a server return code of 5
            // becomes 1000005, decoder code -867 becomes -1000867, and 0 (no code set) becomes
            // -861.
            errorCode = decodeError[0];
            if (errorCode > 0)
                errorCode = 1000000 + errorCode;
            else if (errorCode < 0)
                errorCode = errorCode - 1000000;
            else
                errorCode = -861;
            finish(errorCode, null, null, null);
            return;
        }

        ResponseHead head = rc.head;
        if (head == null || head.errCode != 0) {
            if (head != null) {
                // Codes from the response head are shifted by 3000000 the same way, so 7 becomes
                // 3000007 and -7 becomes -3000007; a null head gives -870.
                errorCode = head.errCode;
                if (errorCode > 0)
                    errorCode += 3000000;
                else
                    errorCode -= 3000000;
                finish(errorCode, null, head, null);
            } else {
                errorCode = -870;
                finish(errorCode, null, null, null);
            }
            return;
        }

        if (rc.body == null || rc.body.length == 0) {
            errorCode = -872;
            finish(errorCode, null, null, null);
            return;
        }

        // The body is decoded against the original request; a null result gives -862, otherwise
        // the task succeeds with code 0.
        JceStruct response = ProtocolPackage.unPackageJceResponse(request, rc.body, null);
        if (response != null) {
            errorCode = 0;
            finish(errorCode, null, head, response);
        } else {
            errorCode = -862;
            finish(errorCode, null, null, null);
        }
    }

    protected void finish(int errCode, Exception exception, ResponseHead head, JceStruct response) {
        RouteLog.log("NetWorkTask",
                        "onFinish errCode:" + errCode
                                + " " + serverInfo
                                + " request:" + (getRequest() == null ? "null" : getRequest().getClass().getSimpleName())
                                + " cancel:" + cancelled + " requestId = " + requestId
                                + " response: " + (response == null ? "null" : response.getClass().getSimpleName()));
        if (exception != null)
            RouteLog.logError("NetWorkTask", exception);
        // Everything below is skipped for a cancelled task; only the log lines above are written.
        if (!cancelled) {

            if (listener != null) {
                // The caller is notified first, before NACManager and the engine report.
                listener.onRequestComplete(this, requestId, errCode, exception, request, head, response);
            }

            // NACManager hears failure for transport errors, text or empty replies and HTTP
            // 300..599, and success for 0 and for 1015006 (packet return code 15006 after the
            // 1000000 shift). Any other code is not reported.
            if (ErrorCodes.isNetworkError(errCode) || ErrorCodes.isFatalError(errCode))
                NACManager.getInstance().onRequestFinish(nacStartTime, serverInfo.ip, false);
            else if (errCode == 0)
                NACManager.getInstance().onRequestFinish(nacStartTime, serverInfo.ip, true);
            else if (errCode == 1015006)
                NACManager.getInstance().onRequestFinish(nacStartTime, serverInfo.ip, true);
            NetworkStat stat = new NetworkStat(lastHandle, usedIp, requestSize, responseSize, nacState, startTime,
                            dispatchTime, sendTime, recvTime);
            // The engine's answer (-1 without an engine) decides below whether a transport error
            // also counts against the server.
            int testStatus = RouteManager.reportResult(requestId, errCode, exception, stat, request, head, response);
            // onFinishCount gets success for code 0, and failure only for a transport error whose
            // testStatus lies in 100..400; every other outcome is left uncounted.
            if (errCode == 0)
                NACManager.getInstance().onFinishCount(nacStartTime, serverInfo.ip, true);
            else if (ErrorCodes.isNetworkError(errCode)) {
                RouteLog.log("NACManager", "testNetWork  errCode:" + errCode + " testStatus:" + testStatus);
                if (testStatus >= 100 && testStatus <= 400)
                    NACManager.getInstance().onFinishCount(nacStartTime, serverInfo.ip, false);
            }
        }
    }

    public void setListener(ProtocolCallback listener) {
        this.listener = listener;
    }

    public void setRequest(JceStruct request) {
        this.request = request;
    }

    JceStruct getRequest() {
        return request;
    }

    public void setHandle(int handle) {
        this.handle = handle;
    }

    public void setFlags(int flags) {
        this.flags = flags;
    }

    boolean isCancelled() {
        return cancelled;
    }

    private boolean isTextResponse(String type) {
        // Case-insensitive prefix test, so text/html and TEXT/plain match; a null type does not.
        return type != null && type.toLowerCase().startsWith("text");
    }

}
