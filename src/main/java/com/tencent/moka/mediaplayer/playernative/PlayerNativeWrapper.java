package com.tencent.moka.mediaplayer.playernative;

public class PlayerNativeWrapper {}
