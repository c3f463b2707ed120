/*
 * Static slots the host fills to plug services into the comment module: an app context, an action
 * handler, a user provider and a callback. Each getter returns null until its setter runs, and a
 * later set replaces the earlier value. The two register methods store nothing here; they forward
 * to CommentDispatcher and ItemTypeResolver.
 */
package com.tencent.qqlive.comment.support;

import android.content.Context;

import com.tencent.qqlive.comment.helper.CommentDispatcher;
import com.tencent.qqlive.comment.view.ItemTypeResolver;

public class CommentRegistry {
    private static Context appContext;
    private static ActionHandler actionHandler;
    private static UserProvider userProvider;
    private static CommentCallback callback;

    public static void setAppContext(Context context) {
        appContext = context;
    }

    public static Context getAppContext() {
        return appContext;
    }

    public static void setActionHandler(ActionHandler handler) {
        actionHandler = handler;
    }

    public static ActionHandler getActionHandler() {
        return actionHandler;
    }

    public static void setUserProvider(UserProvider provider) {
        userProvider = provider;
    }

    public static UserProvider getUserProvider() {
        return userProvider;
    }

    public static void setCallback(CommentCallback cb) {
        callback = cb;
    }

    public static void registerDataListener(CommentDispatcher.Sink target) {
        CommentDispatcher.setTarget(target);
    }

    public static void registerViewListener(ItemTypeResolver.Resolver resolver) {
        ItemTypeResolver.setResolver(resolver);
    }
}
