/*
 * Probes a media file in two passes and then fills in defaults. MediaMetadataRetriever gives the
 * file's duration, size, rotation and bitrate, and whether it has video or audio. MediaExtractor
 * then walks the tracks for codecs, per-stream durations and format details. A video without a
 * frame rate gets 25, and frameRatio uses the size as shown after rotation. The other helpers
 * derive a bitrate from the frame size and map a media type to its track index.
 */
package com.tencent.moka.mediaplayer.composition;

import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;

import java.io.IOException;
import java.io.Serializable;

/**
 * Probes media files and holds the composition's size rules.
 */
public class MediaCompositionHelper {

    /** What a media file holds; durations in ms, bitrates in bits per second. */
    public static class MediaInfo implements Serializable {
        public int width;
        public int height;
        public int rotation;
        public int frameRate;
        public float frameRatio;
        public long duration;
        public long videoDuration;
        public long audioDuration;
        public int bitrate;
        public int videoBitrate;
        public int audioBitrate;
        public String videoCodec;
        public String audioCodec;
        public int audioProfile;
        public int keyFrameInterval;
        public int colorFormat;
        public int sampleRate;
        public int channelCount;
        /**
         * -1 means the extractor found no audio track; otherwise it is the index of the last audio
         * track the loop saw.
         */
        public int audioTrackIndex = -1;
    }

    /**
     * Reads the size, rotation, durations and stream formats of the file at path. Throws when the
     * file can't be read as media.
     */
    public static MediaInfo obtainMediaInfo(String path) throws IOException {
        MediaInfo info = new MediaInfo();
        boolean hasVideo;
        boolean hasAudio;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            // Any runtime failure in this pass, such as an unreadable path, is rethrown as an
            // IOException, and the retriever is released either way.
            retriever.setDataSource(path);
            info.duration = parse(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
            info.width = (int) parse(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
            info.height = (int) parse(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
            info.rotation = (int) parse(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION));
            info.bitrate = (int) parse(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE));
            // A positive width counts as video even when the has-video key is missing or is not
            // "yes".
            hasVideo = "yes".equals(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_HAS_VIDEO)) || info.width > 0;
            hasAudio = "yes".equals(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_HAS_AUDIO));
        } catch (RuntimeException e) {
            throw new IOException("can't read media " + path, e);
        } finally {
            try {
                // Failures on release are swallowed, so they can't replace the result or the
                // exception already thrown.
                retriever.release();
            } catch (Exception e) {
                // nothing to free
            }
        }

        MediaExtractor extractor = new MediaExtractor();
        try {
            extractor.setDataSource(path);
            // When several tracks are of the same kind, the later track overwrites the earlier
            // one's fields.
            for (int i = 0; i < extractor.getTrackCount(); i++) {
                MediaFormat format = extractor.getTrackFormat(i);
                String mime = format.getString(MediaFormat.KEY_MIME);
                if (mime == null) {
                    continue;
                }
                // MediaFormat durations are in microseconds, so 5,000,000 becomes 5000 ms; a
                // missing duration is 0 here and is filled from the file's duration below.
                long trackDuration = format.containsKey(MediaFormat.KEY_DURATION) ? format.getLong(MediaFormat.KEY_DURATION) / 1000 : 0;
                if (mime.startsWith("video/")) {
                    hasVideo = true;
                    info.videoCodec = mime;
                    info.videoDuration = trackDuration;
                    if (format.containsKey(MediaFormat.KEY_FRAME_RATE)) {
                        info.frameRate = format.getInteger(MediaFormat.KEY_FRAME_RATE);
                    }
                    if (format.containsKey(MediaFormat.KEY_I_FRAME_INTERVAL)) {
                        info.keyFrameInterval = format.getInteger(MediaFormat.KEY_I_FRAME_INTERVAL);
                    }
                    if (format.containsKey(MediaFormat.KEY_BIT_RATE)) {
                        info.videoBitrate = format.getInteger(MediaFormat.KEY_BIT_RATE);
                    }
                } else if (mime.startsWith("audio/")) {
                    hasAudio = true;
                    info.audioCodec = mime;
                    info.audioDuration = trackDuration;
                    info.audioTrackIndex = i;
                    if (format.containsKey(MediaFormat.KEY_SAMPLE_RATE)) {
                        info.sampleRate = format.getInteger(MediaFormat.KEY_SAMPLE_RATE);
                    }
                    if (format.containsKey(MediaFormat.KEY_CHANNEL_COUNT)) {
                        info.channelCount = format.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
                    }
                    if (format.containsKey(MediaFormat.KEY_BIT_RATE)) {
                        info.audioBitrate = format.getInteger(MediaFormat.KEY_BIT_RATE);
                    }
                    if (format.containsKey(MediaFormat.KEY_AAC_PROFILE)) {
                        info.audioProfile = format.getInteger(MediaFormat.KEY_AAC_PROFILE);
                    }
                }
            }
        } catch (IOException | RuntimeException e) {
            // the metadata above is enough
        } finally {
            extractor.release();
        }

        // A stream without its own duration lasts as long as the file.
        if (hasVideo && info.videoDuration <= 0) {
            info.videoDuration = info.duration;
        }
        if (hasAudio && info.audioDuration <= 0) {
            info.audioDuration = info.duration;
        }
        // Video with no frame rate falls back to 25 fps, while an audio-only file keeps 0.
        if (info.frameRate <= 0 && hasVideo) {
            info.frameRate = 25;
        }
        // A rotation of 90 or 270 swaps the shown sides, so 1920x1080 at 90 gives 1080/1920 =
        // 0.5625. A zero height gives 0 instead of Infinity or NaN.
        boolean swapped = info.rotation == 90 || info.rotation == 270;
        int shownWidth = swapped ? info.height : info.width;
        int shownHeight = swapped ? info.width : info.height;
        info.frameRatio = shownHeight > 0 ? (float) shownWidth / shownHeight : 0;
        return info;
    }

    /**
     * Null, blank or non-integer text such as "12.5" reads as 0, so a missing key never throws.
     */
    private static long parse(String value) {
        if (value == null) {
            return 0;
        }
        try {
            return Long.parseLong(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** The video bitrate for a frame size: 4 bits per pixel per second. */
    public static int computeForSize(int width, int height) {
        // The math is done in int, so 1280x720 gives 3,686,400, and square sizes above 23170x23170
        // overflow.
        return width * height * 4;
    }

    public static int getVideoBitrate(int width, int height) {
        return computeForSize(width, height);
    }

    /** The track a clip of mediaType (1 video, 2 audio) goes on: 0 for video, 1 for audio. */
    public static int getTrackIndex(int mediaType) {
        // Any type other than 2, including 0 or unknown values, maps to track 0.
        return mediaType == 2 ? 1 : 0;
    }
}
