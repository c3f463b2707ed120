/*
 * A LinearLayout that takes part in exposure reporting as an ExposureItem but supplies nothing of
 * its own. Its exposure callbacks do nothing, its report id is 0 and its report data is null. It
 * answers true to shouldTraverseChildren, asking for its children to be traversed.
 */
package com.tencent.moka.view.layout;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.tencent.qqlive.exposure.ExposureItem;
import com.tencent.qqlive.report.AKeyValue;

import java.util.ArrayList;

public class ExposureLinearLayout extends LinearLayout implements ExposureItem {
    public ExposureLinearLayout(Context context) {
        super(context);
    }

    public ExposureLinearLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

    }

    public ExposureLinearLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

    }


    @Override
    public void onExposed() {

    }

    @Override
    public void onAfterExpose() {

    }

    @Override
    public int getReportId() {
        // Every instance reports the same id, 0.
        return 0;
    }

    @Override
    public ArrayList<AKeyValue> getExposureReportData() {
        return null;
    }

    @Override
    public boolean shouldTraverseChildren() {
        return true;
    }
}
