package com.tencent.moka.player.viewplay;

import com.tencent.moka.player.Player;
import com.tencent.moka.player.attachable.AttachablePlayer;

/**
 * 播放器状态变化回调
 */
public interface PlayCallback {

    /**
     * 状态变化回调
     */
    void onStateChange(AttachablePlayer attachablePlayer, Player state);

}
