/*
 * Stores the push and caller configuration blobs in a settings table and decodes them when read.
 * One lazily built instance opens the table with the held application context and, on
 * construction, hands its in-memory map to the table's loadAll. Writers store raw serialized bytes
 * under fixed keys. The getters query the table and parse those bytes into their structures,
 * returning null when nothing usable is stored.
 */
package com.tencent.tmassistantsdk.notification.cache;

import com.tencent.tmassistantbase.common.ProtocolHelper;
import com.tencent.tmassistantbase.db.table.SettingTable;
import com.tencent.tmassistantbase.util.ContextHolder;
import com.tencent.tmassistantsdk.notification.protocol.jce.ActiveProcessConfig;
import com.tencent.tmassistantsdk.notification.protocol.jce.PushConfig;

import java.util.concurrent.ConcurrentHashMap;

public class PushConfigCache {
    private static volatile PushConfigCache instance;
    private SettingTable storage;
    private ConcurrentHashMap memoryCache = new ConcurrentHashMap();

    private PushConfigCache() {
        this.storage = new SettingTable(ContextHolder.getInstance().getContext());
        init();
    }

    /**
     * The class lock around the null check means concurrent first callers all receive the same
     * single instance.
     */
    public static synchronized PushConfigCache getInstance() {
        PushConfigCache pushConfigCache;
        synchronized (PushConfigCache.class) {
            if (instance == null) {
                instance = new PushConfigCache();
            }
            pushConfigCache = instance;
        }
        return pushConfigCache;
    }

    public void init() {
        this.storage.loadAll(this.memoryCache);
    }

    public void save(String key, byte[] data) {
        // Insert the entry when no existing one was updated
        if (!this.storage.update("", key, "", data)) {
            storage.insert("", key, "", data);
        }
    }

    public byte[] load(String key) {
        return this.storage.query("", key);
    }

    public void savePushConfig(byte[] data) {
        save("push_config", data);
    }

    public PushConfig getPushConfig() {
        byte[] data = load("push_config");
        // Null or zero-length data returns null without parsing, so a never-saved config and an
        // empty one look the same to callers.
        return data != null && data.length > 0 ? (PushConfig) ProtocolHelper.bytesToStruct(data, PushConfig.class) : null;
    }

    public void saveCallerConfig(byte[] data) {
        save("caller_config", data);
    }

    public ActiveProcessConfig getCallerConfig() {
        byte[] data = load("caller_config");
        return data != null && data.length > 0 ? (ActiveProcessConfig) ProtocolHelper.bytesToStruct(data, ActiveProcessConfig.class) : null;
    }
}
