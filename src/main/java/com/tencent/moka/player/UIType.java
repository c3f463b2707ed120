package com.tencent.moka.player;

/**
 * UI 类型
 */
public enum UIType {
    /**
     * Feed is the only value here.
     */
    Feed,
}
