/*
 * Horizontal list or grid RecyclerView for share icons, with the mode fixed once from XML
 * attributes at construction. initAttributes reads the layout type, column count, divider width
 * and both spacings. It then installs a LayoutManager and at most one spacing decoration. That
 * single decoration is tracked in itemDecoration, so each setter clears it before adding a new one
 * instead of stacking decorations. layoutType has no setter, so setters that belong to the other
 * mode only store their value.
 */
package com.tencent.moka.share.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

import com.tencent.moka.AppAttrs;
import com.tencent.moka.view.decoration.GridSpacingDecoration;
import com.tencent.moka.view.decoration.ItemSpacingDecoration;

/**
 * 公共分享面板类
 */
public class CommonSharePanel extends RecyclerView {

    /**
     * Values of the first styleable attribute. Any other number makes both isLinear and isGrid
     * false, which gives a horizontal list with no decoration.
     */
    private static final int TYPE_LINEAR = 0;
    private static final int TYPE_GRID = 1;

    // 布局方式，支持线性和平铺
    private int layoutType = TYPE_LINEAR;
    private int columns = 4; // 平铺布局下的列数

    private RecyclerView.ItemDecoration itemDecoration = null;

    // 仅在线性布局下生效
    private int dividerWidth = 0;
    // 仅在平铺布局下生效
    private int horizontalSpacing = 0;
    private int verticalSpacing = 0;

    public CommonSharePanel(Context context) {
        this(context, null);
    }

    public CommonSharePanel(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CommonSharePanel(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initAttributes(context, attrs);
    }

    private void initAttributes(Context context, AttributeSet attrs) {
        if (attrs != null) {
            // Indices 0 to 4 follow the order of AppAttrs.Styleable.CommonSharePanel. A missing
            // attribute keeps the field's default, e.g. columns stays 4.
            TypedArray a = context.obtainStyledAttributes(attrs, AppAttrs.Styleable.CommonSharePanel);
            if (a != null) {
                layoutType = a.getInt(0, TYPE_LINEAR);
                columns = a.getInt(1, columns);
                // getDimension returns pixels as a float and the cast truncates it, so 7.8 becomes
                // 7.
                dividerWidth = (int) a.getDimension(2, 0);
                horizontalSpacing = (int) a.getDimension(3, 0);
                verticalSpacing = (int) a.getDimension(4, 0);
                a.recycle();
            }
        }
        // Runs even without attrs, so a panel created in code gets a horizontal
        // LinearLayoutManager.
        updateLayoutManager(context);
        updateItemDecoration();
    }

    private void updateLayoutManager(Context context) {
        LayoutManager layoutManager = null;
        if(isGrid()) {
            layoutManager = new GridLayoutManager(context, columns);
        }
        else {
            layoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        }
        setLayoutManager(layoutManager);
    }

    private void updateItemDecoration() {
        // A zero divider, or zero spacing on both axes, adds no decoration.
        if (isLinear() && dividerWidth != 0) {
            itemDecoration = new ItemSpacingDecoration(dividerWidth);
            addItemDecoration(itemDecoration);
        } else if (isGrid() && (horizontalSpacing != 0 || verticalSpacing != 0)) {
            itemDecoration = new GridSpacingDecoration(horizontalSpacing, verticalSpacing);
            addItemDecoration(itemDecoration);
        }
    }

    public void setDividerWidth(int dividerWidth) {
        if (this.dividerWidth != dividerWidth) {
            this.dividerWidth = dividerWidth;
            // In grid mode the width is kept but no decoration changes.
            if (isLinear()) {
                clearItemDecoration();
                updateItemDecoration();
            }
        }
    }

    private void clearItemDecoration() {
        if (itemDecoration != null) {
            removeItemDecoration(itemDecoration);
            itemDecoration = null;
        }
    }

    public void setColumns(int columns) {
        // Grid mode swaps in a new GridLayoutManager with the new span count; in list mode the
        // value is only stored.
        if (this.columns != columns) {
            this.columns = columns;
            if(isGrid()) {
                updateLayoutManager(getContext());
            }
        }
    }

    public void setHorizontalSpacing(int horizontalSpacing) {
        if (this.horizontalSpacing != horizontalSpacing) {
            this.horizontalSpacing = horizontalSpacing;
            refreshDecoration();
        }
    }

    public void setVerticalSpacing(int verticalSpacing) {
        if (this.verticalSpacing != verticalSpacing) {
            this.verticalSpacing = verticalSpacing;
            refreshDecoration();
        }
    }

    /**
     * Shared by both spacing setters; list mode ignores spacing changes.
     */
    private void refreshDecoration() {
        if (isGrid()) {
            clearItemDecoration();
            updateItemDecoration();
        }
    }

    public boolean isLinear() {
        return layoutType == TYPE_LINEAR;
    }

    public boolean isGrid() {
        return layoutType == TYPE_GRID;
    }
}
