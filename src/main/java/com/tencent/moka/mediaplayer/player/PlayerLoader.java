package com.tencent.moka.mediaplayer.player;

public class PlayerLoader {}
