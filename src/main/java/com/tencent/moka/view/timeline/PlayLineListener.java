package com.tencent.moka.view.timeline;

/**
 * 播放线状态监听器
 */
interface PlayLineListener {
    /**
     * 播放线发生变化后触发
     * @param displayed 播放线是否显示
     * @param offsetX 播放线偏移View的x轴长度
     */
    void onPlayLineChanged(boolean displayed, float offsetX);
}
