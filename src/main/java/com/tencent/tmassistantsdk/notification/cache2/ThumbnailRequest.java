/*
 * Models one thumbnail download, keyed by its URL, with a normalized type, a state code, public
 * result fields such as bitmap and progress, and a set of listeners. Listeners are held through
 * WeakReferences registered on a ReferenceQueue, so an otherwise unreachable listener can be
 * collected; addRequestListener purges such dead entries before it adds. finishRequest stores the
 * final state, informs the live listeners of success or failure, then empties the list. Two
 * requests are equal when their URLs are equal, whatever their type.
 */
package com.tencent.tmassistantsdk.notification.cache2;

import android.graphics.Bitmap;
import android.util.Log;

import com.tencent.tmassistantbase.common.DebugConfig;

import java.lang.ref.Reference;
import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * 缩略图任务请求
 *
 */
public class ThumbnailRequest {

    private String url;
    private int type;

    private int state = -1;
    /**
     * Receives the references of collected listeners; it is polled only in addRequestListener.
     */
    protected ReferenceQueue referenceQueue;
    /**
     * Holds WeakReference objects, not listeners; dead entries remain here, and are counted by
     * getListenerCount, until the next add purges them.
     */
    protected ArrayList listeners;

    public int progress;
    public Bitmap bitmap;
    public int refCount;
    public long createTime;

    public ThumbnailRequest(String url, int type) {
        this.url = url;
        // Example: 12 or 0 become 1, while 5 stays 5.
        this.type = normalizeType(type);
        referenceQueue = new ReferenceQueue();
        listeners = new ArrayList();
        createTime = System.currentTimeMillis();
        refCount = 0;
        progress = 0;
        bitmap = null;
    }

    public static int normalizeType(int type) {
        switch (type) {
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
                return type;
            default:
                // unsupported types fall back to 1
                return 1;
        }
    }

    public void setState(int state) {
        switch (state) {

            case -1:
            case 0:
            case 1:
            case 2:
            case 3:
                this.state = state;
                break;
            default:
                // unknown states count as failed
                this.state = 2;
                break;
        }
    }

    public void finishRequest(int state) {
        if (DebugConfig.isDebugEnabled()) {
            Log.d("GodFather", "ThumbnailRequest doRequestDoneForListeners" + " for url " + url
                            + " request stat is " + state);
        }

        setState(state);
        // The switch reads the argument, not the stored state. 0 notifies completion and 2
        // notifies failure. -1, 1, 3 and an unknown value such as 7 (which is stored as 2) notify
        // nobody. The listeners are cleared in every case.
        switch (state) {
            case 0: // succeeded
                notifyCompleted();
                break;
            case 2: // failed
                notifyFailed();
                break;
        }
        clearRequestListeners();
    }

    public void addRequestListener(ThumbnailRequestListener2 listener) {
        if (listener != null) {
            // first, clear the dead nodes
            Reference ref = null;
            while ((ref = referenceQueue.poll()) != null) {
                // ArrayList.remove matches by equals, which for references is identity, so exactly
                // the polled entry is removed.
                listeners.remove(ref);
            }

            // second, check if the node already exist
            for (Iterator iter = listeners.iterator(); iter.hasNext(); ) {
                WeakReference aRef = (WeakReference) iter.next();
                // Duplicates are found by identity, so one listener object is registered only
                // once.
                if (aRef.get() == listener) {
                    if (DebugConfig.isDebugEnabled()) {
                        Log.d("GodFather", "ThumbnailRequest addRequestListener" + " for url "
                                        + url + " listener is " + listener.getClass().getName() + " repeated.");
                    }
                    return; // already exist
                }
            }

            // add the request listener into the queue
            if (DebugConfig.isDebugEnabled()) {
                Log.d("GodFather", "ThumbnailRequest addRequestListener for url " + url
                                + " listener is " + listener.getClass().getName());
            }
            WeakReference wRef = new WeakReference(listener, referenceQueue);
            listeners.add(wRef);
        }
    }

    public void removeRequestListener(ThumbnailRequestListener2 listener) {
        if (listener != null) {
            for (Iterator iter = listeners.iterator(); iter.hasNext(); ) {
                WeakReference aRef = (WeakReference) iter.next();
                if (aRef.get() == listener) {
                    // Removing during iteration works here only because the loop breaks straight
                    // afterwards.
                    listeners.remove(aRef);
                    break;
                }
            }
        }
    }

    public boolean mergeRequestListener(ThumbnailRequest request) {
        boolean ret = false;

        if (request != null) {
            ArrayList l = request.getListeners();
            Iterator iter = l.iterator();
            while (iter.hasNext()) {
                WeakReference aRef = (WeakReference) iter.next();
                // get() returns null for a collected listener; addRequestListener ignores null.
                ThumbnailRequestListener2 listener = (ThumbnailRequestListener2) aRef.get();
                addRequestListener(listener);
                if (listener != null && DebugConfig.isDebugEnabled()) {
                    Log.d("GodFather", "ThumbnailRequest mergeRequestListener" + " for url "
                                    + url + " listener is" + listener.getClass().getName());
                }
            }
            // Returns true for any non-null request, even one with no listeners.
            ret = true;
        }
        return ret;
    }

    public int getListenerCount() {
        return listeners.size();
    }

    private void clearRequestListeners() {
        if (DebugConfig.isDebugEnabled()) {
            Log.d("GodFather", "ThumbnailRequest clearRequestListeners for url " + url);
        }
        listeners.clear();
    }

    private void notifyCompleted() {

        // Callbacks run on the thread that called finishRequest; a listener collected in the
        // meantime yields null and is skipped.
        for (Iterator iter = listeners.iterator(); iter.hasNext(); ) {
            WeakReference aRef = (WeakReference) iter.next();
            ThumbnailRequestListener2 listener = (ThumbnailRequestListener2) aRef.get();
            if (listener != null) {
                if (DebugConfig.isDebugEnabled()) {
                    Log.d("GodFather", "ThumbnailRequest doRequestCompletedForListeners for url "
                                    + url + " listener is " + listener.getClass().getName());
                }
                listener.onCompleted(this);
            }
        }
    }

    private void notifyFailed() {

        for (Iterator iter = listeners.iterator(); iter.hasNext(); ) {
            WeakReference aRef = (WeakReference) iter.next();
            ThumbnailRequestListener2 listener = (ThumbnailRequestListener2) aRef.get();
            if (listener != null) {
                if (DebugConfig.isDebugEnabled()) {
                    Log.d("GodFather", "ThumbnailRequest doRequestFailedForListeners for url "
                                    + url + " listener is " + listener.getClass().getName());
                }
                listener.onFailed(this);
            }
        }
    }

    public ArrayList getListeners() {
        // Returns the list itself, so a caller's changes alter this request's listeners.
        return this.listeners;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        ThumbnailRequest request = (ThumbnailRequest) obj;
        // The type is ignored, so two requests for one URL with different types are equal and hash
        // alike.
        return this.url.equals(request.url);
    }

    @Override
    public int hashCode() {
        return this.url.hashCode();
    }

    public String getUrl() {
        return url;
    }

    public int getType() {
        return type;
    }

}
