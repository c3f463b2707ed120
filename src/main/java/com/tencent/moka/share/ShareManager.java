/*
 * Routes a share picked from a menu to its channel and reports the outcome to registered
 * callbacks. share and shareWithDialog log a menu event and show a dialog whose listener builds a
 * ShareData and calls startShare on the singleton. startShare records the activity, the type and a
 * copy of the data. It then either hands the share to WeixinShareManager, QQShareManager or the
 * clipboard, or, for codes that ShareTypeChecker marks as friend channels, requests details whose
 * onResult merges them and calls startShare again. Channel code such as WeixinShareManager then
 * calls notifySuccess, notifyFailure or notifyCancel, which act only while a share is pending and
 * finish with reset.
 */
package com.tencent.moka.share;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.tencent.moka.R;
import com.tencent.moka.comment.model.FeedCommandModel;
import com.tencent.moka.config2.FeatureFlags;
import com.tencent.moka.protocol.jce.ShareItem;
import com.tencent.moka.protocol.jce.ShareItemDetailResponse;
import com.tencent.moka.report.EventReporter;
import com.tencent.moka.share.util.ShareTypeChecker;
import com.tencent.moka.share.loader.ShareItemDetailLoader;
import com.tencent.moka.share.ui.ShareIcon;
import com.tencent.moka.share.ui.ShareIconDialog;
import com.tencent.moka.share.ui.ShareReportDialog;
import com.tencent.moka.share.ui.BaseShareIconDialog.ShareActionListener;
import com.tencent.moka.utils.AppUtils;
import com.tencent.moka.utils.MokaLog;
import com.tencent.moka.utils.toast.ToastUtils;
import com.tencent.qqlive.data.DataLoader;
import com.tencent.qqlive.report.AKeyValue;
import com.tencent.qqlive.utils.CallbackList;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * 分享调用入口 负责调度
 */
public class ShareManager implements DataLoader.LoadListener<ShareItemDetailResponse> {
    /**
     * 分享回调接口
     */
    public interface ShareCallback {
        /**
         * 分享成功回调
         * @param shareType 分享类型
         * @param data      分享数据
         */
        void onShareSuccess(int shareType, ShareData data);

        /**
         * 分享失败回调
         * @param errCode   错误码
         * @param shareType 分享类型
         * @param data      分享数据
         */
        void onShareFailed(int errCode, int shareType, ShareData data);

        /**
         * 分享取消回调
         * @param shareType 分享类型
         * @param data      分享数据
         */
        void onShareCanceled(int shareType, ShareData data);
    }

    /**
     * isSharing treats any value other than -1 as a pending share, and reset puts -1 back, so
     * notify calls arriving after reset do nothing.
     */
    private int shareType = -1; //分享类型, -1 表示未在分享
    /**
     * Held weakly so a pending share does not keep the activity alive; getActivity yields null
     * once it is collected or finishing.
     */
    private WeakReference<Activity> activityRef; //activity
    private CallbackList<ShareCallback> listeners = new CallbackList<>(); //分享回调
    /**
     * Only friend-channel shares use this loader; its listener is this singleton, registered in
     * the private constructor.
     */
    private ShareItemDetailLoader shareDataLoader = new ShareItemDetailLoader();
    /**
     * Set from shareData.copy() in startShare, updated by onResult, and passed to callbacks by
     * notifyFailure and notifyCancel.
     */
    private ShareData currentData;

    /**
     * Holder idiom: JVM class initialization creates the instance once, on the first call.
     */
    public static ShareManager getInstance() {
        return InstanceHolder.instance;
    }

    private ShareManager() {
        shareDataLoader.addListener(this);
    }

    //获取分享数据回调
    @Override
    public void onResult(DataLoader dataLoader, int requestSource, boolean isTempFailed, ShareItemDetailResponse response) {
        // The response is used only while data is pending, requestSource is 0 and errCode is 0;
        // otherwise it is dropped and the recorded share state stays as it was.
        if (currentData != null && requestSource == 0 && response.errCode == 0) {
            currentData.updateFrom(response.shareItem);
            currentData.setResult(Activity.RESULT_OK, "");
            // getActivity may give null here, in which case startShare returns without sharing;
            // otherwise it copies currentData again and routes it.
            startShare(getActivity(), shareType, currentData);
        }
    }

    /**
     * 添加分享回调
     * @param callback
     */
    public synchronized void addListener(ShareCallback callback) {
        listeners.add(callback);
    }

    /**
     * 分享 只弹出菜单
     * @param context 上下文
     * @param item  分享内容
     * @param scene 分享场景
     * @param msg   分享message
     * @param source 分享来源
     * @param reportData 上报用参数
     */
    public void share(Context context, ShareItem item, int scene, String msg, int source, ArrayList<AKeyValue> reportData) {
        // showClearBtn defaults to false; it later becomes the ShareData silent flag.
        share(context, item, scene, msg, source, reportData, false);
    }

