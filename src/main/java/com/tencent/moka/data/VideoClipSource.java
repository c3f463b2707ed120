/*
 * Base for a loadable clip that holds a state, a progress value and a list of listeners.
 * Subclasses drive it through setState and setProgress, and each real change is sent to the
 * registered listeners through the callback list.
 */
package com.tencent.moka.data;

import android.app.Application;
import android.content.Context;

import com.tencent.qqlive.utils.CallbackList;

/**
 * 视频素材
 */
public abstract class VideoClipSource {

    protected Context context;

    protected VideoClipSource(Context context) {
        // Keeps an application context so the source does not hold a shorter-lived one such as an
        // Activity; if getApplicationContext returns null, the given context is kept instead.
        if (context instanceof Application) {
            this.context = context;
        } else {
            Context appContext = context.getApplicationContext();
            this.context = appContext != null ? appContext : context;
        }
    }

    // 状态: 0 初始, 1 加载中, 2 出错, 3 就绪
    public boolean isReady() {
        return state >= 3;
    }

    private int state = 0;

    protected void setState(int state) {
        // Setting the current state again sends no notification.
        if (state == this.state) return;
        this.state = state;
        notifyStateChanged();
    }

    public int getState() {
        return state;
    }

    protected void notifyStateChanged() {
        listeners.notifyListeners(new CallbackList.Notifier() {
            @Override
            public void onNotify(Object listener) {
                dispatch((ClipSourceListener) listener);
            }

            public void dispatch(ClipSourceListener listener) {
                listener.onStateChanged(VideoClipSource.this);
            }
        });
    }

    private float progress;

    protected void setProgress(float progress) {
        // Progress is stored and reported only while loading and only when it has changed; in any
        // other state the value is dropped and getProgress keeps the last stored one.
        if (state == 1 && this.progress != progress) {
            this.progress = progress;

            listeners.notifyListeners(new CallbackList.Notifier() {
                @Override
                public void onNotify(Object listener) {
                    dispatch((ClipSourceListener) listener);
                }

                public void dispatch(ClipSourceListener listener) {
                    listener.onProgressChanged(VideoClipSource.this);
                }
            });
        }
    }

    public float getProgress() {
        return progress;
    }

    private CallbackList<ClipSourceListener> listeners = new CallbackList<ClipSourceListener>();

    /**
     * These defaults do nothing; the download-backed subclass overrides both to start its task and
     * to free it.
     */
    public void release() {
    }

    public void load() {

    }

    public void addListener(ClipSourceListener listener) {
        listeners.add(listener);
    }

    /**
     * 获取片源内容
     */
    public abstract VideoClipInfo getClipInfo();

    public interface ClipSourceListener {
        void onStateChanged(VideoClipSource source);

        void onProgressChanged(VideoClipSource source);
    }

}
