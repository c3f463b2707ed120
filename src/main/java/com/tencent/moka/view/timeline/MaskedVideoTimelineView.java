/*
 * Lays out a long run of video thumbnails as a row of SegmentTimelineView children, splitting it
 * so no child holds more bitmaps than a per-view limit. It spreads one right-side mask fraction
 * and one play-line position across those children. Mask colour, drawables, URL provider, bitmap
 * size and mask percent are only stored here and copied into children when setBitmapInfos builds
 * them, so they must be set before that call.
 */
package com.tencent.moka.view.timeline;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.widget.LinearLayout;

import com.tencent.moka.config.AppConfig;
import com.tencent.moka.data.BitmapInfo;
import com.tencent.moka.utils.MokaLog;

import java.util.ArrayList;
import java.util.List;

public class MaskedVideoTimelineView extends LinearLayout {

    private Context context;
    private VideoTimelineView.BitmapUrlProvider bitmapProvider;

    private int bitmapWidth;
    private int bitmapHeight;

    private float maskPercent;
    private int maskColor;
    private int leftDrawableRes;
    private int rightDrawableRes;

    private BitmapInfo[] bitmapInfos;
    private float pixelPerMillisecond;

    public MaskedVideoTimelineView(Context context) {
        super(context);
        this.context = context;
    }

    public void setMaskColor(int maskColor) {
        this.maskColor = maskColor;
    }

    public void setMaskDrawables(int leftDrawableRes, int rightDrawableRes) {
        this.leftDrawableRes = leftDrawableRes;
        this.rightDrawableRes = rightDrawableRes;
    }

    /**
     * Only the stored value changes; existing children keep their mask until the next
     * setBitmapInfos rebuilds them.
     */
    public void setMaskPercent(float maskPercent) {
        // 修正percent在不合法时的值
        if (maskPercent < 0) {
            maskPercent = 0;
        } else if (maskPercent > 1) {
            maskPercent = 1;
        }

        if (this.maskPercent != maskPercent) {
            this.maskPercent = maskPercent;
        }
    }

    public void setIBitmapProvider(VideoTimelineView.BitmapUrlProvider provider) {
        if (provider != null) {
            bitmapProvider = provider;
        }
    }

    /**
     * Only stored; it feeds the per-child limit, the total width and each child's size at the next
     * setBitmapInfos.
     */
    public void setBitmapSize(int bitmapWidth, int bitmapHeight) {
        if (this.bitmapHeight != bitmapHeight || this.bitmapWidth != bitmapWidth) {
            this.bitmapWidth = bitmapWidth;
            this.bitmapHeight = bitmapHeight;
        }
    }

    /**
     * 设置播放位置百分比：取值区间[0~1]，不合法：隐藏
     */
    public void setPlayLinePercent(float percent) {
        // Out-of-range values become -1, and setPlayLineOffsetX turns that into negative offsets
        // for every child, so the line is hidden everywhere.
        if (percent >= 0 && percent <= 1) {
            setPlayLineOffsetX(getWidth() * percent); // 交由内部view处理
        } else {
            setPlayLineOffsetX(-1);
        }
    }

    /**
     * Walks children left to right, subtracting each width so the offset becomes local to the next
     * child. Example: two children 100 px wide and offset 150: the first gets -1, and the
     * remaining 50 lands in the second. Children after the target get zero or negative remainders.
     */
    private void setPlayLineOffsetX(float playLineOffsetX) {
        // 将播放线位置依次分发给各子View，不在其范围内的子View隐藏播放线
        if (getChildCount() > 0) {
            for (int i = 0; i < getChildCount(); i++) {
                if (playLineOffsetX <= getChildAt(i).getWidth()) {
                    ((SegmentTimelineView) getChildAt(i)).setPlayLineOffset(playLineOffsetX, true);
                } else {
                    ((SegmentTimelineView) getChildAt(i)).setPlayLineOffset(-1, true);
                }
                playLineOffsetX -= getChildAt(i).getWidth();
            }
        }
    }

