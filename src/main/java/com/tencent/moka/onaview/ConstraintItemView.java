/*
 * A ConstraintLayout stub of ConfigurableView whose overrides do nothing: report id 0, exposure
 * data and action list null, and no child traversal.
 */
package com.tencent.moka.onaview;

import android.content.Context;
import android.support.constraint.ConstraintLayout;

import com.tencent.moka.action.ActionListener;
import com.tencent.moka.protocol.jce.Action;
import com.tencent.moka.protocol.jce.DebugInfo;
import com.tencent.moka.protocol.jce.UIStyle;
import com.tencent.qqlive.report.AKeyValue;

import java.util.ArrayList;
import java.util.Map;

public class ConstraintItemView extends ConstraintLayout implements ConfigurableView {
    /**
     * initView is called here but has an empty body, so constructing the view adds no children.
     */
    public ConstraintItemView(Context context) {
        super(context);
        initView(context);
    }

    private void initView(Context context) {
    }

    @Override
    public void setOnActionListener(ActionListener listener) {

    }

    @Override
    public void setData(Object obj) {

    }

    @Override
    public int getReportId() {
        return 0;
    }

    @Override
    public ArrayList<AKeyValue> getExposureReportData() {
        // Callers get null here, whereas both feed item views return an empty list when there is
        // nothing to report.
        return null;
    }

    @Override
    public boolean shouldTraverseChildren() {
        // Returns false, as the publishing view does, while the regular feed item view returns
        // true.
        return false;
    }

    @Override
    public void onAfterExpose() {
    }

    @Override
    public void onExposed() {
    }

    public void setDebugInfo(DebugInfo debugInfo) {

    }

    public ArrayList<Action> getActionList() {
        return null;
    }

    public void setThemeStyle(UIStyle uiStyle) {
    }

    @Override
    public void setConfig(Map<String, String> config) {
    }
}
