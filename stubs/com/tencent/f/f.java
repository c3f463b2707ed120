// Stand-in for the app store's self-update SDK (obfuscated as com.tencent.f), which can't be had.
// A check asks the app store's server (the app-store SDK's, see BaseHttpRequest) whether the store
// offers a newer version of this app through itself, and where the store app's own package is. An
// update through the store is handed to SelfUpdateManager, which fetches the store app, checks it
// and hands it to the installer. What SelfUpdateManager and the store app's download tell is passed
// to the listener in the SDK's terms: 101 while the store app downloads, with its progress; 100 once
// the store app is installed (the update is then the store's); 102 when the download or the install
// fails, or when the store offers no update.
package com.tencent.f;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.tencent.selfupdate.DownloadProgressListener;
import com.tencent.selfupdate.SelfUpdateManager;
import com.tencent.selfupdate.TaskProgressListener;
import com.tencent.tmassistantbase.common.ProtocolHelper;
import com.tencent.tmassistantbase.common.download.TMAssistantDownloadConst;
import com.tencent.tmassistantbase.jce.CheckSelfUpdateRequest;
import com.tencent.tmassistantbase.jce.CheckSelfUpdateResponse;
import com.tencent.tmassistantbase.jce.Response;
import com.tencent.tmassistantbase.network.BaseHttpRequest;
import com.tencent.tmassistantbase.util.ContextHolder;
import com.tencent.tmassistantsdk.TMAssistantCallYYBParamStruct;

public class f {
    private static final f INSTANCE = new f();
    /** SelfUpdateManager holds its listeners weakly: this one lives as long as the SDK. */
    private final StoreListener storeListener = new StoreListener();
    private volatile a_2 listener;
    private String channelId;
    /** Where the store app's package is, from the last check that found an update through the store. */
    private volatile String storeApkUrl;

    /** The SDK's single instance. */
    public static f a() {
        return INSTANCE;
    }

    /** Init: keeps the listener that check and update answer. */
    public void a(Context context, String appId, a_2 listener, String channelId, Bundle params) {
        this.listener = listener;
        this.channelId = channelId;
        ContextHolder.getInstance().setContext(context.getApplicationContext());
        SelfUpdateManager.getInstance().addListener(storeListener);
    }

    /** Check for an update through the store; the answer comes on the request's thread. */
    public void c() {
        Context context = ContextHolder.getInstance().getContext();
        CheckSelfUpdateRequest request = new CheckSelfUpdateRequest();
        request.packageName = context.getPackageName();
        try {
            request.versionCode = context.getPackageManager().getPackageInfo(request.packageName, 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            request.versionCode = 0;
        }
        new CheckRequest().send(ProtocolHelper.encodeRequest(ProtocolHelper.buildRequest(request)));
    }

    /** Update through the store. */
    public void a(boolean silent) {
        String url = storeApkUrl;
        if (url == null) {
            report(102, -1, "the store offers no update");
            return;
        }
        SelfUpdateManager.getInstance().startUpdate(url, channelId, new TMAssistantCallYYBParamStruct());
    }

    private void report(int status, int errorCode, String errorMsg) {
        a_2 l = listener;
        if (l != null) {
            l.a(status, errorCode, errorMsg);
        }
    }

    private void progress(long received, long total) {
        a_2 l = listener;
        if (l != null) {
            l.a(received, total);
        }
    }

    /** The check's request: its answer (or the failure: result = the error) goes to the listener. */
    private class CheckRequest extends BaseHttpRequest {
        void send(byte[] data) {
            sendRequest(data);
        }

        @Override
        protected void onFinished(byte[] requestData, byte[] responseData, int errorCode) {
            Response response = ProtocolHelper.unpackResponse(responseData);
            CheckSelfUpdateResponse answer = errorCode != 0 || response == null || response.ret != 0 ? null
                    : (CheckSelfUpdateResponse) ProtocolHelper.unpackResponseBody(response.body, CheckSelfUpdateResponse.class);
            a_2 l = listener;
            if (answer == null) {
                storeApkUrl = null;
                if (l != null) {
                    l.a(new com.tencent.f.c.a_2(errorCode != 0 ? errorCode : -1, 0, 0, 0));
                }
                return;
            }
            storeApkUrl = answer.updateMethod != 0 ? answer.yybApkUrl : null;
            long downloaded = storeApkUrl == null ? 0 : SelfUpdateManager.getInstance().getDownloadedSize(storeApkUrl);
            if (l != null) {
                l.a(new com.tencent.f.c.a_2(answer.ret, answer.updateMethod, answer.yybApkSize, downloaded));
            }
        }
    }

    /** SelfUpdateManager's states (5 store app installed, 6 its download failed, 104 its install refused) and the store app's download. */
    private class StoreListener implements TaskProgressListener, DownloadProgressListener {
        @Override
        public void onStateChanged(int state, int errorCode, String errorMsg) {
            if (state == 5) {
                report(100, errorCode, errorMsg);
            } else if (state == 6 || state == 104) {
                report(102, errorCode, errorMsg);
            }
        }

        @Override
        public void onProgress(long receiveDataLen, long totalDataLen) {
            progress(receiveDataLen, totalDataLen);
        }

        @Override
        public void onTaskStateChanged(String url, int state, int errorCode, String errorMsg) {
            if (state == TMAssistantDownloadConst.DOWNLOAD_STATE_DOWNLOADING) {
                report(101, errorCode, errorMsg);
            }
        }

        @Override
        public void onTaskProgressChanged(String url, long receiveDataLen, long totalDataLen) {
            progress(receiveDataLen, totalDataLen);
        }
    }
}
