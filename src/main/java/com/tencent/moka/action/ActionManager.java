/*
 * Turns editor-scheme action URLs into screen navigation. openAction and openUrl hand an Action to
 * dispatchAction, which drops null, empty or rapidly repeated URLs and then runs routeUrl either
 * at once or posted to the main thread. routeUrl takes the path between the scheme and "?" and
 * picks a screen, mostly by starting an activity whose "actionUrl" extra carries the whole URL, so
 * the target reads its own parameters. Helpers parse query strings into maps and build URLs in the
 * same scheme. The static lastActionUrl is the only state shared across calls.
 */
package com.tencent.moka.action;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.tencent.moka.action.popup.FeedRouter;
import com.tencent.moka.action.popup.VideoRouter;
import com.tencent.moka.activity.GuestActivity;
import com.tencent.moka.activity.HomeActivity;
import com.tencent.moka.activity.MaterialActivity;
import com.tencent.moka.activity.PlayCountActivity;
import com.tencent.moka.activity.RelationshipActivity;
import com.tencent.moka.activity.StorySelectActivity;
import com.tencent.moka.base.ActivityStack;
import com.tencent.moka.base.BaseActivity;
import com.tencent.moka.config2.FeatureFlags;
import com.tencent.moka.jsapi.activity.H5Activity;
import com.tencent.moka.protocol.jce.Action;
import com.tencent.moka.report.EventReporter;
import com.tencent.moka.tag.TagDetailActivity;
import com.tencent.moka.utils.AppUtils;
import com.tencent.moka.utils.StringUtils;
import com.tencent.moka.utils.UrlCodec;
import com.tencent.moka.utils.toast.ToastUtils;
import com.tencent.qqlive.logger.Logger;
import com.tencent.qqlive.report.AKeyValue;

import java.util.ArrayList;
import java.util.HashMap;

public class ActionManager {
    /**
     * Bound to the main looper, so posted routes run on the UI thread whatever thread called
     * dispatchAction.
     */
    private static Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * URL of the last accepted action; it starts empty, so the first action never matches it.
     */
    private static String lastActionUrl = "";

