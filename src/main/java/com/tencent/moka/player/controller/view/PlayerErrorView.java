/*
 * Vertical, centered error panel that fills a message line and a code line on showError and then
 * makes itself visible. It registers itself as its own InteractListener, so a dispatchInteract
 * call on it runs onInteract, then notifyRetry, then the ErrorListener's onRetry.
 */
package com.tencent.moka.player.controller.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.moka.R;
import com.tencent.moka.utils.AppUIUtils;
import com.tencent.moka.utils.AppUtils;

public class PlayerErrorView extends InteractableLinearLayout implements Interactable.InteractListener, ErrorDisplay {
    private TextView tipsView;
    private TextView codeView;
    private ErrorDisplay.ErrorListener errorListener;

    public PlayerErrorView(@NonNull Context context) {
        super(context);

        initViews(context);
    }

    public PlayerErrorView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        initViews(context);
    }

    public PlayerErrorView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initViews(context);
    }

    /**
     * Every constructor runs this right after super, so the text views and the self-listener exist
     * before any showError.
     */
    private void initViews(Context context) {
        setOrientation(LinearLayout.VERTICAL);
        setGravity(Gravity.CENTER);
        // inflate attaches the layout to this view, so the returned view is this one and the
        // lookups below search the inflated children.
        View view = inflate(context, R.layout.layout_player_error, this);
        tipsView = view.findViewById(R.id.player_error_tips);
        codeView = view.findViewById(R.id.player_error_code);
        // If outside code later calls setInteractListener, it replaces this registration and
        // interactions stop turning into retries.
        setInteractListener(this);
    }

    @Override
    public void showError(String msg, int errorType, int subType) {
        tipsView.setText(msg);
        // Both codes are passed as strings into the player_error_code resource, for example
        // errorType 3 and subType 12 become "3" and "12".
        codeView.setText(AppUtils.getFormattedString(R.string.player_error_code, String.valueOf(errorType), String.valueOf(subType)));
        // This is the View int overload; the boolean overload below goes through AppUIUtils
        // instead.
        setVisibility(VISIBLE);
    }

    @Override
    public void setErrorListener(ErrorListener listener) {
        errorListener = listener;
    }

    @Override
    public void setVisibility(boolean visible) {
        AppUIUtils.setViewVisible(this, visible);
    }

    private void notifyRetry() {
        // A retry with no ErrorListener set does nothing.
        if (errorListener != null) {
            errorListener.onRetry();
        }
    }

    @Override
    public void onInteract() {
        notifyRetry();
    }

}
