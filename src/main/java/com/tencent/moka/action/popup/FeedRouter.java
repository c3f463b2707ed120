/*
 * Router for feed links. With pageType 1 it shows a FeedDetailFragment popup built from the
 * dataKey parameter; any other page type opens FeedDetailActivity for the whole URL. A single
 * lazily created instance is shared.
 */
package com.tencent.moka.action.popup;

import android.content.Context;

import com.tencent.moka.action.ActionManager;
import com.tencent.moka.activity.FeedDetailActivity;
import com.tencent.moka.comment.popup.FeedDetailFragment;

import java.util.Map;

public class FeedRouter extends Router
{
    private static class SingletonHolder
    {
        private static FeedRouter INSTANCE = new FeedRouter();
    }

    public static FeedRouter getInstance()
    {
        return SingletonHolder.INSTANCE;
    }

    @Override
    protected PopupFragment createFragment(Map<String, String> param)
    {
        // If dataKey is absent, null is passed on as the feed id.
        String feedId = param.get("dataKey");
        return FeedDetailFragment.newInstance(feedId);
    }

    @Override
    protected void openActivity(Context context, String url)
    {
        ActionManager.startActivityForUrl(context, url, FeedDetailActivity.class);
    }
}
