/*
 * A cover-selection screen that inflates a capture preview and a timeline selector and reads the
 * composition from the intent. Next returns a stored cover path with RESULT_OK when one is set;
 * Close just finishes.
 */
package com.tencent.moka.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.tencent.moka.R;
import com.tencent.moka.base.CommonActivity;
import com.tencent.moka.mediaplayer.composition.api.IMediaComposition;
import com.tencent.moka.view.timeline.VideoTimelineSelectView;

/**
 * 选择封面页面
 */
public class EditorPostSelectCoverActivity extends CommonActivity implements View.OnClickListener {

    private IMediaComposition mediaComposition;

    private VideoTimelineSelectView timelineSelectView;
    private ImageView captureView;

    private String coverFilePath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // UI创建
        initViews();

        // 初始化状态及数据
        readIntentData();
    }

    private void readIntentData() {
        Intent intent = getIntent();
        if (intent != null) {
            // The extra must be an IMediaComposition, or the cast throws.
            mediaComposition = (IMediaComposition) intent.getSerializableExtra("Intent_MediaComposition");
        }

        if (mediaComposition != null) {

        }
    }

    private void initViews() {
        // Slide-out is disabled before the layout is inflated, the same way as on the post page.
        disableSlideOut();
        setContentView(R.layout.editor_cover_activity);

        captureView = findViewById(R.id.capture_view);
        timelineSelectView = findViewById(R.id.slideView);
        findViewById(R.id.close).setOnClickListener(this);
        findViewById(R.id.next).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.close:
                finish();
                break;
            case R.id.next:
                finishWithCover();
                break;
        }
    }

    private void finishWithCover() {
        // Without a non-empty path no result is set, so the caller receives the default cancelled
        // result.
        if (!TextUtils.isEmpty(coverFilePath)) {
            Intent intent = new Intent();
            intent.putExtra("coverFilePath", coverFilePath);
            setResult(RESULT_OK, intent);
        }

        finish();
    }
}
