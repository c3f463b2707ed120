/*
 * Contract for list item views driven by ViewPlayController: their data yields the key that links
 * them to a player wrapper, and their reference view positions the player layer.
 */
package com.tencent.moka.player.viewplay;

import android.view.View;

import com.tencent.moka.player.Player;

/**
 * 可由播放控制器管理的播放视图接口
 */
public interface PlayableView {

    void setPlayer2(Player player);

    /**
     * 刷新时控制器调用此接口检查可以播放的视图
     */
    boolean canPlay();

    /**
     * 视图对应的数据
     */
    Object getData();

    /**
     * 拿到参考View用于定位
     */
    View getPlayerReferenceView();

    /**
     * 接收控制器传递的视图容器以适配播放器层的显示
     */
    void setViewPlayController(ViewPlayController viewPlayController);

    /**
     * 释放所有视图资源
     */
    void releasePlayer();

}
