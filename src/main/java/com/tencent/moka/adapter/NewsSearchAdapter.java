/*
 * Adapter that lists search results as posters, filling one list from either a video loader or a
 * cover loader and binding each poster's image, mark labels and up to three HTML text lines. Both
 * loaders report to onDataLoaded, which replaces the list on a cached page, appends to it on a
 * fresh page, and can chain further page requests. Clicking a selectable row opens its action,
 * moves the -101 playCount marker from the previously marked row to the clicked one, records the
 * play in PlayHistory and tells the selection listener. Both search paths share the list, keyword
 * and page index.
 */
package com.tencent.moka.adapter;

import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tencent.moka.R;
import com.tencent.moka.action.ActionManager;
import com.tencent.moka.base.MokaApplication;
import com.tencent.moka.gesture.PlayHistory;
import com.tencent.moka.paging.CoverListLoader;
import com.tencent.moka.paging.VideoListLoader;
import com.tencent.moka.protocol.jce.CoverItemData;
import com.tencent.moka.protocol.jce.Poster;
import com.tencent.moka.protocol.jce.VideoItemData;
import com.tencent.moka.report.EventReporter;
import com.tencent.moka.utils.AppUIUtils;
import com.tencent.moka.utils.AppUtils;
import com.tencent.moka.utils.ColorUtils;
import com.tencent.moka.utils.toast.ToastUtils;
import com.tencent.moka.view.layout.PosterExposureLinearLayout;
import com.tencent.moka.view.mark.MarkLabelView;
import com.tencent.qqlive.data.DataLoader;
import com.tencent.qqlive.data.DataPage;
import com.tencent.qqlive.imagelib.view.TXImageView;
import com.tencent.qqlive.report.AKeyValue;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索新闻适配器
 */
public class NewsSearchAdapter extends BaseItemAdapter implements DataLoader.LoadListener {

    /**
     * Told after every load with the load type, whether the page came from cache, whether more
     * pages exist and whether the page was empty.
     */
    protected AbstractDataAdapter.LoadListener loadListener;
    private RecyclerView recyclerView;

    /**
     * Both search methods set this, turning a null or empty query into an empty string.
     */
    private String keyword = "";
    private int pageIndex;

    private VideoListLoader videoSearchRequest;
    private CoverListLoader newsSearchRequest;
    /**
     * Holds VideoItemData or CoverItemData rows; binding skips entries of any other type. A cached
     * page reassigns it, and a non-cached page is appended to it.
     */
    private List items2;

    /**
     * Counts down once per loaded page. While it is positive, each load asks the loader that
     * delivered the page for its next page.
     */
    private int remainingLoads;

    public void setLoadListener(AbstractDataAdapter.LoadListener loadListener) {
        this.loadListener = loadListener;
    }