    /**
     * 分享 只弹出菜单
     * @param context 上下文
     * @param item  分享内容
     * @param scene 分享场景
     * @param msg   分享message
     * @param source 分享来源
     * @param reportData 上报用参数
     */
    public void share(Context context, ShareItem item, int scene, String msg, int source, ArrayList<AKeyValue> reportData, boolean showClearBtn) {
        EventReporter.trackEventWithKeyValues("share_menu_pull", reportData, "shareSource", String.valueOf(source), "shareScene", String.valueOf(scene));
        // The context is cast to Activity, so passing any other Context type throws
        // ClassCastException.
        ShareIconDialog buttonsDialog = new ShareIconDialog((Activity)context);
        buttonsDialog.setListener(createShareListener(context, item, scene, msg, source, showClearBtn, reportData));
        buttonsDialog.onVisibilityChanged(true);
        buttonsDialog.setReportData(reportData, "shareSource", String.valueOf(source), "shareScene", String.valueOf(scene));
        buttonsDialog.show();
    }

    /**
     * 分享 弹出菜单
     * @param context 上下文
     * @param item  分享内容
     * @param scene 分享场景
     * @param msg   分享message
     * @param source 分享来源
     * @param reportData 上报用参数
     */
    public void shareWithDialog(Context context, ShareItem item, int scene, String msg, int source, ArrayList<AKeyValue> reportData, boolean showClearBtn, String feedId) {
        EventReporter.trackEventWithKeyValues("share_menu_pull", reportData, "shareSource", String.valueOf(source), "shareScene", String.valueOf(scene));
        // Same flow as share, but ShareReportDialog also gets a report action bound to feedId.
        ShareReportDialog dialog = new ShareReportDialog((Activity) context);
        dialog.setListener(createShareListener(context, item, scene, msg, source, showClearBtn, reportData));
        dialog.onVisibilityChanged(true);
        dialog.setReportData(reportData, "shareSource", String.valueOf(source), "shareScene", String.valueOf(scene));
        dialog.setReportListener(createFeedCommandListener(feedId));
        dialog.show();
    }

    private ShareActionListener createShareListener(final Context context, final ShareItem item, final int scene, final String msg, final int source, final boolean showClearBtn, final ArrayList<AKeyValue> reportData) {
        return new ShareActionListener() {
            @Override
            public boolean onItemSelected(int shareType, ShareIcon icon) {
                // Without a non-empty shareUrl nothing is shared, yet the click is still tracked
                // and the handler still returns true.
                if (item != null && !TextUtils.isEmpty(item.shareUrl)) {
                    ShareData shareData = new ShareData(item);
                    // source goes to setShareLimit, scene and msg to setResult, and showClearBtn
                    // to setSilent, which WeixinShareManager reads to send a video instead of a
                    // webpage.
                    shareData.setShareLimit(source);
                    shareData.setResult(scene, msg);
                    shareData.setSilent(showClearBtn);
                    ShareManager.getInstance().startShare((Activity)context, shareType, shareData);
                }
                EventReporter.trackEventWithKeyValues("share_btn_click", reportData, "shareSource", String.valueOf(source),
                                                      "shareType", String.valueOf(shareType), "shareScene", String.valueOf(scene));
                return true;
            }
        };
    }

    private ShareReportDialog.ReportClickListener createFeedCommandListener(final String feedId) {
        return new ShareReportDialog.ReportClickListener() {
            @Override
            public void onReportClick() {
                FeedCommandModel.getInstance().reportFeed(feedId, 0, "", "");
            }
        };
    }

