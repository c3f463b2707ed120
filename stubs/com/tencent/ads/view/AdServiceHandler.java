package com.tencent.ads.view;

/** Stand-in for the closed ad SDK (com.tencent.ads): the app's services an ad may use. */
public interface AdServiceHandler {
}
