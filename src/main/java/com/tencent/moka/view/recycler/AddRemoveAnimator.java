/*
 * Default item animator that tells an optional listener each time an add or remove animation
 * finishes on an item.
 */
package com.tencent.moka.view.recycler;

import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;

import java.lang.ref.WeakReference;

/**
 * 添加Listener的默认动画类
 *
 */
public class AddRemoveAnimator extends DefaultItemAnimator {

    /**
     * Weak, so the animator doesn't keep the listener alive; once the listener is collected,
     * callbacks stop silently.
     */
    private WeakReference<AnimationListener> listenerRef;

    @Override
    public void onRemoveFinished(RecyclerView.ViewHolder item) {
        super.onRemoveFinished(item);
        AnimationListener listener = getListener();
        if (listener != null) {
            // Called once per removed item, so a batch of removals calls it several times.
            listener.onRemoveAnimationDone();
        }
    }

    @Override
    public void onAddFinished(RecyclerView.ViewHolder item) {
        super.onAddFinished(item);
        AnimationListener listener = getListener();
        if (listener != null) {
            listener.onAddAnimationDone();
        }
    }

    public void setListener(AnimationListener listener) {
        // Passing null keeps the earlier listener.
        if (listener != null) {
            listenerRef = new WeakReference<AnimationListener>(listener);
        }
    }

    private AnimationListener getListener() {
        return listenerRef != null ? listenerRef.get() : null;
    }

    public interface AnimationListener {
        void onRemoveAnimationDone();

        void onAddAnimationDone();
    }
}
