package com.tencent.moka.player.attachable;

import android.view.View;

/**
 * 可挂载到播放器图层的播放器
 */
public interface AttachablePlayer {

    /**
     * 播放器的根视图，由播放器图层放到对应卡片的位置上
     */
    View getView();
}
