/*
 * Host hook that gives the current user's info and starts a login from a Context.
 */
package com.tencent.qqlive.comment.support;

import android.content.Context;

import com.tencent.moka.protocol.jce.ActorInfo;

public interface UserProvider {

    ActorInfo getUserInfo();

    void login(Context context);
}
