/*
 * Binds rank entries into a horizontal row of fixed-size cards, each showing a poster image, two
 * text lines over background images, an optional mark label and a tinted mask image. setRankInfos
 * supplies the list, and each entry's styleConfig gives the card color and the image URLs. The
 * mask is reloaded only when its URL differs from the one the holder last bound, and after it
 * loads a snapshot is tinted with the card color on the application handler. Taps open the
 * poster's action URL, and posters with an action pass their report key and parameters to the
 * exposure layout.
 */
package com.tencent.moka.adapter;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tencent.moka.R;
import com.tencent.moka.action.ActionManager;
import com.tencent.moka.base.MokaApplication;
import com.tencent.moka.protocol.jce.MKRankInfo;
import com.tencent.moka.protocol.jce.Poster;
import com.tencent.moka.utils.AppUIUtils;
import com.tencent.moka.utils.AppUtils;
import com.tencent.moka.utils.ColorUtils;
import com.tencent.moka.utils.MokaLog;
import com.tencent.moka.view.TXTextView;
import com.tencent.moka.view.layout.PosterExposureRConstraintLayout;
import com.tencent.qqlive.imagelib.view.TXImageView;
import com.tencent.qqlive.report.AKeyValue;

import java.util.ArrayList;

public class RankListAdapter extends RecyclerView.Adapter {
    public ArrayList<MKRankInfo> rankInfos;

    public void setRankInfos(ArrayList<MKRankInfo> rankInfos) {
        this.rankInfos = rankInfos;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new RankListAdapter.RankViewHolder(
                LayoutInflater.from(MokaApplication.getInstance()).inflate(
                        R.layout.layout_explore_rank_item, parent, false));
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {

        final RankListAdapter.RankViewHolder rankViewHolder = (RankListAdapter.RankViewHolder) holder;
        Poster poster1 = null;
        // A null entry or an entry without poster binds nothing, and the card is hidden.
        if (rankInfos.get(position) != null) {
            poster1 = rankInfos.get(position).poster;
        }
        final Poster poster = poster1;
        // INVISIBLE rather than GONE keeps the card's space in the row.
        rankViewHolder.itemView.setVisibility(poster != null ? View.VISIBLE : View.INVISIBLE);
        if (poster != null) {
            rankViewHolder.posterImage.setImageUrl(poster.imageUrl, R.drawable.head_img_placeholder);
            rankViewHolder.titleView.setText(poster.firstLine);
            // Any entry that has a poster needs a non-null styleConfig; both text lines use the
            // same background image.
            rankViewHolder.titleBgView.loadImageWithDefault(rankInfos.get(position).styleConfig.textBgImageUrl, R.drawable.explore_rank_title_bg);
            rankViewHolder.subtitleView.setText(poster.secondLine);
            rankViewHolder.subtitleBgView.loadImageWithDefault(rankInfos.get(position).styleConfig.textBgImageUrl, R.drawable.explore_rank_title_bg);
            // Only the first mark label is shown.
            if (poster.markLabelList != null && poster.markLabelList.size() > 0) {
                rankViewHolder.markLabelImage.setVisibility(View.VISIBLE);
                rankViewHolder.markLabelImage.setImageUrl(poster.markLabelList.get(0).markImageUrl, R.drawable.transparent);
            } else {
                rankViewHolder.markLabelImage.setVisibility(View.INVISIBLE);
            }
            rankViewHolder.itemView.setBackgroundColor(ColorUtils.parseColor(rankInfos.get(position).styleConfig.bgColor));
            ViewGroup.MarginLayoutParams itemML = (ViewGroup.MarginLayoutParams) rankViewHolder.itemView.getLayoutParams();

            // Same width as a poster card: two per screen after 40dp of margin, e.g. (1080 - 120)
            // / 2 = 480px on a 1080px screen at density 3.
            itemML.width = (AppUIUtils.getScreenWidth() - AppUIUtils.dpToPx(40)) / 2;//设置item的宽度
            itemML.leftMargin = itemML.rightMargin = AppUIUtils.getDimensionPixelSizeRes(R.dimen.w8);
            // First card gets the wide left margin and last card the wide right one; with a single
            // entry only the left margin widens, since position 0 is checked first.
            if (position == 0) {
                itemML.leftMargin = AppUIUtils.getDimensionPixelSizeRes(R.dimen.w32);
            } else if (position == rankInfos.size() - 1) {
                itemML.rightMargin = AppUIUtils.getDimensionPixelSizeRes(R.dimen.w32);
            }
            itemML.bottomMargin = 0;
            itemML.height = AppUIUtils.dpToPx(64);

            rankViewHolder.itemView.setClickable(true);
            rankViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (poster.action != null) {
                        ActionManager.openUrl(poster.action.url, MokaApplication.getInstance());
                    }
                }
            });


