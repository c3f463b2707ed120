/*
 * A LinearLayout that passes each configuration change it receives on to one optional listener,
 * after the framework's own handling.
 */
package com.tencent.moka.dialog;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class AdaptiveConfigchageLinnearLayout extends LinearLayout {

    /**
     * Holds one listener at a time; setting another replaces it, and null stops forwarding.
     */
    private ConfigurationChangeListener listener;

    public AdaptiveConfigchageLinnearLayout(Context context) {
        super(context);
    }

    public AdaptiveConfigchageLinnearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AdaptiveConfigchageLinnearLayout(Context context, AttributeSet attrs,
                                            int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        // Super runs first, so the layout finishes its own handling before the listener sees the
        // change.
        super.onConfigurationChanged(newConfig);
        if (listener != null) {
            listener.onConfigurationChanged2(newConfig);
        }
    }

    public void setConfigurationChangeListener(ConfigurationChangeListener listener) {
        this.listener = listener;
    }


    public interface ConfigurationChangeListener {
        void onConfigurationChanged2(Configuration newConfig);
    }
}
