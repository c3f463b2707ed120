/*
 * Shows a message list in a pull-to-refresh recycler view, with a tips view covering the list
 * while loading, on error or when there is nothing to show. initViews must run before initAdapter,
 * because initAdapter attaches the adapter to recyclerView, which initViews sets. The adapter
 * loads data and reports back through onLoadFinished and onVersionChanged, which switch between
 * list and tips and update the title between read and unread.
 */
package com.tencent.moka.activity;

import android.os.Bundle;
import android.view.View;

import com.tencent.moka.R;
import com.tencent.moka.adapter.MessageCenterAdapter;
import com.tencent.moka.base.CommonActivity;
import com.tencent.moka.utils.AppUtils;
import com.tencent.moka.view.BaseTitleBar;
import com.tencent.moka.view.tipsview.CommonTipsView;
import com.tencent.qqlive.pulltorefresh.PullToRefreshBase;
import com.tencent.qqlive.pulltorefresh.PullToRefreshRecyclerView;
import com.tencent.qqlive.recyclerview.ONARecyclerView;

/**
 * @Description: 消息中心页面
 */
public class MessageCenterActivity extends CommonActivity implements MessageCenterAdapter.MessageCenterListener {
    final String tag = MessageCenterActivity.class.getSimpleName();

    private BaseTitleBar titleBar;
    private CommonTipsView tipsView;
    private PullToRefreshRecyclerView pullView;
    private ONARecyclerView recyclerView;
    private MessageCenterAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
        initAdapter();
    }

    private void initViews() {
        setContentView(R.layout.activity_message_center);

        titleBar = (BaseTitleBar) findViewById(R.id.title_bar);
        tipsView = (CommonTipsView) findViewById(R.id.common_tips_view_user);
        tipsView.setLoading(true);
        // Tapping the tips view retries: it shows loading, resets the list and reloads from the
        // start.
        tipsView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tipsView.setLoading(true);
                resetAdapter();
                if (adapter != null) {
                    adapter.refresh();
                }
            }
        });
        updateTitle();

        titleBar.setListener(new BaseTitleBar.OnBackClickListener() {
            @Override
            public void onBackClick() {
                finish();
            }
        });

        pullView = (PullToRefreshRecyclerView) findViewById(R.id.pull_view);
        pullView.setHeaderMode(18);
        pullView.setFooterMode(36);
        pullView.setOnRefreshingListener(new PullToRefreshBase.OnRefreshingListener() {
            @Override
            public void onHeaderRefresh() {
            }

            @Override
            public boolean isFooterRefreshable() {
                // Footer loading is allowed only when the last laid-out child is at or past the
                // last adapter position. For example, 10 messages plus 1 header and 1 footer give
                // 12 items, so the last child must be at position 11.
                View lastChild = recyclerView.getChildAt(recyclerView.getChildCount() - 1);
                if (lastChild != null && recyclerView.getChildAdapterPosition(lastChild)
                        >= adapter.getDataCount() + adapter.getHeaderCount() + adapter.getFooterCount() - 1) {
                    return true;
                }
                return false;
            }

            @Override
            public void onFooterRefresh() {
                if (adapter != null) {
                    adapter.onPause();
                }
            }
        });
        recyclerView = pullView.getRefreshableView();
    }

    /**
     * The title reads "already read" when the stored local and remote message center versions are
     * equal, including when both are absent and default to "", and "unread" otherwise.
     */
    private void updateTitle() {
        if (titleBar != null) {
            String localVersion = AppUtils.getString("message_center_version_local", "");
            String remoteVersion = AppUtils.getString("message_center_version_remote", "");
            titleBar.setTitle(getString(localVersion.equals(remoteVersion) ? R.string.message_center_already_read : R.string.message_center_unread));
        }
    }

    private void initAdapter() {
        adapter = new MessageCenterAdapter();
        adapter.setListener(this);
        recyclerView.setAdapter(adapter);
        adapter.refresh();
    }

    @Override
    public void onVersionChanged(int version) {
        if (titleBar != null) {
            // A version of 0 means unread; any other value shows the read title.
            titleBar.setTitle(version == 0 ? R.string.message_center_unread : R.string.message_center_already_read);
        }
    }

    /**
     * Tips replace the list only on a reload. An error shows the network message, and an empty
     * successful result shows the empty message. A failed or empty load-more leaves the list on
     * screen. Any successful non-empty load shows the list. Header and footer refresh states are
     * finished afterwards in every case.
     */
    @Override
    public void onLoadFinished(int errorCode, boolean isReload, boolean hasMore, boolean isEmpty) {
        if (errorCode != 0) {
            if (isReload) {
                tipsView.setVisibility(View.VISIBLE);
                tipsView.showInfo(AppUtils.getStringSafe(R.string.common_network_error), R.drawable.image_grey_tips);
                pullView.setVisibility(View.GONE);
            }
        } else {
            if (isEmpty) {
                if (isReload) {
                    tipsView.setVisibility(View.VISIBLE);
                    tipsView.showError(AppUtils.getStringSafe(R.string.user_content_empty), R.drawable.image_grey_tips);
                    pullView.setVisibility(View.GONE);
                }
            } else {
                tipsView.setVisibility(View.GONE);
                pullView.setVisibility(View.VISIBLE);
            }
        }
        if (pullView.isHeaderInRefreshState()) {
            pullView.finishHeaderRefresh(hasMore, errorCode);
        }
        if (pullView.isFooterInRefreshState()) {
            pullView.completeFooterRefresh(hasMore, errorCode);
        }
    }

    @Override
    public void onLookMoreClicked() {
        resetAdapter();
        adapter.refresh();
    }

    /**
     * Detaches the adapter, resets the footer mode, clears the messages and attaches the adapter
     * again, so the list restarts empty before refresh reloads it.
     */
    private void resetAdapter() {
        if (pullView != null) {
            pullView.getRefreshableView().setAdapter(null);
            pullView.setFooterMode(1);
            pullView.setFooterMode(36);
            adapter.clearMessages();
            pullView.getRefreshableView().setAdapter(adapter);
        }
    }
}
