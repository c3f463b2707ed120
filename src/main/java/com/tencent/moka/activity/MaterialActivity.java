/*
 * Lets the user browse material in tabbed pages and play a chosen item in a looping composition
 * player. The user marks a start and an end on a drag bar, and each cut is collected as a
 * thumbnail before the clip list goes to StorySelectActivity. onCreate reads the launch URL to
 * pick a tab and optional preloads, then initViews builds the views in a fixed order. PlayHistory
 * drives playback through onPlayStart, and player callbacks post their UI work through
 * runOnUiThread. Frame times flow through FrameTimeUpdater into the progress bar and the cut
 * limits. Cut state lives in clipState, and three maps keyed by image URL, under one lock, tie
 * each thumbnail load back to its strip view and cut times.
 */
package com.tencent.moka.activity;

import android.animation.ObjectAnimator;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.v4.view.ViewConfigurationCompat;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.tencent.moka.R;
import com.tencent.moka.action.ActionManager;
import com.tencent.moka.action.ClipInfo;
import com.tencent.moka.action.PreviewManager;
import com.tencent.moka.adapter.SearchPagerAdapter;
import com.tencent.moka.base.CommonActivity;
import com.tencent.moka.base.MokaApplication;
import com.tencent.moka.config.Timeouts;
import com.tencent.moka.data.FileVideoClipInfo;
import com.tencent.moka.data.FileVideoClipSource;
import com.tencent.moka.data.TimelineThumbnailProvider;
import com.tencent.moka.data.VidVideoClipInfo;
import com.tencent.moka.data.VidVideoClipSource;
import com.tencent.moka.data.VideoClipInfo;
import com.tencent.moka.data.VideoClipSource;
import com.tencent.moka.dialog.CommonDialog;
import com.tencent.moka.dialog.DialogHelper;
import com.tencent.moka.error.ErrorManager;
import com.tencent.moka.gesture.PlayHistory;
import com.tencent.moka.gesture.TouchEventDispatcher;
import com.tencent.moka.helper.AnimationHelper;
import com.tencent.moka.mediaplayer.api.MediaPlayerApi;
import com.tencent.moka.mediaplayer.api.MediaPlayerApi2;
import com.tencent.moka.mediaplayer.api.TVK_NetVideoInfo;
import com.tencent.moka.mediaplayer.api.TVK_PlayerVideoInfo;
import com.tencent.moka.mediaplayer.api.VideoPlayer;
import com.tencent.moka.mediaplayer.composition.api.CompositionPlayer;
import com.tencent.moka.mediaplayer.composition.render.MediaCompositionPlayer;
import com.tencent.moka.mediaplayer.view.VideoRenderer;
import com.tencent.moka.player.PlaybackState;
import com.tencent.moka.player.PlayerEventBridge;
import com.tencent.moka.player.PlayerUtils;
import com.tencent.moka.player.controller.ui.MaterialCutTips;
import com.tencent.moka.player.playback.PlaybackNetworkManager;
import com.tencent.moka.report.EventReporter;
import com.tencent.moka.report.PageReporter;
import com.tencent.moka.fragment3.MaterialTopicFragment;
import com.tencent.moka.utils.AppUIUtils;
import com.tencent.moka.utils.AppUtils;
import com.tencent.moka.utils.BitmapUtils;
import com.tencent.moka.utils.ColorUtils;
import com.tencent.moka.utils.HeartBeatHelper;
import com.tencent.moka.utils.MokaLog;
import com.tencent.moka.utils.NetworkStateMonitor;
import com.tencent.moka.utils.timing.DurationUtils;
import com.tencent.moka.utils.toast.ToastUtils;
import com.tencent.moka.view.MappedImageView;
import com.tencent.moka.view.MaterialPlayerProgressBar;
import com.tencent.moka.view.PlayerGestureTipsView;
import com.tencent.moka.view.RoundRectImageView;
import com.tencent.moka.view.TimeTextView;
import com.tencent.moka.view.VideoList2ndView;
import com.tencent.moka.view.album.UrlImageView;
import com.tencent.moka.view.layout.MaterialRootLayout;
import com.tencent.moka.view.navigation.TabNavigationController;
import com.tencent.moka.view.viewpager.CustomerViewPager;
import com.tencent.qqlive.imagelib.cache.ImageLoader;
import com.tencent.qqlive.imagelib.cache.ImageResult;
import com.tencent.qqlive.imagelib.cache.LoadListener;
import com.tencent.qqlive.services.carrier.CarrierManager;
import com.tencent.qqlive.utils.NetworkState;
import com.tencent.qqlive.utils.ThreadManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Registers itself for pager, tab, touch, history, player, network, progress bar, list and root
 * layout events, so most state changes arrive as callbacks on this one object and share the fields
 * below.
 */
