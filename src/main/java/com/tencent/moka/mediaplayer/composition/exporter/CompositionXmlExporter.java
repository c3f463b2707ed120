/*
 * Serializes media compositions and single clips into XML strings with Android's XmlSerializer.
 * Each export method builds its own serializer over a StringWriter and returns the text, and
 * returns an empty string on null or unusable input. exportComposition writes video tracks, then
 * audio tracks, and can cut one kind of track at the other kind's duration, depending on the
 * configured duration strategy; the cut travels down to the last clip as an offset from that
 * clip's end. Every clip passes through writeClipDispatch, which picks a writer by the clip's
 * runtime type. Audio mix parameters can be written at composition, track and clip level.
 * exportMultiTrackClip writes a separate CLIPMP4 layout listing each segment file.
 */
package com.tencent.moka.mediaplayer.composition.exporter;

import android.support.annotation.Nullable;
import android.util.Xml;

import com.tencent.moka.data.DownloadingMediaTrackClip;
import com.tencent.moka.mediaplayer.composition.EmptyTrackClip;
import com.tencent.moka.mediaplayer.composition.MediaComposition;
import com.tencent.moka.mediaplayer.composition.MediaCompositionHelper;
import com.tencent.moka.mediaplayer.composition.MediaCompositionMultiTrackClip;
import com.tencent.moka.mediaplayer.composition.MediaCompositionOnlineMultiTrackClip;
import com.tencent.moka.mediaplayer.composition.MediaCompositionTrackClip;
import com.tencent.moka.mediaplayer.composition.api.IAudioMix;
import com.tencent.moka.mediaplayer.composition.api.IAudioMixInputParams;
import com.tencent.moka.mediaplayer.composition.api.IMediaAssert;
import com.tencent.moka.mediaplayer.composition.api.IMediaComposition;
import com.tencent.moka.mediaplayer.composition.api.IMediaTrack;
import com.tencent.moka.mediaplayer.composition.api.IMediaTrackClip;
import com.tencent.moka.mediaplayer.composition.api.IVideoComposition;
import com.tencent.moka.mediaplayer.composition.compositor.CompositionAudioMixInputParams;
import com.tencent.moka.mediaplayer.config.MediaPlayerConfig;

import java.io.File;
import java.io.IOException;
import java.io.StringWriter;
import java.util.List;

import org.xmlpull.v1.XmlSerializer;

/**
 * Has no fields, and every method is static and creates its own serializer and writer, so separate
 * calls never share output state.
 */
public class CompositionXmlExporter {

