/*
 * Plays a media composition in a looping player and overlays an animated watermark whose frames
 * are stepped by a Handler. onCreate builds that Handler, and onCreateView sizes the video area
 * and calls initPlayer, which opens the composition. When the player is ready, it starts playback
 * and calls refreshPreview, which resets the watermark animation to match the playback position.
 * Visibility callbacks pause or resume playback behind a mask view, and a tap on either layout
 * closes the fragment. onDestroyView releases the player and onDestroy clears the Handler queue,
 * so a new view needs a new initPlayer.
 */
package com.tencent.moka.editor.preview;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.tencent.moka.R;
import com.tencent.moka.base.MokaApplication;
import com.tencent.moka.fragment.CommonFragment;
import com.tencent.moka.mediaplayer.api.MediaPlayerApi;
import com.tencent.moka.mediaplayer.api.MediaPlayerApi2;
import com.tencent.moka.mediaplayer.api.VideoPlayer;
import com.tencent.moka.mediaplayer.composition.api.CompositionPlayer;
import com.tencent.moka.mediaplayer.composition.api.IMediaComposition;
import com.tencent.moka.mediaplayer.composition.definition.DefinitionManager;
import com.tencent.moka.mediaplayer.composition.definition.DefinitionStrategy;
import com.tencent.moka.mediaplayer.composition.render.MediaCompositionPlayer;
import com.tencent.moka.mediaplayer.view.VideoRenderer;
import com.tencent.moka.player.PlayerUtils;
import com.tencent.moka.player.watermark.Watermark;
import com.tencent.moka.player.watermark.WatermarkManager;
import com.tencent.moka.utils.AppUIUtils;

@SuppressLint("ValidFragment")
public class PreviewFragment extends CommonFragment implements View.OnClickListener {

    private FrameLayout videoLayout;
    private View previewLayout;
    private View playerMaskView;
    private VideoPlayer player;
    private IMediaComposition composition;
    /**
     * Fetched in onCreate; it supplies the frame count, the per-frame bitmaps, the frame interval
     * and the total duration used by the overlay animation.
     */
    private Watermark thumbnailProvider;
    private VideoRenderer videoView;
    private CompositionPlayer compositionPlayer;

    private ImageView watermarkView;
    /**
     * Main-thread queue that drives the watermark animation: message 1000 carries a frame index in
     * arg1, and clearing the queue stops the animation.
     */
    private Handler handler;

