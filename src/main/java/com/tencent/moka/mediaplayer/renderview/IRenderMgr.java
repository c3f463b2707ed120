package com.tencent.moka.mediaplayer.renderview;

public interface IRenderMgr {}
