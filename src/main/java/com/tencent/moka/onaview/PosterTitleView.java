/*
 * Displays a section title row with a fixed feature icon on its left, bound from an ONAPosterTitle
 * record. The icon is set once when the layout is inflated; setData keeps a newly passed record
 * and copies only its title text into the TextView through bindTitle. The kept record also
 * supplies the exposure report id and the single key/value pair reported, while the other
 * interface callbacks do nothing.
 */
package com.tencent.moka.onaview;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.moka.R;
import com.tencent.moka.action.ActionListener;
import com.tencent.moka.protocol.jce.Action;
import com.tencent.moka.protocol.jce.DebugInfo;
import com.tencent.moka.protocol.jce.ONAPosterTitle;
import com.tencent.moka.protocol.jce.UIStyle;
import com.tencent.qqlive.exposure.ExposureReporter;
import com.tencent.qqlive.imagelib.view.TXImageView;
import com.tencent.qqlive.report.AKeyValue;

import java.util.ArrayList;
import java.util.Map;

public class PosterTitleView extends LinearLayout implements ConfigurableView {

    /**
     * Last bound record, visible to subclasses; null before the first accepted setData call.
     */
    protected ONAPosterTitle posterTitle;

    private TextView titleText;
    private TXImageView leftIcon;

    public PosterTitleView(Context context) {
        super(context);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.layout_ona_poster_title_view, this);
        titleText = (TextView) findViewById(R.id.poster_title);
        leftIcon = (TXImageView) findViewById(R.id.left_icon);
        // The icon is fixed here and never touched by setData, so every title row shows the same
        // image.
        leftIcon.setImageResource(R.drawable.post_material_icon_features);
    }

    @Override
    public void setOnActionListener(ActionListener actionListener) {

    }

    @Override
    public void setData(Object data) {
        // Rebinds only for a non-null ONAPosterTitle that is a different object from the one
        // already held.
        if (data != null && data instanceof ONAPosterTitle && data != posterTitle) {
            if (posterTitle != data) {
                posterTitle = (ONAPosterTitle) data;
                bindTitle(posterTitle);
            }
        }
    }

    private void bindTitle(ONAPosterTitle ona) {
        // Only the title field is shown; no other field of the record is read for display.
        titleText.setText(ona.title);
    }

    @Override
    public int getReportId() {
        // Derived from the hash of the held record, so it changes only when setData accepts a new
        // object.
        return ExposureReporter.hashOf(posterTitle);
    }

    @Override
    public ArrayList<AKeyValue> getExposureReportData() {
        // Null when no record is held, otherwise one pair built from the record's report key and
        // params.
        ArrayList<AKeyValue> keyValues = null;
        if (posterTitle != null) {
            keyValues = new ArrayList<>(1);
            keyValues.add(new AKeyValue(posterTitle.reportKey, posterTitle.reportParams));
        }
        return keyValues;
    }

    @Override
    public boolean shouldTraverseChildren() {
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

    public void setThemeStyle(UIStyle style) {

    }

    @Override
    public void setConfig(Map<String, String> config) {

    }

}
