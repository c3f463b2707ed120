/*
 * Drives the horizontal clip timeline of an editing screen: one item per clip in list order,
 * followed by an add button. Clips whose source is not ready show a downloading view with a
 * progress mask and a percent; ready clips show a MaskedVideoTimelineView filled with thumbnail
 * tiles worked out from the clip's preview range and the current scale. setTimelineWidth must run
 * before clips are bound, because it sets the pixels-per-time scale and the thumbnail size that
 * the tile layout uses. Progress, state and list edits arrive through updateProgress,
 * updateAllProgress, onItemStateChanged and the insert, move, remove and replace methods, each of
 * which issues the matching RecyclerView notification.
 */
package com.tencent.moka.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.moka.R;
import com.tencent.moka.config.Timeouts;
import com.tencent.moka.data.BitmapInfo;
import com.tencent.moka.data.TimelineThumbnailProvider;
import com.tencent.moka.data.VideoClipInfo;
import com.tencent.moka.data.VideoClipSource;
import com.tencent.moka.mediaplayer.composition.api.IMediaTrackClip;
import com.tencent.moka.report.EventReporter;
import com.tencent.moka.utils.AppUIUtils;
import com.tencent.moka.view.recycler.BaseItemAdapter;
import com.tencent.moka.view.timeline.MaskedVideoTimelineView;
import com.tencent.qqlive.logger.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 适用于编辑界面的Timeline Adapter
 * Memory Controlling:
 * onItemStateChanged(): 当item下载/处理成功时将其bind到相应的BitmapInfo，使其开始刷新
 */
public class TimelineAdapter extends BaseItemAdapter implements View.OnClickListener {
    /**
     * Read once per adapter; setTimelineWidth spreads the full timeline width over this length.
     */
    private final int timelineLength = Timeouts.getPublishLimit();

    private Context context;
    private TimelineListener listener;
    /**
     * Pixels per unit of time; 0 until setTimelineWidth runs, and while it is 0 timeToPixel
     * returns -1.
     */
    private float scale;
    /**
     * Thumbnail height in pixels, and also the base that each clip's aspect ratio scales into a
     * width.
     */
    private int itemWidth;
    /**
     * Clips in display order; the position just past the last clip is the add button.
     */
    private List<TimelineThumbnailProvider> clips = new ArrayList<>();

    public TimelineAdapter(Context context, TimelineListener listener) {
        this.context = context;
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        // Shared by clip and downloading views, while the add button has its own handler; with no
        // listener nothing is reported or tracked.
        if (listener != null) {
            listener.onTimelineClipClicked(v);
            EventReporter.trackEventWithParams("edit_btn_click", "btn_type", "clip_click");
        }
    }

    @Override
    public RecyclerView.ViewHolder createDataViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;

