/*
 * Scans the device's codec list once, on first use, and caches the largest resolution level found
 * for AVC and HEVC decoders, both over all decoders and over hardware ones only. Every query runs
 * initCapabilities first, so later calls answer from the cache. A level of 0 means no matching
 * decoder or no readable codec list.
 */
package com.tencent.moka.mediaplayer.player;

import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.os.Build;

import com.tencent.moka.mediaplayer.util.NetworkUtil;

import java.util.Locale;

/**
 * What the device's decoders can do, read from MediaCodecList. Levels are
 * NetworkUtil.getResolutionLevel's: 1 up to 480p, 2 up to 720p, 3 up to 1080p, 4 above.
 */
public class CodecCapability {

    /**
     * -1 means not yet scanned; after a scan each field holds 0 or a level.
     */
    private static int maxAvcLevel = -1;
    private static int maxHevcLevel = -1;
    private static int maxHwAvcLevel = -1;
    private static int maxHwHevcLevel = -1;

    /** Finds the largest size each of the AVC and HEVC decoders takes. */
    public static synchronized void initCapabilities() {
        // A maxAvcLevel of 0 or above marks the scan as done. Because the method is synchronized,
        // a second first caller waits and then sees the finished result.
        if (maxAvcLevel >= 0) {
            return;
        }
        maxAvcLevel = maxLevel("video/avc");
        maxHevcLevel = maxLevel("video/hevc");
        maxHwAvcLevel = maxLevel("video/avc", true);
        maxHwHevcLevel = maxLevel("video/hevc", true);
    }

    private static int maxLevel(String mime) {
        return maxLevel(mime, false);
    }

    private static boolean isHardware(MediaCodecInfo info) {
        // From Android 10 the platform's flag decides. Before that, any name outside the built-in
        // software prefixes counts as hardware.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return info.isHardwareAccelerated();
        }
        String name = info.getName().toLowerCase(Locale.ROOT);
        return !name.startsWith("omx.google.") && !name.startsWith("c2.android.");
    }

    private static int maxLevel(String mime, boolean hardwareOnly) {
        int level = 0;
        try {
            MediaCodecList list = new MediaCodecList(MediaCodecList.REGULAR_CODECS);
            for (MediaCodecInfo info : list.getCodecInfos()) {
                // Encoders are always skipped, and in hardware-only mode software decoders are
                // skipped too.
                if (info.isEncoder() || (hardwareOnly && !isHardware(info))) {
                    continue;
                }
                for (String type : info.getSupportedTypes()) {
                    if (!type.equalsIgnoreCase(mime)) {
                        continue;
                    }
                    MediaCodecInfo.VideoCapabilities caps = info.getCapabilitiesForType(type).getVideoCapabilities();
                    if (caps != null) {
                        // The largest width and height a decoder takes give its level, and the
                        // highest level over all matching decoders is kept: decoders at 1920x1080
                        // and 3840x2160 keep the second one's level.
                        level = Math.max(level, NetworkUtil.getResolutionLevel(caps.getSupportedWidths().getUpper(),
                                caps.getSupportedHeights().getUpper()));
                    }
                }
            }
        } catch (RuntimeException e) {
            // no codec list: nothing supported
        }
        return level;
    }

    /** Whether a decoder (a hardware one if hardware) takes mime at width x height; 0x0 asks for any size. */
    public static boolean isCodecSupported(String mime, boolean hardware, int width, int height) {
        initCapabilities();
        int level = "video/hevc".equalsIgnoreCase(mime) ? (hardware ? maxHwHevcLevel : maxHevcLevel)
                : (hardware ? maxHwAvcLevel : maxAvcLevel);
        // A level of 0 answers false at any size. Otherwise a size of 0 or less in either
        // dimension only asks whether the decoder is present; 1280x720 passes when its level is no
        // higher than the cached one.
        return level > 0 && (width <= 0 || height <= 0 || NetworkUtil.getResolutionLevel(width, height) <= level);
    }

    public static boolean isSupported(String mime, boolean hardware, int width, int height) {
        return isCodecSupported(mime, hardware, width, height);
    }

    public static int getMaxSupportedLevel() {
        initCapabilities();
        return maxAvcLevel;
    }

    public static int getMaxDefinitionLevel() {
        return getMaxSupportedLevel();
    }

    public static int getHwHevcLevel() {
        initCapabilities();
        return maxHevcLevel;
    }

    /** Dolby audio decoding: 1 when a Dolby (E-)AC-3 decoder is present. */
    public static int getDolbySupport() {
        try {
            MediaCodecList list = new MediaCodecList(MediaCodecList.REGULAR_CODECS);
            for (MediaCodecInfo info : list.getCodecInfos()) {
                for (String type : info.getSupportedTypes()) {
                    // Any decoder that takes audio/ac3 or audio/eac3 counts. The list is scanned
                    // again on each call rather than cached.
                    if (!info.isEncoder() && (type.equalsIgnoreCase("audio/ac3") || type.equalsIgnoreCase("audio/eac3"))) {
                        return 1;
                    }
                }
            }
        } catch (RuntimeException e) {
            // no codec list
        }
        return 0;
    }
}
