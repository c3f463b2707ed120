/*
 * A LinearLayout that wraps one scrollable content view between an optional header and footer, and
 * turns over-scroll drags at the content's edges into pull-to-refresh gestures. Subclasses supply
 * the content view and report when it sits at its start or end. onInterceptTouchEvent decides when
 * a drag begins. onTouchEvent and handlePullMove then scroll this layout and move the header or
 * footer state from idle to release-ready, and lifting the finger starts a refresh through the
 * listener. The header and footer are hidden by negative padding equal to their measured size, so
 * scrolling by that size reveals them. Callers end a refresh with finishHeaderRefresh or
 * completeFooterRefresh, which scroll back through SmoothScrollRunnable on the main thread.
 */
package com.tencent.qqlive.pulltorefresh;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.PointF;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.ViewCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.tencent.qqlive.logger.Logger;
import com.tencent.qqlive.pulltorefresh.R.ResColor;
import com.tencent.qqlive.pulltorefresh.R.ResId;
import com.tencent.qqlive.pulltorefresh.R.ResStyleable;
import com.tencent.qqlive.pulltorefresh.loadingview.LoadingInfo;
import com.tencent.qqlive.pulltorefresh.loadingview.LoadingLayoutBase;
import com.tencent.qqlive.pulltorefresh.loadingview.PortraitRefreshHeader;
import com.tencent.qqlive.pulltorefresh.loadingview.PullDownHeader;
import com.tencent.qqlive.utils.AppContext;

import java.lang.ref.WeakReference;

/**
 * Subclasses implement createRefreshableView, isReadyForPullDown and isReadyForPullUp.
 * createRefreshableView is called from the base constructor through init, so it runs before any
 * subclass field initializers.
 */
public abstract class PullToRefreshBase <T extends View> extends LinearLayout {

    public static final String TAG = PullToRefreshBase.class.getSimpleName();
    protected Context context;
    /**
     * True once a move has passed the touch slop along the scroll axis toward an allowed edge.
     * While it is set, onInterceptTouchEvent keeps taking events and onTouchEvent feeds them to
     * handlePullMove.
     */
    private boolean mIsBeingDragged;
    private boolean disableScrollingWhileRefreshing;
    /**
     * When false, both touch handlers return false and events go straight to the content view; a
     * refresh already under way is left as it is.
     */
    private boolean pullToRefreshEnabled;
    private boolean pendingHeaderReset;
    private boolean isScrollLocked;
    /**
     * Changes how disallow-intercept requests are routed; see requestDisallowInterceptTouchEvent.
     */
    private boolean notChangeParentFlags;
    /**
     * Passed unchanged as the priority argument to whichever theme handler getCurLoadingTheme
     * uses.
     */
    protected int themeMaxPriority = 0;
    protected boolean themeEnabled = true;
    protected int scrollDirection; // 17: 纵向, 18: 横向
    protected int headerMode;
    protected int footerMode;
    protected boolean footerStubEnabled;
    /**
     * While true, both touch handlers return false regardless of any other state.
     */
    private boolean forbiddenResponseTouchEvent;
    protected T refreshableView;
    /**
     * Where the gesture went down. lastTouchPoint starts there and moves only when a drag starts
     * and on each dragged move, so the slop check measures from the down point.
     */
    protected PointF initialTouchPoint;
    protected PointF lastTouchPoint;
    /**
     * Measured header and footer sizes in pixels, zero when that part is absent. updatePadding,
     * handlePullMove and applyRefreshScroll all read it, so it has to be updated whenever a header
     * or footer is swapped or changes size.
     */
    protected ScrollDistance scrollDistance;
    public interface OnRefreshingListener {
        public void onHeaderRefresh();
        public void onFooterRefresh();
        public boolean isFooterRefreshable();
    }
    public interface OnRefreshCancelListener {
        public void onHeaderCancel();
        public void onFooterCancel();
    }
    public interface OnPullBeginListener {
        public void onPullDown();
        public void onPullUp();
    }
    public interface OnPopStubAnimationListener{
        public void onPopStubAnimationEnd();
    }
    public interface OnPullRefreshOffsetListener{
        public void onScrollOffset(int offset);
    }
    public interface OnSpecialRefreshValidListener{
    }
    public interface OnPullScrollChangeListener {
        public void onScrollChanged(View view, int scrollX, int scrollY, int oldScrollX, int oldScrollY);
    }
    public interface LoadingThemeHandler{
        LoadingInfo getLoadingTheme(int maxPriority);
    }
    protected OnRefreshingListener refreshingListener;
    protected OnRefreshCancelListener refreshCancelListener;
    private OnPullBeginListener pullBeginListener;
    protected OnPopStubAnimationListener popStubAnimationListener;
    private OnPullRefreshOffsetListener pullRefreshOffsetListener;
    /**
     * Held weakly: a listener with no other strong reference may be collected, after which scroll
     * changes go to the global listener from PullToRefreshConfig.
     */
    private WeakReference<OnPullScrollChangeListener> scrollChangeListener;
    private OnSpecialRefreshValidListener specialRefreshValidListener;
    /**
     * The last non-empty theme colour string applied. It lets applyBackgroundColor tell whether a
     * theme colour has to be undone when an empty one arrives.
     */
    private String backgroundColor;

    public class ScrollDistance{
        public int headerHeight = 0;
        public int footerHeight = 0;
    }

    protected int getHeaderMode() {
        return headerMode;
    }

    protected int getFooterMode() {
        return footerMode;
    }

    /**
     * Direction of the drag in progress: onInterceptTouchEvent sets 18 for a pull from the top
     * edge and 35 for one from the bottom edge. It is read after the finger lifts to pick the
     * refresh callback and the settle target.
     */
    protected final int getCurrentMode() {
        return  currentMode;
    }

    protected final int getHeaderDistance() {
        return this.scrollDistance.headerHeight;
    }


    /**
     * True only for footer mode 36, the mode that readFooterAttributes refuses to combine with
     * header mode 20.
     */
    public boolean isFooterInstantRefresh(){
        return 36 == footerMode;
    }
    /**
     * A size of 0 along the scroll axis with weight 1 lets the content take all the space the
     * header and footer leave. Any direction other than 17 is laid out horizontally.
     */
    protected void addRefreshableView(Context context,T refreshableView) {
        if(this.scrollDirection == 17){
            this.addView(refreshableView, new LayoutParams(LayoutParams.FILL_PARENT, 0, 1.0F));
        } else {
            this.addView(refreshableView, new LayoutParams(0, LayoutParams.FILL_PARENT, 1.0F));
        }
    }

    public final T getRefreshableView() {
        return refreshableView;
    }

    //获取加载提示控件
    protected final LoadingLayoutBase getFooterLayout() {
        return footerLayout;
    }
    protected final LoadingLayoutBase getHeaderLayout() {
        return headerLayout;
    }
    public void setHeaderLayoutImageClickListener(LoadingLayoutBase.OnLoadingImageClickListener loadingImageClickListener){
        if (headerLayout != null) {
            headerLayout.setLoadingImageClickListener(loadingImageClickListener);
        }
    }

    public void setFooterLayoutImageClickListener(LoadingLayoutBase.OnLoadingImageClickListener loadingImageClickListener){
        if (footerLayout != null) {
            footerLayout.setLoadingImageClickListener(loadingImageClickListener);
        }
    }

