/*
 * Builds a settings row that lays out a description, an info text and an arrow side by side,
 * vertically centered, with a shared pressed-state background. The row inflates its child layout
 * into itself, looks up the three child views, then applies any XML attributes. getLayoutId can be
 * overridden to swap the layout. It runs during construction, so a subclass's own fields are not
 * yet set, and the replacement layout needs the same three ids for the setters to work.
 */
package com.tencent.moka.view.setting;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.moka.R;
import com.tencent.moka.AppAttrs;
import com.tencent.moka.utils.AppUIUtils;
import com.tencent.moka.utils.AppUtils;
import com.tencent.moka.view.common.SizeRes;

public class SettingTextItemView extends LinearLayout {
    private TextView descView;
    private TextView infoView;
    private View arrowView;

    public SettingTextItemView(Context context) {
        super(context);
        initView(context, null);
    }

    public SettingTextItemView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    public SettingTextItemView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs);
    }

    private void initView(Context context, AttributeSet attrs) {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setBackgroundResource(R.drawable.bg_selector_common_item);
        setPadding(SizeRes.SIZE_06, 0, SizeRes.SIZE_06, 0);
        // With this view as root, the layout's children are added straight into the row.
        inflate(context, getLayoutId(), this);
        descView = (TextView) findViewById(R.id
                .setting_item_description);
        infoView = (TextView) findViewById(R.id
                .setting_item_info);
        arrowView = findViewById(R.id
                .setting_item_arrow);

        applyAttributes(context, attrs);
    }

    protected int getLayoutId() {
        return R.layout.view_setting_item;
    }

    private void applyAttributes(Context context, AttributeSet attrs) {
        if (attrs != null) {
            // Indexes 0, 1 and 2 follow the styleable array's order: description text, description
            // color and arrow visibility.
            TypedArray attrArray = context.obtainStyledAttributes(attrs, AppAttrs.Styleable.SettingTextItemView);

            // Null when the attribute is absent, so the layout's own text is kept.
            String descStr = attrArray.getString(0);
            if (descStr != null) {
                descView.setText(descStr);
            }

            // Always applied, with c1 as the fallback, so the layout's description color is
            // replaced even when no color attribute is given.
            int descColor = attrArray.getColor(1, AppUtils.getColor(R.color.c1));
            descView.setTextColor(descColor);

            // The arrow is shown unless the attribute is set to false. A row built from code
            // without attributes skips this whole block.
            boolean arrowVisible = attrArray.getBoolean(2, true);
            AppUIUtils.setViewVisible(arrowView, arrowVisible);
            // Recycling returns the array for reuse, so it must not be read after this point.
            attrArray.recycle();
        }
    }

    public void setDesc(String desc) {
        descView.setText(desc);
    }

    public void setInfo(String info) {
        infoView.setText(info);
    }

    public void setInfoTextStyle(String fontKey) {
        AppUIUtils.setFont(infoView, fontKey);
    }
}
