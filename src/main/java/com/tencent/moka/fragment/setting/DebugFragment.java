/*
 * Debug screen that wires buttons to fixed deep links and test pages, plus a checkbox that
 * switches the player watermark. Each button goes through bindLink, which wraps its URL in a
 * UrlClickListener. That listener hands the URL to ActionManager with the clicked view's context.
 * The checkbox starts from WatermarkManager's current state and writes every change back to it.
 */
package com.tencent.moka.fragment.setting;

import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.tencent.moka.R;
import com.tencent.moka.action.ActionManager;
import com.tencent.moka.fragment.CommonFragment;
import com.tencent.moka.player.watermark.WatermarkManager;
import com.tencent.moka.utils.AppUtils;
import com.tencent.moka.view.DebugCheckbox;

public class DebugFragment extends CommonFragment {
    /**
     * Both page URLs are built once, when the class loads, through buildTxEditorUrl.
     */
    private static final String TEST_PAGE_URL = AppUtils.buildTxEditorUrl("http://demo-pages.example/js_api/MokaLaunchPage.html");
    private static final String JSAPI_PAGE_URL = AppUtils.buildTxEditorUrl("file:///android_asset/test.html");
    private View rootView;

    /**
     * Holds one URL per button and opens it with the clicked view's context, so it keeps no
     * reference to the fragment.
     */
    private static class UrlClickListener implements View.OnClickListener {
        private final String url;

        public UrlClickListener(String url) {
            this.url = url;
        }

        @Override
        public void onClick(View v) {
            ActionManager.openUrl(this.url, v.getContext());
        }
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        this.rootView = inflater.inflate(R.layout.layout_fragment_debug, container, false);
        addDeepLinks();
        addPageLinks();
        initWatermarkCheckbox();
        return this.rootView;
    }

    private void addDeepLinks() {
        // Each float variant differs from its plain link by pageType 1 instead of 0. The value
        // appears both inside the encoded dataKey and as a top-level parameter.
        bindLink(R.id.action_feed_detail, "txeditor://video.example/FeedDetail?dataKey=msgid%3D514801027476750336%26rootid%3D514755020277743616%26pageType%3D0&pageType=0");
        bindLink(R.id.action_feed_detail_float, "txeditor://video.example/FeedDetail?dataKey=msgid%3D514801027476750336%26rootid%3D514755020277743616%26pageType%3D1&pageType=1");
        bindLink(R.id.action_video_detail, "txeditor://video.example/VideoDetail?dataKey=msgid%3D511108479319080960%26from%3Dmsg_center%26pageType%3D0&pageType=0");
        bindLink(R.id.action_video_detail_float, "txeditor://video.example/VideoDetail?dataKey=msgid%3D511108479319080960%26pageType%3D1&pageType=1");
    }

    private void addPageLinks() {
        bindLink(R.id.action_jsapi, JSAPI_PAGE_URL);
        bindLink(R.id.action_test_page, TEST_PAGE_URL);
    }

    private void initWatermarkCheckbox() {
        DebugCheckbox watermarkCheckbox = (DebugCheckbox) this.rootView.findViewById(R.id.checkbox_watermark);
        // The state is set before the listener is attached, so this initial setChecked cannot
        // reach setEnabled through the listener.
        watermarkCheckbox.setChecked(WatermarkManager.getInstance().isEnabled());
        watermarkCheckbox.setOnCheckedChangeListener(new DebugCheckbox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(View view, boolean isChecked) {
                WatermarkManager.getInstance().setEnabled(isChecked);
            }
        });
    }

    private void bindLink(@IdRes int launchId, String url) {
        bindListener(launchId, new UrlClickListener(url));
    }

    private void bindListener(@IdRes int launchId, View.OnClickListener listener) {
        // Every id passed in must exist in layout_fragment_debug. A missing view makes
        // findViewById return null and this call throws a NullPointerException.
        this.rootView.findViewById(launchId).setOnClickListener(listener);
    }
}
