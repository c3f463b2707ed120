/*
 * Frame that inflates view_player_text_tips into itself and paints the mask4 colour behind it. All
 * three constructors run the same initView, so the layout file supplies the text and this class
 * supplies only the backdrop.
 */
package com.tencent.moka.view.tipsview;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.tencent.moka.R;
import com.tencent.moka.utils.AppUtils;

/**
 * 播放器上显示的文字提示。
 */
public class PlayerTextTipsView extends FrameLayout{

    public PlayerTextTipsView(@NonNull Context context) {
        super(context);
        initView(context);
    }

    public PlayerTextTipsView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public PlayerTextTipsView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        inflate(context, R.layout.view_player_text_tips, this);
        setBackgroundColor(AppUtils.getColor(R.color.mask4));
    }
}
