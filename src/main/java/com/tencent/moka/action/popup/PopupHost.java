/*
 * Describes where a popup sits: a source for the host window, whether the host is an activity (0)
 * or another popup (1), and the listener told about the popup's animations;
 * PopupManager.createHost builds it.
 */
package com.tencent.moka.action.popup;

import android.view.Window;

/**
 * 弹窗宿主的封装。两种类型的宿主，Activity或者PopupFragment。
 */
class PopupHost
{
    public final WindowProvider windowProvider;
    // 宿主类型：0 为Activity，1 为PopupFragment
    public final int hostType;
    /**
     * Null when an activity host does not implement PopupListener.
     */
    public final PopupListener listener;

    PopupHost(WindowProvider windowProvider, int hostType, PopupListener popupListener)
    {
        this.windowProvider = windowProvider;
        this.hostType = hostType;
        this.listener = popupListener;
    }

    public interface WindowProvider
    {
        Window getWindow();
    }

    public Window getWindow()
    {
        // Looks the window up on each call, so it can be null for a popup host whose dialog does
        // not exist.
        return windowProvider.getWindow();
    }
}
