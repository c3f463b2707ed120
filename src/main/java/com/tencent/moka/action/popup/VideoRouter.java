/*
 * Router for video links. With pageType 1 it shows a CommentFragment popup built from the dataKey
 * and vid parameters; any other page type starts VideoDetailActivity with the URL. A single
 * instance is created lazily.
 */
package com.tencent.moka.action.popup;

import android.content.Context;

import com.tencent.moka.action.ActionManager;
import com.tencent.moka.activity.VideoDetailActivity;
import com.tencent.moka.comment.popup.CommentFragment;

import java.util.Map;

public class VideoRouter extends Router
{
    private static class SingletonHolder
    {
        private static VideoRouter INSTANCE = new VideoRouter();
    }

    public static VideoRouter getInstance()
    {
        return SingletonHolder.INSTANCE;
    }

    @Override
    protected PopupFragment createFragment(Map<String, String> param)
    {
        String feedId = param.get("dataKey");
        // Either parameter may be missing, in which case null is passed on.
        String vid = param.get("vid");
        return CommentFragment.newInstance(feedId, vid);
    }

    @Override
    protected void openActivity(Context context, String url)
    {
        ActionManager.startActivityForUrl(context, url, VideoDetailActivity.class);
    }
}
