/*
 * Stands in for a list item whose real ONA view could not be built, so the list still gets a
 * ConfigurableView to hold. In debug builds, as reported by FeatureFlags.isDebug(), it centers a
 * 15dp text line that names the failed viewType. In other builds it adds no child and only logs a
 * warning with the viewType and context. Every ConfigurableView callback is a no-op: the report id
 * is 0, the action and exposure lists are null, and children are not traversed, so data, clicks
 * and exposure never reach it.
 */
package com.tencent.moka.onaview;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.moka.action.ActionListener;
import com.tencent.moka.config2.FeatureFlags;
import com.tencent.moka.protocol.jce.Action;
import com.tencent.moka.protocol.jce.DebugInfo;
import com.tencent.moka.protocol.jce.UIStyle;
import com.tencent.moka.utils.MokaLog;
import com.tencent.qqlive.report.AKeyValue;

import java.util.ArrayList;
import java.util.Map;

/**
 * create ona view failed then create a default failed view
 */

public class OnaFailedView extends LinearLayout implements ConfigurableView {
    public OnaFailedView(Context context, int viewType) {
        super(context);
        setGravity(Gravity.CENTER);
        if (FeatureFlags.isDebug()) {
            TextView infoView = new TextView(context);
            infoView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
            infoView.setText("创建失败：(viewType=" + viewType + ")");
            addView(infoView);
        } else {
            MokaLog.warning("ONAView", "创建失败：(viewType=" + viewType + ")" + "context=" + context);
        }
    }

    /**
     * Works like the two-argument constructor, except that the debug text also shows errorMsg
     * after a colon. The release warning leaves errorMsg out and logs only viewType and context.
     */
    public OnaFailedView(Context context, int viewType, String errorMsg) {
        super(context);
        setGravity(Gravity.CENTER);
        if (FeatureFlags.isDebug()) {
            TextView infoView = new TextView(context);
            infoView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
            infoView.setText("创建失败：(viewType=" + viewType + "):" + errorMsg);
            addView(infoView);
        } else {
            MokaLog.warning("ONAView", "创建失败：(viewType=" + viewType + ")" + "context=" + context);
        }
    }

    @Override
    public void setOnActionListener(ActionListener actionListener) {

    }

    @Override
    public void setData(Object data) {

    }

    public void setDebugInfo(DebugInfo debugInfo) {

    }

    public ArrayList<Action> getActionList() {
        return null;
    }

    public void setThemeStyle(UIStyle uiStyle) {

    }

    /**
     * Every failed view reports the same id, 0, so instances carry no identity of their own.
     */
    @Override
    public int getReportId() {
        return 0;
    }

    @Override
    public ArrayList<AKeyValue> getExposureReportData() {
        return null;
    }

    @Override
    public void setConfig(Map<String, String> config){

    }

    @Override
    public boolean shouldTraverseChildren() {
        return false;
    }

    @Override
    public void onExposed() {

    }

    @Override
    public void onAfterExpose() {

    }
}
