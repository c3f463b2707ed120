package com.tencent.moka.mediaplayer.vr;

public class VrRenderMgr {}
