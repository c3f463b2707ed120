/*
 * Lazily obtains the PlayManager implementation by reflection: it loads the named
 * FactoryProxyManager class, invokes its getPlayManager method and caches the result in a static
 * field. A failed lookup is logged and yields null.
 */
package com.tencent.moka.mediaplayer.proxy;

import com.tencent.moka.mediaplayer.util.Logger;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * 此类用于createproxy
 * 通过反射加载proxy的实现
 */
public class PlayManagerFactory {
    private static final String VKPLAYER_MODULE = "VideoProxyFactory";
    /**
     * Stays null after a failed lookup, so each later getPlayManager call retries the reflection.
     */
    private static PlayManager playManager = null;

    public static PlayManager getPlayManager() {
        if (playManager != null) {
            return playManager;
        }
        try {
            Class<?> clazz = Class.forName("com.tencent.qqvideo.proxy.uniform.api.FactoryProxyManager");
            Method method = clazz.getMethod("getPlayManager");
            // A null result reaches CacheManager, whose calls on it then throw
            // NullPointerException inside their try blocks, where the exception is caught.
            playManager = (PlayManager) method.invoke(clazz);
        } catch (IllegalAccessException e) {
            Logger.log(VKPLAYER_MODULE, 0, 10, "MediaPlayerMgr", "createVideoProxy failed: " + e.toString());
        } catch (IllegalArgumentException e) {
            Logger.log(VKPLAYER_MODULE, 0, 10, "MediaPlayerMgr", "createVideoProxy failed: " + e.toString());
        } catch (InvocationTargetException e) {
            Logger.log(VKPLAYER_MODULE, 0, 10, "MediaPlayerMgr", "createVideoProxy failed: " + e.toString());
        } catch (NoSuchMethodException e) {
            Logger.log(VKPLAYER_MODULE, 0, 10, "MediaPlayerMgr", "createVideoProxy failed: " + e.toString());
        } catch (ClassNotFoundException e) {
            Logger.log(VKPLAYER_MODULE, 0, 10, "MediaPlayerMgr", "createVideoProxy failed: " + e.toString());
        }
        return playManager;
    }

}
