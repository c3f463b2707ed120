/*
 * Checks one CallbackList.startNotify pass. Listeners are called in the order they were added, a
 * listener added twice is kept and called once, and a listener removed by an earlier callback in
 * the same pass is not called.
 */
package com.tencent.qqlive.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CallbackListTest {

    interface Listener {
        void onEvent(String event);
    }

    @Test
    public void notifiesInOrderOnceEachAndHonoursRemovalDuringNotify() {
        final CallbackList<Listener> listeners = new CallbackList<Listener>();
        final List<String> calls = new ArrayList<String>();
        final Listener third = new Listener() {
            @Override
            public void onEvent(String event) {
                calls.add("third:" + event);
            }
        };
        Listener first = new Listener() {
            @Override
            public void onEvent(String event) {
                calls.add("first:" + event);
                // removes a listener that has not been called yet in this notify
                listeners.remove(third);
            }
        };
        Listener second = new Listener() {
            @Override
            public void onEvent(String event) {
                calls.add("second:" + event);
            }
        };
        listeners.add(first);
        listeners.add(second);
        // Adding first a second time adds no entry: it is called once and counted once in size().
        listeners.add(first);
        listeners.add(third);

        listeners.startNotify(new CallbackList.Notifier<Listener>() {
            @Override
            public void onNotify(Listener listener) {
                listener.onEvent("a");
            }
        });

        // third was removed by first before its turn, so it is skipped, while second, already
        // ahead of it, still runs.
        assertEquals(Arrays.asList("first:a", "second:a"), calls);
        // Two entries remain: first once despite the duplicate add, plus second, with third gone.
        assertEquals(2, listeners.size());
    }
}
