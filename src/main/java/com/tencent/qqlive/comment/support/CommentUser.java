/*
 * Reaches the registered UserProvider at call time. With none registered, the current user is null
 * and a login request does nothing.
 */
package com.tencent.qqlive.comment.support;

import android.content.Context;

import com.tencent.moka.protocol.jce.ActorInfo;

public class CommentUser {
    public static ActorInfo getCurrentUserInfo() {
        UserProvider provider = CommentRegistry.getUserProvider();
        return provider == null ? null : provider.getUserInfo();
    }

    public static void requestLogin(Context context) {
        UserProvider provider = CommentRegistry.getUserProvider();
        if (provider != null) {
            provider.login(context);
        }
    }
}
