/*
 * Shows a single tip message for a search that found nothing, built from an ONANoSearchHit record,
 * and feeds the exposure reporting callbacks. setData stores the record and pushes its title into
 * the inflated tips view with a grey tip icon. The report id, the exposure key/value pair and the
 * event sent after exposure are all read from that same stored record, so setData has to have
 * accepted a record before they carry data.
 */
package com.tencent.moka.onaview;

import android.content.Context;
import android.support.constraint.ConstraintLayout;
import android.view.LayoutInflater;

import com.tencent.moka.R;
import com.tencent.moka.action.ActionListener;
import com.tencent.moka.protocol.jce.Action;
import com.tencent.moka.protocol.jce.DebugInfo;
import com.tencent.moka.protocol.jce.ONANoSearchHit;
import com.tencent.moka.protocol.jce.UIStyle;
import com.tencent.moka.report.EventReporter;
import com.tencent.moka.view.tipsview.CommonTipsView;
import com.tencent.qqlive.exposure.ExposureReporter;
import com.tencent.qqlive.report.AKeyValue;

import java.util.ArrayList;
import java.util.Map;

public class NoSearchHintView extends ConstraintLayout implements ConfigurableView {
    /**
     * Last record accepted by setData; null until the first accepted call.
     */
    ONANoSearchHit noSearchHit;
    CommonTipsView tipsView;

    public NoSearchHintView(Context context) {
        super(context);
        initView(context);
    }

    private void initView(Context context) {
        // Passing this as the root attaches the layout's views under this ConstraintLayout, which
        // is what lets the next findViewById locate the tips view.
        LayoutInflater.from(context).inflate(R.layout.layout_ona_no_search_hint_view, this);
        tipsView = (CommonTipsView) findViewById(R.id.common_tips_view);

    }

    @Override
    public void setOnActionListener(ActionListener actionListener) {

    }

    @Override
    public void setData(Object data) {
        // The reference comparison skips rebinding when the very same object is passed again; a
        // different object with equal content is still bound.
        if (data != null && data instanceof ONANoSearchHit && data != noSearchHit) {
            noSearchHit = (ONANoSearchHit) data;
            tipsView.showInfo(noSearchHit.title, R.drawable.image_grey_tips);
        }
    }

    @Override
    public int getReportId() {
        // The id is the hash of the bound record, so it changes only when a different record is
        // set.
        return ExposureReporter.hashOf(noSearchHit);
    }

    @Override
    public boolean shouldTraverseChildren() {
        return false;
    }


    @Override
    public void onAfterExpose() {
        // Sends a "zero_search_result" event carrying the record's report key and params as named
        // pairs.
        EventReporter.trackEventWithParams("zero_search_result", "reportKey", noSearchHit.reportKey,
                "reportParams", noSearchHit.reportParams);
    }

    @Override
    public ArrayList<AKeyValue> getExposureReportData() {
        // Returns null rather than an empty list when nothing is bound; otherwise a one-element
        // list with the record's report key and params.
        ArrayList<AKeyValue> keyValues = null;
        if (noSearchHit != null) {
            keyValues = new ArrayList<>(1);
            keyValues.add(new AKeyValue(noSearchHit.reportKey, noSearchHit.reportParams));
        }
        return keyValues;
    }

    @Override
    public void onExposed() {

    }

    public void setDebugInfo(DebugInfo debugInfo) {

    }

    public ArrayList<Action> getActionList() {
        return null;
    }

    public void setThemeStyle(UIStyle style) {

    }

    @Override
    public void setConfig(Map<String, String> config) {

    }
}
