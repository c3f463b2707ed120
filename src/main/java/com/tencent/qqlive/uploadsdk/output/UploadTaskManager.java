/*
 * Wraps UploadManager as a singleton. It registers itself as the manager's listener once and
 * forwards add, resume and stop calls. It wraps each UploadTask from a callback in a new
 * UploadTaskWrapper before passing it to every registered listener.
 */
package com.tencent.qqlive.uploadsdk.output;

import android.content.Context;

import com.tencent.qqlive.uploadsdk.UploadListener;
import com.tencent.qqlive.uploadsdk.UploadManager;
import com.tencent.qqlive.uploadsdk.UploadNative;
import com.tencent.qqlive.uploadsdk.UploadTask;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 上传 SDK 的入口：添加、开始、停止上传任务，并把任务事件转给监听方
 */
public class UploadTaskManager implements UploadListener {

    /**
     * Built with the first context passed to getInstance; contexts passed later are ignored.
     */
    private static UploadTaskManager instance;

    private final UploadManager uploadManager;
    /**
     * Copy-on-write, so callbacks loop over a snapshot and a listener may remove itself during a
     * call; addIfAbsent keeps one entry per listener.
     */
    private final CopyOnWriteArrayList<TVLiveUploadSdk_EventListener> listeners = new CopyOnWriteArrayList<>();

    public static synchronized UploadTaskManager getInstance(Context context) {
        if (instance == null) {
            instance = new UploadTaskManager(UploadManager.getInstance(context));
        }
        return instance;
    }

    private UploadTaskManager(UploadManager uploadManager) {
        this.uploadManager = uploadManager;
        // Registered in the constructor, which runs only once, so each manager event arrives here
        // once.
        uploadManager.addListener(this);
    }

    public void addListener(TVLiveUploadSdk_EventListener listener) {
        listeners.addIfAbsent(listener);
    }

    public void removeListener(TVLiveUploadSdk_EventListener listener) {
        listeners.remove(listener);
    }

    /**
     * @param bid    业务 id
     * @param cookie 登录态，随之后添加的任务一起上报
     */
    public void setUserInfo(String bid, String cookie) {
        uploadManager.setUserInfo(bid, cookie);
    }

    /**
     * 同一文件再次添加时得到原来的任务
     *
     * @throws FileNotFoundException 路径为空或不是已有的文件
     */
    public UploadTaskWrapper addTask(String path) throws FileNotFoundException {
        try {
            // An IllegalArgumentException from the manager is rethrown as FileNotFoundException
            // with the same message; each call returns a new wrapper.
            return new UploadTaskWrapper(uploadManager.addTask(path));
        } catch (IllegalArgumentException e) {
            throw new FileNotFoundException(e.getMessage());
        }
    }

    public void startTasks(ArrayList<String> taskKeys) {
        // Starting maps to resuming in UploadManager.
        uploadManager.resumeTasks(taskKeys);
    }

    public void stopTasks(ArrayList<String> taskKeys) {
        uploadManager.stopTasks(taskKeys);
    }

    @Override
    public void onProgress(UploadTask uploadTask, int event, long param1, long param2, int index) {
        // One wrapper is built per event and shared by all listeners. Each listener gets
        // onUploadEvent, and for EV_UPLOAD_PROGRESSCHANGE also onUploadProgressChanged, before the
        // next listener is called.
        UploadTaskWrapper task = new UploadTaskWrapper(uploadTask);
        for (TVLiveUploadSdk_EventListener listener : listeners) {
            listener.onUploadEvent(task, event, param1, param2, index);
            if (event == UploadNative.EV_UPLOAD_PROGRESSCHANGE) {
                listener.onUploadProgressChanged(task);
            }
        }
    }

    @Override
    public void onComplete(UploadTask uploadTask, long result) {
        UploadTaskWrapper task = new UploadTaskWrapper(uploadTask);
        // The message is looked up once from result, narrowed to int, and the same string goes to
        // every listener.
        String errMsg = uploadManager.getErrorMessage((int) result);
        for (TVLiveUploadSdk_EventListener listener : listeners) {
            listener.onUploadFinished(task, errMsg);
        }
    }
}