    @Override
    public RecyclerView.ViewHolder createDataViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(MokaApplication.getInstance()).inflate(R.layout.layout_ona_search_news_item_view, parent, false);
        return new NewsViewHolder(view);
    }

    //region bind view

    @Override
    public void bindDataViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final NewsViewHolder h = (NewsViewHolder) holder;
        Poster poster;
        // A video's own action replaces its poster's action only when it carries a report key or
        // report parameters, so both the click handler and the exposure data below then use it.
        if (items2.get(position) instanceof VideoItemData) {
            VideoItemData videoItemData = (VideoItemData) items2.get(position);
            poster = videoItemData.poster;
            if (videoItemData.action != null && (!AppUtils.isBlank(videoItemData.action.reportKey) || !AppUtils.isBlank(videoItemData.action.reportParams))) {
                poster.action = videoItemData.action;
            }
        } else if (items2.get(position) instanceof CoverItemData) {
            poster = ((CoverItemData) items2.get(position)).poster;
        } else {
            // Rows of any other type return before touching the holder, so a recycled holder keeps
            // what it showed before.
            return;
        }
        h.posterImage.setImageUrl(poster.imageUrl, R.drawable.head_img_placeholder);
        bindLabels(h, poster);
        h.line1.setText(Html.fromHtml(poster.firstLine));
        // Lines two and three are shown or hidden on every bind because a recycled holder may
        // still carry the previous row's visibility.
        if (!TextUtils.isEmpty(poster.secondLine)) {
            h.line2.setVisibility(View.VISIBLE);
            h.line2.setText(Html.fromHtml(poster.secondLine));
        } else {
            h.line2.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(poster.thirdLine)) {
            h.line3.setVisibility(View.VISIBLE);
            h.line3.setText(Html.fromHtml(poster.thirdLine));
        } else {
            h.line3.setVisibility(View.GONE);
        }
        if (items2.get(position) instanceof VideoItemData) {
            applyVideoVisibility(h.selectedBorder, (VideoItemData) items2.get(position));
            // Only videos whose payStatus is 8 are selectable; all others get the disabled text
            // colour, and a click only shows a toast.
            if (((VideoItemData) items2.get(position)).payStatus != 8) {
                h.line1.setTextColor(ColorUtils.getColorRes(R.color.color_disable));
                h.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ToastUtils.show(R.string.edit_not_support_for_pay_vid);
                    }
                });
            } else {
                h.line1.setTextColor(ColorUtils.getColorRes(R.color.c4));
                final Poster posterItem = poster;
                h.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A poster that already carries the -101 marker is treated as the current
                        // one, so clicking it again only reports the click.
                        if (posterItem.playCount != -101L) {
                            ActionManager.openAction(posterItem.action, MokaApplication.getInstance());
                            // claimNextPlayable runs before the clicked poster is marked, so it
                            // finds the previously marked row rather than this one, and that row
                            // is then redrawn.
                            int prePlayingIndex = claimNextPlayable();
                            if (prePlayingIndex >= 0) {
                                notifyItemChanged2(prePlayingIndex);
                            }
                            PlayHistory.markCurrentStopped();
                            posterItem.playCount = -101L;
                            notifyItemChanged2(position);
                            PlayHistory.recordPosterPlay(posterItem, 2);
                            if (listener != null) {
                                listener.onSelected(position);
                            }
                        }
                        reportActionClick(posterItem);
                    }
                });
            }
        } else if (items2.get(position) instanceof CoverItemData) {
            // Cover rows have no payStatus check, so every cover row gets the normal colour and an
            // opening click handler.
            applyPosterVisibility(h.selectedBorder, ((CoverItemData) items2.get(position)).poster);
            h.line1.setTextColor(ColorUtils.getColorRes(R.color.c4));

            final Poster posterItem = poster;
            h.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (posterItem.playCount != -101L) {
                        ActionManager.openAction(posterItem.action, MokaApplication.getInstance());
                        int prePlayingIndex = claimNextPlayable();
                        if (prePlayingIndex >= 0) {
                            notifyItemChanged2(prePlayingIndex);
                        }

                        PlayHistory.markCurrentStopped();
                        posterItem.playCount = -101L;
                        notifyItemChanged2(position);
                        PlayHistory.recordPosterPlay(posterItem, 2);

                        if (listener != null) {
                            listener.onSelected(position);
                        }

                        // Unlike the video branch, a cover click is reported only when the poster
                        // was not already marked.
                        reportActionClick(posterItem);
                    }
                }
            });
        }

        // Exposure data is filled only when there is an action; otherwise it is cleared, because
        // holders are recycled. The report id is the poster's hashCode.
        ((PosterExposureLinearLayout) h.itemView).setReportId(poster.hashCode());
        ArrayList<AKeyValue> extra = new ArrayList<>(1);
        if (poster.action != null) {
            extra.add(new AKeyValue(poster.action.reportKey, poster.action.reportParams));
        }
        ((PosterExposureLinearLayout) h.itemView).setReportData(extra);
    }

    /**
     * Does nothing for a poster without an action; otherwise it sends the action's report key and
     * parameters as a videoeditor_action_click event.
     */
    private void reportActionClick(Poster poster) {
        if (poster == null || poster.action == null) {
            return;
        }
        EventReporter.trackEventWithParams("videoeditor_action_click",
                "reportKey",
                poster.action.reportKey,
                "reportParams",
                poster.action.reportParams);

    }

    /**
     * Scans from the top for the first video or cover poster whose playCount is -101, changes it
     * to -102 and returns its index, or returns -1 if no row is marked. Example: with markers at
     * rows 2 and 5, only row 2 is changed and 2 is returned.
     */
    private int claimNextPlayable() {
        int idx = -1;
        for (int i = 0; i < items2.size(); ++i) {
            if (items2.get(i) instanceof VideoItemData) {
                if (((VideoItemData) items2.get(i)).poster.playCount == -101L) {
                    ((VideoItemData) items2.get(i)).poster.playCount = -102L;
                    idx = i;
                    break;
                }
            } else if (items2.get(i) instanceof CoverItemData) {
                if (((CoverItemData) items2.get(i)).poster.playCount == -101L) {
                    ((CoverItemData) items2.get(i)).poster.playCount = -102L;
                    idx = i;
                    break;
                }
            }
        }

        return idx;
    }

    /**
     * Shows the border when PlayHistory reports this video as playing, and stamps its poster with
     * -101 so later clicks skip it and claimNextPlayable can find it. A poster that is not playing
     * keeps whatever playCount it had.
     */
    private void applyVideoVisibility(View selectedBorder, VideoItemData poster) {
        if (PlayHistory.isPlayingVideo(poster)) {
            selectedBorder.setVisibility(View.VISIBLE);
            poster.poster.playCount = -101L;
        } else {
            selectedBorder.setVisibility(View.GONE);
        }
    }

    /**
     * Same as applyVideoVisibility, but it asks PlayHistory about the poster itself; cover rows
     * use this one.
     */
    private void applyPosterVisibility(View selectedBorder, Poster poster) {
        if (PlayHistory.isPlayingPoster(poster)) {
            selectedBorder.setVisibility(View.VISIBLE);
            poster.playCount = -101L;
        } else {
            selectedBorder.setVisibility(View.GONE);
        }
    }

    /**
     * Hook that lets subclasses change the labels before they are handed to the label view.
     */
    protected void bindLabels(NewsViewHolder holder, Poster poster) {

        holder.labelView.setLabelAttr(poster.markLabelList);
    }

    @Override
    public int getDataViewType(int model) {
        // Every row uses the same single view type.
        return 0;
    }

    @Override
    public int getDataCount() {
        return items2 == null ? 0 : items2.size();
    }

    @Override
    public int getHeaderViewType() {
        return -1;
    }

    @Override
    public int getFooterViewType() {
        return -1;
    }

    //endregion

    public void searchVideos(String q) {
        searchVideos(q, 0);
    }

    /**
     * Clears the current rows first so results from an earlier search of either kind are not mixed
     * in. The loader is created and registered once, then reused by later searches.
     */
    public void searchVideos(String q, int pageIndex) {
        if (items2 != null) {
            items2.clear();
            notifyDataSetChanged();
        }
        if (videoSearchRequest == null) {
            videoSearchRequest = new VideoListLoader();
            videoSearchRequest.addListener(this);
        }
        this.keyword = TextUtils.isEmpty(q) ? "" : q;
        this.pageIndex = pageIndex;
        videoSearchRequest.load(this.keyword, this.pageIndex);
    }

    public void searchPosters(String keyword) {
        searchPosters(keyword, 0);
    }

    /**
     * Mirrors searchVideos but uses the cover loader; both write the same keyword, pageIndex and
     * result list.
     */
    public void searchPosters(String q, int pageIndex) {
        if (items2 != null) {
            items2.clear();
            notifyDataSetChanged();
        }
        if (newsSearchRequest == null) {
            newsSearchRequest = new CoverListLoader();
            newsSearchRequest.addListener(this);
        }
        this.keyword = TextUtils.isEmpty(q) ? "" : q;
        this.pageIndex = pageIndex;
        newsSearchRequest.load(this.keyword, this.pageIndex);
    }

    public void setPreloadCount(int count) {
        this.remainingLoads = count;
    }

    /**
     * Requests the video loader's next page, so searchVideos must already have created the loader.
     */
    public void cancelVideoSearch() {
        videoSearchRequest.loadMore();
    }

    /**
     * Requests the cover loader's next page, so searchPosters must already have created the
     * loader.
     */
    public void cancelPosterSearch() {
        newsSearchRequest.loadMore();
    }

    /**
     * Holds the row's views; the poster image gets rounded corners once, at creation, using the
     * d04 dimension.
     */
    public static class NewsViewHolder extends RecyclerView.ViewHolder {
        private TXImageView posterImage;
        private TextView line1, line2, line3;
        private View selectedBorder;
        public MarkLabelView labelView;

        public NewsViewHolder(View itemView) {
            super(itemView);
            posterImage = (TXImageView) itemView.findViewById(R.id.poster_img);
            labelView = (MarkLabelView) itemView.findViewById(R.id.mark_label_img);
            line1 = (TextView) itemView.findViewById(R.id.poster_line_1);
            line2 = (TextView) itemView.findViewById(R.id.poster_line_2);
            line3 = (TextView) itemView.findViewById(R.id.poster_line_3);
            selectedBorder = itemView.findViewById(R.id.selected_border);
            posterImage.setImageShape(TXImageView.TXImageShape.ROUND_CORNER);
            posterImage.setCornersRadius(AppUIUtils.getDimensionPixelSizeRes(R.dimen.d04));
        }
    }

    @Override
    public void onDataLoaded(DataLoader loader, int LoadType, boolean hasTimeout, Object data) {
        DataPage dataPage = (DataPage) data;
        if (dataPage != null) {
            // A cached page replaces the list outright, while a non-cached page is appended to it,
            // creating the list on first use, so successive pages build up.
            if (dataPage.isFromCache()) {
                items2 = dataPage.getItems();
            } else {
                if (items2 == null) {
                    items2 = new ArrayList();
                }
                items2.addAll(dataPage.getItems());
            }
            notifyDataSetChanged();
            if (loadListener != null) {
                // The last argument is true when the page had no items, whether its list was null
                // or empty.
                loadListener.onLoadFinish(LoadType, dataPage.isFromCache(), dataPage.hasMore(), dataPage.getItems() == null || dataPage.getItems().size()==0);
            }
        } else {
            // A missing page is reported as cached, with no more pages and empty.
            if (loadListener != null) {
                loadListener.onLoadFinish(LoadType, true, false, true);
            }
        }

        // The post-decrement compares the old value. With setPreloadCount(2), the first and second
        // loads each request another page, leaving 1 and then 0, and the third load requests
        // nothing, leaving -1.
        if (this.remainingLoads-- > 0) {
            if (loader == newsSearchRequest) {
                cancelPosterSearch();
            } else {
                cancelVideoSearch();
            }
        }
    }

    public void setRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }
}
