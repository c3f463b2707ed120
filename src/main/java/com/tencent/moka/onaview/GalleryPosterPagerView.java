/*
 * Shows posters as a looping, auto-scrolling ViewPager carousel in which the pages beside the
 * centred one peek in from both sides. setData copies the posters, sizes the pager and builds one
 * TXImageView per page; with more than one poster, two padding pages are added at each end that
 * repeat the last and first posters. When scrolling settles on a padding page, the pager jumps
 * without animation to the real page showing the same poster. The adapter doubles as the page
 * change listener and loads images lazily, while touch handling, onReposition and
 * onAutoScrollState decide when the parent may scroll and when the AutoScrollController runs.
 */
package com.tencent.moka.onaview;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.tencent.moka.R;
import com.tencent.moka.action.ActionListener;
import com.tencent.moka.helper.AutoScrollController;
import com.tencent.moka.protocol.jce.Action;
import com.tencent.moka.protocol.jce.DebugInfo;
import com.tencent.moka.protocol.jce.ONAGalleryPosterPager;
import com.tencent.moka.protocol.jce.Poster;
import com.tencent.moka.protocol.jce.UIStyle;
import com.tencent.moka.report.EventReporter;
import com.tencent.moka.utils.AppUIUtils;
import com.tencent.moka.utils.AppUtils;
import com.tencent.moka.utils.KeyValueUtil;
import com.tencent.qqlive.exposure.ExposureReporter;
import com.tencent.qqlive.imagelib.view.TXImageView;
import com.tencent.qqlive.report.AKeyValue;

import java.util.ArrayList;
import java.util.Map;
import java.util.Properties;

public class GalleryPosterPagerView extends RelativeLayout implements ConfigurableView, ViewContainer {
    public static final int SCREEN_WIDTH = AppUIUtils.getMinScreenSize();
    public static final int itemSpacing = AppUIUtils.getDimensionPixelSizeRes(R.dimen.w8);    //两边加载的view与中间view的间距
    public static final int paddingTop = AppUIUtils.getDimensionPixelSizeRes(R.dimen.h24);
    public static final int paddingBottom = AppUIUtils.getDimensionPixelSizeRes(R.dimen.h16);
    public static final int pageMargin = AppUIUtils.getDimensionPixelSizeRes(R.dimen.w8);     //ViewPager的pageMargin
    public static final int cornerRadius = AppUIUtils.getDimensionPixelSizeRes(R.dimen.w8);   //边角圆角大小

    private ONAGalleryPosterPager data;
    private ViewPager viewPager;
    private ArrayList<View> pageViews;
    private GalleryPagerAdapter pagerAdapter;

    /**
     * The down position and the intercepting flag are set in dispatchTouchEvent and kept across
     * the events of one gesture, to judge whether a later move is mostly vertical.
     */
    private float downX;
    private float downY;
    private int touchSlop;
    private Point itemSize;

    private ActionListener actionListener;
    /**
     * Pager position, not poster index, last passed to onPageSelected; it is mapped back to a
     * poster for exposure data and checked for padding pages when scrolling stops.
     */
    private int currentPosition;
    private AutoScrollController autoScrollController;
    /**
     * Page state captured in onReposition while the view is visible; it is passed to
     * EventReporter.buildCommonProperties when a poster show is reported.
     */
    private Properties reportProperties;

    private ArrayList<Poster> posters = new ArrayList<>();
    private int posterCount = 0;
    private boolean intercepting = false;
    private int autoScrollInterval = -1;

    public GalleryPosterPagerView(Context context) {
        super(context);
        initView(context);
    }

