package com.tencent.moka.mediaplayer.logic;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;

import com.tencent.moka.mediaplayer.api.TVK_PlayerVideoInfo;
import com.tencent.moka.mediaplayer.config.MediaPlayerConfig;
import com.tencent.moka.mediaplayer.live.LiveProgInfo;
import com.tencent.moka.mediaplayer.player.PlayerLoader;
import com.tencent.moka.mediaplayer.vodcgi.VideoInfo;

import java.util.ArrayList;

/**
 * The player's fixed facts and choices: its version and platform, which players and decoders to
 * try, and the stream format of a video. Player types: 1 the system player, 2 the self player,
 * 3 the self player decoding in software. Decoder types: 1 software, 4 MediaCodec.
 * Formats: 1 live FLV, 2 live HLS, 5 HLS, 6 whole MP4, 7 5-minute MP4s, 8 20-minute MP4s.
 */
public class PlayerUtils {

    public static boolean isPreviewMode = false;
    public static boolean isVuserLogin = false;
    public static boolean useNewLogin = false;
    public static boolean useHighErrorBase = false;
    public static boolean errorCodePrefixFlag = false;
    public static boolean notifyUrlEnabled = false;
    public static boolean preloadPlayerOnMidAd = false;
    public static boolean skipAdCheck = false;
    public static String systemPlayerReason = "";

    private static final String PLAYER_VERSION = "1.0.0";
    private static final String PLATFORM = "10303";

    public static String getPlayerVersion() {
        return PLAYER_VERSION;
    }

    public static String getPlatform() {
        return PLATFORM;
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getPlayerChannelId() {
        return PLATFORM;
    }

    public static String getBiz() {
        return "moka";
    }

    public static String getSdtfrom() {
        return PLATFORM;
    }

    public static String getConfigId() {
        return "";
    }

    /** The suffix of session, flow and report ids: the time in ms. */
    public static String getSessionSuffix() {
        return String.valueOf(System.currentTimeMillis());
    }

    public static String getFlowIdSuffix() {
        return getSessionSuffix();
    }

    public static String getTimestamp() {
        return getSessionSuffix();
    }

    public static String getUniqueId() {
        return getSessionSuffix();
    }

    /** The definition to request: def, else the forced one, else hd. */
    public static String resolveVid(Context context, TVK_PlayerVideoInfo info, String def) {
        if (!TextUtils.isEmpty(def)) {
            return def;
        }
        if (!TextUtils.isEmpty(MediaPlayerConfig.PlayerConfig.force_definition)) {
            return MediaPlayerConfig.PlayerConfig.force_definition;
        }
        return "hd";
    }

    public static boolean isSelfPlayerAvailable(Context context) {
        return PlayerLoader.preload();
    }

    public static boolean isSelfPlayerPreferred() {
        return !"system".equalsIgnoreCase(MediaPlayerConfig.PlayerConfig.vod_player);
    }

    public static boolean isCaptureSupported(Context context) {
        return isSelfPlayerAvailable(context);
    }

    public static boolean isSupported(Context context) {
        return isSelfPlayerAvailable(context);
    }

    public static boolean canPreloadVideo(Context context) {
        return isSelfPlayerAvailable(context);
    }

    /** The player to start with for a vid. */
    public static int getPlayerType(Context context, TVK_PlayerVideoInfo info, String def) {
        return isSelfPlayerAvailable(context) && isSelfPlayerPreferred() ? 2 : 1;
    }

    /** The players the transcoder tries, in order. */
    public static ArrayList<Integer> getPlayerTryList(Context context) {
        ArrayList<Integer> list = new ArrayList<>();
        if (isSelfPlayerAvailable(context)) {
            list.add(2);
            list.add(3);
        }
        return list;
    }

    /** The decoders the self player tries, in order: MediaCodec from Android 4.3, then software. */
    public static ArrayList<Integer> getDecoderTryList(Context context) {
        ArrayList<Integer> list = new ArrayList<>();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            list.add(4);
        }
        list.add(1);
        return list;
    }

    /** Whether an error of player type playerType may be retried with another player. */
    public static boolean isErrorSwitchable(int playerType, int errorCode) {
        return errorCode != 0;
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("mediaplayer", Context.MODE_PRIVATE);
    }

    /** How many more opens start with the software decoder after a hardware decoder failed. */
    public static int getFallbackCount(Context context) {
        return prefs(context).getInt("decoder_fallback_count", 0);
    }

    public static void setFallbackCount(Context context, int count) {
        prefs(context).edit().putInt("decoder_fallback_count", count).apply();
    }

    /** The format of a video info's streams. */
    public static int getFormat(VideoInfo info) {
        if (info == null) {
            return 0;
        }
        switch (info.getDownloadType()) {
            case 1:
                return 6;
            case 3:
                return 5;
            case 4:
                return 7;
            case 5:
                return 8;
            default:
                return 0;
        }
    }

    public static int getStreamFormat(VideoInfo info) {
        return getFormat(info);
    }

    public static int getVideoFormat(VideoInfo info) {
        return getFormat(info);
    }

    /** The live format of a program: its stream type, 1 FLV or 2 HLS. */
    public static int getLiveFormat(LiveProgInfo info) {
        return info == null ? 0 : info.getStreamType();
    }

    /** The live stream to request: the asked one, else HLS. */
    public static int getLiveFormat(Context context, TVK_PlayerVideoInfo info) {
        return info != null && info.getStreamType() > 0 ? info.getStreamType() : 2;
    }

    /** The on-demand download type to request: the asked one, else a whole MP4 over HTTP. */
    public static int getVodFormat(Context context, TVK_PlayerVideoInfo info, String def) {
        return info != null && info.getDownloadType() > 0 ? info.getDownloadType() : 1;
    }

    /** The audio format to request: 1 AAC after a switch to AAC, else 0 the default. */
    public static int getAudioFormat(Context context, boolean aacSwitch) {
        return aacSwitch ? 1 : 0;
    }
}
