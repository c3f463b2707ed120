/*
 * Shows a list of music posters and, when one is tapped, downloads its audio track for use as
 * background music. A tap marks the poster's playCount with a negative state code. It then asks
 * MediaDownloadManager for an audio download and keeps the task in the static currentTrack. The
 * download callbacks fill the track's paths and segments, announce it through DownloadDispatcher,
 * and turn the loading mark into a done or retry mark. The static playingPoster, currentTrack and
 * isPlaying are shared by all instances. Most state changes end in refreshList, which redraws the
 * rows on the main thread, and pages arrive through onDataLoaded into items3.
 */
package com.tencent.moka.adapter;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.moka.R;
import com.tencent.moka.action.ActionManager;
import com.tencent.moka.base.ActivityStack;
import com.tencent.moka.base.MediaDownloadManager;
import com.tencent.moka.base.MokaApplication;
import com.tencent.moka.gesture.DownloadDispatcher;
import com.tencent.moka.mediaplayer.api.TVK_PlayerVideoInfo;
import com.tencent.moka.mediaplayer.composition.api.DownloadListener2;
import com.tencent.moka.mediaplayer.composition.download.MediaDownloadInfo;
import com.tencent.moka.protocol.jce.Poster;
import com.tencent.moka.utils.AppUtils;
import com.tencent.qqlive.data.DataLoader;
import com.tencent.qqlive.data.DataPage;
import com.tencent.qqlive.logger.Logger;

import java.util.HashMap;

public class BgMusicAdapter extends AbstractDataAdapter implements DownloadDispatcher.DownloadListener2, DownloadListener2 {
    private final String tag = "MusicEdit";
    /**
     * Poster whose row was tapped last, shared by all instances through the static accessors; the
     * click handler compares it by reference with the tapped poster.
     */
    private static Poster playingPoster;

    public static Poster getPlayingPoster() {
        return playingPoster;
    }

    public static void clearPlayingPoster() {
        playingPoster = null;
    }

    /**
     * Negative codes stored in Poster.playCount to mark a row's download state; bindDataViewHolder
     * picks the row style from them, and any other value, such as the 0 written by
     * resetPlayCounts, gets the dimmed normal style.
     */
    private final long stateLoading = -101;
    private final long stateDone = -102;
    private final long stateRetry = -103;
    /**
     * Written on the previously playing poster when playback stops; since it matches none of the
     * styled codes, its row is drawn like the normal state.
     */
    private final long stateStopped = -104;

    public BgMusicAdapter() {
        // Joins DownloadDispatcher's listeners so that onStateChanged, onProgressChanged,
        // onStartAll and onStopAll reach this adapter.
        DownloadDispatcher.addListener(this);
    }

