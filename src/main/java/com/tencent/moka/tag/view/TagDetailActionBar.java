/*
 * Shows one tappable button on the tag detail page whose text, text color and rounded background
 * come from server-sent ActionBarInfo, falling back to local string and color resources. bindItem
 * stores the info and styles the button. A tap logs a join event with the tag id and name given
 * through setTagInfo, then opens the stored action. Until bindItem receives an item with a
 * non-null itemValue, taps do nothing.
 */
package com.tencent.moka.tag.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.moka.R;
import com.tencent.moka.action.ActionManager;
import com.tencent.moka.protocol.jce.ActionBarInfo;
import com.tencent.moka.protocol.jce.KVActionBarItem;
import com.tencent.moka.report.EventReporter;
import com.tencent.moka.utils.AppUIUtils;
import com.tencent.moka.utils.AppUtils;
import com.tencent.moka.utils.ColorUtils;

/**
 * @Description: 标签详情页 Action Bar
 */
public class TagDetailActionBar extends LinearLayout implements View.OnClickListener{

    private Context context;
    private TextView titleView;

    private ActionBarInfo actionBarInfo;

    /***埋点用***/
    private String tagId;
    private String tagName;

    public TagDetailActionBar(Context context) {
        this(context,null);
    }

    public TagDetailActionBar(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs,0);
    }

    public TagDetailActionBar(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context){
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.view_tag_detail_action, this);
        setOrientation(VERTICAL);

        titleView = (TextView) findViewById(R.id.text_actionBar);
        titleView.setOnClickListener(this);
    }

    public void setTagInfo(String tagId,String tagName){
        this.tagId = tagId;
        this.tagName = tagName;
    }

    public void bindItem(KVActionBarItem actionBarItem){
        if (null == actionBarItem){
            return;
        }
        // Stored even when null, which turns later taps into no-ops and leaves every style value
        // below at its default.
        actionBarInfo = actionBarItem.itemValue;



        String showTitle = AppUtils.getStringSafe(R.string.share_editor);
        int titleColor = AppUtils.getColor(R.color.c4);
        int bg_color = AppUtils.getColor(R.color.c5);

        if (null != actionBarInfo){
            if (!TextUtils.isEmpty(actionBarInfo.title)){
                showTitle = actionBarInfo.title;
            }

            if (!TextUtils.isEmpty(actionBarInfo.textColor)){
                // A non-empty but unparseable color string falls back to the same c4 default as a
                // missing one; the background color below works the same way with c5.
                titleColor = ColorUtils.parseColorOrDefault(actionBarInfo.textColor,AppUtils.getColor(R.color.c4));
            }

            if (!TextUtils.isEmpty(actionBarInfo.bgColor)){
                bg_color = ColorUtils.parseColorOrDefault(actionBarInfo.bgColor,AppUtils.getColor(R.color.c5));
            }
        }


        titleView.setText(showTitle);
        titleView.setTextColor(titleColor);
        // Corner radius is the d22 dimension, and the background drawable is recreated on every
        // bind.
        titleView.setBackground(AppUIUtils.createRoundRectDrawable(AppUIUtils.getDimensionPixelSizeRes(R.dimen.d22),bg_color));

    }

    @Override
    public void onClick(View v) {
        if (null != actionBarInfo){

            // tagId and tagName are whatever setTagInfo last stored, so setTagInfo must be called
            // before the first tap or the report carries nulls.
            EventReporter.trackEventWithParams("tag_page_join", "tag_id", tagId, "tag_name", tagName);

            ActionManager.openAction(actionBarInfo.action,context);
        }
    }
}
