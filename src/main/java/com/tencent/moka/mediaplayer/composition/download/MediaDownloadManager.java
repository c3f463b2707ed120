/*
 * Keeps one process-wide registry of download and transcode tasks, and init must run once before
 * tasks can be added or started. addDownloadTask and addTranscodeTask validate and normalize their
 * arguments, then either return the ID of an existing task with the same vid, definition and time
 * range, or build a MediaDownloadTask or MediaDownloadTask2 and append it to the list. Both kinds
 * of task get the shared context, folder and listener. startTask, isCompleted and deleteTask find
 * tasks by ID through getTask. Every public instance method is synchronized on the single
 * instance, so the task list and ID counter are guarded by its monitor.
 */
package com.tencent.moka.mediaplayer.composition.download;

import android.content.Context;
import android.text.TextUtils;

import com.tencent.moka.mediaplayer.api.TVK_PlayerVideoInfo;
import com.tencent.moka.mediaplayer.api.TVK_UserInfo;
import com.tencent.moka.mediaplayer.composition.api.DownloadListener2;
import com.tencent.moka.mediaplayer.composition.api.DownloadTaskInfo;
import com.tencent.moka.mediaplayer.util.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MediaDownloadManager
{
    // 任务ID
    private int taskIdCounter = 0;

    // MediaDownloadManager是否已经初始化 , 一次App生命周期内, 只能初始化一次
    private boolean inited = false;

    // 下载目录 , 由init方法在初次初始化时传入, 以后固定不变 .
    private String saveFolder     = null;
    /**
     * Captured by init and given to every new task; the context parameter of the add methods is
     * not what tasks receive.
     */
    private Context context       = null;
    /**
     * Shared by all tasks; init only logs a null listener, so tasks can be built with a null
     * listener.
     */
    private DownloadListener2 listener = null;

    // 当前正在下载的任务
    private List<DownloadTaskInfo> tasks = new ArrayList<DownloadTaskInfo>(10);

    /**
     * The JVM initializes this holder, and so creates the single manager, on the first getInstance
     * call, and class initialization runs once even when threads race.
     */
    private static class InstanceHolder {
        private static MediaDownloadManager instance = new MediaDownloadManager();
    }

    /**
     * Private so getInstance is the only way to reach the manager.
     */
    private MediaDownloadManager() {}

    public static MediaDownloadManager getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * The first successful call wins: later calls are ignored and keep the earlier folder, context
     * and listener even when their arguments differ. A null or empty saveFolder throws before any
     * state changes, and a missing folder is created before its path is stored.
     */
    public synchronized void init(Context context , String saveFolder , DownloadListener2 listener) {
        if(inited) {
            Logger.log("MediaDownloadManager.java" , 0 , 20 , "TVK_MediaDownloadManager" , "media download manager already inited , ignore.");
            return ;
        }

        if(TextUtils.isEmpty(saveFolder)) {
            throw new IllegalArgumentException("download sdcard save folder can't be null");
        }

        if(null == listener) {
            Logger.log("MediaDownloadManager.java" , 0 , 20 , "TVK_MediaDownloadManager" , "media download manager , listener is null");
        }

        // 校验下载目录有效性 . 下载目录不存在则创建.
        File folder = new File(saveFolder);
        if(!folder.exists()) {
            folder.mkdirs();
        }
        this.context    = context;
        // getPath returns the path as File normalized it, so a trailing separator such as in
        // "/sdcard/dl/" is dropped.
        this.saveFolder = folder.getPath().toString();
        this.listener   = listener;
        // Set only after the fields above are filled; until then the add and start methods return
        // early.
        this.inited     = true;
        Logger.log("MediaDownloadManager.java" , 0 , 40 , "TVK_MediaDownloadManager", "media download manager init success .");
    }

    /**
     * Returns -1 without throwing when init has not run, but throws IllegalArgumentException for a
     * missing vid or an inverted range. Negative times are clamped to 0, and 0 means open-ended
     * for the range check, so start 5000 with end -1 becomes 5000..0 and is accepted. A null,
     * empty or "auto" definition becomes "shd" before the duplicate check, so "auto" and "shd"
     * requests share one task.
     */
    public synchronized int addDownloadTask(
            Context                     context,
            TVK_UserInfo                userInfo,
            TVK_PlayerVideoInfo         videoInfo ,
            String                      definition ,
            int                         formatId ,
            long                        startTime ,
            long                        endTime
    ) {
        if(!inited) {
            Logger.log("MediaDownloadManager.java" , 0 , 10 , "TVK_MediaDownloadManager", "add task , please call init first");
            return -1;
        }

        // 参数校验
        if(null == videoInfo || null == videoInfo.getVid() || "".equals(videoInfo.getVid())) {
            throw new IllegalArgumentException("add download task , video info can not be null");
        }

        if(startTime < 0) {
            startTime = 0;
        }

        if(endTime < 0) {
            endTime = 0;
        }

        // 起始时间大于结束时间
        if(startTime != 0 && endTime != 0 && endTime < startTime) {
            throw new IllegalArgumentException("add download task , start time greater than end time");
        }

        if(null == definition || "".equals(definition) || "auto".equals(definition)) {
            definition = "shd";
        }

        // 检查是否已经存在相同的任务
        if(hasTask(videoInfo , definition , startTime , endTime)) {
            // findTask applies the same test as hasTask, so it finds the match that hasTask just
            // reported.
            DownloadTaskInfo task = findTask(videoInfo , definition , startTime , endTime);
            Logger.log("MediaDownloadManager.java" , 0 , 40 , "TVK_MediaDownloadManager", "add exist task , " + task.toString());
            return task.getTaskId();
        }

        // 构建新任务 .
        MediaDownloadTask.MediaDownloadTaskBuilder builder = new MediaDownloadTask.MediaDownloadTaskBuilder();
        // nextTaskId advances the shared counter here. IDs start at 1 and are not reused after
        // deleteTask.
        builder.setContext(this.context                     )
                .setPlayId(nextTaskId())
                .setUserInfo(userInfo)
                .setPlayerVideoInfo(videoInfo)
                .setDefinition(definition)
                .setFormatType(formatId)
                .setStartTime(startTime)
                .setEndTime(endTime)
                .setSavedFolder(this.saveFolder)
                .setListener(this.listener);
        MediaDownloadTask task = new MediaDownloadTask(builder);
        // The task is only registered here; it does not download until startTask is called with
        // the returned ID.
        tasks.add(task);
        Logger.log("MediaDownloadManager.java" , 0 , 40 , "TVK_MediaDownloadManager", "add new task ," + task.toString());

        return task.getTaskId();
    }

    /**
     * 添加转码任务.
     */
    public synchronized int addTranscodeTask(
            Context                     context,
            TVK_UserInfo                userInfo,
            TVK_PlayerVideoInfo         videoInfo ,
            String                      definition ,
            int                         format ,
            long                        startTime ,
            long                        endTime
    ) {
        // Validation and normalization follow addDownloadTask. The duplicate check scans the one
        // list that holds both kinds of task, so a transcode request with the same vid, definition
        // and range as an existing plain download returns that download's ID.
        if(!inited) {
            Logger.log("MediaDownloadManager.java" , 0 , 10 , "TVK_MediaDownloadManager", "add task , please call init first");
            return -1;
        }

        // 参数校验
        if(null == videoInfo || null == videoInfo.getVid() || "".equals(videoInfo.getVid())) {
            throw new IllegalArgumentException("add transcoder task , video info can not be null");
        }

        // 转码的时间范围.
        if(startTime < 0) {
            startTime = 0;
        }
        if(endTime < 0) {
            endTime = 0;
        }
        // 起始时间大于结束时间
        if(startTime != 0 && endTime != 0 && endTime < startTime) {
            throw new IllegalArgumentException("add download task , start time greater than end time");
        }

        // 清晰度
        if(null == definition || "".equals(definition) || "auto".equals(definition)) {
            definition = "shd";
        }

        // 检查是否已经存在相同的任务, 判断标准
        // 请求的文件, 请求的清晰度, 转码时间开始范围, 转码时间结束范围.
        // 有一个不同, 那么这就是一个新任务.
        if(hasTask(videoInfo , definition , startTime , endTime)) {
            DownloadTaskInfo task = findTask(videoInfo , definition , startTime , endTime);
            Logger.log("MediaDownloadManager.java" , 0 , 40 , "TVK_MediaDownloadManager", "add exist task , " + task.toString());
            return task.getTaskId();
        }

        // 构建新任务 .
        MediaDownloadTask2.Builder builder = new MediaDownloadTask2.Builder();
        // The ID comes from the same counter as download tasks, so download and transcode IDs
        // never collide.
        builder.setContext(this.context                        )
                .setTaskId(nextTaskId())
                .setUserInfo(userInfo)
                .setPlayerVideoInfo(videoInfo)
                .setDefinition(definition)
                .setFormat(format)
                .setStartTime(startTime)
                .setEndTime(endTime)
                .setSavedFolder(this.saveFolder)
                .setCallback(this.listener);
        MediaDownloadTask2 task = new MediaDownloadTask2(builder);
        tasks.add(task);
        Logger.log("MediaDownloadManager.java" , 0 , 40 , "TVK_MediaDownloadManager", "add new task ," + task.toString());

        return task.getTaskId();
    }

    /**
     * Finds the task by ID and delegates to its start, so repeated calls follow the task's own
     * rules; an unknown ID is only logged.
     */
    public synchronized void startTask(int taskId) {

        if(!inited) {
            Logger.log("MediaDownloadManager.java" , 0 , 10 , "TVK_MediaDownloadManager" , "start download , please call init first");
            return;
        }
        DownloadTaskInfo task = getTask(taskId);

        if(null == task) {
            Logger.log("MediaDownloadManager.java" , 0 , 20 , "TVK_MediaDownloadManager", "start vid task , but find no exist task!");
        } else {
            Logger.log("MediaDownloadManager.java" , 0 , 40 , "TVK_MediaDownloadManager" , "start vid task , " + task.toString());
            task.start();
        }
    }

    /**
     * Linear scan returning the first entry with this ID, or null; null entries are skipped.
     */
    public synchronized DownloadTaskInfo getTask(int id) {
        for(DownloadTaskInfo t : tasks) {
            if(null != t && t.getTaskId() == id) {
                return t;
            }
        }
        return null;
    }

    /**
     * Status 4 is the completed code, the same one DownloadStatusText labels COMPLETED; an unknown
     * ID yields false.
     */
    public synchronized boolean isCompleted(int id) {
        DownloadTaskInfo task = this.getTask(id);
        if(null != task && task.getStatus() == 4) {
            return true ;
        }
        return false;
    }

    /**
     * Does not check init. It cancels and unregisters the task before touching files, so later
     * calls through this manager no longer find the ID. With deleteFiles, every section whose file
     * path is non-null has its file deleted, and a null download info or an empty section list
     * leaves files in place.
     */
    public synchronized void deleteTask(int id , boolean deleteFiles) {
        DownloadTaskInfo task = getTask(id);
        if(null == task) {
            Logger.log("MediaDownloadManager.java" , 0 , 20 , "TVK_MediaDownloadManager" , "delete download , but task not exist !");
            return ;
        }

        task.cancel();
        this.tasks.remove(task);

        if(deleteFiles) {
            MediaDownloadInfo info = task.getDownloadInfo();
            if(null == info) return;

            List<MediaDownloadInfo.Section> sections = info.getSections();
            if(null != sections && sections.size() != 0) {
                for(MediaDownloadInfo.Section section : sections) {
                    if(null != section.getFilePath()) {
                        Logger.log("MediaDownloadManager.java" , 0 , 40 , "TVK_MediaDownloadManager" , "delete section file : " + section.getFilePath());
                        new File(section.getFilePath()).delete();
                    }
                }
            }
        }

    }

    /**
     * Pre-increment, so the first ID is 1 and -1 stays free as the add methods' not-initialized
     * result.
     */
    private synchronized int nextTaskId() {
        return ++this.taskIdCounter;
    }

    /**
     * Called only from synchronized methods, so it reads the list under the manager's lock. All
     * four keys must match, so the same vid at 0..60000 and at 0..30000 counts as two tasks.
     */
    private boolean hasTask(TVK_PlayerVideoInfo videoInfo, String definition, long startTime, long endTime) {
        for(DownloadTaskInfo task : tasks) {
            if(task.getVideoInfo().getVid().equals(videoInfo.getVid()) && task.getDefinition().equals(definition)
                    && task.getStartTime() == startTime && task.getEndTime() == endTime) {
                return true;
            }
        }
        return false;
    }

    /**
     * Same test as hasTask, but returns the matching task, or null when none matches.
     */
    private DownloadTaskInfo findTask(TVK_PlayerVideoInfo videoInfo, String definition, long startTime, long endTime) {
        for(DownloadTaskInfo task : tasks) {
            if(task.getVideoInfo().getVid().equals(videoInfo.getVid()) && task.getDefinition().equals(definition)
                    && task.getStartTime() == startTime && task.getEndTime() == endTime) {
                return task;
            }
        }
        return null;
    }

}
