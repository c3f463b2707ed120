/*
 * Profile feed fragment that adds a title bar and a placeholder head view over the base feed list.
 * On each scroll it finds the real head view among the list's children and steps a three-state
 * machine. That machine shows a split line and then the user name in the title bar as the head
 * scrolls away, and reverses both when the head returns. When data fails or ends up empty, the
 * list is hidden and the placeholder head is shown with a tips message. Its own user id check
 * always fails, so loading starts only in subclasses that supply an id.
 */
package com.tencent.moka.fragment2;

import android.support.annotation.LayoutRes;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.tencent.moka.R;
import com.tencent.moka.adapter.pager.UserProfilePagerAdapter;
import com.tencent.moka.base.MokaApplication;
import com.tencent.moka.onaview.local.UserHeadView;
import com.tencent.moka.utils.AppUtils;
import com.tencent.moka.view.user.UserTitleBar;

public class UserProfileFragment extends BaseFeedFragment implements UserTitleBar.TitleBarListener {
    protected UserHeadView headView;
    protected UserTitleBar titleBar;
    protected UserHeadView fakeHeadView;
    /**
     * 0 means the head is fully shown, 1 that it is clipped, and 2 that the user name is in the
     * title bar; each scroll callback moves at most one step.
     */
    private int titleState = 0;

    private RecyclerView.OnScrollListener headScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            refreshHeaderAndTitle();

        }

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {

        }
    };

    /**
     * findHeadView runs first so the state machine checks the current head child.
     */
    private void refreshHeaderAndTitle() {
        findHeadView();
        updateTitleState();
    }

    private void updateTitleState() {
        if (headView != null) {
            switch (titleState) {
                case 0:
                    // header 未飘出屏
                    if (headView.isClipped()) {
                        // Clipped head: the split line appears.
                        titleBar.setSplitLineVisible(true);
                        titleState = 1;
                    }
                    break;
                case 1:
                    // header 已飘出屏
                    if (headView.isUserNameHidden()) {
                        // The user name is hidden in the head, so it is copied into the title.
                        titleBar.setSplitLineVisible(true);
                        titleBar.setTitle(headView.getUserName());
                        titleState = 2;
                    } else if (!headView.isClipped()) {
                        titleBar.setSplitLineVisible(false);
                        titleState = 0;
                    }
                    break;
                case 2:
                    // 标题栏显示用户名
                    if (isHeadViewVisible() && !headView.isUserNameHidden()) {
                        // The head's user name is visible again, so the title is cleared.
                        titleBar.setTitle("");
                        titleState = 1;
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * The first visible adapter position is used as a child index; position 0 or below, or no
     * layout manager, gives false.
     */
    private boolean isHeadViewVisible() {
        int firstVisibleItem = -1;
        if (recyclerView.getLayoutManager() != null) {
            firstVisibleItem = ((LinearLayoutManager) recyclerView.getLayoutManager()).
                    findFirstVisibleItemPosition();
        }
        return headView != null && firstVisibleItem > 0 &&
                (recyclerView.getChildAt(firstVisibleItem - 1) instanceof UserHeadView
                        || recyclerView.getChildAt(firstVisibleItem) instanceof UserHeadView);
    }

    /**
     * Without an id, loadData turns the loading state off and builds no adapter.
     */
    @Override
    protected boolean hasValidUserId() {
        return false;
    }

    @LayoutRes
    protected int getLayoutId() {
        return R.layout.fragment_user;
    }

    @Override
    protected void initViews() {
        super.initViews();
        // Runs after super.initViews, which sets rootView and recyclerView used here.
        initTitleBar();
        initFakeHeadView();
    }

    protected void initTitleBar() {
        titleBar = rootView.findViewById(R.id.user_title_bar);
        titleBar.setUserTitleBarListener(this);
    }

    private void initFakeHeadView() {
        fakeHeadView = rootView.findViewById(R.id.user_head_view_fake);
        recyclerView.addOnScrollListener(headScrollListener);
    }

    @Override
    protected void setupAdapter() {
        if (adapter == null) {
            // Built before super.setupAdapter so the base keeps this profile adapter;
            // MyFeedsFragment and onDataChanged cast to it.
            adapter = new UserProfilePagerAdapter(getActivity(), userId, requestType);
        }
        super.setupAdapter();
    }

    @Override
    public void onMessageEntryClick() {
        // 复写点击消息中心入口
    }

    @Override
    public void onRightClick() {
        // 复写设置入口
    }

    @Override
    public void onDataChanged(int i, boolean isCache, boolean isHeaderRefresh, boolean hasNextPage,
                              boolean isDataError, boolean hasNew) {
        super.onDataChanged(i, isCache, isHeaderRefresh, hasNextPage, isDataError, hasNew);
        if (!isDataError) { // 正常加载
            fakeHeadView.setVisibility(View.GONE);
            tipsView.setLoading(false);
            refreshView.setVisibility(View.VISIBLE);
            startPlayerIfReady();
        } else {
            // An error with i == 0 or with a user loaded shows the placeholder with the adapter's
            // first item and the empty message; otherwise the placeholder gets no data and a
            // network-error message.
            if (i == 0 || ((UserProfilePagerAdapter) adapter).hasUser()) { // 当前页头空白
                refreshView.setVisibility(View.GONE);
                fakeHeadView.setVisibility(View.VISIBLE);
                fakeHeadView.setViewData(false, ((UserProfilePagerAdapter) adapter).getOnaItem
                        (0));
                tipsView.showError(AppUtils.getStringSafe(R.string.user_content_empty),
                                   R.drawable.image_red_tips);
            } else { // 网络或后台异常
                refreshView.setVisibility(View.GONE);
                fakeHeadView.setVisibility(View.VISIBLE);
                fakeHeadView.setViewData(true, null);
                tipsView.showInfo(AppUtils.getStringSafe(R.string.common_network_error),
                                  R.drawable.image_red_tips);
            }
        }
    }

    /**
     * Takes the first UserHeadView among laid-out children; if none is laid out, headView keeps
     * its previous value.
     */
    protected void findHeadView() {
        for (int i = 0; i < recyclerView.getChildCount(); i ++) {
            if (recyclerView.getChildAt(i) instanceof UserHeadView) {
                headView = (UserHeadView) recyclerView.getChildAt(i);
                break;
            }
        }
    }

    @Override
    public void onRemoveAnimationDone() {
        super.onRemoveAnimationDone();
        // Runs 300 ms after removals finish and matches TimelineFragment, except that an empty
        // list shows the placeholder head with the first item, and the title state is rechecked at
        // the end.
        MokaApplication.postDelayed(new Runnable() {
            @Override
            public void run() {
                startPlayerIfReady();
                int loadedSize = adapter.getLoadedCount();
                if (loadedSize <= 0) {
                    refreshView.setVisibility(View.GONE);
                    fakeHeadView.setVisibility(View.VISIBLE);
                    fakeHeadView.setViewData(false, ((UserProfilePagerAdapter) adapter).getOnaItem
                            (0));
                    tipsView.showError(AppUtils.getStringSafe(R.string.user_content_empty),
                                       R.drawable.image_red_tips);
                } else if (hasNextPage && loadedSize < 6) {
                    adapter.stopLoading();
                }
                refreshHeaderAndTitle();
            }
        }, 300);
    }
}