    /**
     * Returns the whole project document: a video_tracks section and an audio_tracks section, each
     * written only when its track list is non-empty. composition must be a MediaComposition,
     * because its durations are read through a cast that throws ClassCastException otherwise.
     * Serializer IOExceptions propagate to the caller.
     */
    public static final String exportComposition(IMediaComposition composition,
            @Nullable IVideoComposition videoCompositon,
            @Nullable IAudioMix audioMix) throws IOException {
        // A null composition gives an empty string rather than an exception.
        if (composition == null) {
            return "";
        }
        List<IMediaTrack> videoTracks = composition.getVideoTracks();
        List<IMediaTrack> audioTracks = composition.getAudioTracks();
        // When both lists are null or empty, an empty string is returned before any serializer
        // exists, so no XML is produced at all.
        if ((videoTracks == null || videoTracks.size() == 0) && (audioTracks == null
                || audioTracks.size() == 0)) {
            return "";
        }
        // Both durations are read up front because each section uses the other kind's duration as
        // its cut limit.
        long videoDuration = ((MediaComposition) composition).getVideoDuration();
        long audioDuration = ((MediaComposition) composition).getAudioDuration();

        XmlSerializer xmlSerializer = Xml.newSerializer();
        StringWriter stringWriter = new StringWriter();
        xmlSerializer.setOutput(stringWriter);
        // Writes the XML declaration with UTF-8 encoding and standalone set to true.
        xmlSerializer.startDocument("UTF-8", true);

        xmlSerializer.startTag("", "project");

        if (videoTracks != null && videoTracks.size() > 0) {
            xmlSerializer.startTag("", "video_tracks");
            // scale_mode is written once, before any video_track, and only when videoCompositon is
            // non-null; its text is the value returned by getRotation.
            if (videoCompositon != null) {
                xmlSerializer.startTag("", "scale_mode");
                xmlSerializer.text(Integer.toString(videoCompositon.getRotation()));
                xmlSerializer.endTag("", "scale_mode");
            }
            for (IMediaTrack videoTrack : videoTracks) {
                // A track in the video list whose asset type is not 1 is skipped and gets no
                // video_track element.
                if (videoTrack.getAssetType() != 1) {
                    continue;
                }
                xmlSerializer.startTag("", "video_track");
                // Cut the video track where it runs past the audio duration
                if (MediaPlayerConfig.PlayerConfig.composition_duration_strategy.equals("base_audio") && videoTrack.getTrackDuration() > audioDuration) {
                    List<IMediaTrackClip> clips = videoTrack.getClips();
                    // tempPosition is the running end time of the clips seen so far. The first
                    // clip whose end passes audioDuration is written with the overshoot as its end
                    // offset, and the loop stops, so every later clip is dropped. Example: clips
                    // of 3000, 4000 and 5000 with audioDuration 6000 write the first whole, the
                    // second with offset 1000 (play time 3000) and the third not at all.
                    long tempPosition = 0;
                    for (IMediaTrackClip clip : clips) {
                        tempPosition += clip.getTrimDuration();
                        if (tempPosition > audioDuration) {
                            writeClipDispatch(xmlSerializer, clip, null, tempPosition - audioDuration);
                            break;
                        }
                        // Clips that end at or before the limit are written whole; video clips
                        // never receive mix parameters.
                        writeClip(xmlSerializer, clip);
                    }
                } else {
                    // Without the base_audio strategy, or when the track already fits, every clip
                    // is written uncut.
                    List<IMediaTrackClip> clips = videoTrack.getClips();
                    for (IMediaTrackClip clip : clips) {
                        writeClip(xmlSerializer, clip);
                    }
                }
                xmlSerializer.endTag("", "video_track");
            }
            xmlSerializer.endTag("", "video_tracks");
        }
        if (audioTracks != null && audioTracks.size() > 0) {
            xmlSerializer.startTag("", "audio_tracks");
            // Mix parameters for the whole composition come first inside audio_tracks, then each
            // audio_track gets its own track-level parameters before its clips. Nothing is written
            // at either level when audioMix is null.
            writeAudioMix(xmlSerializer, audioMix, composition);
            for (IMediaTrack audioTrack : audioTracks) {
                // Only tracks with asset type 2 are written in this section; others are skipped
                // silently.
                if (audioTrack.getAssetType() != 2) {
                    continue;
                }
                xmlSerializer.startTag("", "audio_track");
                writeAudioMix(xmlSerializer, audioMix, audioTrack);

                // Cut the audio track where it runs past the video duration
                if (MediaPlayerConfig.PlayerConfig.composition_duration_strategy.equals("base_video") && audioTrack.getTrackDuration() > videoDuration) {
                    List<IMediaTrackClip> clips = audioTrack.getClips();
                    // Uses the same running-end cut as the video section, with videoDuration as
                    // the limit. Each clip's mix parameters are created per clip from audioMix, or
                    // are null when there is no mix.
                    long tempPosition = 0;
                    for (IMediaTrackClip clip : clips) {
                        tempPosition += clip.getTrimDuration();
                        if (tempPosition > videoDuration) {
                            writeClipDispatch(xmlSerializer, clip, audioMix == null ? null : audioMix.createInputParams(clip), tempPosition - videoDuration);
                            break;
                        }
                        writeClipWithMix(xmlSerializer, clip, audioMix == null ? null : audioMix.createInputParams(clip));
                    }
                } else {
                    List<IMediaTrackClip> clips = audioTrack.getClips();
                    for (IMediaTrackClip clip : clips) {
                        writeClipWithMix(xmlSerializer, clip, audioMix == null ? null : audioMix.createInputParams(clip));
                    }
                }
                xmlSerializer.endTag("", "audio_track");
            }
            xmlSerializer.endTag("", "audio_tracks");
        }
        xmlSerializer.endTag("", "project");
        // endDocument closes any open tags and flushes, so the StringWriter holds the complete
        // document only after this call.
        xmlSerializer.endDocument();
        return stringWriter.toString();
    }