    /**
     * Inserted at index 0 so it comes before the content. The id lookup stops a second header from
     * being added, which relies on the caller having set the header_layout id first.
     */
    protected void addHeaderLayout(Context context, View headerLayout){
        if (headerLayout != null && findViewById(ResId.header_layout) == null) {
            addView(headerLayout, 0, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        }
    }
    /**
     * Removes and clears the field only when a child with the header id is attached; a header that
     * was built but never added stays in the field.
     */
    protected void removeHeaderLayout(){
        if (headerLayout != null && findViewById(ResId.header_layout) != null) {
            removeView(headerLayout);
            headerLayout = null;
        }
    }
    /**
     * Appended last so it follows the content. A null view adds nothing, so callers that pass null
     * end up with no footer child.
     */
    protected void addFooterLayout(Context context, View footerLayout){
        if (footerLayout != null && findViewById(ResId.footer_layout) == null) {
            addView(footerLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        }
    }
    protected void removeFooterLayout(){
        if (footerLayout != null && findViewById(ResId.footer_layout) != null) {
            removeView(footerLayout);
            footerLayout = null;
        }
    }

    /**
     * 是否开启下拉获取更多/重新载入
     * @param pullToRefreshEnabled true开启/false关闭(关闭后,已在刷新中操作无效)
     */
    public void setPullToRefreshEnabled(boolean pullToRefreshEnabled) {
        this.pullToRefreshEnabled = pullToRefreshEnabled;
    }
    @Deprecated
    public final void setDisableScrollingWhileRefreshing(boolean disableScrollingWhileRefreshing) {
        this.disableScrollingWhileRefreshing = false;
    }

    /**
     * Skips both the scroll and the notification when the position is unchanged, so listeners see
     * only real moves together with the old offsets.
     */
    private void scrollViewTo(View view, int x, int y){
        int oldScrollX = view.getScrollX();
        int oldScrollY = view.getScrollY();
        if (oldScrollX != x || oldScrollY != y) {
            view.scrollTo(x, y);
            this.notifyScrollChanged(view, x, y, oldScrollX, oldScrollY);
         }
    }
    /**
     * A live per-view listener takes precedence; otherwise the change goes to the global listener
     * from PullToRefreshConfig.
     */
    private void notifyScrollChanged(View view, int scrollX, int scrollY, int oldScrollX, int oldScrollY){
        if (getOnPullScrollChangeListener() != null){
            getOnPullScrollChangeListener().onScrollChanged(view, scrollX, scrollY, oldScrollX, oldScrollY);
        } else {
            PullToRefreshConfig.getScrollChangeListener().onScrollChanged(view, scrollX, scrollY, oldScrollX, oldScrollY);
        }
    }
    public void setOnPullScrollChangeListener(OnPullScrollChangeListener listener){
        this.scrollChangeListener = new WeakReference<OnPullScrollChangeListener>(listener);
    }
    /**
     * Returns null when no listener was set or the weak reference has been cleared.
     */
    public OnPullScrollChangeListener getOnPullScrollChangeListener(){
        return (this.scrollChangeListener != null && this.scrollChangeListener.get() != null)?this.scrollChangeListener.get():null;
    }


    /**
     * Returns the scroll to the origin first, so the swap starts from the unpulled position. A
     * null view means mode 1 and removes the current header. Only vertical layouts change their
     * children here; a horizontal layout just stores the mode and zeroes the height.
     */
    public void setHeaderView(LoadingLayoutBase headerView) {
        this.scrollViewTo(this,0 , 0);//设置HeaderView之前滚动到初始位置
        this.headerMode = headerView == null ? 1 : headerView.getMode();
        this.scrollDistance.headerHeight = 0;
        if(17 == this.scrollDirection){
            switch (headerMode){
                // The old header is removed first so the id check in addHeaderLayout passes.
                // Measuring before adding gives the height used for the negative top padding.
                case 17:
                    this.removeHeaderLayout();
                    this.headerLayout = headerView;
                    this.headerLayout.setId(ResId.header_layout);
                    this.measureView(this.headerLayout);
                    this.scrollDistance.headerHeight = this.headerLayout.getMeasuredHeight();
                    this.addHeaderLayout(this.context, headerLayout);
                    break;
                case 1:
                case 18:
                    this.removeHeaderLayout();
                    break;
                // Mode 19 only logs here. The header child is left untouched, but headerHeight has
                // already been zeroed above.
                case 19:
                    Logger.debug(TAG, "暂不支持调用此方法设置！请使用PullToRefreshHandleViewBase中的resetHeadToSearch()函数。");
                    break;
                // Any other mode, 20 included, is forced to 1 and the header is removed.
                default:
                    headerMode = 1;
                    this.removeHeaderLayout();
                    Logger.debug(TAG, "似乎使用了非头部状态，请在attr.xml中查看header_mode属性定义。");
                    break;
            }
        }
        // Runs last so the top inset matches the height set above, for example 0 after a removal.
        this.updatePadding();
    }
    /**
     * Does nothing for the current mode. Otherwise a new PortraitRefreshHeader in that mode goes
     * through setHeaderView, which decides whether it is attached.
     */
    public void setHeaderMode(int mode){
        if (mode != headerMode){
            setHeaderView(new PortraitRefreshHeader(context, mode));
        }
    }
    /**
     * Unlike setHeaderView, this runs in both orientations. The view's mode, or 1 for null,
     * decides whether a footer child is kept.
     */
    public void setFooterView(LoadingLayoutBase footerView) {
        this.scrollViewTo(this, 0, 0);//设置FooterView之前滚动到初始位置
        this.footerMode = footerView==null ? 1 : footerView.getMode();
        this.scrollDistance.footerHeight = 0;
        switch (footerMode){
            // Only mode 33 attaches the given view, and only that mode is later hidden by negative
            // bottom padding in updatePadding.
            case 33:
                this.removeFooterLayout();
                this.footerLayout = footerView;
                this.footerLayout.setId(ResId.footer_layout);
                this.measureView(this.footerLayout);
                this.scrollDistance.footerHeight = this.footerLayout.getMeasuredHeight();
                this.addFooterLayout(this.context, this.footerLayout);
                break;
            case 1:
            case 35:
                this.removeFooterLayout();
                break;
            // No footer child is kept, and footerState goes back to idle (1) so that
            // triggerFooterRefresh can start from it.
            case 36:
                this.removeFooterLayout();
                footerState = 1;
                this.addFooterLayout(this.context, null);
                break;
            case 34:
                this.removeFooterLayout();
                this.addFooterLayout(this.context, null);
                break;
            // Unknown modes become 1 with no footer.
            default:
                footerMode = 1;
                this.removeFooterLayout();
                Logger.debug(TAG, "似乎使用了非头部状态，请在attr.xml中查看footer_mode属性定义。");
                break;
        }
        this.updatePadding();
    }

    public void setFooterMode(int mode){
        if (mode != footerMode){
            // Uses the labels read from attributes, which are still null if none were set.
            setFooterView(new PullDownHeader(context, mode, releaseLabel, pullUpLabel, pageOverLabel));
        }
    }

    private LoadingThemeHandler loadingThemeHandler;
    public void setLoadingThemeHandler(LoadingThemeHandler loadingThemeHandler){
        this.loadingThemeHandler = loadingThemeHandler;
    }
    /**
     * Checks in order: the handler set on this view, then the global handler in
     * PullToRefreshConfig, then a new empty LoadingInfo when neither is set.
     */
    public synchronized LoadingInfo getCurLoadingTheme(){
        int priority = this.themeMaxPriority;
        if (this.loadingThemeHandler != null){
            return this.loadingThemeHandler.getLoadingTheme(priority);
        }
        return PullToRefreshConfig.getLoadingThemeHandler() != null ? PullToRefreshConfig.getLoadingInfo(priority) : new LoadingInfo();
    }
    /**
     * Only affects an existing header. Disabling hands the header null theme info but keeps any
     * background colour applied earlier.
     */
    public void setThemeEnable(boolean themeEnabled){
        this.themeEnabled = themeEnabled;
        if (headerLayout != null){
            if (this.themeEnabled){
                headerLayout.setLoadingInfo(this.getCurLoadingTheme());
                this.applyBackgroundColor(this.getCurLoadingTheme().backgroundColor);
            } else {
                headerLayout.setLoadingInfo(null);
            }
        }
    }
    public void setThemeMaxPriority(int maxPriority){
        this.themeMaxPriority = maxPriority;
    }

    /**
     * The argument is not read. The theme is fetched again from getCurLoadingTheme, once for the
     * header and once for its background colour.
     */
    public void updateTheme(LoadingInfo loadingInfo){
        if (headerLayout != null && this.themeEnabled){
            headerLayout.setLoadingInfo(this.getCurLoadingTheme());
            this.applyBackgroundColor(this.getCurLoadingTheme().backgroundColor);
        }
    }
    /**
     * A non-empty string is parsed with white as the fallback and applied to this layout and the
     * header, while the content view is painted white. An empty string after a non-empty one
     * clears the remembered colour, resets the header and sets both backgrounds to 0, which is
     * transparent. An empty string with nothing remembered changes nothing.
     */
    protected void applyBackgroundColor(final String bgColorStr){
        if (!TextUtils.isEmpty(bgColorStr)){
            backgroundColor = bgColorStr;
            final int bgColor = ThemeUtils.parseColor(bgColorStr, getResources().getColor(ResColor.white));
            setBackgroundColor(bgColor);
            refreshableView.setBackgroundColor(getResources().getColor(ResColor.white));
            if (headerLayout != null){
                headerLayout.setLoadingBackground(bgColor);
            }
        } else if (!TextUtils.isEmpty(backgroundColor)){
            backgroundColor = null;
            headerLayout.reset();
            setColors(0, 0);
        }
    }
    /**
     * The first argument colours the content view; the second colours this layout and the header's
     * loading area.
     */
    public void setColors(final int adapterViewBackground, final int headerTextBackground){
        setBackgroundColor(headerTextBackground);
        refreshableView.setBackgroundColor(adapterViewBackground);
        if (headerLayout != null){
            headerLayout.setLoadingBackground(headerTextBackground);
        }
    }

    //---- 内部函数 ----//
    private int currentMode;
    /**
     * The scroll offset CompleteRunnable animates back to when a header refresh ends. It is set
     * through setCompletePosition and reset to 0 after each completion.
     */
    private int completePosition;
    protected final int STATE_RESET = 0;
    protected final int STATE_PULLING = 1;
    protected final int STATE_REFRESHING = 2;
    // 1: 初始, 2: 松手可刷新, 4: 刷新中, 8: 手动设置刷新, 16: 没有更多数据
    protected int footerState = 1;
    /**
     * Uses the same codes as footerState in the comment above.
     */
    protected int headerState = 1;
    protected LoadingLayoutBase headerLayout;
    protected LoadingLayoutBase footerLayout;
    protected String pullUpLabel;
    protected String releaseLabel;
    protected String pageOverLabel;
    protected PopStubLayout headerStub;//for headerStub
    protected LinearLayout footerStub;
    /**
     * The last vertical scroll set by handlePullMove. applyRefreshScroll uses it as the resting
     * place and then clears it to 0.
     */
    private int targetScroll;
    /**
     * The scaled platform slop in pixels. A move must exceed it along the scroll axis to start a
     * drag.
     */
    private int touchSlop;
    /**
     * The position of the first move after the last lift, not of the down event. handlePullMove
     * measures the pull from here.
     */
    private float lastTouchX;
    private float lastTouchY;
    /**
     * Set again on each lift or cancel so the next gesture re-anchors lastTouchX and lastTouchY.
     */
    private boolean isFirstMove = true;
    /**
     * The largest pull, in scroll pixels, needed to arm a header refresh; the header height is
     * used instead when it is smaller.
     */
    private int refreshTriggerDistance = 180;

    /**
     * All three constructors set the same defaults before init, which reads the XML attributes and
     * may override them.
     */
    public PullToRefreshBase(Context context) {
        super(context);
        mIsBeingDragged = false;
        disableScrollingWhileRefreshing = false;
        pullToRefreshEnabled = true;
        pendingHeaderReset = false;
        isScrollLocked = false;
        notChangeParentFlags = false;

        scrollDirection = 17;
        headerMode = 17;
        footerMode = 1;
        footerStubEnabled = false;
        forbiddenResponseTouchEvent = false;
        initialTouchPoint = new PointF(.0f, .0f);
        lastTouchPoint = new PointF(.0f, .0f);
        scrollDistance = new ScrollDistance();
        this.init(context, null);
    }

    /**
     * The mode argument is not read; this behaves like the single-argument constructor.
     */
    public PullToRefreshBase(Context context, int mode) {
        super(context);
        mIsBeingDragged = false;
        disableScrollingWhileRefreshing = false;
        pullToRefreshEnabled = true;
        pendingHeaderReset = false;
        isScrollLocked = false;

        notChangeParentFlags = false;
        scrollDirection = 17;
        headerMode = 17;
        footerMode = 1;
        footerStubEnabled = false;
        forbiddenResponseTouchEvent = false;
        initialTouchPoint = new PointF(.0f, .0f);
        lastTouchPoint = new PointF(.0f, .0f);
        scrollDistance = new ScrollDistance();
        this.init(context, null);
    }

    /**
     * Only this constructor passes attrs to init, so only XML inflation can choose the direction,
     * modes and labels.
     */
    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        mIsBeingDragged = false;
        disableScrollingWhileRefreshing = false;
        pullToRefreshEnabled = true;
        pendingHeaderReset = false;
        isScrollLocked = false;

        notChangeParentFlags = false;
        scrollDirection = 17;
        headerMode = 17;
        footerMode = 1;
        footerStubEnabled = false;
        forbiddenResponseTouchEvent = false;
        initialTouchPoint = new PointF(.0f, .0f);
        lastTouchPoint = new PointF(.0f, .0f);
        scrollDistance = new ScrollDistance();
        this.init(context, attrs);
    }

    /**
     * Order matters here. The orientation must be known before addRefreshableView picks its layout
     * params. The content is added before the header, which is inserted at index 0, and before the
     * footer, which is appended. Labels are read before the footer so PullDownHeader receives
     * them, and header attributes before footer ones so the footer sees the final header mode.
     */
    private void init(Context context, AttributeSet attrs) {
        this.context = context;

        this.setVerticalScrollBarEnabled(true);
        ViewConfiguration config = ViewConfiguration.get(context);
        touchSlop = config.getScaledTouchSlop();
        final TypedArray a = context.obtainStyledAttributes(attrs, ResStyleable.PullToRefresh);

        this.setScrollOrientation(a);
        // Refreshable View
        refreshableView = this.createRefreshableView(context, attrs);
        refreshableView.setClickable(true);
        this.addRefreshableView(context, refreshableView);

        readLabelAttributes(context, a);

        readHeaderAttributes(context, a);

        readFooterAttributes(context, a);

        setAttribute(a);

        a.recycle();

        this.updatePadding();
    }

    /**
     * Any value other than 18 gives vertical orientation, but scrollDirection keeps the raw value,
     * and several methods test for exactly 17.
     */
    private void setScrollOrientation(TypedArray a){

        scrollDirection = 17;
        if (a.hasValue(ResStyleable.PullToRefresh_scroll_direction)) {
            scrollDirection = a.getInteger(ResStyleable.PullToRefresh_scroll_direction,
                    17);
        }
        if (18 == scrollDirection) {
            this.setOrientation(HORIZONTAL);
        } else {
            this.setOrientation(VERTICAL);
        }
    }
    /**
     * Labels left unset stay null and are passed as null to PullDownHeader.
     */
    private void readLabelAttributes(Context context, TypedArray a){
        //上拉与释放文字
        if (a.hasValue(ResStyleable.PullToRefresh_pull_up_label)) {
            pullUpLabel = a.getString(ResStyleable.PullToRefresh_pull_up_label);
        }
        if (a.hasValue(ResStyleable.PullToRefresh_release_label)) {
            releaseLabel = a.getString(ResStyleable.PullToRefresh_release_label);
        }
        if (a.hasValue(ResStyleable.PullToRefresh_page_over_label)) {
            pageOverLabel = a.getString(ResStyleable.PullToRefresh_page_over_label);
        }

        themeEnabled = true;
        if (a.hasValue(ResStyleable.PullToRefresh_themeEnable)) {
            themeEnabled = a.getBoolean(ResStyleable.PullToRefresh_themeEnable, true);
        }
    }
    /**
     * Horizontal layouts accept only header mode 18 and never create a header view. In vertical
     * layouts, modes 17 and 19 build and measure a header, 1 and 18 are kept as they are, and
     * anything else other than 20 becomes 1.
     */
    private void readHeaderAttributes(Context context, TypedArray a){
        //顶部提示控件
        if (a.hasValue(ResStyleable.PullToRefresh_header_mode)) {
            headerMode = a.getInteger(ResStyleable.PullToRefresh_header_mode,17);
        }
        this.scrollDistance.headerHeight = 0;
        if (this.scrollDirection == 18){
            switch (headerMode){
                case 18:
                    break;
                default:
                    headerMode = 1;
                    break;
            }
        } else {
            switch (headerMode){
                case 17:
                    headerLayout = new PortraitRefreshHeader(context, 17);
                    headerLayout.setId(ResId.header_layout);
                    measureView(headerLayout);
                    this.scrollDistance.headerHeight = headerLayout.getMeasuredHeight();
                    this.addHeaderLayout(context, headerLayout);
                    break;
                // Builds the header view in mode 17 while headerMode stays 19, then creates the
                // pop stub.
                case 19:
                    headerLayout = new PortraitRefreshHeader(context, 17);
                    headerLayout.setId(ResId.header_layout);
                    measureView(headerLayout);
                    this.scrollDistance.headerHeight = headerLayout.getMeasuredHeight();
                    this.addHeaderLayout(context, headerLayout);
                    this.setupHeaderStub();
                    break;
                // During init, footerMode still holds the constructor's 1 here, because footer
                // attributes are read afterwards, so the clash with footer mode 36 is caught in
                // readFooterAttributes. headerLayout has not been built on this path, so
                // addHeaderLayout adds nothing.
                case 20:
                    if(footerMode == 36){
                        Logger.debug(TAG, "header 和  footer 不能同时设置为立即刷新状态！");
                        if (PullToRefreshConfig.enabled){
                            Toast.makeText(context,"header 和  footer 不能同时设置为立即刷新状态！",Toast.LENGTH_SHORT).show();
                        }
                    }else{
                        this.addHeaderLayout(context, headerLayout);
                    }
                    break;
                case 1:
                case 18:
                    break;
                default:
                    headerMode = 1;
                    break;
            }
            // Keeps headerHeight and the padding in step when the header's content changes size.
            if (headerLayout != null){
                headerLayout.setOnSizeChangeListener(headerSizeChangeListener);
            }
        }
    }

    /**
     * Re-measures the header and reapplies padding. For example, if new content grows it from 120
     * to 200 pixels in mode 17, the top padding goes from -120 to -200, so the header stays hidden
     * at rest.
     */
    private LoadingLayoutBase.OnSizeChangeListener headerSizeChangeListener = new LoadingLayoutBase.OnSizeChangeListener() {
        @Override
        public void onContentChanged(boolean hasBmp) {
            if(headerLayout != null) {
                measureView(headerLayout);
                PullToRefreshBase.this.scrollDistance.headerHeight = headerLayout.getMeasuredHeight();
                updatePadding();
            }
        }
    };

    //底部加载提示控件
    private void readFooterAttributes(Context context, TypedArray a){
        // The footer stub is updated before the mode is validated. Horizontal layouts keep only
        // mode 35; vertical ones build a footer child only for mode 33.
        footerMode = 1;
        if (a.hasValue(ResStyleable.PullToRefresh_footer_mode)) {
            footerMode = a.getInteger(ResStyleable.PullToRefresh_footer_mode,1);
        }

        footerStubEnabled = false;
        if (a.hasValue(ResStyleable.PullToRefresh_footerStubEnable)) {
            footerStubEnabled = a.getBoolean(ResStyleable.PullToRefresh_footerStubEnable,false);
        }
        this.updateFooterStub();

        if (this.scrollDirection == 18){
            switch (footerMode){
                case 35:
                    break;
                default:
                    footerMode = 1;
                    break;
            }
        } else {
            switch (footerMode){
            case 1:
            case 35:
                break;
            case 33:
                footerLayout = new PullDownHeader(context, 33, releaseLabel, pullUpLabel, pageOverLabel);
                footerLayout.setId(ResId.footer_layout);
                measureView(footerLayout);
                this.scrollDistance.footerHeight = footerLayout.getMeasuredHeight();
                this.addFooterLayout(context, footerLayout);
                break;
            // Mode 36 is refused when the header mode is 20. The debug log, plus a toast when
            // PullToRefreshConfig.enabled is set, reports the clash, and footerMode stays 36 with
            // no footer.
            case 36:
                if(headerMode == 20){
                    Logger.debug(TAG, "header 和  footer 不能同时设置为立即刷新状态！");
                    if (PullToRefreshConfig.enabled){
                        Toast.makeText(context,"header 和  footer 不能同时设置为立即刷新状态！",Toast.LENGTH_SHORT).show();
                    }
                }else{
                    footerState = 1;
                    this.addFooterLayout(context, null);
                }
                break;
            case 34:
                this.addFooterLayout(context, null);
                break;
            default:
                footerMode = 1;
                break;
            }
        }
    }

    /**
     * The text colour and size attributes reach only the footer view. The background attributes
     * set resources on this layout and on the content view.
     */
    private void setAttribute(TypedArray a){
        if (a.hasValue(ResStyleable.PullToRefresh_headerTextColor)) {
            int headerTextColor = a.getColor(ResStyleable.PullToRefresh_headerTextColor, Color.BLACK);
            if (footerLayout != null) {
                footerLayout.setLoadingTextColor(headerTextColor);
            }
        }
        if (a.hasValue(ResStyleable.PullToRefresh_headerBackground)) {
            this.setBackgroundResource(a.getResourceId(ResStyleable.PullToRefresh_headerBackground, ResColor.white));
        }
        if (a.hasValue(ResStyleable.PullToRefresh_adapterViewBackground)) {
            refreshableView.setBackgroundResource(a.getResourceId(ResStyleable.PullToRefresh_adapterViewBackground, ResColor.white));
        }
        if (a.hasValue(ResStyleable.PullToRefresh_headerTextSize)) {
            float val = a.getDimension(ResStyleable.PullToRefresh_headerTextSize, 11);
            // For example, 33 pixels at a scaledDensity of 3 gives a text size of 11.
            if (footerLayout != null) {
                // The attribute is read in pixels, and setLoadingTextSize takes sp.
                footerLayout.setLoadingTextSize(val / getResources().getDisplayMetrics().scaledDensity);
            }
        }
    }

    /**
     * Measures a view that has not been laid out yet, so its height can set the padding before the
     * first layout pass. A zero parent spec leaves the width unconstrained by this layout. A
     * positive layout height is used exactly; otherwise the height is unspecified and the view
     * reports its natural content height.
     */
    protected void measureView(View child) {
        ViewGroup.LayoutParams p = child.getLayoutParams();
        if (p == null) {
            p = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0 ,p.width);
        int lpHeight = p.height;
        int childHeightSpec;
        if (lpHeight > 0) {
            childHeightSpec = MeasureSpec.makeMeasureSpec(lpHeight, MeasureSpec.EXACTLY);
        } else {
            childHeightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        }
        child.measure(childWidthSpec, childHeightSpec);
    }

    /**
     * Negative padding pushes the header above the visible area and the footer below it. For
     * example, a 120 pixel header gives a top padding of -120, and a scroll of -120 reveals it
     * completely. Horizontal layouts keep their padding unchanged.
     */
    protected void updatePadding(){
        if (this.scrollDirection == 17){
            int pT = 17 == headerMode || 19 == headerMode ? -scrollDistance.headerHeight:0;
            int pB =  33 == footerMode ? -scrollDistance.footerHeight : 0;
            this.setPadding(0, pT, 0, pB);
        }
    }

    //底部伸缩控件
    protected void updateFooterStub(){
        // The stub is created only while enabled, but once it exists every call sets it to GONE.
        // It is not added as a child here.
        if (footerStubEnabled) {
            if (footerStub == null) {
                footerStub = new LinearLayout(this.getContext());
                footerStub.setId(ResId.footer_stub);
            }
            if (scrollDirection == 18){
                footerStub.setOrientation(HORIZONTAL);
            } else {
                footerStub.setOrientation(VERTICAL);
            }
        }
        if (footerStub != null) {
            footerStub.setVisibility(View.GONE);
        }
    }
    /**
     * Returns 0 here, so checkHeaderStub shows the stub only in subclasses that return 2.
     */
    protected int getListHeaderState(){
    	return 0;
    }

    /**
     * Requires vertical direction, header mode 19 and an existing stub, so setupHeaderStub must
     * have run.
     */
    public boolean isHeaderStubEnabled(){
        return 17 == scrollDirection && 19 == headerMode && headerStub != null;
    }
    /**
     * Creates the stub at most once and pins headerMode to 19, which isHeaderStubEnabled checks.
     */
    protected void setupHeaderStub(){
        if (headerStub == null) {
            headerStub = new PopStubLayout(context);
            headerStub.setId(ResId.header_stub);
        }
        if (headerMode != 19){
            headerMode = 19;
        }
    }
    public void checkHeaderStub(){
        if (this.isHeaderStubEnabled() && this.getListHeaderState() == 2){
            this.showHeaderStub();
        }
    }

    /**
     * A stub already in its pop state is also switched to view state 2.
     */
    protected void showHeaderStub(){
        if (headerStub != null){
            headerStub.setVisibility(View.VISIBLE);
            if (headerStub.isInPopState()){
                headerStub.setViewState(2);
            }
        }
    }

    /**
     * Unless notChangeParentFlags is set, each event first clears the disallow-intercept request,
     * so a request the content view made during one event does not stop this layout from
     * intercepting the next.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent e) {
        if (!notChangeParentFlags){
            requestDisallowInterceptTouchEvent(false);
        }
        return super.dispatchTouchEvent(e);
    }

    /**
     * With notChangeParentFlags set, a request to disallow goes straight to the parent and skips
     * this layout's own flag. The parent then stops intercepting, while this layout can still
     * intercept its content. A request to allow is handled normally.
     */
    @Override
    public void requestDisallowInterceptTouchEvent(boolean disallowIntercept){
        if (notChangeParentFlags){
            if (disallowIntercept){
                getParent().requestDisallowInterceptTouchEvent(true);
            } else {
                super.requestDisallowInterceptTouchEvent(false);
            }
        } else {
            super.requestDisallowInterceptTouchEvent(disallowIntercept);
        }
    }

    /**
     * Returns true to take over the gesture once a drag toward an allowed edge is detected. After
     * that, every further event except up and cancel is intercepted without checking again.
     */
    @Override
    public final boolean onInterceptTouchEvent(MotionEvent e) {
        boolean intercept = false;
        if (pullToRefreshEnabled && !forbiddenResponseTouchEvent){
            // Because && binds tighter than ||, this reads as "neither part is refreshing, or
            // disableScrollingWhileRefreshing is false". When it fails, every event is
            // intercepted.
            if (!isHeaderInRefreshState() && !isFooterInRefreshState() || !disableScrollingWhileRefreshing){
                int action = e.getAction();
        		// A new gesture resets the shared slide interceptor, which can then block pull
        		// handling for the rest of that gesture.
        		if(action == MotionEvent.ACTION_DOWN) {
        			PullToRefreshConfig.getSlideInterceptor().reset();
        		}
                // While the interceptor claims the gesture, any drag in progress is dropped and
                // events go to the content.
                if(PullToRefreshConfig.getSlideInterceptor().canIntercept()) {
                    mIsBeingDragged = false;
                    return false;
                }
                if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP) {
                    this.mIsBeingDragged = false;
                    return false;
                }
                if (action != MotionEvent.ACTION_DOWN && this.mIsBeingDragged) {
                    return true;
                }
                switch (action) {
                    case MotionEvent.ACTION_DOWN: {
                        // When the header stub is enabled, the down point is still recorded even
                        // if neither edge can be pulled.
                        if(!this.canStartPull() && !isHeaderStubEnabled()){  // 不能开始拉动的话
                            break;
                        }
                        lastTouchPoint.y = initialTouchPoint.y = e.getY();
                        lastTouchPoint.x = initialTouchPoint.x = e.getX();
                        mIsBeingDragged = false;
                        break;
                    }
                    case MotionEvent.ACTION_MOVE: {
                        if(!this.canStartPull() && !isHeaderStubEnabled()){  // 不能开始拉动的话
                            break;
                        }
                        final float y = e.getY();
                        final float x = e.getX();
                        final float diff;
                        final float oppositeDiff;
                        final float absDiff;
                        // diff is signed along the scroll axis and measured from lastTouchPoint.
                        // That point stays at the down position until a drag starts, so small
                        // moves add up until they pass the slop.
                        if (this.scrollDirection == 18) {
                            diff = x - lastTouchPoint.x;
                            absDiff = Math.abs(diff);
                            oppositeDiff = Math.abs(y - lastTouchPoint.y);
                        } else {
                            diff = y - lastTouchPoint.y;
                            absDiff = Math.abs(diff);
                            oppositeDiff = Math.abs(x - lastTouchPoint.x);
                        }
                        // Worked case for a vertical layout with a slop of 8: a move of 20 pixels
                        // down and 5 across passes both tests and gives diff +20. A header pull
                        // then starts if the header mode is not 1 and the content is at its top.
                        // At -20 the footer branch is tried instead.
                        if (absDiff > touchSlop && (absDiff > oppositeDiff)) {
                            Logger.info("ptr","isReadyForPullDown = "+isReadyForPullDown() );
                            if (this.headerMode != 1
                                    && diff >= 0.0001f
                                    && isReadyForPullDown()) {
                                lastTouchPoint.y = y;
                                lastTouchPoint.x = x;
                                mIsBeingDragged = true;
                                this.currentMode = 18;
                                if (pullBeginListener != null) {
                                    pullBeginListener.onPullDown();
                                }
                                // The header theme is refreshed each time a pull-down begins.
                                this.updateTheme(this.getCurLoadingTheme());
                            } else if (this.footerMode != 1
                                    &&  diff <= -0.0001f
                                    && isReadyForPullUp()) {
                                lastTouchPoint.y = y;
                                lastTouchPoint.x = x;
                                mIsBeingDragged = true;
                                this.currentMode = 35;
                                if (pullBeginListener != null) {
                                    pullBeginListener.onPullUp();
                                }
                            }
                        }
                        break;
                    }
                    default:
                        break;
                }
                intercept = mIsBeingDragged;
            } else {
                intercept = true;
            }
        }
        return intercept;
    }
    public void setForbiddenResponseTouchEvent(boolean forbiddenResponseTouchEvent) {
        this.forbiddenResponseTouchEvent = forbiddenResponseTouchEvent;
    }



