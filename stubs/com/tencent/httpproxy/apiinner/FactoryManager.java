package com.tencent.httpproxy.apiinner;

import com.tencent.moka.mediaplayer.vodcgi.VodCgiClient;

/**
 * Stand-in for the video download proxy SDK (com.tencent.httpproxy, a closed jar with a native
 * service). The service can't run here: its play manager is the app's own one without the proxy
 * (VodCgiClient, which only asks for video info and has no offline records), and offline files
 * are read as they lie on disk.
 */
public class FactoryManager {

    private static final EncryptFileIO fileIO = new EncryptFileIO();

    private static final IPlayManager playManager = new VodCgiClient();

    public static IPlayManager getPlayManager() {
        return playManager;
    }

    public static EncryptFileIO getEncryptFileIO() {
        return fileIO;
    }
}
