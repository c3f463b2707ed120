/*
 * Renders a feed's tag strip together with its comment, gift and share buttons and their counts.
 * setData stores an OperationData and refreshes the counts and tags. Tags appear either collapsed
 * beside the buttons in a fixed-height row, or expanded across the full width with the button row
 * moved below them. The choice is kept in the feed item's isTagExpand flag, so a rebound view
 * keeps it. Clicks open the comment action, share through FeedActionHelper, or ask the
 * OperationListener to handle a gift and raise the local count when it succeeds.
 */
package com.tencent.moka.view.feedview;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.moka.R;
import com.tencent.moka.action.ActionManager;
import com.tencent.moka.helper.FeedActionHelper;
import com.tencent.moka.protocol.jce.Action;
import com.tencent.moka.protocol.jce.LHTagInfo;
import com.tencent.moka.protocol.jce.ONALHFeedItem;
import com.tencent.moka.protocol.jce.ShareItem;
import com.tencent.moka.tag.view.FlexTagView;
import com.tencent.moka.utils.AppUIUtils;
import com.tencent.moka.utils.AppUtils;
import com.tencent.moka.utils.TimeTextFormatter;
import com.tencent.qqlive.exposure.ExposureItem;
import com.tencent.qqlive.report.AKeyValue;

import java.util.ArrayList;

/**
 * 动态标签+评论+礼物
 */
public class FeedOperationView extends RelativeLayout implements View.OnClickListener, ExposureItem {
    /**
     * Expanded tags may span the screen width less one w32 margin on each side. All three widths
     * are computed once, when the class loads, from the screen width at that time.
     */
    private static final int EXPANDED_TAG_MAX_WIDTH = AppUIUtils.getScreenWidth() - AppUIUtils.getDimensionPixelSizeRes(R.dimen.w32) * 2;
    /**
     * A single collapsed tag shares the row with the buttons, so three w32 margins and five w48
     * slots are taken off its width.
     */
    private static final int SINGLE_TAG_MAX_WIDTH = AppUIUtils.getScreenWidth() - AppUIUtils.getDimensionPixelSizeRes(R.dimen.w32) * 3 - AppUIUtils.getDimensionPixelSizeRes(R.dimen.w48) * 5;
    /**
     * With several collapsed tags the more-tags button also needs room, so one more w48 slot and a
     * w16 gap come off compared with the single-tag width.
     */
    private static final int COLLAPSED_TAG_MAX_WIDTH = AppUIUtils.getScreenWidth() - AppUIUtils.getDimensionPixelSizeRes(R.dimen.w32) * 3 - AppUIUtils.getDimensionPixelSizeRes(R.dimen.w48) * 6 - AppUIUtils.getDimensionPixelSizeRes(R.dimen.w16);

    private Context context;
    private OperationData data;
    private OperationListener operationListener;

    private FlexTagView tagView;
    private ImageView moreTagsButton;
    private RelativeLayout operationLayout;

    private ImageView commentButton;
    private TextView commentCountView;

    private ImageView giftButton;
    private TextView giftCountView;

    public FeedOperationView(Context context) {
        this(context, null);
    }

    public FeedOperationView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FeedOperationView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public void setOperationListener(OperationListener operationListener) {
        this.operationListener = operationListener;
    }

    @Override
    public boolean shouldTraverseChildren() {
        return true;
    }

    @Override
    public int getReportId() {
        return 0;
    }

    @Override
    public ArrayList<AKeyValue> getExposureReportData() {
        return null;
    }

    @Override
    public void onExposed() {
    }

