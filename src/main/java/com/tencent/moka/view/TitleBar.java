/*
 * Builds on BaseTitleBar with an extra image action button, routing clicks on the back, title and
 * action views by id to one TitleBarListener. The layout comes from getLayoutId. initViews looks
 * the action view up after the base constructor has run.
 */
package com.tencent.moka.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.tencent.moka.R;

public class TitleBar extends BaseTitleBar {
    private ImageView actionButton;

    private TitleBarListener listener;

    public TitleBar(Context context) {
        this(context, null);
    }

    public TitleBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TitleBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.layout_title_bar;
    }

    private void initViews(Context context) {
        actionButton = (ImageView) findViewById(R.id.title_bar_action);
        // The bar handles the action click itself. onClick ignores other ids and does nothing when
        // no listener is set.
        actionButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_bar_back:
                if (null != listener) {
                    listener.onBackClick();
                }
                break;

            case R.id.title_bar_title:
                if (null != listener) {
                    listener.onTitleClick();
                }
                break;

            case R.id.title_bar_action:
                if (null != listener) {
                    listener.onActionClick();
                }
                break;
        }
    }

    /**
     * GONE also frees the button's space instead of only hiding it.
     */
    public void setActionVisible(boolean actionVisible) {
        if (actionVisible) {
            actionButton.setVisibility(VISIBLE);
        } else {
            actionButton.setVisibility(GONE);
        }
    }

    /**
     * Setting an image also makes the button visible.
     */
    public void setActionDrawable(int drawableRes) {
        actionButton.setVisibility(VISIBLE);
        actionButton.setImageResource(drawableRes);
    }

    public void setActionDrawable(Drawable drawable) {
        actionButton.setVisibility(VISIBLE);
        actionButton.setImageDrawable(drawable);
    }

    public void setListener(TitleBarListener listener) {
        this.listener = listener;
    }

    /**
     * onBackClick comes from OnBackClickListener; the title and action callbacks are added here.
     */
    public interface TitleBarListener extends OnBackClickListener {
        void onTitleClick();

        void onActionClick();
    }
}
