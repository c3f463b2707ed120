/*
 * An ActorSpan that changes only its highlight color, which it reads from the comment_pressed_bg
 * color resource; the constructor passes the actor and click listener straight to the superclass.
 */
package com.tencent.moka.comment.view.component;

import com.tencent.moka.R;
import com.tencent.moka.protocol.jce.ActorInfo;
import com.tencent.moka.utils.AppUtils;
import com.tencent.qqlive.comment.view.component.ActorSpan;

public class ActorInfoView extends ActorSpan {
    public ActorInfoView(ActorInfo actorInfo, ActorClickListener listener) {
        super(actorInfo, listener);
    }

    @Override
    protected int getHighlightColor() {
        return AppUtils.getColor(R.color.comment_pressed_bg);
    }
}
