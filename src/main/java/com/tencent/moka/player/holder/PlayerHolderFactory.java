/*
 * Builds the holder for a UI type; only Feed yields a FeedPlayerHolder, created with the
 * application context, and every other type yields null.
 */
package com.tencent.moka.player.holder;

import com.tencent.moka.base.MokaApplication;
import com.tencent.moka.player.UIType;
import com.tencent.moka.player.viewplay.PlayRequest;
import com.tencent.moka.player.viewplay.PlayerViewFinder;

/**
 * 按界面类型创建播放器
 */
public class PlayerHolderFactory {

    public static AbstractPlayerHolder create(UIType uiType, PlayerViewFinder viewFinder, PlayRequest request) {
        if (uiType == UIType.Feed) {
            return new FeedPlayerHolder(MokaApplication.getInstance(), viewFinder, request);
        }
        return null;
    }
}
