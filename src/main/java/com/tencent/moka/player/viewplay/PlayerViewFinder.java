/*
 * Maps a page key back to the list item view that currently shows that item, by scanning the
 * host's children.
 */
package com.tencent.moka.player.viewplay;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.tencent.moka.player.layout.ViewGroupAccessor;
import com.tencent.moka.player.util.ItemKeys;
import com.tencent.moka.utils.AppUtils;

/**
 * 请注意线程安全，避免多线程访问
 */
public class PlayerViewFinder {

    private final ViewGroupAccessor host;

    public PlayerViewFinder(@NonNull ViewGroupAccessor host) {
        this.host = host;
    }

    @Nullable
    public PlayableView findViewByKey(String pageKey) {
        // A blank key returns null without scanning; otherwise the first child whose data key
        // equals pageKey wins, and a view that is not a current host child is never found.
        if (!AppUtils.isBlank(pageKey)) {
            int childCount = host.getChildCount();
            for (int index = 0; index < childCount; index++) {
                View child = host.getChildAt(index);
                if (child instanceof PlayableView) {
                    PlayableView playView = ((PlayableView) child);
                    if (ItemKeys.keyOf(playView.getData()).equals(pageKey)) {
                        return playView;
                    }
                }
            }
        }
        return null;
    }

}
