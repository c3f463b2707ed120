/*
 * Subclass of VideoTimelineView that adds no behaviour: each of its three constructors passes its
 * arguments to the matching superclass constructor.
 */
package com.tencent.moka.view.timeline;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;

public class VideoTimelineSelectView extends VideoTimelineView {
    public VideoTimelineSelectView(Context context) {
        super(context);
    }

    public VideoTimelineSelectView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public VideoTimelineSelectView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
