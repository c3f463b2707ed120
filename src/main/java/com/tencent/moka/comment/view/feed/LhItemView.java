/*
 * Shows a video feed item: an author header, a poster sized to the screen width by the stream
 * ratio, a comment count, optional tags and a play button. A tap on play sets playClicked and
 * builds a PlayRequest from the item's ONALHFeedItem for the ViewPlayController. canPlay lets the
 * controller start playback only after such a tap on the current item. Binding a different row
 * clears that flag, while rebinding the same row keeps it. playVideo uses the controller directly,
 * so setViewPlayController must have run before a play tap.
 */
package com.tencent.moka.comment.view.feed;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.moka.R;
import com.tencent.moka.comment.item.FeedCommentItem;
import com.tencent.moka.comment.view.component.FeedAuthorHolder;
import com.tencent.moka.player.Player;
import com.tencent.moka.player.UIType;
import com.tencent.moka.player.VideoInfoFactory;
import com.tencent.moka.player.playback.PlaybackNetworkManager;
import com.tencent.moka.player.viewplay.PlayRequest;
import com.tencent.moka.player.viewplay.PlayableView;
import com.tencent.moka.player.viewplay.ViewPlayController;
import com.tencent.moka.protocol.jce.LHFeedDetail;
import com.tencent.moka.protocol.jce.LHMediaInfo;
import com.tencent.moka.protocol.jce.ONALHFeedItem;
import com.tencent.moka.tag.view.FlexTagView;
import com.tencent.moka.utils.AppUIUtils;
import com.tencent.moka.utils.AppUtils;
import com.tencent.moka.utils.TimeTextFormatter;
import com.tencent.qqlive.comment.model.CommentRow;
import com.tencent.qqlive.comment.model.FeedListener;
import com.tencent.qqlive.comment.view.FeedItemView;
import com.tencent.qqlive.imagelib.view.TXImageView;
import com.tencent.qqlive.utils.NetworkState;

