/*
 * Highlightable span tied to one ActorInfo. A click passes that actor to the ActorClickListener
 * given at construction and does nothing when that listener is null. Subclasses still choose the
 * highlight colour.
 */
package com.tencent.qqlive.comment.view.component;

import android.view.View;

import com.tencent.moka.protocol.jce.ActorInfo;
import com.tencent.qqlive.comment.helper.HighlightSpan;

public abstract class ActorSpan extends HighlightSpan {
    private ActorInfo actor;
    private ActorClickListener listener;

    public ActorSpan(ActorInfo actor,ActorClickListener listener) {
        this.actor = actor;
        this.listener = listener;
    }

    @Override
    public void onClick(View widget) {
        if(listener != null) {
            listener.onActorClick(actor);
        }
    }


    /**
     * Actor Click event
     */
    public interface ActorClickListener {
        void onActorClick(ActorInfo actor);
    }
}
