/*
 * Shows the processing state of a feed the user published: under review, transcoding failed or
 * review failed. setData derives a state from the stage and result fields and then redraws the
 * text and icon. Tapping the text or icon in a failed state reports an event and then either shows
 * a toast or opens the review-failure details.
 */
package com.tencent.moka.view.feedview;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.moka.R;
import com.tencent.moka.helper.FeedActionHelper;
import com.tencent.moka.report.EventReporter;
import com.tencent.moka.utils.AppUtils;
import com.tencent.moka.utils.toast.ToastUtils;

/**
 * 发布的feed的状态提示
 */
public class FeedPublishStateView extends RelativeLayout implements View.OnClickListener {

    private Context context;
    private PublishStateData data;
    /**
     * Derived state: 0 is the default, 1 is transcoding failed, 2 is under review and 3 is review
     * failed.
     */
    private int state = 0;

    private TextView statusTextView;
    private ImageView statusIconView;

    public FeedPublishStateView(Context context) {
        this(context, null);
    }

    public FeedPublishStateView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FeedPublishStateView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.text_publish_state:
            case R.id.image_publish_state:
                // States 0 and 2 ignore taps. Both failure branches read data, so setData must
                // have run before any tap.
                if (state == 1) {
                    //转码失败
                    EventReporter.trackEventWithParams("publishing_item_check_result_auto",
                            "step", "convert",
                            "feedVid", data.vid);
                    //点击后提示问题上报成功
                    ToastUtils.showToastRes(R.string.problem_report_success);
                } else if (state == 3) {
                    //审核失败
                    EventReporter.trackEventWithParams("publishing_item_check_result_auto",
                            "step", "verify",
                            "feedVid", data.vid);
                    //跳转查看原因
                    FeedActionHelper.showVerifyFailed(context, data.feedId);
                }
                break;

            default:
                break;
        }
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.view_feed_publish_state, this);

        this.context = context;

        statusTextView = (TextView) findViewById(R.id.text_publish_state);
        statusIconView = (ImageView) findViewById(R.id.image_publish_state);

        statusTextView.setOnClickListener(this);
        statusIconView.setOnClickListener(this);
    }

    /**
     * Null is not screened out here, and getState reads data straight away.
     */
    public void setData(PublishStateData data) {
        this.data = data;
        state = getState();
        updateView();
    }

    private int getState() {
        // Stage 3 with result 2 gives 1, and any other stage-3 result gives 0. Stage 2 gives 3 for
        // result 2 and 2 otherwise. Every other stage gives 0; for example, stage 2 with result 1
        // gives 2.
        int state = 0;

        if (data.stage == 3) {
            if (data.result == 2) {
                state = 1;  //转码失败
            }
        } else if (data.stage == 2) {
            state = data.result == 2 ? 3 : 2;   //2-审核中，3-审核失败
        }

        return state;
    }

    private void updateView() {
        switch (state) {
            // States 0 and 2 draw the same review text, formatted with verifyingHint, and hide the
            // icon.
            case 0:
                statusTextView.setText(AppUtils.getFormattedString(R.string.video_verifying, data.verifyingHint));
                statusIconView.setVisibility(GONE);
                break;

            // The two failure states show the icon with different images, matching their different
            // tap actions.
            case 1:
                statusTextView.setText(AppUtils.getStringSafe(R.string.video_process_failed));
                statusIconView.setVisibility(VISIBLE);
                statusIconView.setImageResource(R.drawable.icon_feed_publish_state_upload);
                break;

            case 2:
                statusTextView.setText(AppUtils.getFormattedString(R.string.video_verifying, data.verifyingHint));
                statusIconView.setVisibility(GONE);
                break;

            case 3:
                statusTextView.setText(AppUtils.getStringSafe(R.string.video_verify_failed));
                statusIconView.setVisibility(VISIBLE);
                statusIconView.setImageResource(R.drawable.icon_feed_publish_state_detail);
                break;

            default:
                break;
        }
    }

    public static class PublishStateData extends BaseFeedData {
        public int stage;          //2--视频审核阶段，3--视频转码阶段
        public int result;         //2:失败
        public String verifyingHint; //审核中文案的格式化参数
        public String vid;
    }
}
