/*
 * Video detail page whose only change is reporting the page id VideoDetailFloat; its factory
 * builds the same five-entry argument bundle as the parent.
 */
package com.tencent.moka.feeddetail;

public class VideoDetailFloatFragment extends VideoDetailFragment {
    public static VideoDetailFloatFragment newInstance3(String dataKey, String vid, boolean enableFeed, boolean enableKeyboardAutoOpen, boolean enableActionInOperateView) {
        VideoDetailFloatFragment fragment = new VideoDetailFloatFragment();
        fragment.setArguments(buildArguments(dataKey, vid, enableFeed, enableKeyboardAutoOpen, enableActionInOperateView));
        return fragment;
    }

    @Override
    public String getPageId() {
        return "VideoDetailFloat";
    }
}
