/*
 * Adds a row of icon buttons, built from a list of ActionItems, to the base title bar.
 * setActionList adds child views as needed, binds icon, padding and click handler by index, and
 * then hides surplus children. Children are reused across calls and never removed. The action
 * container is looked up only after the base constructor has inflated this class's layout.
 */
package com.tencent.moka.view;

import android.content.Context;
import android.support.annotation.DrawableRes;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.tencent.moka.R;
import com.tencent.moka.utils.AppUtils;
import com.tencent.moka.view.common.SizeRes;

import java.util.List;

public class BaseActionTitleBar extends BaseTitleBar {
    /**
     * Gap between icons: each icon takes half of it as left padding, and every icon but the last
     * takes the other half on its right.
     */
    private static final int ACTION_PADDING = SizeRes.SIZE_08;

    private ViewGroup actionLayout;

    public BaseActionTitleBar(Context context) {
        super(context);
        initViews(context);
    }

    public BaseActionTitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public BaseActionTitleBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }


    @Override
    protected int getLayoutId() {
        // Called from the BaseTitleBar constructor before this class's fields are assigned, so it
        // must return a value that needs no instance state.
        return R.layout.layout_action_title_bar;
    }

    private void initViews(Context context) {
        // The layout already holds this container by now, because the base constructor inflated
        // getLayoutId into this view.
        actionLayout = (ViewGroup) findViewById(R.id.title_bar_action_layout);
    }

    public void setActionList(List<ActionItem> actionList) {
        // An empty list hides the whole container but keeps its children for later reuse.
        if (AppUtils.isEmpty(actionList)) {
            actionLayout.setVisibility(GONE);
        } else {
            actionLayout.setVisibility(VISIBLE);
            // Views are only ever added; children beyond the current list size are hidden and
            // shown again when a longer list reuses them.
            ensureActionViewCount(actionList.size());
            bindActions(actionList);
            for (int i = 0, count = actionLayout.getChildCount(); i < count; i++) {
                actionLayout.getChildAt(i).setVisibility(i < actionList.size() ? VISIBLE : GONE);
            }
        }
    }

    private void ensureActionViewCount(int count) {
        while (actionLayout.getChildCount() < count) {
            ImageView imageView = new ImageView(getContext());
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            actionLayout.addView(imageView, layoutParams);
        }
    }

    private void bindActions(final List<ActionItem> actionList) {
        for (int i = 0, size = actionList.size(); i < size; i++) {
            final ActionItem item = actionList.get(i);
            ImageView imageView = (ImageView) actionLayout.getChildAt(i);
            // The last icon gets SIZE_06 on its right instead of half the gap; e.g. with three
            // items, indices 0 and 1 get half of SIZE_08 on both sides.
            int paddingRight = i == size - 1 ? SizeRes.SIZE_06 : (ACTION_PADDING >> 1);
            imageView.setPadding(ACTION_PADDING >> 1, 0, paddingRight, 0);
            imageView.setImageResource(item.iconRes);
            // A new listener replaces the one from the previous bind; an item with a null
            // clickListener does nothing when tapped.
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (null != item.clickListener) {
                        item.clickListener.onActionClick();
                    }
                }
            });
        }
    }

    public static class ActionItem {
        @DrawableRes
        public final int iconRes;
        public final OnActionClickListener clickListener;

        public ActionItem(@DrawableRes int iconRes, OnActionClickListener clickListener) {
            this.iconRes = iconRes;
            this.clickListener = clickListener;
        }
    }

    public interface OnActionClickListener {
        void onActionClick();
    }
}
