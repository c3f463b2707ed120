/*
 * Displays up to three posters side by side from an ONAMultPoster, each with its image, mark
 * labels and first-line title. setData ignores null, foreign and repeated data; bindPosters then
 * fills the slots chosen by showNum, hides unused ones and sizes images and masks as squares that
 * split the available screen width. Tapping an image opens its action through ActionManager, and
 * onExposed tracks a show event for the posters. Most other interface methods are empty or return
 * null.
 */
package com.tencent.moka.onaview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.moka.R;
import com.tencent.moka.action.ActionListener;
import com.tencent.moka.action.ActionManager;
import com.tencent.moka.protocol.jce.Action;
import com.tencent.moka.protocol.jce.DebugInfo;
import com.tencent.moka.protocol.jce.ONAMultPoster;
import com.tencent.moka.protocol.jce.Poster;
import com.tencent.moka.protocol.jce.UIStyle;
import com.tencent.moka.report.EventReporter;
import com.tencent.moka.utils.AppUIUtils;
import com.tencent.moka.view.mark.MarkLabelView;
import com.tencent.qqlive.exposure.ExposureReporter;
import com.tencent.qqlive.imagelib.view.TXImageView;
import com.tencent.qqlive.report.AKeyValue;

import java.util.ArrayList;
import java.util.Map;

/**
 * 海报
 */
public class MultiPosterView extends LinearLayout implements ConfigurableView {
    private TXImageView poster1;
    private TXImageView poster2;
    private TXImageView poster3;

    private MarkLabelView mark1;
    private MarkLabelView mark2;
    private MarkLabelView mark3;

    private View mask1;
    private View mask2;
    private View mask3;

    private View maskBg1;
    private View maskBg2;
    private View maskBg3;
    
    private TextView title1;
    private TextView title2;
    private TextView title3;


    /**
     * Last bound data; setData compares it by instance to skip rebinding, and getReportId and
     * onExposed read it.
     */
    protected ONAMultPoster data;

    public MultiPosterView(Context context) {
        super(context);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.layout_ona_multi_poster_view, this);
        poster1 = (TXImageView) findViewById(R.id.poster1);
        mark1 = (MarkLabelView) findViewById(R.id.mark1);
        mask1 = findViewById(R.id.mask1);
        maskBg1 = findViewById(R.id.mask_bg1);
        title1 = (TextView) findViewById(R.id.title1);


        poster2 = (TXImageView) findViewById(R.id.poster2);
        mark2 = (MarkLabelView) findViewById(R.id.mark2);
        mask2 = findViewById(R.id.mask2);
        maskBg2 = findViewById(R.id.mask_bg2);
        title2 = (TextView) findViewById(R.id.title2);


        poster3 = (TXImageView) findViewById(R.id.poster3);
        mark3 = (MarkLabelView) findViewById(R.id.mark3);
        mask3 = findViewById(R.id.mask3);
        maskBg3 = findViewById(R.id.mask_bg3);
        title3 = (TextView) findViewById(R.id.title3);

        // Rounded corners are set once here; bindPosters changes only images, labels, text and
        // sizes.
        poster1.setImageShape(TXImageView.TXImageShape.ROUND_CORNER);
        poster1.setCornersRadius(AppUIUtils.dpToPx(4));

        poster2.setImageShape(TXImageView.TXImageShape.ROUND_CORNER);
        poster2.setCornersRadius(AppUIUtils.dpToPx(4));

