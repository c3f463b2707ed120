package com.tencent.moka.mediaplayer.live;

import com.tencent.moka.mediaplayer.api.TVK_UserInfo;

import java.util.Map;

/** Asks the live info service for a program's streams. */
public interface LivePlayer {

    interface LivePlayerListener {
        void onLiveProgInfoSuccess(int contentType, LiveProgInfo progInfo);

        void onLiveProgInfoFailure(int contentType, LiveProgInfo progInfo);
    }

    void setListener(LivePlayerListener listener);

    /** The id of the request; its answer goes to the listener. */
    int requestPlay(TVK_UserInfo userInfo, String programId, String definition, int format, int streamType, Map<String, String> extra);

    int requestLiveInfo(TVK_UserInfo userInfo, String programId, String definition, int format, int streamType, String cid);

    void stopPlay(int requestId);
}
