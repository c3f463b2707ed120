/*
 * One tappable tag chip that shows a TagDetailModel's title. When the model's action carries a
 * non-empty URL, a tap logs a click event and opens that action. As an exposure item it reports an
 * id derived from the model and logs an exposure event with the action's report key and params
 * plus the tag id and name. The tag id is read from the model's subtitle, which FlexTagView fills
 * from LHTagInfo.tagId.
 */
package com.tencent.moka.tag.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.tencent.moka.R;
import com.tencent.moka.action.ActionManager;
import com.tencent.moka.report.EventReporter;
import com.tencent.moka.tag.TagDetailModel;
import com.tencent.qqlive.exposure.ExposureItem;
import com.tencent.qqlive.exposure.ExposureReporter;
import com.tencent.qqlive.report.AKeyValue;
import com.tencent.qqlive.utils.StringUtils;

import java.util.ArrayList;

/**
 * @Description: 标签流中每个独立Tag的实现
 */
public class TagItemView extends FrameLayout implements View.OnClickListener, ExposureItem {

    private Context context;
    private TextView textView;

    private TagDetailModel tagInfo;

    public TagItemView(Context context) {
        this(context,null);
    }

    public TagItemView(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    public TagItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    @Override
    public void onClick(View v) {
        handleClick();
    }

    @Override
    public int getReportId() {
        return ExposureReporter.hashOf(tagInfo);
    }

    @Override
    public ArrayList<AKeyValue> getExposureReportData() {
        return null;
    }

    @Override
    public boolean shouldTraverseChildren() {
        return false;
    }

    @Override
    public void onExposed() {

        // Like the click path, a tag without a model or action reports nothing.
        if (null == tagInfo || null == tagInfo.getAction()) {
            return;
        }
        EventReporter.trackEventWithParams("tag_btn_exposure", "reportKey", tagInfo.getAction().reportKey,
                "reportParams", tagInfo.getAction().reportParams,
                "tag_id", tagInfo.getSubtitle(), "tag_name", tagInfo.getTitle());

    }

    @Override
    public void onAfterExpose() {

    }

    public void setMaxWidth(int width){
        // The cap applies to the text view, not to the whole chip frame.
        textView.setMaxWidth(width);
    }

    public void setTagItemInfo(TagDetailModel info){
        this.tagInfo = info;

        // A null model or empty title clears the previous text, and the model itself is still
        // replaced.
        if (null != this.tagInfo && StringUtils.isNotEmpty(this.tagInfo.getTitle())){
            textView.setText(this.tagInfo.getTitle());
        } else {
            textView.setText("");
        }
    }

    private void init(Context context){
        this.context = context;

        LayoutInflater.from(context).inflate(R.layout.view_tag_item, this);
        textView = (TextView) findViewById(R.id.text_tag_item);
        // The whole chip frame is the click target, not just the text.
        setOnClickListener(this);
    }

    private void handleClick(){
        // Clicks are stricter than exposure: an action with an empty URL is still reported as
        // exposed, but a tap on it does nothing.
        if ( null != tagInfo && null != tagInfo.getAction() && StringUtils.isNotEmpty(tagInfo.getAction().url)){
            EventReporter.trackEventWithParams("tag_btn_click", "reportKey", tagInfo.getAction().reportKey,
                    "reportParams", tagInfo.getAction().reportParams,
                    "tag_id", tagInfo.getSubtitle(), "tag_name", tagInfo.getTitle());

            // The event is logged before the action opens, with the same fields as the exposure
            // event.
            ActionManager.openAction(tagInfo.getAction(),context);
        }
    }
}