        poster3.setImageShape(TXImageView.TXImageShape.ROUND_CORNER);
        poster3.setCornersRadius(AppUIUtils.dpToPx(4));
    }


    @Override
    public void setOnActionListener(ActionListener actionListener) {

    }

    @Override
    public void onAfterExpose() {

    }

    @Override
    public void setData(Object data) {
        // Null data, data that is not an ONAMultPoster, and the same instance again all leave the
        // current display untouched.
        if (data == null || (!(data instanceof ONAMultPoster)) || this.data == data) {
            return;
        }
        this.data = (ONAMultPoster) data;
        bindPosters(this.data);

    }

    private void bindPosters(ONAMultPoster data) {
        // showNum picks the layout, and any value above three is treated as three. posterList must
        // hold at least showNum entries, because they are read by index without a check. With a
        // showNum of zero or below, no branch runs and the views keep their earlier state.
        if (data.showNum >= 3) {
            // Slots two and three are made visible again, since an earlier bind with fewer posters
            // may have hidden them.
            applyVisibility(VISIBLE, poster2, mark2, mask2, maskBg2, title2,
                    poster3, mark3, mask3, maskBg3, title3);
            poster1.setImageUrl(data.posterList.get(0).imageUrl,R.drawable.head_img_placeholder);
            bindClick(poster1, data.posterList.get(0).action);
            mark1.setLabelAttr(data.posterList.get(0).markLabelList);
            title1.setText(data.posterList.get(0).firstLine);

            poster2.setImageUrl(data.posterList.get(1).imageUrl,R.drawable.head_img_placeholder);
            bindClick(poster2, data.posterList.get(1).action);
            mark2.setLabelAttr(data.posterList.get(1).markLabelList);
            title2.setText(data.posterList.get(1).firstLine);

            poster3.setImageUrl(data.posterList.get(2).imageUrl,R.drawable.head_img_placeholder);
            bindClick(poster3, data.posterList.get(2).action);
            mark3.setLabelAttr(data.posterList.get(2).markLabelList);
            title3.setText(data.posterList.get(2).firstLine);
            // The width is the screen minus two w32 and two w16 gaps, split evenly; for example,
            // 1080 - 2*64 - 2*32 = 888 gives 296 px squares, and integer division drops any
            // remainder.
            int m = AppUIUtils.getScreenWidth() - AppUIUtils.getDimensionPixelSizeRes(R.dimen.w32) * 2 - AppUIUtils.getDimensionPixelSizeRes(R.dimen.w16) * 2;
            int n = m/3;
            // Image, mask and mask background share one square size so the overlays cover the
            // image exactly; titles get only the width, so their height follows the text.
            setViewSize(poster1, n, n);
            setViewSize(poster2, n, n);
            setViewSize(poster3, n, n);

            setViewSize(mask1, n, n);
            setViewSize(mask2, n, n);
            setViewSize(mask3, n, n);

            setViewSize(maskBg1, n, n);
            setViewSize(maskBg2, n, n);
            setViewSize(maskBg3, n, n);

            setViewWidth(title1, n);
            setViewWidth(title2, n);
            setViewWidth(title3, n);

        } else if (data.showNum == 2) {
            applyVisibility(VISIBLE, poster2, mark2, mask2, maskBg2, title2);
            poster1.setImageUrl(data.posterList.get(0).imageUrl,R.drawable.head_img_placeholder);
            bindClick(poster1, data.posterList.get(0).action);
            mark1.setLabelAttr(data.posterList.get(0).markLabelList);
            title1.setText(data.posterList.get(0).firstLine);

            poster2.setImageUrl(data.posterList.get(1).imageUrl,R.drawable.head_img_placeholder);
            bindClick(poster2, data.posterList.get(1).action);
            mark2.setLabelAttr(data.posterList.get(1).markLabelList);
            title2.setText(data.posterList.get(1).firstLine);

            // Two columns leave out one w16 gap; for example, 1080 - 128 - 32 = 920 gives 460 px
            // squares.
            int m = AppUIUtils.getScreenWidth() - AppUIUtils.getDimensionPixelSizeRes(R.dimen.w32) * 2 - AppUIUtils.getDimensionPixelSizeRes(R.dimen.w16);
            int n = m / 2;

            setViewSize(poster1, n, n);
            setViewSize(poster2, n, n);
            setViewSize(mask1, n, n);
            setViewSize(mask2, n, n);
            setViewSize(maskBg1, n, n);
            setViewSize(maskBg2, n, n);

            setViewWidth(title1, n);
            setViewWidth(title2, n);

            // The third poster image is hidden together with its mark, masks and title.
            applyVisibility(GONE, poster3, mark3, mask3, maskBg3, title3);
        } else if (data.showNum == 1) {
            // Slot one is not hidden by any branch, so it is not made visible again here.
            poster1.setImageUrl(data.posterList.get(0).imageUrl,R.drawable.head_img_placeholder);
            bindClick(poster1, data.posterList.get(0).action);
            mark1.setLabelAttr(data.posterList.get(0).markLabelList);
            title1.setText(data.posterList.get(0).firstLine);

            // A single poster takes half of the width left after the two w32 margins; for example,
            // (1080 - 128) / 2 = 476 px.
            int m = AppUIUtils.getScreenWidth() - AppUIUtils.getDimensionPixelSizeRes(R.dimen.w32) * 2;
            int n = m / 2;
            setViewSize(poster1, n, n);
            setViewSize(mask1, n, n);
            setViewSize(maskBg1, n, n);
            setViewWidth(title1, n);
            applyVisibility(GONE, poster2, mark2, mask2, maskBg2, title2,
                    poster3, mark3, mask3, maskBg3, title3);
        }
    }

    /**
     * Applies one visibility value to every view passed in, so a whole poster slot can be shown or
     * hidden in one call.
     */
    private void applyVisibility(int visibility, View... views) {
        for (View view : views) {
            view.setVisibility(visibility);
        }
    }

    /**
     * The listener captures this poster's action, so each image keeps opening the action it was
     * bound with until it is bound again.
     */
    private void bindClick(View view,final Action action) {
        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                ActionManager.openAction(action,getContext());
            }
        });
    }

    private void setViewSize(View view, int width, int height) {
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        lp.width = width;
        lp.height = height;
    }

    private void setViewWidth(View view, int width) {
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        lp.width = width;
    }

    public void setThemeStyle(UIStyle theme) {

    }

    public void setDebugInfo(DebugInfo info) {

    }

    @Override
    public int getReportId() {
        return ExposureReporter.hashOf(data);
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
    public void setConfig(Map<String, String> map) {

    }

    @Override
    public void onExposed() {
        // One qho_poster_show event goes out for each poster in posterList that has an action,
        // carrying its report key and parameters; posters beyond showNum are included.
        if(data != null && data.posterList != null){
            for (Poster poster: data.posterList){
                if(poster.action != null){
                    EventReporter.trackEventWithParams("qho_poster_show",
                            "reportKey",poster.action.reportKey,
                            "reportParams",poster.action.reportParams);
                }
            }
        }
    }


    public ArrayList<Action> getActionList() {
        return null;
    }
}
