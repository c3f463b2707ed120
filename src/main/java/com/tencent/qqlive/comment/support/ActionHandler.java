/*
 * Host hook that performs an Action in a given Context.
 */
package com.tencent.qqlive.comment.support;

import android.content.Context;

import com.tencent.moka.protocol.jce.Action;

public interface ActionHandler {
    void handleAction(Context context, Action action);
}