public class LhItemView extends RelativeLayout implements
        View.OnClickListener,
        PlayableView,
        FeedItemView {

    private FeedAuthorHolder authorHolder;
    private TXImageView poster;
    private TextView info;
    private View playView;
    private View playNormal;
    private View playMobile;
    private FlexTagView tagView;

    /**
     * The last bound FeedCommentItem; it is null until the first such row arrives, and getData and
     * playVideo read it without a check.
     */
    private FeedCommentItem item;

    /**
     * True once the user has tapped play for the current item; it keeps the play button hidden and
     * lets canPlay succeed.
     */
    private boolean playClicked = false;
    private ViewPlayController viewPlayController;

    public LhItemView(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        inflate(context, R.layout.feed_layout_item_lh_item, this);
        authorHolder = new FeedAuthorHolder(
                this,
                R.id.feed_lh_item_head,
                R.id.feed_lh_item_name,
                R.id.feed_lh_item_desc,
                R.id.feed_lh_item_content);
        poster = (TXImageView) findViewById(R.id.feed_lh_item_poster);
        info = (TextView) findViewById(R.id.feed_lh_item_info);
        playView = findViewById(R.id.feed_lh_item_play);
        playView.setOnClickListener(this);
        playNormal = findViewById(R.id.feed_lh_item_play_normal);
        playMobile = findViewById(R.id.feed_lh_item_play_mobile);
        tagView = (FlexTagView) findViewById(R.id.flex_tag_view_video);
    }

    @Override
    public void setData(CommentRow row) {
        // Rows that are not FeedCommentItem are ignored entirely.
        if (row instanceof FeedCommentItem) {
            // A reference comparison: rebinding the same item keeps the play state, and any other
            // item starts with the button shown again.
            if (row != item) {
                playClicked = false;
            }
            item = (FeedCommentItem) row;
            bind(item);
        }
    }

    private void bind(FeedCommentItem item) {
        authorHolder.bind(item);
        // The item's value must be an ONALHFeedItem whose feed is non-null, because loadPoster and
        // updateCommentCount read feed fields without checks.
        ONALHFeedItem value = (ONALHFeedItem) item.getValue();
        LHFeedDetail feed = value.feed;
        loadPoster(feed);
        updateCommentCount(feed);
        updatePlayButton();
        updateTags(feed);
    }

    private void loadPoster(LHFeedDetail feed) {
        // Only the first video info is used for the poster and its size.
        if (feed.medias != null && !AppUtils.isEmpty(feed.medias.vidInfos)) {
            LHMediaInfo info = feed.medias.vidInfos.get(0);

            // 调整Poster大小
            ViewGroup.LayoutParams layoutParams = poster.getLayoutParams();
            if (layoutParams != null) {
                int width = AppUIUtils.getScreenWidth();
                // A non-positive stream ratio falls back to 16:9; a width of 1080 then gives 1080
                // / 1.777…, which is 607.5 and truncates to 607.
                float ratio = info.streamRatio > 0 ? info.streamRatio : 16f / 9;
                int height = (int) (width / ratio);
                // The layout params are reapplied only when the size changed, which avoids a
                // relayout on every bind.
                if (width != layoutParams.width || height != layoutParams.height) {
                    layoutParams.width = width;
                    layoutParams.height = height;
                    poster.setLayoutParams(layoutParams);
                }
            }

            poster.setImageUrl(info.pic, R.drawable.pic_bkd_default);
        } else {
            // Without media, the poster shows only the default placeholder.
            poster.setImageUrl(null, R.drawable.pic_bkd_default);
        }
    }

    private void updateCommentCount(LHFeedDetail feed) {
        // The raw count is shortened by formatCount and then placed into the feed_comment_count
        // template.
        String countText = TimeTextFormatter.formatCount(feed.commentCount);
        info.setText(AppUtils.getFormattedString(R.string.feed_comment_count, countText));
    }

    private void updatePlayButton() {
        if (playClicked) {
            // INVISIBLE, not GONE, so the play view keeps its space; info is anchored below it
            // when there are no tags.
            playView.setVisibility(INVISIBLE);
        } else {
            playView.setVisibility(VISIBLE);

            // The network type is checked on each bind, so the icon shown matches the current
            // connection: the mobile icon on a mobile network, the normal icon otherwise.
            boolean isMobile = NetworkState.isMobileNetwork();
            AppUIUtils.setViewVisible(playNormal, !isMobile);
            AppUIUtils.setViewVisible(playMobile, isMobile);
        }
    }

    private void updateTags(LHFeedDetail feed) {
        if (feed != null) {
            RelativeLayout.LayoutParams infoLp = (RelativeLayout.LayoutParams) info.getLayoutParams();
            // addRule with BELOW replaces the previous anchor, so a recycled view switches cleanly
            // between anchoring info below the play view and below the tag view.
            if (AppUtils.isEmpty(feed.tags)) { // 无标签
                tagView.setVisibility(GONE);
                infoLp.addRule(RelativeLayout.BELOW, R.id.feed_lh_item_play);
            } else { // 有标签
                tagView.setVisibility(VISIBLE);
                tagView.setTagList(2, feed.tags);
                infoLp.addRule(RelativeLayout.BELOW, R.id.flex_tag_view_video);
            }
        }
    }

    @Override
    public void setFeedOperator(FeedListener listener) {
        // Only the author header receives the feed operator; the view itself keeps no listener.
        authorHolder.setFeedOperator(listener);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.feed_lh_item_play:
                // The flag is set before the load, so a later canPlay query from the controller
                // can succeed for this item.
                playClicked = true;
                if (NetworkState.isMobileNetwork()) {
                    // On a mobile network a tip is shown, but playback is still requested right
                    // away.
                    PlaybackNetworkManager.getInstance().showNetworkTip();
                }
                playVideo();
                break;
        }
    }

    @Override
    public void setPlayer2(Player player) {
        // Once a player is attached, the play button is hidden; the player itself is not kept by
        // this view.
        playView.setVisibility(View.INVISIBLE);
    }

    @Override
    public void releasePlayer() {
    }

    @Override
    public void setViewPlayController(ViewPlayController viewPlayController) {
        this.viewPlayController = viewPlayController;
    }

    @Override
    public boolean canPlay() {
        // playVideo runs only after the other three checks pass, so a canPlay query issues a load
        // request, and its result says whether the controller accepted it.
        return item != null && viewPlayController != null && playClicked && playVideo();
    }

    /**
     * Returns false when the item has no value or VideoInfoFactory cannot convert it; otherwise
     * returns the controller's answer for a Feed-type request starting at offset 0.
     */
    private boolean playVideo() {
        ONALHFeedItem value = (ONALHFeedItem) item.getValue();
        if (value != null) {
            Player player = VideoInfoFactory.convert(value);
            if (player != null) {
                PlayRequest request = PlayRequest.builder()
                        .player(player)
                        .uiType(UIType.Feed)
                        .data(value)
                        .offset(0)
                        .build();
                return viewPlayController.loadVideo(request);
            }
        }
        return false;
    }

    @Override
    public Object getData() {
        return item.getValue();
    }

    @Override
    public View getPlayerReferenceView() {
        // The poster is the view the player uses as its reference for placement.
        return poster;
    }
}
