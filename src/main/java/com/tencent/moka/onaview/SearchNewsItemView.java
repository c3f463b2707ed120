/*
 * Renders one news search result as a rounded poster with up to three text lines and a highlight
 * border for the playing item, and starts playback of its video when tapped. setData binds an
 * ONANewsItem, registers the view with PlayHistory so onPlayStart can refresh the border, and
 * sends clicks on the poster, each line and the whole view to onClick. onClick records the parent
 * RecyclerView, scrolls this row into view, reads the "vid" parameter from the item's action URL
 * and starts playback unless that vid is already the current item. While attached to a window the
 * view is subscribed on the default EventBus, where a MoveBottomEvent later scrolls the recycler
 * so the playing row stays visible.
 */
package com.tencent.moka.onaview;

import android.content.Context;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.tencent.moka.R;
import com.tencent.moka.action.ActionListener;
import com.tencent.moka.action.ActionManager;
import com.tencent.moka.gesture.PlayHistory;
import com.tencent.moka.player.events.MoveBottomEvent;
import com.tencent.moka.protocol.jce.Action;
import com.tencent.moka.protocol.jce.DebugInfo;
import com.tencent.moka.protocol.jce.ONANewsItem;
import com.tencent.moka.protocol.jce.UIStyle;
import com.tencent.moka.report.EventReporter;
import com.tencent.moka.utils.AppUIUtils;
import com.tencent.moka.utils.MokaLog;
import com.tencent.moka.view.mark.MarkLabelView;
import com.tencent.qqlive.exposure.ExposureReporter;
import com.tencent.qqlive.imagelib.view.TXImageView;
import com.tencent.qqlive.report.AKeyValue;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class SearchNewsItemView extends ConstraintLayout implements View.OnClickListener, PlayHistory.HistoryListener, ConfigurableView {

    private ONANewsItem newsItem;

    private View selectedBorder;
    private MarkLabelView markLabelView;
    private TXImageView posterImage;
    private TextView posterLine1;
    private TextView posterLine2;
    private TextView posterLine3;

    /**
     * Video id read from the action URL on the last click that carried one.
     */
    private String vid;
    /**
     * Created lazily on the first click and reused, overwritten by each later click that starts
     * playback.
     */
    private PlayHistory.HistoryItem historyItem;
    /**
     * Assigned only in onClick from the parent; while it is still null, onMoveBottom and
     * scrollParentIntoView do nothing.
     */
    private RecyclerView recyclerView;

    public SearchNewsItemView(Context context) {
        super(context);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.layout_ona_search_news_item_view, this);
        posterImage = (TXImageView) findViewById(R.id.poster_img);
        selectedBorder = findViewById(R.id.selected_border);
        markLabelView = (MarkLabelView) findViewById(R.id.mark_label_img);
        posterLine1 = (TextView) findViewById(R.id.poster_line_1);
        posterLine2 = (TextView) findViewById(R.id.poster_line_2);
        posterLine3 = (TextView) findViewById(R.id.poster_line_3);
        posterImage.setImageShape(TXImageView.TXImageShape.ROUND_CORNER);
        posterImage.setCornersRadius(AppUIUtils.getDimensionPixelSizeRes(R.dimen.d04));
    }

    @Override
    public void setOnActionListener(ActionListener actionListener) {

    }

    @Override
    public void setData(Object data) {
        if (data != null && data instanceof ONANewsItem && data != newsItem) {
            newsItem = (ONANewsItem) data;
            posterImage.setImageUrl(newsItem.poster.imageUrl, R.drawable.head_img_placeholder);
            markLabelView.setTypeface(AppUIUtils.getFontLight());
            markLabelView.setLabelAttr(newsItem.poster.markLabelList);
            posterLine1.setText(Html.fromHtml(newsItem.poster.firstLine));
            // The second line is shown only when non-empty; Html.fromHtml renders any markup in
            // the text.
            if (!TextUtils.isEmpty(newsItem.poster.secondLine)) {
                posterLine2.setVisibility(VISIBLE);
                posterLine2.setText(Html.fromHtml(newsItem.poster.secondLine));
            } else {
                posterLine2.setVisibility(GONE);
            }
            // A third line caps the first line at one line to make room; without it the first line
            // may wrap to two and the third view is hidden.
            if (!TextUtils.isEmpty(newsItem.poster.thirdLine)) {
                posterLine1.setMaxLines(1);
                posterLine3.setVisibility(VISIBLE);
                posterLine3.setText(Html.fromHtml(newsItem.poster.thirdLine));
            } else {
                posterLine1.setMaxLines(2);
                posterLine3.setVisibility(GONE);
            }
            posterImage.setOnClickListener(this);
            posterLine1.setOnClickListener(this);
            posterLine2.setOnClickListener(this);
            posterLine3.setOnClickListener(this);
            // The border is visible only while PlayHistory reports this item's action as the one
            // playing.
            updateSelectedBorder();
            // Subscribes to play callbacks so onPlayStart can refresh the border whenever any
            // playback begins.
            PlayHistory.addListener(this);
            setOnClickListener(this);
        }
    }

    private void updateSelectedBorder() {
        if (PlayHistory.isPlayingAction(newsItem.action)) {
            selectedBorder.setVisibility(VISIBLE);
        } else {
            selectedBorder.setVisibility(GONE);
        }
    }

    @Subscribe
    public void onMoveBottom(final MoveBottomEvent event) {
        MokaLog.debug("kesson", "onMoveBottom getMoveDistance=" + event.getMoveDistance() + " getAnimationDuration=" + event.getAnimationDuration());
        // A zero distance means nothing moved, so no scroll is scheduled.
        if (event.getMoveDistance() == 0) {
            return;
        }

        // Delayed by the event's animation duration so the scroll starts once that movement has
        // run.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                // Only the row whose action is playing reacts, and only after a click has recorded
                // the recycler.
                if (recyclerView != null && PlayHistory.isPlayingAction(newsItem.action)) {
                    // With no parent the row cannot be aligned, so the recycler scrolls by the
                    // full move distance; otherwise the row is brought into view.
                    if (getParent() == null) {
                        recyclerView.smoothScrollBy(0, event.getMoveDistance());
                    } else {
                        scrollParentIntoView();
                    }
                }
            }
        }, event.getAnimationDuration());
    }

    @Override
    public void onPlayStart(PlayHistory.HistoryItem item, int position) {
        // Rechecks on every playback start so this border appears or disappears as the playing
        // item changes.
        updateSelectedBorder();
    }

    @Override
    public void onPlayingChanged(boolean isPlaying) {

    }

    @Override
    public int getReportId() {
        return ExposureReporter.hashOf(newsItem);
    }

    @Override
    public ArrayList<AKeyValue> getExposureReportData() {
        ArrayList<AKeyValue> keyValues = null;
        // Reads report data from the poster's action, not newsItem.action; null unless item,
        // poster and poster action all exist.
        if (newsItem != null && newsItem.poster != null && newsItem.poster.action != null) {
            keyValues = new ArrayList<>(1);
            keyValues.add(new AKeyValue(newsItem.poster.action.reportKey, newsItem.poster.action.reportParams));
        }
        return keyValues;
    }

    @Override
    public boolean shouldTraverseChildren() {
        return false;
    }

    @Override
    public void onAfterExpose() {

    }


    @Override
    public void onExposed() {

    }

    public void setDebugInfo(DebugInfo debugInfo) {

    }

    public ArrayList<Action> getActionList() {
        return null;
    }

    public void setThemeStyle(UIStyle style) {

    }

    @Override
    public void setConfig(Map<String, String> config) {

    }

    /**
     * Brings this row fully into the parent list. If the row's bottom lies below the parent's
     * bottom it scrolls by the difference, e.g. bottom 1300 against 1200 scrolls by 100.
     * Otherwise, when the bottom is not exactly at the parent's bottom minus its bottom padding
     * and the top is negative, it scrolls by the top, e.g. top -40 scrolls by -40 to reveal the
     * hidden part.
     */
    private void scrollParentIntoView() {
        if (recyclerView == null || recyclerView == null) {
            return;
        }

        if (getBottom() > ((RecyclerView) getParent()).getBottom()) {
            recyclerView.smoothScrollBy(0, getBottom() - ((RecyclerView) getParent()).getBottom());
        } else if (getBottom() != ((RecyclerView) getParent()).getBottom() - ((RecyclerView) getParent()).getPaddingBottom()) {
            if (getTop() < 0) {
                recyclerView.smoothScrollBy(0, getTop());
            }
        }
    }

    /**
     * 点击条目时播放对应视频
     */
    @Override
    public void onClick(View view) {
        // Remembers the parent list so later scrolls, including those from onMoveBottom, have a
        // target.
        if (getParent() instanceof RecyclerView) {
            recyclerView = (RecyclerView) getParent();
        }
        // The row is scrolled into view on every click, even when no playback starts.
        scrollParentIntoView();
        if (newsItem != null && newsItem.poster != null && newsItem.action != null) {
            if (historyItem == null) {
                historyItem = new PlayHistory.HistoryItem();
            }
            HashMap<String, String> params = ActionManager.getParamsFromUrl(newsItem.action.url);
            // Only the vid parameter of the action URL selects the video; a URL without it ends
            // the click here.
            if (params != null && params.get("vid") != null) {
                vid = params.get("vid");

                if (!TextUtils.isEmpty(vid)) {
                    // Clicking the item already playing does nothing more; a different vid, or no
                    // current item, starts playback.
                    if (PlayHistory.getCurrentItem() == null || !vid.equals(PlayHistory.getCurrentItem().vid)) {
                        historyItem.vid = vid;
                        historyItem.poster = newsItem.poster;
                        // historyItem.poster is the same object as newsItem.poster, so this also
                        // sets newsItem.poster.action, which getExposureReportData reads.
                        historyItem.poster.action = newsItem.action;
                        historyItem.title = newsItem.poster.firstLine;
                        // Playback starts at position 0.
                        PlayHistory.startPlayback(historyItem, 0);
                        // The click event is reported only when playback was actually started.
                        EventReporter.trackEventWithParams("videoeditor_action_click", "reportKey", newsItem.action.reportKey,
                                "reportParams", newsItem.action.reportParams);
                    }
                }
            }
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registering on attach and unregistering on detach keeps the EventBus subscription tied
        // to the window, so onMoveBottom only runs while the view is attached.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        EventBus.getDefault().unregister(this);
    }
}