public class MaterialActivity extends CommonActivity implements ViewPager.OnPageChangeListener, View.OnClickListener,
        TabHost.OnTabChangeListener, TouchEventDispatcher.TouchListener, PlayHistory.HistoryListener,
        MediaPlayerApi.OnStateChangeListener, MediaPlayerApi.OnErrorListener,
        MediaPlayerApi.OnCompletionListener, MediaPlayerApi.OnSeekListener, MediaPlayerApi.FrameListener,
        MediaPlayerApi.InfoListener, NetworkStateMonitor.NetworkStateCallback, MaterialPlayerProgressBar.ProgressDragListener,
        VideoList2ndView.OperateListener, MaterialRootLayout.MaterialRootLayoutListener {

    // 媒资播放
    private VideoPlayer mediaPlayerApi;
    /**
     * Plays both vid and local file sources. It is created in initVideoComposite and set to null
     * by releasePlayer, which is why most callers check it for null.
     */
    private CompositionPlayer compositionPlayer;
    /**
     * Render surface created by the player API and handed to compositionPlayer; initVideoComposite
     * adds it to videoLayout as a View.
     */
    private VideoRenderer videoView;

    // 播放器相关View
    private PlayerGestureTipsView gestureTipsView;
    private View dragTimeLayout;              // 拖动显示时间，没有缩略图时
    private SeekBar cutSeekBar;               // 拖动条
    private TimeTextView dragTimeTextView;    // 拖动时显示的当前时间
    private HeartBeatHelper heartBeatHelper;  // 实时刷新网速用的
    private FrameTimeUpdater frameTimeUpdater; // 实时刷新进度条用的
    /**
     * Shared cut and playback state: start and end times in ms, the current vid in url, the local
     * path in title, the cover, the thumbnails and the PlaybackState in playerInfo. selected marks
     * an open cut, and enabled is set when a cut reaches a limit.
     */
    private ClipInfo clipState = new ClipInfo();
    /**
     * Reused request for vid playback; playVid sets the vid, and the network callbacks reopen the
     * same request with a different string argument.
     */
    private TVK_PlayerVideoInfo playerVideoInfo = new TVK_PlayerVideoInfo();
    final String logTag = MaterialActivity.class.getSimpleName();
    /**
     * Whole seconds left in the last countdown title, so onSecondProgressChange rewrites the title
     * only when this value changes.
     */
    private long lastCutLeftSecond;
    /**
     * Position in ms taken from the bar percent when an error arrives; retryPlay passes it to the
     * player after reopening. It keeps its old value when the bar sits at 0.
     */
    private long errorPosition;

    // 进度条按钮触摸相关参数
    float downX; // 手指按下时横坐标
    /**
     * Vertical down position, tested with downX against touchSlop to tell a tap from a drag.
     */
    float downY;

    /**
     * Pixel width used to turn bar fractions and times into x offsets for the duration label.
     */
    private int screenWidth;

    /**
     * Used as both delay and period in ms for SpeedCheckTask, so the first check runs one second
     * after scheduling and then every second.
     */
    private final int tickPeriod = 1000;
    /**
     * Runs SpeedCheckTask on its own background thread; finish and onDestroy both cancel it.
     */
    private Timer timer = new Timer();

    private TabHost tabHost;
    private TabNavigationController navigationHelper; // 实现tab和indicator联动
    /**
     * 0 Topic, 1 Search, 2 Local, 3 Recent, as mapped from the launch URL; onPageSelected and
     * onTabChanged keep it in step with the pager.
     */
    private int selectedTab = 0;        // tab id

    private CustomerViewPager viewPager;     // pager
    private SearchPagerAdapter pagerAdapter; // pager适配器

    private MaterialRootLayout rootLayout;         // 素材，列表，进度条容器
    private ConstraintLayout compositeLayout;      // 播放器容器
    private FrameLayout videoLayout;               // 播放器

    private MaterialPlayerProgressBar progressBar; // 进度条
    private TextView clipDurationText;             // 进度条上方的已截图时长
    /**
     * True from onResume until 500 ms later; in that window onVideoPrepared leaves the tips alone,
     * and the delayed runnable in onResume resumes them instead.
     */
    private boolean resuming;

    /**
     * Clips in the order added. Its size decides what back and next step do, and the whole list is
     * passed to StorySelectActivity.
     */
    private ArrayList<VideoClipInfo> clipList = new ArrayList<>();
    /**
     * Thumbnail providers built by addClip, one per vid or file clip; onDestroy detaches each one.
     */
    private ArrayList<TimelineThumbnailProvider> clipItems  = new ArrayList<>();

    // 进入时传递过来的参数
    private String searchQuery; // search tab搜索关键词
    /**
     * Optional list action from the launch URL, expanded into a full action URL; openInitialPage
     * opens the second level list from it.
     */
    private String extendAction;
    private String albumIdf;    // album tab专辑id
    /**
     * Vid from the launch URL; with coverImageUrl it reaches the adapter only when tab 3 is
     * selected.
     */
    private String videoId;
    private String coverImageUrl;

    /**
     * Kept so the positive callback can dismiss it and finish can close it if still showing.
     */
    CommonDialog cancelDialog;
    /**
     * Kept so resumeOrConfirmCut does not stack a second copy while one is showing, and so finish
     * can close it.
     */
    CommonDialog cutLimitDialog;
    private HorizontalScrollView previewScroll;
    private LinearLayout previewLayout;
    private View closeButton;
    private TextView nextStepButton;
    private View materialListShadow;
    /**
     * Shown by onPause2 and hidden by onResume2, with the progress bar toggled the opposite way.
     */
    private View handshakeView;
    private VideoList2ndView videoList2ndView;

    /**
     * Tip and title overlay. It is handed clipState.playerInfo, so it must be created after
     * initVideoComposite replaces that object.
     */
    private MaterialCutTips playerController;

    // Duration刷新
    private ViewGroup.MarginLayoutParams durationLayoutParams;

    /**
     * Runs on the Timer thread once a second. It acts only while the playerInfo fullscreen flag is
     * set, which onInfo sets for code 21 and clears for code 22. It then reports network speed and
     * shows the playerInfo url text as the controller subtitle.
     */
    private class SpeedCheckTask extends TimerTask {

        @Override
        public void run() {
            if(clipState.playerInfo.isFullscreen()) {
                heartBeatHelper.reportNetworkSpeed();
                MokaLog.info(logTag, "SpeedTask isBuffering="+clipState.playerInfo.isFullscreen()+" speedText="+clipState.playerInfo.getUrl());
                // 通知UI更新
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        playerController.setSubtitle(clipState.playerInfo.getUrl());
                    }
                });
            }
        }
    }


    /**
     * Window flags are set before the content view. If checkIntentParams fails, which happens only
     * with no intent, a toast is shown and the page finishes without building any view.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // 检查启动参数
        if(!checkIntentParams()) {
            ToastUtils.showToast(AppUtils.getStringSafe(R.string.parameter_error));
            finish();
        } else {
            disableSlideOut();
            setContentView(R.layout.activity_material);
            initViews();
        }
    }

    /**
     * Parses the actionUrl extra. Only a VideoSelect path with parameters sets the tab and preload
     * fields. The result depends only on whether an intent exists, so any other path still opens
     * the page on tab 0.
     */
    private boolean checkIntentParams() {
        if (getIntent() != null) {
            String actionUrl = getIntent().getStringExtra("actionUrl");
            String action = ActionManager.getPathFromUrl(actionUrl);
            if (!TextUtils.isEmpty(action) && action.equals("VideoSelect")) {
                HashMap<String, String> params = ActionManager.getParamsFromUrl(actionUrl);
                if (params != null) {
                    String tabName = params.get("tabName");
                    boolean tabSpecified;
                    // A present tabName wins, for example Recent gives 3; unknown names fall back
                    // to 0.
                    if (!TextUtils.isEmpty(tabName)) {
                        tabSpecified = true;
                        switch (tabName) {
                            case "Topic":
                                this.selectedTab = 0;
                                break;
                            case "Search":
                                this.selectedTab = 1;
                                break;
                            case "Local":
                                this.selectedTab = 2;
                                break;
                            case "Recent":
                                this.selectedTab = 3;
                                break;
                            default:
                                this.selectedTab = 0;
                                break;
                        }
                    } else {
                        tabSpecified = false;
                    }
                    this.extendAction = params.get("extendAction");
                    // A non blank extendAction is expanded into a full action URL with a fixed
                    // prefix, so showListFromAction can parse its path and parameters.
                    if (!AppUtils.isBlank(extendAction)) {
                        extendAction = "txeditor://video.example/" + extendAction;
                    }
                    this.searchQuery = params.get("searchQuery");
                    this.albumIdf = params.get("ablumIdf");
                    this.videoId = params.get("vid");
                    this.coverImageUrl = params.get("img");
                    // 未指定tab时，按携带的参数选择tab
                    if (!tabSpecified) {
                        // Checked in the order extendAction, searchQuery, albumIdf, vid. With both
                        // a query and a vid, Search wins; with none of them, selectedTab stays 0.
                        if (!TextUtils.isEmpty(extendAction)) {
                            this.selectedTab = 0;
                        } else if (!TextUtils.isEmpty(searchQuery)) {
                            this.selectedTab = 1;
                        } else if (!TextUtils.isEmpty(albumIdf)) {
                            this.selectedTab = 2;
                        } else if (!TextUtils.isEmpty(videoId)) {
                            this.selectedTab = 3;
                        }
                    }
                }
            }
        }
        return getIntent() != null;
    }

    /**
     * Order matters. The pager and tab host exist before refreshTabs links them.
     * initVideoComposite replaces clipState.playerInfo before initPlayerController and
     * startSpeedTimer capture it. layoutViews sets rootLayout before the controller and
     * openInitialPage use it.
     */
    private void initViews() {
        initViewPager();
        initTabHost();
        refreshTabs();
        initVideoComposite();
        initProgressBar();
        initVideoList();
        initPreviewViews();
        initPlayerViews();
        initDragViews();
        layoutViews();
        initPlayerController();
        openInitialPage();
        startSpeedTimer();
        registerListener();
    }

    /**
     * Each apply step tests a different selectedTab, so at most one of the search, album and vid
     * preloads takes effect. The extendAction list can open alongside whichever tab was chosen.
     */
    private void openInitialPage() {
        showListFromAction(extendAction);
        applySearchQuery();
        applyAlbumId();
        applyVideoId();
    }

    /**
     * Builds the drag preview from the bottom preview views and sets its range from 0 to the
     * screen width.
     */
    private void initPlayerViews() {
        gestureTipsView = (PlayerGestureTipsView) findViewById(R.id.player_gesture);
        clipState.previewManager = new PreviewManager(findViewById(R.id.player_bottom_preview_root),
                findViewById(R.id.player_bottom_preview_loading),
                (TimeTextView) findViewById(R.id.player_bottom_preview_current_time),
                (MappedImageView) findViewById(R.id.player_bottom_preview_preview));
        clipState.previewManager.setRange(0, AppUIUtils.getScreenWidth());
    }

    private void initDragViews() {
        dragTimeLayout = findViewById(R.id.drag_time_only_layout);
        cutSeekBar = (SeekBar) findViewById(R.id.player_progress_seekbar_only);
        dragTimeTextView = (TimeTextView) findViewById(R.id.drag_time_only);
    }

    /**
     *  更新progress和播放时间
     */
    public void updateDragTime(long position) {
        // Progress is in thousandths of the duration: 15000 ms of 60000 ms sets 250. A position of
        // 0 or less, one past the duration, or a zero duration leaves the bar and only updates the
        // text, so no division by zero happens.
        long totalTime = clipState.playerInfo.getDuration();

        if (position <= totalTime && position > 0) {
            cutSeekBar.setProgress((int) ( (float) position / totalTime * 1000));
        }
        dragTimeTextView.setTime(position);

        // The fade runs only when the overlay is not already shown; later calls in the same drag
        // just move the bar and text.
        if (dragTimeLayout.getVisibility() != View.VISIBLE) {
            showDragLayout();
        }
    }

    /**
     * Alpha is zeroed before the view becomes visible so it does not show at full opacity before
     * the 200 ms fade starts.
     */
    private void showDragLayout() {
        dragTimeLayout.setAlpha(0);
        dragTimeLayout.setVisibility(View.VISIBLE);
        ObjectAnimator objectAnimator = new ObjectAnimator();
        ObjectAnimator.ofFloat(dragTimeLayout,"alpha", 0, 1).setDuration(200).start();
    }

    private void initPreviewViews() {
        previewScroll = (HorizontalScrollView) findViewById(R.id.preview_scroll_layout);
        previewLayout = (LinearLayout) findViewById(R.id.preview_layout);
        closeButton = findViewById(R.id.close);
        closeButton.setOnClickListener(this);
        nextStepButton = (TextView) findViewById(R.id.next_step);
        // A material_jump_from extra of 0, or none, gives index 0 and the start label; any other
        // value gives 1 and the continue label. The index is also reported as style in goNextStep.
        clipState.index = (getIntent() != null && getIntent().getIntExtra("material_jump_from", 0) == 0) ? 0 : 1;
        nextStepButton.setText(clipState.index == 0 ? getString(R.string.start_edit) : getString(R.string.continue_edit));
        nextStepButton.setOnClickListener(this);
        // Dimmed until a clip is added; both places that call addClip raise it to full alpha.
        nextStepButton.setAlpha(0.3f);
        handshakeView = findViewById(R.id.nav_video_scroll_handshake);
    }

    private void initPlayerController() {
        playerController = new MaterialCutTips(this, rootLayout, clipState.playerInfo, this);
    }

    private void initVideoComposite() {
        compositeLayout = (ConstraintLayout) findViewById(R.id.video_composite_layout);
        videoLayout = (FrameLayout) findViewById(R.id.video_layout);
        videoLayout.setOnClickListener(this);
        // init player api
        mediaPlayerApi = MediaPlayerApi2.getVideoPlayer();
        if (mediaPlayerApi != null) {
            videoView = mediaPlayerApi.createVideoView(this);
        }
        compositionPlayer = new MediaCompositionPlayer(this, videoView);

        frameTimeUpdater = new FrameTimeUpdater();
        compositionPlayer.setOnInfoListener(this);
        compositionPlayer.setOnVideoSizeChangedListener(this);
        compositionPlayer.setOnCompletionListener(this);
        compositionPlayer.setOnStateChangeListener(this);
        compositionPlayer.setOnErrorListener(this);
        compositionPlayer.setOnSeekListener(this);
        compositionPlayer.setLooping(true);

        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        View renderView = (View) videoView;
        renderView.setLayoutParams(lp);
        renderView.setVisibility(View.VISIBLE);
        videoLayout.addView(renderView);
        // Touches on the video area go to gestureListener, which turns drags into bar moves and
        // short taps into play toggles.
        videoLayout.setOnTouchListener(gestureListener);
        videoLayout.setOnClickListener(this);
        compositionPlayer.setOnVideoSizeChangedListener(this);
        PlayHistory.addListener(this);

        // Replaces the PlaybackState after the player is wired, so later steps that keep a
        // reference to playerInfo must run after this line.
        clipState.playerInfo = new PlaybackState();
    }

    private void initProgressBar() {
        progressBar = (MaterialPlayerProgressBar) findViewById(R.id.player_progress_bar);
        progressBar.setProgressBarDragListener(this);

        clipDurationText = (TextView) findViewById(R.id.clip_duration);
        AppUIUtils.setFontRegular(clipDurationText);
        // Kept so updateDurationPosition can move the label by changing its left margin.
        durationLayoutParams = (ViewGroup.MarginLayoutParams) clipDurationText.getLayoutParams();
        screenWidth = AppUIUtils.getScreenWidth();

        materialListShadow = findViewById(R.id.material_list_shadow);
    }

    private void initViewPager() {
        pagerAdapter = new SearchPagerAdapter(getSupportFragmentManager());
        viewPager = (CustomerViewPager) findViewById(R.id.view_pager_material);
        viewPager.addOnPageChangeListener(this);
        viewPager.setCanScroll(true);
        // Keeps up to three pages on each side of the current one alive, so switching tabs does
        // not rebuild them.
        viewPager.setOffscreenPageLimit(3);
        viewPager.setAdapter(pagerAdapter);
    }

    /**
     * TabHost.setup must run before tabs are added, which refreshTabs does through the navigation
     * controller.
     */
    private void initTabHost() {
        tabHost = (TabHost) findViewById(android.R.id.tabhost);
        tabHost.setup();

        navigationHelper = new TabNavigationController();
        navigationHelper.setTabHost(tabHost);

        navigationHelper.setTabTextSize(14);
        navigationHelper.setSelectedTextColor(ColorUtils.getColorRes(R.color.c5));
        navigationHelper.setNormalTextColor(ColorUtils.getColorRes(R.color.ce5));
        navigationHelper.setIndicatorPaddingBottom(AppUIUtils.getDimensionPixelSizeRes(R.dimen.h16));
    }

    /**
     * Setting the pager to an item it already shows, as with 0 on a fresh pager, may not fire
     * onPageSelected, so the colours and indicator are updated here directly.
     */
    private void refreshTabs() {
        navigationHelper.setTabs(pagerAdapter.getTabs());
        tabHost.setOnTabChangedListener(this);
        pagerAdapter.notifyDataSetChanged();

        viewPager.setCurrentItem(selectedTab);
        navigationHelper.updateTabTextColors(selectedTab);
        navigationHelper.onPageSelected(selectedTab);
    }

    private void initVideoList() {
        videoList2ndView = (VideoList2ndView) findViewById(R.id.video_list_2nd_page);
        videoList2ndView.setOperateListener(this);
    }

    /**
     * HeartBeatHelper captures the current playerInfo, so this must follow initVideoComposite.
     */
    private void startSpeedTimer() {
        heartBeatHelper = new HeartBeatHelper(clipState.playerInfo);
        timer.schedule(new SpeedCheckTask(), tickPeriod, tickPeriod);
    }

    private void registerListener() {
        NetworkStateMonitor.getInstance().addListener(this);
    }

    /**
     * Forwards the scroll offset so the indicator slides between tabs during a swipe.
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        navigationHelper.onPageScrolled(position, positionOffset);
    }

    /**
     * Descendant focus of the tab widget is blocked while the tab is switched and then restored,
     * so the switch does not hand focus to a tab view. setCurrentTab also fires onTabChanged,
     * which sets the pager to the item it already shows.
     */
    @Override
    public void onPageSelected(int position) {
        TabWidget widget = tabHost.getTabWidget();
        int oldFocusability = widget.getDescendantFocusability();
        widget.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        tabHost.setCurrentTab(position);
        widget.setDescendantFocusability(oldFocusability);

        navigationHelper.updateTabTextColors(position);
        navigationHelper.onPageSelected(position);
        selectedTab = position;
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    /**
     * Reads the index back from the tab host, then scrolls the pager there with animation.
     */
    @Override
    public void onTabChanged(String tabId) {
        selectedTab = tabHost.getCurrentTab();
        viewPager.setCurrentItem(selectedTab, true);
        navigationHelper.updateTabTextColors(selectedTab);
    }

    /**
     * Clears the start time and every bar flag and hides the second progress. prepareNewVideo
     * calls it before a new source opens.
     */
    private void resetCutState() {
        clipState.startTime = 0;
        progressBar.setPercent(0);
        progressBar.setSecondStartPercent(0);
        progressBar.setSeeking(false);
        progressBar.setBlockMove(false);
        progressBar.setIsPressed(false);
        resetSecondProgress();
    }

    /**
     * Only MediaList and VideoEpisode paths with a dataKey open the second level list; any other
     * or null action does nothing. The current page first reports itself hidden, and rootLayout is
     * told a switch started, which onOperate ends later.
     */
    public void showListFromAction(String action) {
        HashMap<String, String> params = ActionManager.getParamsFromUrl(action);
        String actionName = ActionManager.getPathFromUrl(action);
        if (actionName != null && actionName.equals("MediaList")) {
            if (params != null && params.get("dataKey") != null) {
                setFragmentActive(false);

                videoList2ndView.startAnimation(AnimationHelper.slideInFromBottom());
                if (!TextUtils.isEmpty(params.get("title"))) {
                    videoList2ndView.setTitleText(params.get("title"));
                }
                // MediaList always loads the key with type 0.
                videoList2ndView.loadTopic(params.get("dataKey"), 0);
                videoList2ndView.setVisibility(View.VISIBLE);
                rootLayout.onTabSwitchStart();
            }
        } else if (actionName != null && actionName.equals("VideoEpisode")) {
            if (params != null && params.get("dataKey") != null) {
                setFragmentActive(false);

                videoList2ndView.startAnimation(AnimationHelper.slideInFromBottom());
                if (!TextUtils.isEmpty(params.get("title"))) {
                    videoList2ndView.setTitleText(params.get("title"));
                }
                // A missing or non-numeric videoType loads type 2.
                if ("1".equals(params.get("videoType"))) {
                    videoList2ndView.loadTopic(params.get("dataKey"), 1);
                } else {
                    videoList2ndView.loadTopic(params.get("dataKey"), 2);
                }
                videoList2ndView.setVisibility(View.VISIBLE);
                rootLayout.onTabSwitchStart();
            }
        }
    }

    /**
     * The search text reaches the adapter only when tab 1 is selected and the query is not blank.
     */
    private void applySearchQuery() {
        if (selectedTab == 1 && (!AppUtils.isBlank(searchQuery)) && pagerAdapter != null) {
            pagerAdapter.setSearchQuery(searchQuery);
        }
    }

    /**
     * The album id reaches the adapter only when tab 2 is selected and the id is not blank.
     */
    private void applyAlbumId() {
        if (selectedTab == 2 && (!AppUtils.isBlank(albumIdf)) && pagerAdapter != null) {
            pagerAdapter.setAlbumId(albumIdf);
        }
    }

    /**
     * The vid and its cover reach the adapter only when tab 3 is selected and the vid is not
     * blank; the cover may be null.
     */
    private void applyVideoId() {
        if (selectedTab == 3 && (!AppUtils.isBlank(videoId)) && pagerAdapter != null) {
            pagerAdapter.setVid(videoId);
            pagerAdapter.setImageUrl(coverImageUrl);
        }
    }

    /**
     * Back first closes the second level list. It exits at once if no cut is open and no clip
     * exists, and otherwise asks before discarding.
     */
    @Override
    public void onBackPressed() {
        exitOrCancel(true);
    }

    /**
     * The close button passes false, so it never closes the list and goes straight to the exit or
     * confirm check.
     */
    public void exitOrCancel(boolean showList) {
        if (showList && videoList2ndView.getVisibility() == View.VISIBLE) {
            onOperate();
        } else if (!clipState.selected && clipList.size() <= 0) {
            super.onBackPressed();
        } else {
            showCancelDialog();
        }
    }

    /**
     * Confirming dismisses the dialog and finishes, which also stops the timer and releases the
     * player; the other button leaves everything as it was.
     */
    private void showCancelDialog() {
        cancelDialog = DialogHelper.showCommonDialog(MaterialActivity.this, "",
                getString(R.string.cancel_this_list),
                getString(R.string.confirm_cancel),
                getString(R.string.dismiss_cancel),
                new DialogHelper.ConfirmCallback() {
                    @Override
                    public void onPositive() {
                        cancelDialog.dismiss();
                        MaterialActivity.this.finish();
                    }

                    @Override
                    public void onNegative() {

                    }
                });
    }

    /**
     * A tap on the video area toggles playback. The cut buttons drive the start, add and revoke
     * steps of a cut, and the error view retries.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.video_layout:
            case R.id.icon_play:
                togglePlay();
                break;
            case R.id.close:
                exitOrCancel(false);
                break;
            case R.id.icon_cut_start:
                startCut();
                break;
            case R.id.icon_cut_add:
                addCutClip();
                break;
            case R.id.icon_cut_cancel:
                revokeCut();
                break;
            case R.id.player_ui_error:
                retryPlay();
                break;
            case R.id.next_step:
                goNextStep();
                break;
        }
    }

    /**
     * Does nothing without clips. The list goes to StorySelectActivity as a serializable extra
     * along with the original actionUrl. A report counts vid clips against the rest, and then the
     * page finishes.
     */
    private void goNextStep() {
        if (clipList.size() > 0) {
            clipItems.clear();
            Intent intent = new Intent(MaterialActivity.this, StorySelectActivity.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable("TimelineClipInfo", clipList);
            intent.putExtras(bundle);

            Intent intent2 = getIntent();
            String actionUrl = null;
            if (intent2 != null) {
                actionUrl = intent2.getStringExtra("actionUrl");
                if (!TextUtils.isEmpty(actionUrl)) {
                    intent.putExtra("actionUrl", actionUrl);
                }
            }

            startActivity(intent);

            String newtags = ActionManager.getUrlParam(actionUrl, "newtags");
            StringBuilder vids = new StringBuilder();
            int albumCount = 0, vidCount = 0;
            // Vid clips add their vid to a comma list; every other clip counts toward album_count.
            for (VideoClipInfo videoClipInfo: clipList) {
                if (videoClipInfo instanceof VidVideoClipInfo) {
                    vidCount++;
                    vids.append(((VidVideoClipInfo)videoClipInfo).getVid()).append(",");
                } else {
                    albumCount++;
                }
            }
            // Drops the trailing comma, so a,b, becomes a,b; an empty builder is left as is.
            if (vids.length() > 0) {
                vids.deleteCharAt(vids.length() - 1);
            }
            EventReporter.trackEventWithParams("edit_download_btn_click", "style", String.valueOf(clipState.index),
                                               "tags", newtags != null ? newtags : "",
                                               "actionURLOfEditer", actionUrl,
                                               "material_count", String.valueOf(vidCount),
                                               "album_count", String.valueOf(albumCount),
                                               "material_vids", vids.toString());
            finish();
        }
    }

    // 重新截取
    private void revokeCut() {
        // Drops the open cut without adding a clip, hides the second bar and the cut tips, and
        // resumes. The limit flag is cleared as well, so resumeOrConfirmCut plays instead of
        // showing the limit dialog again.
        clipState.selected = false;
        clipState.enabled = false;
        setSecondProgressVisible(false);

        playerController.hideCancelTips();
        playerController.hideAddTips();
        playerController.showStartTips();
        playerController.hideProgress();
        resumePlayback();

        EventReporter.trackEventWithParams("add_revoke_click");
    }

    private void resetSecondProgress() {
        setSecondProgressVisible(false);
    }

    /**
     * The second bar starts at startTime as a fraction of the duration, so 15000 of 60000 gives
     * 0.25; the -1 start from startCut is drawn from 0. Showing it also reveals the label and list
     * shadow and places the label at the current position.
     */
    private void setSecondProgressVisible(boolean toVisible) {
        progressBar.setHasSecondProgress(toVisible);

        if (toVisible) {
            if (clipState.startTime < 0) {
                progressBar.setSecondStartPercent(0);
                MokaLog.info(logTag, "mPlayerProgressBar SecondStartPercent=" + 0 + " mStartTime=" + clipState.startTime + " getTotalTime=" + clipState.playerInfo.getDuration());
            } else {
                progressBar.setSecondStartPercent(clipState.startTime * 1.0f / clipState.playerInfo.getDuration());
                MokaLog.info(logTag, "mPlayerProgressBar SecondStartPercent=" + clipState.startTime * 1.0f / clipState.playerInfo.getDuration()+ " mStartTime=" + clipState.startTime + " getTotalTime=" + clipState.playerInfo.getDuration());
            }
            clipDurationText.setVisibility(View.VISIBLE);
            materialListShadow.setVisibility(View.VISIBLE);
            refreshDurationLayout(clipState.playerInfo.getBufferPosition());
        } else {
            progressBar.setSecondStartPercent(0);
            clipDurationText.setVisibility(View.GONE);
            materialListShadow.setVisibility(View.GONE);
        }

        progressBar.invalidate();
    }

    /**
     * A source over 30 s while PlayHistory.isPlaying() takes its end from the bar, never before
     * the current position; any other source ends at its full duration. For example, bar 0.2 of
     * 100000 gives 20000, which is raised to a position of 21500. With a start of 21000 that
     * leaves 500 ms, under one second, so the add is refused with a title.
     */
    private void addCutClip() {
        if (clipState.playerInfo.getDuration() > 30 * 1000 && PlayHistory.isPlaying()) {
            clipState.endTime = (long) (progressBar.getPercent() * clipState.playerInfo.getDuration());

            // 结束点不早于当前播放位置
            long bufferPosition = clipState.playerInfo.getBufferPosition();
            clipState.endTime = (clipState.endTime <= bufferPosition) ? bufferPosition : clipState.endTime;
            if (clipState.endTime - clipState.startTime < 1000) {
                playerController.setTitle("截取时长不能小于1秒");
                return;
            }
        } else {
            clipState.endTime = clipState.playerInfo.getDuration();
        }

        // Tips stay locked until the runnable below, one second later, unlocks them. It shows
        // start tips for a source over 30 s while PlayHistory.isPlaying(), and add tips otherwise.
        playerController.hideAddTips();
        playerController.lockTips();
        playerController.hideCancelTips();

        MokaLog.info(logTag, "pausePlayer onCutAddIconClick");
        pausePlayback();
        playerController.hideProgress();
        clipState.selected = false;
        clipState.enabled = false;
        setSecondProgressVisible(false);
        // The cut is closed before the thumbnail is requested. addThumbnailView reads the start
        // and end on a worker thread and copies them into pendingCutTimes for the vid path.
        addThumbnailAsync();

        MokaApplication.postDelayed(new Runnable() {
            @Override
            public void run() {
                playerController.unlockTips();
                if (PlayHistory.isPlaying() && clipState.playerInfo.getDuration() > 30 * 1000) {
                    playerController.showStartTips();
                } else {
                    playerController.showAddTips();
                }
            }
        }, 1000);

        // The source value swaps tabs 1 and 2 and keeps the rest, so tab 1 reports 2, tab 2
        // reports 1, and tabs 0 and 3 report themselves. The playerInfo playing flag, set only by
        // playVid, decides whether the vid and report keys are sent and whether local is 0 or 1.
        EventReporter.trackEventWithParams("selected_material_add"
                    , "source",String.valueOf(tabHost.getCurrentTab() == 1 ? 2 : tabHost.getCurrentTab() == 2 ? 1 : tabHost.getCurrentTab() )
                    , "vid", clipState.playerInfo.isPlaying() ? clipState.url : ""
                    , "local", String.valueOf(clipState.playerInfo.isPlaying() ? 0 : 1)
                    , "starttime", String.valueOf(clipState.startTime)
                    , "endtime", String.valueOf(clipState.endTime)
                    , "origintime", String.valueOf(clipState.playerInfo.getDuration())
                    , "reportKey", clipState.playerInfo.isPlaying() && clipState.poster != null && clipState.poster.action != null ? clipState.poster.action.reportKey : ""
                    , "reportParams", clipState.playerInfo.isPlaying() && clipState.poster != null && clipState.poster.action != null ? clipState.poster.action.reportParams : "");
    }

    /**
     * Moves thumbnail setup to a CPU worker thread; every view change in addThumbnailView is
     * posted back to the UI thread.
     */
    private void addThumbnailAsync() {
        ThreadManager.getInstance().postCpuTask(new Runnable() {
            @Override
            public void run() {
                addThumbnailView();
            }
        });
    }

    /**
     * Builds a 40 dp rounded placeholder off the UI thread and posts its insertion into the strip.
     * If PlayHistory.isPlaying(), it then requests a preview frame or the cover for the vid cut.
     * Otherwise it requests a file thumbnail and adds the file clip right away without waiting for
     * the image.
     */
    private void addThumbnailView() {
        final RoundRectImageView image = new RoundRectImageView(this);
        image.setRadius(AppUIUtils.dpToPx(4));
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        final LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(AppUIUtils.dpToPx(40), AppUIUtils.dpToPx(40));
        int margin = AppUIUtils.getDimensionPixelSizeRes(R.dimen.w8);
        lp.bottomMargin = margin;
        lp.rightMargin = margin;
        lp.topMargin = margin;
        lp.leftMargin = margin;
        lp.gravity = Gravity.CENTER_VERTICAL;
        // Starts invisible so it can fade in once it has been added to the strip.
        image.setVisibility(View.INVISIBLE);
        MokaApplication.post(new Runnable() {
            @Override
            public void run() {
                previewLayout.addView(image, lp);

                AnimationDrawable ad = AnimationHelper.createRefreshDrawable();
                image.setImageDrawable(ad);
                ad.start();

                // Posted again after the insertion, so the fade and the scroll to the right end
                // act on the added view.
                previewLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        image.startAnimation(AnimationHelper.scaleFadeIn());
                        image.setVisibility(View.VISIBLE);
                        previewLayout.requestLayout();
                        previewScroll.fullScroll(HorizontalScrollView.FOCUS_RIGHT);
                    }
                });
            }
        });

        String imageUrl;
        // The preview URL takes whole seconds, so 42500 of 120000 ms gives 42 and 120; an empty
        // result falls back to the cover.
        if (PlayHistory.isPlaying()) {
            imageUrl = clipState.previewManager.getPreviewUrl((int) clipState.playerInfo.getBufferPosition() / 1000,
                                                             (int) clipState.playerInfo.getDuration() / 1000);
            if (clipState.playerInfo.getBufferPosition() < 0) {
                MokaLog.warning(logTag, "getCurrentTime < 0 ! getCurrentTime=" + clipState.playerInfo.getBufferPosition());
            }
            if(TextUtils.isEmpty(imageUrl)) {
                imageUrl = clipState.cover;
            }
            // Sources under 30 s are taken whole, from 0 to the duration, and use the cover as
            // thumbnail when one exists.
            if(clipState.playerInfo.getDuration() < 30 * 1000) {
                clipState.startTime = 0;
                clipState.endTime = clipState.playerInfo.getDuration();
                if(!TextUtils.isEmpty(clipState.cover)) {
                    imageUrl = clipState.cover;
                }
            }

            // Times are clamped and then saved under the image URL, so the clip built in
            // thumbListener gets the values of this request even if another cut starts before the
            // image arrives.
            clipState.clampTimes();
            // The three pending maps share this lock because this worker thread writes them while
            // load callbacks read and remove entries on the UI thread.
            synchronized (pendingImageViews) {
                pendingImageViews.put(imageUrl, image);
                pendingCutVids.put(imageUrl, clipState.url);
                pendingCutTimes.put(imageUrl, new long[] {clipState.startTime, clipState.endTime});
            }
            ImageLoader.getInstance().loadBitmap(imageUrl, thumbListener);
        } else {
            imageUrl = UrlImageView.buildFileUrl(PlayHistory.getCurrentItem().key, PlayHistory.getCurrentItem().duration);
            // A new FileVideoClipInfo is made only when none exists or its thumbnail URL differs
            // from this item's; adding the same file again reuses the earlier object.
            if (fileClipInfo == null || !fileClipInfo.getSourceClip().getThumbnailUrl().equals(imageUrl)) {
                fileClipInfo = new FileVideoClipInfo(PlayHistory.getCurrentItem().key);
            }

            synchronized (pendingImageViews) {
                pendingImageViews.put(imageUrl, image);
            }
            ImageLoader.getInstance().loadBitmap(imageUrl, fileThumbListener);
            // Copied into a final local because the runnable runs later, when fileClipInfo may
            // already point to another clip.
            final FileVideoClipInfo addedClip = fileClipInfo;
            // This path runs on the worker thread, so the clip is added and the button alpha
            // changes through runOnUiThread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    addClip(addedClip);
                    nextStepButton.setAlpha(1f);
                }
            });
        }
    }

    /**
     * Called on the UI thread by both callers. File clips get a plain provider, and vid clips get
     * a ListenedClipItem that attaches once its source is ready. Any other type goes into clipList
     * without a provider. Each add also records the current history item as played.
     */
    private void addClip(VideoClipInfo info) {
        clipList.add(info);
        TimelineThumbnailProvider item = null;
        if (info instanceof FileVideoClipInfo) {
            FileVideoClipSource source = new FileVideoClipSource(this, (FileVideoClipInfo) info);
            item = new TimelineThumbnailProvider(source);
        } else if (info instanceof VidVideoClipInfo) {
            VidVideoClipSource source = new VidVideoClipSource(this, (VidVideoClipInfo) info);
            item = new ListenedClipItem(source);
        }
        if (item != null) {
            clipItems.add(item);
        }
        PlayHistory.recordPlay(PlayHistory.getCurrentItem());
    }

    /**
     * Last file clip built by addThumbnailView, compared by thumbnail URL so the same file reuses
     * it.
     */
    FileVideoClipInfo fileClipInfo;

    /**
     * Registers itself on its own source in the constructor and calls attach when a state change
     * finds the source ready; progress changes are ignored.
     */
    private static class ListenedClipItem extends TimelineThumbnailProvider implements VideoClipSource.ClipSourceListener {

        private ListenedClipItem(VideoClipSource source) {
            super(source);
            source.addListener(this);
        }

        @Override
        public void onStateChanged(VideoClipSource source) {
            if (source.isReady()) {
                attach();
            }
        }

        @Override
        public void onProgressChanged(VideoClipSource source) {

        }
    }

    /**
     * The start comes from the bar and is never before the current position, so bar 0.1 of 60000
     * gives 6000, which a position of 7200 raises to 7200. The end starts at the current position,
     * and selected opens the cut.
     */
    private void startCut() {
        clipState.startTime = (long) (progressBar.getPercent() * clipState.playerInfo.getDuration());
        // 起始点不早于当前播放位置
        long bufferPosition = clipState.playerInfo.getBufferPosition();
        clipState.startTime = (clipState.startTime <= bufferPosition) ? bufferPosition : clipState.startTime;
        clipState.playerInfo.setSeconds((int)(clipState.startTime / 1000));

        MokaLog.info(logTag, "onCutStartIconClick mStartTime=" + clipState.startTime);

        clipState.endTime = clipState.playerInfo.getBufferPosition();
        clipState.selected = true;

        // When fewer than Timeouts.getMinCutDuration() ms remain after the start, the start becomes -1
        // and the bar resets. FrameTimeUpdater sets the start to 0 once looping playback reaches
        // position 0.
        if((clipState.startTime + Timeouts.getMinCutDuration()) > clipState.playerInfo.getDuration()) {
            clipState.startTime = -1;
            clipState.endTime = 0;
            progressBar.setPercent(0);
            progressBar.setSecondStartPercent(0);
            compositionPlayer.setRenderMode(0);
        }

        // Shown after the start is settled, so the second bar begins at the final start and the
        // label reads 0s.
        setSecondProgressVisible(true);
        resetDurationText();
        updateDurationPosition(clipState.startTime);

        playerController.hideStartTips();
        playerController.showAddTips();
        playerController.showCancelTips();

        // Goes through resumeOrConfirmCut, which shows the limit dialog instead of playing when
        // the end is already within a second of the video end.
        resumePlayback();
        playerController.hideProgress();

        EventReporter.trackEventWithParams("add_start_click");
    }

    private void resetDurationText() {
        clipDurationText.setText("0s");
    }

    /**
     * Pausing goes straight to the player, but resuming uses resumeOrConfirmCut, so a cut at its
     * limit shows the confirm dialog instead of playing.
     */
    private void togglePlay() {
        if (compositionPlayer != null) {
            if (compositionPlayer.isPlaying()) {
                pausePlayback();
                MokaLog.info(logTag, "pausePlayer onPlayIconClick");
            } else {
                resumePlayback();
            }
        }
    }

    /**
     * PlayHistory calls this when an item is chosen. It refreshes list focus while the player is
     * hidden, then plays the item without forcing a reload.
     */
    @Override
    public void onPlayStart(PlayHistory.HistoryItem current, final int currentPage) {
        if (compositionPlayer != null && current != null) {
            refreshCurrentPage(currentPage);
            playClipInfo(current);
        }
    }

    /**
     * Acts only while the player is hidden. After 500 ms it tells the current pager page it is
     * shown for page 0, and for any other page scrolls the second level list to its focused item.
     */
    private void refreshCurrentPage(final int page) {
        if (rootLayout.isPlayerHidden()) {
            MokaApplication.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (page != 0) {
                        if (videoList2ndView != null) {
                            videoList2ndView.scrollToFocused();
                        }
                    } else {
                        if (pagerAdapter != null) {
                            pagerAdapter.getCurrentPage().onShow();
                        }
                    }
                }
            }, 500);
        }
    }

    /**
     * Keeps the player panel in step with the history playing flag, acting only when the shown
     * state differs.
     */
    @Override
    public void onPlayingChanged(boolean isPlaying) {
        if (isPlaying && rootLayout.isPlayerHidden()) {
            rootLayout.showPlayer();
        } else if (!isPlaying && !rootLayout.isPlayerHidden()) {
            rootLayout.hidePlayer();
        }
    }

    /**
     * A lock set by onError forces a reload. A vid item reopens when the current source is not a
     * vid, the vid differs, or reload is set. Otherwise a non blank file key reopens when the
     * current source is a vid or the path differs. When neither test passes, playback is left
     * alone.
     */
    private void playClip(PlayHistory.HistoryItem current, boolean reload) {
        if(clipState.playerInfo.isLocked()) {
            clipState.playerInfo.setLocked(false);
            reload = true;
        }

        if (!TextUtils.isEmpty(current.vid) && (!clipState.playerInfo.isPlaying() || !current.vid.equals(clipState.url) || reload)) {
            prepareNewVideo(true);
            playVid(current);
        } else if (!AppUtils.isBlank(current.key) && (clipState.playerInfo.isPlaying() || !current.key.equals(clipState.title))) {
            prepareNewVideo(false);
            playLocalFile(current.key);
        }
    }

    /**
     * Resets the playerInfo flags, stops the player and clears the cut and the views before any
     * open call, then shows the player panel. The enabled flag set here is consumed by
     * onVideoPrepared.
     */
    private void prepareNewVideo(boolean playingVid) {
        clipState.playerInfo.setEnabled(true);
        clipState.playerInfo.setFullscreen(false);
        clipState.playerInfo.setLocked(false);
        progressBar.setDragging(false);
        compositionPlayer.stop();
        resetCutState();

        showVideoLayout();

        playerController.updateLongTips(false);
        playerController.pauseTips();

        rootLayout.setPlaying(true);
        if (rootLayout.isPlayerHidden()) {
            rootLayout.showPlayer();
        }
    }

    private void playClipInfo(PlayHistory.HistoryItem info) {
        playClip(info, false);
    }

    /**
     * info.poster must not be null, since its imageUrl becomes the cover. The vid opens with the
     * string shd, and the network callbacks later reopen the same request with hd or shd.
     */
    private void playVid(PlayHistory.HistoryItem info) {
        clipState.url = info.vid;
        clipState.poster = info.poster;
        clipState.cover = info.poster.imageUrl;
        playerVideoInfo.setVid(info.vid);
        clipState.playerInfo.setPlaying(true);
        playerVideoInfo.setReportParams(PlayerUtils.buildReportParams());

        compositionPlayer.openVideo(this, PlayerEventBridge.buildUserInfo(), playerVideoInfo, "shd", 0, 0);
        compositionPlayer.setLooping(true);
        checkNetworkPlay();
    }

    /**
     * Shows the playing tip only on a mobile network while the active subscription reports
     * enabled.
     */
    private void checkNetworkPlay() {
        if (NetworkState.isMobileNetwork() && CarrierManager.getInstance().getActiveSubscription2().isEnabled()) {
            PlaybackNetworkManager.getInstance().showPlayingTip();
        }
    }

    /**
     * The path is kept in clipState.title, which playClip compares so the same file is not
     * reopened.
     */
    private void playLocalFile(String filePath) {
        clipState.title = filePath;
        clipState.playerInfo.setPlaying(false);
        compositionPlayer.setHeaders(PlayerUtils.buildReportParams());
        compositionPlayer.openFile(this, clipState.title, 0, 0);
        compositionPlayer.setLooping(true);
        checkNetworkPlay();
    }

    /**
     * Closes any open cut and hides the bar, label and shadow; onVideoPrepared shows the bar again
     * once the new source is ready.
     */
    private void showVideoLayout() {
        clipState.selected = false;
        clipState.enabled = false;
        playerController.resetTips();
        hidePlayerViews();
        clipState.previewManager.reset();
        videoLayout.setVisibility(View.VISIBLE);
    }

    /**
     * A single reused runnable: onVideoOutputFrame stores the newest position and posts it, so a
     * post that runs late uses whatever position was stored last.
     */
    private class FrameTimeUpdater implements Runnable {

        long position;
        public void setPosition(long pos) {
            this.position = pos;
        }

        @Override
        public void run() {
            int interval = DurationUtils.getDurationForSize(clipState.playerInfo.getDuration());
            // The bar moves only when the position enters a new interval bucket. With an interval
            // of 500, moving from 1200 to 1400 stays in bucket 2 and is skipped, while 1400 to
            // 1600 redraws. The bar is also left alone while the fullscreen or locked flag is set.
            if (position / interval != clipState.playerInfo.getBufferPosition() / interval) {
                clipState.playerInfo.setSeconds((int)(position / 1000));
                if(!(clipState.playerInfo.isFullscreen() || clipState.playerInfo.isLocked())) {
                    progressBar.seekTo(position);
                }

                // While cutting and the bar is not pressed, the end follows playback and the label
                // moves with it.
                if(clipState.selected && !progressBar.isPressed()) {
                    clipState.endTime = position;
                    refreshDurationLayout(position);
                    MokaLog.info(logTag, "refreshDurationText onVideoOutputFrameTimeListener position=" + position + " mPlayerProgressBar.isPressed()=" + progressBar.isPressed() + " isBuffering=" + clipState.playerInfo.isFullscreen());
                }
            }
            // Stored after the bucket test, because that test compares against the previously
            // stored position.
            clipState.playerInfo.setBufferPosition(position);
            clipState.playerInfo.setPosition(position);


            // Limits are checked in order. Reaching the max cut length stops the cut. Otherwise,
            // within getLongDelay() of the video end, the countdown shows time to the end, and
            // within getLongDelay() of the max length it shows time to that limit. With start
            // 10000, position 38000, a max of 30000 and a delay of 5000 on a long video, the third
            // case shows 2000 ms.
            if (clipState.selected) {
                if(clipState.startTime >= 0) {
                    if (position - clipState.startTime >= Timeouts.getMaxCutDuration()) {
                        MokaLog.info(logTag, ">= MAX_CUT_LENGTH position=" + position + " mStartTime=" + clipState.startTime);
                        onSecondProgressReached();
                    } else if(clipState.playerInfo.getDuration() - position <= Timeouts.getLongDelay()) {
                        onSecondProgressChange(clipState.playerInfo.getDuration() - position);
                    } else if (position - clipState.startTime >= Timeouts.getMaxCutDuration() - Timeouts.getLongDelay()) {
                        onSecondProgressChange(Timeouts.getMaxCutDuration() - position + clipState.startTime);
                    }
                } else if(position == 0) {
                    clipState.startTime = 0;
                }
            }
        }
    }

    /**
     * Negative positions are ignored; all frame work moves to the UI thread through
     * FrameTimeUpdater.
     */
    @Override
    public void onVideoOutputFrame(long position) {
        if (position >= 0) {
            frameTimeUpdater.setPosition(position);
            runOnUiThread(frameTimeUpdater);
        }
    }

    /**
     * Acts only for vid sources: it reopens the same request with fresh report params and the
     * string hd.
     */
    @Override
    public void onNetworkConnected() {
        if (clipState != null && clipState.playerInfo != null && clipState.playerInfo.isPlaying() && compositionPlayer != null) {
            playerVideoInfo.setReportParams(PlayerUtils.buildReportParams());
            compositionPlayer.openUrl(PlayerEventBridge.buildUserInfo(), playerVideoInfo, "hd");
        }
    }

    /**
     * Same as onNetworkConnected but reopens with the string shd.
     */
    @Override
    public void onNetworkDisconnected() {
        if (clipState != null && clipState.playerInfo != null && clipState.playerInfo.isPlaying() && compositionPlayer != null) {
            playerVideoInfo.setReportParams(PlayerUtils.buildReportParams());
            compositionPlayer.openUrl(PlayerEventBridge.buildUserInfo(), playerVideoInfo, "shd");
        }
    }

    /**
     * Stores the duration on the bar and in playerInfo, and records it as the history item's
     * timestamp when that item is the current vid. It then starts playback and posts the UI work.
     */
    @Override
    public void onVideoPrepared(MediaPlayerApi player) {
        MokaLog.info(logTag, "onVideoPrepared");
        progressBar.setLength(player.getDuration());
        clipState.playerInfo.setDuration(player.getDuration());
        if (PlayHistory.getCurrentItem() != null && (!TextUtils.isEmpty(PlayHistory.getCurrentItem().vid)) && PlayHistory.getCurrentItem().vid.equals(clipState.url)) {
            PlayHistory.getCurrentItem().timestamp = player.getDuration();
        }

        compositionPlayer.start();

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progressBar.setVisibility(View.VISIBLE);
                if (!resuming && playerController.isShowing() && !clipState.playerInfo.isLocked()) {
                    playerController.resumeTips();
                }

                // The enabled flag from prepareNewVideo marks the first prepare of a new source.
                // Clearing it here keeps later prepares from resetting tips. Vid sources over 30 s
                // start with start tips, and all others with add tips.
                if(clipState.playerInfo.isEnabled()) {
                    clipState.playerInfo.setEnabled(false);
                    if (clipState.playerInfo.getDuration() > 30 * 1000 && clipState.playerInfo.isPlaying()) {
                        playerController.showStartTips();
                        playerController.hideAddTips();
                    } else {
                        playerController.showAddTips();
                        playerController.hideStartTips();
                    }
                    playerController.hideHint();
                }
            }
        });
    }

    /**
     * Places views by top margin below a 64 dp offset. The player gets the full width and a 16:9
     * height, and the tab host, list and shadow start right under it. On a 1080 px wide screen the
     * player is 607 px tall, because integer division drops the half pixel. Each view is
     * registered with rootLayout along with its top margin.
     */
    private void layoutViews() {
        rootLayout = (MaterialRootLayout) findViewById(R.id.root_layout);
        rootLayout.setDispatchView(tabHost);
        rootLayout.setContext(this);
        rootLayout.setProgressBar(progressBar);
        rootLayout.setMaterialRootLayoutListener(this);

        int statusDiff = AppUIUtils.dpToPx(64);
        ViewGroup.MarginLayoutParams lp1 = (ViewGroup.MarginLayoutParams)compositeLayout.getLayoutParams();
        lp1.width = AppUIUtils.getScreenWidth();
        lp1.height = lp1.width * 9 / 16;
        lp1.topMargin = statusDiff;
        rootLayout.addDispatchView(compositeLayout, lp1.topMargin);

        ViewGroup.MarginLayoutParams lp2 = (ViewGroup.MarginLayoutParams)tabHost.getLayoutParams();
        // The tab host fills the rest of the screen, computed in float, so the example above
        // subtracts 607.5 before the int cast.
        lp2.height = (int)(AppUIUtils.getScreenHeight() - AppUIUtils.dpToPx(64) - AppUIUtils.getScreenWidth() * 9.0f / 16);
        lp2.topMargin = statusDiff + lp1.height;
        rootLayout.addDispatchView(tabHost, lp2.topMargin);

        ViewGroup.MarginLayoutParams lp5 = (ViewGroup.MarginLayoutParams)videoList2ndView.getLayoutParams();
        lp5.topMargin = statusDiff + lp1.height;
        rootLayout.addDispatchView(videoList2ndView, lp5.topMargin);

        ViewGroup.MarginLayoutParams lp3 = (ViewGroup.MarginLayoutParams)progressBar.getLayoutParams();
        // Centres the bar's track on the player's bottom edge by moving up half the view height
        // and half the bar height.
        lp3.topMargin = statusDiff + lp1.height - lp3.height / 2 - progressBar.getBarHeight() / 2;
        rootLayout.addDispatchView(progressBar, lp3.topMargin);

        ViewGroup.MarginLayoutParams lp4 = (ViewGroup.MarginLayoutParams)clipDurationText.getLayoutParams();
        lp4.topMargin = statusDiff + lp1.height + AppUIUtils.getDimensionPixelSizeRes(R.dimen.h16);
        rootLayout.addDispatchView(clipDurationText, lp4.topMargin);

        ViewGroup.MarginLayoutParams lp6 = (ViewGroup.MarginLayoutParams)materialListShadow.getLayoutParams();
        lp6.topMargin = statusDiff + lp1.height;
        rootLayout.addDispatchView(materialListShadow, lp6.topMargin);
    }

    /**
     * Called when a drag ends. It stores the target and shows loading unless the target is at or
     * past the end, and hides the drag overlays. For an open cut that has not hit a limit, it
     * refreshes the label and resumes.
     */
    @Override
    public void onSeek(long position) {
        progressBar.setDragging(false);
        clipState.playerInfo.setBufferPosition(position);
        if(compositionPlayer != null) {
            compositionPlayer.setScaleMode((int)position);
            // 若进度超过视频总时长，则不需要loading
            progressBar.setSeeking(position >= clipState.playerInfo.getDuration() ? false : true);
            MokaLog.info(logTag, "onDragFinish setSeeking()=" + (position >= clipState.playerInfo.getDuration() ? false : true) + " position = " + position);
            progressBar.seekTo(position);

            gestureTipsView.setVisibility(View.GONE);
            dragTimeLayout.setVisibility(View.GONE);

            if (clipState.selected && !clipState.enabled) {
                refreshDurationLayout(position);
                resumePlayback();
            }

            MokaLog.info(logTag, "onDragFinish position=" + position + " mIsCutting=" + clipState.selected + " isDragToMaxCutLength=" + clipState.enabled);
        }
    }

    /**
     * Called during a drag. While cutting, the end follows the finger. Landing in the same whole
     * second as the start resets the label to 0s and resumes; for example, start 12400 and
     * position 12900 both give 12. Reaching start plus the max length stops at the limit.
     * Otherwise the preview frame, or the plain time overlay when there is no preview data,
     * follows the finger.
     */
    @Override
    public void onProgressChange(long position) {
        progressBar.setDragging(true);

        if (clipState.selected) {
            clipState.endTime = position;
            refreshDurationLayout(position);
            if (position / 1000 == clipState.startTime / 1000) {
                gestureTipsView.setVisibility(View.GONE);
                updateDurationPosition(position);
                resetDurationText();
                resumePlayback();
                return;
            } else if(position >= Timeouts.getMaxCutDuration() + clipState.startTime) {
                onSecondProgressReached();
                return;
            }
        }

        clipState.playerInfo.setPosition(position);
        // A drag that passes the checks above clears the limit flag, so dragging back below a
        // limit makes onSeek resume again.
        clipState.enabled = false;
        if (clipState.previewManager.hasPreviewData()) {
            clipState.previewManager.seekTo(clipState.playerInfo.getPosition(),
                                            (int) (clipState.playerInfo.getPosition() / 1000),
                                            (int) (clipState.playerInfo.getDuration() / 1000),
                                            false);
            gestureTipsView.setVisibility(View.VISIBLE);
            dragTimeLayout.setVisibility(View.GONE);
        } else {
            gestureTipsView.setVisibility(View.GONE);
            updateDragTime(position);
        }

        progressBar.seekTo(position);
        MokaLog.info(logTag, "onDragTo mIsCutting=" + clipState.selected + " position=" + position);
    }

    /**
     * Acts only for a real start, not -1. It shows the max length title, pauses, fixes the label
     * at the max in whole seconds, and sets the limit flag that makes resumeOrConfirmCut ask
     * before continuing.
     */
    @Override
    public void onSecondProgressReached() {
        if (clipState.startTime >= 0) {
            playerController.setTitle(String.format(getString(R.string.cut_to_max_duration), (Timeouts.getMaxCutDuration() / 1000)));

            MokaLog.info(logTag, "pausePlayer onDragToMaxCutLength");
            pausePlayback();
            gestureTipsView.setVisibility(View.GONE);
            String durationText = (Timeouts.getMaxCutDuration() / 1000) + "s";
            clipDurationText.setText(durationText);
            clipState.enabled = true;
        }
    }

    /**
     * Long.MIN_VALUE shows the back at start title with 0s and sets the flag that onSeekComplete
     * clears. Zero or less pins the end to the duration, blocks the bar and pauses. A positive
     * value shows the remaining seconds rounded up, so 4200 ms shows 5, and the title changes only
     * when the whole second does.
     */
    @Override
    public void onSecondProgressChange(final long millsUntilAlmostFinished) {
        if (millsUntilAlmostFinished == Long.MIN_VALUE) {
            playerController.setTitle(getString(R.string.cut_to_start_point));
            String durationText = "0s";
            clipDurationText.setText(durationText);
            clipState.visible = true;
        } else if (millsUntilAlmostFinished <= 0) {
            playerController.setTitle(getString(R.string.cut_to_end_of_video));
            clipState.endTime = clipState.playerInfo.getDuration();
            progressBar.setBlockMove(true);
            clipState.enabled = true;
            MokaLog.info(logTag, "已到达片尾");
            pausePlayback();
        } else if (lastCutLeftSecond != millsUntilAlmostFinished / 1000) {
            playerController.setTitle(String.format(getString(R.string.cut_left_time), (999 + millsUntilAlmostFinished) / 1000));
            lastCutLeftSecond = millsUntilAlmostFinished / 1000;
        }
    }

    /**
     * Treats the net duration as seconds and stores it in ms, sets up the preview data, and loads
     * the preview for the current position into clipState so a preview bitmap is ready before any
     * cut is added.
     */
    @Override
    public void onNetVideoInfo(MediaPlayerApi player, TVK_NetVideoInfo videoInfo) {
        MokaLog.info(logTag, "onNetVideoInfo videoInfo.getDuration()=" + videoInfo.getDuration());
        clipState.playerInfo.setDuration(videoInfo.getDuration() * 1000);
        clipState.previewManager.setDuration2(videoInfo.getDuration());
        clipState.previewManager.setData(videoInfo.getThumbWidth(), videoInfo.getThumbHeight(), videoInfo.getThumbUrl());
        String imageUrl = clipState.previewManager.getPreviewUrl((int) clipState.playerInfo.getBufferPosition() / 1000,
                                                                (int) clipState.playerInfo.getDuration() / 1000);

        ImageLoader.getInstance().loadBitmap(imageUrl, new LoadListener() {
            @Override
            public void onSuccess(ImageResult result) {
                clipState.previewFullBitmap = result.getBitmap();
                clipState.thumbnail = clipState.createPreviewBitmap();
            }

            @Override
            public void onCancel(String url) {

            }

            @Override
            public void onFailure(String url) {
                MokaLog.warning(logTag, "onFailureImpl");
            }
        });
    }

    /**
     * Maps an image URL to the strip view waiting for it; an entry is removed when its load
     * succeeds, or when a vid thumbnail's load fails.
     */
    HashMap<String, ImageView> pendingImageViews = new HashMap<>();

    /**
     * The vid and times of each cut waiting for its thumbnail, keyed like pendingImageViews.
     */
    HashMap<String, String> pendingCutVids = new HashMap<>();
    /**
     * Start and end in ms as a two element array, removed together with the matching
     * pendingCutVids entry.
     */
    HashMap<String, long[]> pendingCutTimes = new HashMap<>();

    /**
     * Stops history, the timer and the player, and closes dialogs before the base finish. When
     * onDestroy repeats these steps, the player step is skipped because releasePlayer set the
     * field to null, and a second Timer.cancel has no effect.
     */
    @Override
    public void finish() {
        PlayHistory.markCurrentStopped();
        if (timer != null) {
            timer.cancel();
        }
        releasePlayer();
        if (cancelDialog != null && cancelDialog.isShowing()) {
            cancelDialog.dismiss();
        }
        if (cutLimitDialog != null && cutLimitDialog.isShowing()) {
            cutLimitDialog.dismiss();
        }
        super.finish();
    }

    /**
     * Also clears the current history item and detaches every provider still in clipItems.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (timer != null) {
            timer.cancel();
        }
        releasePlayer();
        PlayHistory.clearCurrentItem();
        if (clipItems.size() > 0) {
            for (TimelineThumbnailProvider item : clipItems) {
                item.detach();
            }
            clipItems.clear();
        }
    }


    /**
     * Shows the formatted error on the UI thread. When the bar is off 0, it remembers the bar
     * position, so 0.4 of 50000 gives 20000. It also sets the lock flag so the next playClip
     * reloads, and returns false.
     */
    @Override
    public boolean onError(MediaPlayerApi player, final int model, final int what, int position, String detailInfo, Object handle) {
        final String tips = ErrorManager.getInstance().format(model, what);
        MokaLog.warning(logTag, "onError tips=" + tips + " model=" + model + " what=" + what + " position=" + position + " detailInfo=" + detailInfo);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                playerController.hideHint();
                playerController.pauseTips();
                playerController.showText(tips, model, what);
            }
        });

        if (progressBar.getPercent() != 0) {
            errorPosition = (long) (clipState.playerInfo.getDuration() * progressBar.getPercent());
        }
        clipState.playerInfo.setLocked(true);
        return false;
    }

    /**
     * Reopens the current item with reload forced, then passes the position saved in onError to
     * setRenderMode.
     */
    public void retryPlay() {
        playClip(PlayHistory.getCurrentItem(), true);
        compositionPlayer.setRenderMode((int) errorPosition);
    }

    /**
     * Codes 21 and 22, logged as start and end of buffering, set and clear the fullscreen flag
     * that SpeedCheckTask and FrameTimeUpdater read. Code 50, logged as one loop complete, goes to
     * onPlaybackComplete. Every other code is ignored, and false is returned in all cases.
     */
    @Override
    public boolean onInfo(MediaPlayerApi player, int what, Object object) {
        switch (what) {
            case 21:
                clipState.playerInfo.setFullscreen(true);
                heartBeatHelper.reportNetworkSpeed();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        playerController.updateLongTips(true);
                    }
                });
                MokaLog.info(logTag, "onInfo START_BUFFERING");
                break;
            case 22:
                clipState.playerInfo.setFullscreen(false);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        playerController.hideHint();
                        playerController.reset();
                    }
                });
                MokaLog.info(logTag, "onInfo ENDOF_BUFFERING");
                break;
            case 50:
                onPlaybackComplete();
                MokaLog.info(logTag, "PLAYER_INFO_ONE_LOOP_COMPLETE");
                break;
            default:
                break;
        }
        return false;
    }

    /**
     * Moves the bar to the end. For an open cut it reports zero remaining, which pins the end to
     * the duration and pauses.
     */
    public void onPlaybackComplete() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                MokaLog.info(logTag, "onCompletion");
                progressBar.seekToEnd();
                if (clipState.selected) {
                    onSecondProgressChange(0);
                }
            }
        });
    }

    /**
     * Filled on the first touch; touchSlop is the scaled paging slop used to tell taps from drags.
     */
    ViewConfiguration viewConfig;
    float touchSlop;

    /**
     * Set true by thumbListener on each successful vid thumbnail load.
     */
    boolean imageLoaded = false;
    /**
     * This runs for vid thumbnails. A key equal to the cover is used as is, any other key goes
     * through createPreviewBitmap, and an empty key gives the placeholder. The clip takes the vid
     * and clamped times recorded when its thumbnail was requested.
     */
    LoadListener thumbListener = new LoadListener() {
        @Override
        public void onSuccess(final ImageResult result) {
            // The bitmap and strip view are handled only after posting to the UI thread, where
            // addClip must run.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    imageLoaded = true;
                    if(result != null && result.getBitmap() != null) {
                        if(!TextUtils.isEmpty(result.getKey())) {
                            if(result.getKey().equals(clipState.cover)) {
                                clipState.thumbnail = result.getBitmap();
                            } else {
                                clipState.previewFullBitmap = result.getBitmap();
                                clipState.thumbnail = clipState.createPreviewBitmap();
                            }
                            synchronized (pendingImageViews) {
                                if(pendingImageViews.get(result.getKey()) != null) {
                                    pendingImageViews.get(result.getKey()).setImageDrawable(new BitmapDrawable(clipState.thumbnail));
                                }
                                pendingImageViews.remove(result.getKey());
                            }
                        } else {
                            clipState.thumbnail = BitmapUtils.loadScaledBitmap(R.drawable.head_img_placeholder);
                        }

                        String clipVid;
                        long[] clipTimes;
                        synchronized (pendingImageViews) {
                            clipVid = pendingCutVids.remove(result.getKey());
                            clipTimes = pendingCutTimes.remove(result.getKey());
                        }
                        // With no saved times, as when the key was empty or already consumed, the
                        // live clipState times are clamped and used with the current vid.
                        if (clipTimes == null) {
                            clipState.clampTimes();
                            clipVid = clipState.url;
                            clipTimes = new long[] {clipState.startTime, clipState.endTime};
                        }

                        VidVideoClipInfo clipInfo = new VidVideoClipInfo(clipVid, clipTimes[0], clipTimes[1], clipState.thumbnail);
                        MokaLog.info(logTag, "mCurVid=" + clipVid+" mStartTime=" + clipTimes[0] + " mEndTime="+clipTimes[1]+" totalTime="+clipState.playerInfo.getDuration());
                        addClip(clipInfo);
                        nextStepButton.setAlpha(1f);
                    }
                }
            });
        }

        @Override
        public void onCancel(final String s) {

        }

        @Override
        public void onFailure(final String url) {
            MokaLog.warning(logTag, "requestFailed="+url);
            // No clip is added, so the waiting view leaves the strip and the user is told.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    synchronized (pendingImageViews) {
                        previewLayout.removeView(pendingImageViews.remove(url));
                        pendingCutVids.remove(url);
                        pendingCutTimes.remove(url);
                    }
                    ToastUtils.showToast(R.string.load_failed);
                }
            });
        }
    };

    /**
     * For file thumbnails it only sets the image and fades it in, because the clip was already
     * added. A failed load just logs and leaves the spinner placeholder in the strip.
     */
    LoadListener fileThumbListener = new LoadListener() {
        @Override
        public void onSuccess(final ImageResult result) {
            // A result without a bitmap returns early and leaves its pending entry in place.
            if(result == null || result.getBitmap() == null) {
                return;
            }
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    synchronized (pendingImageViews) {
                        ImageView imageView = pendingImageViews.get(result.getKey());
                        if (imageView != null) {
                            imageView.setImageDrawable(new BitmapDrawable(result.getBitmap()));
                            imageView.startAnimation(AnimationHelper.scaleFadeIn());
                        }
                        pendingImageViews.remove(result.getKey());
                    }
                }
            });
        }

        @Override
        public void onCancel(final String s) {

        }

        @Override
        public void onFailure(final String url) {
            MokaLog.warning(logTag, "requestFailed="+url);
        }
    };

    private void hidePlayerViews() {
        clipDurationText.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
        materialListShadow.setVisibility(View.GONE);
    }

    /**
     * Pauses the player, and releases the controller only while the video area is visible.
     */
    private void pausePlayback() {
        if (compositionPlayer != null) {
            compositionPlayer.pause();
        }
        if (videoLayout != null && videoLayout.getVisibility() == View.VISIBLE) {
            playerController.release();
        }
    }

    /**
     * Setting the field to null makes later calls here, and the null checks elsewhere, skip the
     * released player.
     */
    private void releasePlayer() {
        if (compositionPlayer != null) {
            compositionPlayer.stop();
            compositionPlayer.release();
            compositionPlayer = null;
        }
    }

    private void resumePlayback() {
        resumeOrConfirmCut(true);
    }

    /**
     * While cutting, it asks whether to add the clip instead of playing if the rounded up length
     * reaches the max, the rounded up end reaches the duration, or the limit flag is set. For
     * example, start 10000 and end 39100 give 30099, which reaches a max of 30000. The dialog's
     * positive callback revokes the cut and its negative one adds it. Otherwise a paused player
     * starts and ignoreError goes to the controller.
     */
    private void resumeOrConfirmCut(boolean ignoreError) {
        if (clipState.selected && //当前状态是截取状态，而且已到达截取上限
                (clipState.endTime + 999 - clipState.startTime >= Timeouts.getMaxCutDuration()
                        || clipState.endTime + 999 >= clipState.playerInfo.getDuration()
                        || clipState.enabled)) {

            if (cutLimitDialog == null || !cutLimitDialog.isShowing()) {
                cutLimitDialog = DialogHelper.showCommonDialog(MaterialActivity.this, "",
                        "已达到截取时间上限，是否添加这段视频？", "重选", "添加使用",
                        new DialogHelper.ConfirmCallback() {
                            @Override
                            public void onPositive() {
                                revokeCut();
                            }

                            @Override
                            public void onNegative() {
                                addCutClip();
                            }
                        });
            }

        } else {
            if (compositionPlayer != null && !compositionPlayer.isPlaying()) {
                compositionPlayer.start();
                playerController.setEnabled(ignoreError);
                playerController.hideProgress();
            }
        }
    }

    /**
     * Skipped while a seek is loading unless a drag is in progress. The length is end minus start,
     * rounded up to a whole second and capped at the max, so start 5000 and end 12300 give 8299,
     * shown as 8s. A negative length hides the label. The controller progress is hidden while the
     * cut is more than the long delay plus a second from whichever limit applies, the max length
     * or the video end.
     */
    private void refreshDurationLayout(long currentTime) {
        if (progressBar.isDragging() || !progressBar.isSeeking()) {
            String durationText;
            long duration = clipState.endTime + 999 - clipState.startTime;
            clipDurationText.setVisibility(duration >= 0 ? View.VISIBLE : View.GONE);

            if(duration > Timeouts.getMaxCutDuration()) {
                duration = Timeouts.getMaxCutDuration();
            }
            if((clipState.playerInfo.getDuration() - clipState.startTime) >= Timeouts.getMaxCutDuration() && duration < (Timeouts.getMaxCutDuration() - Timeouts.getLongDelay() - 999) ||
                    ((clipState.playerInfo.getDuration() - clipState.startTime) < Timeouts.getMaxCutDuration()) &&
                    (clipState.startTime + duration) < (clipState.playerInfo.getDuration() - Timeouts.getLongDelay() - 999)) {
                playerController.hideProgress();
            }
            durationText = duration / 1000 + "s";
            clipDurationText.setText(durationText);
            updateDurationPosition(currentTime);
        }
    }

    /**
     * Centres the label over the middle of the second bar: it takes the x of currentTime,
     * subtracts half the selected span and half the label width, and clamps to 0 and to 5 dp from
     * the right edge. On 1080 px, 30000 of 60000 is 540. A span from 0.25 to 0.5 is 270 px, so 135
     * comes off, and an 80 px label takes 40 more, giving 365.
     */
    private void updateDurationPosition(long currentTime) {
        float calcBarOffset = (progressBar.getPercent() - progressBar.getSecondStartPercent()) * screenWidth;
        int intOffset = (int)(screenWidth * currentTime / clipState.playerInfo.getDuration() - calcBarOffset / 2f - clipDurationText.getWidth() / 2);
        if (intOffset < 0) {
            intOffset = 0;
        }

        /*如果时间文本框右侧坐标大于屏幕宽度*/
        if (clipDurationText.getWidth() + intOffset > screenWidth - AppUIUtils.dpToPx(5)) {
            intOffset = screenWidth - AppUIUtils.dpToPx(5) - clipDurationText.getWidth();
        }
        MokaLog.info(logTag, "refreshDurationText position="+currentTime+" mPlayerProgressBar.isPressed()="+progressBar.isPressed()+" durationText= mClipDurationTextView.getWidth()=" + clipDurationText.getWidth() + " intOffset=" + intOffset);
        durationLayoutParams.leftMargin = intOffset;
        if (clipDurationText.getRight() > screenWidth) {
            MokaLog.info(logTag, "mClipDurationTextView.getRight() > mScreenWidth");
        }
    }

    /**
     * Clears the bar's loading state. After the back at start title, it hides the controller
     * progress once on the UI thread.
     */
    @Override
    public void onSeekComplete(MediaPlayerApi player) {
        progressBar.setSeeking(false);
        MokaLog.info(logTag, "onSeekComplete setSeeking(false) isDragToCutStartPoint="+clipState.visible);
        if (clipState.visible) {
            clipState.visible = false;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    playerController.hideProgress();
                }
            });
        }
    }

    /**
     * Set true by onScroll2 and false by onDownEvent.
     */
    boolean gestureActive = false;

    @Override
    public void onScroll2(MotionEvent e2, float dy) {
        gestureActive = true;
    }

    @Override
    public void onMoveEvent(MotionEvent e) {

    }

    @Override
    public void onDownEvent(MotionEvent e) {
        gestureActive = false;
    }

    /**
     * Consumes every touch on the video area, and ignores touches while that area is hidden. Moves
     * within touchSlop of the down point on both axes are skipped until a scroll starts, and after
     * that each move presses the bar and moves it. Release without a scroll toggles play if still
     * within the slop, and release after a scroll lets the bar finish the drag.
     */
    View.OnTouchListener gestureListener = new View.OnTouchListener() {
        boolean scrolled = false;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (viewConfig == null) {
                viewConfig = ViewConfiguration.get(MaterialActivity.this);
                touchSlop = ViewConfigurationCompat.getScaledPagingTouchSlop(viewConfig);
            }
            MokaLog.info(logTag, "gestureListener event=" + event);
            int action = event.getAction();
            if (videoLayout.getVisibility() == View.VISIBLE) {
                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                        downX = event.getX();
                        downY = event.getY();
                        scrolled = false;

                        // The bar gets the down x, so later moves are measured from where the
                        // finger landed.
                        progressBar.setLastX(downX);
                        break;

                    case MotionEvent.ACTION_MOVE:
                        if (!scrolled && Math.abs(event.getX() - downX) < touchSlop && Math.abs(event.getY() - downY) < touchSlop) {
                            break;
                        }
                        progressBar.setIsPressed(true);

                        // The scale from the duration and the bar's current x go to the bar, which
                        // turns the finger move into a new progress.
                        float scaleFactor = DurationUtils.getScaleFactor(clipState.playerInfo.getDuration());
                        float offset = progressBar.getPercent() * screenWidth;
                        progressBar.updateProgress(event, scaleFactor, offset);

                        scrolled = true;
                        break;

                    case MotionEvent.ACTION_UP:
                        // Only a move beyond the touch slop marks a scroll, so the slop test
                        // decides taps whose moves stayed within it.
                        if (!scrolled) {
                            gestureTipsView.setVisibility(View.GONE);
                            progressBar.setIsPressed(false); // 重置进度条为未按下状态

                            // 未移动超过滑动阈值时视为点击
                            if (Math.abs(event.getX() - downX) < touchSlop && Math.abs(event.getY() - downY) < touchSlop) {
                                togglePlay();
                            }
                        } else {
                            progressBar.onTouchRelease();
                        }
                        break;

                    case MotionEvent.ACTION_CANCEL:
                        progressBar.setIsPressed(false);
                        break;

                    default:
                        break;
                }
            }
            return true;
        }
    };

    /**
     * Root layout callback: fades the handshake view in only when it was not already visible, and
     * hides the bar.
     */
    @Override
    public void onPause2() {
        if(handshakeView.getVisibility() != View.VISIBLE) {
            handshakeView.startAnimation(AnimationHelper.scaleFadeIn());
        }
        handshakeView.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
    }

    /**
     * Reverses onPause2; the bar comes back only while the video area is showing.
     */
    @Override
    public void onResume2() {
        if(handshakeView.getVisibility() != View.GONE) {
            handshakeView.startAnimation(AnimationHelper.scaleFadeOut());
        }
        handshakeView.setVisibility(View.GONE);
        if(videoLayout.getVisibility() == View.VISIBLE) {
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Closes the second level list with a slide, tells rootLayout the switch ended, and reports
     * the current page shown again; nothing happens if the list is already gone.
     */
    @Override
    public void onOperate() {
        if (videoList2ndView != null && videoList2ndView.getVisibility() != View.GONE) {
            videoList2ndView.startAnimation(AnimationHelper.slideOutToBottom());
            videoList2ndView.setVisibility(View.GONE);
            rootLayout.onTabSwitchEnd();
            setFragmentActive(true);
        }
    }

    @Override
    protected void overrideEnterAnimation() {
        overridePendingTransition(R.anim.slide_in_from_bottom, 0);
    }

    @Override
    protected void overrideExitAnimation() {
        overridePendingTransition(0, R.anim.slide_out_to_bottom);
    }

    /**
     * Resumes only once a source has been shown in the video area; for a cut at its limit this
     * shows the confirm dialog instead.
     */
    @Override
    protected void onStart() {
        super.onStart();
        if (compositionPlayer != null && (videoLayout != null && videoLayout.getVisibility() == View.VISIBLE)) {
            resumePlayback();
        }
    }

    /**
     * Reports entering the list when the current page is a topic fragment with the list showing.
     * It also sets resuming for 500 ms, after which tips resume unless the lock flag is set.
     */
    @Override
    protected void onResume() {
        super.onResume();
        resuming = true;
        if(pagerAdapter.getCurrentPage() instanceof MaterialTopicFragment && isListShowing()) {
            PageReporter.reportEnter(videoList2ndView);
        }

        MokaApplication.postDelayed(new Runnable(){
            @Override
            public void run() {
                if (playerController.isShowing() && !clipState.playerInfo.isLocked()) {
                    playerController.resumeTips();
                }
                resuming = false;
            }
        }, 500);
    }

    /**
     * Matching leave report for the enter report in onResume.
     */
    @Override
    protected void onPause() {
        super.onPause();

        if(pagerAdapter.getCurrentPage() instanceof MaterialTopicFragment && isListShowing()) {
            PageReporter.reportLeave(videoList2ndView);
        }
    }

    /**
     * Pauses the tips only when the controller is not showing and not locked, then pauses playback
     * before the base call.
     */
    @Override
    protected void onStop(){
        if (videoLayout.getVisibility() == View.VISIBLE && (!playerController.isShowing()) && !clipState.playerInfo.isLocked()) {
            playerController.pauseTips();
        }

        if(compositionPlayer != null) {
            pausePlayback();
        }

        super.onStop();
    }

    @Override
    public boolean shouldReport() {
        return false;
    }

    @Override
    public boolean shouldTrackPage() {
        return false;
    }

    /**
     * Reports the current pager page as shown or hidden, when the second level list closes or
     * covers it.
     */
    private void setFragmentActive(boolean toActive) {
        if (pagerAdapter != null && pagerAdapter.getCurrentPage() != null) {
            if (toActive) {
                pagerAdapter.getCurrentPage().reportPageShow();
            } else {
                pagerAdapter.getCurrentPage().reportPageHide();
            }
        }
    }

    public boolean isListShowing() {
        return videoList2ndView != null && videoList2ndView.getVisibility() == View.VISIBLE;
    }
}
