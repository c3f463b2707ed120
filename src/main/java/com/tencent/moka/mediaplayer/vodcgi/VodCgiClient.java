package com.tencent.moka.mediaplayer.vodcgi;

public class VodCgiClient {}
