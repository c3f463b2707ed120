/*
 * Opens one video's detail page from an action URL. parseIntent reads dataKey and vid from the
 * parameters of the actionUrl extra; without a dataKey the screen shows an error toast and
 * finishes before any view is built. Otherwise it inflates a title bar and container layout,
 * attaches the detail fragment under a fixed tag or reuses one already present, and makes back on
 * the title bar finish. The fragment calls back through DetailCallback: a refresh request closes
 * the screen, and its first state-0 report adds a title-bar action that calls the fragment's
 * shareMedia.
 */
package com.tencent.moka.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.tencent.moka.R;
import com.tencent.moka.action.ActionManager;
import com.tencent.moka.base.CommonActivity;
import com.tencent.moka.feeddetail.VideoDetailFragment;
import com.tencent.moka.utils.toast.ToastUtils;
import com.tencent.moka.view.BaseActionTitleBar;
import com.tencent.moka.view.BaseTitleBar;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class VideoDetailActivity extends CommonActivity implements VideoDetailFragment.DetailCallback {

    private String dataKey;
    private String vid;
    private VideoDetailFragment detailFragment;
    private BaseActionTitleBar titleBar;
    private boolean isActionAdded = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 解析参数
        if (!parseIntent(getIntent())) {
            // The return stops onCreate, so no views are built for a screen that is already
            // finishing.
            ToastUtils.showToastRes(R.string.parameter_error);
            finish();
            return;
        }
        initViews();
    }

    /**
     * 解析跳转参数
     *
     * @param intent 跳转意图
     * @return 是否成功
     */
    private boolean parseIntent(Intent intent) {
        boolean success = false;
        if (intent != null) {
            String actionUrl = intent.getStringExtra("actionUrl");
            Map<String, String> param = ActionManager.getParamsFromUrl(actionUrl);
            if (param != null) {
                dataKey = param.get("dataKey");
                vid = param.get("vid");
                // Only dataKey decides success; vid may be absent and is passed to the fragment as
                // is.
                success = !TextUtils.isEmpty(dataKey);
            }
        }
        return success;
    }

    private void initViews() {
        setContentView(R.layout.activity_titlebar_fragment);
        initFragment();
        initTitleBar();
    }

    private void initFragment() {
        // Skipped when a fragment with this tag already exists, for example one restored by the
        // fragment manager after recreation. In that case detailFragment is taken from the existing one.
        if (getSupportFragmentManager().findFragmentByTag("VideoDetailFragmentTag") == null) {
            detailFragment = VideoDetailFragment.newInstance(dataKey, vid, true, false, true);
            getSupportFragmentManager().beginTransaction().add(R.id.activity_fragment_container, detailFragment, "VideoDetailFragmentTag").commit();
        } else {
            detailFragment = (VideoDetailFragment) getSupportFragmentManager().findFragmentByTag("VideoDetailFragmentTag");
        }
    }

    private void initTitleBar() {
        titleBar = (BaseActionTitleBar) findViewById(R.id.activity_title_bar);
        titleBar.setTitle(R.string.video_detail);
        titleBar.setListener(new BaseTitleBar.OnBackClickListener() {
            @Override
            public void onBackClick() {
                finish();
            }
        });
    }

    /**
     * Both checks return false for this screen, for the base class's report and page-tracking
     * decisions.
     */
    @Override
    public boolean shouldReport() {
        return false;
    }

    @Override
    public boolean shouldTrackPage() {
        return false;
    }

    /**
     * The fragment's refresh request closes this screen instead of reloading it.
     */
    @Override
    public void onRefreshRequested() {
        finish();
    }

    @Override
    public void onStateChanged(int state) {
        // The share action is added at most once, on the first state-0 report; later reports, in
        // any state, change nothing.
        if (!isActionAdded) {
            if (state == 0) {
                isActionAdded = true;
                List<BaseActionTitleBar.ActionItem> actionItems = new ArrayList<BaseActionTitleBar.ActionItem>();
                actionItems.add(new BaseActionTitleBar.ActionItem(R.drawable.nav_icon_more, new BaseActionTitleBar.OnActionClickListener() {
                    @Override
                    public void onActionClick() {
                        // Uses the fragment instance kept by initFragment, either the newly
                        // created one or the one found by tag.
                        detailFragment.shareMedia();
                    }
                }));
                titleBar.setActionList(actionItems);
            }
        }
    }
}
