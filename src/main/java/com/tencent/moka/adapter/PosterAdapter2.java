/*
 * Shows a list of posters, each sized to half the screen width, and lets the user pick one to
 * play. Poster data lives in the inherited items3 list, which onDataLoaded fills from each
 * DataPage. bindDataViewHolder draws each poster and marks the one PlayHistory reports as playing.
 * A click opens the poster's action and moves the selection mark: the old selection is found
 * through its playCount marker, and both rows are redrawn. Each bound item also carries exposure
 * report data taken from its action.
 */
package com.tencent.moka.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.tencent.moka.R;
import com.tencent.moka.action.ActionManager;
import com.tencent.moka.base.MokaApplication;
import com.tencent.moka.gesture.PlayHistory;
import com.tencent.moka.protocol.jce.Poster;
import com.tencent.moka.report.EventReporter;
import com.tencent.moka.utils.AppUIUtils;
import com.tencent.moka.utils.MokaLog;
import com.tencent.moka.view.layout.PosterExposureRelativeLayout;
import com.tencent.moka.view.mark.MarkLabelView;
import com.tencent.qqlive.data.DataLoader;
import com.tencent.qqlive.data.DataPage;
import com.tencent.qqlive.imagelib.view.TXImageView;
import com.tencent.qqlive.report.AKeyValue;

import java.util.ArrayList;

public class PosterAdapter2 extends AbstractDataAdapter {
    /**
     * Log tag for the bind and click messages.
     */
    private String tag = PosterAdapter2.class.getSimpleName();
    /**
     * Told the adapter position of a poster after it is clicked; may stay null.
     */
    private BaseItemAdapter.ItemSelectListener listener;

    public void setListener(BaseItemAdapter.ItemSelectListener listener) {
        this.listener = listener;
    }

    /**
     * Holds the poster image and the views stacked over it; the constructor sizes all of them
     * once, so bind only sets their content.
     */
    private static class PosterViewHolder extends RecyclerView.ViewHolder {
        TXImageView poster;
        MarkLabelView markLabel;
        View bgMask, blackMask, selectedBorder;

        public PosterViewHolder(View itemView) {
            super(itemView);
            poster = (TXImageView) itemView.findViewById(R.id.poster_img);
            markLabel = (MarkLabelView) itemView.findViewById(R.id.mark_label_img);
            blackMask = itemView.findViewById(R.id.black_mask);
            bgMask = itemView.findViewById(R.id.bg_mask);
            selectedBorder = itemView.findViewById(R.id.selected_border);

            poster.setImageShape(TXImageView.TXImageShape.ROUND_CORNER);
            int radius = AppUIUtils.getDimensionPixelSizeRes(R.dimen.d04);
            poster.setCornersRadius(radius);
            ViewGroup.MarginLayoutParams posterLayoutParams = (ViewGroup.MarginLayoutParams) poster.getLayoutParams();
            // Two posters fit across the screen inside the w32 side margins, so width is (screen -
            // 2*w32)/2 and height is width*9/16 in integer math. For example, a 1080px screen with
            // 40px margins gives 500 wide and 281 high.
            posterLayoutParams.width = (AppUIUtils.getScreenWidth() - AppUIUtils.getDimensionPixelSizeRes(R.dimen.w32) * 2) / 2;
            posterLayoutParams.height = posterLayoutParams.width * 9 / 16;
            // Side margins and the doubled bottom padding reuse the corner radius, so spacing
            // grows with the rounding.
            posterLayoutParams.rightMargin = posterLayoutParams.leftMargin = radius;
            itemView.setPadding(itemView.getPaddingLeft(), itemView.getPaddingTop(), itemView.getPaddingRight(), radius * 2);

            // The masks, label and border copy the poster's final size and margins so they cover
            // exactly the same rectangle.
            copyLayoutParams(blackMask, posterLayoutParams);
            copyLayoutParams(bgMask, posterLayoutParams);
            copyLayoutParams(markLabel, posterLayoutParams);
            copyLayoutParams(selectedBorder, posterLayoutParams);
        }

        /**
         * Copies only size and the four margins onto the view's own MarginLayoutParams; its other
         * layout rules stay as inflated. The view must already have MarginLayoutParams, or the
         * cast throws.
         */
        private void copyLayoutParams(View view, ViewGroup.MarginLayoutParams layoutParams) {
            ViewGroup.MarginLayoutParams newLayoutParams = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
            newLayoutParams.width = layoutParams.width;
            newLayoutParams.height = layoutParams.height;
            newLayoutParams.leftMargin = layoutParams.leftMargin;
            newLayoutParams.topMargin = layoutParams.topMargin;
            newLayoutParams.rightMargin = layoutParams.rightMargin;
            newLayoutParams.bottomMargin = layoutParams.bottomMargin;
            view.setLayoutParams(newLayoutParams);
        }
    }


