package com.tencent.moka.helper;

/**
 * Shared touch state of nested pagers: while an inner pager is being scrolled the outer pager and
 * the activity's slide-back leave the gesture to it.
 */
public class ResourceHelper {

    private static volatile boolean innerPagerScrolling = false;

    /**
     * Called before an activity sets its content: a new screen starts with no inner scroll.
     */
    public static void preload() {
        innerPagerScrolling = false;
    }

    public static void setInnerPagerScrolling() {
        innerPagerScrolling = true;
    }

    public static void clearInnerPagerScrolling() {
        innerPagerScrolling = false;
    }

    public static boolean isInnerPagerScrolling() {
        return innerPagerScrolling;
    }

    public static boolean isSlideDisabled() {
        return innerPagerScrolling;
    }
}
