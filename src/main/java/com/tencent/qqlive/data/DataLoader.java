/*
 * Base for asynchronous loaders that broadcast results to registered LoadListeners by posting to a
 * main-looper Handler, optionally after a delay. Subclasses keep an optional DataSource2 in
 * dataSource and call notifyListeners. notifyListeners is notifyListenersDelayed with a delay of
 * 0, so even an immediate result reaches listeners only on a later turn of the main loop.
 */
package com.tencent.qqlive.data;

import android.os.Handler;
import android.os.Looper;

import com.tencent.qqlive.utils.CallbackList;

public abstract class DataLoader<T> {

    private CallbackList<LoadListener> listeners = new CallbackList<>();

    /**
     * Listeners implement one of the three names: onResult, which the loaders call, hands on to
     * onDataLoaded and that to onLoadFinish.
     */
    public static interface LoadListener<T> {
        /**
         * Overriding an earlier step in this chain cuts off the later steps unless the override
         * calls them.
         */
        default void onResult(DataLoader loader, int errCode, boolean isCacheData, T data) {
            onDataLoaded(loader, errCode, isCacheData, data);
        }

        default void onDataLoaded(DataLoader loader, int errCode, boolean isCacheData, T data) {
            onLoadFinish(loader, errCode, isCacheData, data);
        }

        default void onLoadFinish(DataLoader loader, int errCode, boolean isCacheData, T data) {
        }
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

    protected void notifyListenersDelayed(final DataLoader loader, final int errCode,
            final boolean isCacheData, T data, int delayMills) {
        // The lock guards only the posting; listeners run later on the main thread without it.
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
                            // Listeners receive the values captured when the notification was
                            // posted, not values current at delivery.
                            l.onResult(loader, errCode, isCacheData, data);
                        }
                    });
                }
            }, delayMills);
        }
    }

    protected void notifyListeners(final DataLoader loader, final int errCode,
            final boolean isCacheData, T data) {
        notifyListenersDelayed(loader, errCode, isCacheData, data, 0);
    }

}
