/*
 * Shows a RoundRectFrameLayout as an activity's content, clears Robolectric's invalidation flag,
 * sets a red background and checks the layout was invalidated again.
 */
package com.tencent.moka.view.layout;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RoundRectFrameLayoutTest {

    @Test
    public void aBackgroundColourSetOnAShownLayoutRedrawsIt() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        RoundRectFrameLayout layout = new RoundRectFrameLayout(activity);
        activity.setContentView(layout);
        // The flag is cleared after setContentView, so invalidations from attaching are not
        // counted and only the colour change can set it.
        shadowOf(layout).clearWasInvalidated();

        layout.setBackgroundColor(Color.RED);

        assertTrue(shadowOf(layout).wasInvalidated());
    }
}
