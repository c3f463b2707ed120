/*
 * Sends a gift-giving request, reconciles the user's gift count with the result and notifies
 * registered GiftListeners. sendGift builds the request and hands it to ProtocolManager with this
 * single instance as listener. onResult merges the protocol error and the response's errCode into
 * one error value. On failure it restores the clicked count and shows a toast; in every case it
 * asks UserGiftManager to re-fetch gifts, then posts the notification through
 * MokaApplication.post.
 */
package com.tencent.moka.model;

import com.qq.taf.jce.JceStruct;
import com.tencent.moka.R;
import com.tencent.moka.action.UserGiftManager;
import com.tencent.moka.base.MokaApplication;
import com.tencent.moka.protocol.jce.MKGiftGivingRequest;
import com.tencent.moka.protocol.jce.MKGiftGivingResponse;
import com.tencent.moka.utils.MokaLog;
import com.tencent.moka.utils.toast.ToastUtils;
import com.tencent.qqlive.data.DataLoader;
import com.tencent.qqlive.route.ProtocolListener;
import com.tencent.qqlive.route.ProtocolManager;
import com.tencent.qqlive.utils.CallbackList;

public class GiftGivingModel extends DataLoader<MKGiftGivingResponse> implements ProtocolListener{

    /**
     * Listeners added through addListener and reached by notifyListeners.
     */
    private CallbackList<GiftListener> listeners = new CallbackList<>();

    public void sendGift(final String dataKey, final long clickGiftCount) {
        final MKGiftGivingRequest request = new MKGiftGivingRequest();
        request.dataKey = dataKey;
        request.clickGiftCount = clickGiftCount;
        // The id is taken before sending so the same value is both logged and passed to
        // sendRequest.
        int id = ProtocolManager.nextRequestId();
        MokaLog.logFormat("GiftGivingModel", "sendGift: id = %d, giftCount = %d, dataKey = %s", id, clickGiftCount, dataKey);
        ProtocolManager.getInstance().sendRequest(id, request, this);
    }

    public void addListener(final GiftListener l) {
        listeners.add(l);
    }

    @Override
    public void onResult(final int request_id, final int errorCode, final JceStruct jceStruct, final JceStruct jceStruct1) {
        logResponse(request_id, errorCode, jceStruct1);
        final int error = getErrorCode(errorCode, jceStruct1);
        // jceStruct is the request built in sendGift, so its clickGiftCount is the amount clicked
        // for this call.
        final MKGiftGivingRequest request = (MKGiftGivingRequest) jceStruct;

        if (error != 0) {
            // 向服务器请求失败，需要回退礼物数量
            UserGiftManager.getInstance().addGiftCount(request.clickGiftCount);
            // 提示失败
            ToastUtils.show(R.string.gift_giving_failure);
        }

        // 不管请求向服务器请求成功还是失败，都向服务端拉取礼物
        UserGiftManager.getInstance().requestGift();
        // 通知回调函数
        notifyListeners(request, jceStruct1 instanceof MKGiftGivingResponse ? (MKGiftGivingResponse) jceStruct1 : null, error);
    }

    private void notifyListeners(final MKGiftGivingRequest request, final MKGiftGivingResponse response, final int errorCode) {
        MokaApplication.post(new Runnable() {
            @Override
            public void run() {
                final String dataKey = request.dataKey;
                // A count is read from the response only when errorCode is 0, and getErrorCode
                // returns 0 only for an MKGiftGivingResponse with errCode 0, so response is
                // non-null here; every failure is reported as count -1.
                final long count = errorCode == 0 ? response.giftCount : -1;
                final long clickGiftCount = request.clickGiftCount;
                listeners.dispatch(new CallbackList.Notifier() {
                    @Override
                    public void onNotify(Object payload) {
                        dispatchGift((GiftListener) payload);
                    }

                    public void dispatchGift(GiftListener listener) {
                        listener.onGiftGiven(errorCode, dataKey, count, clickGiftCount);
                    }
                });
            }
        });
    }

    private int getErrorCode(int protocolError, JceStruct response) {
        // A protocol error wins; otherwise the server errCode is used, or -862 when the response
        // is missing or of another type. E.g. (0, null) gives -862, (0, response with errCode 0)
        // gives 0, and (5, anything) gives 5.
        return protocolError == 0 ? (response instanceof MKGiftGivingResponse ? ((MKGiftGivingResponse) response).errCode : -862) : protocolError;
    }

    private void logResponse(int id, int protocolError, JceStruct response) {
        // Both logged fields fall back to the text "null" when the response is not an
        // MKGiftGivingResponse.
        String ret = response instanceof MKGiftGivingResponse ? String.valueOf(((MKGiftGivingResponse) response).errCode) : "null";
        String msg = response instanceof MKGiftGivingResponse ? ((MKGiftGivingResponse) response).errMsg : "null";
        MokaLog.logFormat("GiftGivingModel", "onProtocolRequestFinish: requestId = %d, errorCode = %d, response.errCode = %s, response.errMsg = %s",
                id, protocolError, ret, msg);
    }

    public static interface GiftListener {
        public void onGiftGiven(int errorCode, String dataKey, long giftCount, long clickCount);
    }

    /**
     * The instance is created on the first call, when Java initializes SingletonHolder; the
     * private constructor keeps it the only one.
     */
    public static GiftGivingModel getInstance() {
        return SingletonHolder.instance;
    }
    private GiftGivingModel() { }

    private static class SingletonHolder {
        private static final GiftGivingModel instance = new GiftGivingModel();
    }
}
