/*
 * Carries what ViewPlayController.loadVideo needs to start one playback: the data whose key
 * identifies the item, the UI type used to create a player holder, the Player to load, an index
 * and an event callback. Values are fixed at construction. The nested Builder collects them
 * through chained calls and hands them to the constructor in build.
 */
package com.tencent.moka.player.viewplay;

import com.tencent.moka.player.Player;
import com.tencent.moka.player.UIType;
import com.tencent.moka.player.holder.FeedPlayerHolder;

/**
 * 播放请求信息
 */
public class PlayRequest {

    // 播放用 Player
    private Player player;
    // 用于展现的数据对象
    private Object data;
    // 播放器界面类型
    private UIType uiType;
    /**
     * Filled from the builder's offset method.
     */
    private int index;
    // 事件回调监听
    private FeedPlayerHolder.Callback callback;

    public PlayRequest(Player player, Object data, UIType uiType, int index, FeedPlayerHolder.Callback callback) {
        this.player = player;
        this.data = data;
        this.uiType = uiType;
        this.index = index;
        this.callback = callback;
    }

    public Player getPlayer() {
        return player;
    }

    public Object getData() {
        return data;
    }

    public UIType getUiType() {
        return uiType;
    }

    public int getIndex() {
        return index;
    }

    public FeedPlayerHolder.Callback getCallback() {
        return callback;
    }

    public static Builder builder() {
        return new Builder();
    }

    /**
     * Mutable collector; each setter returns the same builder, so calls can be chained before
     * build.
     */
    public static class Builder {

        // 播放用 Player
        private Player player;
        // 用于展现的数据对象
        private Object data;
        // 播放器界面类型
        private UIType uiType;
        private int index;
        // 事件回调监听
        private FeedPlayerHolder.Callback callback;

        public Builder player(Player player) {
            this.player = player;
            return this;
        }

        public Builder data(Object data) {
            this.data = data;
            return this;
        }

        public Builder uiType(UIType uiType) {
            this.uiType = uiType;
            return this;
        }

        public Builder offset(int index) {
            this.index = index;
            return this;
        }

        public Builder callback(FeedPlayerHolder.Callback callback) {
            this.callback = callback;
            return this;
        }

        /**
         * Any field never set on the builder is passed as null, or as 0 for the index.
         */
        public PlayRequest build() {
            return new PlayRequest(player, data, uiType, index, callback);
        }

    }

}
