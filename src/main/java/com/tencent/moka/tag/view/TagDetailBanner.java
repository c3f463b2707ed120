/*
 * Renders the tag detail banner in one of two layouts chosen by MKTagBanner.style: 0 shows a
 * single large image, and 1 shows a small rounded icon with a title and subtitle. Both layouts
 * live in one inflated hierarchy, and binding only toggles their visibility. For the large image,
 * a load callback resizes both this view and the image to the bitmap's aspect ratio. It then
 * notifies a weakly held ImageLoadListener so the host can react to the new size.
 */
package com.tencent.moka.tag.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.drawable.ScalingUtils;
import com.tencent.moka.R;
import com.tencent.moka.protocol.jce.MKTagBanner;
import com.tencent.moka.utils.AppUIUtils;
import com.tencent.moka.utils.AppUtils;
import com.tencent.qqlive.imagelib.view.TXImageView;

import java.lang.ref.WeakReference;

/**
 * @Description: 标签详情页Banner，现支持展示大图片和小图标+文案的方式。
 */
public class TagDetailBanner extends RelativeLayout {

    /**
     * Captured once when the class loads, so every banner instance uses the same width.
     */
    private static final int bannerWidth = AppUIUtils.getScreenWidth();
    /**
     * Held weakly so the banner does not keep the listener alive. If the listener has been
     * collected, resize notices are simply dropped.
     */
    private WeakReference<ImageLoadListener> imageLoadListener;

    private TXImageView smallImageView;
    private TextView titleView;
    private TextView subtitleView;
    private TXImageView bigImageView;

    public TagDetailBanner(Context context) {
        this(context,null);
    }

    public TagDetailBanner(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    public TagDetailBanner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context){
        LayoutInflater.from(context).inflate(R.layout.view_tag_detail_banner, this);
        smallImageView = (TXImageView) findViewById(R.id.image_banner_small);
        titleView = (TextView) findViewById(R.id.text_banner_title);
        subtitleView = (TextView) findViewById(R.id.text_banner_subTitle);
        bigImageView = (TXImageView) findViewById(R.id.image_banner_big);
    }

    public void setBannerImageLoadListener(ImageLoadListener listener){
        imageLoadListener = new WeakReference<>(listener);
    }

    public void setData(MKTagBanner tagBanner){
        if (null == tagBanner){
            return;
        }

        /***目前有两种Banner：图片+描述  图片***/

        if (tagBanner.style == 0){
            // Any style other than 0 and 1 binds nothing and leaves whatever layout was bound
            // before.
            bindImageBanner(tagBanner);
        }else if (tagBanner.style  == 1){
            bindTextBanner(tagBanner);
        }
    }

    private void bindImageBanner(MKTagBanner tagBanner){
        smallImageView.setVisibility(GONE);
        titleView.setVisibility(GONE);
        subtitleView.setVisibility(GONE);
        bigImageView.setVisibility(VISIBLE);

        bigImageView.setListener(imageLoadCallback);
        TXImageView.ImageOptions options = new TXImageView.ImageOptions();
        options.imageScaleType = ScalingUtils.ScaleType.FIT_XY;
        // The requested height is 0.5625 of the banner width, for example 607 px on a 1080 px
        // screen. onSuccess later replaces it using the bitmap's own ratio.
        bigImageView.setImageUrl(tagBanner.imageURL,options,(int) (bannerWidth *0.5625f));
    }

    private void bindTextBanner(MKTagBanner tagBanner){
        smallImageView.setVisibility(VISIBLE);
        titleView.setVisibility(VISIBLE);
        subtitleView.setVisibility(VISIBLE);
        bigImageView.setVisibility(GONE);

        titleView.setText(tagBanner.title);

        // A missing subtitle is built from the title through a format string resource.
        String subTitle = TextUtils.isEmpty(tagBanner.subtitle)
                                ?AppUtils.getFormattedString(R.string.tag_banner_default_description,tagBanner.title)
                                        :tagBanner.subtitle;

        subtitleView.setText(subTitle);

        smallImageView.setImageShape(TXImageView.TXImageShape.ROUND_CORNER);
        smallImageView.setCornersRadius(AppUIUtils.getDimensionPixelSizeRes(R.dimen.d04));
        smallImageView.setImageUrl(tagBanner.imageURL,R.drawable.head_img_placeholder);

    }

    private TXImageView.ImageStateListener imageLoadCallback = new TXImageView.ImageStateListener() {
        @Override
        public void onSuccess() {
            int bannerHeight = (int)(0.5625f * bannerWidth);
            Bitmap bitmap = bigImageView.snapshotBitmap();
            if (null != bitmap){
                // The height-to-width ratio is capped at 1, so the banner is never taller than it
                // is wide. On a 1080 px screen, a 1000x500 bitmap gives 540 px and an 800x1200
                // bitmap gives 1080 px. Without a snapshot, the 0.5625 default stays.
                float ratio = (float) bitmap.getHeight() / (float) bitmap.getWidth();
                ratio = ratio>1f?1f:ratio;
                bannerHeight = (int) (ratio * bannerWidth);
            }

            // Precondition: this banner's parent must be a FrameLayout, or this cast throws.
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) getLayoutParams();
            params.width = bannerWidth;
            params.height = bannerHeight;

            RelativeLayout.LayoutParams pm = (RelativeLayout.LayoutParams) bigImageView.getLayoutParams();
            pm.width = bannerWidth;
            pm.height= bannerHeight;

            // Reached only after a successful load; onFailure2 leaves the size and the listener
            // untouched.
            if (null != imageLoadListener){
                ImageLoadListener listener = imageLoadListener.get();
                if (null != listener){
                    listener.onBannerResized();
                }
            }
        }

        @Override
        public void onFailure2() {

        }
    };

    public interface ImageLoadListener{

        /**
         * 图片加载成功，Banner重新布局完成的回调
         */
        void onBannerResized();

    }

}
