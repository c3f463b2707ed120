/*
 * Shows a live play count for the user whose id comes from an "actionUrl" whose path is
 * "PlayCountActivity", finishing with a toast when the id is missing or invalid. startPolling
 * creates a BusinessCountPollTask for that user and starts loading. Each response arrives in
 * onResult, which shows the count and schedules the next poll through scheduleNextPoll. onDestroy
 * detaches the page from the task.
 */
package com.tencent.moka.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.tencent.moka.R;
import com.tencent.moka.action.ActionManager;
import com.tencent.moka.base.CommonActivity;
import com.tencent.moka.base.MokaApplication;
import com.tencent.moka.model.BusinessCountPollTask;
import com.tencent.moka.protocol.jce.MKBusinessCountPollResponse;
import com.tencent.moka.utils.AppUIUtils;
import com.tencent.moka.utils.AppUtils;
import com.tencent.moka.utils.TimeTextFormatter;
import com.tencent.moka.utils.toast.ToastUtils;
import com.tencent.qqlive.data.DataLoader;

import java.util.HashMap;

/**
 * @Description: 播放量页面
 */
public class PlayCountActivity extends CommonActivity implements View.OnClickListener,
        DataLoader.LoadListener<MKBusinessCountPollResponse> {
    private long userId;
    private TextView countView;
    private BusinessCountPollTask poller;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!parseUserId()) {
            ToastUtils.show(AppUtils.getStringSafe(R.string.parameter_error));
            finish();
            return;
        }
        setContentView(R.layout.activity_play_volume);
        initViews();
        startPolling();
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.image_play_volume_back) {
            finish();
        }
    }

    /**
     * Succeeds only for the "PlayCountActivity" path with a long "userId" parameter. For example,
     * userId=42 returns true, while an unparsable value, another path or no parameter leaves 0 and
     * returns false.
     */
    private boolean parseUserId() {
        Intent intent = getIntent();
        if (intent == null) {
            return false;
        }

        String actionUrl = intent.getStringExtra("actionUrl");
        String targetPath = ActionManager.getPathFromUrl(actionUrl);
        if (!TextUtils.isEmpty(targetPath) && targetPath.equals("PlayCountActivity")) {
            HashMap<String, String> params = ActionManager.getParamsFromUrl(actionUrl);
            if (params != null) {
                String argument = params.get("userId");
                if (!TextUtils.isEmpty(argument)) {
                    try {
                        userId = Long.parseLong(argument);
                    } catch (NumberFormatException e) {
                        userId = 0;
                    }
                }
            }
        }

        return userId != 0;
    }

    private void initViews() {
        countView = (TextView) findViewById(R.id.text_play_volume_number);
        AppUIUtils.setFontRegular(countView);
        findViewById(R.id.image_play_volume_back).setOnClickListener(this);
    }

    private void startPolling() {
        // The user id is passed as a query string, so user 42 gives "userid=42". onResult receives
        // the first result and then decides each later poll.
        poller = new BusinessCountPollTask(0, "userid=" + userId);
        poller.addListener(this);
        poller.loadCacheAsync();
    }

    @Override
    public void onResult(DataLoader loader, int resultCode, boolean cached,
            MKBusinessCountPollResponse data) {
        // Any failure, whether a nonzero result code, no data or a nonzero errCode, retries after
        // 5 seconds. On success the server's nextPollGap sets the next delay. A gap of 0 or less
        // stops polling.
        if (resultCode != 0 || data == null || data.errCode != 0) {
            scheduleNextPoll(5); // 5 seconds.
        } else {
            countView.setText(TimeTextFormatter.formatGroupedNumber(data.count));
            if (data.nextPollGap > 0) {
                scheduleNextPoll(data.nextPollGap);
            }
        }
    }

    /**
     * The delay is in seconds and converted to milliseconds, so 5 waits 5000 ms and a gap of 30
     * waits 30000 ms.
     */
    private void scheduleNextPoll(int delaySeconds) {
        MokaApplication.postDelayed(new Runnable() {
            @Override
            public void run() {
                // A poll still pending when the page is destroyed is dropped.
                if (!isDestroyed()) {
                    poller.ensureCacheHolder();
                }
            }
        }, delaySeconds * 1000);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Polling stops with the page: results are no longer delivered and the request in flight
        // is cancelled.
        if (poller != null) {
            poller.removeListener(this);
            poller.releaseCache();
        }
    }
}