    @Override
    public void onAfterExpose() {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.image_more_tags:
                onMoreTagsClick();
                break;

            case R.id.image_feed_operation_gift:
            case R.id.text_feed_operation_gift_count:
                handleGiftClick(v);
                break;

            case R.id.image_feed_operation_comment:
            case R.id.text_feed_operation_comment_count:
                // The comment action opens whether or not a listener is set, and it opens before
                // the listener is told.
                ActionManager.openAction(data.action, v.getContext());
                if (operationListener != null) {
                    operationListener.onCommentClick(v);
                }
                break;

            case R.id.image_feed_operation_share:
                ArrayList<AKeyValue> params = new ArrayList<>();
                // String.valueOf turns a null id into the text "null" instead of throwing.
                params.add(new AKeyValue("feedId", String.valueOf(data.feedId)));
                params.add(new AKeyValue("feedVid", String.valueOf(data.vid)));
                FeedActionHelper.shareFeed(context, data.shareItem, data.feedId, getShareSource(), params, data.userId);
                break;

            default:
                break;
        }
    }

    private void handleGiftClick(View v) {
        //操作成功后更新数字
        boolean result = operationListener != null && operationListener.onGiftClick(v);
        if (result) {
            addGiftCount(1);
        }
    }

    /**
     * Adds a delta to the current giftCount and clamps the result at zero. For example, a count of
     * 3 with a delta of -5 gives 0. It reads data directly, so setData must have run first.
     */
    public void addGiftCount(long lat) {
        //只刷新本地的展示效果
        setGiftCount(Math.max(0, data.giftCount + lat));
    }

    /**
     * Negative counts become 0. The new value is written into both OperationData and the feed item
     * only when data, feedItem and feed all exist. Otherwise the view is redrawn from the
     * unchanged data.
     */
    public void setGiftCount(long count) {
        long validCount = Math.max(0, count);

        //同步没有刷新的数据源
        if (data != null && data.feedItem != null && data.feedItem.feed != null) {
            data.giftCount = validCount;
            // Writing into the feed item keeps the new count when the same feed item is bound to a
            // view again.
            data.feedItem.feed.gitCount = validCount;
        }

        updateGiftView();
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.view_feed_operation, this);

        this.context = context;

        tagView = (FlexTagView) findViewById(R.id.flex_tag_view_feed);
        moreTagsButton = (ImageView) findViewById(R.id.image_more_tags);
        operationLayout = (RelativeLayout) findViewById(R.id.layout_operation);

        commentButton = (ImageView) findViewById(R.id.image_feed_operation_comment);
        commentCountView = (TextView) findViewById(R.id.text_feed_operation_comment_count);

        giftButton = (ImageView) findViewById(R.id.image_feed_operation_gift);
        giftCountView = (TextView) findViewById(R.id.text_feed_operation_gift_count);

        moreTagsButton.setOnClickListener(this);
        commentButton.setOnClickListener(this);
        commentCountView.setOnClickListener(this);
        giftButton.setOnClickListener(this);
        giftCountView.setOnClickListener(this);
        findViewById(R.id.image_feed_operation_share).setOnClickListener(this);
    }

    public void setData(OperationData data) {
        // Null input is ignored, and the previous binding stays in place.
        if (data == null) {
            return;
        }

        this.data = data;
        updateViews();
    }

    private void updateViews() {
        updateCommentView();
        updateGiftView();
        updateTagView();
    }

    private void updateCommentView() {
        // A positive count switches to the numbered icon and shows the formatted count. A count of
        // zero or less shows the empty icon and hides the text.
        if (data.commentCount > 0) {
            commentButton.setImageResource(R.drawable.icon_feeds_comment_number);
            commentCountView.setVisibility(VISIBLE);
            AppUIUtils.setFontRegular(commentCountView);
            commentCountView.setText(TimeTextFormatter.formatCount(data.commentCount));
        } else {
            commentButton.setImageResource(R.drawable.icon_feeds_comment_empty);
            commentCountView.setVisibility(GONE);
        }
    }

    private void updateGiftView() {
        // This checks data for null because setGiftCount can reach here before setData has stored
        // anything.
        if (data != null && data.giftCount > 0) {
            giftButton.setImageResource(R.drawable.feeds_icon_like_num);
            giftCountView.setVisibility(VISIBLE);
            AppUIUtils.setFontRegular(giftCountView);
            giftCountView.setText(TimeTextFormatter.formatCount(data.giftCount));
        } else {
            giftButton.setImageResource(R.drawable.feeds_icon_like);
            giftCountView.setVisibility(GONE);
        }
    }

    private void updateTagView() {
        // tags must be non-null. feedItem must also be non-null whenever there is at least one
        // tag.
        int tagCount = data.tags.size();

        if (tagCount <= 0) {
            tagView.setVisibility(GONE);
            moreTagsButton.setVisibility(GONE);
            return;
        }

        tagView.setVisibility(VISIBLE);

        //显示模式：1-收起，2-展开
        int mode = 1;
        // The expanded state is read from the feed item rather than from this view, so a recycled
        // view shows each feed in the state the user left it.
        if (data.feedItem.isTagExpand) {
            mode = 2;
        }

        if (mode == 2) {
            applyExpandedLayout();
        } else {
            applyCollapsedLayout(tagCount);
        }

        tagView.setTagList(mode, data.tags);
    }

    /**
     * Lets the row height wrap its content, widens the tag view to the full screen width and
     * places the button layout below the tags. The new LinearLayout.LayoutParams replace this
     * view's own params, so the parent is expected to be a LinearLayout.
     */
    private void applyExpandedLayout() {
        //设置布局
        setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        moreTagsButton.setVisibility(GONE);
        ((LayoutParams) tagView.getLayoutParams()).width = AppUIUtils.getScreenWidth();
        //设置标签组件的最大宽度
        tagView.setItemMaxWidth(EXPANDED_TAG_MAX_WIDTH);
        //操作栏置于标签下方
        ((LayoutParams) operationLayout.getLayoutParams()).addRule(BELOW, R.id.flex_tag_view_feed);
    }

    /**
     * Gives the row a fixed h112 height and lets the tag view wrap its content. One tag hides the
     * more-tags button and uses the wider single-tag width. Two or more tags show the button and
     * use the narrower width.
     */
    private void applyCollapsedLayout(int tagCount) {
        //设置标签组件的最大宽度
        if (tagCount > 1) {
            tagView.setItemMaxWidth(COLLAPSED_TAG_MAX_WIDTH);
            moreTagsButton.setVisibility(VISIBLE);
        } else {
            tagView.setItemMaxWidth(SINGLE_TAG_MAX_WIDTH);
            moreTagsButton.setVisibility(GONE);
        }
        //设置布局
        setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                AppUIUtils.getDimensionPixelSizeRes(R.dimen.h112)));
        // Fresh params also drop the full-screen width set by the expanded layout. addRule(BELOW)
        // with no anchor clears the rule, so the buttons sit beside the tags again.
        tagView.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        //重设操作栏的下方规则
        ((LayoutParams) operationLayout.getLayoutParams()).addRule(BELOW);
    }

    /**
     * Expands the tags in place without a full rebind. It applies the expanded layout, records the
     * state on the feed item, switches the tag view to mode 2, and then waits for the next layout
     * pass.
     */
    private void onMoreTagsClick() {
        //缓存状态
        applyExpandedLayout();
        data.feedItem.isTagExpand = true;

        tagView.setDisplayMode(2);

        // The listener removes itself on its first call, so onTagsExpanded fires once, after the
        // taller row has been laid out.
        ViewTreeObserver.OnGlobalLayoutListener listener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                tagView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                if (operationListener != null) {
                    operationListener.onTagsExpanded();
                }
            }
        };
        tagView.getViewTreeObserver().addOnGlobalLayoutListener(listener);
    }

    private int getShareSource() {
        // Maps the page source string to a numeric share source. A blank or unlisted source gives
        // 1000; for example, "HomeTab_AttentionFeeds" gives 2.
        int source = 1000;

        if (!AppUtils.isBlank(data.source)) {
            switch (data.source) {
                case "HomeTab_TimelineFeeds":
                    source = 3;
                    break;

                case "HomeTab_MyFeeds":
                    source = 1;
                    break;

                case "HomeTab_AttentionFeeds":
                    source = 2;
                    break;

                case "GuestActivity":
                    source = 0;
                    break;

                case "TagDetailActivity":
                    source = 7;
                    break;

                default:
                    break;
            }
        }

        return source;
    }

    public static class OperationData extends BaseFeedData {
        public String title;          //标题
        public String vid;            //feedVid

        /**
         * This view writes into this feed item (the gift count and the tag expansion), so the
         * object is shared with whatever holds the list data.
         */
        public ONALHFeedItem feedItem; //原始数据源
        public int displayType;   //展示类型
        public Action action;         //评论点击的跳转
        public int commentCount;     //评论计数
        public long giftCount;        //点赞数
        public ArrayList<LHTagInfo> tags;    //标签列表
        public ShareItem shareItem;  //分享信息
    }

    /**
     * 操作组件响应接口
     */
    public interface OperationListener {
        /**
         * 标签展开后布局完成的回调
         */
        void onTagsExpanded();

        /**
         * 评论按钮点击事件
         *
         * @param view 实际被点击的view
         */
        void onCommentClick(View view);

        /**
         * 礼物按钮点击事件
         *
         * @param view 实际被点击的view
         * @return true-操作成功
         */
        boolean onGiftClick(View view);
    }
}
