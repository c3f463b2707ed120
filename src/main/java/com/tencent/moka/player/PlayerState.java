/*
 * Visibility and readiness flags that the event bridge sets as playback proceeds.
 */
package com.tencent.moka.player;

/**
 * 表示Player的状态
 */
public interface PlayerState {
    void setReady(boolean ready);
    void setVisible(boolean visible);
    boolean isVisible();
}
