/*
 * Feed detail page that only changes the page id it reports for tracking, reusing the parent's
 * argument bundle and behaviour.
 */
package com.tencent.moka.feeddetail;

public class FeedDetailFloatFragment extends FeedDetailFragment {
    public static FeedDetailFloatFragment newInstance2(String dataKey, boolean enableKeyboardAutoOpen) {
        FeedDetailFloatFragment fragment = new FeedDetailFloatFragment();
        fragment.setArguments(buildArguments(dataKey, enableKeyboardAutoOpen));
        return fragment;
    }

    @Override
    public String getPageId() {
        return "VideoDetailFloat";
    }
}
