/*
 * Holds a stub view in a frame whose pop state and visible edge are read by the pull-to-refresh
 * code. The state is an int set from outside, and only the value 1 counts as the pop state.
 * fitHeight is stored separately so callers can work out where the stub's visible part ends below
 * its top. A hide animator moves the view up by its own height, marks it GONE and then notifies
 * the registered pop-stub listener.
 */
package com.tencent.qqlive.pulltorefresh;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.widget.FrameLayout;

public class PopStubLayout extends FrameLayout {
    public static final String TAG = PopStubLayout.class.getSimpleName();
    
    private int fitHeight;
    /**
     * Plain int state; isInPopState treats only 1 as popped, and any other value, including the
     * default 0, counts as not popped.
     */
    private int viewState = 0;
    private boolean animating = false;
    
	private PullToRefreshBase.OnPopStubAnimationListener popStubAnimationListener;
    
    public PopStubLayout(Context context) {
		super(context);
		viewState = 0;
	}
	
	private Animator getHideAnimator() {
	    // Animates the "y" property from 0 to minus the current height with zero duration, so the
	    // view jumps up by its full height rather than sliding.
	    ValueAnimator translation = ObjectAnimator.ofFloat(this, "y", 0, -getHeight());
	    translation.setDuration(0);
	    translation.addListener(new Animator.AnimatorListener() {
            
            @Override
            public void onAnimationStart(Animator animation) {
            }
            
            @Override
            public void onAnimationRepeat(Animator animation) {
            }
            
            @Override
            public void onAnimationEnd(Animator animation) {
                // The end callback hides the view, clears the animating flag and then notifies the
                // listener, so the listener sees the stub already GONE.
                setVisibility(GONE);
                animating = false;
                if(popStubAnimationListener != null){
                    popStubAnimationListener.onPopStubAnimationEnd();
                }
            }
            
            @Override
            public void onAnimationCancel(Animator animation) {
            }
        });
        return translation;
	}

    public int getViewState() {
        return viewState;
    }
    
    public void setViewState(int state) {
        viewState = state;
    }

    public boolean isInPopState() {
        return viewState == 1;
    }
    
    public int getFitHeight() {
        return fitHeight;
    }
    
    public void setFitHeight(int fitHeight) {
        this.fitHeight = fitHeight;
    }
    
    /**
     * Top plus fitHeight; for example, with top 100 and fitHeight 50 the visible edge is at 150,
     * in the parent's coordinates.
     */
    public int getInSightEdge() {
        return getTop() + fitHeight;
    }

    
    public void setPopStubAnimationListener(PullToRefreshBase.OnPopStubAnimationListener popStubAnimationListener) {
        this.popStubAnimationListener = popStubAnimationListener;
    }
    
}
