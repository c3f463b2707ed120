/*
 * Draws a thin divider row for an ONASplitLine item. It inflates a layout holding one split view,
 * and setData colors that view and sets the row's bottom padding. The color string is parsed with
 * the divline resource as the fallback. bottomPadding is scaled by AppUtils.getDensity(), so 10 at
 * density 3.0 becomes 30px, and the int cast drops any fraction. Any other data type is ignored,
 * and the report, action and exposure methods return 0, null or false, so the row never reports
 * anything.
 */
package com.tencent.moka.onaview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.tencent.moka.R;
import com.tencent.moka.action.ActionListener;
import com.tencent.moka.protocol.jce.Action;
import com.tencent.moka.protocol.jce.DebugInfo;
import com.tencent.moka.protocol.jce.ONASplitLine;
import com.tencent.moka.protocol.jce.UIStyle;
import com.tencent.moka.utils.AppUtils;
import com.tencent.moka.utils.ColorUtils;
import com.tencent.qqlive.report.AKeyValue;

import java.util.ArrayList;
import java.util.Map;

/**
 * 分割线
 */

public class OnaSplitLineView extends LinearLayout implements ConfigurableView {
    private View splitLine;

    public OnaSplitLineView(Context context) {
        super(context);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.layout_ona_split_view, this);
        splitLine = findViewById(R.id.split);
    }

    @Override
    public void setOnActionListener(ActionListener actionListener) {

    }

    @Override
    public void setData(Object data) {
        // Only the bottom padding is replaced; the left, top and right padding from the inflated
        // layout are kept.
        if (data instanceof ONASplitLine) {
            splitLine.setBackgroundColor(ColorUtils.parseColorOrDefault(((ONASplitLine) data).color, ColorUtils
                    .getColorRes(R.color.divline)));
            setPadding(getPaddingLeft(), getPaddingTop(), getPaddingRight(), (int) (((ONASplitLine) data)
                    .bottomPadding * AppUtils
                    .getDensity()));
        }
    }

    @Override
    public int getReportId() {
        return 0;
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

    }

    @Override
    public void onAfterExpose() {

    }

    public void setDebugInfo(DebugInfo debugInfo) {

    }

    public ArrayList<Action> getActionList() {
        return null;
    }

    public void setThemeStyle(UIStyle uiStyle) {

    }

    @Override
    public void setConfig(Map<String, String> config){

    }
}
