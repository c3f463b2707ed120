/*
 * Each nested class holds one target listener, fixed at construction, and forwards each callback
 * to it with the same arguments, returning the target's result where the callback has one. The
 * wrappers keep no other state and add no threading, so callbacks run on whatever thread invokes
 * them. Every constructor accepts a null target, which then throws NullPointerException on the
 * first forwarded event. No wrapper overrides equals, so two wrappers around the same target are
 * distinct objects to any code comparing listeners.
 */
package com.tencent.moka.mediaplayer.internal.wrapper;

import com.tencent.moka.mediaplayer.api.MediaPlayerApi;
import com.tencent.moka.mediaplayer.api.TVK_NetVideoInfo;

/**
 * Listeners that pass each event on to another listener. ListenerManager registers a wrapper like
 * any listener but does not remember it as the last one added, so adding null never removes it.
 */
public class ListenerWrappers {

    /**
     * Forwards both state callbacks; progressMs passes through unchanged.
     */
    public static class StateListenerWrapper implements MediaPlayerApi.StateListener {
        /**
         * Final: to send events to another listener, make a new wrapper.
         */
        private final MediaPlayerApi.StateListener target;

        public StateListenerWrapper(MediaPlayerApi.StateListener target) {
            this.target = target;
        }

        @Override
        public void onStateChanged(MediaPlayerApi player) {
            target.onStateChanged(player);
        }

        @Override
        public void onStateProgress(MediaPlayerApi player, long progressMs) {
            target.onStateProgress(player, progressMs);
        }
    }

    /**
     * Forwards the four progress callbacks: range, start, end and tick.
     */
    public static class ProgressListenerWrapper implements MediaPlayerApi.ProgressListener {
        private final MediaPlayerApi.ProgressListener target;

        public ProgressListenerWrapper(MediaPlayerApi.ProgressListener target) {
            this.target = target;
        }

        @Override
        public void onProgressRange(MediaPlayerApi player, long start, long end) {
            // start and end are passed in the order received.
            target.onProgressRange(player, start, end);
        }

        @Override
        public void onProgressStart(MediaPlayerApi player, long start) {
            target.onProgressStart(player, start);
        }

        @Override
        public void onProgressEnd(MediaPlayerApi player, long end) {
            target.onProgressEnd(player, end);
        }

        @Override
        public void onProgressTick(MediaPlayerApi player) {
            target.onProgressTick(player);
        }
    }

    /**
     * Forwards onError to the target.
     */
    public static class ErrorListenerWrapper implements MediaPlayerApi.ErrorListener {
        private final MediaPlayerApi.ErrorListener target;

        public ErrorListenerWrapper(MediaPlayerApi.ErrorListener target) {
            this.target = target;
        }

        @Override
        public void onError(MediaPlayerApi player) {
            target.onError(player);
        }
    }

    /**
     * Forwards onInfo to the target.
     */
    public static class InfoListenerWrapper implements MediaPlayerApi.InfoListener {
        private final MediaPlayerApi.InfoListener target;

        public InfoListenerWrapper(MediaPlayerApi.InfoListener target) {
            this.target = target;
        }

        @Override
        public void onInfo(MediaPlayerApi player) {
            target.onInfo(player);
        }
    }

    /**
     * Implements OnCompletionListener and forwards its onVideoInfo callback, passing the
     * TVK_NetVideoInfo object through as received.
     */
    public static class VideoInfoListenerWrapper implements MediaPlayerApi.OnCompletionListener {
        private final MediaPlayerApi.OnCompletionListener target;

        public VideoInfoListenerWrapper(MediaPlayerApi.OnCompletionListener target) {
            this.target = target;
        }

        @Override
        public void onVideoInfo(MediaPlayerApi player, TVK_NetVideoInfo videoInfo) {
            target.onVideoInfo(player, videoInfo);
        }
    }

    /**
     * Forwards ad events to an AdListener2 target.
     */
    public static class AdListenerWrapper implements MediaPlayerApi.AdListener2 {
        private final MediaPlayerApi.AdListener2 target;

        public AdListenerWrapper(MediaPlayerApi.AdListener2 target) {
            this.target = target;
        }

        @Override
        public void onAdEvent(MediaPlayerApi player) {
            target.onAdEvent(player);
        }
    }

    /**
     * Forwards seek events to the target.
     */
    public static class SeekListenerWrapper implements MediaPlayerApi.OnSeekListener {
        private final MediaPlayerApi.OnSeekListener target;

        public SeekListenerWrapper(MediaPlayerApi.OnSeekListener target) {
            this.target = target;
        }

        @Override
        public void onSeek(MediaPlayerApi player) {
            target.onSeek(player);
        }
    }

    /**
     * Implements OnStateChangeListener; onSubtitle returns whatever the target returns, with
     * model, what, extra, detail and obj passed through.
     */
    public static class SubtitleListenerWrapper implements MediaPlayerApi.OnStateChangeListener {
        private final MediaPlayerApi.OnStateChangeListener target;

        public SubtitleListenerWrapper(MediaPlayerApi.OnStateChangeListener target) {
            this.target = target;
        }

        @Override
        public boolean onSubtitle(MediaPlayerApi player, int model, int what, int extra, String detail, Object obj) {
            return target.onSubtitle(player, model, what, extra, detail, obj);
        }
    }

    /**
     * Implements OnErrorListener; onVrEvent returns the target's boolean unchanged.
     */
    public static class VrListenerWrapper implements MediaPlayerApi.OnErrorListener {
        private final MediaPlayerApi.OnErrorListener target;

        public VrListenerWrapper(MediaPlayerApi.OnErrorListener target) {
            this.target = target;
        }

        @Override
        public boolean onVrEvent(MediaPlayerApi player, int what, Object extra) {
            return target.onVrEvent(player, what, extra);
        }
    }

    /**
     * Forwards all six view callbacks: created, visibility, shown, hidden, resized and changed.
     */
    public static class ViewListenerWrapper implements MediaPlayerApi.ViewListener {
        private final MediaPlayerApi.ViewListener target;

        public ViewListenerWrapper(MediaPlayerApi.ViewListener target) {
            this.target = target;
        }

        @Override
        public void onViewCreated(MediaPlayerApi player) {
            target.onViewCreated(player);
        }

        @Override
        public void onViewVisibility(MediaPlayerApi player, boolean visible) {
            target.onViewVisibility(player, visible);
        }

        @Override
        public void onViewShown(MediaPlayerApi player) {
            target.onViewShown(player);
        }

        @Override
        public void onViewHidden(MediaPlayerApi player) {
            target.onViewHidden(player);
        }

        @Override
        public void onViewResized(MediaPlayerApi player) {
            target.onViewResized(player);
        }

        @Override
        public void onViewChanged(MediaPlayerApi player) {
            target.onViewChanged(player);
        }
    }
}