    /**
     * Wraps one clip with asset type 2 in a project document; a null clip or any other asset type
     * gives an empty string. The track_clip element sits directly inside audio_tracks, with no
     * audio_track element, unlike in exportClipPair.
     */
    public static final String exportAudioClip(IMediaTrackClip clip,
            @Nullable IAudioMixInputParams mixInputParams) throws IOException {
        if (clip == null) {
            return "";
        }
        if (clip.getAssetType() != 2) {
            return "";
        }
        XmlSerializer xmlSerializer = Xml.newSerializer();
        StringWriter stringWriter = new StringWriter();
        xmlSerializer.setOutput(stringWriter);
        xmlSerializer.startDocument("UTF-8", true);

        xmlSerializer.startTag("", "project");
        xmlSerializer.startTag("", "audio_tracks");

        writeClipWithMix(xmlSerializer, clip, mixInputParams);

        xmlSerializer.endTag("", "audio_tracks");
        xmlSerializer.endTag("", "project");
        xmlSerializer.endDocument();
        return stringWriter.toString();
    }

    /**
     * Same shape as exportAudioClip, for a single clip with asset type 1, but with a video_track
     * wrapper and no mix parameters.
     */
    public static final String exportVideoClip(IMediaTrackClip clip) throws IOException {
        if (clip == null) {
            return "";
        }
        if (clip.getAssetType() != 1) {
            return "";
        }
        XmlSerializer xmlSerializer = Xml.newSerializer();
        StringWriter stringWriter = new StringWriter();
        xmlSerializer.setOutput(stringWriter);
        xmlSerializer.startDocument("UTF-8", true);

        xmlSerializer.startTag("", "project");
        xmlSerializer.startTag("", "video_tracks");

        xmlSerializer.startTag("", "video_track");
        writeClip(xmlSerializer, clip);
        xmlSerializer.endTag("", "video_track");

        xmlSerializer.endTag("", "video_tracks");
        xmlSerializer.endTag("", "project");
        xmlSerializer.endDocument();
        return stringWriter.toString();
    }

    /**
     * Either clip may be null. A clip whose asset type does not match its section (1 for video, 2
     * for audio) is left out, so the result can be a project element with no tracks. An empty
     * string comes back only when both clips are null.
     */
    public static final String exportClipPair(@Nullable IMediaTrackClip videoClip,
            @Nullable IMediaTrackClip audioClip,
            @Nullable IAudioMixInputParams mixInputParams) throws IOException {
        if (videoClip == null && audioClip == null) {
            return "";
        }
        XmlSerializer xmlSerializer = Xml.newSerializer();
        StringWriter stringWriter = new StringWriter();
        xmlSerializer.setOutput(stringWriter);
        xmlSerializer.startDocument("UTF-8", true);

        xmlSerializer.startTag("", "project");
        if (videoClip != null && videoClip.getAssetType() == 1) {
            xmlSerializer.startTag("", "video_tracks");
            xmlSerializer.startTag("", "video_track");
            writeClip(xmlSerializer, videoClip);
            xmlSerializer.endTag("", "video_track");
            xmlSerializer.endTag("", "video_tracks");
        }
        if (audioClip != null && audioClip.getAssetType()
                == 2) {
            xmlSerializer.startTag("", "audio_tracks");
            xmlSerializer.startTag("", "audio_track");
            writeClipWithMix(xmlSerializer, audioClip, mixInputParams);
            xmlSerializer.endTag("", "audio_track");
            xmlSerializer.endTag("", "audio_tracks");
        }
        xmlSerializer.endTag("", "project");
        xmlSerializer.endDocument();
        return stringWriter.toString();
    }

