/*
 * Full-area placeholder that shows one face at a time: a loading animation, an error, or an
 * informational tip with an optional icon. The state field records the face last applied, and
 * isTipShown and isErrorShown read it back. setLoading can be called from any thread because it
 * reposts itself to the main looper. The tip methods share showTip, which calls resetViews first
 * so any running loading animation stops before the text and icon appear.
 */
package com.tencent.moka.view.tipsview;

import android.content.Context;
import android.os.Looper;
import android.support.annotation.StringRes;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.moka.R;
import com.tencent.moka.base.MokaApplication;
import com.tencent.moka.utils.AppUIUtils;
import com.tencent.moka.utils.AppUtils;
import com.tencent.qqlive.pulltorefresh.loadingview.LoadingView;

/**
 * 加载中、出错或提示信息等情况显示的页面
 */
public class CommonTipsView extends LinearLayout{

    protected ImageView iconView;
    protected TextView textView;
    protected LoadingView loadingView;

    //0-空闲，1-加载中，2-错误，3-提示信息
    protected int state = 0;

    public CommonTipsView(Context context) {
        this(context, null);
    }

    public CommonTipsView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CommonTipsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    protected void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.view_common_tips, this);
        iconView = (ImageView) findViewById(R.id.image_common_tips);
        textView = (TextView) findViewById(R.id.text_common_tips);
        loadingView = (LoadingView) findViewById(R.id.loading_common_tips);

        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
    }

    public void setLoading(final boolean isLoading) {
        // Views must only be touched on the UI thread, so off it the change is queued through
        // MokaApplication.post.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            MokaApplication.post(new Runnable() {
                @Override
                public void run() {
                    applyLoading(isLoading);
                }
            });
        } else {
            applyLoading(isLoading);
        }
    }

    /**
     * Text and icon are hidden first so the loading and tip faces never overlap. Turning loading
     * off hides the whole view and sets state to 0: setLoading(false) after an error leaves
     * nothing visible and isTipShown() false.
     */
    private void applyLoading(boolean isLoading) {
        iconView.setVisibility(View.GONE);
        textView.setVisibility(View.GONE);
        if (isLoading) {
            state = 1;
            setVisibility(VISIBLE);
            loadingView.setVisibility(VISIBLE);
            loadingView.startLoadingAnimation();
        } else {
            loadingView.stopLoadingAnimation();
            loadingView.setVisibility(GONE);
            setVisibility(GONE);
            state = 0;
        }
    }

    public void showError(String errorInfo, int errIcon) {
        state = 2;
        showTip(errorInfo, errIcon);
    }

    public void showResTip(@StringRes int errorInfo, int errIcon) {
        showInfo(AppUtils.getStringSafe(errorInfo), errIcon);
    }

    public void showInfo(String info, int icon) {
        state = 3;
        showTip(info, icon);
    }

    private void showTip(String info, int resId) {
        resetViews();
        textView.setText(info);
        iconView.setImageResource(resId);
        // Resource id 0 means no icon: showInfo(text, 0) leaves only the text visible.
        AppUIUtils.setViewVisible(iconView, resId != 0);
    }

    protected void resetViews() {
        setVisibility(VISIBLE);
        iconView.setVisibility(VISIBLE);
        textView.setVisibility(VISIBLE);
        loadingView.stopLoadingAnimation();
        loadingView.setVisibility(GONE);
    }

    public boolean isTipShown() {
        // Errors count as tips too: after showError both this and isErrorShown return true.
        return state == 3 || state == 2;
    }

    public boolean isErrorShown() {
        return state == 2;
    }
}
