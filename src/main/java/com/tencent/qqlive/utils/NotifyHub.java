/*
 * Shared broadcast point for listeners held in a CallbackList. notifyAllListeners hands the
 * dispatch to ThreadManager's IO pool, so onNotified runs on a worker thread rather than the
 * caller's. getInstance lazily creates the single hub under the class lock.
 */
package com.tencent.qqlive.utils;

public class NotifyHub {

    public interface OnNotifyListener {
        void onNotified();
    }

    private static NotifyHub sInstance;
    private CallbackList<OnNotifyListener> listeners = new CallbackList<OnNotifyListener>();

    private NotifyHub() {

    }

    public synchronized static NotifyHub getInstance() {
        if (sInstance == null) {
            sInstance = new NotifyHub();
        }
        return sInstance;
    }

    public void notifyAllListeners() {
        // Returns at once; the caller gets no signal of when, or whether, the listeners have been
        // called.
        ThreadManager.getInstance().postIoTask(new Runnable() {

            @Override
            public void run() {
                listeners.dispatch(new CallbackList.Notifier<OnNotifyListener>() {

                    @Override
                    public void onNotify(OnNotifyListener one) {
                        notifyListener(one);
                    }

                    public void notifyListener(OnNotifyListener one) {
                        one.onNotified();
                    }

                });
            }
        });

    }

    public void addListener(OnNotifyListener listener) {

        listeners.add(listener);
    }


}
