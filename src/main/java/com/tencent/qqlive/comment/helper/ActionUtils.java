/*
 * Null-safe check that an Action carries a url: hasUrl is false for a null action or an empty url.
 */
package com.tencent.qqlive.comment.helper;

import android.text.TextUtils;

import com.tencent.moka.protocol.jce.Action;

import java.util.HashSet;

public class ActionUtils {

    private static HashSet<String> urlCache = new HashSet<>();

    public static boolean hasUrl(Action action) {
        return action != null && !TextUtils.isEmpty(action.url);
    }
}
