/*
 * Tracks when a fragment is really visible to the user by combining its resume and pause callbacks
 * with the user-visible hint set by a pager. Each real transition calls onFragmentVisible or
 * onFragmentInvisible, which subclasses extend, and those send page enter or leave reports only
 * when shouldReport returns true, which it does not by default. The fragmentVisible flag keeps
 * enter and leave reports paired.
 */
package com.tencent.moka.fragment;

import android.support.annotation.CallSuper;

import com.tencent.moka.report.PageReporter;
import com.tencent.moka.utils.MokaLog;
import com.tencent.qqlive.report.AKeyValue;

import java.util.ArrayList;

public class CommonFragment extends BaseFragment implements PageReporter.Reportable {

    /**
     * True between an onFragmentVisible call and the next onFragmentInvisible.
     */
    public boolean fragmentVisible = false;
    /**
     * Previous hint, so only changes of the hint trigger a callback.
     */
    private boolean lastUserVisibleHint = false;
    /**
     * Set in onResume and cleared in onPause; setUserVisibleHint uses it to defer visibility until
     * the fragment is resumed.
     */
    private boolean resumed = false;

    @CallSuper
    public boolean isUserVisible() {
        return getUserVisibleHint();
    }

    @CallSuper
    public void onFragmentVisible() {
        MokaLog.debug("CommonFragment", "CommonFragment -> onFragmentVisible: " + this);
        if (shouldReport() && !fragmentVisible) {
            PageReporter.reportEnter(this);
        }
        fragmentVisible = true;
    }

    @CallSuper
    public void onFragmentInvisible() {
        MokaLog.debug("CommonFragment", "CommonFragment -> onFragmentInVisible: " + this);
        if (shouldReport() && fragmentVisible) {
            PageReporter.reportLeave(this);
        }
        fragmentVisible = false;
    }

    @Override
    public void setUserVisibleHint(boolean visible) {
        super.setUserVisibleHint(visible);
        // A hint turning true before resume is not dispatched here; onResume dispatches it later
        // once resumed is true.
        if (!lastUserVisibleHint && visible && resumed) {
            onFragmentVisible();
        }
        // A hint turning false dispatches invisibility even while paused; onFragmentInvisible
        // still reports leave only if the fragment was marked visible.
        if (lastUserVisibleHint && !visible) {
            onFragmentInvisible();
        }
        lastUserVisibleHint = visible;
    }

    protected boolean shouldDispatchVisible() {
        return isUserVisible();
    }


    @Override
    public void onResume() {
        super.onResume();
        resumed = true;
        // The fragmentVisible check stops a second visible callback when the hint already
        // dispatched one.
        if (shouldDispatchVisible() && !fragmentVisible) {
            onFragmentVisible();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        resumed = false;
        if (shouldDispatchVisible() && fragmentVisible) {
            onFragmentInvisible();
        }
    }

    @Override
    public boolean shouldReport() {
        // Off by default, so the base class sends no enter or leave reports unless a subclass
        // returns true.
        return false;
    }

    @Override
    public boolean shouldTrackPage() {
        return false;
    }

    @Override
    public String getPageId() {
        return getClass().getSimpleName();
    }

    @Override
    public ArrayList<AKeyValue> getExtraReportParams() {
        return null;
    }
}