    public static String getPathFromUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        String path;
        final String scheme = "txeditor://video.example/";
        int start = url.indexOf(scheme);
        if (start != -1) {
            // The "?" is searched from the start of the whole URL, not from after the scheme.
            int end = url.indexOf("?");
            if (end == -1) {
                path = url.substring(start + scheme.length());
            } else {
                if (end >= start) {
                    path = url.substring(start + scheme.length(), end);
                } else {
                    path = null;
                }
            }
        } else {
            path = null;
        }
        return path;
    }

    /**
     * Returns null when the URL is empty or has no "?", otherwise whatever parseParams makes of
     * the text after the first "?".
     */
    public static HashMap<String, String> getParamsFromUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        HashMap<String, String> paramsHashMap = null;
        int start = url.indexOf("?");
        if (start != -1) {
            String paramsUrl = url.substring(start + 1);
            paramsHashMap = parseParams(paramsUrl);
        }
        return paramsHashMap;
    }

    /**
     * Splits on "&" then "=", keeping only pairs with exactly two parts, so "a=1&b&c=x=y" keeps
     * just a. Values are decoded but keys are not. Pairs with an empty key or an empty decoded
     * value are skipped, and a repeated key keeps its last value. Empty input gives null, not an
     * empty map.
     */
    public static HashMap<String, String> parseParams(String paramsUrl) {
        if (TextUtils.isEmpty(paramsUrl)) {
            return null;
        }
        HashMap<String, String> paramsHashMap = new HashMap<>();
        String[] paramsArray = paramsUrl.split("&");
        for (String paramStr : paramsArray) {
            String[] param = paramStr.split("=");
            if (param.length == 2) {
                String key = param[0];
                String value = UrlCodec.decodeSafe(param[1]);
                if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
                    paramsHashMap.put(key, value);
                }
            }
        }
        return paramsHashMap;
    }

    /**
     * Drops any existing sender parameter before appending sender=self_weixin, so the result
     * carries it once. Empty input gives an empty string.
     */
    public static String appendSenderParam(String url) {
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        String paramSender = "sender";
        String senderFrom = "self_weixin";

        url = StringUtils.removeParam(url, paramSender);
        String paramPair = paramSender + "=" + senderFrom;
        return StringUtils.appendParam(url, paramPair);
    }

    public static void openUrl(String url, Context context) {
        openUrl(url, context, false);
    }

    /**
     * Builds a bare Action whose reportKey comes from the URL's own query, with no request code
     * and no activity finishing.
     */
    public static void openUrl(String url, Context context, boolean forceSync) {
        Action action = new Action();
        action.url = url;
        action.reportKey = getReportKey(url);
        openAction(action, context, false, Integer.MIN_VALUE, forceSync);
    }

    /**
     * Gives an empty string when the URL has no query or no reportKey parameter.
     */
    private static String getReportKey(String url) {
        String reportKey = "";
        HashMap<String, String> paramsMap = getParamsFromUrl(url);
        if (paramsMap != null) {
            String REPORT_KEY = "reportKey";
            if (paramsMap.containsKey(REPORT_KEY)) {
                reportKey = paramsMap.get(REPORT_KEY);
            }
        }
        return reportKey;
    }

    public static void openAction(Action action, Context context) {
        openAction(action, context, false, Integer.MIN_VALUE, false);
    }

    /**
     * The click event is sent only when dispatchAction accepted the action and it carries a report
     * key or report params. With async dispatch the event may be sent before the route has run.
     */
    public static void openAction(Action action, Context context, boolean isFinishActivity, int requestCode,
                                  boolean forceSync) {
        if (dispatchAction(action, context, isFinishActivity, requestCode, forceSync)) {
            if (!TextUtils.isEmpty(action.reportParams) || !TextUtils.isEmpty(action.reportKey)) {
                EventReporter.trackEventWithParams("videoeditor_action_click",
                        "reportKey", action.reportKey,
                        "reportParams", action.reportParams);
            }
        }
    }

    /**
     * Returns true once the action is accepted, which with forceSync false only means the route
     * was queued. Debug builds also log and toast the URL.
     */
    private static boolean dispatchAction(final Action action, final Context context, boolean isFinishActivity,
                                          final int requestCode, boolean forceSync) {
        boolean doAction;
        if (FeatureFlags.isDebug()) {
            String msg = action == null ? "doAction(null)" : ("doAction:" + action.url);
            Logger.debug("ActionManager", msg);
            if (action != null && !TextUtils.isEmpty(action.url)) {
                ToastUtils.showToast(action.url);
            }
        }
        // A URL equal to the last accepted one is dropped only when AppUtils.isRapidRepeat also
        // reports a rapid repeat for this class; otherwise the same URL is accepted again.
        if (action == null || TextUtils.isEmpty(action.url) || (lastActionUrl.equals(action.url) && AppUtils.isRapidRepeat(ActionManager.class))) {
            doAction = false;
        } else {
            // Recorded before routing, so a URL whose route then goes nowhere still counts for the
            // repeat check.
            lastActionUrl = action.url;

            // With forceSync the route runs on the calling thread; otherwise it runs later on the
            // main thread, after the caller has returned.
            if (forceSync) {
                routeUrl(action.url, action.reportKey, action.reportParams, context, requestCode);
            } else {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        routeUrl(action.url, action.reportKey, action.reportParams, context, requestCode);
                    }
                });
            }
            doAction = true;
        }
        return doAction;
    }

    /**
     * 根据URL进行路由
     */
    private static void routeUrl(String url, String reportKey, String reportParams, Context context, int requestCode) {
        // Paths with no case below reach handleNoRoute; a null path or a null context stops before
        // that.
        if (TextUtils.isEmpty(url) || context == null) {
            return;
        }
        final String path = getPathFromUrl(url);
        if (path == null) {
            return;
        }
        switch (path) {
            case "HomeTab":
                openHomeTab(url, context);
                break;
            case "VideoSelect":
                openMaterial(context, url);
                break;
            case "HomeUserProfile":
                openGuest(context, url);
                break;
            case "RelationshipActivity":
                openRelationship(context, url);
                break;
            case "PlayCountActivity":
                openPlayCount(context, url);
                break;
            // Both paths go to an already open MaterialActivity instead of starting a screen.
            case "MediaList":
            case "VideoEpisode":
                forwardToMaterial(url);
                break;
            case "VideoDetail":
                openVideoDetail(context, url);
                break;
            case "FeedDetail":
                openFeedDetail(context, url);
                break;
            case "H5Page":
                openH5Page(context, url);
                break;
            case "TagDetail":
                openTagDetail(context, url);
                break;
            default:
                handleNoRoute(context);
                break;
        }
    }

    /**
     * Reuses a HomeActivity already on top by passing it the URL. Otherwise it starts one with
     * FLAG_ACTIVITY_CLEAR_TOP and the URL as the "actionUrl" extra.
     */
    protected static void openHomeTab(String url, Context context) {
        BaseActivity topActivity = ActivityStack.getTopActivity();
        if (topActivity != null && (topActivity instanceof HomeActivity)) {
            ((HomeActivity) topActivity).handleActionUrl(url);
        } else {
            Intent intent = new Intent(context, HomeActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("actionUrl", url);
            startIntent(context, intent);
        }
    }

    private static void openMaterial(Context context, String url) {
        Intent intent = new Intent(context, MaterialActivity.class);
        Activity activity = ActivityStack.getTopActivity();
        // Coming from story selection, the extra marks the source and the play-duration clock
        // keeps running. From anywhere else the tracker's total is cleared and its clock
        // restarted, so a new measure begins.
        if (activity instanceof StorySelectActivity) {
            intent.putExtra("material_jump_from", 1);
        } else {
            PlayDurationTracker.getInstance().resetAccumulated();
            PlayDurationTracker.getInstance().setStartTime(System.currentTimeMillis());
        }
        intent.putExtra("actionUrl", url);
        startIntent(context, intent);
    }

    private static void openGuest(Context context, String url) {
        Intent intent = new Intent(context, GuestActivity.class);
        intent.putExtra("actionUrl", url);
        startIntent(context, intent);
    }

    private static void openRelationship(Context context, String url) {
        Intent intent = new Intent(context, RelationshipActivity.class);
        intent.putExtra("actionUrl", url);
        startIntent(context, intent);
    }

    private static void openPlayCount(Context context, String url) {
        Intent intent = new Intent(context, PlayCountActivity.class);
        intent.putExtra("actionUrl", url);
        startIntent(context, intent);
    }

    /**
     * Does nothing unless a MaterialActivity is the top activity.
     */
    private static void forwardToMaterial(String url) {
        BaseActivity activity = ActivityStack.getTopActivity();
        if (activity instanceof MaterialActivity) {
            MaterialActivity materialActivity = (MaterialActivity) activity;
            materialActivity.showListFromAction(url);
        }
    }

    private static void openVideoDetail(Context context, String url) {
        VideoRouter.getInstance().route(context, url);
    }

    private static void openFeedDetail(Context context, String url) {
        FeedRouter.getInstance().route(context, url);
    }

    private static void openH5Page(Context context, String url) {
        startActivityForUrl(context, url, H5Activity.class);
    }

    private static void openTagDetail(Context context, String url) {
        Intent intent = new Intent(context, TagDetailActivity.class);
        intent.putExtra("actionUrl", url);
        startIntent(context, intent);
    }

    /**
     * 开启与URL相关联的Activity
     *
     * @param cls     Activity Class
     */
    public static void startActivityForUrl(Context context, String url, Class<? extends Activity> cls) {
        // Prefers an Activity so startIntent won't add FLAG_ACTIVITY_NEW_TASK. It falls back to
        // the top activity, then to the given context.
        Activity activity = resolveActivity(context);
        Context target = activity != null ? activity : context;
        Intent intent = new Intent(target, cls);
        intent.putExtra("actionUrl", url);
        startIntent(target, intent);
    }

    private static Activity resolveActivity(Context context) {
        return context instanceof Activity ? (Activity) context : ActivityStack.getTopActivity();
    }

    private static void handleNoRoute(Context context) {
    }

    /**
     * Returns null when either argument is empty, the URL has no query, or the key is missing;
     * values come back decoded.
     */
    public static String getUrlParam(String url, String key) {
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(key)) {
            return null;
        }
        String value = null;
        HashMap<String, String> paramsMap = getParamsFromUrl(url);
        if (!AppUtils.isEmpty(paramsMap)) {
            value = paramsMap.get(key);
        }
        return value;
    }

    public static String buildEditorUrl(String path) {
        String scheme = "txeditor://video.example/";
        return scheme + path;
    }

    /**
     * Nothing is encoded, and paramValue goes through string concatenation, so a null value
     * becomes "null".
     */
    public static String buildEditorUrlWithParam(String path, String paramKey, Object paramValue) {
        String scheme = "txeditor://video.example/";
        return scheme + path + "?" + paramKey + "=" + paramValue;
    }

    public static String buildEditorUrlWithParams(String path, ArrayList<AKeyValue> params) {
        StringBuilder sb = new StringBuilder("txeditor://video.example/");
        sb.append(path).append("?");
        if (!AppUtils.isEmpty(params)) {
            for (AKeyValue keyValue : params) {
                sb.append(keyValue.key).append("=").append(keyValue.value).append("&");
            }
            // Removes the "&" left after the last pair.
            sb.deleteCharAt(sb.length() - 1);
        }
        return sb.toString();
    }

    /**
     * Does nothing if the context or the intent is null.
     */
    public static void startIntent(Context context, Intent intent) {
        if (context != null && intent != null) {
            // Starting an activity from a context that is not an Activity needs
            // FLAG_ACTIVITY_NEW_TASK.
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        }
    }

    /**
     * Build editor url with key-value params
     *
     * @param params key + value must appear in pair
     */
    public static String buildEditorUrlVarargs(String path, String... params) {
        StringBuilder sb = new StringBuilder("txeditor://video.example/");
        sb.append(path);
        // Fewer than two entries give a URL with no "?".
        if (params != null && params.length >= 2) {
            sb.append('?');
            // An odd trailing entry is ignored, so ("k1","v1","k2") yields only k1=v1.
            int paramCount = params.length / 2;
            for (int i = 0; i < paramCount; ++i) {
                String key = params[i * 2];
                String value = params[i * 2 + 1];
                if (i > 0) {
                    sb.append('&');
                }
                // Only values are encoded; keys are written as given.
                sb.append(key).append('=').append(UrlCodec.encodeSafe(value));
            }
        }
        return sb.toString();
    }
}
