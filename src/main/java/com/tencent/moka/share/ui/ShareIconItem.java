/*
 * A share icon view that reports its own exposure. The report id comes from the view's tag.
 * onExposed sends a "share_button_exposure" event carrying the parameters gathered by
 * setReportParams, plus that id under "shareType". Call setReportParams before exposure if the
 * event should carry them.
 */
package com.tencent.moka.share.ui;

import android.content.Context;
import android.support.v4.util.ArrayMap;
import android.widget.LinearLayout;

import com.tencent.moka.R;
import com.tencent.moka.report.EventReporter;
import com.tencent.qqlive.exposure.ExposureItem;
import com.tencent.qqlive.report.AKeyValue;

import java.util.ArrayList;
import java.util.Map;

public class ShareIconItem extends LinearLayout implements ExposureItem {

    private Map<String, String> reportParams;

    public ShareIconItem(Context context) {
        super(context);
        initView(context);
    }

    private void initView(Context context) {
        setOrientation(VERTICAL);
        inflate(context, R.layout.view_share_icon_item, this);
        reportParams = new ArrayMap<>();
    }

    @Override
    public int getReportId() {
        // A missing or non-Integer tag yields 0.
        Object tagReportId = getTag();
        return tagReportId instanceof Integer ? (int) tagReportId : 0;
    }

    @Override
    public ArrayList<AKeyValue> getExposureReportData() {
        return null;
    }

    @Override
    public boolean shouldTraverseChildren() {
        return false;
    }

    @Override
    public void onExposed() {
        reportParams.put("shareType", String.valueOf(getReportId()));
        EventReporter.trackEvent("share_button_exposure", reportParams);
    }

    @Override
    public void onAfterExpose() {

    }

    public void setReportParams(ArrayList<AKeyValue> reportList, String[] params) {
        // Cleared first so values from an earlier call never mix in; params pairs are put after
        // reportList, so they override equal keys.
        reportParams.clear();
        if (reportList != null) {
            for (AKeyValue keyValue : reportList) {
                reportParams.put(keyValue.key, keyValue.value);
            }
        }
        if (params != null) {
            // Reads params as key/value pairs; with 5 elements size is 4, pairs (0,1) and (2,3)
            // are stored and the unpaired last key is dropped.
            int size = params.length - 1;
            for (int i = 0; i < size; i += 2) {
                reportParams.put(params[i], params[i + 1]);
            }
        }
    }
}
