/*
 * Hint frame whose message depends on whether traffic is currently free. The first text comes from
 * the carrier manager's active subscription during construction. After that, FreeFlagController
 * pushes changes through onFreeFlagChanged, and both paths end in updateTipText, which chooses
 * between two string resources.
 */
package com.tencent.moka.view.tipsview;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.tencent.moka.R;
import com.tencent.moka.carrier.FreeFlagController;
import com.tencent.moka.utils.AppUtils;
import com.tencent.qqlive.services.carrier.CarrierManager;

/**
 * 流量提示view，根据当前是否免流显示不同的文案
 * 免流状态切换的时候通过onFreeFlagChanged更新文案。
 */
public class TrafficTipsView extends FrameLayout implements FreeFlagController.FreeFlagListener{

    private TextView tipsText;

    public TrafficTipsView(@NonNull Context context) {
        super(context);
        initView(context);
    }

    public TrafficTipsView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public TrafficTipsView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * The text is set once from whether the active subscription is valid (what FreeFlagController
     * makes the free flag from). After registering as a listener, it follows later changes through
     * onFreeFlagChanged.
     */
    private void initView(Context context) {
        inflate(context, R.layout.view_traffic_tips, this);
        tipsText = (TextView) findViewById(R.id.traffic_tips);
        //根据当前是否免流决定文案
        updateTipText(CarrierManager.getInstance().getActiveSubscription2().isValid());
        setBackgroundColor(AppUtils.getColor(R.color.mask4));
        // Registration comes after tipsText is assigned, so a callback that arrives at once
        // already has a view to write to.
        FreeFlagController.getInstance().addListener(this);
    }

    @Override
    public void onFreeFlagChanged(String operatorName, boolean isFree) {
        // The operator name is ignored; only the flag chooses the text.
        updateTipText(isFree);
    }

    private void updateTipText(boolean isFree) {
        // true selects unicom_free_traffic_play and false selects play_in_mobile_network.
        tipsText.setText(isFree ? R.string.unicom_free_traffic_play : R.string.play_in_mobile_network);
    }
}
