/*
 * Builds a ProportionFrameLayout from attributes with fixedSide 1 and aspectRatio 1.5. It is
 * measured at exactly 600 wide and at most 1000 high, and the test checks that the layout and its
 * match-parent child both come out 600 by 400.
 */
package com.tencent.moka.view.layout;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;

import com.tencent.moka.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ProportionFrameLayoutTest {

    @Test
    public void aMatchParentChildFillsTheProportionedArea() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        // The width is the fixed side, and the height is the width over 1.5.
        ProportionFrameLayout layout = new ProportionFrameLayout(activity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.fixedSide, "1")
                .addAttribute(R.attr.aspectRatio, "1.5")
                .build());
        View child = new View(activity);
        layout.addView(child, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // 600 / 1.5 = 400, which is under the AT_MOST limit of 1000, so the ratio and not the
        // limit decides the height.
        layout.measure(MeasureSpec.makeMeasureSpec(600, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(1000, MeasureSpec.AT_MOST));

        assertEquals(400, layout.getMeasuredHeight());
        assertEquals(600, child.getMeasuredWidth());
        // The child's height shows it was measured against the derived 400 rather than the
        // parent's 1000 limit.
        assertEquals(400, child.getMeasuredHeight());
    }
}
