/*
 * Drives the tag detail page's top bar, whose look follows the scroll offset measured against a
 * banner height. setData picks the page type and styles the bar. The host then feeds scroll
 * positions to onScrolled, which maps them to a bar state, and updateState applies a change only
 * when that state differs from the last one. Type 1 pages just show or hide the title. Other types
 * fade a transparent bar to opaque and retint the back and share icons.
 */
package com.tencent.moka.tag.view;

import android.animation.ArgbEvaluator;
import android.content.Context;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.tencent.moka.R;
import com.tencent.moka.protocol.jce.ShareItem;
import com.tencent.moka.report.EventReporter;
import com.tencent.moka.share.ShareManager;
import com.tencent.moka.tag.TagResources;
import com.tencent.moka.utils.AppUIUtils;
import com.tencent.moka.utils.AppUtils;
import com.tencent.moka.view.TitleBar;

import java.lang.ref.WeakReference;

/**
 * @Description:  标签详情页TitleBar控件
 */
public class TagDetailTitleBar extends FrameLayout implements TitleBar.TitleBarListener{

    private Context context;
    private WeakReference<TitleClickListener> listenerRef;

    private View titleBarBackground;
    private TitleBar titleBar;
    private View splitLine;

    /**
     * 不同页面的title展示状态不一
     * 1、Banner页面需要随着滑动由透明切到不透明
     * 2、没有Banner页面，title需根据滑动隐藏显示标题
     */
    private int pageType = 0;
    /**
     * Holds the last applied state from the table above updateState. A page of type 0 starts at 2,
     * fully transparent, through updateBarStyle.
     */
    private int barState = 0;


    /*** for report and share ***/
    private String tagId;
    private String tagName;
    private ShareItem shareItem;

    public TagDetailTitleBar(Context context) {
        this(context,null);
    }

