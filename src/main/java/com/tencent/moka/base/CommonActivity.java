/*
 * Common screen base that adds slide-back content, enter and exit animations, and app-wide
 * foreground and background detection on top of BaseActivity. onResume fires the foreground
 * notices when no screen was resumed, and dispatches ActivityLifecycleHub events. onStop decides
 * whether the app has left the foreground and, if so, notifies listeners and the launch reporter.
 * The static appResumed and sPendingRestart flags carry this state from one screen to the next.
 */
package com.tencent.moka.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewStub;

import com.tencent.moka.R;
import com.tencent.moka.helper.ResourceHelper;
import com.tencent.moka.init.LaunchInitManager;
import com.tencent.moka.init.tasks.OmgIdInitTask;
import com.tencent.moka.utils.MokaLog;
import com.tencent.moka.view.comp.SlideOutRelativeLayout;
import com.tencent.qqlive.utils.ThreadManager;

/**
 * 统一Activity基类
 */

public abstract class CommonActivity extends BaseActivity implements SlideOutRelativeLayout.SlideBackListener {

    /**
     * Set in onStop when the app goes to the background; the next resume of any screen clears it
     * and posts OmgIdInitTask.initOmgId to the IO thread.
     */
    protected static boolean sPendingRestart = false;  // 等待从后台恢复

    private boolean mAnimEnabled = true;
    private boolean mSlideOutEnabled = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs after super.onCreate, so the transition applies to this screen's opening.
        overrideEnterAnimation();
    }

    /**
     * Final so every subclass's layout goes through the slide-back check.
     */
    @Override
    public final void setContentView(int layoutResId) {
        ResourceHelper.preload();
        if (isSlideBackEnabled()) {
            // The screen's own layout is inflated into the custom_panel stub inside the slide-back
            // root, and the root then becomes the content view.
            SlideOutRelativeLayout rootLayout = (SlideOutRelativeLayout) LayoutInflater.from(this)
                    .inflate(R.layout.layout_activity_slide_base_content, null);
            ViewStub customPanel = (ViewStub) rootLayout.findViewById(R.id.custom_panel);
            customPanel.setLayoutResource(layoutResId);
            customPanel.inflate();
            rootLayout.enableSlideOut();
            rootLayout.setOnSlideBackListener(this);
            super.setContentView(rootLayout);
        } else {
            super.setContentView(layoutResId);
        }
    }

    @Override
    public void onSlideBack() {
        // Slide-back finishes only while slide-out is enabled; disableSlideOut also makes
        // isSlideBackEnabled false, so a later setContentView skips the wrapper.
        if (mSlideOutEnabled) {
            finish();
        }
    }

    /**
     * Runs from onCreate, so disableAnimation changes the enter transition only if it is called
     * before this class's onCreate.
     */
    protected void overrideEnterAnimation() {
        if (mAnimEnabled) {
            overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
        } else {
            overridePendingTransition(0, 0);
        }
    }

    @Override
    public void finish() {
        super.finish();
        // super.finish already marks the activity finishing and removes it from the stack; the
        // exit transition is set right after that request.
        overrideExitAnimation();
    }

    protected void overrideExitAnimation() {
        if (mAnimEnabled) {
            overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
        } else {
            overridePendingTransition(0, 0);
        }
    }

    /**
     * Whether the content sits in the slide-back layout; screens without slide-back override it.
     */
    public boolean isSlideBackEnabled() {
        return mSlideOutEnabled;
    }

    /**
     * Screens that draw under a transparent status bar return true.
     */
    public boolean isStatusBarTransparent() {
        return false;
    }

    /**
     * Applies the screen's window flags; call before setContentView.
     */
    protected void initAndroidFlags() {
        // FLAG_TRANSLUCENT_STATUS exists only from KitKat on, hence the version check.
        if (isStatusBarTransparent() && android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    protected void disableSlideOut() {
        this.mSlideOutEnabled = false;
    }

    public void disableAnimation() {
        this.mAnimEnabled = false;
    }

    @Override
    protected void onResume() {
        // 从后台恢复，触发前台监听器
        if (!appResumed) {
            // A false appResumed means either the first screen since launch or a return from the
            // background, and both count as foreground.
            AppForegroundMonitor.notifyForeground();
            AppLaunchReporter.onAppToForeground();
        }
        // 重新进入前台
        if (sPendingRestart) {
            // Cleared first, so the id task is posted once per return from the background.
            sPendingRestart = false;
            ThreadManager.getInstance().postIoTask(new Runnable() {
                @Override
                public void run() {
                    OmgIdInitTask.initOmgId();
                }
            });
        }
        super.onResume();
        LaunchInitManager.startStage3();
        // Set after super.onResume and stage 3, so the next screen's resume does not fire the
        // foreground notices again.
        appResumed = true;
        ActivityLifecycleHub.dispatchResumed(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Runs after super.onPause, so BaseActivity's leave report goes out before hub listeners
        // run.
        ActivityLifecycleHub.dispatchPaused(this);
    }

    @Override
    protected void onStop() {

        // 下面三个条件判断如果继续在前台，则不处理
        boolean toBackground = appResumed &&
                !AppForegroundMonitor.isAppOnTop(this.getBaseContext())
                && (ActivityStack.getTopActivity() == this || ActivityStack.getTopActivity() == null);

        // This is decided before super.onStop. It holds only when this activity is ActivityStack's
        // top (or the stack is already empty) and our package is not the top task. Listeners are told before super.onStop; the
        // launch report is sent after it.
        if (toBackground) {
            // Clearing appResumed makes the next resume of any screen count as a return to the
            // foreground.
            MokaLog.info("mta_exp", "--------common onstop -------" + this);
            appResumed = false;
            sPendingRestart = true;
            AppForegroundMonitor.notifyBackground();
        }

        super.onStop();

        if (toBackground) {
            AppLaunchReporter.onAppToBackground();
        }
    }
}
