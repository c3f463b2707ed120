/*
 * Adds share and gift buttons plus a gift count label to the reply bar, using the
 * layout_view_video_detail_reply layout. Share and gift clicks reach the inherited listener only
 * when it is a VideoDetailListener and are ignored otherwise. The actionEnabled and giftCount
 * fields together decide whether the count label shows. Because of that, setActionViewEnabled and
 * setGiftCount can be called in either order and the label stays consistent.
 */
package com.tencent.moka.comment.view.operation_bar;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.tencent.moka.R;
import com.tencent.moka.utils.AppUIUtils;
import com.tencent.moka.view.common.SizeRes;

public class VideoDetailOperateView extends BaseFeedOperateView implements View.OnClickListener {
    private View giftButton;
    private View shareButton;
    private TextView giftCountView;
    /**
     * Starts true, so before setActionViewEnabled is called the label's visibility depends only on
     * the gift count.
     */
    private boolean actionEnabled = true;
    /**
     * Holds the raw count passed in, which may be negative, so that setActionViewEnabled can
     * recheck visibility later.
     */
    private long giftCount;

    public VideoDetailOperateView(Context context) {
        super(context);
        initViews();
    }

    public VideoDetailOperateView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public VideoDetailOperateView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    /**
     * Runs after the superclass constructor has already inflated the overridden layout, so the
     * share and gift views exist for findViewById here.
     */
    private void initViews() {
        setPadding(SizeRes.SIZE_06, 0, SizeRes.SIZE_06, 0);
        shareButton = findViewById(R.id.feed_reply_share);
        shareButton.setOnClickListener(this);
        giftButton = findViewById(R.id.feed_reply_gift);
        giftButton.setOnClickListener(this);
        giftCountView = (TextView)findViewById(R.id.feed_reply_gift_count);
        giftCountView.setOnClickListener(this);
        AppUIUtils.setFontRegular(giftCountView);
    }

    public void setActionViewEnabled(boolean enabled) {
        actionEnabled = enabled;
        AppUIUtils.setViewsVisible(actionEnabled, shareButton, giftButton);
        // The label needs both enabled actions and a positive count: for example, enabled with
        // giftCount 0 keeps it hidden.
        AppUIUtils.setViewVisible(giftCountView, actionEnabled && giftCount > 0);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.layout_view_video_detail_reply;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.feed_reply_share:
                if (listener instanceof VideoDetailListener) {
                    ((VideoDetailListener)listener).onShareClick();
                }
                break;

            case R.id.feed_reply_gift:
            // A tap on either the gift icon or its count label triggers the same gift callback.
            case R.id.feed_reply_gift_count:
                if (listener instanceof VideoDetailListener) {
                    ((VideoDetailListener)listener).onGiftClick();
                }
                break;
        }
    }

    public void setGiftCount(long count) {
        // Zero or negative counts get the plain like icon, and positive counts get the icon
        // variant that goes with a number.
        if (count <= 0) {
            giftButton.setBackgroundResource(R.drawable.video_details_icon_like);
        } else {
            giftButton.setBackgroundResource(R.drawable.video_details_icon_like_num);
        }
        giftCount = count;
        // The text is clamped at zero, so -3 displays "0"; the label is hidden in that case anyway
        // because count > 0 fails.
        giftCountView.setText(String.valueOf(Math.max(0, count)));
        AppUIUtils.setViewVisible(giftCountView, actionEnabled && count > 0);
    }

    public interface VideoDetailListener extends ReplyClickListener {
        void onShareClick();
        void onGiftClick();
    }
}
