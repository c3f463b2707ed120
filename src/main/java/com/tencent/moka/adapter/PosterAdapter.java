/*
 * Lays out a horizontal row of poster cards followed by one trailing card bound to the adapter's
 * own action, the two told apart by view types 0 and 1. setPosters and setAction supply the data
 * before binding; with no poster list nothing is shown, otherwise there is one card per poster
 * plus the trailing card. A poster card loads its GIF when one is given and falls back to the
 * still image if the GIF fails, opens the poster's action URL on tap, and hands its action's
 * report key and parameters to the exposure layout.
 */
package com.tencent.moka.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.tencent.moka.R;
import com.tencent.moka.action.ActionManager;
import com.tencent.moka.base.MokaApplication;
import com.tencent.moka.protocol.jce.Action;
import com.tencent.moka.protocol.jce.Poster;
import com.tencent.moka.utils.AppUIUtils;
import com.tencent.moka.utils.AppUtils;
import com.tencent.moka.view.layout.PosterExposureRConstraintLayout;
import com.tencent.qqlive.imagelib.view.TXImageView;
import com.tencent.qqlive.report.AKeyValue;

import java.util.ArrayList;

public class PosterAdapter extends RecyclerView.Adapter {
    ArrayList<Poster> posters;//列表类型，有列表数据时不为空
    private Action action;
    /**
     * Two cards fit across after 40dp of total margin, computed once when the class loads; e.g. a
     * 1080px screen at density 3 gives (1080 - 120) / 2 = 480px wide and 480 * 9 / 16 = 270px
     * high.
     */
    private static final int itemWidth = (AppUIUtils.getScreenWidth() - AppUIUtils.dpToPx(40)) / 2;
    private static final int itemHeight = itemWidth * 9 / 16;

    public PosterAdapter() {
    }

    public void setPosters(ArrayList<Poster> posters) {
        this.posters = posters;
    }

    public void setAction(Action action) {
        this.action = action;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Type 0 is a poster card; any other type gets the trailing layout.
        if (viewType == 0) {
            return new PosterAdapter.PosterViewHolder(
                    LayoutInflater.from(MokaApplication.getInstance()).inflate(
                            R.layout.layout_explore_poster_item, parent, false));
        }
        return new PosterAdapter.PosterViewHolder(
                LayoutInflater.from(MokaApplication.getInstance()).inflate(
                        R.layout.layout_explore_poster_last_item, parent, false));
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        ViewGroup.MarginLayoutParams ml = (ViewGroup.MarginLayoutParams) holder.itemView.getLayoutParams();

        final PosterAdapter.PosterViewHolder posterViewHolder = (PosterAdapter.PosterViewHolder) holder;
        // Every card, the trailing one included, gets the same 16:9 height.
        ml.height = itemHeight;
        // Positions below the list size are posters; the single extra position is the trailing
        // action card.
        if (position < posters.size()) {
            ml.width = itemWidth;
            ml.leftMargin = ml.rightMargin = AppUIUtils.getDimensionPixelSizeRes(R.dimen.w8);

            final Poster poster = posters.get(position);
            // The GIF is tried first, and the still image is loaded only if the GIF fails.
            if (!AppUtils.isBlank(poster.gifUrl)) {
                // Recorded so the failure callback can tell whether this holder has since been
                // rebound to another poster.
                posterViewHolder.boundGifUrl = poster.gifUrl;
                posterViewHolder.imageListener = new TXImageView.ImageStateListener() {
                    @Override
                    public void onSuccess() {

                    }

                    @Override
                    public void onFailure2() {
                        // A recycled holder may now show another poster, so the fallback applies
                        // only while the holder's bound GIF is still this poster's.
                        if ( AppUtils.isEqual(posterViewHolder.boundGifUrl,poster.gifUrl)) {
                            posterViewHolder.posterImage.setImageUrl(poster.imageUrl, R.drawable.banner_placeholder);
                        }
                    }
                };
                posterViewHolder.posterImage.setListener(posterViewHolder.imageListener);
                posterViewHolder.posterImage.setImageUrl(poster.gifUrl, R.drawable.banner_placeholder);
            } else {
                // Clearing the bound GIF makes a late failure callback from an earlier binding
                // skip its fallback.
                posterViewHolder.boundGifUrl = null;
                posterViewHolder.imageListener = null;
                posterViewHolder.posterImage.setImageUrl(poster.imageUrl, R.drawable.banner_placeholder);
            }
            // The first card gets the wider leading margin so the row starts in from the screen
            // edge.
            if (position == 0) {
                ml.leftMargin = AppUIUtils.getDimensionPixelSizeRes(R.dimen.w32);
            }
            posterViewHolder.posterImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (poster.action != null) {
                        ActionManager.openUrl(poster.action.url, MokaApplication.getInstance());
                    }
                }
            });
            // Only posters with an action get exposure data; the report id is the poster's hash
            // code.
            if (poster.action != null) {
                ((PosterExposureRConstraintLayout) posterViewHolder.itemView).setReportId(poster.hashCode());
                ArrayList<AKeyValue> reportDatas = new ArrayList<>(1);
                reportDatas.add((new AKeyValue(poster.action.reportKey, poster.action.reportParams)));
                ((PosterExposureRConstraintLayout) posterViewHolder.itemView).setReportData(reportDatas);
            }

        } else {
            // Trailing card gets a narrow left margin and a wide right one to close the row; its
            // width is left as inflated.
            ml.leftMargin = AppUIUtils.getDimensionPixelSizeRes(R.dimen.w8);
            ml.rightMargin = AppUIUtils.getDimensionPixelSizeRes(R.dimen.w32);

            // Without an action the trailing card gets no click listener and no report data.
            if (action != null) {
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ActionManager.openAction(action, MokaApplication.getInstance());
                    }
                });
            }

            if (action != null) {
                ((PosterExposureRConstraintLayout) holder.itemView).setReportId(action.hashCode());
                ArrayList<AKeyValue> reportDatas = new ArrayList<AKeyValue>(1);
                reportDatas.add((new AKeyValue(action.reportKey, action.reportParams)));
                ((PosterExposureRConstraintLayout) holder.itemView).setReportData(reportDatas);
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        // A null list gives type 0, but getItemCount is then 0, so no position is bound.
        if (posters == null || position < posters.size()) {
            return 0;
        } else {
            return 1;
        }
    }

    @Override
    public int getItemCount() {
        // One extra item for the trailing card, e.g. 4 posters give 5 items.
        return posters == null ? 0 : posters.size() + 1;
    }

    static class PosterViewHolder extends RecyclerView.ViewHolder {
        TXImageView posterImage;//海报
        String boundGifUrl;//bind的url，用于 onFailure2中判断是否是当前的url
        TXImageView.ImageStateListener imageListener;

        public PosterViewHolder(View itemView) {
            super(itemView);
            posterImage = (TXImageView) itemView.findViewById(R.id.poster_img);
            // The view may be missing from a layout, so rounding is applied only when it is found.
            if (posterImage != null) {
                posterImage.setImageShape(TXImageView.TXImageShape.ROUND_CORNER);
                posterImage.setCornersRadius(AppUIUtils.dpToPx(4));
            }
        }
    }
}
