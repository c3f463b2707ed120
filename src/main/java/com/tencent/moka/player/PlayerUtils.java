/*
 * Static helpers for the player package. They build the report parameter map from page tracker,
 * login, channel and device data, create and post to the event bus, and create the black renderer
 * view. They also compute a view's rectangle relative to one of its ancestors.
 */
package com.tencent.moka.player;

import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.tencent.moka.R;
import com.tencent.moka.component.login.LoginManager;
import com.tencent.moka.config.ChannelConfig;
import com.tencent.moka.mediaplayer.api.MediaPlayerApi2;
import com.tencent.moka.mediaplayer.view.VideoRenderer;
import com.tencent.moka.report.PageTracker;
import com.tencent.moka.utils.DeviceInfo;
import com.tencent.qqlive.logger.Logger;
import com.tencent.qqlive.utils.ThreadManager;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class PlayerUtils {

    @NonNull
    public static Map<String,String> buildReportParams() {
        // A new HashMap on each call, so callers such as buildReportMap can add keys without
        // affecting other callers.
        Map<String,String> reportParams = new HashMap<>();
        reportParams.put("pt", "8");
        // Numeric values become strings by concatenation with the empty string.
        reportParams.put("page_step", "" + PageTracker.getPageStep());
        reportParams.put("page_id", PageTracker.getPageId());
        reportParams.put("ref_page_id", PageTracker.getRefPageId());
        reportParams.put("devid", DeviceInfo.getAndroidId());

        // vuserid，为空时不上报
        if(!TextUtils.isEmpty(LoginManager.getInstance().getVuserId())) {
            reportParams.put("vuserid", LoginManager.getInstance().getVuserId());
        }
        // 微信openid，为空时不上报
        if(!TextUtils.isEmpty(LoginManager.getInstance().getWXOpenId())) {
            reportParams.put("wx_openid", LoginManager.getInstance().getWXOpenId());
        }
        // qq号，为空时不上报
        if(!TextUtils.isEmpty(LoginManager.getInstance().getQQUin())) {
            reportParams.put("qq", LoginManager.getInstance().getQQUin());
        }
        reportParams.put("is_auto", "1");
        // 客户端版本号
        reportParams.put("app_ver", "1.2.0.180");
        reportParams.put("call_type", PageTracker.getCallType());
        reportParams.put("from", PageTracker.getFrom());
        reportParams.put("channel_id", "" + ChannelConfig.getInstance().getChannel());
        reportParams.put("imei",DeviceInfo.getImei());
        // 操作系统
        reportParams.put("os", "android");
        reportParams.put("os_version","" + Build.VERSION.SDK_INT);

        // 客户端启动 timestamp
        reportParams.put("app_start_time", "" + PageTracker.getAppStartTime());
        reportParams.put("omgid", DeviceInfo.getOmgId());
        reportParams.put("omgbizid", DeviceInfo.getSessionTag());
        // 设备的型号
        reportParams.put("dev_model", DeviceInfo.getModel());

        return reportParams;
    }

    public static EventBus createEventBus() {
        // Subscriber exceptions are logged, and no NoSubscriberEvent is posted when an event has
        // no subscriber. The CPU executor serves background and async delivery.
        return EventBus.builder().logSubscriberExceptions(true).sendNoSubscriberEvent(false).executorService(ThreadManager.getInstance().getCpuExecutor()).build();
    }

    public static void postEvent(EventBus eventBus,Object event) {
        // The event must be non-null, because its class name is read for the log line.
        Logger.info("PlayerEvent", "post " + event.getClass().getSimpleName());
        eventBus.post(event);
    }

    public static VideoRenderer createPlayerView(Context context) {
        VideoRenderer renderer = MediaPlayerApi2.getInstance().createVideoView_Scroll(context);
        ((View)renderer).setId(R.id.moka_player_view);
        ((View)renderer).setBackgroundColor(0xFF000000);
        return renderer;
    }

    /**
     * A static scratch buffer shared across calls, so computeRectInGroup expects to be called from
     * one thread at a time.
     */
    private static float tmpOffset[] = new float[2];
    /**
     * 计算view相对viewGroup的显示位置
     *
     * @param outRect view的显示位置，相对viewGroup的坐标
     * @return viewGroup是否为view的祖先
     */
    public static boolean computeRectInGroup(ViewGroup viewGroup, View view, Rect outRect) {
        tmpOffset[0] = tmpOffset[1] = 0;
        tmpOffset[0] += view.getLeft();
        tmpOffset[1] += view.getTop();
        ViewParent parent = view.getParent();
        // 寻找view的父view，并将它们的偏移量累计到tmpOffset
        while (parent instanceof View && parent != viewGroup) {
            View parentView = (View)parent;
            // Each ancestor's scroll is subtracted and its left and top added, which moves the
            // offset into that ancestor's parent. Example: a view at left 10 in a parent at left
            // 20 that is scrolled by 5 gives 25.
            tmpOffset[0] -= parentView.getScrollX();
            tmpOffset[1] -= parentView.getScrollY();
            tmpOffset[0] += parentView.getLeft();
            tmpOffset[1] += parentView.getTop();
            parent = parentView.getParent();
        }
        // The group's own scroll applies, but its left and top do not, because the result is
        // relative to the group. A null group makes the loop climb to the topmost View.
        if (viewGroup != null) {
            tmpOffset[0] -= viewGroup.getScrollX();
            tmpOffset[1] -= viewGroup.getScrollY();
        }
        // Rounds to the nearest pixel by adding 0.5 and truncating; width and height are then
        // added unchanged.
        outRect.left = (int)(tmpOffset[0]+0.5f);
        outRect.top = (int)(tmpOffset[1]+0.5f);
        outRect.right = outRect.left + view.getWidth();
        outRect.bottom = outRect.top + view.getHeight();
        // True only when the walk stopped at viewGroup; otherwise the rect is still filled, but
        // relative to the topmost View reached.
        return parent == viewGroup;
    }

    public static boolean isAutoPlayEnabled() {
        return false;
    }


}
