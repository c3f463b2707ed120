package com.tencent.moka.mediaplayer.core;

public class PlayerInit {}