        switch (viewType) {
            case 0:
                MaskedVideoTimelineView clipView = new MaskedVideoTimelineView(context);
                int color = context.getResources().getColor(R.color.c8);
                int red = Color.red(color);
                int green = Color.green(color);
                int blue = Color.blue(color);
                // Keeps the RGB of color c8 but sets alpha to 77 of 255, about 30% opacity.
                clipView.setMaskColor(Color.argb(77, red, green, blue));
                clipView.setOnClickListener(this);
                holder = new TimelineClipViewHolder(clipView);
                break;
            case 1:
                View downloadingView = LayoutInflater.from(context).inflate(R.layout.view_timeline_downloading, parent, false);
                downloadingView.setOnClickListener(this);
                holder = new DownloadingViewHolder(downloadingView);
                break;
            case 2:
                View addView = LayoutInflater.from(context).inflate(R.layout.view_timeline_add, parent, false);
                addView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onAddClicked();
                            EventReporter.trackEventWithParams("edit_btn_click", "btn_type", "clip_add");
                        }
                    }
                });
                holder = new RecyclerView.ViewHolder(addView) {
                };
                break;
        }
        return holder;
    }

    @Override
    public void bindDataViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The last position is the add button, which has nothing to bind; positions below
        // clips.size() map one-to-one onto clips.
        if (position != clips.size()) {
            TimelineThumbnailProvider provider = clips.get(position);

            if (holder instanceof DownloadingViewHolder) {
                DownloadingViewHolder downloadingHolder = (DownloadingViewHolder) holder;
                Bitmap thumbnail = provider.source.getClipInfo().getThumbnail();
                if (thumbnail != null) {
                    downloadingHolder.background.setImageBitmap(thumbnail);
                }

                float percent;
                String percentString;

                // State 2 shows the failed text with the mask at offset 0; every other state shows
                // provider.position as a percentage, so 0.5 gives "50%" and shifts the mask by
                // half its width.
                switch (provider.source.getState()) {
                    case 2: // download failed
                        percent = 0.0f;
                        percentString = context.getString(R.string.download_failed);
                        AppUIUtils.setFont(downloadingHolder.percentText, "NORMAL");
                        break;
                    default:
                        percent = provider.position;
                        percentString = String.format("%d%%", (int) (provider.position * 100.0f));
                        AppUIUtils.setFontRegular(downloadingHolder.percentText);
                        break;
                }
                // getWidth is 0 before the view has been laid out, so a first bind can leave the
                // mask unshifted.
                downloadingHolder.mask.setTranslationX(percent * downloadingHolder.mask.getWidth());
                downloadingHolder.percentText.setText(percentString);
            } else { // Clip item
                TimelineClipViewHolder clipHolder = (TimelineClipViewHolder) holder;

                VideoClipInfo clipInfo = provider.source.getClipInfo();
                VideoClipInfo.MediaInfo mediaInfo = clipInfo.getMediaInfo();
                BitmapInfo bitmapInfo = clipInfo.bitmapInfo;
                // Thumbnails are itemWidth tall, with the width taken from the aspect ratio:
                // aspectRatio 1.5 and itemWidth 100 give 150x100.
                int thumbnailWidth = (int) (mediaInfo.aspectRatio * itemWidth);
                int thumbnailHeight = itemWidth;
                clipHolder.clipView.setIBitmapProvider(provider);
                clipHolder.clipView.setBitmapSize(thumbnailWidth, thumbnailHeight);
                clipHolder.clipView.setMaskPercent(provider.position);

                IMediaTrackClip previewClip = provider.source.getClipInfo().getPreviewClip();

                // Without a preview clip no tiles are set, and a reused view keeps the tiles it
                // had.
                if (previewClip != null) {
                    List<BitmapInfo> bitmapInfos = new ArrayList<>();
                    // clip的有效范围
                    long sourceDuration = previewClip.getSourceEnd() - previewClip.getSourceStart();

                    // 展示的时间
                    long displayDuration = 0;
                    // 原始播放时间不等于视频长度: 部分展示
                    if (previewClip.getTrimDuration() != sourceDuration) {
                        /*
                         * 调整后的拖拽位置的展示时长: 使用展示范围在播放的进度
                         * 原始展示时长/原始播放时长 = 展示区间/拖拽后点播区间
                         * displayWidth/displayDuration=imagePixel/previewClip.getTrimDuration()
                         */
                        displayDuration = (long) ((thumbnailWidth / scale) * sourceDuration / previewClip.getTrimDuration());
                    } else { // 全部展示
                        // Untrimmed case: one thumbnail covers thumbnailWidth / scale of time, so
                        // 150 px at scale 0.1 is 1500; the trimmed branch above stretches this by
                        // sourceDuration / trimDuration.
                        displayDuration = (long) ((thumbnailWidth / scale));
                    }

                    if (sourceDuration > 0) {
                        // The first tile reuses the clip's stored BitmapInfo when there is one;
                        // otherwise it starts at the source start.
                        if (bitmapInfo == null) {
                            bitmapInfo = new BitmapInfo(previewClip.getSourceStart());
                        }

                        // Walks the source range in steps of displayDuration, one tile per step,
                        // until the range is used up. When tiles span 0..1, a range of 4000 with
                        // displayDuration 1500 gives tiles at the start, +1500 and +3000; only
                        // 1000 is left for the third, so its end becomes 1000/1500 plus its start,
                        // about 0.67 from 0, and the remaining range ends at -500.
                        do {
                            bitmapInfos.add(bitmapInfo);

                            // 占用的播放时间 , 首尾均未使用时，占用整个展示时间
                            long usedDuration;
                            // 没有使用首尾，重新构造
                            if (bitmapInfo.getStart() == 0 && bitmapInfo.getEnd() == 1) {
                                usedDuration = displayDuration;
                            } else { // 使用首尾，占用剩余时间，用于减小范围
                                // A tile already cut down to a fraction uses only that fraction of
                                // displayDuration.
                                usedDuration = (long) ((bitmapInfo.getEnd() - bitmapInfo.getStart()) * displayDuration);
                            }

                            /*
                             *剩余的展示空间大于占用的播放时间，整张显示，否则局部显示
                             */
                            if (sourceDuration > usedDuration) {
                                bitmapInfo = new BitmapInfo(bitmapInfo.getTimestamp() + displayDuration);
                            } else { // 局部显示
                                // The end is a fraction of one tile: the time left divided by the
                                // time a full tile shows, offset by the tile's start.
                                bitmapInfo.setEnd((float) sourceDuration / displayDuration + bitmapInfo.getStart());
                            }
                            // 剩余待显示的视频时间减少
                            sourceDuration -= usedDuration;
                        } while (sourceDuration > 0);
                    }

                    // When sourceDuration is 0 or less the list is empty and the view is given no
                    // tiles.
                    BitmapInfo[] bitmapInfo1 = bitmapInfos.toArray(new BitmapInfo[bitmapInfos.size()]);
                    clipHolder.clipView.setBitmapInfos(bitmapInfo1, scale);
                }
            }
        }
    }

    @Override
    public int getDataCount() {
        // The extra slot for the add button means the count is never 0.
        return clips.size() + 1; // clips + add button view
    }

    @Override
    public int getDataViewType(int position) {
        // Type 2 is the add button, 0 a ready clip and 1 a clip still being prepared; a state
        // change has to be notified so the type is computed again.
        return position == clips.size() ? 2 : (clips.get(position).source.isReady() ? 0 : 1);
    }

    @Override
    public int getHeaderViewType() {
        return 1507;
    }

    @Override
    public int getFooterViewType() {
        return 1508;
    }

    public void onItemStateChanged(VideoClipSource source) {
        int index = indexOfItem(source);

        if (index != -1) {
            // The notify below makes RecyclerView compute the view type again, which turns a
            // downloading row into a clip row once the source is ready.
            if (source.isReady()) {
                clips.get(index).attach();
            }
            notifyItemChanged(index);
        }
    }

    /**
     * @param source VideoClipSource for which to find index
     * @return item index, -1 if not found
     */
    public int indexOfItem(VideoClipSource source) {
        int len = clips.size();
        for (int i = 0; i < len; i++) {
            // Compares by reference, so an equal but distinct source is not found.
            if (clips.get(i).source == source) {
                return i;
            }
        }

        return -1;
    }

    public void updateProgress(VideoClipSource source, float newPercent) {
        Logger.info("StorySelectTimelineAdapter", "onItemDownloadProgressChanged()");

        // Updates only the first provider with this exact source, and rebinds it only when the
        // value actually changed.
        int i = 0;
        for (int len = clips.size(); i < len; ++i) {
            TimelineThumbnailProvider provider = clips.get(i);
            if (provider.source != source) {
                continue;
            }

            Logger.infoFormatted("StorySelectTimelineAdapter", "onItemDownloadProgressChanged() newPercent=%.2f old=%.2f", newPercent, provider.position);

            if (provider.position != newPercent) {
                provider.position = newPercent;
                notifyItemChanged(i);
            }

            break;
        }
    }

    public void moveClip(int fromPosition, int toPosition) {
        // Swaps the two entries; for neighbouring positions, as in a step-by-step drag, this gives
        // the same order as a move.
        Collections.swap(clips, fromPosition, toPosition);
        notifyItemMoved(fromPosition, toPosition);
    }

    public void removeClip(int pos) {
        clips.remove(pos);
        notifyItemRemoved(pos);
    }

    public void replaceClip(int position, TimelineThumbnailProvider provider) {
        clips.set(position, provider);
        notifyItemChanged(position);
    }

    public int timeToPixel(long time) {
        // Returns -1 until a positive scale is set; for example, width 1000 over a timeline length
        // of 60000 gives scale 1/60, so time 30000 maps to 500 px.
        return scale <= 0 ? -1 : (int) (scale * time);
    }

    public float getScale() {
        return scale;
    }

    public void setTimelineWidth(int width, int thumbnailWidth) {
        // No notification is sent, so rows already bound keep their old scale and size until they
        // are bound again.
        scale = (float) width / timelineLength;
        this.itemWidth = thumbnailWidth;
    }

    public void insertClip(int position, TimelineThumbnailProvider provider) {
        clips.add(position, provider);
        notifyItemInserted(position);
    }

    public void addClip(TimelineThumbnailProvider clip) {
        // Appends after the last clip, so the add button stays at the end.
        insertClip(clips.size(), clip);
    }

    public void releaseClips() {
        // Detaches every provider but keeps all of them in clips.
        for (TimelineThumbnailProvider clip : clips) {
            clip.detach();
        }
    }

    public void updateAllProgress(float[] percents) {
        int len = clips.size();
        boolean hasProgressUpdated = false;

        // An array that is null or does not hold exactly one value per clip is ignored; otherwise
        // one full refresh follows if any value differs.
        if (percents != null && percents.length == len) {
            for (int i = 0; i < len; i++) {
                TimelineThumbnailProvider clip = clips.get(i);
                if (clip.position != percents[i]) {
                    hasProgressUpdated = true;
                    clip.position = percents[i];
                }
            }
        }

        if (hasProgressUpdated) {
            notifyDataSetChanged();
        }
    }

    public static interface TimelineListener {
        void onAddClicked();

        void onTimelineClipClicked(View view);
    }

    private static class DownloadingViewHolder extends RecyclerView.ViewHolder {
        ImageView background;
        TextView percentText;
        View mask;

        public DownloadingViewHolder(View itemView) {
            super(itemView);
            background = (ImageView) itemView.findViewById(R.id.background_view);
            mask = itemView.findViewById(R.id.mask_view);
            percentText = (TextView) itemView.findViewById(R.id.textview_percent);
        }
    }

    private static class TimelineClipViewHolder extends RecyclerView.ViewHolder {
        MaskedVideoTimelineView clipView;

        public TimelineClipViewHolder(MaskedVideoTimelineView itemView) {
            super(itemView);
            // Mask drawables are set once per view, when its holder is created.
            itemView.setMaskDrawables(R.drawable.white_border, R.drawable.border_pink);
            this.clipView = itemView;
        }
    }
}
