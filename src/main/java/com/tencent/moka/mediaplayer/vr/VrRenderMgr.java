package com.tencent.moka.mediaplayer.vr;

import android.content.Context;

import com.tencent.moka.mediaplayer.renderview.SoftwareRenderMgr;

/**
 * The renderer for 360° video: it keeps the chosen view pattern; the panorama projection needs a
 * GL renderer that isn't part of this app, so frames are drawn flat like SoftwareRenderMgr.
 */
public class VrRenderMgr extends SoftwareRenderMgr {

    private int viewPattern;

    public VrRenderMgr(Context context, Object surface, int width, int height) {
        super(surface, width, height);
    }

    @Override
    public void setVrViewPattern(int pattern) {
        viewPattern = pattern;
    }
}
