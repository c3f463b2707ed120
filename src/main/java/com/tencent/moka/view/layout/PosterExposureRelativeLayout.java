/*
 * A RelativeLayout that holds an exposure report id and key-value list for the ExposureItem
 * interface. Its two setters store them and the getters return them as they are. It answers true
 * to shouldTraverseChildren and ignores both exposure callbacks.
 */
package com.tencent.moka.view.layout;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.tencent.qqlive.exposure.ExposureItem;
import com.tencent.qqlive.report.AKeyValue;

import java.util.ArrayList;

public class PosterExposureRelativeLayout extends RelativeLayout implements ExposureItem {
    /**
     * 0 until setReportId runs.
     */
    int reportId;
    ArrayList<AKeyValue> reportData;

    public PosterExposureRelativeLayout(Context context) {
        super(context);
    }

    public PosterExposureRelativeLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public PosterExposureRelativeLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setReportId(int reportId) {
        this.reportId = reportId;
    }

    @Override
    public int getReportId() {
        return reportId;
    }

    /**
     * Keeps the given list by reference, so callers that mutate it afterwards change what is
     * reported. Passing null makes the getter return null.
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

    @Override
    public void onExposed() {

    }

    @Override
    public void onAfterExpose() {

    }
}
