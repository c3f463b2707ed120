package com.tencent.tmassistantsdk.notification.util;

import android.content.Context;
import android.os.StatFs;

import com.tencent.tmassistantbase.util.ContextHolder;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * The SDK's files: its directories under the app's files and cache dirs, whole-file reads and
 * writes, and maps kept as "key=value" lines.
 */
public class FileUtils {
    /** files/tmassistant; the push record (push_config.txt) lives here. */
    public static String getRootDir() {
        return ensureDir(getContext().getFilesDir().getPath() + File.separator + "tmassistant", true);
    }

    /** Same directory as getRootDir, so the push record read before a request is the one kept. */
    public static String getPushDir() {
        return getRootDir();
    }

    public static String getManagerDir() {
        return ensureDir(getRootDir() + File.separator + "manager", true);
    }

    public static String getInternalDir() {
        return getContext().getCacheDir().getPath();
    }

    /** With a trailing separator; the internal cache dir when there is no external one. */
    public static String getExternalDir() {
        File dir = getContext().getExternalCacheDir();
        return (dir != null ? dir : getContext().getCacheDir()).getPath() + File.separator;
    }

    public static String ensureDir(String path, boolean create) {
        File dir = new File(path);
        if (create && !dir.exists()) {
            dir.mkdirs();
        }
        return path;
    }

    /** Free megabytes where the external cache lives. */
    public static long getFreeSpace() {
        StatFs stat = new StatFs(getExternalDir());
        return stat.getAvailableBytes() / (1024 * 1024);
    }

    public static long getFileSize(String path) {
        return path == null ? 0 : new File(path).length();
    }

    public static boolean deleteFile(String path) {
        return path != null && new File(path).delete();
    }

    public static byte[] readBytes(String path) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        return readFile(path, out) ? out.toByteArray() : null;
    }

    public static boolean readFile(String path, ByteArrayOutputStream out) {
        InputStream in = null;
        try {
            in = new FileInputStream(path);
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return true;
        } catch (IOException e) {
            return false;
        } finally {
            StreamUtils.closeQuietly(in);
        }
    }

    public static boolean writeFile(byte[] data, String path) {
        FileOutputStream out = null;
        try {
            new File(path).getParentFile().mkdirs();
            out = new FileOutputStream(path);
            out.write(data);
            return true;
        } catch (IOException e) {
            return false;
        } finally {
            StreamUtils.closeQuietly(out);
        }
    }

    public static Map<String, String> readMap(String path) {
        return loadMap(path, false);
    }

    /** The map kept in the file; when there is none, an empty map or null as emptyIfMissing says. */
    public static Map<String, String> loadMap(String path, boolean emptyIfMissing) {
        byte[] data = readBytes(path);
        if (data == null) {
            return emptyIfMissing ? new HashMap<String, String>() : null;
        }
        HashMap<String, String> map = new HashMap<>();
        for (String line : new String(data).split("\n")) {
            int eq = line.indexOf('=');
            if (eq > 0) {
                map.put(line.substring(0, eq), line.substring(eq + 1));
            }
        }
        return map;
    }

    public static boolean saveMap(Map<String, String> map, String path) {
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, String> entry : map.entrySet()) {
            text.append(entry.getKey()).append('=').append(entry.getValue()).append('\n');
        }
        return writeFile(text.toString().getBytes(), path);
    }

    private static Context getContext() {
        return ContextHolder.getInstance().getContext();
    }
}
