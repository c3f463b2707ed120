package com.tencent.moka.mediaplayer.playernative;

import android.content.Context;
import android.graphics.PixelFormat;
import android.media.MediaMetadataRetriever;
import android.view.Surface;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the self player's native library (the JNI player and encoder behind
 * PlayerNativeWrapper), which can't be loaded here. It decodes nothing: it learns a source's
 * duration and size (a media file through MediaMetadataRetriever, a composition project from its
 * clips' play times), runs a play clock, and calls back the events the Java side waits for
 * (0 prepared with width/height, 2 seek done, 101 first frame, 1 complete, and 81 when an
 * encoding play ends). When the Java side asks for decoded frames (extra parameter 32 set to 3, the
 * capture mode), each tick hands the decoder a plain grey RGB 565 frame of the source's size at the
 * play position (pts in microseconds), as a device's decoder would hand decoded frames on. The
 * encoder writes the frames it is given to the output file; when a
 * project is exported without frames from the Java side (the native decode-and-encode export),
 * it writes the video clips' source bytes one after another in their place, not a real encode.
 */
public class PlayerNativeWrapper {

    private static final long TICK_MS = 40;

    private static PlayerNativeWrapper instance;

    private final ScheduledExecutorService clock = Executors.newSingleThreadScheduledExecutor();
    private final Map<Integer, Player> players = new HashMap<>();
    private int nextId = 1;

    private static class Player {
        IPlayerNativeCallBack callback;
        IPlayerNativeCallBack decoder;
        String url;
        long start;
        long end;
        long duration;
        long position;
        int width;
        int height;
        int rotation;
        float speed = 1.0f;
        boolean loop;
        long loopStart;
        long loopEnd;
        boolean firstFrameSent;
        String encoderPath;
        String project;
        boolean framesGiven;
        byte[] frame;
        ScheduledFuture<?> ticker;
        final Map<Integer, Long> params = new HashMap<>();
    }

    public static synchronized PlayerNativeWrapper GetPlayerInstance(Context context) {
        if (instance == null) {
            instance = new PlayerNativeWrapper();
        }
        return instance;
    }

    private synchronized Player get(int id) {
        return players.get(id);
    }

    /** A new player calling back callback; its id. */
    public synchronized int InitPlayer(IPlayerNativeCallBack callback, int type) {
        Player p = new Player();
        p.callback = callback;
        int id = nextId++;
        players.put(id, p);
        return id;
    }

    public synchronized int unInitPlayer(int id) {
        Player p = players.remove(id);
        if (p != null && p.ticker != null) {
            p.ticker.cancel(false);
        }
        return 0;
    }

    public int setDataSource(int id, String url, String[] backupUrls, boolean customIo) {
        Player p = get(id);
        if (p == null || url == null) {
            return -1;
        }
        p.url = url;
        return 0;
    }

    public int switchDefDataSource(int id, String url, String[] backupUrls) {
        return setDataSource(id, url, backupUrls, false);
    }

    public int setStartAndEndPosition(int id, long start, long end) {
        Player p = get(id);
        if (p == null) {
            return -1;
        }
        p.start = Math.max(0, start);
        p.end = Math.max(0, end);
        return 0;
    }

    /** Learns the source's duration and size, then calls back 0 (prepared). */
    public int prepareAsync(final int id) {
        final Player p = get(id);
        if (p == null || p.url == null) {
            return -1;
        }
        clock.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    probe(p);
                } catch (Exception e) {
                    send(p, 50, 0, 0);
                    return;
                }
                p.position = p.start;
                send(p, 0, p.width, p.height);
            }
        });
        return 0;
    }

    private static final Pattern PLAY_TIME = Pattern.compile("<track_playTimeMs>(\\d+)</track_playTimeMs>");
    private static final Pattern TRACK = Pattern.compile("<(video_track|audio_track)>(.*?)</\\1>", Pattern.DOTALL);

    private void probe(Player p) throws IOException {
        String source = p.url;
        if (!source.trim().startsWith("<") && source.endsWith(".xml") && new File(source).isFile()) {
            source = new String(java.nio.file.Files.readAllBytes(new File(source).toPath()), "UTF-8");
        }
        if (source.trim().startsWith("<")) {
            // A composition project: the longest track, each track the sum of its clips.
            long longest = 0;
            Matcher tracks = TRACK.matcher(source);
            while (tracks.find()) {
                long sum = 0;
                Matcher times = PLAY_TIME.matcher(tracks.group(2));
                while (times.find()) {
                    sum += Long.parseLong(times.group(1));
                }
                longest = Math.max(longest, sum);
            }
            p.duration = longest;
            p.project = source;
            Long w = p.params.get(504);
            Long h = p.params.get(505);
            p.width = w == null ? 0 : w.intValue();
            p.height = h == null ? 0 : h.intValue();
        } else {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                retriever.setDataSource(source);
                p.duration = parse(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
                p.width = (int) parse(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
                p.height = (int) parse(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
                p.rotation = (int) parse(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION));
            } catch (RuntimeException e) {
                throw new IOException(e);
            } finally {
                try {
                    retriever.release();
                } catch (Exception e) {
                    // nothing to free
                }
            }
        }
        if (p.duration <= 0) {
            throw new IOException("no duration: " + p.url);
        }
    }

    private static final Pattern VIDEO_TRACK = Pattern.compile("<video_track>(.*?)</video_track>", Pattern.DOTALL);
    private static final Pattern PATH = Pattern.compile("<track_path>(.*?)</track_path>", Pattern.DOTALL);

    /**
     * The output of an export with no frames given: the project's video clip files in order (or
     * the single source file). A write failure is the encoder's unknown error, 130.
     * @return whether the output was written
     */
    private boolean writeSources(Player p) {
        String source = p.project;
        if (source == null && new File(p.url).isFile()) {
            try (FileOutputStream out = new FileOutputStream(p.encoderPath, true)) {
                out.write(java.nio.file.Files.readAllBytes(new File(p.url).toPath()));
                return true;
            } catch (IOException e) {
                send(p, 130, 0, 0);
                return false;
            }
        }
        if (source == null) {
            return true;
        }
        try (FileOutputStream out = new FileOutputStream(p.encoderPath, true)) {
            Matcher tracks = VIDEO_TRACK.matcher(source);
            while (tracks.find()) {
                Matcher paths = PATH.matcher(tracks.group(1));
                while (paths.find()) {
                    File clip = new File(paths.group(1).trim());
                    if (clip.isFile()) {
                        out.write(java.nio.file.Files.readAllBytes(clip.toPath()));
                    }
                }
            }
            return true;
        } catch (IOException e) {
            send(p, 130, 0, 0);
            return false;
        }
    }

    private static long parse(String v) {
        try {
            return v == null ? 0 : Long.parseLong(v.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private long endOf(Player p) {
        return p.end > 0 && p.end < p.duration ? p.end : p.duration;
    }

    private void send(Player p, int event, long param1, long param2) {
        IPlayerNativeCallBack target = p.decoder != null ? p.decoder : p.callback;
        if (target != null) {
            target.onEvent(event, null, param1, param2);
        }
    }

    public synchronized int setDecoderCallback(int id, IPlayerNativeCallBack decoder) {
        Player p = players.get(id);
        if (p == null) {
            return -1;
        }
        p.decoder = decoder;
        return 0;
    }

    /** Runs the play clock. */
    public synchronized int start(final int id) {
        final Player p = players.get(id);
        if (p == null || p.duration <= 0) {
            return -1;
        }
        if (p.ticker == null) {
            p.ticker = clock.scheduleAtFixedRate(new Runnable() {
                @Override
                public void run() {
                    tick(id, p);
                }
            }, TICK_MS, TICK_MS, TimeUnit.MILLISECONDS);
        }
        return 0;
    }

    private void tick(int id, Player p) {
        if (!p.firstFrameSent) {
            p.firstFrameSent = true;
            send(p, 101, 0, 0);
        }
        long shown = p.position;
        sendFrame(p, shown);
        if (p.position == shown) {
            // not moved by a seek from the frame's receiver, which shows its target next
            p.position += (long) (TICK_MS * p.speed);
        }
        if (p.decoder != null) {
            p.decoder.onAudioData(null, 0, 0, p.position);
        }
        long end = p.loop && p.loopEnd > 0 ? p.loopEnd : endOf(p);
        if (p.position >= end) {
            if (p.loop) {
                p.position = p.loopStart;
                return;
            }
            p.position = end;
            synchronized (this) {
                if (p.ticker != null) {
                    p.ticker.cancel(false);
                    p.ticker = null;
                }
            }
            if (p.encoderPath != null) {
                if (!p.framesGiven && !writeSources(p)) {
                    return;
                }
                send(p, 81, 0, 0);
            }
            send(p, 1, 0, 0);
        }
    }

    /** In the capture mode, the frame at position: plain grey RGB 565 of the source's size. */
    private void sendFrame(Player p, long position) {
        Long mode = p.params.get(32);
        if (p.decoder == null || mode == null || mode != 3 || p.width <= 0 || p.height <= 0) {
            return;
        }
        if (p.frame == null || p.frame.length != p.width * p.height * 2) {
            p.frame = new byte[p.width * p.height * 2];
            Arrays.fill(p.frame, (byte) 0x84);
        }
        p.decoder.onVideoData(p.frame, p.frame.length, p.width, p.height, PixelFormat.RGB_565, position * 1000);
    }

    public synchronized int pause(int id) {
        Player p = players.get(id);
        if (p == null) {
            return -1;
        }
        if (p.ticker != null) {
            p.ticker.cancel(false);
            p.ticker = null;
        }
        return 0;
    }

    public int stop(int id) {
        return pause(id);
    }

    public int seekTo(final int id, int positionMs, int mode) {
        final Player p = get(id);
        if (p == null) {
            return -1;
        }
        p.position = Math.max(0, Math.min(positionMs, endOf(p)));
        clock.execute(new Runnable() {
            @Override
            public void run() {
                send(p, 2, p.position, 0);
            }
        });
        return 0;
    }

    /** The source is played as one clip, so the next clip is its end. */
    public int seekToNextClip(int id) {
        Player p = get(id);
        return p == null ? -1 : seekTo(id, (int) endOf(p), 0);
    }

    public long getDuration(int id) {
        Player p = get(id);
        return p == null ? 0 : endOf(p) - p.start;
    }

    public long getCurrentPosition(int id) {
        Player p = get(id);
        return p == null ? 0 : p.position;
    }

    /** A local source is all there: buffered to its end. */
    public long getBufferedTime(int id) {
        Player p = get(id);
        return p == null ? 0 : endOf(p) - p.position;
    }

    public long getBufferedSize(int id) {
        return 0;
    }

    public int getBitrate(int id) {
        return 0;
    }

    public boolean isBuffering(int id) {
        return false;
    }

    public int setPlaySpeedRatio(int id, float speed) {
        Player p = get(id);
        if (p == null || speed <= 0) {
            return -1;
        }
        p.speed = speed;
        return 0;
    }

    public int setLoopback(int id, boolean loop, long start, long end) {
        Player p = get(id);
        if (p == null) {
            return -1;
        }
        p.loop = loop;
        p.loopStart = start;
        p.loopEnd = end;
        return 0;
    }

    public int setAudioMute(int id, boolean mute) {
        return get(id) == null ? -1 : 0;
    }

    public int setAudioVolume(int id, float volume) {
        return get(id) == null ? -1 : 0;
    }

    public int setVideoSurface(int id, Surface surface) {
        return get(id) == null ? -1 : 0;
    }

    public int setExtraParameters(int id, int key, long value1, long value2, long value3) {
        Player p = get(id);
        if (p == null) {
            return -1;
        }
        p.params.put(key, value1);
        return 0;
    }

    public int setExtraStringParam(int id, int key, String value1, String value2, String value3, String value4) {
        return get(id) == null ? -1 : 0;
    }

    /** 9 the codec (1 AVC), 15/16 the width/height, 39 the rotation; the values set for other keys. */
    public int getIntParam(int id, int key) {
        Player p = get(id);
        if (p == null) {
            return 0;
        }
        switch (key) {
            case 9:
                return 1;
            case 15:
                return p.width;
            case 16:
                return p.height;
            case 39:
                return p.rotation;
            default:
                Long v = p.params.get(key);
                return v == null ? 0 : v.intValue();
        }
    }

    /** 65 the size of the encoder's output file. */
    public long getLongParam(int id, int key) {
        Player p = get(id);
        if (p == null) {
            return 0;
        }
        if (key == 65) {
            return p.encoderPath == null ? 0 : new File(p.encoderPath).length();
        }
        Long v = p.params.get(key);
        return v == null ? 0 : v;
    }

    public byte[] getStreamDumpInfo(int id) {
        Player p = get(id);
        String info = p == null ? "" : "url=" + p.url + ", duration=" + p.duration + ", size=" + p.width + "x" + p.height;
        return info.getBytes();
    }

    /** Codec setup data (SPS/PPS/VPS): none, as nothing is demuxed. */
    public byte[] getUserData(int id, int type) {
        return null;
    }

    /** A decoded frame at pts was shown at renderTime; how late it was, ms. */
    public long onVideoFrameOutputV3(int id, long pts, long renderTime) {
        Player p = get(id);
        return p == null ? 0 : Math.max(0, p.position - pts / 1000);
    }

    /** Starts an output file for the frames this player encodes; a null path ends encoding. */
    public int setEncoderOutputPath(int id, String path) {
        Player p = get(id);
        if (p == null) {
            return -1;
        }
        p.encoderPath = path;
        if (path != null) {
            try {
                new FileOutputStream(path).close();
            } catch (IOException e) {
                p.encoderPath = null;
                return -1;
            }
        }
        return 0;
    }

    /** Appends a frame's dataLength bytes to the output file. */
    public int setEncoderVideoFrame(int id, byte[] frame, int dataLength, int dataSize, int errCode, long pts, int width, int height, int format) {
        Player p = get(id);
        if (p == null || p.encoderPath == null || frame == null) {
            return -1;
        }
        p.framesGiven = true;
        try (FileOutputStream out = new FileOutputStream(p.encoderPath, true)) {
            out.write(frame, 0, Math.min(Math.max(dataLength, 0), frame.length));
            return 0;
        } catch (IOException e) {
            return -1;
        }
    }
}
