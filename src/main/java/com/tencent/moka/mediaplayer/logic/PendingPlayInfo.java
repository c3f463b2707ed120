package com.tencent.moka.mediaplayer.logic;

/** An open waiting until the current one is torn down. */
public class PendingPlayInfo {
}