    public synchronized void setBitmapInfos(BitmapInfo[] bitmapInfos, float pixelPerMillisecond) {
        if (bitmapInfos != null) {
            this.bitmapInfos = bitmapInfos;
            this.pixelPerMillisecond = pixelPerMillisecond;

            // The limit uses the new pixelPerMillisecond and the current bitmapWidth; every old
            // child is then discarded and rebuilt below.
            int maxBitmapSize = getPerViewMaxBitmapSize();
            removeAllViews();

            int duration = getDuration();
            // The cast needs RecyclerView.LayoutParams on this view, or it throws
            // ClassCastException; the width becomes the summed thumbnail width in pixels.
            RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) this.getLayoutParams();
            // 改变LayoutWidth的长度
            layoutParams.width = duration;
            MokaLog.debug("MaskedVideoTimelineView",
                    "MaskedVideoTimelineView -> setBitmapInfos: length = " + bitmapInfos.length
                    + "; duration = " + duration
                    + "; pixelPerMillisecond = " + pixelPerMillisecond
                    + "; maxBitmapSize = " + maxBitmapSize);
            //  根据计算出来的maskPercent 动态添加SegmentTimelineView
            if (bitmapInfos.length <= maxBitmapSize) {
                // Within the limit, a single child gets all the bitmaps and the view-wide mask
                // percent unchanged.
                addView(createSegmentView(SegmentTimelineView.STYLE_SINGLE, maskPercent, this.bitmapInfos));
            } else {
                // 被分段
                Float[] weights = computeSegmentWeights(maxBitmapSize, duration);

                // There is one weight per chunk, ceil(count / limit), which is at least 2 here, so
                // head and trailer are distinct. Example: 10 bitmaps with limit 4 give a head with
                // 0-3, one middle with 4-7 and a trailer with 8-9.
                int length = weights.length;
                MokaLog.debug("MaskedVideoTimelineView",
                        "MaskedVideoTimelineView -> setBitmapInfos: length = " + length);
                // 添加第一个
                addView(createSegmentView(SegmentTimelineView.STYLE_HEAD, weights[0], copyBitmapInfos(0, maxBitmapSize)));
                // 0 + maxBitmapSize  新的BitmapInfos的起点
                int postIndex = 0 + maxBitmapSize;
                // 处理MIDDLE
                for (int index = 1; index < length - 1; index++) {
                    addView(createSegmentView(SegmentTimelineView.STYLE_MIDDLE, weights[index], copyBitmapInfos(postIndex, maxBitmapSize)));
                    postIndex += maxBitmapSize;
                }
                // postIndex points past the last full chunk, so the trailer gets the rest, from 1
                // up to the limit.
                addView(createSegmentView(SegmentTimelineView.STYLE_TRAILER, weights[length - 1],
                        copyBitmapInfos(postIndex, bitmapInfos.length - postIndex)));
            }

        }
    }

    /**
     * Sums (end - start) times bitmapWidth, a pixel width that matches what each child's onMeasure
     * totals for its own slice.
     */
    private int getDuration() {
        int measuredWidth = 0;
        for (int i = bitmapInfos.length - 1; i >= 0; i--) {
            BitmapInfo info = bitmapInfos[i];
            measuredWidth += (info.getEnd() - info.getStart()) * bitmapWidth;
        }
        return measuredWidth;
    }

    /**
     * Bitmap size is pushed before setBitmapInfos because the child computes totalWidth from
     * bitmapWidth at that moment. Drawables are resolved from their ids at once, so the ids must
     * be valid by then.
     */
    private SegmentTimelineView createSegmentView(int style, float maskPercent, BitmapInfo[] bitmapInfos) {
        SegmentTimelineView segmentTimelineView = new SegmentTimelineView(context);
        segmentTimelineView.setMaskColor(maskColor);
        segmentTimelineView.setMaskDrawables(leftDrawableRes, rightDrawableRes);
        segmentTimelineView.setIBitmapProvider(bitmapProvider);
        segmentTimelineView.setBitmapSize(bitmapWidth, bitmapHeight);
        // set style
        segmentTimelineView.setStyle(style);
        // set mask percent
        segmentTimelineView.setMaskPercent(maskPercent);

        // set bitmapInfos
        segmentTimelineView.setBitmapInfos(bitmapInfos);
        return segmentTimelineView;
    }

    /**
     * 计算每个view能显示的bitmap数目
     *
     * @return 每个view可以显示的最大的bitmap数目
     */
    private int getPerViewMaxBitmapSize() {
        // 上取整 防止出现放不下一帧的情况
        return (int) Math.ceil(AppConfig.getMaxSegmentDuration() * pixelPerMillisecond / bitmapWidth);
    }

    /***
     * 根据需要隐藏的长度（(1 - maskPercent) * 总长）计算各个view的mask-percent
     *
     * @param maxBitmapSize 单个view展示最大的bitmapSize
     * @param duration      总时长
     * @return 每个view的mask-percent
     */
    private Float[] computeSegmentWeights(int maxBitmapSize, int duration) {
        // The mask is counted from the left: the first (1 - maskPercent) * duration pixels stay
        // clear, and each weight is the fraction of its segment beyond that point. Example: three
        // 100 px segments, duration 300, maskPercent 0.5 give maskTime 150 and weights 0, 0.5 and
        // 1, masking 150 px in all.
        List<Float> result = new ArrayList<>();
        // 需要隐藏的部分
        int maskTime = (int) ((1 - maskPercent) * duration);
        for (long item : computeSegmentLengths(maxBitmapSize)) {
            float weight;
            if (maskTime <= 0) {
                weight = 1f;
            } else if (maskTime <= item) {
                weight = 1f - maskTime * 1.0f / item;
            } else {
                weight = 0f;
            }
            result.add(weight);
            maskTime -= item;
        }
        return result.toArray(new Float[result.size()]);
    }

    /***
     * 计算各个view的长度
     *
     * @param maxBitmapSize 单个view展示最大的bitmapSize
     * @return 各个view显示的bitmap的长度（总时间）
     */
    private Long[] computeSegmentLengths(int maxBitmapSize) {
        // Chunk i covers indexes i*limit up to (i+1)*limit, capped at the array end. These are the
        // same ranges copyBitmapInfos hands each child, so the widths line up with the children.
        List<Long> result = new ArrayList<>();
        for (int i = 0; i * maxBitmapSize < bitmapInfos.length; i++) {
            long length = 0;
            for (int j = i * maxBitmapSize; j < Math.min(bitmapInfos.length, (i + 1) * maxBitmapSize); j++) {
                length += (bitmapInfos[j].getEnd() - bitmapInfos[j].getStart()) * bitmapWidth;
            }
            result.add(length);
        }
        return result.toArray(new Long[result.size()]);
    }

    /**
     * System.arraycopy copies references, so children share this view's BitmapInfo objects.
     */
    private BitmapInfo[] copyBitmapInfos(int start, int length) {
        BitmapInfo[] result = new BitmapInfo[length];
        System.arraycopy(bitmapInfos, start, result, 0, length);
        return result;
    }
}