    /**
     * Returns an empty string for a null clip or for null or empty info or path arrays. When
     * either array has exactly one entry, it returns the first file path itself, not XML.
     * Otherwise it writes a CLIPMP4 document with one CLIPINFO per media info entry.
     */
    public static final String exportMultiTrackClip(MediaCompositionMultiTrackClip multiTrackClip) throws IOException {
        if (multiTrackClip == null) {
            return "";
        }
        if (multiTrackClip.getMediaInfos() == null ||
                multiTrackClip.getFilePaths() == null) {
            return "";
        }
        if (multiTrackClip.getMediaInfos().length == 0 ||
                multiTrackClip.getFilePaths().length == 0) {
            return "";
        }
        if (multiTrackClip.getMediaInfos().length == 1 ||
                multiTrackClip.getFilePaths().length == 1) {
            return multiTrackClip.getFilePaths()[0];
        }
        XmlSerializer xmlSerializer = Xml.newSerializer();
        StringWriter stringWriter = new StringWriter();
        xmlSerializer.setOutput(stringWriter);
        xmlSerializer.startDocument("UTF-8", true);

        xmlSerializer.startTag("", "CLIPMP4");
        {
            xmlSerializer.startTag("", "VERSION");
            // VERSION is always the constant 2.
            xmlSerializer.text(Integer.toString(2));
            xmlSerializer.endTag("", "VERSION");
            xmlSerializer.startTag("", "CLIPSINFO");
            {
                // The loop count comes from the media info array and file paths are read at the
                // same index, so the two arrays are expected to line up.
                for (int i = 0; i < multiTrackClip.getMediaInfos().length; ++i) {
                    xmlSerializer.startTag("", "CLIPINFO");
                    {
                        xmlSerializer.startTag("", "DURATION");
                        // DURATION is the media info duration multiplied by 1000 as a long.
                        xmlSerializer.text(String.valueOf(multiTrackClip.getMediaInfos()[i].duration * 1000L));
                        xmlSerializer.endTag("", "DURATION");
                        xmlSerializer.startTag("", "CLIPSIZE");
                        // CLIPSIZE is the file length in bytes; java.io.File reports 0 for a file
                        // that does not exist.
                        xmlSerializer.text(String.valueOf(new File(multiTrackClip.getFilePaths()[i]).length()));
                        xmlSerializer.endTag("", "CLIPSIZE");
                        xmlSerializer.startTag("", "URL");
                        // URL is the pathname string held by java.io.File for that path.
                        xmlSerializer.text(String.valueOf(new File(multiTrackClip.getFilePaths()[i]).getPath()));
                        xmlSerializer.endTag("", "URL");
                    }
                    xmlSerializer.endTag("", "CLIPINFO");
                }
            }
            xmlSerializer.endTag("", "CLIPSINFO");
        }
        xmlSerializer.endTag("", "CLIPMP4");

        xmlSerializer.endDocument();
        return stringWriter.toString();
    }

    /**
     * Writes an uncut clip with the given mix parameters. Among the clip writers, only
     * writeTrackClip uses them.
     */
    private static void writeClipWithMix(XmlSerializer xmlSerializer,
            IMediaTrackClip clip,
            IAudioMixInputParams mixInputParams) throws IOException {
        writeClipDispatch(xmlSerializer, clip, mixInputParams, 0);
    }

    /**
     * Writes an uncut clip without mix parameters.
     */
    private static void writeClip(XmlSerializer xmlSerializer, IMediaTrackClip clip) throws
            IOException {
        writeClipDispatch(xmlSerializer, clip, null, 0);
    }

