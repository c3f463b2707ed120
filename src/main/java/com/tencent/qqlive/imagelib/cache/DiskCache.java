package com.tencent.qqlive.imagelib.cache;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.tencent.qqlive.imagelib.util.BitmapUtil;
import com.tencent.qqlive.imagelib.util.FileUtil;
import com.tencent.qqlive.logger.Logger;
import com.tencent.qqlive.utils.NetworkState;
import com.tencent.qqlive.utils.StringUtils;
import com.tencent.qqlive.utils.ThreadManager;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.zip.GZIPInputStream;

/**
 * Description:managing disk cache，save cache file .
 *
 */
public class DiskCache extends CacheBase {
    private static final String TAG = DiskCache.class.getSimpleName();
    /**
     * Set by the first scheduleCleanup call and never cleared, so trimming of image/ happens at
     * most once per process.
     */
    private static boolean cleanupScheduled = false;

    /**
     * Matched with endsWith against extensions and file paths; a cache file whose name ends with
     * none of these is never decoded.
     */
    private static List<String> SUPPORTED_SUFFIXES = Arrays.asList(".jpeg", ".png", "webp", ".gif");
    /**
     * Holds the download keys, after any permanent prefix is removed, that are being fetched, so a
     * second request for the same key returns null instead of starting a second download.
     */
    private static ArrayList<String> downloadingKeys = new ArrayList<String>();
    // 1到5个线程，空闲2秒后回收，线程栈为512K
    private static ThreadPoolExecutor EXECUTOR = new ThreadPoolExecutor(1, 5, 2, TimeUnit.SECONDS,
            new LinkedBlockingQueue<Runnable>(Integer.MAX_VALUE), new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            return new Thread(null, r, "simple-image-thread",
                    512 * 1024);
        }
    });

    private DiskCache() {
        // Lets the single core thread also exit after the 2 second idle time, so an idle cache
        // holds no threads.
        EXECUTOR.allowCoreThreadTimeOut(true);
    }

    public static DiskCache getInstance() {
        // The holder class is loaded, and the instance built, only on the first call.
        return SingletonHolder.INSTANCE;
    }


    private static boolean isPermanentKey(String fileKey) {
        return fileKey.startsWith("txpermanent://");
    }

    private static boolean isTemporaryKey(String fileKey) {
        return !isPermanentKey(fileKey);
    }

    private static boolean hasImageSuffix(String fileKey) {
        // Empty or null input is rejected before the loop, so the null check inside it is never
        // the deciding test.
        if (!StringUtils.isEmpty(fileKey)) {
            for (String suffix : SUPPORTED_SUFFIXES) {
                if (fileKey != null && fileKey.endsWith(suffix)) {
                    return true;
                }
            }
        }
        return false;
    }


    public Bitmap loadBitmap(final String url, final LoadListener loadListener){
        Bitmap bitmap=null;

        // A cache hit is decoded on the caller's thread and reported before this method returns; a
        // miss returns null and reports later from a pool thread.
        bitmap = readBitmapFromCache(url);
        if (bitmap != null) {
            notifySuccess(loadListener, new ImageResult(bitmap,url));
        }else{
            loadBitmapAsync(loadListener,url);
        }

        return bitmap;
    }

    /**
     * The listener is always called from a pool thread, never the caller's, with a failure if the
     * file could not be fetched or decoded.
     */
    public void loadBitmapAsync(final LoadListener loadListener,final String key) {
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {

                Bitmap b = loadDecodedFile(key);
                if (b == null) {
                    notifyFailure(loadListener,key);
                } else {
                    notifySuccess(loadListener,new ImageResult(b,key));
                }

            }
        });
    }

    /**
     * 只能从同步方式获取已经缓存的图片信息，不会网络加载。
     */
    public static Bitmap readBitmapFromCache(final String fileKey) {
        Bitmap bitmap = null;

        // Only reads of temporary keys trigger trimming, because trimming only ever scans image/.
        if (!cleanupScheduled && isTemporaryKey(fileKey)) {
            scheduleCleanup("image/");
        }
        File f = getCacheFile(fileKey);
        if (f != null && f.exists()) {
            // delete the file that's length is 0.
            if (f.length() <= 0) {
                if (!f.delete()) {
                    Logger.debug(TAG, "delete file " + f.getPath() + " failed");
                }
                return bitmap;
            }

            // Touching the file on each hit keeps recently used images out of the oldest half that
            // trimOldestFiles deletes.
            if (!f.setLastModified(System.currentTimeMillis())) {
                Logger.debug(TAG, "update modification info of " + f.getPath() + " failed");
            }
            bitmap = decodeBitmap(f.toString());
        }
        return bitmap;
    }


    /**
     * read the bitmap of the file.if not download it.
     * 此方法会调用网络获取。
     */
    private static Bitmap loadDecodedFile(String url) {
        Bitmap bitmap = null;
        File file = getOrDownloadFile(url);
        if (file != null) {
            bitmap = decodeBitmap(file.toString());
        }
        return bitmap;
    }

    /**
     * check if bitmap in disk cache. if not ,try to download it.
     *
     * @param url image's url
     * @return cache file
     */
    public static File getOrDownloadFile(final String url) {
        if (TextUtils.isEmpty(url) || isNotRemoteUrl(url)) {
            return null;
        }

        File file = getCacheFile(url);

        if (file == null) {
            return null;
        } else if (file.exists()) {
            return file;
        }

        String subDir = getSubDir(url);
        ensureDir(subDir);
        // Downloads write to a .tmp sibling first, and a leftover one from an earlier attempt is
        // deleted so the new download starts from an empty file.
        File tmp = new File(file.getPath() + ".tmp");
        if (tmp.exists()) {
            if (!tmp.delete()) {
                Logger.debug(TAG, "delete file " + tmp.getPath() + " failed");
            }
        }

        String key = getFileKey(url);
        // Check and add are two separate steps on a plain list, and the key is removed once
        // downloadOrExtract returns.
        if (!downloadingKeys.contains(key)) {
            downloadingKeys.add(key);
            file = downloadOrExtract(key, file, tmp);
            downloadingKeys.remove(key);
            return file;
        } else {
            return null;
        }
    }

    private static File downloadOrExtract(String key, File file, File tmp) {
        if (key.startsWith("file://")) {
            return extractVideoThumbnail(key, file);
        }
        return downloadImage(key, file, tmp);
    }

    private static File extractVideoThumbnail(String key, File file) {
        Bitmap thumbnail = ThumbnailUtils.createVideoThumbnail(
                extractUrl(key), MediaStore.Images.Thumbnails.MINI_KIND);
        FileUtil.saveBitmap(thumbnail, file.getAbsolutePath(), 100);

        return file;
    }

    private static File downloadImage(String key, File file, File tmp) {
        // Returns null without touching the tmp file when no network is reported, so the caller
        // notifies failure.
        if (!NetworkState.isNetworkAvailable()) {
            return null;
        }
        URL url;
        HttpURLConnection conn = null;
        BufferedInputStream in = null;
        BufferedOutputStream out = null;
        try {
            url = new URL(key);
            conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("GET");
            // Gzip is requested, and the body is unwrapped only when the server answers with
            // Content-Encoding gzip, so the cache file holds plain image bytes.
            conn.setRequestProperty("Accept-Encoding", "gzip");
            conn.setConnectTimeout(8 * 1000);
            conn.setReadTimeout(8 * 1000);

            if ("gzip".equals(conn.getContentEncoding())) {
                in = new BufferedInputStream(new GZIPInputStream(conn.getInputStream()));
            } else {
                in = new BufferedInputStream(conn.getInputStream());
            }
            out = new BufferedOutputStream(new FileOutputStream(tmp));
            byte[] buf = new byte[8192];
            int next;
            while ((next = in.read(buf)) != -1) {
                out.write(buf, 0, next);
            }
            out.flush();
            // The rename makes the full image appear under its cache name in one step, so readers
            // never decode a partial download.
            if (!tmp.renameTo(file)) {
                Logger.debug(TAG, "rename file " + tmp.getPath() + " failed");
            }
        } catch (Exception e) {
            Logger.error(TAG, e.getMessage() + "download image error" );
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    // ignore
                }
            }
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    // ignore
                }
            }
            if (conn != null) {
                conn.disconnect();
            }
        }
        return file;
    }

    private static String getSubDir(String fileKey) {
        String subDir;
        if (isPermanentKey(fileKey)) {
            int start = "txpermanent://".length();
            int end = fileKey.indexOf("@");
            subDir = fileKey.substring(start, end);
        } else {
            subDir = "image/";
        }

        return subDir;
    }

    private static String getFileKey(String url) {
        if (url.startsWith("txpermanent://")) {
            int start = url.indexOf("@") + 1;
            return url.substring(start);
        }
        return url;
    }

    private static File getCacheFile(String key) {
        File cacheFile = null;
        if (!TextUtils.isEmpty(key)) {
            String subDir = getSubDir(key);
            String fileName = buildFileName(key);
            String dir = getCacheDir(subDir);
            if (dir != null) {
                cacheFile = new File(dir + "/" + fileName);
            }
        }

        return cacheFile;
    }

    private static String buildFileName(String fileKey) {
        int fileKeyLength = fileKey.length();
        StringBuffer sb = new StringBuffer();
        for (int i = fileKeyLength - 1; i >= 0; i--) {
            char c;
            c = fileKey.charAt(i);
            if (Character.isLetterOrDigit(c)) {
                sb.append(c);
                if (sb.length() >= 5) {
                    break;
                }
            }
        }
        String ext = hasImageSuffix(FileUtil.getFileExtension(fileKey)) ? FileUtil
                .getFileExtension(fileKey) : ".png";
        // Appending key characters to the hash makes two keys sharing a hashCode less likely to
        // collide on one file.
        return String.valueOf(fileKey.hashCode()) + sb.toString() + ext;
    }

    private static String getCacheDir(String subDir) {
        return FileUtil.getStoragePath() + subDir;
    }

    /**
     * make sure the directory is exist. if not create it.
     *
     * @param subDir path of cache dir
     */
    private static void ensureDir(String subDir) {
        try {
            String dir = getCacheDir(subDir);
            if (dir == null) {
                return;
            }
            File f = new File(dir);
            // mkdirs also creates missing parents; a failure is only logged, and the later write
            // then fails inside downloadImage's error handling.
            if (!f.exists()) {
                if (!f.mkdirs()) {
                    Logger.debug(TAG, "make dir " + f.getPath() + " failed");
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * 清除缓存文件,防止缓存占用过多存储空间。
     * 一分钟后检测缓存目录文件大小是否达到10MB,如果是，删除缓存目录中较老的文件
     */
    private static void scheduleCleanup(final String subDir) {
        cleanupScheduled = true;

        // The check runs one minute after the first temporary read, on ThreadManager's delayed
        // queue rather than the image pool.
        ThreadManager.getInstance().postDelayed(new Runnable() {
            @Override
            public void run() {
                String dir = getCacheDir(subDir);
                if (dir == null) {
                    return;
                }
                File cacheDir = new File(dir);
                if (!cacheDir.exists()) {
                    return;
                }
                File[] files = cacheDir.listFiles();
                if (files == null) {
                    return;
                }
                // The limit is 10 MiB (10485760 bytes); only direct files of the directory are
                // summed, and trimming starts when the total reaches this limit.
                long dirSizeLimit = 10 * 1024 * 1024;
                long dirSize = 0;
                for (File f : files) {
                    dirSize += f.length();
                }
                if (dirSize < dirSizeLimit) {
                    return;
                }
                // 按照更新时间升序排序
                trimOldestFiles(files);
            }

        }, 1 * 60 * 1000);
    }


    /**
     * 按照文件更新时间升序排列，删除其中较老的一半文件，排序出现异常时不会中断流程
     *
     * @param files 缓存目录中的文件列表
     */
    private static void trimOldestFiles(File[] files) {
        try {
            Arrays.sort(files, LAST_MODIFIED_COMPARATOR);
        } catch (Exception e) {

        }
        int deleteCount = files.length / 2;
        for (int i = 0; i < deleteCount; ++i) {
            if (!files[i].delete()) {
                Logger.debug(TAG, "delete file " + files[i].getPath() + " failed");
            }
        }
    }

    /**
     * 比较文件更新时间（由老到新）
     */
    private static Comparator<File> LAST_MODIFIED_COMPARATOR = new Comparator<File>() {
        @Override
        public int compare(File lhs, File rhs) {
            long lm = lhs.lastModified();
            long rm = rhs.lastModified();
            // Orders by last-modified time ascending, so the oldest files sort first and are
            // deleted first.
            return lm == rm ? 0 : lm > rm ? 1 : -1;
        }
    };

    /**
     * decode asset or file as a Bitmap.
     *
     * @param fileName the path to the file
     * @return Bitmap
     */
    private static Bitmap decodeBitmap(final String fileName) {
        if (!hasImageSuffix(fileName)) {
            return null;
        }
        Bitmap bitmap = null;
        synchronized (DiskCache.class) {
            BufferedInputStream input = null;
            try {
                BitmapFactory.Options option = new BitmapFactory.Options();
                // The first pass reads only the image size, so inSampleSize can shrink large
                // images toward screen size before the second pass allocates pixels.
                option.inJustDecodeBounds = true;

                input = new BufferedInputStream(new FileInputStream(fileName));
                BitmapFactory.decodeStream(input, null, option);
                input.close();
                option.inSampleSize = BitmapUtil.calculateInSampleSize(option,
                        BitmapUtil.getScreenWidth(), BitmapUtil.getScreenHeight());
                option.inJustDecodeBounds = false;

                // The first stream is used up by the bounds pass, so a new one is opened for the
                // real decode; the finally block closes this second stream.
                input = new BufferedInputStream(new FileInputStream(fileName));
                bitmap = BitmapFactory.decodeStream(input, null, option);
            } catch (OutOfMemoryError e) {

            } catch (FileNotFoundException e) {

            } catch (IOException e) {
                e.printStackTrace();
            } catch (Exception e) {
            } finally {
                if (input != null) {
                    try {
                        input.close();
                    } catch (Exception ignore) {
                    }
                }
            }
        }
        return bitmap;
    }

    /**
     * the url is not http, file:// or a permanent key
     *
     * @param url image url
     * @return boolean
     */
    private static boolean isNotRemoteUrl(String url) {
        return !isRemoteUrl(url);
    }

    /**
     * the url is http, file:// or a permanent key
     *
     * @param path path
     * @return boolean
     */
    private static boolean isRemoteUrl(String path) {
        // The http test also covers https, so the https branch never changes the result.
        return path != null && (path.startsWith("http")
                || path.startsWith("https")
                || path.startsWith("file://")
                || isPermanentKey(path));
    }


    /**
     * Each notify helper ignores a null listener, so callers may load without receiving callbacks.
     */
    public static void notifySuccess(LoadListener l, ImageResult imageResult) {
        if (l != null)
            l.onSuccess(imageResult);
    }

    public static void notifyFailure(LoadListener l, String fileKey) {
        if (l != null)
            l.onFailure(fileKey);
    }

    public static void notifyCancel(LoadListener l, String fileKey) {
        if (l != null)
            l.onCancel(fileKey);
    }


    public static String extractUrl(String path) {
        int start = path.indexOf("@") + 1;
        return path.substring(start);
    }

    private static class SingletonHolder {
        /**
         * Built on first access to the holder; the constructor then sets core thread timeout on
         * the shared pool.
         */
        private static DiskCache INSTANCE = new DiskCache();
    }
}
