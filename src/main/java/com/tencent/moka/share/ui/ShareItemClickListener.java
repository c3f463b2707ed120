/*
 * Callback for a tap on one share icon, fired by ShareIconPanelAdapter.
 */
package com.tencent.moka.share.ui;

/**
 * 分享项点击监听器
 */
public interface ShareItemClickListener {
    void onShareItemClick(ShareIcon item);
}