    /**
     * Chooses a writer from the clip's runtime type, tested in this order. A
     * DownloadingMediaTrackClip is unwrapped and its inner clip is dispatched again with the same
     * arguments. A clip of none of these types writes nothing. timeOffsetFromEndPoint is the play
     * time to cut from the clip's end; 0 writes it whole.
     */
    private static void writeClipDispatch(XmlSerializer xmlSerializer, IMediaTrackClip clip,
            IAudioMixInputParams mixInputParams, long timeOffsetFromEndPoint) throws IOException {
        if (clip instanceof EmptyTrackClip) {
            writePlaceholderClip(xmlSerializer, clip, timeOffsetFromEndPoint);
        } else if (clip instanceof MediaCompositionTrackClip) {
            writeTrackClip(xmlSerializer, clip, mixInputParams, timeOffsetFromEndPoint);
        } else if (clip instanceof MediaCompositionMultiTrackClip) {
            writeMultiTrackClips(xmlSerializer, clip, timeOffsetFromEndPoint);
        } else if (clip instanceof MediaCompositionOnlineMultiTrackClip) {
            writeOnlineMultiTrackClips(xmlSerializer, clip, timeOffsetFromEndPoint);
        } else if (clip instanceof DownloadingMediaTrackClip) {
            IMediaTrackClip innerClip = ((DownloadingMediaTrackClip) clip).getClip();
            writeClipDispatch(xmlSerializer, innerClip, mixInputParams, timeOffsetFromEndPoint);
        }
    }

    /**
     * Writes a track_clip flagged as placeholder 1 that carries only its track index and a play
     * time. The play time is the trim duration less any positive end offset.
     */
    private static void writePlaceholderClip(XmlSerializer xmlSerializer, IMediaTrackClip clip,
            long timeOffsetFromEndPoint) throws IOException {
        xmlSerializer.startTag("", "track_clip");
        xmlSerializer.startTag("", "track_id");
        xmlSerializer.text(Integer.toString(clip.getTrackIndex()));
        xmlSerializer.endTag("", "track_id");

        xmlSerializer.startTag("", "track_placeHolder");
        xmlSerializer.text("1");
        xmlSerializer.endTag("", "track_placeHolder");

        xmlSerializer.startTag("", "track_playTimeMs");
        if (timeOffsetFromEndPoint > 0) {
            xmlSerializer.text(Long.toString(clip.getTrimDuration() - timeOffsetFromEndPoint));
        } else {
            xmlSerializer.text(Long.toString(clip.getTrimDuration()));
        }
        xmlSerializer.endTag("", "track_playTimeMs");

        xmlSerializer.endTag("", "track_clip");
    }

    /**
     * Writes a single-file clip with placeholder 0, its path, source start and end, and play time,
     * followed by any mix parameters. A non-null mixInputParams must be a
     * CompositionAudioMixInputParams because of the cast.
     */
    private static void writeTrackClip(XmlSerializer xmlSerializer, IMediaTrackClip clip,
            IAudioMixInputParams mixInputParams, long timeOffsetFromEndPoint) throws IOException {
        xmlSerializer.startTag("", "track_clip");
        xmlSerializer.startTag("", "track_id");
        xmlSerializer.text(Integer.toString(clip.getTrackIndex()));
        xmlSerializer.endTag("", "track_id");

        xmlSerializer.startTag("", "track_placeHolder");
        xmlSerializer.text("0");
        xmlSerializer.endTag("", "track_placeHolder");

        xmlSerializer.startTag("", "track_path");
        xmlSerializer.text(clip.getPath());
        xmlSerializer.endTag("", "track_path");

        xmlSerializer.startTag("", "track_startTimeMs");
        xmlSerializer.text(Long.toString(clip.getSourceStart()));
        xmlSerializer.endTag("", "track_startTimeMs");

        if (timeOffsetFromEndPoint > 0) {
            long tempEndTimeMs = 0;
            long tempPlayTimeMs = 0;
            // When the trim duration equals the source span, the offset comes off the source end
            // unchanged. Otherwise the offset is scaled from play time to source time by span over
            // trim duration. Example: source 1000 to 5000 with trim duration 2000 and offset 500
            // gives play time 1500 and end 5000 - 500 / 2000 * 4000 = 4000.
            if (clip.getTrimDuration()
                    == clip.getSourceEnd() - clip.getSourceStart()) {
                tempEndTimeMs = clip.getSourceEnd() - timeOffsetFromEndPoint;
                tempPlayTimeMs = clip.getTrimDuration() - timeOffsetFromEndPoint;
            } else {
                tempPlayTimeMs = clip.getTrimDuration() - timeOffsetFromEndPoint;
                // The quotient is computed in float and the product is truncated toward zero by
                // the long cast.
                tempEndTimeMs = clip.getSourceEnd() - (long) ((float) timeOffsetFromEndPoint / clip.getTrimDuration() * (clip.getSourceEnd() - clip.getSourceStart()));
            }
            xmlSerializer.startTag("", "track_endTimeMs");
            xmlSerializer.text(Long.toString(tempEndTimeMs));
            xmlSerializer.endTag("", "track_endTimeMs");

            xmlSerializer.startTag("", "track_playTimeMs");
            xmlSerializer.text(Long.toString(tempPlayTimeMs));
            xmlSerializer.endTag("", "track_playTimeMs");
        } else {
            xmlSerializer.startTag("", "track_endTimeMs");
            xmlSerializer.text(Long.toString(clip.getSourceEnd()));
            xmlSerializer.endTag("", "track_endTimeMs");

            xmlSerializer.startTag("", "track_playTimeMs");
            xmlSerializer.text(Long.toString(clip.getTrimDuration()));
            xmlSerializer.endTag("", "track_playTimeMs");
        }

        // Mix parameters follow the timing fields inside the same track_clip.
        if (mixInputParams != null) {
            writeAudioMixParams(xmlSerializer, (CompositionAudioMixInputParams) mixInputParams);
        }

        xmlSerializer.endTag("", "track_clip");
    }

