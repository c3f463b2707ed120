/*
 * Title bar for web pages that adds a close button to BaseActionTitleBar. setListener hands the
 * listener to the base class for back clicks and keeps it here for close clicks, which do nothing
 * until one is set.
 */
package com.tencent.moka.jsapi.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.tencent.moka.R;
import com.tencent.moka.utils.AppUIUtils;
import com.tencent.moka.view.BaseActionTitleBar;
import com.tencent.moka.view.BaseTitleBar;

public class H5TitleBar extends BaseActionTitleBar {

    private View closeButton;
    private TitleBarListener listener;

    public H5TitleBar(Context context) {
        super(context);
        initCloseButton();
    }

    public H5TitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initCloseButton();
    }

    public H5TitleBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initCloseButton();
    }

    /**
     * Runs after the super constructor; the bar's layout must contain title_bar_close, or
     * setOnClickListener throws on null.
     */
    private void initCloseButton() {
        closeButton = findViewById(R.id.title_bar_close);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onCloseClicked();
                }
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.layout_h5_title_bar;
    }

    public void setCloseVisible(boolean visible) {
        AppUIUtils.setViewVisible(closeButton, visible);
    }

    public void setListener(TitleBarListener listener) {
        super.setListener(listener);
        this.listener = listener;
    }

    public interface TitleBarListener extends BaseTitleBar.OnBackClickListener {
        void onCloseClicked();
    }

}
