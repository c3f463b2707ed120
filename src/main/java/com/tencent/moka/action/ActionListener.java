/*
 * Contract for reacting to an Action triggered from a view, with optional extra data.
 */
package com.tencent.moka.action;

import android.view.View;

import com.tencent.moka.protocol.jce.Action;

public interface ActionListener {
    public void onAction(Action action, View v, Object extras);
}
