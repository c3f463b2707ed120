/*
 * A vertical item that inflates an icon and a label and, when built from XML, reads a normal
 * drawable, a selected drawable and a label text from styled attributes. The two drawables are
 * combined into a StateListDrawable, so the icon shows the selected image while it is pressed,
 * selected or focused. setSelect drives this through the icon's selected flag and also swaps the
 * label color.
 */
package com.tencent.moka.view.home;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.moka.R;
import com.tencent.moka.AppAttrs;

public class HomeTabItemView extends LinearLayout {

    ImageView icon;
    TextView text;


    public HomeTabItemView(Context context) {
        super(context);
        init(context, null, 0);
    }

    public HomeTabItemView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    public HomeTabItemView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr);
    }

    private void init(Context context, AttributeSet attrs, int defStyle) {
        this.setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.layout_home_tab_item, this, true);

        icon = (ImageView) findViewById(R.id.icon);
        text = (TextView) findViewById(R.id.text);
        if (attrs != null) {
            // Entries 0, 1 and 2 of the styleable are read as the normal drawable, the selected
            // drawable and the label text. Without attrs, as with the one-argument constructor,
            // the icon and label keep whatever the inflated layout gives them.
            TypedArray typedArray = context.obtainStyledAttributes(attrs, AppAttrs.Styleable.HomeTabItemView, defStyle, 0);
            Drawable normalDrawable = typedArray.getDrawable(0);
            Drawable selectedDrawable = typedArray.getDrawable(1);
            // A StateListDrawable uses the first state set that matches, so the empty set must be
            // added last to act as the fallback. Added earlier, it would match every state and
            // hide the selected image.
            StateListDrawable drawable = new StateListDrawable();
            drawable.addState(new int[]{android.R.attr.state_pressed, android.R.attr.state_window_focused}, selectedDrawable);
            drawable.addState(new int[]{android.R.attr.state_pressed, -android.R.attr.state_focused},selectedDrawable);
            drawable.addState(new int[]{android.R.attr.state_selected}, selectedDrawable);
            drawable.addState(new int[]{android.R.attr.state_focused}, selectedDrawable);
            drawable.addState(new int[]{}, normalDrawable);
            String textStr = typedArray.getString(2);
            typedArray.recycle();
            // Without a normal drawable, the icon's background is left untouched, even if a
            // selected drawable was given.
            if (normalDrawable != null) {
                icon.setBackground(drawable);
            }
            text.setText(textStr);
        }
    }

    /**
     * Setting selected on the icon makes the state list show the selected image. The label color
     * comes from R.color.c1 when selected and R.color.c3 otherwise.
     */
    public void setSelect(boolean select) {
        if (select) {
            icon.setSelected(true);
            text.setTextColor(getResources().getColor(R.color.c1));
        } else {
            icon.setSelected(false);
            text.setTextColor(getResources().getColor(R.color.c3));
        }
    }


}
