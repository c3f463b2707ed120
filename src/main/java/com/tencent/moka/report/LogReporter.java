/*
 * Uploads exported log files as a single multipart POST, with the report metadata in the query
 * string built by buildUrl. uploadLog blocks the calling thread: it logs the common properties,
 * flushes pending log output, builds the request and makes at most two attempts. LogExporter
 * streams the body only when OkHttp writes the request, so each attempt exports the logs again.
 * generateLogId builds ids in the urllog_ format that the reportLogID parameter describes.
 */
package com.tencent.moka.report;

import android.net.Uri;
import android.util.Log;

import com.tencent.httpproxy.apiinner.FactoryManager;
import com.tencent.moka.component.login.GuidManager;
import com.tencent.moka.component.login.LoginManager;
import com.tencent.moka.utils.AppUtils;
import com.tencent.moka.utils.DeviceInfo;
import com.tencent.moka.utils.FileUtil;
import com.tencent.moka.utils.MokaLog;
import com.tencent.qqlive.logger.LogExporter;

import java.io.File;
import java.io.IOException;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okio.BufferedSink;

/**
 * 上报日志文件
 */
public class LogReporter {
    /**
     * volatile makes the double-checked locking in getInstance publish a fully constructed
     * instance to other threads.
     */
    private static volatile LogReporter instance;

    private LogReporter() {
    }

    public static LogReporter getInstance() {
        if (instance == null) {
            synchronized (LogReporter.class) {
                if (instance == null) {
                    instance = new LogReporter();
                }
            }
        }
        return instance;
    }

    public boolean uploadLog(final String reportLogId,
                             final int errcode,
                             final int logType,
                             final Map<String, String> params,
                             final List<File> files) {
        boolean success = false;
        MokaLog.logCommonProperties();
        Log.i("LogReporter", "report() begin");
        // The flush runs before the request is built, so the export in writeTo always comes after
        // it.
        MokaLog.syncFlush(1000L);
        Log.i("LogReporter", "report() flush finish");
        OkHttpClient.Builder okHttpClientBuilder = new OkHttpClient.Builder();
        okHttpClientBuilder.connectTimeout(10, TimeUnit.SECONDS);
        okHttpClientBuilder.readTimeout(10, TimeUnit.SECONDS);
        OkHttpClient okHttpClient = okHttpClientBuilder.build();

        // The system property "moka.logreport.url" points the endpoint elsewhere, e.g. at a server on
        // this machine.
        final String url = System.getProperty("moka.logreport.url", "https://uploadlog.example/cgi-bin/logreport");
        MultipartBody.Builder multipartBuilder = new MultipartBody.Builder();
        multipartBuilder.setType(MultipartBody.FORM);
        // The part has no fixed length: writeTo streams the export straight into the request.
        // files is passed on as given, including null from LogUploader's four-argument upload.
        multipartBuilder.addPart(MultipartBody.Part.createFormData("log", "log", new RequestBody() {
            @Override
            public MediaType contentType() {
                return MediaType.parse("application/gzip");
            }

            @Override
            public void writeTo(BufferedSink bufferedSink) throws IOException {
                LogExporter.writeLogs(bufferedSink.outputStream(), true, 0x600000L, files);
            }
        }));
        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(buildUrl(url, reportLogId, errcode, logType, params));
        requestBuilder.post(multipartBuilder.build());
        Request request = requestBuilder.build();
        // Attempts: a non-2xx response moves on to the next attempt, a 2xx response sets success
        // and stops, and any throwable stops at once with success still false. Example: a 500 then
        // a 200 returns true; an IOException on the first attempt returns false with no second
        // try.
        final int retryTime = 2;
        int retry = 0;
        while (retry < retryTime) {
            retry++;
            Log.i("LogReporter", "report() while retryTime = " + retry);
            Response response = null;
            try {
                response = okHttpClient.newCall(request).execute();
                int code = response.code();
                boolean isSuccess = response.isSuccessful();
                Log.i("LogReporter", "report() executed. code=" + code + " sucess=" + isSuccess + " retryTime = " + retry);
                if (!isSuccess){
                    continue;
                }
                success = true;
                break;
            } catch (Throwable t) {
                Log.e("LogReporter","retryTimes = "+ retry,t);
                // 出现异常时不再重试
                break;
            } finally {
                // The finally block runs on continue and on break, so every attempt closes its
                // response; a failure while closing is ignored.
                if (response != null) {
                    try {
                        response.close();
                    } catch (Exception ex) {

                    }
                }
            }
        }
        return success;
    }

    /**
     * Appends the fixed metadata first and each params entry after it. appendQueryParameter adds
     * rather than replaces, so a params key equal to a fixed name such as errcode produces two
     * values. String.valueOf turns a null key or value into the text "null".
     */
    private static String buildUrl(String url,
                                  final String reportLogId,
                                  int errcode,
                                  int logType,
                                  Map<String, String> params) {
        Uri.Builder builder = Uri.parse(url).buildUpon();
        builder.appendQueryParameter("reportLogID", reportLogId);                         // 每次上报的logID，为 urllog_+7位随机数
        builder.appendQueryParameter("errcode", String.valueOf(errcode));               // 错误代码
        builder.appendQueryParameter("log_type", String.valueOf(logType));                // 每次上报日志类型
        builder.appendQueryParameter("platform", String.valueOf(2));
        builder.appendQueryParameter("app_version", "1.2.0.180");  //APP 版本
        builder.appendQueryParameter("qq", LoginManager.getInstance().getQQUin());      // qq 号码
        builder.appendQueryParameter("deviceid", DeviceInfo.getAndroidId());         // deviceid
        builder.appendQueryParameter("guid", GuidManager.getInstance().getGuid());                               // guid 值
        builder.appendQueryParameter("sys_version", DeviceInfo.OS_VERSION);   // 系统版本信息
        builder.appendQueryParameter("has_sdcard", FileUtil.isSdcardMounted() ? "1" : "0");
        builder.appendQueryParameter("network_type", String.valueOf(AppUtils.getNetworkType()));    // 网络类型

        builder.appendQueryParameter("downlib_version", FactoryManager.getPlayManager().getCurrentVersion());
        if (!AppUtils.isEmpty(params)) {
            Set<Map.Entry<String, String>> entrySet = params.entrySet();
            Iterator<Map.Entry<String, String>> iterator = entrySet.iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, String> entry = iterator.next();
                builder.appendQueryParameter(String.valueOf(entry.getKey()), String.valueOf(entry.getValue()));
            }
        }
        return builder.toString();
    }

    /**
     * Shared by every generateLogId call and guarded by the lock on idBuilder.
     */
    private static final Random random = new Random();
    private static final StringBuilder idBuilder = new StringBuilder();

    /**
     * random.nextInt(9000000) gives 0 to 8999999, so adding 1000000 gives 1000000 to 9999999,
     * always seven digits; a draw of 0 yields urllog_1000000. The builder is cleared after each id
     * so the next call starts empty.
     */
    public static String generateLogId() {
        synchronized (idBuilder) {
            idBuilder.append("urllog_").append(random.nextInt(9000000) + 1000000);
            String logId = idBuilder.toString();
            idBuilder.setLength(0);
            return logId;
        }
    }

}
