/*
 * A LinearLayout that passes each dispatchInteract call on to at most one InteractListener.
 * PlayerErrorView builds on it and registers itself as that listener.
 */
package com.tencent.moka.player.controller.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class InteractableLinearLayout extends LinearLayout implements Interactable {
    private InteractListener interactListener;

    public InteractableLinearLayout(Context context) {
        super(context);
    }

    public InteractableLinearLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public InteractableLinearLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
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
     * Replaces any earlier listener, so an outside call here overrides a subclass that registered
     * itself.
     */
    public void setInteractListener(InteractListener interactListener) {
        this.interactListener = interactListener;
    }
}