            // Comparing with the holder's cached maskUrl skips reloading and re-tinting when a
            // recycled holder already shows this mask.
            if (!AppUtils.isEqual(rankViewHolder.maskUrl, rankInfos.get(position).styleConfig.maskImageUrl)) {
                // URL and color are captured now so the callback works on this binding's values,
                // not on whatever the holder is bound to later.
                final String maskImageUrl = rankInfos.get(position).styleConfig.maskImageUrl;
                final int bgColor = ColorUtils.parseColor(rankInfos.get(position).styleConfig.bgColor);
                rankViewHolder.maskImage.setImageUrl(rankInfos.get(position).styleConfig.maskImageUrl, R.drawable.transparent);
                rankViewHolder.maskImage.setPressDarKenEnable(false);
                rankViewHolder.maskListener = new TXImageView.ImageStateListener() {
                    @Override
                    public void onSuccess() {
                        // Posted to run later on the application's handler. The loaded mask is
                        // then snapshotted and tinted with the card's bgColor using XOR, as captured
                        // at bind time, if the holder still shows this mask.
                        MokaApplication.post(new Runnable() {
                            @Override
                            public void run() {
                                if (!AppUtils.isEqual(rankViewHolder.maskUrl, maskImageUrl)) {
                                    return;
                                }
                                Drawable drawable = rankViewHolder.maskImage.snapshotDrawable();
                                drawable.setColorFilter(bgColor, PorterDuff.Mode.XOR);
                                rankViewHolder.maskImage.setImageDrawable(drawable);
                            }
                        });
                    }

                    @Override
                    public void onFailure2() {
                        MokaLog.warning("ONARankListAdapter", "load failed=" + maskImageUrl);
                    }
                };
                rankViewHolder.maskImage.setListener(rankViewHolder.maskListener);
                // Recorded after the listener is set, so a later bind with the same URL skips this
                // block and keeps the tinted image.
                rankViewHolder.maskUrl = rankInfos.get(position).styleConfig.maskImageUrl;
            }
            // The exposure report id is the poster's hash code.
            if (poster.action != null) {
                ((PosterExposureRConstraintLayout) rankViewHolder.itemView).setReportId(poster.hashCode());
                ArrayList<AKeyValue> reportDatas = new ArrayList<>(1);
                reportDatas.add((new AKeyValue(poster.action.reportKey, poster.action.reportParams)));
                ((PosterExposureRConstraintLayout) rankViewHolder.itemView).setReportData(reportDatas);
            }
        }
    }

    @Override
    public int getItemCount() {
        // One card per entry, null entries included; those bind as invisible cards.
        return rankInfos == null ? 0 : rankInfos.size();
    }

    static class RankViewHolder extends RecyclerView.ViewHolder {
        TXImageView posterImage;//海报
        TXImageView maskImage;//蒙层
        TextView titleView;//一级标题
        TXTextView titleBgView;
        TextView subtitleView;//二级标题
        TXTextView subtitleBgView;
        TXImageView markLabelImage;//标
        /**
         * Kept on the holder so the listener set on maskImage is the one from the latest mask
         * load.
         */
        TXImageView.ImageStateListener maskListener;

        /**
         * Mask URL this holder last loaded; checked at bind time and in the load callback to
         * detect rebinding.
         */
        String maskUrl;

        /**
         * Press darkening is turned off on the poster, mask and label images; titleView is read
         * from R.id.des and subtitleView from R.id.title.
         */
        public RankViewHolder(View itemView) {
            super(itemView);
            posterImage = (TXImageView) itemView.findViewById(R.id.poster_img);
            posterImage.setPressDarKenEnable(false);
            maskImage = (TXImageView) itemView.findViewById(R.id.poster_mask);
            maskImage.setPressDarKenEnable(false);
            titleView = (TextView) itemView.findViewById(R.id.des);
            titleBgView = (TXTextView) itemView.findViewById(R.id.des_bg);
            subtitleView = (TextView) itemView.findViewById(R.id.title);
            subtitleBgView = (TXTextView) itemView.findViewById(R.id.title_bg);

            markLabelImage = (TXImageView) itemView.findViewById(R.id.mark_label_img);
            markLabelImage.setPressDarKenEnable(false);
        }
    }
}
