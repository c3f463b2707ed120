/*
 * Turns feed items into Player objects through a converter looked up by the item's exact runtime
 * class. Two converters are put in a static map when the class loads. Each takes the first media
 * of the feed, copies its id and picture, picks online or local type, and copies the report key
 * and params from the feed action when present. A null result means an unregistered class or an
 * item with no media.
 */
package com.tencent.moka.player;

import android.support.v4.util.ArrayMap;

import com.tencent.moka.action.VideoCacheManager;
import com.tencent.moka.helper.FeedNavigator;
import com.tencent.moka.protocol.jce.Action;
import com.tencent.moka.protocol.jce.LHMediaInfo;
import com.tencent.moka.protocol.jce.ONALHFeedItem;
import com.tencent.moka.protocol.jce.ONALHFeedPublishingItem;

import java.util.Map;

public class VideoInfoFactory {

    private interface Converter {
        Player convert(Object object);
    }

    private static Map<Class, Converter> converters;

    static {
        // Capacity 2 matches the two converters added below.
        converters = new ArrayMap<>(2);
        converters.put(ONALHFeedItem.class, new Converter() {
            @Override
            public Player convert(Object object) {
                Player player = null;
                final ONALHFeedItem item = (ONALHFeedItem) object;
                final LHMediaInfo mediaInfo = FeedNavigator.getFirstMediaOf(item);
                if (mediaInfo != null) {
                    VideoInfoBuilder b = Player.builder()
                        .withId(mediaInfo.id)
                        .withPic(mediaInfo.pic)
                        .withType(VideoType.OnLine.getCode());
                    Action action = item.feed.action;
                    if (action != null) {
                        b.withReportKey(action.reportKey);
                        b.withReportParams(action.reportParams);
                    }
                    player = b.build();
                }
                return player;
            }
        });
        converters.put(ONALHFeedPublishingItem.class, new Converter() {
            @Override
            public Player convert(Object object) {
                Player player = null;
                final ONALHFeedPublishingItem item = (ONALHFeedPublishingItem) object;
                final LHMediaInfo mediaInfo = FeedNavigator.getFirstMedia(item.feed != null ? item.feed.medias : null);
                if (mediaInfo != null) {
                    VideoInfoBuilder b = Player.builder()
                        .withId(mediaInfo.id);
                    b.withPic(mediaInfo.pic);
                    // Step 3 selects the local type and the cached file path for this media id;
                    // any other step is treated as online. A non-blank local path makes
                    // startPlayback open the file instead of the vid.
                    if (item.step == 3) {
                        b.withType(VideoType.LocalVideo.getCode());
                        b.withLocalPath(VideoCacheManager.getVideoFilePath(mediaInfo.id));
                    } else {
                        b.withType(VideoType.OnLine.getCode());
                    }
                    Action action = item.feed.action;
                    if (action != null) {
                        b.withReportKey(action.reportKey);
                        b.withReportParams(action.reportParams);
                    }
                    player = b.build();
                }
                return player;
            }
        });
    }

    public static Player convert(Object object) {
        // object must be non-null; getClass gives the exact class, so a subclass of a registered
        // type finds no converter and returns null.
        final Converter converter = converters.get(object.getClass());
        return converter == null ? null : converter.convert(object);
    }

}
