package com.tencent.moka.mediaplayer.plugin;

import android.content.Context;

/**
 * Keeps the video's logos (watermarks) placed on the view as it is resized. The logos come with
 * the video info (event 201); their images come from the video info service, so with none of
 * them nothing is drawn.
 */
public class LogoPlugin implements PlayerEventListener {

    private final Context context;
    private Object logoInfo;
    private int videoWidth;
    private int videoHeight;

    public LogoPlugin(Context context) {
        this.context = context;
    }

    @Override
    public void onEvent(int what, int arg1, int arg2, String msg, Object obj) {
        if (what == 201) {
            logoInfo = obj;
        } else if (what == 3000) {
            videoWidth = arg1;
            videoHeight = arg2;
        } else if (what == 2002) {
            logoInfo = null;
        }
    }
}
