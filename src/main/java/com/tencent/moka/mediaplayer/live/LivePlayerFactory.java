/*
 * Builds a LivePlayer that contacts nothing. Each request takes an id from a counter shared by all
 * players, queues a task on the shared executor and returns the id at once. When the task runs, it
 * reports failure to whichever listener is set at that moment, unless stopPlay got that id first.
 */
package com.tencent.moka.mediaplayer.live;

import android.content.Context;

import com.tencent.moka.mediaplayer.api.TVK_UserInfo;
import com.tencent.moka.mediaplayer.util.ExecutorHolder;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Makes the live player. Live programs are described by the vendor's live info service, which
 * can't be reached here: every request fails (error type 10001, no network answer), after its id
 * is returned.
 */
public class LivePlayerFactory {

    /**
     * Static, so ids are unique across all players made in the process; the first is 1.
     */
    private static final AtomicInteger nextId = new AtomicInteger(1);

    public static LivePlayer create(Context context) {
        return new LivePlayer() {
            // Volatile so the executor thread sees a listener set on another thread.
            private volatile LivePlayerListener listener;
            private final Set<Integer> stopped = ConcurrentHashMap.newKeySet();

            @Override
            public void setListener(LivePlayerListener listener) {
                this.listener = listener;
            }

            @Override
            public int requestPlay(TVK_UserInfo userInfo, String programId, String definition, int format, int streamType, Map<String, String> extra) {
                final int id = nextId.getAndIncrement();
                ExecutorHolder.executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        LivePlayerListener l = listener;
                        // stopPlay only suppresses a report whose task hasn't run yet; stopped ids
                        // are kept for the life of the player.
                        if (l != null && !stopped.contains(id)) {
                            l.onLiveProgInfoFailure(0, new LiveProgInfo(-1, 10001));
                        }
                    }
                });
                return id;
            }

            @Override
            public int requestLiveInfo(TVK_UserInfo userInfo, String programId, String definition, int format, int streamType, String cid) {
                // cid is not passed on; the request behaves exactly like requestPlay.
                return requestPlay(userInfo, programId, definition, format, streamType, null);
            }

            @Override
            public void stopPlay(int requestId) {
                stopped.add(requestId);
            }
        };
    }
}
