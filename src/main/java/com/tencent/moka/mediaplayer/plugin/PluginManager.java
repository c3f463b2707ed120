/*
 * Fans each player event out to every added plugin in turn. A plugin that throws an Exception is
 * logged and skipped, so the rest still get the event.
 */
package com.tencent.moka.mediaplayer.plugin;

import com.tencent.moka.mediaplayer.util.Logger;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Hands each player event to every plugin added; a plugin that throws doesn't stop the others. */
public class PluginManager {

    /**
     * Copy-on-write, so plugins may be added or removed during dispatch without breaking the loop
     * in progress.
     */
    private final List<IPlugin> plugins = new CopyOnWriteArrayList<>();

    public void addPlugin(IPlugin plugin) {
        // Null and duplicates are ignored, so each plugin gets each event once.
        if (plugin != null && !plugins.contains(plugin)) {
            plugins.add(plugin);
        }
    }

    public void removePlugin(IPlugin plugin) {
        plugins.remove(plugin);
    }

    public void onEvent(int what, int arg1, int arg2, String msg, Object obj) {
        for (IPlugin plugin : plugins) {
            try {
                plugin.onEvent(what, arg1, arg2, msg, obj);
            } catch (Exception e) {
                Logger.logException("PluginManager", e);
            }
        }
    }

    public void release() {
        plugins.clear();
    }
}
