/*
 * Wraps building and starting property animators so that a null target is reported, with a stack
 * trace, to Logger's buffer, to logcat and to the error log. The animator is still built or
 * started afterwards. Logger's enabled flag silences its info and error calls but not the buffer
 * append.
 */
package com.tencent.qqlive.utils;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.util.Log;

public class AnimatorUtils {
    public static ObjectAnimator createAnimator(Object target, PropertyValuesHolder... values) {
        Logger.logInfo("ObjectAnimatorUtils", "ofFloat target:" + target + " PropertyValuesHolder:" + values);
        if (target == null) {
            // The exception only captures the caller's stack and is never thrown, so a null target
            // still reaches ObjectAnimator.
            Exception e = new Exception();
            Logger.appendLog("target is null" + Log.getStackTraceString(e));
            Log.i("ObjectAnimatorUtils", "target is null", e);
            Logger.logError("ObjectAnimatorUtils", "target is null", e);
        }
        return ObjectAnimator.ofPropertyValuesHolder(target, values);
    }

    public static void startAnimator(Animator animator) {
        Logger.logInfo("ObjectAnimatorUtils", "start animator" + animator);
        // Only ObjectAnimator has a target, so other Animator types skip the check and start
        // directly.
        if (animator instanceof ObjectAnimator && ((ObjectAnimator)animator).getTarget() == null) {
            Exception e = new Exception();
            Logger.appendLog("start target is null" + Log.getStackTraceString(e));
            Log.i("ObjectAnimatorUtils", "start target is null", e);
            Logger.logError("ObjectAnimatorUtils", "start target is null", e);
        }
        animator.start();
    }
}
