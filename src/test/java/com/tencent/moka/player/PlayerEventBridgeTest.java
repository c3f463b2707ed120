/*
 * Wires a PlayerEventBridge to a recording proxy of MediaPlayerApi and a fresh event bus, then
 * posts ControllerHolder events built from feed items. It checks which open method the bridge
 * called and what it passed. An online feed item must reach openMediaPlayer with a video info that
 * carries the vid and report key. A publishing item at step 3 must reach openUrl with the cached
 * file path for the same vid.
 */
package com.tencent.moka.player;

import static org.junit.Assert.assertEquals;

import com.tencent.moka.mediaplayer.api.MediaPlayerApi;
import com.tencent.moka.mediaplayer.api.TVK_PlayerVideoInfo;
import com.tencent.moka.player.events.ControllerHolder;
import com.tencent.moka.protocol.jce.Action;
import com.tencent.moka.protocol.jce.LHFeedDetail;
import com.tencent.moka.protocol.jce.LHMediaInfo;
import com.tencent.moka.protocol.jce.LHMedias;
import com.tencent.moka.protocol.jce.ONALHFeedItem;
import com.tencent.moka.protocol.jce.ONALHFeedPublishingItem;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

/** The bridge opens a cached local video by its file and an online one by its vid, with the feed's report key. */
@RunWith(RobolectricTestRunner.class)
public class PlayerEventBridgeTest {

    /**
     * One media with id v1 and report key feed_v1; the assertions read both of these back.
     */
    private static LHFeedDetail feed() {
        LHMediaInfo media = new LHMediaInfo();
        media.id = "v1";
        LHFeedDetail detail = new LHFeedDetail();
        detail.medias = new LHMedias();
        detail.medias.vidInfos = new ArrayList<>();
        detail.medias.vidInfos.add(media);
        detail.action = new Action();
        detail.action.reportKey = "feed_v1";
        return detail;
    }

    @Test
    public void aCachedVideoOpensItsFileAndAnOnlineOneItsVid() {
        List<Object[]> opens = new ArrayList<>();
        // The media engine's side, recording what the bridge opens (the real engine refuses every open by licence).
        MediaPlayerApi engine = (MediaPlayerApi) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[]{MediaPlayerApi.class}, (proxy, method, args) -> {
                    if (method.getName().startsWith("open")) {
                        // Records the method name and the argument that carries the target: index
                        // 1 for openUrl, index 2 for every other open method.
                        opens.add(new Object[]{method.getName(), args[method.getName().equals("openUrl") ? 1 : 2]});
                    }
                    Class<?> type = method.getReturnType();
                    // A proxy that returns null for a primitive return type makes the call throw,
                    // so only object and void methods get null here.
                    if (!type.isPrimitive() || type == void.class) {
                        return null;
                    }
                    // Primitive results are zero-like (false, 0L or int 0) so the bridge's calls
                    // return normally.
                    return type == boolean.class ? (Object) false : type == long.class ? (Object) 0L : (Object) 0;
                });
        EventBus bus = PlayerUtils.createEventBus();
        // The test relies on the bridge acting on bus posts once it is constructed, so no other
        // wiring is needed.
        new PlayerEventBridge(engine, bus, new PlayerStateImpl(null));

        ONALHFeedItem online = new ONALHFeedItem();
        online.feed = feed();
        bus.post(new ControllerHolder(VideoInfoFactory.convert(online)));
        // The opens list is read straight after the post, with no waiting.
        assertEquals("openMediaPlayer", opens.get(0)[0]);
        TVK_PlayerVideoInfo info = (TVK_PlayerVideoInfo) opens.get(0)[1];
        assertEquals("v1", info.getVid());
        assertEquals("feed_v1", info.getReportParams().get("reportKey"));

        // A feed being published whose video is cached (step 3) plays the cached file.
        bus.post(new ControllerHolder(VideoInfoFactory.convert(new ONALHFeedPublishingItem(feed(), 3, 0))));
        // The second post is the second recorded open, and this time it goes through openUrl.
        assertEquals("openUrl", opens.get(1)[0]);
        assertEquals(com.tencent.moka.action.VideoCacheManager.getVideoFilePath("v1"), opens.get(1)[1]);
    }
}
