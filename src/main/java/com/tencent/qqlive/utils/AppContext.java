package com.tencent.qqlive.utils;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.graphics.Typeface;
import android.os.Build;

import com.tencent.moka.base.CrashHelper;
import com.tencent.moka.base.MokaApplication;

import java.util.HashMap;
import java.util.Map;

/**
 * The application context, the process name, cached asset typefaces and the platform-level
 * checks that callers make before using an API.
 */
public class AppContext {

    private static final Map<String, Typeface> typefaces = new HashMap<String, Typeface>();
    private static String processName;

    public static Application getApplication() {
        return MokaApplication.getInstance();
    }

    public static Context getContext() {
        return MokaApplication.getInstance();
    }

    public static String getProcessName(Context context) {
        if (processName == null) {
            processName = CrashHelper.readProcessName();
        }
        return processName;
    }

    public static boolean isDebug() {
        Context context = getContext();
        return context != null && (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    public static boolean isNetworkAvailable() {
        return NetworkState.isNetworkAvailable();
    }

    public static int dip2px(Context context, float dip) {
        return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * Loads a typeface from the assets once and keeps it; a path that can't be loaded gives null.
     */
    public static Typeface getTypeface(Context context, String assetPath) {
        synchronized (typefaces) {
            if (!typefaces.containsKey(assetPath)) {
                Typeface typeface = null;
                try {
                    typeface = Typeface.createFromAsset(context.getAssets(), assetPath);
                } catch (Throwable t) {
                    Logger.logError("AppContext", "getTypeface " + assetPath, t);
                }
                typefaces.put(assetPath, typeface);
            }
            return typefaces.get(assetPath);
        }
    }

    private static boolean atLeast(int sdk) {
        return Build.VERSION.SDK_INT >= sdk;
    }

    public static boolean hasHoneycomb() {
        return atLeast(Build.VERSION_CODES.HONEYCOMB);
    }

    public static boolean hasJellyBean() {
        return atLeast(Build.VERSION_CODES.JELLY_BEAN);
    }

    public static boolean isJellyBeanOrLater() {
        return atLeast(Build.VERSION_CODES.JELLY_BEAN);
    }

    public static boolean hasJellyBeanMr1() {
        return atLeast(Build.VERSION_CODES.JELLY_BEAN_MR1);
    }

    public static boolean hasLollipop() {
        return atLeast(Build.VERSION_CODES.LOLLIPOP);
    }

    public static boolean isAndroidMOrAbove() {
        return atLeast(Build.VERSION_CODES.M);
    }

    public static boolean isAtLeastMarshmallow() {
        return atLeast(Build.VERSION_CODES.M);
    }

    public static boolean isAtLeastNougat() {
        return atLeast(Build.VERSION_CODES.N);
    }

    /** SubscriptionManager exists from API 22. */
    public static boolean hasSubscriptionApi() {
        return atLeast(Build.VERSION_CODES.LOLLIPOP_MR1);
    }

    /** TextDirectionHeuristic is public from API 18. */
    public static boolean hasTextDirectionHeuristic() {
        return atLeast(Build.VERSION_CODES.JELLY_BEAN_MR2);
    }

    /** Activity.isDestroyed exists from API 17. */
    public static boolean isDestroyCheckEnabled() {
        return atLeast(Build.VERSION_CODES.JELLY_BEAN_MR1);
    }

    /** View.isAttachedToWindow exists from API 19. */
    public static boolean isAttachedToWindowAvailable() {
        return atLeast(Build.VERSION_CODES.KITKAT);
    }

    /** TextView.getMaxLines exists from API 16. */
    public static boolean supportsGetMaxLines() {
        return atLeast(Build.VERSION_CODES.JELLY_BEAN);
    }

    /** Before API 16 TextView can't ellipsize multi-line text itself. */
    public static boolean supportsCustomEllipsize() {
        return !atLeast(Build.VERSION_CODES.JELLY_BEAN);
    }

    /** Before API 21 the line height includes the extra spacing of the last line. */
    public static boolean shouldTrimLineSpacing() {
        return !atLeast(Build.VERSION_CODES.LOLLIPOP);
    }

    /** From API 21 recycling a message still in use throws. */
    public static boolean shouldSkipRecycle() {
        return atLeast(Build.VERSION_CODES.LOLLIPOP);
    }

    /** CookieManager.setAcceptThirdPartyCookies exists from API 21. */
    public static boolean supportsThirdPartyCookies() {
        return atLeast(Build.VERSION_CODES.LOLLIPOP);
    }

    /** WebView.onPause/onResume are public from API 11. */
    public static boolean supportsWebViewPause() {
        return atLeast(Build.VERSION_CODES.HONEYCOMB);
    }

    /** WebResourceRequest, which request interception reads, exists from API 21. */
    public static boolean isEnabled() {
        return atLeast(Build.VERSION_CODES.LOLLIPOP);
    }
}
