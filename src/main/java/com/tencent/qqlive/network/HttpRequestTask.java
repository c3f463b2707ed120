/*
 * Runs one HTTP request synchronously and reports the outcome to its listener. run checks the
 * client, URL, cancel flag and network, builds a URL-parameter or form-POST request, then executes
 * it under a partial wake lock. Results are 0 for a 200 with a body, the HTTP status for any other
 * status, and negative local codes for failures. setListener and setExtraHeaders must be called
 * before run, and notifyResult is the only place the listener is called.
 */
package com.tencent.qqlive.network;

import android.content.Context;
import android.net.Uri;
import android.os.PowerManager;
import android.text.TextUtils;

import com.tencent.qqlive.logger.Logger;
import com.tencent.qqlive.utils.NetworkState;

import java.io.IOException;
import java.net.ConnectException;
import java.net.MalformedURLException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class HttpRequestTask implements Runnable {

    public static final MediaType FORM_MEDIA_TYPE = MediaType.parse("\"application/x-www-form-urlencoded; charset=utf-8\"");

    /**
     * 请求url
     */
    private String url;

    /**
     * HTTP METHOD, 为2时参数以表单body发送，其他值时参数拼接在url上
     */

    private int method = 1;

    /**
     * 可携带参数
     */
    private HashMap<String, String> params;

    /**
     * 网络请求返回的结果回调
     */
    private ResponseListener listener;

    /*
     * Request 唯一标识id，在提交请求时返回
     */
    private int requestId;

    /**
     * 客户端希望发送的http头
     */
    private HashMap<String, String> extraHeaders;

    /*
     * HttpClient
     */
    private OkHttpClient client;

    /**
     * 取消标志
     */
    private volatile boolean cancelled;

    private volatile Call call;

    public HttpRequestTask(OkHttpClient client, int method, String url,
            HashMap<String, String> params, int requestId) {
        this.requestId = requestId;
        this.client = client;
        this.method = method;
        this.url = url;
        cancelled = false;
        this.params = params;
    }

    /**
     * 发送http请求并回调结果
     */
    @Override
    public void run() {
        if (client == null || TextUtils.isEmpty(url)) {
            notifyResult(-802, null, null, null);
            return;
        }
        // Checked here and again after the wake lock is taken; a cancelled task returns with no
        // callback at all.
        if (cancelled) {
            return;
        }

        if (!NetworkState.isNetworkAvailable()) {
            // no net, quick fail
            notifyResult(-800, null, null, null);
            return;
        }

        // 创建请求
        Request httpReq = buildRequest();
        call = client.newCall(httpReq);

        // 使请求获取结果
        Response httpRsp = null;
        PowerManager.WakeLock wl = null;
        try {
            PowerManager pm = (PowerManager) RouteBridge.getAppContext().getSystemService(
                    Context.POWER_SERVICE);
            // A partial wake lock keeps the CPU running during the blocking execute even with the
            // screen off; with reference counting off, the single release in finally frees it.
            wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, getClass().getSimpleName());
            wl.setReferenceCounted(false);
            wl.acquire();

            if (cancelled)
                return;

            int retCode;
            httpRsp = call.execute();
            // Only status 200 counts as success; another 2xx such as 204, or a 404, is reported
            // with the status as resultCode, the response headers and a null body.
            if (httpRsp.code() == 200) {
                byte[] content = httpRsp.body().bytes();
                if (content != null) {
                    retCode = 0;
                    notifyResult(retCode, null, httpRsp.headers(), content);
                } else {
                    retCode = -840;
                    notifyResult(retCode, null, httpRsp.headers(), null);
                }
            } else {
                // deal with the status code
                retCode = httpRsp.code();
                notifyResult(retCode, null, httpRsp.headers(), null);
            }

        } catch (MalformedURLException e) {
            notifyResult(-820, e, null, null);
        } catch (ConnectException e) {
            notifyResult(-824, e, null, null);
        } catch (SocketTimeoutException t) {
            notifyResult(-823, t, null, null);
        } catch (SocketException t) {
            notifyResult(-825, t, null, null);
        } catch (IOException t) {
            notifyResult(-826, t, null, null);
        } catch (Exception ex) {
            notifyResult(-827, ex, null, null);
        } catch (Throwable t) {
            // such as Error
            t.printStackTrace();
            notifyResult(-827, new RuntimeException(t), null, null);
        } finally {
            if (wl != null && wl.isHeld()) {
                wl.release();
            }
            // Closing the response frees its connection for the pool; on success bytes() has
            // already read the body.
            if (httpRsp != null) {
                try {
                    httpRsp.close();// 关闭http请求
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private String encode(String str) {
        // Null values become empty, so {k:null} yields k=; only values are percent-encoded, and
        // keys are appended as given, in HashMap iteration order.
        return str == null ? "" : Uri.encode(str);
    }

    private Request buildRequest() {
        Request.Builder builder = new Request.Builder();
        // 设置URL及请求参数
        StringBuilder paramBuilder = new StringBuilder();
        int i = 0;
        if (params != null) {
            for (String key : params.keySet()) {
                if (i > 0) {
                    paramBuilder.append("&");
                }

                paramBuilder.append(String.format("%s=%s", key, encode(params.get(key))));
                i++;
            }
        }
        String paramStr = paramBuilder.toString();
        if (this.method == 2) {
            builder.url(url);
            RequestBody body = RequestBody.create(FORM_MEDIA_TYPE, paramStr);
            builder.post(body);
        } else {
            StringBuilder urlBuilder = new StringBuilder();
            urlBuilder.append(url);
            // Picks the separator before paramStr: a URL without ? gets ? (u becomes u?a=x%20y for
            // {a:"x y"}), one containing ? but not ending in it gets &, and one ending in ? gets
            // nothing; with no params the URL still gains the trailing ? or &.
            if (!url.contains("?")) {
                urlBuilder.append("?");
            } else {
                if (!url.endsWith("?")) {
                    urlBuilder.append("&");
                }
            }
            urlBuilder.append(paramStr);
            builder.url(urlBuilder.toString());
        }

        // 添加request header
        addHeaders(builder, this.extraHeaders);
        return builder.build();
    }

    /**
     * 设置额外的http头
     */
    private void addHeaders(Request.Builder httpReq, HashMap<String, String> headers) {
        if (null != headers) {
            for (Map.Entry<String, String> header : headers.entrySet()) {
                // Each key and value must be non-null, since toString is called on both.
                httpReq.addHeader(header.getKey().toString(), header.getValue().toString());
            }
        }
    }

    /**
     * 网络请求结果回调
     *
     * @param err 本地错误码
     * @param ex 请求过程中出现的异常
     * @param httpRsp 服务端返回的http头
     * @param body 服务端返回的http body内容
     */
    private void notifyResult(int err, Exception ex, Headers httpRsp, byte[] body) {
        if (cancelled) {
            return;
        }

        if (ex != null) {
            Logger.error("HttpRequestTask", "url:" + url + " " + ex.toString());
        }

        if (listener != null) {
            HashMap<String, String> headers = null;
            if (httpRsp != null) {
                // Headers are flattened into a map, so a repeated name keeps only its last value:
                // two Set-Cookie lines arrive as the second one.
                headers = new HashMap<String, String>();
                int count = httpRsp.size();
                for (int i = 0; i < count; i++) {
                    headers.put(httpRsp.name(i), httpRsp.value(i));
                }
            }
            // notify listener
            listener.onResult(requestId, err, headers, body);
        }
    }

    public void setExtraHeaders(HashMap<String, String> extraHeaders) {
        this.extraHeaders = extraHeaders;
    }

    public void setListener(ResponseListener listener) {
        this.listener = listener;
    }
}
