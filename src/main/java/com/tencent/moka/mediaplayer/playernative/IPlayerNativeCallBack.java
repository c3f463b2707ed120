package com.tencent.moka.mediaplayer.playernative;

public interface IPlayerNativeCallBack {}
