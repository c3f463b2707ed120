/*
 * Callbacks a popup sends its host; showOrClose is 0 while entering and 1 while exiting, and value
 * is the animation fraction from 0 to 1.
 */
package com.tencent.moka.action.popup;

public interface PopupListener
{
    void onPopupAnimationStart(int showOrClose);

    void onPopupAnimating(int showOrClose, float value);

    /**
     * 暂停时通知
     */
    void onPopupPaused();

    /**
     * 恢复时通知
     */
    void onPopupResumed();
}
