/*
 * Builds a PullToRefreshRecyclerView from code-built attribute sets that all carry the same
 * footer_mode. Each test then finds the footer's pull_to_refresh_text and checks that a header
 * attribute was applied to it: headerTextColor in one test, headerTextSize in the other. Each test
 * initializes Fresco before constructing the view.
 */
package com.tencent.qqlive.pulltorefresh;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.graphics.Color;
import android.widget.TextView;

import com.tencent.qqlive.imagelib.FrescoInitializer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class PullToRefreshAttributesTest {

    @Test
    public void theHeaderTextColorColorsTheFooterText() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        // The app's image library step: the footer's spinner is an image view.
        FrescoInitializer.initWithDefaults(activity.getApplicationContext());
        // The attribute set is built in code, so no XML layout is inflated; the attributes go
        // straight to the constructor.
        PullToRefreshRecyclerView view = new PullToRefreshRecyclerView(activity, Robolectric.buildAttributeSet()
                .addAttribute(com.tencent.moka.R.attr.footer_mode, "33")
                .addAttribute(com.tencent.moka.R.attr.headerTextColor, "#ffff0000")
                .build());

        // Looking inside footer_layout first makes sure the text view checked is the footer's, not
        // the first match elsewhere in the view.
        TextView text = (TextView) view.findViewById(com.tencent.moka.R.id.footer_layout).findViewById(com.tencent.moka.R.id.pull_to_refresh_text);
        // "#ffff0000" is opaque red, the same int as Color.RED.
        assertEquals(Color.RED, text.getCurrentTextColor());
    }

    /**
     * The xxhdpi qualifier fixes the font scale used to turn sp into pixels.
     */
    @Test
    @Config(qualifiers = "xxhdpi")
    public void theHeaderTextSizeSizesTheFooterText() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        FrescoInitializer.initWithDefaults(activity.getApplicationContext());
        PullToRefreshRecyclerView view = new PullToRefreshRecyclerView(activity, Robolectric.buildAttributeSet()
                .addAttribute(com.tencent.moka.R.attr.footer_mode, "33")
                .addAttribute(com.tencent.moka.R.attr.headerTextSize, "12sp")
                .build());

        TextView text = (TextView) view.findViewById(com.tencent.moka.R.id.footer_layout).findViewById(com.tencent.moka.R.id.pull_to_refresh_text);
        // 12sp at xxhdpi (scale 3) is 36 px.
        assertEquals(36f, text.getTextSize(), 0.01f);
    }
}
