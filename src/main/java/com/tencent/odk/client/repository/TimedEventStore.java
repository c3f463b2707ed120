package com.tencent.odk.client.repository;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Start times of the begun events with plain arguments that await their end, by event id;
 * past the parallel limit the oldest is forgotten.
 */
public class TimedEventStore {
    private static int maxParallelEvents = 1024;
    private static final Map<String, Long> begun = new LinkedHashMap<String, Long>() {
        @Override
        protected boolean removeEldestEntry(Map.Entry<String, Long> eldest) {
            return size() > maxParallelEvents;
        }
    };

    public static synchronized void setMaxParallelEvents(int max) {
        maxParallelEvents = max;
    }

    public static synchronized void begin(String eventId, long time) {
        begun.put(eventId, time);
    }

    /** The start time of the event, or null when it was not begun. */
    public static synchronized Long end(String eventId) {
        return begun.remove(eventId);
    }
}