    private void initView(Context context) {
        viewPager = (ViewPager) LayoutInflater.from(context).inflate(R.layout.view_gallery_poster_pager, this).findViewById(R.id.view_pager_poster);
        // Minimum travel in pixels before a move counts as a drag; dispatchTouchEvent uses it to
        // tell a real vertical scroll from jitter.
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public int getReportId() {
        return ExposureReporter.hashOf(data);
    }

    @Override
    public void setData(Object data) {
        if (data != null
                && data instanceof ONAGalleryPosterPager
                && data != this.data) {
            // The running controller is paused before the data switch; getAutoScrollController
            // then returns that same instance when one exists, so only the first call creates one.
            if (autoScrollController != null) {
                autoScrollController.pauseAutoScroll();
            }
            autoScrollController = getAutoScrollController();
            this.data = (ONAGalleryPosterPager) data;
            posters.clear();
            if (!AppUtils.isEmpty(this.data.posterList)) {
                posters.addAll(this.data.posterList);
                posterCount = posters.size();
                applyLayout();
                setupPages(posterCount);
            } else {
                // With no posters, the adapter is detached while its old pages are still valid,
                // then getCount returns 0 and no pages are rebuilt.
                viewPager.setAdapter(null);
                posterCount = 0;
            }
        }
    }

    private AutoScrollController getAutoScrollController() {
        //未设置时默认轮播间隔为5000ms，小于1000ms不轮播
        if (autoScrollInterval == -1) {
            autoScrollInterval = 5000;
        }
        if (autoScrollInterval < 1000) {
            return null;
        }
        //autoScrollController已创建，直接复用
        if (autoScrollController != null) {
            return autoScrollController;
        }
        return new AutoScrollController(viewPager, autoScrollInterval);
    }

    /**
     * 设置ViewPager的布局与大小。
     */
    private void applyLayout() {
        setGravity(Gravity.CENTER);
        //不裁剪子View，使两侧的page可以显示出来
        this.setClipChildren(false);
        this.setPadding(0, paddingTop, 0, paddingBottom);

        itemSize = computeItemSize();
        // The pager is narrower than the screen by itemSpacing and pageMargin on each side, which
        // leaves room for the neighbouring pages; its height follows the 3:7 item ratio.
        RelativeLayout.LayoutParams lp = (LayoutParams) viewPager.getLayoutParams();
        lp.addRule(RelativeLayout.RIGHT_OF);
        lp.width = itemSize.x;
        lp.height = itemSize.y;
    }

    /**
     * ItemView的真实大小
     */
    private Point computeItemSize() {
        final Point itemSize = new Point();
        // Clipping is turned off on the pager as well, so pages beside the current one are drawn
        // outside its bounds.
        viewPager.setClipChildren(false);
        // Example: with SCREEN_WIDTH 1080 and itemSpacing and pageMargin of 24 each, the width is
        // 1080 - 96 = 984 and the height is (int)(984 * 3/7) = 421.
        itemSize.x = SCREEN_WIDTH - (itemSpacing + pageMargin) * 2;
        itemSize.y = (int) (itemSize.x * (3.0F / 7.0F));
        return itemSize;
    }

    private void setupPages(int posterCount) {
        // Old page views are removed and a fresh list is built on each call, so pageViews matches
        // getCount(): posterCount + 4 entries for several posters, one entry otherwise.
        viewPager.removeAllViews();
        pageViews = new ArrayList<>();
        if (posterCount > 1) {
            //两侧共多留出4个page，用于循环滚动
            int count = posterCount + 4;
            for (int i = 0; i < count; i++) {
                TXImageView newPage = new TXImageView(getContext());
                //按照itemSize的大小设置新page的大小
                setViewSize(newPage, itemSize.x, itemSize.y);
                pageViews.add(newPage);
            }
        } else {
            TXImageView newPage = new TXImageView(getContext());
            setViewSize(newPage, itemSize.x, itemSize.y);
            pageViews.add(newPage);
        }

        if (pagerAdapter == null) {
            pagerAdapter = new GalleryPagerAdapter();
        }
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(pagerAdapter);

        // Page 2 is the first real page and maps to poster 0, so the carousel starts on the first
        // poster with padding pages available for scrolling backwards.
        if (posterCount > 1) {
            //如果可滚动，移动到中间进行循环
            viewPager.setCurrentItem(2, false);
        } else {
            //需要手动加载第一个page
            viewPager.setCurrentItem(0, false);
            // A single page is already current, so no page change fires that would load it; it has
            // to be loaded here directly.
            loadPage(0);
        }

        viewPager.setPageMargin(pageMargin);
        viewPager.setOffscreenPageLimit(2);
    }


    private void setViewSize(View view, int width, int height) {
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        if (lp != null) {
            lp.width = width;
            lp.height = height;
        }
    }

    /**
     * @param position PosterList索引
     * @return 指定位置的Poster数据
     */
    private Poster getPoster(int position) {
        if (!AppUtils.isEmpty(posters) && position >= 0 && position < posters.size()) {
            return posters.get(position);
        }
        return null;
    }

    private View getPageView(int position) {
        if (!AppUtils.isEmpty(pageViews) && position >= 0 && position < pageViews.size() + 4) {
            return pageViews.get(position);
        }
        return null;
    }

    /**
     * 绑定ChildView点击事件
     */
    private void bindClick(View view, final Poster poster) {
        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (actionListener != null && poster != null) {
                    actionListener.onAction(poster.action, v, data);
                }
            }
        });
    }

    /**
     * 将page位置对应的Poster数据填入TXImageView
     */
    private void loadPage(int position) {
        // With a single poster, every position is treated as page 0, the only page that exists.
        if (posterCount < 2) {
            position = 0;
        }
        final Poster poster = getPosterForPage(position);
        final View pageView = getPageView(position);
        if (poster != null && pageView != null) {
            TXImageView imageView = (TXImageView) pageView;
            // The tag holds the Poster last bound to this page; when it is the same instance,
            // image loading and click binding are skipped, so repeated selections and preloads do
            // not reload the image.
            if (pageView.getTag() == null || pageView.getTag() != poster) {
                imageView.setPressDarKenEnable(false);
                imageView.setImageShape(TXImageView.TXImageShape.ROUND_CORNER);
                imageView.setCornersRadius(cornerRadius);
                imageView.setImageUrl(poster.imageUrl, R.drawable.pic_bkd_default);
                bindClick(pageView, poster);
                pageView.setTag(poster);
            }
        }
    }


    /**
     * 预加载相邻Imageview（循环方式）
     */
    private void preloadPage(int position) {
        // Wraps the neighbours of the end pages; with 7 pages, position -1 becomes 6 and position
        // 7 becomes 0.
        int count = pagerAdapter.getCount();
        if (position < 0) {
            position = count - 1;
        } else if (position >= count) {
            position = 0;
        }
        loadPage(position);
    }

    private Poster getPosterForPage(int position) {
        if (posterCount < 2) {
            return getPoster(0);
        }
        return getPoster(toPosterIndex(position));
    }

    /**
     * 将ViewPager滚动到的位置映射到PosterList索引
     * posterCount只有1时，只加载1个item
     * 0 -> posterCount-2, 1 -> posterCount-1,
     * posterCount+2 -> 0, posterCount+3 -> 1, 其余位置 -> position-2
     */
    private int toPosterIndex(int position) {
        // Example with posterCount 3 (7 pages): pages 0 to 6 map to posters 1, 2, 0, 1, 2, 0, 1,
        // so each padding page shows the same poster as one of the real pages.
        int posterIndex;
        if (position == 0) {
            posterIndex = posterCount - 2;
        } else if (position == 1) {
            posterIndex = posterCount - 1;
        } else if (position == posterCount + 2) {
            posterIndex = 0;
        } else if (position == posterCount + 3) {
            posterIndex = 1;
        } else {
            posterIndex = position - 2;
        }
        return posterIndex;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only a scrollable carousel takes part in resolving scroll conflicts with the parent;
        // with one page or none, the event goes straight to the default dispatch.
        if (pagerAdapter != null && pagerAdapter.getCount() > 1) {
            final int action = ev.getAction() & MotionEvent.ACTION_MASK;
            final float x = ev.getX();
            final float y = ev.getY();
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    //判断点击在item内部，进行滑动冲突处理
                    if (y <= itemSize.y) {
                        // Claiming the gesture stops the enclosing parent from intercepting it, so
                        // horizontal swipes reach the pager instead of the list around it.
                        intercepting = true;
                        downY = ev.getY();
                        downX = ev.getX();
                        getParent().requestDisallowInterceptTouchEvent(true);
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    int offsetX = (int) (x - downX);
                    int offsetY = (int) (y - downY);
                    // The claim is released once the finger has moved more than touchSlop
                    // vertically and further vertically than horizontally; for example, a move of
                    // 5 px sideways and 30 px down with a slop of 16 releases it, and the parent
                    // can then scroll.
                    if (intercepting && Math.abs(offsetY) > touchSlop && Math.abs(offsetY) > Math.abs(offsetX)) {
                        intercepting = false;
                        getParent().requestDisallowInterceptTouchEvent(false);
                    }
                    break;
                default:
                    break;
            }
        }

        // The event is passed on in every case, so the pager still receives it whatever the
        // interception state is.
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Because the controller is stopped and dropped here, a later setData or onAutoScrollState
        // creates a new one through getAutoScrollController.
        if (autoScrollController != null) {
            autoScrollController.stopAutoScroll();
            autoScrollController = null;
        }
        super.onDetachedFromWindow();
    }

    @Override
    public void setOnActionListener(ActionListener actionListener) {
        this.actionListener = actionListener;
    }

    public void setThemeStyle(UIStyle theme) {
        //do nothing
    }

    public void setDebugInfo(DebugInfo info) {

    }

    @Override
    public ArrayList<AKeyValue> getExposureReportData() {
        if (data == null || AppUtils.isEmpty(posters)) {
            return null;
        }

        // Exposure data describes only the poster on the current page, found by mapping the pager
        // position; a poster without an action gives null.
        Poster poster = getPosterForPage(currentPosition);
        if (poster == null || poster.action == null) {
            return null;
        }
        return KeyValueUtil.buildKeyValues(poster.action.reportKey, poster.action.reportParams);
    }

    @Override
    public void onExposed() {

    }

    @Override
    public void onAfterExpose() {

    }

    @Override
    public boolean shouldTraverseChildren() {
        return false;
    }

    /**
     * Returns null rather than an empty list when there is no data or when no poster has an
     * action.
     */
    public ArrayList<Action> getActionList() {
        ArrayList<Action> actionList = null;
        if (data != null && !AppUtils.isEmpty(posters)) {
            actionList = new ArrayList<Action>();
            for (Poster poster : posters) {
                if (poster != null && poster.action != null) {
                    actionList.add(poster.action);
                }
            }
            if (AppUtils.isEmpty(actionList)) {
                actionList = null;
            }
        }
        return actionList;
    }

    public class GalleryPagerAdapter extends PagerAdapter implements ViewPager.OnPageChangeListener {

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the pager treat every page as changed on a data refresh, so the
            // pages are instantiated again from pageViews.
            return POSITION_NONE;
        }

        @Override
        public int getCount() {
            // Several posters get four padding pages; one poster gives one page, and no posters
            // give zero.
            return posterCount > 1 ? posterCount + 4 : posterCount;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return (view == object);
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            int pos = position % getCount();
            View view = pageViews.get(pos);
            if (container instanceof ViewPager) {
                ((ViewPager) container).removeView(view);
            }
        }

        @Override
        public Object instantiateItem(View container, int position) {
            // Page views are reused from pageViews rather than created here; pageViews holds one
            // prebuilt view per page.
            int pos = position % getCount();
            View view = pageViews.get(pos);
            if (container instanceof ViewPager) {
                ((ViewPager) container).addView(pageViews.get(pos));
            }
            return view;
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            // Shows are reported only when the page changes and only for the real pages 2 through
            // posterCount + 1. Landing on a padding page reports nothing; the later jump to the
            // matching real page selects it and reports it then.
            if (position != currentPosition) {
                if (position < posterCount + 2 && position > 1) {
                    //越过头部及尾部
                    Poster poster = getPosterForPage(position);
                    // While the view is off screen, a page selection pauses auto scrolling instead
                    // of reporting a show.
                    if (isVisibleOnScreen()) {
                        reportShow(poster);
                    } else {
                        if (autoScrollController != null) {
                            autoScrollController.pauseAutoScroll();
                        }
                    }
                }
            }
            currentPosition = position;

            // The current page and both of its neighbours are loaded so that the peeking side
            // pages already show images; preloadPage wraps the neighbours at the ends.
            loadPage(position);
            preloadPage(position - 1);
            preloadPage(position + 1);
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            //移动结束状态
            if (state == ViewPager.SCROLL_STATE_IDLE) {
                //重启轮播timer
                if (autoScrollController != null) {
                    autoScrollController.resumeAutoScroll();
                }
                //循环移至中间状态
                if (posterCount < 2) {
                    viewPager.setCurrentItem(0, false);
                } else {
                    // Each padding page is swapped for the real page that shows the same poster: 0
                    // → posterCount, 1 → posterCount + 1, posterCount + 2 → 2, posterCount + 3 →
                    // 3. With 3 posters, settling on page 5 (poster 0) jumps to page 2.
                    int newPosition = currentPosition;
                    if (currentPosition == 0) {
                        newPosition = posterCount;
                    } else if (currentPosition == 1) {
                        newPosition = posterCount + 1;
                    } else if (currentPosition == posterCount + 2) {
                        newPosition = 2;
                    } else if (currentPosition == posterCount + 3) {
                        newPosition = 3;
                    }
                    if (currentPosition != newPosition) {
                        viewPager.setCurrentItem(newPosition, false);
                    }
                }
            }
        }

        private void reportShow(Poster poster) {
            if (poster == null || poster.action == null) {
                return;
            }

            // A qho_poster_show event is tracked only when the action has a report key or report
            // parameters; both values are put into the properties even if one of them is empty.
            if (!TextUtils.isEmpty(poster.action.reportKey) || !TextUtils.isEmpty(poster.action.reportParams)) {
                Properties properties = EventReporter.buildCommonProperties(reportProperties);
                properties.put("reportKey", poster.action.reportKey);
                properties.put("reportParams", poster.action.reportParams);
                EventReporter.trackEventAsync("qho_poster_show", properties);
            }
        }
    }

    private boolean isVisibleOnScreen() {
        boolean isVisibleOnScreen = false;
        if (isShown()) {
            Rect scrollBounds = new Rect();
            // The view counts as visible only when its visible rectangle lies wholly within the
            // screen width, so a carousel partly moved off to the side is treated as hidden.
            getGlobalVisibleRect(scrollBounds);
            //去除部分遮挡
            if(scrollBounds.left >= 0 && scrollBounds.left < AppUIUtils.getScreenWidth()
                    && scrollBounds.right > scrollBounds.left && scrollBounds.right <= AppUIUtils.getScreenWidth())
            {
                isVisibleOnScreen = true;
            }
        }
        return isVisibleOnScreen;
    }

    @Override
    public void onAutoScrollState(int state) {
        // The controller is fetched first, so one dropped in onDetachedFromWindow is recreated.
        // State 1 starts scrolling and state 2 pauses it; nothing happens with fewer than two
        // posters.
        autoScrollController = getAutoScrollController();
        if (posterCount > 1 && autoScrollController != null) {
            switch (state) {
                case 1: {
                    //开始轮播
                    autoScrollController.startAutoScroll();
                    break;
                }
                case 2: {
                    //暂停轮播
                    autoScrollController.pauseAutoScroll();
                    break;
                }
                default: {
                    break;
                }
            }
        }
    }

    @Override
    public void onReposition(ViewGroup parent) {
        if (parent == null || parent.getChildCount() <= 0) {
            return;
        }
        // Auto scroll runs only while this view is still a child of parent and fully visible on
        // screen; the page state used for show reports is captured at that moment.
        int selectIndex = -1;
        int N = parent.getChildCount();
        for (int i = 0; i < N; i++) {
            View child = parent.getChildAt(i);
            if (child == this) {
                selectIndex = i;
                break;
            }
        }
        if (selectIndex == -1) {
            onAutoScrollState(2);
        } else if (isVisibleOnScreen()) {
            reportProperties = EventReporter.pageStateProperties();
            onAutoScrollState(1);
        } else {
            onAutoScrollState(2);
        }
    }

    @Override
    public void setConfig(Map<String, String> config) {

    }

}