    @Override
    public int getDataCount() {
        // Before the first page arrives items3 is null and the list shows no rows.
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

    @Override
    public RecyclerView.ViewHolder createDataViewHolder(ViewGroup parent, int viewType) {
        return new MusicViewHolder(LayoutInflater.from(MokaApplication.getInstance()).inflate(R.layout.layout_bg_music_item, parent, false));
    }

    @Override
    public void bindDataViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final MusicViewHolder musicHolder = (MusicViewHolder) holder;
        // Positions index items3 directly, as this adapter declares no header row.
        final Poster poster = (Poster) items3.get(position);
        musicHolder.title.setText(poster.firstLine);
        musicHolder.subTitle.setText(poster.secondLine);
        final HashMap<String, String> params;
        String vi = null;
        // The vid comes from the query of the poster's action url and stays null when the poster
        // has no action; params is kept for the timePoint read on click.
        if (poster != null && poster.action != null) {
            params = ActionManager.getParamsFromUrl(poster.action.url);
            vi = params.get("vid");
        } else {
            params = null;
        }
        // The row style follows the state code: loading shows the animated download icon, done
        // hides the icon, retry shows a still retry icon, and any other value is drawn at alpha
        // 0.6 with the normal background.
        if (poster.playCount == stateLoading) {
            musicHolder.itemView.setBackgroundResource(R.drawable.material_item_selected_bg);
            musicHolder.title.setAlpha(1.0f);
            musicHolder.loadingIcon.setVisibility(View.VISIBLE);
            musicHolder.loadingIcon.setImageResource(R.drawable.editer_music_downloading);
            musicHolder.loadingIcon.startAnimation(AnimationUtils.loadAnimation(MokaApplication.getInstance(), R.anim.loading_item));
        } else if (poster.playCount == stateDone) {
            musicHolder.itemView.setBackgroundResource(R.drawable.material_item_selected_bg);
            musicHolder.title.setAlpha(1.0f);
            musicHolder.loadingIcon.setVisibility(View.GONE);
            musicHolder.loadingIcon.clearAnimation();
        } else if (poster.playCount == stateRetry) {
            musicHolder.itemView.setBackgroundResource(R.drawable.material_item_selected_bg);
            musicHolder.title.setAlpha(1.0f);
            musicHolder.loadingIcon.setVisibility(View.VISIBLE);
            musicHolder.loadingIcon.setImageResource(R.drawable.editer_music_retry);
            musicHolder.loadingIcon.clearAnimation();
        } else {
            musicHolder.itemView.setBackgroundResource(R.drawable.music_item_bg_normal);
            musicHolder.title.setAlpha(0.6f);
            musicHolder.loadingIcon.setVisibility(View.GONE);
            musicHolder.loadingIcon.clearAnimation();
        }
        // While isPlaying, the row whose vid matches the current track is highlighted whatever its
        // state code.
        if (vi != null && currentTrack != null && vi.equals(currentTrack.vid) && isPlaying) {
            musicHolder.title.setAlpha(1.0f);
            musicHolder.itemView.setBackgroundResource(R.drawable.material_item_selected_bg);
        }
        // When nothing is playing, every row is dimmed, which overrides both highlights above; the
        // loading icon keeps whatever the state branch set.
        if (!isPlaying) {
            musicHolder.title.setAlpha(0.6f);
            musicHolder.itemView.setBackgroundResource(R.drawable.music_item_bg_normal);
        }
        // Final copies so the click listener can capture the vid and parameters.
        final String vid = vi;
        final HashMap<String, String> paramsCopy = params;
        musicHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Scrolls so that the row after the tapped one comes into view; position is the
                // value captured when the row was bound.
                recyclerView.smoothScrollToPosition(position + 1);
                // Tapping the poster that is already playing does nothing, unless its download
                // ended in retry state, in which case the download is started again.
                if (playingPoster == poster && poster.playCount != stateRetry) {
                    return;
                }
                // Marks the previous poster stopped and signals DownloadDispatcher through
                // dispatchStartAll before the new download begins.
                if (playingPoster != null && playingPoster.playCount != stateStopped) {
                    playingPoster.playCount = stateStopped;
                    DownloadDispatcher.dispatchStartAll();
                }
                // Without storage write permission nothing is downloaded: dispatchStopAll is sent,
                // and the tapped poster is neither marked loading nor recorded as playing.
                if (ActivityCompat.checkSelfPermission(MokaApplication.getInstance(),
                        Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    DownloadDispatcher.dispatchStopAll();
                    return;
                }
                // Clears every state code first so only the tapped poster shows loading; its icon
                // is also set directly, because the redraw from refreshList happens later.
                resetPlayCounts();
                poster.playCount = stateLoading;
                musicHolder.loadingIcon.setImageResource(R.drawable.editer_music_downloading);
                musicHolder.loadingIcon.setVisibility(View.VISIBLE);
                musicHolder.loadingIcon.startAnimation(AnimationUtils.loadAnimation(MokaApplication.getInstance(), R.anim.loading_item));
                // With an empty vid the row stays in loading state with no download started, and
                // playingPoster is still set below.
                if (!TextUtils.isEmpty(vid)) {
                    TVK_PlayerVideoInfo tvk_playerVideoInfo = new TVK_PlayerVideoInfo(2, "", "");
                    tvk_playerVideoInfo.setVid(vid);
                    // Download callbacks are needed only once something downloads;
                    // registerListener adds the adapter a single time.
                    registerListener();
                    // The previous track's download task is deleted and its DownloadTask object
                    // reused; only the first download creates a new one.
                    if (currentTrack != null) {
                        MediaDownloadManager.getInstance().deleteDownloadTask(currentTrack.taskId, false);
                    } else {
                        currentTrack = new DownloadDispatcher.DownloadTask();
                    }
                    isPlaying = true;
                    // The task is added, then started through startTask (state 0) once the track
                    // is filled in, as onDownloadStart announces it from the download's thread.
                    // paths and segments are nulled so it refills them and announces it once.
                    currentTrack.taskId = MediaDownloadManager.getInstance().startDownloadWithFormat(vid, "audio", 1, 0L, 0L);
                    currentTrack.paths = null;
                    currentTrack.segments = null;
                    currentTrack.vid = vid;
                    currentTrack.title = poster.firstLine;
                    currentTrack.startTime = 0;
                    try {
                        // timePoint is in seconds; "12" becomes 12000 ms. A missing or non-numeric
                        // value leaves startTime at 0.
                        currentTrack.startTime = Long.parseLong(paramsCopy.get("timePoint")) * 1000;
                    } catch (Exception e) {
                        Logger.error(tag, "err when parse timePoint: " + paramsCopy.get("timePoint"));
                    }
                    MediaDownloadManager.getInstance().startTask(currentTrack.taskId);
                }
                // Set on every tap that passes the permission check, and it is what the next tap
                // compares against.
                playingPoster = poster;
            }
        });
    }

    /**
     * Keeps registerListener and unregisterListener from adding or removing the adapter twice.
     */
    boolean registered = false;

    private void registerListener() {
        if (!registered) {
            MediaDownloadManager.getInstance().addDownloadListener(BgMusicAdapter.this);
            registered = true;
        }
    }

    /**
     * Removes the download callbacks; after this no download progress reaches the rows until the
     * next tap registers again.
     */
    public void unregisterListener() {
        if (registered) {
            MediaDownloadManager.getInstance().removeDownloadListener(BgMusicAdapter.this);
            registered = false;
        }
    }

    /**
     * Download callbacks can arrive off the main thread, and notifyDataSetChanged must run on it,
     * so calls from other threads are posted to the top activity.
     */
    public void refreshList() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            ActivityStack.getTopActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    notifyDataSetChanged();
                }
            });
        } else {
            notifyDataSetChanged();
        }
    }

    /**
     * Resets every poster's state code to 0, which bindDataViewHolder draws in the normal style.
     */
    private void resetPlayCounts() {
        if (items3 == null) {
            return;
        }
        for (Object item : items3) {
            ((Poster) item).playCount = 0;
        }
        refreshList();
    }

    /**
     * Turns the loading poster into done once its download has started or completed.
     */
    private void markLoadingAsCancelled() {
        for (Object item : items3) {
            Poster poster = (Poster) item;
            if (poster.playCount == stateLoading) {
                poster.playCount = stateDone;
            }
        }
        refreshList();
    }

    /**
     * Turns the loading poster into retry so that the next tap on it starts the download again.
     */
    private void markLoadingAsRetry() {
        for (Object item : items3) {
            Poster poster = (Poster) item;
            if (poster.playCount == stateLoading) {
                poster.playCount = stateRetry;
            }
        }
        refreshList();
    }

    @Override
    public void onDownloadStart(int taskId, MediaDownloadInfo info) {
        // Only the task started by the last tap counts; callbacks for deleted or older tasks are
        // ignored.
        if (currentTrack == null || currentTrack.taskId != taskId) {
            return;
        }
        if (info == null || info.getSections() == null) {
            return;
        }
        markLoadingAsCancelled();
        currentTrack.taskId = taskId;
        currentTrack.length = info.getLength();
        // 此处初始化paths和segments，保证只add一次
        if (AppUtils.isEmpty(currentTrack.paths)) {
            // Each section yields one path and a (path, key) pair, so a download of 3 sections
            // gives arrays of length 3; at this stage the paths are the sections' URLs.
            currentTrack.paths = new String[info.getSections().size()];
            currentTrack.segments = new Pair[info.getSections().size()];

            for (int i = 0; i < currentTrack.paths.length; ++i) {
                currentTrack.paths[i] = info.getSections().get(i).getUrl();
                currentTrack.segments[i] = new Pair<>(currentTrack.paths[i],
                        info.getSections().get(i).getKey());
            }
            // Announces the track once its segments are known.
            DownloadDispatcher.dispatchTaskAdded(currentTrack);
        }
    }

    @Override
    public void onDownloadProgress(int taskId, MediaDownloadInfo mediaDownloadInfo, float v) {

    }

    @Override
    public void onDownloadComplete(int taskId, MediaDownloadInfo info) {
        if (currentTrack == null || currentTrack.taskId != taskId) {
            return;
        }
        if (info == null || info.getSections() == null) {
            return;
        }
        markLoadingAsCancelled();
        currentTrack.taskId = taskId;
        currentTrack.length = info.getLength();
        // Unlike onDownloadStart, the arrays are rebuilt on every completion with the sections'
        // local file paths in place of their URLs, and the track is not announced again.
        currentTrack.paths = new String[info.getSections().size()];
        currentTrack.segments = new Pair[info.getSections().size()];

        for (int i = 0; i < currentTrack.paths.length; ++i) {
            currentTrack.paths[i] = info.getSections().get(i).getFilePath();
            currentTrack.segments[i] = new Pair<>(currentTrack.paths[i],
                    info.getSections().get(i).getKey());
        }

    }

    @Override
    public void onDownloadStatusChanged(int taskId, MediaDownloadInfo downloadInfo, int errcode) {
        // Any status change, whatever its taskId or errcode, turns the loading poster into retry.
        markLoadingAsRetry();

    }

    @Override
    public void onStateChanged(DownloadDispatcher.DownloadTask task) {
        // Redraws the rows whenever a dispatched task changes state.
        refreshList();
    }

    @Override
    public void onProgressChanged(DownloadDispatcher.DownloadTask task) {
        // Any progress report from DownloadDispatcher ends playback here: the playing poster is
        // marked stopped and forgotten, isPlaying drops, and the rows redraw dimmed.
        if (getPlayingPoster() != null) {
            getPlayingPoster().playCount = stateStopped;

            clearPlayingPoster();
        }
        isPlaying = false;
        refreshList();
    }

    @Override
    public void onStartAll() {
        // Resets every state code, so starting all downloads leaves no row marked loading, done or
        // retry.
        resetPlayCounts();
    }

    @Override
    public void onStopAll() {

    }

    /**
     * Shared by all instances: the row binding reads both, and currentTrack keeps the same
     * DownloadTask object from one tap to the next.
     */
    public static boolean isPlaying = false;
    public static DownloadDispatcher.DownloadTask currentTrack = null;

    private RecyclerView recyclerView;

    /**
     * Must be set before any row is tapped, since the click handler scrolls through it.
     */
    public void setRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    /**
     * Loads the music list of this category.
     */
    public void setCategoryData(String categoryData) {
        // The music list arrives later in onDataLoaded.
        loadData(categoryData);
    }

    public void loadNextPage() {
        // The next page arrives in onDataLoaded and, coming from the network, is appended.
        dataModel.loadMore();
    }

    /**
     * Stops the poster playing, as a tap on another poster does.
     */
    public void stopPlay() {
        // Unlike a tap, this neither clears playingPoster nor redraws the rows.
        if (playingPoster != null && playingPoster.playCount != stateStopped) {
            playingPoster.playCount = stateStopped;
            DownloadDispatcher.dispatchStartAll();
        }
    }

    private static class MusicViewHolder extends RecyclerView.ViewHolder {
        TextView title;
        TextView subTitle;
        ImageView loadingIcon;
        boolean played;

        public MusicViewHolder(View itemView) {
            super(itemView);
            played = false;
            title = (TextView) itemView.findViewById(R.id.title);
            subTitle = (TextView) itemView.findViewById(R.id.sub_title);
            loadingIcon = (ImageView) itemView.findViewById(R.id.loading_icon);
        }
    }

    @Override
    public void onDataLoaded(DataLoader dataLoader, int retCode, boolean isFromCache, Object data) {
        DataPage dataPage = (DataPage) data;
        if (dataPage != null) {
            // The first page becomes the list itself.
            if (items3 == null) {
                items3 = dataPage.getItems();
            } else if (dataPage.isFromCache()) {
                // add data before first
                for (int i=dataPage.getItems().size()-1;i>=0;i--) {
                    // check duplicate
                    boolean duplicate = false;
                    for (int j=0;j<items3.size();j++) {
                        Poster old = (Poster)items3.get(j);
                        Poster np = (Poster)dataPage.getItems().get(i);
                        if (old.firstLine.equals(np.firstLine) && old.secondLine.equals(np.secondLine)) {
                            duplicate = true;
                            break;
                        }
                    }
                    if (!duplicate) {
                        items3.add(0, dataPage.getItems().get(i));
                    }
                }
            } else {
                // Pages from the network are appended after the rows already shown.
                items3.addAll(dataPage.getItems());
            }
            notifyDataSetChanged();
            if (loadListener != null) {
                // Reports isEmpty as true when the page has no items; a null page is reported as
                // cached, with no more pages and empty.
                loadListener.onLoadFinish(retCode, dataPage.isFromCache(), dataPage.hasMore(),
                        dataPage.getItems() == null || dataPage.getItems().size() == 0);
            }
        } else {
            if (loadListener != null) {
                loadListener.onLoadFinish(retCode, true, false, true);
            }
        }
    }
}
