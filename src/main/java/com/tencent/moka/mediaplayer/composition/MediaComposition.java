package com.tencent.moka.mediaplayer.composition;

import com.tencent.moka.mediaplayer.composition.api.IMediaComposition;
import com.tencent.moka.mediaplayer.composition.api.IMediaTrack;
import com.tencent.moka.mediaplayer.composition.api.IMediaTrackClip;
import com.tencent.moka.mediaplayer.config.MediaPlayerConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Video and audio tracks of clips played one after another on each track, all tracks together.
 * The composition lasts as long as its video, or its audio when composition_duration_strategy
 * is "base_audio" (the exporter cuts the other kind to that length).
 */
public class MediaComposition implements IMediaComposition {

    /** A track of one media type (1 video, 2 audio). */
    public static class Track implements IMediaTrack {
        private final int mediaType;
        private final List<IMediaTrackClip> clips = new ArrayList<>();

        public Track(int mediaType) {
            this.mediaType = mediaType;
        }

        /** The id its clips carry as their track index. */
        @Override
        public int getTrackType() {
            return MediaCompositionHelper.getTrackIndex(mediaType);
        }

        @Override
        public long getTrackDuration() {
            long duration = 0;
            for (IMediaTrackClip clip : clips) {
                duration += clip.getTrimDuration();
            }
            return duration;
        }

        @Override
        public int indexOfClip(IMediaTrackClip clip) {
            return clips.indexOf(clip);
        }

        @Override
        public void addClip(IMediaTrackClip clip) {
            clips.add(clip);
        }

        @Override
        public List<IMediaTrackClip> getClips() {
            return clips;
        }

        @Override
        public int getAssetType() {
            return mediaType;
        }
    }

    // Copy-on-write: the editor releases an old composition on its worker thread while the main
    // thread may still be reading its durations.
    private final List<IMediaTrack> videoTracks = new CopyOnWriteArrayList<>();
    private final List<IMediaTrack> audioTracks = new CopyOnWriteArrayList<>();

    public IMediaTrack addVideoTrack() {
        Track track = new Track(1);
        videoTracks.add(track);
        return track;
    }

    public IMediaTrack addAudioTrack() {
        Track track = new Track(2);
        audioTracks.add(track);
        return track;
    }

    /** The first video track, added if there is none. */
    public IMediaTrack getVideoTrack() {
        return videoTracks.isEmpty() ? addVideoTrack() : videoTracks.get(0);
    }

    /** The first audio track, added if there is none. */
    public IMediaTrack getAudioTrack() {
        return audioTracks.isEmpty() ? addAudioTrack() : audioTracks.get(0);
    }

    @Override
    public List<IMediaTrack> getVideoTracks() {
        return videoTracks;
    }

    @Override
    public List<IMediaTrack> getAudioTracks() {
        return audioTracks;
    }

    /** Video tracks first, then audio tracks. */
    public List<IMediaTrack> getTracks() {
        List<IMediaTrack> tracks = new ArrayList<>(videoTracks);
        tracks.addAll(audioTracks);
        return tracks;
    }

    public long getVideoDuration() {
        return longest(videoTracks);
    }

    public long getAudioDuration() {
        return longest(audioTracks);
    }

    private static long longest(List<IMediaTrack> tracks) {
        long duration = 0;
        for (IMediaTrack track : tracks) {
            duration = Math.max(duration, track.getTrackDuration());
        }
        return duration;
    }

    @Override
    public long getDuration() {
        if (videoTracks.isEmpty() || ("base_audio".equals(MediaPlayerConfig.PlayerConfig.composition_duration_strategy) && !audioTracks.isEmpty())) {
            return getAudioDuration();
        }
        return getVideoDuration();
    }

    public void release() {
        videoTracks.clear();
        audioTracks.clear();
    }

    @Override
    public int getAssetType() {
        return 0;
    }
}
