/*
 * Second-level list page: a title bar that reacts to taps, and a pull-to-refresh list holding
 * either a two-column grid from PosterAdapter2 (type 0) or a linear list from NoBadgeNewsAdapter
 * (type 1 searches videos, type 2 searches posters). loadList must run first. It stores listType
 * and the id or key that header refresh and the tips-view retry later reuse through loadData, then
 * sets the layout manager and adapter and starts the first load. Results return through
 * onLoadFinish, which switches between the tips view and the list and closes any header or footer
 * refresh. Visibility changes are sent to PageReporter, and only type 0 opts into reporting.
 */
package com.tencent.moka.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.text.Html;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.moka.R;
import com.tencent.moka.adapter.AbstractDataAdapter;
import com.tencent.moka.adapter.BaseItemAdapter;
import com.tencent.moka.adapter.NoBadgeNewsAdapter;
import com.tencent.moka.adapter.PosterAdapter2;
import com.tencent.moka.report.PageReporter;
import com.tencent.moka.utils.AppUtils;
import com.tencent.moka.view.layout.MaterialRootLayout;
import com.tencent.moka.view.tipsview.CommonTipsView;
import com.tencent.qqlive.pulltorefresh.PullToRefreshBase;
import com.tencent.qqlive.recyclerview.ONARecyclerView;
import com.tencent.qqlive.report.AKeyValue;

import java.util.ArrayList;

/**
 * 二级视频列表页：类型0为网格列表，类型1、2为线性的搜索结果列表
 */

public class VideoList2ndView extends LinearLayout implements View.OnClickListener, BaseItemAdapter.ItemSelectListener, AbstractDataAdapter.LoadListener, PageReporter.Reportable {

    private View titleLayout;
    private TextView titleView;
    private View backView;

    private CommonTipsView tipsView;
    private MaterialMoveListenPullToRefreshRecyclerView refreshLayout;
    private ONARecyclerView recyclerView;


    /**
     * currentId serves type 0 and currentKey serves types 1 and 2; loadData reloads with whichever
     * matches listType.
     */
    private String currentId, currentKey;
    /**
     * Both adapters are created on first need and reused by later loadList calls, even when the
     * type changes.
     */
    private PosterAdapter2 topicAdapter;
    private NoBadgeNewsAdapter linearAdapter;
    private int listType; // 二级页面的类型，也决定了显示模式
    /**
     * Set by the adapters through onSelected and used by scrollToFocused.
     */
    private int focusedPosition = -1; // 焦点的item的position，一旦失去焦点后，重新获得焦点时，固定显示到该item位置

    public interface OperateListener{
        void onOperate();
    }
    private OperateListener operateListener;
    public void setOperateListener(OperateListener listener){
        operateListener = listener;
    }

    public VideoList2ndView(Context context) {
        super(context);
        initView(context);
    }