    /**
     * The composition must be given here, because onCreateView uses it both for the video height
     * and for openComposition.
     */
    @SuppressLint("ValidFragment")
    public PreviewFragment(IMediaComposition composition) {
        this.composition = composition;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        thumbnailProvider = WatermarkManager.getInstance().getWatermark();
        handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message message) {
                switch (message.what) {
                    // shows one watermark frame and schedules the next one
                    case 1000: {
                        // Each message shows frame arg1 and, unless that is the last frame,
                        // schedules the next index; with a count of 3 and a start at 0 it shows 0,
                        // 1 and 2 and then stops.
                        int frameIndex = message.arg1;
                        int count = thumbnailProvider.getCount();
                        if (frameIndex < count - 1) {
                            // The delay adds 0.5 before the cast truncates, so the interval rounds
                            // to the nearest millisecond: 33.4 gives 33 and 33.6 gives 34.
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    handler.obtainMessage(1000,
                                            frameIndex + 1, 0).sendToTarget();
                                }
                            }, (long) (thumbnailProvider.getFrameInterval() + 0.5));
                        }
                        // The last index shows its frame without scheduling another, which
                        // refreshPreview uses to park the overlay on its final frame.
                        if (frameIndex < count) {
                            showFrame(frameIndex);
                        }
                        return true;
                    }
                    default:
                        return false;
                }
            }

            private void showFrame(int index) {
                Bitmap bitmap = thumbnailProvider.getBitmapByIndex(index);
                watermarkView.setImageBitmap(bitmap);
            }
        });
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_editor_preview, container, false);
        previewLayout = root.findViewById(R.id.preview_layout);
        playerMaskView = root.findViewById(R.id.player_mask_view);
        previewLayout.setOnClickListener(this);
        videoLayout = (FrameLayout) root.findViewById(R.id.video_layout);
        videoLayout.setOnClickListener(this);

        watermarkView = (ImageView) root.findViewById(R.id.watermark_view);
        AppUIUtils.setViewHeight(watermarkView, WatermarkManager.frameWidth);

        ViewGroup.LayoutParams params = videoLayout.getLayoutParams();
        // The height follows the aspect ratio of the selected definition at the container's
        // current width; see getVideoHeight.
        params.height = getVideoHeight(container);
        videoLayout.setLayoutParams(params);
        // initPlayer adds the renderer into videoLayout, so videoLayout must already be looked up
        // and sized.
        initPlayer();
        return root;
    }

    private void initPlayer() {
        FragmentActivity activity = getActivity();
        player = MediaPlayerApi2.createPlayer();
        videoView = player.createVideoView(activity);
        compositionPlayer = new MediaCompositionPlayer(activity, videoView);
        compositionPlayer.setLooping(true);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        View videoRenderer = (View) videoView;
        videoRenderer.setLayoutParams(lp);
        videoRenderer.setVisibility(View.VISIBLE);
        // Index 0 puts the renderer first in drawing order, so the layout's other children draw
        // over the video.
        videoLayout.addView(videoRenderer, 0);

        // onReady starts playback and then resyncs the watermark overlay with the new position.
        compositionPlayer.setOnVideoSizeChangedListener(new MediaPlayerApi.InfoListener() {
            @Override
            public void onReady(MediaPlayerApi mp) {
                compositionPlayer.start();
                refreshPreview();
            }
        });
        compositionPlayer.setOnErrorListener(new MediaPlayerApi.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayerApi mp, int what, Object extra) {
                // Only error code 51 resyncs the watermark; every other code is ignored here.
                switch (what) {
                    case 51: {
                        refreshPreview();
                        break;
                    }
                    default:
                }
                return false;
            }
        });
        compositionPlayer.setHeaders(PlayerUtils.buildReportParams());
        // The listeners and headers are all set before the composition is opened.
        compositionPlayer.openComposition(activity, composition);
    }

    /**
     * The work is posted to the handler, and it first drops every queued frame step, so at most
     * one animation chain runs at a time. It then restarts from frame 0 when playback is at or
     * past the watermark duration, or else jumps to the last frame. For example, with a duration
     * of 2000, a position of 2500 restarts the animation and a position of 800 shows the last
     * frame.
     */
    private void refreshPreview() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                handler.removeCallbacksAndMessages(null);
                // compositionPlayer is null after releasePlayer, so a refresh queued before the
                // release does nothing.
                if (compositionPlayer != null) {
                    if (compositionPlayer.getCurrentPosition() >= thumbnailProvider.getDuration()) {
                        handler.obtainMessage(1000, 0, 0).sendToTarget();
                    } else {
                        handler.obtainMessage(1000,
                                thumbnailProvider.getCount() - 1, 0).sendToTarget();
                    }
                }
            }
        });

    }

    /**
     * ratio is the definition's width over its height, and the result is the container width
     * divided by that ratio. For example, a 720x1280 definition in a 1080-pixel-wide container
     * gives a ratio of 0.5625 and a height of 1920. The container must be non-null, and an
     * unmeasured container with a width of 0 gives 0.
     */
    private int getVideoHeight(View container) {
        DefinitionStrategy.Definition definition = DefinitionManager.getInstance().selectDefinition(composition);
        float ratio = ((float) definition.width) / definition.height;
        return (int) (container.getWidth() / ratio);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.video_layout:
            case R.id.preview_layout: {
                close();
                break;
            }
            default: {
                break;
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The player belongs to the view that onCreateView builds, so it is released together with
        // that view.
        releasePlayer();
    }

    @Override
    public void onDestroy() {
        // Clears any pending watermark frames, so none run after the fragment is destroyed.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    private void releasePlayer() {
        if (compositionPlayer != null) {
            compositionPlayer.stop();
            compositionPlayer.release();
            // Nulling the field makes refreshPreview and the visibility callbacks skip a released
            // player, and it makes a second release a no-op.
            compositionPlayer = null;
        }
    }

    public void close() {
        // commitAllowingStateLoss lets the removal commit even after state was saved, and
        // executePendingTransactions carries it out at once, so the removal has happened before
        // the listener hears onClose.
        getActivity().getSupportFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        getActivity().getSupportFragmentManager().executePendingTransactions();
        if (listener != null) {
            listener.onClose();
        }
    }

    /**
     * Optional; when it is null, close only removes the fragment.
     */
    OnCloseListener listener;

    @Override
    public void onFragmentVisible() {
        super.onFragmentVisible();
        if (compositionPlayer != null) {
            if (!compositionPlayer.isPlaying()) {
                compositionPlayer.start();
                // The mask stays up for 500 ms after playback resumes and is then hidden.
                MokaApplication.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        playerMaskView.setVisibility(View.GONE);
                    }
                }, 500L);
            }
        }
    }

    @Override
    public void onFragmentInvisible() {
        super.onFragmentInvisible();
        if (compositionPlayer != null) {
            if (!compositionPlayer.isPaused()) {
                compositionPlayer.pause();
                // The mask covers the paused video while the fragment is not visible.
                playerMaskView.setVisibility(View.VISIBLE);
            }
        }
    }

    public interface OnCloseListener {
        void onClose();
    }

    public void setListener(OnCloseListener listener) {
        this.listener = listener;
    }
}
