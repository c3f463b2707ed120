/*
 * Looks up the registered ActionHandler on every call and passes the action on; with no handler
 * registered, the action is dropped.
 */
package com.tencent.qqlive.comment.support;

import android.content.Context;

import com.tencent.moka.protocol.jce.Action;

public class CommentActions {
    public static void dispatchAction(Context context, Action action) {
        ActionHandler handler = CommentRegistry.getActionHandler();
        if (handler != null) {
            handler.handleAction(context, action);
        }
    }
}
