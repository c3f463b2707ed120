/*
 * Stores Serializable values with Java serialization, one file per key, in a named folder of the
 * app's cache dir. getInstance keeps one object per folder name, and every operation on it is
 * synchronized, so reads and writes to one folder are serialized within the process. Read or write
 * failures are logged and never thrown.
 */
package com.tencent.moka.mediaplayer.util;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/** Serializable values kept one file per key in a folder of the app's cache dir. */
public class DiskCache {

    /**
     * Keyed by name only, so the context of the first call for a name fixes the folder.
     */
    private static final Map<String, DiskCache> instances = new HashMap<>();

    private final File dir;

    private DiskCache(File dir) {
        this.dir = dir;
        // The result of mkdirs is not checked. If the folder is missing, put fails and logs the
        // exception.
        dir.mkdirs();
    }

    public static synchronized DiskCache getInstance(Context context, String name) {
        DiskCache cache = instances.get(name);
        if (cache == null) {
            cache = new DiskCache(new File(context.getCacheDir(), name));
            instances.put(name, cache);
        }
        return cache;
    }

    private File fileOf(String key) {
        // The key is made file-safe by replacing other characters with '_'. The hex hashCode
        // prefix keeps apart keys that sanitise alike, such as "a/b" and "a:b", which both become
        // "a_b".
        return new File(dir, Integer.toHexString(key.hashCode()) + "_" + key.replaceAll("[^A-Za-z0-9_.-]", "_"));
    }

    public synchronized void put(String key, Serializable value) {
        // Overwrites any earlier value for the key.
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(fileOf(key)))) {
            out.writeObject(value);
        } catch (Exception e) {
            Logger.logException("DiskCache", e);
        }
    }

    public synchronized Object get(String key) {
        File f = fileOf(key);
        // A null result means a missing file, a failed read or an unknown class. Callers cannot
        // tell these cases apart.
        if (!f.exists()) {
            return null;
        }
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(f))) {
            return in.readObject();
        } catch (Exception e) {
            Logger.logException("DiskCache", e);
            return null;
        }
    }

    public synchronized void remove(String key) {
        fileOf(key).delete();
    }

    public synchronized void clear() {
        // listFiles returns null when the folder is missing or unreadable, and then nothing is
        // removed.
        File[] files = dir.listFiles();
        if (files != null) {
            for (File f : files) {
                f.delete();
            }
        }
    }
}
