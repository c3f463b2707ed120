/*
 * Shows one search-result poster (image, mark labels and up to three HTML text lines) plus an
 * optional row or column of episode buttons built from ONASearchPoster.videoList. setData binds
 * the poster, and it binds the episodes once per new data object. A tap either starts playback
 * through PlayHistory (for StorySelect URLs or the poster's own vid) or opens the action URL
 * through ActionManager, then reports the click. The view listens to PlayHistory so the selection
 * highlight follows whatever vid starts playing. While attached, it also takes MoveBottomEvent
 * from EventBus to scroll itself into view within the RecyclerView found on the last tap.
 * selectedView, selectedVid and the reused playInfo are shared by all these paths.
 */
package com.tencent.moka.onaview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.moka.R;
import com.tencent.moka.action.ActionListener;
import com.tencent.moka.action.ActionManager;
import com.tencent.moka.gesture.PlayHistory;
import com.tencent.moka.player.events.MoveBottomEvent;
import com.tencent.moka.protocol.jce.Action;
import com.tencent.moka.protocol.jce.DebugInfo;
import com.tencent.moka.protocol.jce.ONASearchPoster;
import com.tencent.moka.protocol.jce.Poster;
import com.tencent.moka.protocol.jce.UIStyle;
import com.tencent.moka.protocol.jce.VideoItemData;
import com.tencent.moka.utils.AppUIUtils;
import com.tencent.moka.utils.ColorUtils;
import com.tencent.moka.utils.MokaLog;
import com.tencent.moka.utils.toast.ToastUtils;
import com.tencent.moka.report.EventReporter;
import com.tencent.moka.view.RoundRectTextView;
import com.tencent.moka.view.mark.MarkLabelView;
import com.tencent.qqlive.imagelib.view.TXImageView;
import com.tencent.qqlive.exposure.ExposureReporter;
import com.tencent.qqlive.report.AKeyValue;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.util.ArrayList;
import java.util.Map;

/**
 * 搜索结果poster ona
 */