    /**
     * Handles the events this layout intercepted or that its content did not consume. While a part
     * is refreshing and scrolling is disabled, it consumes them.
     */
    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        boolean handled;
        if (!pullToRefreshEnabled  || forbiddenResponseTouchEvent) {
            handled = false;
        }else if ((isHeaderInRefreshState() || isFooterInRefreshState()) && disableScrollingWhileRefreshing) {
            handled = true;
        } else {
            // A down event that touches a screen edge is declined.
            if(event.getAction() == MotionEvent.ACTION_DOWN && (event.getEdgeFlags() != 0)) {
                handled = false;
            }
            else {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        // Returning true claims the rest of the gesture when an edge can be
                        // pulled; otherwise the down falls through to LinearLayout's default
                        // handling.
                        if(this.canStartPull()){
                            lastTouchPoint.x = initialTouchPoint.x = event.getX();
                            lastTouchPoint.y = initialTouchPoint.y = event.getY();
                            return true;
                        }
                        break;
                    }
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL: {
                        Logger.info("ptr","mIsBeingDragged = "+mIsBeingDragged + " mHeaderState ="+headerState);
                        isFirstMove = true;
                        if (!mIsBeingDragged) {
                            break;
                        }
                        mIsBeingDragged = false;
                        // Cleared before the listener runs, so only a mask set by the touch-up
                        // listener during notifyTouchUp can suppress the refresh callback below.
                        interruptMask = 0;
                        // Captures the mode, both states, the scroll offsets, the part sizes and
                        // the trigger distance as they are at lift-off, before anything is reset.
                        touchUpEvent = new TouchUpEvent(currentMode, headerState, footerState, this.getScrollX(),this.getScrollY(),this.scrollDistance.headerHeight,this.scrollDistance.footerHeight,this.headerMode,this.footerMode,this.refreshTriggerDistance);
                        notifyTouchUp();
                        // An armed part starts a refresh. The callback matching currentMode runs
                        // unless bit 2 of the mask is set, then setRefreshingInternal scrolls to
                        // the resting place and moves state 2 to 4. Without a refreshing listener
                        // this branch is skipped even when a part is armed.
                        if (((2 == footerState)
                                || 2 == headerState) &&refreshingListener != null) {
                            if((interruptMask & 2) != 2) {
                                if (this.currentMode == 35) {
                                    this.refreshingListener.onFooterRefresh();
                                } else if (this.currentMode == 18) {
                                    this.refreshingListener.onHeaderRefresh();
                                }
                            }
                            this.setRefreshingInternal(true);
                        } else {
                            // This handles releasing a pull made while the header was already
                            // refreshing. If it was pulled at least the full header height, it
                            // settles back on the header through applyRefreshScroll; otherwise it
                            // scrolls all the way back to 0.
                            if ((4 == headerState && this.currentMode == 18)
                                && this.scrollDistance.headerHeight > 0 && -this.getScrollY() >= this.scrollDistance.headerHeight){
                                this.applyRefreshScroll(true);
                            } else {
                                this.smoothScrollTo(0);
                            }
                        }
                        return true;
                    }
                    case MotionEvent.ACTION_MOVE: {
                        // The first dragged move after a lift becomes the origin of the pull, so
                        // distance covered before the drag began is not counted.
                        if (isFirstMove) {
                            lastTouchX = event.getX();
                            lastTouchY = event.getY();
                            isFirstMove = false;
                        }
                        if (mIsBeingDragged) {
                            lastTouchPoint.x =  event.getX();
                            lastTouchPoint.y =  event.getY();

                            this.handlePullMove();
                            return true;
                        }
                        break;
                    }
                    default:
                        break;
                }
                handled = super.onTouchEvent(event);
            }
        }
        return handled;
    }
    /**
     * Headers taller than 140 dp follow the finger one to one in handlePullMove instead of at half
     * speed.
     */
    private boolean isHeaderOverThreshold() {
        return scrollDistance.headerHeight > AppContext.dip2px(this.getContext(), 140.0F);
    }

    /**
     * Measured in scroll pixels. Only the header threshold in handlePullMove uses it; footers arm
     * at their own height.
     */
    public void setRefreshTriggerDistance(int distance) {
        refreshTriggerDistance = distance;
    }

    /**
     * Turns the distance from the first dragged move to the latest one into a scroll offset, then
     * arms or disarms the active part. Pulling down gives a negative offset, halved unless the
     * header is over the 140 dp threshold; pulling up gives a positive, halved offset. For
     * example, moving from y=100 to y=400 with a 120 pixel header gives -150; moving back past the
     * start point clamps the offset to 0.
     */
    private void handlePullMove()
    {
        final float initialMotionValue, lastMotionValue;
        if (this.scrollDirection == 18) {
            initialMotionValue = lastTouchX;
            lastMotionValue = lastTouchPoint.x;
        } else {
            initialMotionValue = lastTouchY;
            lastMotionValue = lastTouchPoint.y;
        }
        boolean isOver = isHeaderOverThreshold();
        int newScrollValue = currentMode == 18 ? Math
                .round(Math.min(initialMotionValue - lastMotionValue,
                        0) / (isOver ? 1.f : 2.0f))
                : Math.round(Math.max(initialMotionValue
                        - lastMotionValue, 0) / 2.0f);

        isScrollLocked = false;

        // Horizontal pulls only scroll; no state changes here, so a horizontal pull does not arm a
        // refresh in this method.
        if (this.scrollDirection == 18){
            this.scrollViewTo(this, newScrollValue, 0);
            this.setOffset(newScrollValue);
        } else {
            int baseScoll = 0;
            // While the header is refreshing, the pull is added on top of its open position. For
            // example, a 120 pixel header and a pull worth -30 scroll to -150.
            if (4 == headerState){
                if (17 == headerMode || 19 == headerMode){
                    baseScoll = -scrollDistance.headerHeight;
                }
            }
            Logger.info("ptr","mScrollDistance.HeaderDistance = "+this.scrollDistance.headerHeight + "newScrollValue = "+newScrollValue + " baseScoll ="+baseScoll);
            targetScroll = newScrollValue + baseScoll;
            this.scrollViewTo(this, 0, targetScroll);
            this.setOffset(targetScroll);

            switch (this.currentMode) {
                case 18:
                    // The pull arms once it exceeds the smaller of the header height and the
                    // trigger distance. With a 240 pixel header and a trigger of 180, an offset of
                    // -200 moves idle (1) to ready (2), and going back to -150 returns it to idle.
                    int compareVal = Math.abs(newScrollValue);
                    int compareDistance = scrollDistance.headerHeight > refreshTriggerDistance?refreshTriggerDistance:scrollDistance.headerHeight;
                    if (compareDistance >= compareVal) {
                        if (2 == headerState) {
                            resetHeaderView();
                        }
                    } else {
                        if (1 == headerState) {
                            this.setHeaderReleaseReady();
                        }
                    }
                    break;
                case 35:
                    // Footers compare against their own height. Modes without a footer child
                    // measure 0, so any pull passes, but setFooterReleaseReady does nothing
                    // without a footer layout.
                    compareVal = Math.abs(newScrollValue);
                    if (this.scrollDistance.footerHeight>= compareVal) {
                        if (2 == footerState) {
                            resetFooterView();
                        }
                    } else {
                        if (this.footerState == 1) {
                            this.setFooterReleaseReady();
                        }
                    }
                    break;
            }
        }
    }

    /**
     * True when a side whose mode is not 1 sits at an edge the subclass reports as ready.
     */
    private boolean canStartPull(){
        return ((1 != headerMode  && this.isReadyForPullDown())
            || (1 != footerMode && this.isReadyForPullUp()));
    }

    /**
     * States 4 and 8 both count as refreshing, so a refresh set manually through setRefreshing is
     * treated like one started by a pull.
     */
    public final boolean isHeaderInRefreshState(){
        return 4 == headerState || 8 == headerState;
    }
    public final boolean isFooterInRefreshState(){
        return 4 == footerState || 8 == footerState;
    }
    /**
     * State 16 is set when a footer refresh ends with a false result.
     */
    public final boolean isFooterNoMoreData(){
        return 16 == footerState;
    }

    /**
     * The scroll a vertical layout rests at while its header refreshes: minus the header height
     * for modes 17 and 19, otherwise 0.
     */
    protected int getPullRefreshScroll(){
        if (17 == scrollDirection){
            if (4 == headerState) {
                if (17 == headerMode || 19 == headerMode) {
                    return -scrollDistance.headerHeight;
                }
            }
        }
        return 0;
    }

    //---- 滚动辅助类 ----//

    private SmoothScrollRunnable smoothScrollRunnable;
    /**
     * At most one header completion is pending at a time; resetState cancels the old one first.
     */
    private CompleteRunnable completeRunnable;
    /**
     * All scroll animations and completions run on the main looper, which owns the view.
     */
    protected final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Stops any running animation and starts a new one from the current offset on the scroll axis;
     * that is x in a horizontal layout, despite the parameter name. When the offset already equals
     * the target, nothing is posted and the listener is not called.
     */
    protected final void smoothScrollToWithListener(int y, OnSmoothScrollFinishedListener smoothScrollListener){
        if (null != smoothScrollRunnable) {
            smoothScrollRunnable.stop();
        }
        if (this.scrollDirection == 18){
            int oldScrollX = this.getScrollX();
            if (oldScrollX != y){
                smoothScrollRunnable = new SmoothScrollRunnable(mainHandler, oldScrollX, y, smoothScrollListener);
                mainHandler.post(smoothScrollRunnable);
            }
        } else {
            int oldScrollY = this.getScrollY();
            if (oldScrollY != y){
                smoothScrollRunnable = new SmoothScrollRunnable(mainHandler, oldScrollY, y, smoothScrollListener);
                mainHandler.post(smoothScrollRunnable);
            }
        }
    }
    protected final void smoothScrollTo(int y) {
        smoothScrollToWithListener(y, null);
    }

    /**
     * Ends a header refresh on the main thread. It animates back to completePosition if the header
     * is not idle, updates the labels and returns the header to idle.
     */
    final class CompleteRunnable implements Runnable{
        private boolean refreshing;
        private boolean immediately;
        public CompleteRunnable(boolean refreshing, boolean immediately) {
            this.refreshing = refreshing;
            this.immediately = immediately;
        }

        public void run()
        {
            // The state is read when the runnable runs, not when it was posted. An idle header is
            // not scrolled, though its labels are still updated.
            if (headerState != 1) {
                smoothScrollToWithListener(completePosition, new OnSmoothScrollFinishedListener() {
                    @Override
                    public void onSmoothScrollFinished() {
                        onHeaderResetFinished();
                        if(smoothScrollListener != null) {
                            smoothScrollListener.onSmoothScrollFinished();
                        }
                    }
                });
            }
            updateHeaderLayout(refreshing, immediately);
            // Set right after the animation starts rather than when it ends, so
            // isHeaderInRefreshState is already false during the scroll back. completePosition has
            // already been handed to the animation, so clearing it does not change this scroll.
            headerState = 1;
            completePosition = 0;
        }

        public void cancel() {
            mainHandler.removeCallbacks(this);
        }
    }

    /**
     * Animates the layout's scroll on the scroll axis over 200 ms with an accelerate-decelerate
     * curve, posting itself again on each animation frame until it reaches toScroll.
     */
    final class SmoothScrollRunnable implements Runnable{
        private long startTime = -1;
        private int currentScroll = -1;
        private final Interpolator interpolator;
        private final int fromScroll;
        private final int toScroll;
        private final Handler handler;
        private boolean running = true;
        private OnSmoothScrollFinishedListener listener;
        public SmoothScrollRunnable(Handler handler, int fromY, int toY, OnSmoothScrollFinishedListener listener) {
            this.handler = handler;
            this.fromScroll = fromY;
            this.toScroll = toY;
            this.interpolator = new AccelerateDecelerateInterpolator();
            this.listener = listener;
        }
        public void run() {

            /**
             * Only set startTime if this is the first time we're starting,
             * else actually calculate the delta
             */
            if (startTime == -1) {
                startTime = System.currentTimeMillis();
            } else {
                // Elapsed time maps to 0..1000 over 200 ms. For example, 100 ms gives 500, whose
                // interpolated value of 0.5 moves a scroll from -150 toward 0 by 75, giving -75.
                long normalizedTime = (1000 * (System.currentTimeMillis() - startTime)) / 200;
                normalizedTime = Math.max(Math.min(normalizedTime, 1000), 0);

                final int deltaValue = Math.round((fromScroll - toScroll)
                        * interpolator.getInterpolation(normalizedTime / 1000f));
                currentScroll = fromScroll - deltaValue;
                if (PullToRefreshBase.this.scrollDirection == 18){

                    // Each step is limited to plus or minus half the layout width; the vertical
                    // branch uses half the height.
                    int maxOffset = Math.round((float)PullToRefreshBase.this.getWidth() / 2);
                    currentScroll = Math.min(maxOffset, Math.max(-maxOffset, currentScroll));

                    PullToRefreshBase.this.scrollViewTo(PullToRefreshBase.this, currentScroll, 0);
                } else {
                    int maxOffset = Math.round((float)PullToRefreshBase.this.getHeight() / 2);
                    currentScroll = Math.min(maxOffset, Math.max(-maxOffset, currentScroll));
                    PullToRefreshBase.this.scrollViewTo(PullToRefreshBase.this, 0, currentScroll);
                }
                // Offset listeners receive every animated step as well, with the sign flipped by
                // setOffset.
                PullToRefreshBase.this.setOffset(currentScroll);
            }
            // If we're not at the target, keep going...
            if (running && toScroll != currentScroll) {
                // After stop(), the runnable still applies the step computed in this run, then
                // reports completion to its listener instead of posting itself again.
                ViewCompat.postOnAnimation(PullToRefreshBase.this, this);
            } else if(listener != null) {
                listener.onSmoothScrollFinished();
            }
        }
        public void stop() {
            running = false;
        }
    }
    public interface OnSmoothScrollFinishedListener{
        public void onSmoothScrollFinished();
    }


    //---- 列表、内容滚动到指定位置 ----//
    private void setOffset(int offset) {
        // Reports the negated scroll, so a pull-down scroll of -150 arrives as 150.
        if(pullRefreshOffsetListener != null) {
            pullRefreshOffsetListener.onScrollOffset(-offset);
        }
    }
    /**
     * Needed for a pull to start a refresh; with no listener set, releasing an armed part only
     * scrolls back.
     */
    public final void setOnRefreshingListener(OnRefreshingListener refreshingListener) {
        this.refreshingListener = refreshingListener;
    }
    public final void setOnRefreshCancelListener(OnRefreshCancelListener refreshCancelListener) {
        this.refreshCancelListener = refreshCancelListener;
    }
    public final void setOnPullBeginListener(OnPullBeginListener pullBeginListener){
        this.pullBeginListener = pullBeginListener;
    }
    public final void setOnPullRefreshOffsetListener(OnPullRefreshOffsetListener pullRefreshOffsetListener) {
        this.pullRefreshOffsetListener = pullRefreshOffsetListener;
    }
    public final void setOnSpecialRefreshValidListener(OnSpecialRefreshValidListener specialRefreshValidListener){
        this.specialRefreshValidListener = specialRefreshValidListener;
    }

    //---- 加载状态更新 ----//

    public final void cancelHeaderRefresh(){
        // Posts the completion at once with a false result, so the header shows its page-over
        // label before it returns to idle. The cancel callback fires immediately, before the
        // posted completion runs.
        this.resetState(false , true, true);
        if (refreshCancelListener != null) {
            refreshCancelListener.onHeaderCancel();
        }
    }
    public final void cancelFooterRefresh(){
        // A footer with no more data (16) keeps that state; any other footer returns to idle.
        this.resetFooterState(footerState != 16, true);
        if (refreshCancelListener != null) {
            refreshCancelListener.onFooterCancel();
        }
    }
    /**
     * delayDuration is only compared with 0 to pick the label; the actual wait comes from
     * resetState's timing since the refresh began. Ignored when the header is already idle.
     */
    public final void finishHeaderRefresh(boolean result, final int delayDuration){
        if (headerState != 1) {
            this.resetState(result, delayDuration == 0, false);
        }
    }
    /**
     * A hook called on the main thread after the closing scroll of a header completion ends; it
     * does nothing here.
     */
    protected void onHeaderResetFinished(){

    }

    public void setCompletePosition(int completePosition) {
        this.completePosition = completePosition;
    }

    /**
     * Checks this layout's own scroll, meaning no header or footer is pulled into view; it says
     * nothing about the content view's position.
     */
    public boolean isAtTop(){
        return getScrollY() == 0;
    }

    /**
     * An extra listener told after onHeaderResetFinished whenever a header completion scroll ends;
     * the same one is used for every completion.
     */
    private OnSmoothScrollFinishedListener smoothScrollListener;
    public void setISmoothScrollRunnableListener(OnSmoothScrollFinishedListener listener) {
        this.smoothScrollListener = listener;
    }

    /**
     * Label choice: a false result shows page over, a true result with immediately false shows
     * retry, and a true immediate result shows the pull label except in header mode 20.
     */
    protected void updateHeaderLayout(boolean result, boolean immediately){
        if (headerLayout != null && headerLayout != null){
            if (!result){
                headerLayout.showPageOver();
            } else if (!immediately){
                headerLayout.showRetryLabel();
            } else if (20 != headerMode){
                headerLayout.showPullLabel();
            }

            headerLayout.setVisibility(View.VISIBLE);
        }
    }
    /**
     * Header mode 20 has no scroll to undo, so only the state changes: 1 on success, 4 on failure.
     * Other modes replace any pending completion and post a new one, at once when immediately2 is
     * set.
     */
    protected void resetState(boolean result, boolean immediately, boolean immediately2){
        mIsBeingDragged = false;

        if (20 == headerMode){
            if (result) {
                headerState = 1;
            } else {
                headerState = 4;
            }
            updateHeaderLayout(result,immediately);
        } else {
            if (completeRunnable != null) {
                completeRunnable.cancel();
                completeRunnable = null;
            }
            if (completeRunnable == null) {
                completeRunnable = new CompleteRunnable(result,immediately);
            }
            if(immediately2) {
                mainHandler.post(completeRunnable);
            } else{
                // 按距上次开始刷新的时间差计算延迟，最多1秒
                long delat = (1000L-(System.currentTimeMillis() - lastRefreshTime));
                // For example, a refresh begun 300 ms ago waits 700 ms, and one begun 1500 ms ago
                // waits 0. With lastRefreshTime still 0, the wait is also 0.
                delat = delat<=0?0:( delat<1000L?delat:1000L );
                Logger.error("devuser", "delat="+delat);
                mainHandler.postDelayed(completeRunnable, delat > 0 ? delat : 0);
            }
        }
    }

    /**
     * Disarms the header when a pull drops back under the threshold.
     */
    protected void resetHeaderView(){
        if (headerLayout != null){
            headerState = 1;
            headerLayout.setVisibility(View.VISIBLE);
            headerLayout.rotateArrowUp();
        }
    }

    /**
     * delayMillis is only compared with 0 to choose the label; the footer resets at once either
     * way.
     */
    public final void completeFooterRefresh(boolean result, final int delayMillis){
        Logger.debug(TAG, "onFooterRefreshComplete");
        if(delayMillis == 0) {
        	this.resetFooterState(result, true);
        } else {
        	this.resetFooterState(result, false);
        }
    }

    protected void updateFooterLayout(boolean result, boolean immediately){
        if (footerLayout != null){
            if ( !result ){
                footerLayout.showPageOver();
            } else if (!immediately){
                footerLayout.showRetryLabel();
            } else if (36 != footerMode){
                footerLayout.showPullLabel();
            }
            footerLayout.setVisibility(View.VISIBLE);
        }
    }
    /**
     * Scrolls back only when the footer was not idle and the header is not refreshing, so
     * resetting the footer does not close an open refreshing header.
     */
    protected void resetFooterState(boolean result, boolean immediately){
        mIsBeingDragged = false;
        if( footerState != 1 && !isHeaderInRefreshState() ){
            this.smoothScrollTo(0);
        }
        if (result){
            footerState = 1;
        } else {
            footerState = 16;
        }
        updateFooterLayout(result,immediately);
    }

    protected void resetFooterView() {
        if(footerLayout != null) {
            footerState = 1;
            if (36 != footerMode){
                footerLayout.rotateArrowUp();
            }
        }
    }

    public void setReleaseLabel(String label) {
        if (headerLayout != null){
            headerLayout.setReleaseLabel(label);
        }
        if (footerLayout != null){
            footerLayout.setReleaseLabel(label);
        }
    }
    /**
     * Also returns the footer to idle, clearing a no-more-data or refreshing state.
     */
    protected void setFooterText(String label) {
        if (footerLayout != null){
            footerLayout.setLoadingText(label);
        }
        footerState = 1;
    }
    public void setPullLabel(String label) {
        if (headerLayout != null){
            headerLayout.setPullLabel(label);
        }
        if (footerLayout != null){
            footerLayout.setPullLabel(label);
        }
    }

    /**
     * Starts a footer refresh without a pull or a scroll, on whatever layout is passed rather than
     * footerLayout. Ignored while a footer refresh is running or when no listener is set.
     */
    public void requestFooterRefresh(LoadingLayoutBase loadingLayout) {
        if (!isFooterInRefreshState() && refreshingListener != null) {
            loadingLayout.showLoading();
            footerState = 4;
            refreshingListener.onFooterRefresh();
        }
    }

    /**
     * Works like requestFooterRefresh but for the header; lastRefreshTime is not updated here.
     */
    public void requestHeaderRefresh(LoadingLayoutBase loadingLayout) {
        if (!isHeaderInRefreshState() && refreshingListener != null) {
            loadingLayout.showLoading();
            headerState = 4;
            refreshingListener.onHeaderRefresh();
        }
    }

    /**
     * Does nothing only when both parts are already refreshing. Armed parts (2) become 4 inside
     * setRefreshingInternal. Every part that was not refreshing is then marked 8, which overwrites
     * that 4.
     */
    public final void setRefreshing(boolean doScroll) {
        boolean headerRefreshing = isHeaderInRefreshState();
        boolean footerRefreshing = isFooterInRefreshState();
        if (!headerRefreshing || !footerRefreshing) {
            Logger.info(TAG, "setRefreshing");
            setRefreshingInternal(doScroll);
            if (!headerRefreshing) {
                headerState = 8;
            }
            if (!footerRefreshing) {
                footerState = 8;
            }
        }
    }

    /**
     * The footer is handled before the header, and each start cancels the other side if it is
     * refreshing, so only one part ends up refreshing.
     */
    protected void setRefreshingInternal(boolean doScroll) {
        applyRefreshScroll(doScroll);
        if (footerState == 2) {
            footerState = 4;
            startFooterRefresh();
        }
        if (headerState == 2) {
            headerState = 4;
            startHeaderRefresh();
        }
    }

    /**
     * Picks where to settle: the header's full height, or the current pull if that is shallower.
     * For example, a 120 pixel header with targetScroll -200 gives -120, and with -80 gives -80.
     * Header modes other than 17 and 19 settle at 0, the footer settles at its height only in mode
     * 33, and currentMode decides which target is used.
     */
    private void applyRefreshScroll(boolean doScroll) {
        if (doScroll) {
            int headerScroll = -scrollDistance.headerHeight > targetScroll ? -scrollDistance.headerHeight : targetScroll;
            if (pendingHeaderReset) {
                headerScroll = -scrollDistance.headerHeight;
                pendingHeaderReset = false;
            }
            int headerTarget = headerMode != 17 && headerMode != 19 ? 0 : headerScroll;
            int footerTarget = footerMode == 33 ? scrollDistance.footerHeight : 0;
            targetScroll = 0;
            smoothScrollTo(currentMode != 18 ? footerTarget : headerTarget);
        }
    }

    /**
     * Needs a header view; without one the state never reaches 2 and a release never starts a
     * refresh.
     */
    protected void setHeaderReleaseReady(){
        if (headerLayout != null){
            headerState = 2;
            headerLayout.rotateArrowDown();
        }
    }

    protected void setFooterReleaseReady(){
        if (footerLayout != null){
            footerState = 2;
            if (36 != footerMode){
                footerLayout.rotateArrowDown();
            }
        }
    }

    /**
     * Starting the footer cancels a header refresh, which posts the header completion and calls
     * onHeaderCancel.
     */
    protected void startFooterRefresh() {
        if (footerLayout != null) {
            if (isHeaderInRefreshState()) {
                this.cancelHeaderRefresh();
            }
            footerLayout.showLoading();
        }
    }

    /**
     * Wall-clock time in milliseconds when the last header refresh began. resetState uses it so a
     * header completion comes no sooner than about one second after the start.
     */
    protected long lastRefreshTime = 0;
    protected void startHeaderRefresh() {
        if(headerLayout != null) {
            if (this.isFooterInRefreshState()){
                this.cancelFooterRefresh();
            }
        	lastRefreshTime = System.currentTimeMillis();
            headerLayout.showLoading();
        }
    }

    /**
     * 直接触发底部刷新。如果当前不是初始状态则无操作
     */
    public void triggerFooterRefresh(){
        // Shows loading without calling the refreshing listener or scrolling; with no footer
        // layout, only the state changes.
        if ( footerState == 1 ){
            footerState = 4;
            startFooterRefresh();
        }
    }
    //---- 布局 ----//

    @Override
    public void setLongClickable(boolean longClickable) {
        // Long clicks are enabled on the content view, not on this layout.
        getRefreshableView().setLongClickable(longClickable);
    }

    public void setPopStubAnimationListener(PullToRefreshBase.OnPopStubAnimationListener popStubAnimationListener) {
        this.popStubAnimationListener = popStubAnimationListener;
    }

    public void setNotChangeParentGroupFlagsWhileRequestDisallowInterceptTouchEvent(boolean notChangeParentFlags){
        this.notChangeParentFlags = notChangeParentFlags;
    }

    //---- 子类实现 ----//
    protected abstract T createRefreshableView(Context context, AttributeSet attrs);
    /**
     * Subclasses report whether the content is at its start; this gates pull-down in canStartPull
     * and onInterceptTouchEvent.
     */
    protected abstract boolean isReadyForPullDown();
    protected abstract boolean isReadyForPullUp();

    private int interruptMask = 0; //刷新打断mask，含2时抬手不通知刷新监听

    public interface OnTouchUpListener {
        public void onTouchUpEvent(TouchUpEvent event);
    }

    /**
     * Weak like the scroll listener, so a listener not referenced anywhere else may stop receiving
     * events.
     */
    private WeakReference<PullToRefreshBase.OnTouchUpListener> touchUpListener;
    private TouchUpEvent touchUpEvent;
    public void setUpEventListener(PullToRefreshBase.OnTouchUpListener listener){
        touchUpListener = new WeakReference<OnTouchUpListener>(listener);
    }

    /**
     * Runs synchronously from onTouchEvent's lift handling, so a listener can call setInteruptMask
     * with bit 2 set to keep the refresh callback from firing.
     */
    public void notifyTouchUp(){
        if (touchUpListener != null && touchUpListener.get() != null){
            touchUpListener.get().onTouchUpEvent(touchUpEvent);
        }
    }

    /**
     * onTouchEvent tests only bit 2 and clears the whole mask on each lift.
     */
    public void setInteruptMask(int interruptMask){
        this.interruptMask = interruptMask;
    }

}