    /**
     * Maps the clip's source range, measured along the concatenated segments in getMediaInfos,
     * onto those segments. It writes one track_clip for each segment the range touches, with
     * track_id set to the segment index and times local to that segment.
     */
    private static void writeMultiTrackClips(XmlSerializer xmlSerializer, IMediaTrackClip clip,
            long timeOffsetFromEndPoint) throws IOException {
        MediaCompositionMultiTrackClip multiTrackClip = (MediaCompositionMultiTrackClip) clip;

        // ratio is play time per unit of source time. clipEnd is the source-time end after the end
        // offset is turned back into source time. Example: trim duration 6000 over source 3000 to
        // 9000 gives ratio 1, and offset 0 gives clipEnd 9000.
        double ratio = (double) clip.getTrimDuration() / (clip.getSourceEnd()
                - clip.getSourceStart());

        long clipEnd = (long) ((clip.getTrimDuration() - timeOffsetFromEndPoint) / ratio)
                + clip.getSourceStart();

        long baseTime = 0;
        for (int i = 0; i < multiTrackClip.getMediaInfos().length; ++i) {
            MediaCompositionHelper.MediaInfo mediaInfo = multiTrackClip.getMediaInfos()[i];
            // Asset type 1 takes each segment's video duration as its length; any other type takes
            // its audio duration.
            long clipDuration = (multiTrackClip.getAssetType() == 1) ? mediaInfo.videoDuration : mediaInfo.audioDuration;

            boolean outputFlag = false;
            long clipStartPosition = 0;
            long clipEndPosition = clipDuration;
            // baseTime and nextBaseTime bound the segment in concatenated source time. baseTime
            // advances by each segment's length even when nothing is written for it.
            long nextBaseTime = baseTime + clipDuration;

            // Clip的区间包含sourceStart
            if (multiTrackClip.getSourceStart() >= baseTime && multiTrackClip.getSourceStart() < nextBaseTime) {
                outputFlag = true;
                clipStartPosition = multiTrackClip.getSourceStart() - baseTime;
            }
            // A segment lying strictly inside the range, starting after sourceStart and ending
            // before clipEnd, is written whole from 0 to its length.
            if (multiTrackClip.getSourceStart() < baseTime && clipEnd > nextBaseTime) {
                outputFlag = true;
                clipStartPosition = 0;
            }
            // The segment holding clipEnd is cut there, and one segment can pass both this and the
            // sourceStart test, so it is cut on both sides. Example: three segments of 4000 with
            // range 3000 to 9000 write 3000 to 4000 from segment 0, 0 to 4000 from segment 1 and 0
            // to 1000 from segment 2.
            if (clipEnd > baseTime && clipEnd <= nextBaseTime) {
                outputFlag = true;
                clipEndPosition = clipEnd - baseTime;
            }
            if (outputFlag) {
                xmlSerializer.startTag("", "track_clip");
                xmlSerializer.startTag("", "track_id");
                xmlSerializer.text(Integer.toString(i));
                xmlSerializer.endTag("", "track_id");

                xmlSerializer.startTag("", "track_placeHolder");
                xmlSerializer.text("0");
                xmlSerializer.endTag("", "track_placeHolder");

                xmlSerializer.startTag("", "track_path");
                xmlSerializer.text(multiTrackClip.getFilePaths()[i]);
                xmlSerializer.endTag("", "track_path");

                xmlSerializer.startTag("", "track_startTimeMs");
                xmlSerializer.text(Long.toString(clipStartPosition));
                xmlSerializer.endTag("", "track_startTimeMs");

                xmlSerializer.startTag("", "track_endTimeMs");
                xmlSerializer.text(Long.toString(clipEndPosition));
                xmlSerializer.endTag("", "track_endTimeMs");

                xmlSerializer.startTag("", "track_playTimeMs");
                // Play time converts the local source span back with ratio and truncates, so the
                // written play times can sum to slightly less than the trim duration.
                xmlSerializer.text(Long.toString((long) ((clipEndPosition - clipStartPosition) * ratio)));
                xmlSerializer.endTag("", "track_playTimeMs");

                xmlSerializer.endTag("", "track_clip");
            }
            baseTime = nextBaseTime;
        }
    }

