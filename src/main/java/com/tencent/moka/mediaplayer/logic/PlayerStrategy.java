package com.tencent.moka.mediaplayer.logic;

import android.content.Context;

import com.tencent.moka.mediaplayer.api.TVK_NetVideoInfo;
import com.tencent.moka.mediaplayer.api.TVK_PlayerVideoInfo;
import com.tencent.moka.mediaplayer.config.MediaPlayerConfig;

import java.util.ArrayList;

/**
 * The players to try for a play, in order (1 system, 2 self, 3 self in software). A composition
 * ("video_composition") or a forced software play needs the self player; a forced type
 * (extra param player_forcetype 1 or 2) is tried alone; a DRM video plays in the system player;
 * otherwise the configured vod_player leads and the other follows.
 */
public class PlayerStrategy {

    public static ArrayList<Integer> getPlayerTryList(Context context, TVK_PlayerVideoInfo info, String definition,
            int errorCode, boolean isDrm, TVK_NetVideoInfo netInfo, int flags) {
        ArrayList<Integer> list = new ArrayList<>();
        boolean self = PlayerUtils.isSelfPlayerAvailable(context);
        String playMode = info == null ? "" : info.getConfigValue("playmode", "");
        boolean software = info != null && "true".equals(info.getConfigValue("software_play", ""));
        int forced = info == null ? 0 : com.tencent.moka.mediaplayer.util.NumberParser.parseInt(info.getExtraParam("player_forcetype", "0"), 0);
        if ("video_composition".equalsIgnoreCase(playMode) || software) {
            if (self) {
                list.add(software ? 3 : 2);
                if (!software) {
                    list.add(3);
                }
            }
            return list;
        }
        if (forced == 1 || (forced == 2 && self)) {
            list.add(forced);
            return list;
        }
        if (isDrm || !self) {
            list.add(1);
            return list;
        }
        if ("system".equalsIgnoreCase(MediaPlayerConfig.PlayerConfig.vod_player)) {
            list.add(1);
            list.add(2);
        } else if ("self".equalsIgnoreCase(MediaPlayerConfig.PlayerConfig.vod_player)) {
            list.add(2);
            list.add(1);
        } else {
            list.add(1);
            list.add(2);
        }
        return list;
    }
}
