/*
 * Measures and clears two app-owned folders, capture and mediaDownload, under the app's external
 * files directory. Both operations run on ThreadManager's IO thread and then hand the result back
 * through MokaApplication.post. The lazily created singleton fills its folder list once, in the
 * constructor. If no external directory is available, the list stays empty: the size reported is 0
 * and clearing deletes nothing, but the callbacks are still posted. Both operations only read the
 * same list, so they need no call order.
 */
package com.tencent.moka.action;

import android.content.Context;

import com.tencent.moka.base.MokaApplication;
import com.tencent.moka.utils.FileUtil;
import com.tencent.qqlive.logger.Logger;
import com.tencent.qqlive.utils.ListUtils;
import com.tencent.qqlive.utils.ThreadManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class SystemCacheManager
{
    /**
     * Absolute folder paths. They are filled only in the constructor and afterwards only read by
     * the background tasks.
     */
    private final List<String> cacheDirs = new ArrayList<>();

    // 单例
    private static class SingletonHolder
    {
        /**
         * Created on the first getInstance call through the holder-class idiom; JVM class
         * initialization guarantees one instance even when the first calls are concurrent.
         */
        private static final SystemCacheManager INSTANCE = new SystemCacheManager();
    }

    public static SystemCacheManager getInstance()
    {
        return SingletonHolder.INSTANCE;
    }

    /**
     * 在后台线程计算缓存大小
     *
     * @param callback 回调
     */
    public void calculateCacheSize(final SizeCallback callback)
    {
        ThreadManager.getInstance().postIoTask(new Runnable()
        {
            @Override
            public void run()
            {
                // One-element array, so the inner callback can add to a total that the outer
                // Runnable still reads afterwards; a plain captured local would have to be final.
                final long[] total = {0};
                ListUtils.forEach(cacheDirs, new ListUtils.ItemCallback<String>()
                {
                    @Override
                    public void onItem(String dir)
                    {
                        long size = FileUtil.getFolderSize(dir);
                        Logger.info("SystemCacheManager", String.format(Locale.getDefault(), "getCacheSize: %s = %d", dir, size));
                        // Sizes are summed in bytes; for example, 3,000 in capture and 5,000 in
                        // mediaDownload report 8,000.
                        total[0] += size;
                    }
                });
                // 通过MokaApplication派发回调
                MokaApplication.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // A null callback is allowed; the work still runs and the result is
                        // dropped. The callback is posted only after every folder has been
                        // visited, so total[0] is complete when read.
                        if (null != callback)
                        {
                            callback.onSizeCalculated(total[0]);
                        }
                    }
                });
            }
        });
    }

    /**
     * 在后台线程清除所有缓存
     *
     * @param callback 回调
     */
    public void clearCache(final ClearCallback callback)
    {
        ThreadManager.getInstance().postIoTask(new Runnable()
        {
            @Override
            public void run()
            {
                ListUtils.forEach(cacheDirs, new ListUtils.ItemCallback<String>()
                {
                    @Override
                    public void onItem(String dir)
                    {
                        // Each folder is passed to FileUtil.deleteFolder in list order, and the
                        // completion callback is posted after the loop regardless of what those
                        // calls did.
                        FileUtil.deleteFolder(dir);
                    }
                });
                // 通过MokaApplication派发回调
                MokaApplication.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        if (null != callback)
                        {
                            callback.onCacheCleared();
                        }
                    }
                });
            }
        });
    }

    /**
     * Private, so getInstance is the only way in. It reads the application context, so
     * MokaApplication must exist when getInstance is first called.
     */
    private SystemCacheManager()
    {
        Context context = MokaApplication.getInstance();
        File mediaRecordDir = context.getExternalFilesDir(null);
        // getExternalFilesDir returns null when external storage is unavailable; then no folders
        // are registered.
        if (null != mediaRecordDir)
        {
            cacheDirs.add(mediaRecordDir.getAbsolutePath() + File.separatorChar + "capture");
            cacheDirs.add(mediaRecordDir.getAbsolutePath() + File.separatorChar + "mediaDownload");
        }
    }

    /**
     * Receives the summed byte count from calculateCacheSize.
     */
    public interface SizeCallback
    {
        /**
         * 计算完成后的回调
         *
         * @param size 字节
         */
        void onSizeCalculated(long size);
    }

    public interface ClearCallback
    {
        /**
         * 清除完成后的回调
         */
        void onCacheCleared();
    }
}