    /**
     * Same segment walk as writeMultiTrackClips, applied to a
     * MediaCompositionOnlineMultiTrackClip, with paths from its own getFilePaths.
     */
    private static void writeOnlineMultiTrackClips(XmlSerializer xmlSerializer,
            IMediaTrackClip clip, long timeOffsetFromEndPoint) throws IOException {
        MediaCompositionOnlineMultiTrackClip multiTrackClip = (MediaCompositionOnlineMultiTrackClip) clip;

        double ratio = (double) clip.getTrimDuration() / (clip.getSourceEnd()
                - clip.getSourceStart());

        long clipEnd = (long) ((clip.getTrimDuration() - timeOffsetFromEndPoint) / ratio)
                + clip.getSourceStart();

        long baseTime = 0;
        for (int i = 0; i < multiTrackClip.getMediaInfos().length; ++i) {
            MediaCompositionHelper.MediaInfo mediaInfo = multiTrackClip.getMediaInfos()[i];
            long clipDuration = (multiTrackClip.getAssetType() == 1) ? mediaInfo.videoDuration : mediaInfo.audioDuration;

            boolean outputFlag = false;
            long clipStartPosition = 0;
            long clipEndPosition = clipDuration;
            long nextBaseTime = baseTime + clipDuration;

            // Clip的区间包含sourceStart
            if (multiTrackClip.getSourceStart() >= baseTime && multiTrackClip.getSourceStart() < nextBaseTime) {
                outputFlag = true;
                clipStartPosition = multiTrackClip.getSourceStart() - baseTime;
            }
            if (multiTrackClip.getSourceStart() < baseTime && clipEnd > nextBaseTime) {
                outputFlag = true;
                clipStartPosition = 0;
            }
            if (clipEnd > baseTime && clipEnd <= nextBaseTime) {
                outputFlag = true;
                clipEndPosition = clipEnd - baseTime;
            }
            if (outputFlag) {
                xmlSerializer.startTag("", "track_clip");
                xmlSerializer.startTag("", "track_id");
                xmlSerializer.text(Integer.toString(i));
                xmlSerializer.endTag("", "track_id");

                xmlSerializer.startTag("", "track_placeHolder");
                xmlSerializer.text("0");
                xmlSerializer.endTag("", "track_placeHolder");

                xmlSerializer.startTag("", "track_path");
                xmlSerializer.text(multiTrackClip.getFilePaths()[i]);
                xmlSerializer.endTag("", "track_path");

                xmlSerializer.startTag("", "track_startTimeMs");
                xmlSerializer.text(Long.toString(clipStartPosition));
                xmlSerializer.endTag("", "track_startTimeMs");

                xmlSerializer.startTag("", "track_endTimeMs");
                xmlSerializer.text(Long.toString(clipEndPosition));
                xmlSerializer.endTag("", "track_endTimeMs");

                xmlSerializer.startTag("", "track_playTimeMs");
                xmlSerializer.text(Long.toString((long) ((clipEndPosition - clipStartPosition) * ratio)));
                xmlSerializer.endTag("", "track_playTimeMs");

                xmlSerializer.endTag("", "track_clip");
            }
            baseTime = nextBaseTime;
        }
    }

