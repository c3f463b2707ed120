package com.tencent.qqlive.data;

import android.os.Handler;
import android.os.Looper;

import com.tencent.qqlive.utils.CallbackList;

/**
 * Base loader that delivers results to its listeners on the main thread.
 */
public abstract class DataLoader<T> {

    private CallbackList<LoadListener> listeners = new CallbackList<>();

    public static interface LoadListener<T> {
        void onResult(DataLoader loader, int errCode, boolean isCacheData, T data);
    }

    private Handler handler = new Handler(Looper.getMainLooper());

    public void addListener(LoadListener listener) {
        listeners.add(listener);
    }

    public void removeListener(LoadListener listener) {
        listeners.remove(listener);
    }

    protected DataSource2<T> dataSource;

    protected void setDataSource(DataSource2<T> dataSource) {
        this.dataSource = dataSource;
    }

    /**
     * Always posts, even with a delay of 0, so listeners run on a later main-loop turn and never
     * inside the caller's stack.
     */
    protected void notifyListenersDelayed(final DataLoader loader, final int errCode,
            final boolean isCacheData, T data, int delayMills) {
        synchronized (this) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    listeners.dispatch(new CallbackList.Notifier<LoadListener>() {
                        @Override
                        public void onNotify(LoadListener l) {
                            deliver(l);
                        }

                        public void deliver(LoadListener l) {
                            l.onResult(loader, errCode, isCacheData, data);
                        }
                    });
                }
            }, delayMills);
        }
    }

    /**
     * Zero delay still defers delivery to the main thread.
     */
    protected void notifyListeners(final DataLoader loader, final int errCode,
            final boolean isCacheData, T data) {
        notifyListenersDelayed(loader, errCode, isCacheData, data, 0);
    }

}
