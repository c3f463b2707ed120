/*
 * Loads share item details: requestDetail builds a request from the scene and share id, arms a
 * two-second timeout on the main thread and calls ensureCacheHolder. getRequestId sends the stored
 * request through ProtocolManager with this loader as the callback. onResult disarms the timeout
 * before passing the answer on to the base class.
 */
package com.tencent.moka.share.loader;

import android.os.Handler;
import android.os.Looper;

import com.qq.taf.jce.JceStruct;
import com.tencent.moka.paging.CancellableLoader;
import com.tencent.moka.protocol.jce.ShareItemDetailRequest;
import com.tencent.moka.protocol.jce.ShareItemDetailResponse;
import com.tencent.qqlive.route.ProtocolManager;

/**
 * 请求分享项详情的协议
 */
public class ShareItemDetailLoader extends CancellableLoader<ShareItemDetailResponse> {
    private final Handler handler2 = new Handler(Looper.getMainLooper());
    // 请求超时后取消请求并回调错误
    private final Runnable timeoutTask = new Runnable() {

        @Override
        public void run() {
            // Acts only while cacheHolder is set; the cache is then released and onDataLoaded
            // receives -823 with null data.
            if (cacheHolder != null) {
                releaseCache();
                onDataLoaded(-823, null);
            }
        }
    };
    private ShareItemDetailRequest request;

    @Override
    protected int getRequestId() {
        return ProtocolManager.getInstance().sendRequest(ProtocolManager.nextRequestId(), request, this);
    }

    @Override
    public void onResult(int reqId, int errCode, JceStruct request, JceStruct response) {
        // Removed first so that a result arriving just before the two seconds are up is not
        // followed by a timeout error.
        handler2.removeCallbacks(timeoutTask);
        super.onResult(reqId, errCode, request, response);
    }

    public void requestDetail(int scene, String shareId) {
        releaseCache();
        handler2.removeCallbacks(timeoutTask);
        request = new ShareItemDetailRequest();
        request.scene = scene;
        request.dataKey = shareId;
        handler2.postDelayed(timeoutTask, 2000);
        ensureCacheHolder();
    }
}
