/*
 * Connects RouteManager's JCE protocol layer to the app: init stores the application context and a
 * RouteHandler, then installs a network engine and a log sink in RouteManager. The engine maps
 * request classes to ProtoEnum command ids and delegates head building and session ids to the
 * handler. It sends each request as a blocking OkHttp POST under a wake lock, then passes outcomes
 * back to the handler, re-probing connectivity for a band of error codes. All state is static, so
 * init must run before RouteManager issues any request.
 */
package com.tencent.qqlive.network;

import android.app.Application;
import android.content.Context;
import android.os.PowerManager;
import android.util.Log;

import com.qq.taf.jce.JceStruct;
import com.tencent.qqlive.logger.LogRouter;
import com.tencent.qqlive.route.NetworkStat;
import com.tencent.qqlive.route.RouteManager;
import com.tencent.qqlive.route.jce.RequestHead;
import com.tencent.qqlive.route.jce.ResponseHead;

import java.io.IOException;
import java.io.InputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class RouteBridge {
   static Context appContext;
    static RouteHandler handler;
    static HttpClientHolder httpClient;
    static Context getAppContext() {
        return appContext;
    }

    public interface RouteHandler {
        RequestHead buildRequestHead(int cmdId, int requestId, int autoFlag); //构建头部
        long getSessionId();
        int handleResponse(int requestId, int errCode, Throwable e,NetworkStat networkStat, JceStruct req, ResponseHead head, JceStruct rsp);
    }
    /**
     * Prefers the application context so the stored static reference does not hold an Activity,
     * and falls back to ctx itself only when getApplicationContext yields null. handler and
     * httpClient are set before registerRouteCallbacks because the engine reads them once
     * RouteManager can call it.
     */
    public static void init(Context ctx, Class clazz, RouteHandler routeHandler) {
        if (ctx instanceof Application) {
            appContext = ctx;
        } else {
            appContext = ctx.getApplicationContext();
            if (appContext == null) {
                appContext = ctx;
            }
        }
        handler = routeHandler;
        httpClient = new HttpClientHolder();
        ProtoEnum.init(clazz);
        registerRouteCallbacks();
    }
    private static void registerRouteCallbacks() {
        RouteManager.init(appContext);
        RouteManager.setLogSink(logListener);
        RouteManager.setEngine(routeCallback);
    }
    static RouteManager.NetworkEngine routeCallback = new RouteManager.NetworkEngine() {
        @Override
        public int createHandle(JceStruct jceStruct) {
           String name = jceStruct.getClass().getSimpleName();
           // Drops the last seven characters, the length of "Request", so a LoginRequest class
           // looks up Login; no suffix check is made, and a name shorter than seven characters
           // makes substring throw. Unknown names give -1.
           ProtoEnum protoEnum = ProtoEnum.forName(name.substring(0,name.length()- "Request".length()));
           return protoEnum == null ? -1 : protoEnum.getValue();
        }
        @Override
        public boolean isHandleValid(int trpcid) {
           return ProtoEnum.forValue(trpcid)!=null;
        }
        @Override
        public long getSessionId() {
            return handler.getSessionId();
        }
        //构造请求头
        @Override
        public RequestHead buildRequestHead(int cmdId, int requestId, int autoFlag) {
            return handler.buildRequestHead(cmdId,requestId,autoFlag);
        }
        @Override
        public void sendRequest(int requestId, String prot, Map<String, String> headers, byte[] content, RouteManager.ResponseListener l) {
            Request.Builder request = new Request.Builder();
            request.url(prot);
            addHeaders(request,headers);
            request.method("POST", RequestBody.create(MediaType.parse("application/octet-stream"), content));
            okhttp3.Call e = httpClient.getClient().newCall(request.build());
            // The wake lock keeps the CPU awake while the call blocks; being
            // non-reference-counted, one release in finally frees it.
            PowerManager.WakeLock wl = ((PowerManager) getAppContext().
                    getSystemService("power")).
                    newWakeLock(1, this.getClass().getSimpleName());
            wl.setReferenceCounted(false);
            try {
                wl.acquire();
            } catch (Exception e2) {
            }
            // The Call is handed over as the token before execute, so a cancelRequest issued while
            // this thread is blocked can abort it.
            l.setToken(e);
            Response resp = null;
            // Stays -1 when execute or reading the body throws; otherwise it is the HTTP status,
            // with 200 turned into 0 and codes such as 404 passed through unchanged.
            int errcode = -1;
            String mimeType = null;
            byte[] bytes = null;
            Exception exception = null;
            try {
                resp = e.execute();
                int code = resp.code();
                mimeType = resp.header("Content-Type");
                bytes = resp.body().bytes();
                errcode = code;
                if(errcode==200){
                    errcode =0; //正确返回0
                }
            } catch (Exception e2) {
                exception =e2;
            } finally {
                try {
                    if (wl.isHeld()) {
                        wl.release();
                    }
                } catch (Exception e3) {
                }
                if (resp != null) {
                    try {
                        resp.close();
                    } catch (Exception e32) {
                        e32.printStackTrace();
                    }
                }
            }
            // Called after the finally block, so the listener hears the result only once the wake
            // lock and response are released; bytes and mimeType are null on failure.
            l.onResponse(requestId,prot, content, errcode, mimeType, bytes, exception);
        }

        @Override
        public void cancelRequest(Object obj) {
            if (obj instanceof okhttp3.Call) {
                ((okhttp3.Call)obj).cancel();
            }
        }

        @Override
        public int reportResult(int requestId, int errcode,Throwable throwable, NetworkStat networkStat,JceStruct rsp, ResponseHead head, JceStruct req) {
           // The handler's result wins unless it is 0; only then is the transport error code
           // checked by probeNetwork, whose 0 means no correction.
           int retCode=  handler.handleResponse(requestId,errcode,throwable,networkStat,req,head,rsp);
            if(retCode==0)
           {
               return probeNetwork(errcode);
           }else
               return retCode;
        }

        private void addHeaders(Request.Builder builder, Map<String, String> header) {
            if(builder!=null && header!=null)
            {
                for (Map.Entry<String,String> entry:header.entrySet())
                {
                    builder.header(entry.getKey(),entry.getValue());
                }
            }
        }
        //错误码在-827到-820之间时探测网络，修正错误码
        private int probeNetwork(int errcode) {
            // The range is inclusive at both ends, so -827 and -820 both trigger a probe; for
            // example, -823 with a reachable probe host becomes the probe's HTTP status, such as
            // 200.
            if (errcode < -827 ||
                    errcode > -820) {
                return 0;   //不在区间内，不修正
            } else {
                int retCode = 0;
                HttpURLConnection conn = null;
                InputStream is = null;
                try {
                    URL url = new URL("http://www.baidu.com");
                    conn = (HttpURLConnection) url.openConnection();
                    conn.setConnectTimeout(5000);
                    conn.setReadTimeout(5000);
                    conn.setDoInput(true);
                    conn.setUseCaches(false);
                    conn.setRequestMethod("GET");
                    conn.connect();
                    is = conn.getInputStream();
                    int respCode = conn.getResponseCode();
                    return respCode;  //修正错误码
                } catch (MalformedURLException e) {
                    retCode = -820;
                } catch (ConnectException e) {
                    retCode = -824;
                } catch (SocketTimeoutException e) {
                    retCode = -823;
                } catch (SocketException e) {
                    retCode = -825;
                } catch (IOException e) {
                    retCode = -826;
                } catch (Exception e) {
                    retCode = -827;
                } catch (Throwable e) {
                    retCode = -827;
                } finally {
                    if (is != null) {
                        try {
                            is.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
                return retCode;  //修正
            }
        }
    };

    static RouteManager.LogSink logListener = new RouteManager.LogSink() {
        @Override
        public void log(String tag, String msg) {
            LogRouter.getInstance().log(null, tag, msg, 1);
        }

        public void writeLog(String s, String s1) {
            LogRouter.getInstance().log(null, s, s1, 4);
        }

        @Override
        public void logError(String tag, String msg, Throwable t) {
            // With a throwable, the message becomes msg, a newline and the stack trace, or just
            // the stack trace when msg is null. The result goes out through writeLog with 4 as the
            // last LogRouter argument, where log passes 1.
            if (t != null) {
                String info = Log.getStackTraceString(t);
                if (msg != null) {
                    info = msg + "\n" + info;
                }
                msg = info;
            }
            writeLog(tag, msg);
        }
    };
}
