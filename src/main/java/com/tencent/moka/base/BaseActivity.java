/*
 * Base screen that registers itself in ActivityStack, reports page enter and leave, and routes
 * permission results to listeners. onCreate takes an id and pushes the activity, and finish and
 * onDestroy remove it. forceFinish marks the activity finishing before the platform call, so
 * isFinishing and isDestroyed turn true at once. Popup pause and resume are reported like page
 * leave and enter. On restore, popup and dialog fragments are dropped before the framework
 * restores state.
 */
package com.tencent.moka.base;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.CallSuper;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.tencent.moka.action.popup.PopupFragment;
import com.tencent.moka.action.popup.PopupListener;
import com.tencent.moka.helper.permission.PermissionStateListener;
import com.tencent.moka.init.LaunchInitManager;
import com.tencent.moka.report.EventReporter;
import com.tencent.moka.report.PageReporter;
import com.tencent.moka.utils.MokaLog;
import com.tencent.qqlive.report.AKeyValue;
import com.tencent.qqlive.utils.AppContext;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Activity基类
 */

public class BaseActivity extends FragmentActivity
        implements PageReporter.Reportable, PopupListener {

    public static String TAG = "BaseActivity";

    /**
     * Shared by all instances: whether some app screen is currently resumed; CommonActivity reads
     * and writes it to detect foreground and background switches.
     */
    protected static boolean appResumed = false;

    /**
     * Stays 0 until onCreate, while ActivityStack ids start at 1.
     */
    private int mActivityId = 0;
    private boolean mDestroyed;
    private boolean mFinishing;
    /**
     * True between onStart and onStop.
     */
    public boolean mStarted;

    /**
     * for permission request
     */
    List<WeakReference<PermissionStateListener>> mPermissionCallbacks;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(newBase);
        MokaLog.debug(TAG, "attachBaseContext: " + this);
        // Called on every activity attach, before onCreate; stage 1 is started in
        // MokaApplication.onCreate and stage 3 in CommonActivity.onResume.
        LaunchInitManager.startStage2();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        MokaLog.debug(TAG, "onCreate: " + this);
        super.onCreate(savedInstanceState);
        // The id must be taken before pushActivity, which stores an activity only when its id is
        // above the current top.
        mActivityId = ActivityStack.nextActivityId();
        ActivityStack.pushActivity(this);
        MokaLog.logFormat("PopupDebug", "%s.onCreate", getClass().getSimpleName());
    }

    @Override
    public boolean isDestroyed() {
        // When the destroy check is off, only mDestroyed counts, and in every case a finishing
        // activity is reported as destroyed.
        boolean defaultResult = false;
        boolean result = mDestroyed;
        if (AppContext.isDestroyCheckEnabled()) {
            if (result || super.isDestroyed()) {
                result = true;
            }
        }
        return result || isFinishing() ? true : defaultResult;
    }

    @Override
    public boolean isFinishing() {
        // mFinishing is set in forceFinish before the platform call, so this is true even if
        // super.finish threw.
        return mFinishing || super.isFinishing();
    }

    @Override
    protected void onResume() {
        MokaLog.debug(TAG, "onResume: " + this);
        super.onResume();

        // Pairs with the EventReporter.onPause and reportLeave calls in onPause.
        EventReporter.onResume(this);
        PageReporter.reportEnter(this);

        MokaLog.logFormat("PopupDebug", "%s.onResume", getClass().getSimpleName());
    }

    @Override
    protected void onStart() {
        MokaLog.debug(TAG, "onStart: " + this);
        super.onStart();
        mStarted = true;
    }

    @Override
    protected void onStop() {
        MokaLog.debug(TAG, "onStop: " + this);
        super.onStop();
        mStarted = false;
    }

    @Override
    protected void onPause() {
        MokaLog.debug(TAG, "onPause: " + this);
        super.onPause();
        // 页面Leave
        EventReporter.onPause(this);
        PageReporter.reportLeave(this);
        MokaLog.logFormat("PopupDebug", "%s.onPause", getClass().getSimpleName());
    }


    @Override
    protected void onDestroy() {
        MokaLog.debug(TAG, "onDestroy: " + this);
        // Set before super.onDestroy, so isDestroyed already reports true during the teardown that
        // follows.
        mDestroyed = true;
        super.onDestroy();
        // Also removes the activity here, because one destroyed without going through finish would
        // otherwise stay in the stack.
        ActivityStack.removeActivity(this);
        MokaLog.logFormat("PopupDebug", "%s.onDestroy", getClass().getSimpleName());
    }

    @Override
    public void finish() {
        // Removing at once, rather than waiting for onDestroy, drops the screen from
        // getTopActivity and the lookups as soon as it starts closing; the later removal in
        // onDestroy finds nothing.
        forceFinish();
        ActivityStack.removeActivity(this);
    }

    /**
     * Public so ActivityStack.finishAll can close a screen without this class's removeActivity
     * call.
     */
    public void forceFinish() {
        mFinishing = true;
        try {
            // Exceptions from the platform finish are swallowed; mFinishing is already set, so the
            // activity still reads as finishing.
            super.finish();
        } catch (Exception e) {
            // suppress exception while finish
        }
    }


    // Reportable Methods
    @Override
    public boolean shouldReport() {
        return true;
    }

    @Override
    public boolean shouldTrackPage() {
        return true;
    }

    @Override
    public String getPageId() {
        // The page id is the simple class name, so two instances of one screen share an id.
        return this.getClass().getSimpleName();
    }

    @Override
    public ArrayList<AKeyValue> getExtraReportParams() {
        return null;
    }

    public int getActivityId() {
        return mActivityId;
    }

    /**
     * request permission
     */
    public void requestPermission(String permission, PermissionStateListener permissionStateListener) {
        // The list is created on the first request.
        if (mPermissionCallbacks == null) {
            mPermissionCallbacks = new ArrayList<>();
        }
        if (permissionStateListener != null) {
            WeakReference<PermissionStateListener> stateListenerWeakReference = new WeakReference<>(permissionStateListener);
            boolean repeat = false;
            // Compares the referent by identity, so the same listener object is stored only once
            // across repeated requests.
            for (WeakReference<PermissionStateListener> listenerWeakReference : mPermissionCallbacks) {
                if (listenerWeakReference != null && listenerWeakReference.get() == permissionStateListener) {
                    repeat = true;
                    break;
                }
            }
            if (!repeat) {
                mPermissionCallbacks.add(stateListenerWeakReference);
            }
            // Nothing is called when the permission is already granted; the listener gets no
            // callback in that case.
            if (ActivityCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                // When the system would show a rationale, the listener's onPermissionFinished runs
                // first and the request is still made.
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
                    permissionStateListener.onPermissionFinished();
                }
                // 申请权限
                ActivityCompat.requestPermissions(this, new String[]{permission}, permissionStateListener.getRequestCode());
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (mPermissionCallbacks == null) {
            return;
        }
        // The first live listener whose request code matches gets the result, then the loop stops.
        // Only grantResults[0] is checked, so an empty array counts as denied.
        for (WeakReference<PermissionStateListener> listenerWeakReference : mPermissionCallbacks) {
            if (listenerWeakReference != null && listenerWeakReference.get() != null) {
                PermissionStateListener listener = listenerWeakReference.get();
                if (listener.getRequestCode() == requestCode) {
                    if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        listener.onPermissionGranted();
                    } else {
                        listener.onPermissionDenied();
                    }
                    break;
                }
            }
        }
    }


    // 支持上报的弹层
    @Override
    @CallSuper
    public void onPopupPaused() {
        // A popup over this screen counts as leaving the page.
        PageReporter.reportLeave(this);
    }

    @Override
    @CallSuper
    public void onPopupResumed() {
        // Closing the popup counts as entering the page again.
        PageReporter.reportEnter(this);
    }

    @Override
    public void onPopupAnimating(int visibility, float alphaFactor) {

    }

    @Override
    public void onPopupAnimationStart(int visibility) {

    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        MokaLog.logFormat("PopupDebug", "%s.onSaveInstanceState ENTER", getClass().getSimpleName());

        super.onSaveInstanceState(outState);

        MokaLog.logFormat("PopupDebug", "%s.onSaveInstanceState LEAVE, outState.size = %d",
                getClass().getSimpleName(), outState.size());
    }

    private void clearFragments() {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        List<Fragment> fragments = fm.getFragments();
        // Popups are dismissed at once and removed together with dialog fragments in one
        // transaction; other fragments are kept.
        for (int i = fragments.size() - 1; i >= 0; i--) {
            Fragment fragment = fragments.get(i);
            if (fragment instanceof PopupFragment) {
                ((PopupFragment) fragment).dismissImmediately();
                ft.remove(fragment);
            } else if (fragment instanceof DialogFragment) {
                ft.remove(fragment);
            }
        }
        // Committed without the state-loss check, since this runs while the activity is restoring
        // state.
        ft.commitAllowingStateLoss();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Runs before super restores state, so the removals are already committed when the
        // framework restores.
        clearFragments();

        super.onRestoreInstanceState(savedInstanceState);

        MokaLog.logFormat("PopupDebug", "%s.onRestoreInstanceState", getClass().getSimpleName());
    }
}
