/*
 * An exposure item whose report id and key-value data are set from outside and returned as given
 * by the getters. Until they are set, the id is 0 and the data is null. Its exposure callbacks do
 * nothing, and it answers true to shouldTraverseChildren.
 */
package com.tencent.moka.view.layout;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.tencent.qqlive.exposure.ExposureItem;
import com.tencent.qqlive.report.AKeyValue;

import java.util.ArrayList;

public class PosterExposureLinearLayout extends LinearLayout implements ExposureItem {
    public PosterExposureLinearLayout(Context context) {
        super(context);
    }

    public PosterExposureLinearLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

    }

    public PosterExposureLinearLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

    }

    int reportId;

    public void setReportId(int reportId) {
        this.reportId = reportId;
    }

    @Override
    public void onExposed() {
    }

    @Override
    public void onAfterExpose() {

    }

    @Override
    public int getReportId() {
        return reportId;
    }

    ArrayList<AKeyValue> reportData;

    /**
     * The list reference itself is stored, so later changes the caller makes to that list show up
     * in getExposureReportData.
     */
    public void setReportData(ArrayList<AKeyValue> reportData) {
        this.reportData = reportData;
    }

    @Override
    public ArrayList<AKeyValue> getExposureReportData() {
        return reportData;
    }

    @Override
    public boolean shouldTraverseChildren() {
        return true;
    }
}
