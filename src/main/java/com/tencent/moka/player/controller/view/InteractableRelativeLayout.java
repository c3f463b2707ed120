/*
 * A RelativeLayout that passes each dispatchInteract call on to at most one InteractListener.
 * Nothing in this class calls dispatchInteract itself.
 */
package com.tencent.moka.player.controller.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class InteractableRelativeLayout extends RelativeLayout implements Interactable {
    private InteractListener interactListener;

    public InteractableRelativeLayout(Context context) {
        super(context);
    }

    public InteractableRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public InteractableRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void dispatchInteract() {
        // With no listener set, an interaction is silently dropped.
        if (interactListener != null) {
            interactListener.onInteract();
        }
    }

    /**
     * Replaces any earlier listener; passing null turns forwarding off.
     */
    public void setInteractListener(InteractListener interactListener) {
        this.interactListener = interactListener;
    }
}
