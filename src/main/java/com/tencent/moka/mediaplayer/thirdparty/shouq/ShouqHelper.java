package com.tencent.moka.mediaplayer.thirdparty.shouq;

public class ShouqHelper {}
