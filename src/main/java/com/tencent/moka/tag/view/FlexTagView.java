/*
 * Lays out tag chips in a wrapping flexbox row, each chip a TagItemView built from one LHTagInfo
 * whose text, tagId and action are copied into a TagDetailModel. setTagList copies the list, hides
 * the view when the list is empty, and otherwise renders either only the first tag or up to ten
 * tags. setDisplayMode re-renders the same list in the other mode. The first chip is built once
 * and cached, so switching modes reuses it, while the other chips are rebuilt on every full
 * render.
 */
package com.tencent.moka.tag.view;

import android.content.Context;
import android.util.AttributeSet;

import com.google.android.flexbox.FlexWrap;
import com.google.android.flexbox.FlexboxLayout;
import com.tencent.moka.R;
import com.tencent.moka.protocol.jce.LHTagInfo;
import com.tencent.moka.tag.TagDetailModel;
import com.tencent.moka.utils.AppUIUtils;
import com.tencent.qqlive.exposure.ExposureItem;
import com.tencent.qqlive.report.AKeyValue;

import java.util.ArrayList;

/**
 * @Description: 按照flexbox规则定制的Tag列表，consider the max width.
 */
public class FlexTagView extends FlexboxLayout implements ExposureItem {

    private static final int horizontalPadding = AppUIUtils.getDimensionPixelSizeRes(R.dimen.w32);
    private static final int topPadding = AppUIUtils.getDimensionPixelSizeRes(R.dimen.h32);

    private Context context;
    private TagItemView firstItemView;
    private ArrayList<LHTagInfo> tagInfos = new ArrayList<>();

    private int displayMode = 1;
    /**
     * Default chip width cap is the screen width less two w32 margins, matching the side padding
     * set in init. It is read only when chips are built, so setItemMaxWidth must be called before
     * setTagList to affect them.
     */
    private int itemMaxWidth  = AppUIUtils.getScreenWidth() - AppUIUtils.getDimensionPixelSizeRes(R.dimen.w32) * 2;

    public FlexTagView(Context context) {
        this(context,null);
    }

    public FlexTagView(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    public FlexTagView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context,attrs,defStyleAttr);
        init(context);
    }

    public void setDisplayMode(int displayMode) {
        this.displayMode = displayMode;
        // Only 2 selects the full list here, while setTagList treats every value but 1 as full. A
        // mode of 3 therefore shows all tags through setTagList but one tag through this method.
        if (this.displayMode == 2){
            showAllTags();
        }else {
            showSingleTag();
        }
    }

    public void setItemMaxWidth(int width){
        itemMaxWidth = width;
    }

    public void setTagList(int displayMode, ArrayList<LHTagInfo> tagList){

        /***reset***/
        firstItemView = null;

        tagInfos.clear();
        tagInfos.addAll(tagList);



        if (tagInfos.size() <= 0){
            setVisibility(GONE);
        }else {
            setVisibility(VISIBLE);
            this.displayMode = displayMode;
            if (this.displayMode == 1){
                showSingleTag();
            }else {
                showAllTags();
            }
        }

    }

    private void init(Context context){
        this.context = context;

        setPadding(horizontalPadding,topPadding, horizontalPadding,0);
        setFlexWrap(FlexWrap.WRAP);
        setShowDivider(SHOW_DIVIDER_MIDDLE);
        setDividerDrawable(getResources().getDrawable(R.drawable.flex_tag_item_divider));

    }

    private void showSingleTag(){
        removeAllViews();
        addView(getFirstItemView());
    }

    private void showAllTags(){

        removeAllViews();

        addView(getFirstItemView());

        // Caps the row at ten chips: with 14 tags, indices 0 through 9 are shown. The loop starts
        // at 1 because index 0 is the cached first chip added just above.
        int imax = Math.min(tagInfos.size(),10);
        for (int i = 1;i<imax;i++){
            addTagView(i);
        }
    }

    private TagItemView getFirstItemView(){
        if (null != firstItemView){
            return firstItemView;
        }

        LHTagInfo tagInfo =tagInfos.get(0);
        firstItemView = new TagItemView(context);

        TagDetailModel model = new TagDetailModel();
        model.setTitle(tagInfo.text);
        model.setSubtitle(tagInfo.tagId);
        model.setAction(tagInfo.action);

        firstItemView.setMaxWidth(itemMaxWidth);
        firstItemView.setTagItemInfo(model);

        return firstItemView;
    }

    private void addTagView(int index){
        LHTagInfo tagInfo =tagInfos.get(index);
        TagItemView itemView = new TagItemView(context);

        TagDetailModel model = new TagDetailModel();
        model.setTitle(tagInfo.text);
        model.setSubtitle(tagInfo.tagId);
        model.setAction(tagInfo.action);

        itemView.setMaxWidth(itemMaxWidth);
        itemView.setTagItemInfo(model);

        addView(itemView);
    }

    @Override
    public int getReportId() {
        return 0;
    }

    @Override
    public ArrayList<AKeyValue> getExposureReportData() {
        return null;
    }

    @Override
    public boolean shouldTraverseChildren() {
        return true;
    }

    @Override
    public void onExposed() {

    }

    @Override
    public void onAfterExpose() {

    }
}
