package com.tencent.moka.mediaplayer.wrapper;

/**
 * The player SDK's licence check of the app key given to MediaPlayerApi2.init. The key is
 * verified by the vendor's licence service, which can't be had here: like a licence server that
 * can't be reached, the check refuses, and playback and export report error 123/105.
 */
public class AuthChecker {

    public static boolean debugEnabled = false;

    public static boolean isAuthorized() {
        return false;
    }
}