    /**
     * 分享 立即分享
     * @param activity 当前Activity
     * @param shareType    分享类型
     * @param shareData 分享数据
     */
    public synchronized void startShare(Activity activity, int shareType, ShareData shareData) {
        // Invalid input returns before any field is written, so a share already pending keeps its
        // type and data.
        if (shareData == null) {
            return;
        }

        if (activity == null || activity.isFinishing()) {
            return;
        }

        MokaLog.debug("ShareManager", "share:scene:" + shareData.getCode());
        // Debug builds log the whole call stack to show which code started the share.
        if (FeatureFlags.isDebug()) {
            MokaLog.info("ShareManager", "shareManager share");
            StackTraceElement[] stackTraceElements = Thread.currentThread().getStackTrace();
            if (stackTraceElements != null) {
                for (StackTraceElement element: stackTraceElements) {
                    MokaLog.info("ShareManager", element.toString());
                }
            }
        }
        // State is recorded before routing so results coming back from channel code find isSharing
        // true; the channel code receives shareData itself, not the copy.
        activityRef = new WeakReference<>(activity);
        this.shareType = shareType;
        currentData = shareData.copy();

        // Non-friend codes go straight to a channel: 101 and 102 to Weixin, 103 to QQ, 104 to
        // QZone, 201 to the clipboard; other types only record state. The clipboard path calls no
        // notify method, so its state lasts until the next startShare or notify call.
        if (!ShareTypeChecker.isFriendChannel(shareData.getCode())) {
            switch (shareType) {
                case 101:
                case 102:
                    WeixinShareManager.getInstance().shareByType(shareType, shareData);
                    break;
                case 103:
                    QQShareManager.getInstance().shareToQQ(activity, shareData);
                    break;
                case 104:
                    QQShareManager.getInstance().shareToQZone(activity, shareData);
                    break;
                case 201:
                    copyToClipboard(shareData);
                    break;
                default:
                    break;
            }
        } else {
            // Friend-channel codes with one of these six types first fetch details by code and
            // message; the share itself happens when onResult calls startShare again.
            switch (shareType) {
                case 101:
                case 102:
                case 103:
                case 104:
                case 201:
                case 100011:
                    // 请求好友渠道分享
                    MokaLog.debug("ShareManager", "share loadData:" + shareData.getCode());
                    shareDataLoader.requestDetail(shareData.getCode(), shareData.getMessage());
                    break;
                default:
                    break;
            }
        }
    }
    /**
     * 通知调用 分享成功
     */
    public void notifySuccess(final ShareData shareData) {
        // Acts only while a share is pending, so a repeated success report after reset is ignored.
        if (isSharing()) {
            ToastUtils.show(AppUtils.getStringSafe(R.string.share_success));
            // Every listener gets the type of this share, even after one of them starts another
            // share (which sets shareType anew).
            final int type = shareType;
            listeners.dispatch(new CallbackList.Notifier() {
                @Override
                public void onNotify(Object callback) {
                    notifyCallback((ShareCallback) callback);
                }

                public void notifyCallback(ShareCallback shareCallback) {
                    shareCallback.onShareSuccess(type, shareData);
                }
            });
            // Clears type, data and activity after the dispatch call.
            reset();
        }
    }

    /**
     * 通知调用方， 分享失败
     * @param errCode   错误码
     * @param errString 错误描述
     */
    public synchronized void notifyFailure(final int errCode, final String errString) {
        if (isSharing()) {
            // A caller's message is shown as given; otherwise the generic failure text, with the
            // code appended in debug builds, e.g. code -13 shows the text followed by
            // "errCode:-13".
            if (!TextUtils.isEmpty(errString)) {
                ToastUtils.show(errString);
            } else {
                String errStr = AppUtils.getStringSafe(R.string.share_failed);
                ToastUtils.show(FeatureFlags.isDebug() ? errStr + "errCode:" + errCode : errStr);
            }
            listeners.dispatch(new CallbackList.Notifier() {
                @Override
                public void onNotify(Object callback) {
                    notifyCallback((ShareCallback) callback);
                }

                public void notifyCallback(ShareCallback shareCallback) {
                    shareCallback.onShareFailed(errCode, shareType, currentData);
                }
            });
            reset();
        }
    }

    /**
     * 通知调用方，分享取消 同步
     */
    public synchronized void notifyCancel() {
        if (isSharing()) {
            ToastUtils.showResId(R.string.share_cancel);
            listeners.dispatch(new CallbackList.Notifier() {
                @Override
                public void onNotify(Object callback) {
                    notifyCallback((ShareCallback) callback);
                }

                public void notifyCallback(ShareCallback shareCallback) {
                    shareCallback.onShareCanceled(shareType, currentData);
                }
            });
            reset();
        }
    }

    /**
     * 分享是否正在进行
     * @return 如果正在分享 返回true 反之 返回false
     */
    private boolean isSharing() {
        return (shareType != -1);
    }

    /**
     * 获取当前Activity
     * @return 当前Activity
     */
    private Activity getActivity() {
        // Returns null when no activity was recorded, when it was collected, or when it is
        // finishing.
        if (activityRef != null) {
            Activity activity = activityRef.get();
            if (activity == null || activity.isFinishing()) {
                return null;
            }
            return activity;
        }
        return null;
    }

    /**
     * 拷贝到粘贴板
     * @param shareData 分享数据
     */
    private void copyToClipboard(ShareData shareData) {
        // A missing or empty share URL shows the copy-failed toast instead of copying.
        if (shareData == null || TextUtils.isEmpty(shareData.getShareUrl())) {
            ToastUtils.showResId(R.string.share_copy_failed);
        } else {
            AppUtils.copyToClipboard((CharSequence) shareData.getShareUrl());
            ToastUtils.showResId(R.string.share_copy_success);
        }
    }

    /**
     * 复位参数
     */
    private void reset() {
        // After this isSharing is false and the activity is no longer referenced.
        shareType = -1;
        currentData = null;
        activityRef = null;
    }

    private static class InstanceHolder {
        private static ShareManager instance = new ShareManager();
    }
}
