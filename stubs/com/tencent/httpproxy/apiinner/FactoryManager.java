package com.tencent.httpproxy.apiinner;

/**
 * Stand-in for the video download proxy SDK (com.tencent.httpproxy, a closed jar with a native
 * service). The service can't run here, so there is no play manager, and offline files are read
 * as they lie on disk.
 */
public class FactoryManager {

    private static final EncryptFileIO fileIO = new EncryptFileIO();

    public static IPlayManager getPlayManager() {
        return null;
    }

    public static EncryptFileIO getEncryptFileIO() {
        return fileIO;
    }
}
