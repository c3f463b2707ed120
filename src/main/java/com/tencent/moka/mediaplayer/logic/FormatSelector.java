package com.tencent.moka.mediaplayer.logic;

import android.content.Context;

import com.tencent.moka.mediaplayer.api.TVK_PlayerVideoInfo;

/** The formats a request asks for: those of PlayerUtils. */
public class FormatSelector {

    public static int getLiveFormat(Context context, TVK_PlayerVideoInfo info) {
        return PlayerUtils.getLiveFormat(context, info);
    }

    /** The live stream type: 1 with AAC audio after a switch to AAC, else 0. */
    public static int getLiveStreamType(Context context, boolean aacSwitch) {
        return PlayerUtils.getAudioFormat(context, aacSwitch);
    }

    public static int getVodFormat(Context context, TVK_PlayerVideoInfo info, String definition) {
        return PlayerUtils.getVodFormat(context, info, definition);
    }
}