public class OnaSearchPosterView extends ConstraintLayout implements View.OnClickListener, PlayHistory.HistoryListener,
        ConfigurableView {
    /**
     * bindVerticalEpisodes sets this to false and bindHorizontalEpisodes sets it to true.
     * highlightPlaying reads it to pick which layout to scan and whether to take each entry's vid
     * from its field or from its action.
     */
    boolean isHorizontalLayout;
    private TXImageView posterImage;
    private MarkLabelView markLabelView;
    private TextView firstLineText, secondLineText, thirdLineText;
    private LinearLayout horizontalEpisodeLayout, verticalEpisodeLayout;
    private View posterLayout, divLine, selectedBorder;
    /**
     * The episode view currently drawn as selected. Any code that selects a new one first resets
     * this one to the plain ce4 background.
     */
    private View selectedView;
    private ONASearchPoster searchPoster;
    /**
     * Vid of the last tapped or playing entry. onPlayStart compares the newly playing vid against
     * it to decide whether to clear the old highlight.
     */
    private String selectedVid;
    /**
     * Only findRecyclerParent sets this, and only on a tap, so scroll requests before the first
     * tap do nothing.
     */
    private RecyclerView recyclerView;
    /**
     * One HistoryItem reused for every playback request from this view; each start overwrites its
     * vid, poster and title.
     */
    private PlayHistory.HistoryItem playInfo = new PlayHistory.HistoryItem();
    /**
     * Makes bindEpisodes build the episode buttons only once per data object; setData clears it
     * when new data arrives.
     */
    private boolean episodesBound = false;

    public OnaSearchPosterView(Context context) {
        super(context);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.layout_ona_search_poster_view, this);
        posterLayout = findViewById(R.id.poster_layout);
        posterImage = (TXImageView) findViewById(R.id.poster_img);
        selectedBorder = findViewById(R.id.selected_border);
        markLabelView = (MarkLabelView) findViewById(R.id.mark_label_img);
        firstLineText = (TextView) findViewById(R.id.poster_line_1);
        secondLineText = (TextView) findViewById(R.id.poster_line_2);
        thirdLineText = (TextView) findViewById(R.id.poster_line_3);
        posterImage.setImageShape(TXImageView.TXImageShape.ROUND_CORNER);
        posterImage.setCornersRadius(AppUIUtils.getDimensionPixelSizeRes(R.dimen.d04));
        horizontalEpisodeLayout = (LinearLayout) findViewById(R.id.horizontal_episode_layout);
        verticalEpisodeLayout = (LinearLayout) findViewById(R.id.vertical_episode_layout);
        divLine = findViewById(R.id.div_line);
        // Registered at construction, so play-start callbacks arrive whether or not the view is
        // attached, unlike the EventBus subscription, which follows attach and detach.
        PlayHistory.addListener(this);
    }

    @Subscribe
    public void onMoveBottom(final MoveBottomEvent event) {
        MokaLog.debug("kesson", "onMoveBottom getMoveDistance=" + event.getMoveDistance() + " getAnimationDuration="
                + event.getAnimationDuration());
        // A zero distance means nothing moved, so no scroll is scheduled. The runnable waits for
        // the event's animation duration, so scrolling starts after the move has finished
        // animating.
        if (event.getMoveDistance() != 0) {
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Acts only for the poster whose action is the one now playing. A view with no
                    // parent scrolls the list by the raw event distance; an attached view measures
                    // its own position instead.
                    if (recyclerView != null && PlayHistory.isPlayingAction(searchPoster.action)) {
                        if (OnaSearchPosterView.this.getParent() == null) {
                            recyclerView.smoothScrollBy(0, event.getMoveDistance());
                        } else {
                            scrollParentIntoView();
                        }
                    }
                }
            }, event.getAnimationDuration());
        }
    }

    /**
     * Both checks use parent coordinates. If the view's bottom is below the list's bottom, it
     * scrolls down by the overhang; for example, bottom 1900 against list bottom 1800 scrolls
     * 100px. Otherwise, if the top is cut off (negative) and the bottom is not exactly at the
     * list's padded bottom, it scrolls by the negative top, moving the view down. The parent is
     * cast to RecyclerView, so this expects to be attached to one.
     */
    private void scrollParentIntoView() {
        if (recyclerView != null) {
            if (this.getBottom() > ((RecyclerView) this.getParent()).getBottom()) {
                recyclerView.smoothScrollBy(0, this.getBottom() - ((RecyclerView) this.getParent()).getBottom());
            } else if (getBottom() != ((RecyclerView) this.getParent()).getBottom() -
                    ((RecyclerView) this.getParent()).getPaddingBottom() && getTop() < 0) {
                recyclerView.smoothScrollBy(0, getTop());
            }
        }
    }

    @Override
    public void setOnActionListener(ActionListener actionListener) {

    }

    @Override
    public void setData(Object data) {
        // The identity check skips rebinding when the same data object is set again, so the
        // episode buttons and highlights are not rebuilt.
        if (data != null && data instanceof ONASearchPoster && this.searchPoster != data) {
            searchPoster = (ONASearchPoster) data;
            episodesBound = false;
            posterImage.setImageUrl(searchPoster.poster.imageUrl, R.drawable.head_img_placeholder);
            markLabelView.setTypeface(AppUIUtils.getFontLight());
            markLabelView.setLabelAttr(searchPoster.poster.markLabelList);
            firstLineText.setText(Html.fromHtml(searchPoster.poster.firstLine));
            if (!TextUtils.isEmpty(searchPoster.poster.secondLine)) {
                secondLineText.setVisibility(VISIBLE);
                secondLineText.setText(Html.fromHtml(searchPoster.poster.secondLine));
            } else {
                secondLineText.setVisibility(GONE);
            }
            // With a third line, the first line is limited to one line; without it, the first line
            // may use two.
            if (!TextUtils.isEmpty(searchPoster.poster.thirdLine)) {
                firstLineText.setMaxLines(1);
                thirdLineText.setVisibility(VISIBLE);
                thirdLineText.setText(Html.fromHtml(searchPoster.poster.thirdLine));
            } else {
                firstLineText.setMaxLines(2);
                thirdLineText.setVisibility(GONE);
            }
            // Rebound on every new data object; the handler decides at tap time which path to take
            // from the episode layouts' visibility.
            bindPosterClickListener();
            bindEpisodes();
        }
    }

    private void findRecyclerParent() {
        if (getParent() instanceof RecyclerView) {
            recyclerView = (RecyclerView) getParent();
            scrollParentIntoView();
        }
    }

    /**
     * A poster tap acts as a tap on the first episode button whenever either episode layout is
     * visible. Only when no episodes are shown does it play the poster's own action.
     */
    private void bindPosterClickListener() {
        posterLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                findRecyclerParent();
                if (horizontalEpisodeLayout.getVisibility() == VISIBLE) {
                    horizontalEpisodeLayout.getChildAt(0).performClick();
                } else if (verticalEpisodeLayout.getVisibility() == VISIBLE) {
                    verticalEpisodeLayout.getChildAt(0).performClick();
                } else {
                    playPosterAction();
                }
            }
        });
    }

    private void bindEpisodes() {
        if (!episodesBound) {
            episodesBound = true;
            // A null or empty videoList hides both layouts and the divider. Otherwise uiType 0
            // builds the vertical list and 2 the horizontal row. Any other uiType shows the
            // divider and leaves both layouts as they were.
            if (searchPoster.videoList != null && searchPoster.videoList.size() > 0) {
                divLine.setVisibility(VISIBLE);
                switch (searchPoster.uiType) {
                    case 0:
                        bindVerticalEpisodes();
                        break;
                    case 2:
                        bindHorizontalEpisodes();
                        break;
                    default:
                        break;
                }
            } else {
                horizontalEpisodeLayout.setVisibility(GONE);
                verticalEpisodeLayout.setVisibility(GONE);
                divLine.setVisibility(GONE);
            }
        }
    }

    /**
     * Each entry becomes a full-width button d48 tall with w8 margins on all sides. Vertical
     * entries get their vid from the action through PlayHistory.getVidFromAction, not from the vid
     * field.
     */
    private void bindVerticalEpisodes() {
        isHorizontalLayout = false;
        horizontalEpisodeLayout.setVisibility(GONE);
        verticalEpisodeLayout.setVisibility(VISIBLE);
        verticalEpisodeLayout.removeAllViews();
        boolean hasMoreBtn = false;
        for (final VideoItemData data : searchPoster.videoList) {
            final RoundRectTextView episodeView = createEpisodeView(data);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams
                    .MATCH_PARENT, AppUIUtils.getDimensionPixelSizeRes(R.dimen.d48));
            int margin = AppUIUtils.getDimensionPixelSizeRes(R.dimen.w8);
            layoutParams.bottomMargin = margin;
            layoutParams.rightMargin = margin;
            layoutParams.topMargin = margin;
            layoutParams.leftMargin = margin;
            layoutParams.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
            episodeView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
            episodeView.setPadding(AppUIUtils.getDimensionPixelSizeRes(R.dimen.w32), 0, AppUIUtils
                    .getDimensionPixelSizeRes(R.dimen.w24), 0);
            String vid = PlayHistory.getVidFromAction(data.action);
            if (vid != null) {
                highlightIfSelected(vid, episodeView);
            }
            applyPayState(data, episodeView);
            // An entry whose first line equals this exact label is restyled as the more-entry:
            // bold, centered, transparent and moved up 8dp by a negative top padding. It still
            // keeps the click handler from createEpisodeView.
            if (data.poster.firstLine.equals("查看更多")) {
                episodeView.setTextColor(ColorUtils.getColorRes(R.color.c5));
                episodeView.setTypeface(Typeface.DEFAULT_BOLD);
                episodeView.setBackgroundColor(Color.TRANSPARENT);
                episodeView.setPadding(0, AppUIUtils.dpToPx(-8), 0, 0);
                episodeView.setGravity(Gravity.CENTER);
                hasMoreBtn = true;
            }
            verticalEpisodeLayout.addView(episodeView, layoutParams);
        }

        // If a more-entry exists, the list's bottom margin is -4dp, pulling the space below up;
        // otherwise it is 4dp. The divider is shown only when a more-entry exists, which overrides
        // what bindEpisodes set.
        MarginLayoutParams marginLayoutParams = (MarginLayoutParams) verticalEpisodeLayout.getLayoutParams();
        marginLayoutParams.bottomMargin = AppUIUtils.dpToPx(hasMoreBtn ? -4 : 4);
        divLine.setVisibility(hasMoreBtn ? VISIBLE : GONE);

    }

    private void bindHorizontalEpisodes() {
        isHorizontalLayout = true;
        horizontalEpisodeLayout.setVisibility(VISIBLE);
        horizontalEpisodeLayout.removeAllViews();
        verticalEpisodeLayout.setVisibility(GONE);
        // Spacing so that six 48dp cells fit between w32 insets on both sides. The leftover width
        // is split into five gaps, and each cell takes half a gap on each side. For example, with
        // a 1080px screen, w32 = 48px and dpToPx(48) = 144px: (1080 - 96 - 864) / 5 / 2 = 12px.
        // Integer division drops any remainder.
        int margin = (AppUIUtils.getScreenWidth() - AppUIUtils.getDimensionPixelSizeRes(R.dimen.w32) * 2 -
                AppUIUtils.dpToPx(48) * 6) / 5 / 2;
        for (final VideoItemData data : searchPoster.videoList) {
            RoundRectTextView episodeView = createEpisodeView(data);
            // Horizontal entries are matched by their vid field directly, unlike vertical ones.
            highlightIfSelected(data.vid, episodeView);
            applyPayState(data, episodeView);

            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(AppUIUtils.getDimensionPixelSizeRes
                    (R.dimen.d48), AppUIUtils.getDimensionPixelSizeRes(R.dimen.d48));
            layoutParams.bottomMargin = margin;
            layoutParams.rightMargin = margin;
            layoutParams.topMargin = margin;
            layoutParams.leftMargin = margin;
            layoutParams.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
            horizontalEpisodeLayout.addView(episodeView, layoutParams);
        }

        // Negative side and bottom margins cancel the outer half-gaps so the row lines up with the
        // w32 insets. The top margin is 16dp minus the half-gap, so the cells sit 16dp below what
        // is above them. Bottom padding h32 adds room under the row.
        LinearLayout.LayoutParams marginLayoutParams = (LinearLayout.LayoutParams) horizontalEpisodeLayout
                .getLayoutParams();

        marginLayoutParams.topMargin = AppUIUtils.dpToPx(16) - margin;
        marginLayoutParams.bottomMargin = -margin;
        marginLayoutParams.rightMargin = -margin;
        marginLayoutParams.leftMargin = -margin;
        horizontalEpisodeLayout.setPadding(horizontalEpisodeLayout.getPaddingLeft(), horizontalEpisodeLayout
                        .getPaddingTop(), horizontalEpisodeLayout.getPaddingRight(),
                AppUIUtils.getDimensionPixelSizeRes(R.dimen.h32));
        horizontalEpisodeLayout.setLayoutParams(marginLayoutParams);
    }

    @Override
    public void onFinishTemporaryDetach() {
        super.onFinishTemporaryDetach();
    }

    /**
     * Compares against PlayHistory's current item, so rebuilding the buttons while an episode
     * plays keeps that episode highlighted. vid must not be null here.
     */
    private void highlightIfSelected(final String vid, final RoundRectTextView episodeView) {
        if (PlayHistory.getCurrentItem() != null && vid.equals(PlayHistory.getCurrentItem().vid)) {
            episodeView.setBackgroundResource(R.drawable.material_item_selected_bg);
            selectedView = episodeView;
        } else {
            episodeView.setBackgroundResource(R.color.ce4);
        }
    }

    /**
     * Must run after createEpisodeView. For a nonzero payStatus it greys the text and replaces the
     * play handler with one that only shows a toast, so such entries cannot start playback from
     * here.
     */
    private void applyPayState(VideoItemData data, RoundRectTextView episodeView) {
        if (data.payStatus != 0) {
            episodeView.setTextColor(ColorUtils.getColorRes(R.color.color_disable));
            episodeView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    ToastUtils.showToast(getContext().getString(R.string.edit_not_support_for_pay_vid));
                }
            });
        }
    }

    /**
     * Returns true for any action whose URL path is StorySelect, even when no playback starts, and
     * the caller then skips opening the URL. Playback starts only when the URL's vid param is
     * non-empty and differs from the vid now playing. Before handing the given poster object to
     * PlayHistory, it writes searchPoster.action into it.
     */
    private boolean handleStoryAction(Action action, Poster poster) {
        boolean ret = false;
        if (action != null && !TextUtils.isEmpty
                (action.url) && ActionManager.getPathFromUrl(action.url).equals("StorySelect")) {
            ret = true;
            selectedVid = ActionManager.getParamsFromUrl(action.url).get("vid");
            if (!TextUtils.isEmpty(selectedVid) && (PlayHistory.getCurrentItem() == null || !selectedVid.equals
                    (PlayHistory.getCurrentItem().vid))) {
                playInfo.vid = selectedVid;
                playInfo.poster = poster;
                playInfo.poster.action = searchPoster.action;
                playInfo.title = poster.firstLine;
                PlayHistory.startPlayback(playInfo, 0);
            }
        }
        return ret;

    }

    private RoundRectTextView createEpisodeView(final VideoItemData data) {
        final RoundRectTextView episodeView = new RoundRectTextView(getContext());
        episodeView.setRadius(
                AppUIUtils.getDimensionPixelSizeRes(R.dimen.d06));
        episodeView.setTextColor(ColorUtils.getColorRes(R.color.c4));
        episodeView.setMaxLines(1);
        episodeView.setEllipsize(TextUtils.TruncateAt.END);
        episodeView.setText(Html.fromHtml(data.poster.firstLine));
        episodeView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        episodeView.setGravity(Gravity.CENTER);
        episodeView.setBackgroundColor(ColorUtils.getColorRes(R.color.ce4));
        // The handler runs in this order. First it finds the RecyclerView so later
        // MoveBottomEvents can scroll, then it starts playback or opens the URL. It stops there
        // for the more_btn vid, so that entry never becomes the selection. Any other entry moves
        // the highlight to itself and reports the click.
        episodeView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                findRecyclerParent();
                if (!handleStoryAction(data.action, data.poster)) {
                    ActionManager.openUrl(data.action.url, getContext());
                }
                if (data.vid.equals("more_btn")) {
                    return;
                }
                if (selectedView != null) {
                    selectedView.setBackgroundResource(R.color.ce4);
                }
                selectedView = episodeView;
                selectedVid = data.vid;
                episodeView.setBackgroundResource(R.drawable.material_item_selected_bg);
                reportActionClick();
            }
        });
        return episodeView;
    }

    @Override
    public int getReportId() {
        // Derived from the data object, so every view bound to the same ONASearchPoster reports
        // under one id.
        return ExposureReporter.hashOf(searchPoster);
    }

    @Override
    public boolean shouldTraverseChildren() {
        return false;
    }

    @Override
    public void onExposed() {

    }

    @Override
    public void onAfterExpose() {

    }

    @Override
    public ArrayList<AKeyValue> getExposureReportData() {
        // Returns one pair, the poster action's report key and params. Returns null when the data,
        // its poster or the poster's action is missing.
        if (searchPoster != null && searchPoster.poster != null && searchPoster.poster.action != null) {
            ArrayList<AKeyValue> keyValues = new ArrayList<>(1);
            keyValues.add(new AKeyValue(searchPoster.poster.action.reportKey, searchPoster.poster.action.reportParams));
            return keyValues;
        }
        return null;
    }

    public void setDebugInfo(DebugInfo debugInfo) {

    }

    public ArrayList<Action> getActionList() {
        return null;
    }

    public void setThemeStyle(UIStyle uiStyle) {

    }

    @Override
    public void setConfig(Map<String, String> config) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.poster_img:
            case R.id.poster_line_1:
            case R.id.poster_line_2:
            case R.id.poster_line_3: {
                playPosterAction();
            }
            break;
        }
    }

    /**
     * Runs only when both episode layouts are gone (no episode buttons) and the poster and row
     * action exist. The vid comes from the action URL's vid param. Playback starts only if that
     * vid differs from what is playing; then the selected border is shown and the click is
     * reported.
     */
    private void playPosterAction() {
        if (horizontalEpisodeLayout.getVisibility() == GONE && verticalEpisodeLayout.getVisibility() == GONE &&
                searchPoster != null &&
                searchPoster.poster != null && searchPoster.action != null) {
            selectedVid = ActionManager.getUrlParam(searchPoster.action.url, "vid");
            if (!TextUtils.isEmpty(selectedVid) && (PlayHistory.getCurrentItem() == null || !selectedVid.equals
                    (PlayHistory.getCurrentItem().vid))) {
                playInfo.vid = selectedVid;
                playInfo.poster = searchPoster.poster;
                playInfo.poster.action = searchPoster.action;
                playInfo.title = searchPoster.poster.firstLine;
                PlayHistory.startPlayback(playInfo, 0);
                selectedBorder.setVisibility(VISIBLE);
                reportActionClick();
            }
        }
    }

    private void reportActionClick() {
        // Every click reports the row-level action's report key and params, whichever episode was
        // tapped.
        if (searchPoster != null && searchPoster.action != null) {
            EventReporter.trackEventWithParams("videoeditor_action_click", "reportKey", searchPoster.action.reportKey,
                    "reportParams", searchPoster.action.reportParams);
        }
    }

    @Override
    public void onPlayStart(PlayHistory.HistoryItem historyItem, int oldPlayType) {
        // When something other than this view's selection starts playing, the old highlight and
        // the poster border are cleared. Then any entry here that matches the new vid is
        // highlighted.
        if (historyItem != null && !TextUtils.equals(historyItem.vid, selectedVid)) {
            if (selectedView != null) {
                selectedView.setBackgroundResource(R.color.ce4);
            }
            selectedBorder.setVisibility(GONE);
        }
        if (historyItem != null && !TextUtils.isEmpty(historyItem.vid)) {
            highlightPlaying(historyItem);
        }

    }

    /**
     * Walks videoList by index and treats child i of the active layout as built from entry i,
     * since the bind methods add one child per entry in order. A missing child is skipped.
     * Matching entries get the selected background, and the others return to ce4. The exception is
     * the last vertical entry, which is left as it is, so a transparent more-entry keeps its look.
     */
    private void highlightPlaying(PlayHistory.HistoryItem historyItem) {
        String vid = historyItem.vid;
        if (searchPoster == null || searchPoster.videoList == null) {
            return;
        }
        for (int i = 0; i < searchPoster.videoList.size(); i++) {
            View tempView;
            if (isHorizontalLayout) {
                tempView = horizontalEpisodeLayout.getChildAt(i);
            } else {
                tempView = verticalEpisodeLayout.getChildAt(i);
            }
            if (tempView == null) {
                continue;
            }
            String tmpVid;
            if (isHorizontalLayout) {
                tmpVid = searchPoster.videoList.get(i).vid;
            } else {
                tmpVid = PlayHistory.getVidFromAction(searchPoster.videoList.get(i).action);
            }
            if (tmpVid != null && tmpVid.equals(vid)) {
                selectedView = tempView;
                selectedVid = vid;
                selectedView.setBackgroundResource(R.drawable.video_item_bg_selected);
            } else if (i != searchPoster.videoList.size() - 1 || isHorizontalLayout) {
                tempView.setBackgroundResource(R.color.ce4);
            }
        }
    }

    @Override
    public void onPlayingChanged(boolean paused) {

    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Subscribing only while attached means MoveBottomEvents reach this view only while it is
        // attached to a window; onDetachedFromWindow unregisters it.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        EventBus.getDefault().unregister(this);
    }
}
