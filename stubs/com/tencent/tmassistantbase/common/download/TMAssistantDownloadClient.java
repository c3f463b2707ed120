// Stand-in for the app-store download SDK (com.tencent.tmassistantbase), which can't be had. It
// downloads in this process instead of the SDK's download service: each task is an HTTP GET on its
// own thread, written to <files>/tmassistant/<name>.tmp and renamed when the whole body arrived;
// listeners get the state (2 downloading, 4 done, 5 failed with the HTTP status or -1) and the
// progress whenever the percentage grows. Tasks are known for the life of the process (no task database).
package com.tencent.tmassistantbase.common.download;

import android.content.Context;
import android.os.Bundle;

import com.tencent.tmassistantbase.aidl.TMAssistantDownloadTaskInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class TMAssistantDownloadClient {
    private final Context context;
    private final String clientKey;
    private final CopyOnWriteArrayList<ITMAssistantDownloadClientListener> listeners = new CopyOnWriteArrayList<>();
    private final Map<String, TMAssistantDownloadTaskInfo> tasks = new ConcurrentHashMap<>();

    public TMAssistantDownloadClient(Context context, String clientKey) {
        this.context = context;
        this.clientKey = clientKey;
    }

    public void initTMAssistantDownloadSDK() {
        new File(context.getFilesDir(), "tmassistant").mkdirs();
    }

    public void registerDownloadTaskListener(ITMAssistantDownloadClientListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void unRegisterDownloadTaskListener(ITMAssistantDownloadClientListener listener) {
        listeners.remove(listener);
    }

    /** The task of this URL in this process, or null. */
    public TMAssistantDownloadTaskInfo getDownloadTaskState(String url) {
        return tasks.get(url);
    }

    /**
     * Starts the download of url unless it is running; returns START_DOWNLOAD_EXISTS when its file
     * was downloaded and is still there.
     */
    public int startDownloadTask(final String url, int priority, String contentType, String fileName,
                                 Map<String, String> headers, Bundle params) {
        TMAssistantDownloadTaskInfo info = getDownloadTaskState(url);
        if (info != null && info.mState == TMAssistantDownloadConst.DOWNLOAD_STATE_SUCCEED && new File(info.mSavePath).exists()) {
            return TMAssistantDownloadConst.START_DOWNLOAD_EXISTS;
        }
        if (info != null && info.mState == TMAssistantDownloadConst.DOWNLOAD_STATE_DOWNLOADING) {
            return TMAssistantDownloadConst.START_DOWNLOAD_STARTED;
        }
        setState(url, TMAssistantDownloadConst.DOWNLOAD_STATE_DOWNLOADING, 0, 0, 0, null);
        new Thread(new Runnable() {
            @Override
            public void run() {
                download(url);
            }
        }, "TMAssistantDownload").start();
        return TMAssistantDownloadConst.START_DOWNLOAD_STARTED;
    }

    private void download(String url) {
        File file = saveFile(url);
        File tmp = new File(file.getPath() + ".tmp");
        HttpURLConnection connection = null;
        long received = 0;
        long total = 0;
        try {
            file.getParentFile().mkdirs();
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            int code = connection.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                setState(url, TMAssistantDownloadConst.DOWNLOAD_STATE_FAILED, code, 0, 0, "HTTP " + code);
                return;
            }
            total = connection.getContentLength();
            int percent = -1;
            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(tmp);
            try {
                byte[] buffer = new byte[16384];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                    received += n;
                    int now = total > 0 ? (int) (received * 100 / total) : -1;
                    if (now > percent) {
                        percent = now;
                        for (ITMAssistantDownloadClientListener l : listeners) {
                            l.OnDownloadSDKTaskProgressChanged(this, url, received, total);
                        }
                    }
                }
            } finally {
                out.close();
                in.close();
            }
            if ((total > 0 && received != total) || !tmp.renameTo(file)) {
                tmp.delete();
                setState(url, TMAssistantDownloadConst.DOWNLOAD_STATE_FAILED, -1, received, total, "incomplete download");
                return;
            }
            setState(url, TMAssistantDownloadConst.DOWNLOAD_STATE_SUCCEED, 0, received, received, null);
        } catch (Exception e) {
            tmp.delete();
            setState(url, TMAssistantDownloadConst.DOWNLOAD_STATE_FAILED, -1, received, total, String.valueOf(e));
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private void setState(String url, int state, int errorCode, long received, long total, String errorMsg) {
        tasks.put(url, new TMAssistantDownloadTaskInfo(url, saveFile(url).getPath(), state, received, total));
        for (ITMAssistantDownloadClientListener l : listeners) {
            l.OnDownloadSDKTaskStateChanged(this, url, state, errorCode, errorMsg);
        }
    }

    private File saveFile(String url) {
        String name = url.substring(url.lastIndexOf('/') + 1);
        int query = name.indexOf('?');
        if (query >= 0) {
            name = name.substring(0, query);
        }
        return new File(new File(context.getFilesDir(), "tmassistant"), Integer.toHexString(url.hashCode()) + "_" + name);
    }

    @Override
    public String toString() {
        return "TMAssistantDownloadClient(" + clientKey + ")";
    }
}
