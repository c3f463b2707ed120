/*
 * Fills a blank gap for an ONASplitSpace item. setData paints the whole row with the parsed color
 * and sets the row's height to the item's height scaled by AppUIUtils.getDensity(). For example, 8
 * at density 2.75 gives 22px once the cast truncates. Any data that is not an ONASplitSpace is
 * ignored, and every report or action method returns 0, null or false.
 */
package com.tencent.moka.onaview;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.tencent.moka.R;
import com.tencent.moka.action.ActionListener;
import com.tencent.moka.protocol.jce.Action;
import com.tencent.moka.protocol.jce.DebugInfo;
import com.tencent.moka.protocol.jce.ONASplitSpace;
import com.tencent.moka.protocol.jce.UIStyle;
import com.tencent.moka.utils.AppUIUtils;
import com.tencent.moka.utils.ColorUtils;
import com.tencent.qqlive.report.AKeyValue;

import java.util.ArrayList;
import java.util.Map;

/**
 * 分割空白View
 */

public class OnaSplitSpaceView extends LinearLayout implements ConfigurableView {
    public OnaSplitSpaceView(Context context) {
        super(context);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.layout_ona_split_space_view, this);
    }


    @Override
    public void setOnActionListener(ActionListener actionListener) {

    }

    @Override
    public void setData(Object data) {
        if (data instanceof ONASplitSpace) {
            setBackgroundColor(ColorUtils.parseColor(((ONASplitSpace) data).color));
            // Writes into the existing layout params object, so the view must already have params
            // assigned by its parent before setData runs.
            getLayoutParams().height = (int) (AppUIUtils.getDensity() * ((ONASplitSpace) data).height);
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
