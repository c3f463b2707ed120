/*
 * Contract for views that pass a user interaction to a listener.
 */
package com.tencent.moka.player.controller.view;

/**
 * 用户操作接口，事件分发
 */
public interface Interactable {

    void dispatchInteract();

    interface InteractListener {
        void onInteract();
    }

}
