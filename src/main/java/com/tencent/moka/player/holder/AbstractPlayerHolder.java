/*
 * Base for one list playing slot: it keeps the page key that ties it to a card and the container
 * its view sits in. Subclasses supply the view and player, load a video and tear the player down.
 */
package com.tencent.moka.player.holder;

import android.view.View;
import android.view.ViewGroup;

import com.tencent.moka.player.Player;
import com.tencent.moka.player.attachable.AttachablePlayer;

/**
 * 列表中一个播放位的播放器：以数据的播放键对应列表中的卡片，播放器视图放在图层的子容器中
 */
public abstract class AbstractPlayerHolder {

    /**
     * Key of the list item this holder plays for; lookups of the card view use it.
     */
    private String pageKey;
    private ViewGroup container;

    public String getPageKey() {
        return pageKey;
    }

    public void setPageKey(String pageKey) {
        this.pageKey = pageKey;
    }

    public ViewGroup getContainer() {
        return container;
    }

    public void setContainer(ViewGroup container) {
        this.container = container;
    }

    /**
     * 播放器视图，用于在图层中查找其子容器
     */
    public abstract View getView();

    /**
     * The player whose view is placed on the layer.
     */
    public abstract AttachablePlayer getPlayer();

    /**
     * @return 是否发起了播放
     */
    public abstract boolean load(Player player, boolean fullScreen, boolean autoPlay);

    /**
     * 停止并释放播放器，播放器视图离开其子容器
     */
    public abstract void destroy();
}