    /**
     * Only PosterViewHolder rows are bound; the item at position must be a Poster. Border and
     * selected state are set in both branches because recycled holders keep the previous row's
     * state.
     */
    @Override
    public void bindDataViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        if (viewHolder instanceof PosterViewHolder) {
            PosterViewHolder holder = (PosterViewHolder) viewHolder;
            final Poster poster = (Poster) items3.get(position);

            holder.poster.setImageUrl(poster.imageUrl, R.drawable.head_img_placeholder);
            if (PlayHistory.isPlayingPoster(poster)) {
                holder.selectedBorder.setVisibility(View.VISIBLE);
                holder.itemView.setSelected(true);
                // -101 marks the currently selected poster
                poster.playCount = -101;
            } else {
                holder.itemView.setSelected(false);
                holder.selectedBorder.setVisibility(View.GONE);
            }

            MokaLog.info(tag, "onBind position=" + position + " posterImg="
                    + poster.imageUrl + " markLabelList=" + poster.markLabelList);

            holder.markLabel.setTypeface(AppUIUtils.getFontLight());
            holder.markLabel.setLabelAttr(poster.markLabelList);
            MokaLog.info(tag, "poster.markLabelList=" + poster.markLabelList);

            // The click listener captures the position and poster passed to this bind call.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MokaLog.info(tag, "onClick position=" + position + " posterImg="
                            + poster.imageUrl + " markLabelList=" + poster.markLabelList);
                    ActionManager.openAction(poster.action, MokaApplication.getInstance());

                    // Clears the previous selection marker and redraws that row before this poster
                    // takes the marker.
                    int oldPlayPosition = claimPendingItem();
                    if (oldPlayPosition >= 0) {
                        notifyItemChanged2(oldPlayPosition);
                    }
                    PlayHistory.markCurrentStopped();
                    poster.playCount = -101;
                    notifyItemChanged2(position);
                    PlayHistory.recordPosterPlay(poster, 1);

                    if (listener != null) {
                        listener.onSelected(position);
                    }
                    reportPosterClick(poster);
                }
            });

            // Exposure data is set only for posters with an action; the item root must be a
            // PosterExposureRelativeLayout. The poster's hash code is the report id, and the
            // single key/value comes from the action's report fields.
            if (poster.action != null) {
                ((PosterExposureRelativeLayout) holder.itemView).setReportId(poster.hashCode());
                ArrayList<AKeyValue> reportKeys = new ArrayList<AKeyValue>(1);
                reportKeys.add(new AKeyValue(poster.action.reportKey, poster.action.reportParams));

                ((PosterExposureRelativeLayout) holder.itemView).setReportData(reportKeys);
            }

        }
    }

    /**
     * Sends the click event only when the poster and its action are present.
     */
    private void reportPosterClick(Poster poster) {
        if (poster != null && poster.action != null) {
            EventReporter.trackEventWithParams("videoeditor_action_click",
                    "reportKey", poster.action.reportKey, "reportParams", poster.action.reportParams);
        }
    }

    // Moves the previously selected poster (-101) to -102 and returns its position, or -1
    private int claimPendingItem() {
        for (int i = 0; i < items3.size(); i++) {
            if (((Poster) items3.get(i)).playCount == -101) {
                ((Poster) items3.get(i)).playCount = -102;
                return i;
            }
        }
        return -1;
    }

    /**
     * Builds holders only in layout mode 0. Any other mode returns null.
     */
    @Override
    public RecyclerView.ViewHolder createDataViewHolder(ViewGroup parent, int dataViewType) {
        if (layoutMode == 0) {
            View view = LayoutInflater.from(MokaApplication.getInstance()).inflate(R.layout.layout_video_material_item, parent, false);
            return new PosterViewHolder(view);
        }
        return null;
    }

    @Override
    public int getDataCount() {
        return items3 == null ? 0 : items3.size();
    }

    @Override
    public int getDataViewType(int position) {
        return 0;
    }

    @Override
    public int getHeaderViewType() {
        return -1;
    }

    @Override
    public int getFooterViewType() {
        return -1;
    }

    /**
     * Chooses which item layout createDataViewHolder inflates; 0 is the only handled value.
     */
    private int layoutMode;
    private RecyclerView recyclerView;
    /**
     * Decremented on every load callback; while it was still positive, the load is followed by
     * cancelRequest.
     */
    private int retryCount;

    public void setLayoutMode(int layoutMode) {
        this.layoutMode = layoutMode;
    }

    public void setRecyclerView(RecyclerView rv) {
        this.recyclerView = rv;
    }

    public void setRetryCount(int count) {
        this.retryCount = count;
    }

    /**
     * A page from cache replaces items3, while any other page is appended to it. Either way the
     * whole list is redrawn and loadListener learns whether more pages exist and whether this one
     * was empty. A null page is reported as cached, with no more data, and empty.
     */
    @Override
    public void onDataLoaded(DataLoader loader, int t, boolean fromCache, Object data) {
        DataPage page = (DataPage) data;
        if (page != null) {
            if (page.isFromCache()) {
                items3 = page.getItems();
            } else {
                this.items3.addAll(page.getItems());
            }
            notifyDataSetChanged();

            if (loadListener != null) {
                loadListener.onLoadFinish(t, page.isFromCache(), page.hasMore(),
                        page.getItems() == null || page.getItems().size() == 0);
            }

        } else if (loadListener != null) {
            loadListener.onLoadFinish(t, true, false, true);
        }
        // Post-decrement: a retryCount of 2 calls cancelRequest on the next two loads and not
        // after that.
        if (retryCount-- > 0) {
            cancelRequest();
        }

    }
}
