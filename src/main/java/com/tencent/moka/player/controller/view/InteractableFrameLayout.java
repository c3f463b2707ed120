/*
 * A FrameLayout that passes each dispatchInteract call on to at most one InteractListener. Nothing
 * in this class calls dispatchInteract itself, so some other code has to trigger it.
 */
package com.tencent.moka.player.controller.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class InteractableFrameLayout extends FrameLayout implements Interactable {
    private InteractListener interactListener;

    public InteractableFrameLayout(@NonNull Context context) {
        super(context);
    }

    public InteractableFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public InteractableFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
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
