/*
 * A title bar view that inflates the layout named by getLayoutId into itself, connects its back
 * button to an OnBackClickListener, and sets up the title from XML attributes. Subclasses can swap
 * the layout, but it must still contain title_bar_back and title_bar_title, because both are cast
 * and used right after inflation.
 */
package com.tencent.moka.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.moka.AppAttrs;
import com.tencent.moka.R;
import com.tencent.moka.utils.AppUIUtils;
import com.tencent.qqlive.utils.StringUtils;

public class BaseTitleBar extends FrameLayout implements View.OnClickListener {
    private OnBackClickListener backListener;
    
    protected ImageView backButton;
    protected TextView titleView;

    public BaseTitleBar(Context context) {
        super(context);
        initViews(context, null);
    }

    public BaseTitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context, attrs);
    }

    public BaseTitleBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context, attrs);
    }

    private void initViews(Context context, AttributeSet attrs) {
        // getLayoutId is a virtual call during construction, so a subclass override runs before
        // that subclass's own fields are initialised.
        View titleBar = LayoutInflater.from(context).inflate(getLayoutId(), this);

        backButton = (ImageView) titleBar.findViewById(R.id.title_bar_back);
        backButton.setOnClickListener(this);
        titleView = (TextView) titleBar.findViewById(R.id.title_bar_title);
        AppUIUtils.centerTextWithPadding(titleView);

        applyAttributes(context, attrs);
    }

    private void applyAttributes(Context context, AttributeSet attrs) {
        // Indices 1 and 0 below are positions in the AppAttrs.Styleable.BaseTitleBar array, so
        // reordering that array changes which attribute each read picks; the title is shown unless
        // told otherwise.
        TypedArray arr = context.obtainStyledAttributes(attrs, AppAttrs.Styleable.BaseTitleBar);

        boolean showTitle = arr.getBoolean(1, true);
        titleView.setVisibility(showTitle ? VISIBLE : GONE);

        String titleValue = arr.getString(0);
        titleView.setText(StringUtils.orDefault(titleValue, ""));

        // The TypedArray must be recycled once reading is done, and it must not be touched
        // afterwards.
        arr.recycle();
    }

    protected int getLayoutId() {
        return R.layout.layout_base_title_bar;
    }

    @Override
    public void onClick(View v) {
        // Only the back button is handled; clicks from any other view that uses this listener are
        // ignored.
        switch (v.getId()) {
            case R.id.title_bar_back: {
                if (null != backListener) {
                    backListener.onBackClick();
                }
                break;
            }

        }
    }

    /**
     * Holds a single listener: a later call replaces it, and null makes back clicks do nothing.
     */
    public void setListener(OnBackClickListener backListener) {
        this.backListener = backListener;
    }

    public TextView getTitle() {
        return titleView;
    }

    public void setTitle(String titleText) {
        titleView.setText(titleText);
    }

    public void setTitle(int titleRes) {
        titleView.setText(titleRes);
    }
    
    public void setTitleAlpha(float alpha) {
    	titleView.setAlpha(alpha);
    }

    public void setBackDrawable(int drawableRes) {
        backButton.setImageResource(drawableRes);
    }

    public void setBackDrawable(Drawable drawable) {
        backButton.setImageDrawable(drawable);
    }

    public interface OnBackClickListener {
        void onBackClick();
    }
}
