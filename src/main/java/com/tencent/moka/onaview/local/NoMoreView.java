/*
 * Renders a one-line "no more" footer whose text comes from a NoMoreData object. createLocalView
 * builds it for view type 1512. It implements ConfigurableView only minimally: listeners, theme,
 * config and exposure hooks do nothing, report id is 0, and action and exposure data are null.
 */
package com.tencent.moka.onaview.local;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.moka.R;
import com.tencent.moka.action.ActionListener;
import com.tencent.moka.onaview.ConfigurableView;
import com.tencent.moka.protocol.jce.Action;
import com.tencent.moka.protocol.jce.DebugInfo;
import com.tencent.moka.protocol.jce.UIStyle;
import com.tencent.qqlive.report.AKeyValue;

import java.util.ArrayList;
import java.util.Map;

public class NoMoreView extends LinearLayout implements ConfigurableView {

    private TextView contentView;

    private NoMoreData data;

    public NoMoreView(Context context) {
        this(context, null);
    }

    public NoMoreView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NoMoreView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        // Inflates the layout directly into this LinearLayout, so the content text view is a child
        // found by id right after.
        LayoutInflater.from(context).inflate(R.layout.view_no_more, this);
        contentView = (TextView) findViewById(R.id.text_no_more_content);
    }

    @Override
    public void setData(Object t) {
        // An argument that is not NoMoreData leaves the previously stored data in place, and the
        // text is set from that.
        if (t instanceof NoMoreData) {
            data = (NoMoreData) t;
        }
        contentView.setText(data.text);
    }

    @Override
    public void setOnActionListener(ActionListener listener) {
    }

    @Override
    public int getReportId() {
        return 0;
    }

    public void setDebugInfo(DebugInfo debugInfo) {
    }

    public ArrayList<Action> getActionList() {
        return null;
    }

    @Override
    public ArrayList<AKeyValue> getExposureReportData() {
        return null;
    }

    @Override
    public boolean shouldTraverseChildren() {
        // Returns false, so callers are told not to traverse this view's children.
        return false;
    }

    public void setThemeStyle(UIStyle style) {
    }

    @Override
    public void setConfig(Map<String, String> map) {

    }

    @Override
    public void onAfterExpose() {
    }

    @Override
    public void onExposed() {
    }

    /**
     * Payload built by callers for type 1512; its text is shown as is.
     */
    public static class NoMoreData {
        public String text;
    }
}