    public VideoList2ndView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public VideoList2ndView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context){
        // Inflates into this view itself; the list stays GONE and the tips view shows loading
        // until the first result arrives.
        LayoutInflater.from(context).inflate(R.layout.layout_video_list_2nd_view, this);
        this.setOrientation(LinearLayout.VERTICAL);
        this.setClickable(true);

        titleLayout = this.findViewById(R.id.title_layout);
        titleLayout.setClickable(true);
        // One listener serves all three title views; it consumes every event, so a detected tap is
        // their only response.
        titleLayout.setOnTouchListener(touchListener);
        titleView = (TextView)findViewById(R.id.title);
        titleView.setClickable(true);
        titleView.setOnTouchListener(touchListener);
        backView = findViewById(R.id.back);
        backView.setClickable(true);
        backView.setOnTouchListener(touchListener);

        refreshLayout = (MaterialMoveListenPullToRefreshRecyclerView)this.findViewById(R.id.recycler_view);
        refreshLayout.setAutoExposureReportEnable(true);
        refreshLayout.setHasFooter(true);
        refreshLayout.setTabIndex(-1);
        refreshLayout.setVisibility(GONE);
        tipsView = (CommonTipsView)findViewById(R.id.common_tips_view_user);
        tipsView.setOnClickListener(this);
        tipsView.setLoading(true);
        tipsView.setVisibility(VISIBLE);
        recyclerView = (ONARecyclerView)refreshLayout.getRefreshableView();
        MaterialRootLayout.addReachTopListener(recyclerView, 1, -1, "VideoList2ndView");

        this.resetFooter();
        refreshLayout.setOnRefreshingListener(new PullToRefreshBase.OnRefreshingListener() {
            @Override
            public void onHeaderRefresh() {
                loadData();
            }

            @Override
            public boolean isFooterRefreshable() {
                boolean reachedEnd = false;
                View lastChildView = recyclerView.getChildAt(recyclerView.getChildCount() - 1);
                if(lastChildView!=null) {
                    int lastItemPosition = recyclerView.getChildAdapterPosition(lastChildView);
                    if (listType == 0) {
                        reachedEnd = lastItemPosition>=topicAdapter.getDataCount()+topicAdapter.getHeaderCount()+topicAdapter.getFooterCount()-1;
                    } else if (listType == 1 || listType == 2) {
                        reachedEnd = lastItemPosition>=linearAdapter.getDataCount()+linearAdapter.getHeaderCount()+linearAdapter.getFooterCount()-1;
                    }
                }

                return reachedEnd;
            }

            @Override
            public void onFooterRefresh() {
                if(listType==0){
                    topicAdapter.cancelRequest();
                }
                else if(listType==1){
                    linearAdapter.cancelVideoSearch();
                }
                else if(listType==2){
                    linearAdapter.cancelPosterSearch();
                }
            }
        });
    }

    /**
     * Reuses the stored id or key, so it does nothing useful before loadList has created an
     * adapter. The retry or preload counter is reset after the request starts.
     */
    private void loadData(){
        if(topicAdapter!=null && listType==0){
            topicAdapter.loadData(currentId);
            topicAdapter.setRetryCount(0);
        }
        else if(linearAdapter!=null){
            if(listType==1) {
                linearAdapter.searchVideos(currentKey);
                linearAdapter.setPreloadCount(0);
            }
            else if(listType==2) {
                linearAdapter.searchPosters(currentKey);
                linearAdapter.setPreloadCount(0);
            }
        }
    }

    public void loadTopic(String topicId, int type){
        loadList(topicId, "", "", type);
    }

    /**
     * listType is stored before setLayoutManager and the adapter setup, because both branch on it
     * and the refresh callbacks read it later. For types other than 0–2, only the footer is reset.
     */
    public void loadList(String key1, String key2, String key3, int type){
        resetFooter();
        listType = type;
        setLayoutManager(type);
        if(type==0){
            if(topicAdapter==null){
                topicAdapter = new PosterAdapter2();
                topicAdapter.setLoadListener(this);
                topicAdapter.setLayoutMode(type);
                topicAdapter.setListener(this);
            }
            topicAdapter.setRetryCount(0);
            recyclerView.setAdapter(topicAdapter);
            topicAdapter.setRecyclerView(recyclerView);
            currentId = key1;
            // The grid is emptied before loading so a previous topic's items are not shown; key2
            // reaches only this type 0 load.
            topicAdapter.clearItems();
            topicAdapter.loadData(key1, key2);
        }
        else if(type==1 || type==2){
            if(linearAdapter==null){
                linearAdapter = new NoBadgeNewsAdapter();
                linearAdapter.setLoadListener(this);
                linearAdapter.setListener(this);
            }
            linearAdapter.setPreloadCount(0);
            recyclerView.setAdapter(linearAdapter);
            linearAdapter.setRecyclerView(recyclerView);
            currentKey = key1;
            if(type==1) {
                linearAdapter.searchVideos(key1);
            }
            else if(type==2){
                linearAdapter.searchPosters(key1);
            }
        }
    }

    public void setLayoutManager(int layoutType){
        if(layoutType==0){
            GridLayoutManager manager = new GridLayoutManager(this.getContext(), 2);
            // Every position, headers and footers included, takes one of the two spans.
            recyclerView.setGridLayoutManagerWithSpan(manager, new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    return 1;
                }
            });

        }
        else if(layoutType==1 || layoutType==2){
            recyclerView.setLinearLayoutManager(new LinearLayoutManager(getContext()));
        }
    }

    public void setTitleText(String title){
        // The title is parsed as HTML, so markup in it is rendered rather than shown as text.
        titleView.setText(Html.fromHtml(title));
    }

    @Override
    public void onLoadFinish(int type, boolean refreshAtHead, boolean success, boolean result) {
        if(type != 0){
            if(refreshAtHead) {
                tipsView.setVisibility(VISIBLE);
                tipsView.showInfo(AppUtils.getStringSafe(R.string.common_network_error), R.drawable.image_red_tips);
                refreshLayout.setVisibility(GONE);
            }
        }
        else{
            if(result){
                if(refreshAtHead) {
                    tipsView.setVisibility(VISIBLE);
                    tipsView.showError(AppUtils.getStringSafe(R.string.user_content_empty), R.drawable.image_red_tips);
                    refreshLayout.setVisibility(GONE);
                }
            }
            else{
                tipsView.setVisibility(GONE);
                refreshLayout.setVisibility(VISIBLE);
                if(refreshAtHead) {
                    refreshLayout.onDataRefreshed(true);
                }
            }
        }
        // Runs whichever branch was taken above, so an active header or footer refresh is always
        // closed with the same success and type.
        if(refreshLayout.isHeaderInRefreshState()) {
            refreshLayout.finishHeaderRefresh(success, type);
        }
        if(refreshLayout.isFooterInRefreshState()) {
            refreshLayout.completeFooterRefresh(success, type);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.common_tips_view_user:
                tipsView.setVisibility(GONE);
                tipsView.setLoading(true);
                loadData();
                break;
            default:
                break;
        }
    }

    private void resetFooter() {
        // Called from initView before refreshLayout is assigned, hence the null check.
        if(refreshLayout!=null) {
            // 先切换到另一种footer模式再切回，使footer状态复位
            refreshLayout.setFooterMode(1);
            refreshLayout.setFooterMode(36);
        }
    }

    private OnTouchListener touchListener = new OnTouchListener() {
        // A tap is a release within pressed-state duration plus tap timeout of the press, with
        // movement under the touch slop on both axes; longer presses or drags do nothing.
        private final long tapDuration = ViewConfiguration.getPressedStateDuration() + ViewConfiguration.getTapTimeout();
        float downX, downY, touchSlop;

        @Override
        public boolean onTouch(View v, MotionEvent e) {
            switch (e.getAction()){
                case MotionEvent.ACTION_DOWN:
                    downX = e.getX();
                    downY = e.getY();
                    break;
                case MotionEvent.ACTION_UP:
                    if (touchSlop == 0) { // lazy initialize
                        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
                    }
                    if(e.getEventTime()-e.getDownTime()<tapDuration){
                        if(Math.abs(e.getX()-downX)<touchSlop && Math.abs(e.getY() - downY)<touchSlop){
                            if(operateListener!=null) {
                                operateListener.onOperate();
                            }
                        }
                    }
                default:
                    break;
            }
            return true;
        }
    };

    @Override
    public void onSelected(int position) {
        focusedPosition = position;
    }

    public void scrollToFocused(){
        // Checks the index against the data count of the adapter for the current type, so that
        // adapter must already exist.
        if(focusedPosition>=0){
            if((listType==0 && focusedPosition<topicAdapter.getDataCount()) || (listType!=0 && focusedPosition<linearAdapter.getDataCount())) {
                recyclerView.scrollToDataPosition(focusedPosition);
            }
        }
    }


    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        if(visibility==VISIBLE){
            PageReporter.reportEnter(this);
        }
        else if(visibility==GONE){
            PageReporter.reportLeave(this);
        }
    }

    @Override
    public boolean shouldReport() {
        return listType==0;
    }

    @Override
    public boolean shouldTrackPage() {
        return listType==0;
    }

    @Override
    public String getPageId() {
        return "MaterialTopicDetail";
    }

    @Override
    public ArrayList<AKeyValue> getExtraReportParams() {
        return null;
    }
}