    /**
     * Writes the mix parameters that audioMix creates for the given asset, which here is the
     * composition or one track. A null serializer, mix or asset writes nothing. The created
     * parameters must be CompositionAudioMixInputParams, or the cast throws.
     */
    private static XmlSerializer writeAudioMix(XmlSerializer xmlSerializer, IAudioMix audioMix,
            IMediaAssert asset) throws IOException {
        if (xmlSerializer == null || audioMix == null || asset == null) {
            return xmlSerializer;
        }
        CompositionAudioMixInputParams mixInputParams = (CompositionAudioMixInputParams) audioMix.createInputParams(
                asset);
        return writeAudioMixParams(xmlSerializer, mixInputParams);
    }

    /**
     * Writes the volume ramps, then track_volume only when the volume is not exactly 1, then
     * track_loop only when the params' track index is 2, with text 1 or 0 from getEnabled. Returns
     * the serializer it was given.
     */
    private static XmlSerializer writeAudioMixParams(XmlSerializer xmlSerializer,
            CompositionAudioMixInputParams mixInputParams) throws IOException {
        if (xmlSerializer == null || mixInputParams == null) {
            return xmlSerializer;
        }
        List<CompositionAudioMixInputParams.VolumeRamp> volumeRampList = mixInputParams.getVolumeRamps();
        // Ramps are written in list order, with the long start and end of each timeRange and the
        // volumes as float text.
        if (volumeRampList != null && volumeRampList.size() > 0) {
            for (CompositionAudioMixInputParams.VolumeRamp volumeRamp : volumeRampList) {
                xmlSerializer.startTag("", "volume_ramp");
                xmlSerializer.startTag("", "ramp_startTimeMs");
                xmlSerializer.text(Long.toString(volumeRamp.timeRange.start));
                xmlSerializer.endTag("", "ramp_startTimeMs");

                xmlSerializer.startTag("", "ramp_endTimeMs");
                xmlSerializer.text(Long.toString(volumeRamp.timeRange.end));
                xmlSerializer.endTag("", "ramp_endTimeMs");

                xmlSerializer.startTag("", "ramp_startVolume");
                xmlSerializer.text(Float.toString(volumeRamp.startVolume));
                xmlSerializer.endTag("", "ramp_startVolume");

                xmlSerializer.startTag("", "ramp_endVolume");
                xmlSerializer.text(Float.toString(volumeRamp.endVolume));
                xmlSerializer.endTag("", "ramp_endVolume");
                xmlSerializer.endTag("", "volume_ramp");
            }
        }

        if (mixInputParams.getVolume() != 1f) {
            xmlSerializer.startTag("", "track_volume");
            xmlSerializer.text(Float.toString(mixInputParams.getVolume()));
            xmlSerializer.endTag("", "track_volume");
        }
        if (mixInputParams.getTrackIndex() == 2) {
            xmlSerializer.startTag("", "track_loop");
            xmlSerializer.text(mixInputParams.getEnabled() ? "1" : "0");
            xmlSerializer.endTag("", "track_loop");
        }
        return xmlSerializer;

    }

}