    public TagDetailTitleBar(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs,0);
    }

    public TagDetailTitleBar(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context){
        this.context = context;

        LayoutInflater.from(context).inflate(R.layout.view_tag_detail_title, this);
        titleBarBackground = findViewById(R.id.titleBar_bg);
        titleBar = (TitleBar) findViewById(R.id.titleBar_tag_detail_title);
        splitLine = findViewById(R.id.split_line_titleBar);

        titleBar.setListener(this);
    }

    public void setTitleClickListener(TitleClickListener listener){
        this.listenerRef = new WeakReference<>(listener);
    }

    /**
     * Restores an opaque bar with the plain back icon, an empty title, a hidden action and a
     * visible split line. It does not touch pageType or barState.
     */
    public void resetToDefault(){
        titleBarBackground.setAlpha(1f);
        titleBar.setBackDrawable(R.drawable.icon_back);
        titleBar.setTitle("");
        titleBar.setActionVisible(false);
        splitLine.setVisibility(VISIBLE);
    }

    public void setData(int pageType, String tagId, String tagName, ShareItem shareItem){
        this.pageType = pageType;
        this.tagId = tagId;
        this.tagName = tagName;
        this.shareItem = shareItem;
        updateBarStyle();
    }

    private void updateBarStyle(){
        splitLine.setVisibility(GONE);
        int backResId = R.drawable.icon_back;
        int shareResId = R.drawable.nav_icon_share;


        // Type 0 starts fully transparent with white icons and a hidden title, matching state 2.
        // Other types keep the plain icons.
        if (this.pageType == 0){
            /*** 设置标签名作为标题 ***/
            titleBar.setTitle(tagName);
            /*** 背景默认是全透明，图标是白色 ***/
            titleBar.setTitleAlpha(0f);
            titleBarBackground.setAlpha(0f);
            barState = 2;
            backResId = R.drawable.icon_back_white;
            shareResId = R.drawable.nav_icon_share_white;
        }

        titleBar.setBackDrawable(backResId);

        // Without a non-empty share URL the action icon is never set, either here or in
        // applyFadeProgress.
        if (canShare()){
            titleBar.setActionDrawable(shareResId);
        }
    }


    /*** 根据滑动位置动态调整透明度 ***/
    public void onScrolled(int scrolledPos, int bannerHeight){
        if (this.pageType == 1){
            int nextBarState = 1;
            // The title appears only once the scroll passes bannerHeight by more than
            // TagResources.backIconRes.
            if ((scrolledPos - bannerHeight) <= TagResources.backIconRes){
                nextBarState = 0;
            }
            updateState(nextBarState);
        }else {

            int nextBarState = 0;
            // There are three bands measured from the banner edge. At or before the edge is state
            // 2, and at least backIconRes past it is state 4. In between is state 3, where
            // progress rises linearly from 0 to 1, so halfway through the band the bar is half
            // opaque.
            if ((scrolledPos - bannerHeight)<=0f){
                nextBarState = 2;
            }else if ((scrolledPos - bannerHeight)>=TagResources.backIconRes){
                nextBarState = 4;
            }else {

                nextBarState = 3;

                /***赋值透明度***/
                float progress = (scrolledPos - bannerHeight)/(float) TagResources.backIconRes;
                // This runs on every scroll inside the band, because updateState ignores a
                // repeated state 3 and does nothing for state 3 anyway.
                applyFadeProgress(progress);

            }

            updateState(nextBarState);
        }
    }

    /****
     * 将布局表现判定按照状态维度整理
     * 状态如下：
     * 0 -> 未滑动到对应阈值（隐藏标题）
     * 1 -> 滑动到阈值（显示标题）
     * 2 -> 未滑动到对应阈值（完全透明）
     * 3 -> 滑动渐变中（逐渐显示） progress = 0~1
     * 4 -> 滑动到阈值（完全显示）
     * @param state
     */
    private void updateState(int state){

        // Skipping an unchanged state avoids rebuilding the tinted icons on every scroll event.
        if (state == barState){
            return;
        }

        barState = state;

        if (this.pageType == 1){

            if (state == 0){
                splitLine.setVisibility(GONE);
                titleBar.setTitle("");
            }else {
                splitLine.setVisibility(VISIBLE);
                titleBar.setTitle(tagName);
            }
        }else {

            // State 3 needs no work here because onScrolled has already applied its progress.
            if (state == 2){

                splitLine.setVisibility(GONE);
                applyFadeProgress(0f);

            }else if (state == 4){

                splitLine.setVisibility(VISIBLE);
                applyFadeProgress(1f);

            }
        }
    }

    /*** 同步rgb色值及透明度渐变调整 ***/
    private void applyFadeProgress(float progress){
        titleBarBackground.setAlpha(progress);
        titleBar.setTitleAlpha(progress);

        // 0  --> 0  白色 0 白色100
        // 0.5 --> 透明 透明
        // 1 --> 100 黑色 黑色0  黑色
        ArgbEvaluator evaluator = new ArgbEvaluator();
        // Over the first half of the progress, the icon tint moves from white_100 to white_0. Over
        // the second half it moves from black_0 to black_100. So progress 0.25 lands midway
        // between the two white colors and 0.75 midway between the two black ones.
        int newEvaluatedColor = 0;
        if (progress <= 0.5f){
            //曲线1
             newEvaluatedColor  = (int) evaluator.evaluate(2*progress,AppUtils.getColor(R.color.white_100),AppUtils.getColor(R.color.white_0));
        }else {
            //曲线2
            newEvaluatedColor = (int) evaluator.evaluate(2*(progress - 0.5f),AppUtils.getColor(R.color.black_0),AppUtils.getColor(R.color.black_100));
        }
        // Both icons are always tinted from their white variants, whatever the current progress.
        titleBar.setBackDrawable(AppUIUtils.getTintedDrawable(R.drawable.icon_back_white,newEvaluatedColor));
        if (canShare()){
            titleBar.setActionDrawable(AppUIUtils.getTintedDrawable(R.drawable.nav_icon_share_white,newEvaluatedColor));
        }
    }

    @Override
    public void onBackClick() {
        // The listener is optional and weakly held, so a missing or collected listener makes back
        // taps do nothing.
        if (null != listenerRef){
            TitleClickListener listener = listenerRef.get();

            if (null != listener){
                listener.onBackRequested();
            }
        }
    }

    @Override
    public void onTitleClick() {

    }

    @Override
    public void onActionClick() {
        share();
    }

    private boolean canShare(){
        return null != shareItem && !TextUtils.isEmpty(shareItem.shareUrl);
    }

    private void share(){
        EventReporter.trackEventWithParams("tag_page_share", "tag_id", tagId, "tag_name", tagName);

        ShareManager.getInstance().share(context,shareItem, -1,"",6,null);
    }

    public interface TitleClickListener{
        void onBackRequested();
    }
}
