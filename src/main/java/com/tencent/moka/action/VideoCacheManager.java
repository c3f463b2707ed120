/*
 * Keeps downloaded video files in the video cache directory. A finished temp download is renamed
 * to its cache key plus .mp4 and recorded in VideoCacheDatabase with its progress and save time.
 * Each save then calls cleanIfDue, which runs at most once per five minutes. That cleanup deletes
 * Moka_ temp files older than an hour, and removes database records saved more than an hour ago
 * together with their files. Temp paths come from newTempFilePath and final paths from
 * getVideoFilePath, so both sit in the same directory.
 */
package com.tencent.moka.action;

import com.tencent.moka.helper.VideoCacheDatabase;
import com.tencent.moka.utils.DateUtils;
import com.tencent.moka.utils.FileUtil;
import com.tencent.moka.utils.MokaLog;

import java.io.File;
import java.util.Map;

/**
 *  视频下载缓存管理器
 */
public class VideoCacheManager
{
    /**
     * Wall-clock time of the last cleanup; the value 0 makes the first cleanIfDue call run at
     * once.
     */
    private long lastCleanTime = 0L;

    private VideoCacheManager()
    {
    }

    private static class SingletonHolder
    {
        private static VideoCacheManager INSTANCE = new VideoCacheManager();
    }

    public static VideoCacheManager getInstance()
    {
        return VideoCacheManager.SingletonHolder.INSTANCE;
    }

    /**
     * 将指定位置的临时文件另存为指定名称的缓存文件
     * @param tempFile 临时文件
     * @param cacheKey 视频的缓存Key
     * @param downloadProgress 视频的下载完成度
     */
    public void saveTempFile(File tempFile, String cacheKey, float downloadProgress)
    {
        // A null temp file skips the rename but still lets cleanup run.
        if (null != tempFile)
        {
            // renameTo reports failure by returning false instead of throwing; only a successful
            // rename gets a database record.
            boolean success = tempFile.renameTo(new File(getVideoFilePath(cacheKey)));
            if (success)
            {
                recordCacheFile(cacheKey, downloadProgress);
            }
            else
            {
                MokaLog.debug("VideoCacheManager", "VideoCacheManager -> saveTempFile: failed");
            }
        }

        cleanIfDue();
    }

    public static String newTempFilePath()
    {
        // Names start with Moka_ followed by the formatted current time; deleteExpiredFiles relies
        // on that prefix to pick out temp files.
        return FileUtil.getVideoCacheDir() + "/Moka_" + DateUtils.formatNow() + ".mp4";
    }

    public static String getVideoFilePath(String cacheKey)
    {
        // The cache key becomes the file name, so the same key maps to the same path each time,
        // and a later save overwrites that target.
        return FileUtil.getVideoCacheDir() + "/" + cacheKey + ".mp4";
    }

    /**
     * Synchronized so that two concurrent saves cannot both pass the interval check and clean
     * twice.
     */
    public synchronized void cleanIfDue()
    {
        // Both deleters judge age against this single instant. With the 300,000 ms interval, a
        // cleanup stamped at 1,000,000 lets the next one run from 1,300,000.
        long now = System.currentTimeMillis();
        //每5分钟清理一次
        if (now - lastCleanTime >= 5 * 60 * 1000)
        {
            deleteExpiredFiles(now);
            deleteExpiredRecords(now);

            // Stamped after the deletions finish, so a slow cleanup pushes the next one back by
            // its own duration.
            lastCleanTime = System.currentTimeMillis();
        }
    }

    private void deleteExpiredFiles(long now)
    {
        File[] files = new File(FileUtil.getVideoCacheDir()).listFiles();
        if (null != files && files.length > 0)
        {
            for (File file : files)
            {
                // Files whose names contain Moka_ are aged here by modification time; saved
                // cache-key files are aged through their database records instead.
                if (file.getName().contains("Moka_"))
                {
                    //删除修改时间比当前时间早60分钟以上的数据
                    if (now - file.lastModified() > 60 * 60 * 1000)
                    {
                        // The result of delete is ignored; a file that stays is listed and checked
                        // again at the next cleanup.
                        file.delete();
                    }
                }
            }
        }
    }

    private void deleteExpiredRecords(long now)
    {
        // Every record is loaded in one query and aged against the same now.
        Map<String, CacheRecord> records = VideoCacheDatabase.getInstance().queryAllRecords();
        MokaLog.debug("VideoCacheManager", "VideoCacheManager -> deleteCacheFile: time = " + DateUtils.formatClock(now) + "; record size = " + records.size());

        // 删除保存时间超过60分钟的记录及其文件
        for (Map.Entry<String, CacheRecord> entry : records.entrySet())
        {
            // Null values are skipped. 60 * 60 * 1000 = 3,600,000 ms, so a record saved at 0 is
            // removed once now exceeds 3,600,000.
            if (entry.getValue() != null && now - entry.getValue().savedAt > 60 * 60 * 1000)
            {
                // The record is deleted by the key it was stored under, before its file is
                // deleted.
                VideoCacheDatabase.getInstance().deleteRecord(entry.getKey());
                FileUtil.deleteFile(entry.getValue().filePath);
            }
        }
    }

    /**
     * 记录缓存的文件，以便定时清理
     *
     * @param cacheKey 视频的缓存Key
     * @param downloadProgress 视频的下载完成度
     */
    private void recordCacheFile(String cacheKey, float downloadProgress)
    {
        // filePath is rebuilt from the key, matching the target name used by the rename in
        // saveTempFile.
        CacheRecord record = new CacheRecord();
        record.cacheKey = cacheKey;
        record.filePath = getVideoFilePath(cacheKey);
        record.progress = downloadProgress;
        record.savedAt = System.currentTimeMillis();

        VideoCacheDatabase.getInstance().insertRecord(record);
    }

    /**
     * Plain data row for VideoCacheDatabase: progress is the download completion given at save
     * time, and savedAt is in epoch milliseconds.
     */
    public static class CacheRecord
    {
        public String cacheKey;
        public String filePath;
        public float progress;
        public long savedAt;
    }
}
