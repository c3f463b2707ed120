/*
 * Launch splash: shows the logo and, after a fixed 1550 ms delay, opens HomeActivity with no
 * transition animation and finishes itself. onResume starts the third launch-init stage, and the
 * hand-off pauses init just before leaving. The handler's pending start is dropped in onDestroy.
 */
package com.tencent.moka.activity;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.widget.ImageView;

import com.tencent.moka.R;
import com.tencent.moka.base.BaseActivity;
import com.tencent.moka.helper.ImageViewHelper;
import com.tencent.moka.init.LaunchInitManager;
import com.tencent.moka.report.PageTracker;

public class WelcomeActivity extends BaseActivity {
    private final Handler mHandler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        PageTracker.reset();
        setContentView(R.layout.layout_welcome_activity);
        // 启动logo动画
        ImageView logoView = (ImageView) findViewById(R.id.welcome_logo_view);
        ImageViewHelper.bind(logoView);
        Drawable drawable = logoView.getDrawable();
        // Only an animation drawable is started; any other drawable is shown as it is.
        if (drawable instanceof AnimationDrawable) {
            ((AnimationDrawable) drawable).start();
        }

        // 延迟启动下一个Activity
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                startHomeActivity();
            }
        }, 1550);
    }

    @Override
    protected void onResume() {
        super.onResume();
        LaunchInitManager.startStage3();
    }

    @Override
    protected void onDestroy() {
        // Drops the pending delayed start so a splash destroyed before the delay ends does not
        // open the home screen afterwards.
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    private void startHomeActivity() {
        LaunchInitManager.pauseInit();
        Intent intent = new Intent(WelcomeActivity.this, HomeActivity.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }
}
