/*
 * Keeps one listener list per kind of player event and passes each event to every listener in that
 * list, in the order they were added. Each list stays null until its first add and is then a
 * CopyOnWriteArrayList, so a dispatch loop walks a snapshot: a listener can remove itself or
 * another listener during a callback without breaking the loop. For most kinds, the add method
 * also records the latest listener that is not a ListenerWrappers wrapper, and a later add with
 * null removes only that recorded listener. The has methods report whether a list has any entry,
 * and clearAllListeners empties the lists in bulk.
 */
package com.tencent.moka.mediaplayer.logic;

import android.graphics.Bitmap;

import com.tencent.moka.mediaplayer.api.MediaPlayerApi;
import com.tencent.moka.mediaplayer.api.TVK_NetVideoInfo;
import com.tencent.moka.mediaplayer.internal.wrapper.ListenerWrappers;
import com.tencent.moka.mediaplayer.util.Logger;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Holds no player reference of its own; every dispatch method takes the player as an argument and
 * hands it to each listener unchanged.
 */
public class ListenerManager {
    // 状态事件
    private List<MediaPlayerApi.StateListener> stateListeners;
    /**
     * The latest non-wrapper state listener that was added. removeStateListener does not reset it,
     * so a later null add calls remove for a listener that is already gone, which does nothing,
     * and then clears this field.
     */
    private MediaPlayerApi.StateListener lastStateListener;

    // 进度事件
    private List<MediaPlayerApi.ProgressListener> progressListeners;
    /**
     * Kept the same way as lastStateListener, but for progress listeners; only addProgressListener
     * reads or writes it.
     */
    private MediaPlayerApi.ProgressListener lastProgressListener;

    // 缓冲事件
    private List<MediaPlayerApi.BufferListener> bufferListeners;

    // 错误事件
    private List<MediaPlayerApi.ErrorListener> errorListeners;
    /**
     * The latest non-wrapper error listener, which is the target of addErrorListener(null).
     */
    private MediaPlayerApi.ErrorListener lastErrorListener;

    // 信息事件
    private List<MediaPlayerApi.InfoListener> infoListeners;
    /**
     * The latest non-wrapper info listener; it is cleared only by a null add.
     */
    private MediaPlayerApi.InfoListener lastInfoListener;

    // 视频信息事件
    private List<MediaPlayerApi.OnCompletionListener> videoInfoListeners;
    /**
     * The latest non-wrapper video-info listener; its type is OnCompletionListener, but it is used
     * only for onVideoInfo.
     */
    private MediaPlayerApi.OnCompletionListener lastVideoInfoListener;

    // 广告事件
    private List<MediaPlayerApi.AdListener2> adListeners;
    /**
     * The latest non-wrapper ad listener, which is what addAdListener(null) removes.
     */
    private MediaPlayerApi.AdListener2 lastAdListener;

    // 完成事件
    private List<MediaPlayerApi.CompletionListener> completionListeners;
    /**
     * Unlike the other last fields, this one is set for any non-null listener, including wrappers,
     * because addCompletionListener has no instanceof check.
     */
    private MediaPlayerApi.CompletionListener lastCompletionListener;

    // 权限事件
    private List<MediaPlayerApi.PermissionListener> permissionListeners;

    // 定位事件
    private List<MediaPlayerApi.OnSeekListener> seekListeners;
    /**
     * The latest non-wrapper seek listener, which is the target of addSeekListener(null).
     */
    private MediaPlayerApi.OnSeekListener lastSeekListener;

    // 字幕文字事件
    private List<MediaPlayerApi.TextListener> textListeners;

    // 截图事件
    private List<MediaPlayerApi.CaptureListener> captureListeners;

    // 字幕事件
    private List<MediaPlayerApi.OnStateChangeListener> subtitleListeners;
    /**
     * The latest non-wrapper subtitle listener; its type is OnStateChangeListener, but it receives
     * onSubtitle calls.
     */
    private MediaPlayerApi.OnStateChangeListener lastSubtitleListener;

    // VR事件
    private List<MediaPlayerApi.OnErrorListener> vrListeners;
    /**
     * The latest non-wrapper VR listener; its type is OnErrorListener, but dispatchVr calls
     * onVrEvent on it.
     */
    private MediaPlayerApi.OnErrorListener lastVrListener;

    // 视图事件
    private List<MediaPlayerApi.ViewListener> viewListeners;
    /**
     * The latest non-wrapper view listener, which is the target of addViewListener(null).
     */
    private MediaPlayerApi.ViewListener lastViewListener;

    // 大小事件
    private List<MediaPlayerApi.SizeListener> sizeListeners;

    // 轨道事件
    private List<MediaPlayerApi.TrackListener> trackListeners;

    // 杜比事件
    private List<MediaPlayerApi.HdrListener> hdrListeners;

    // 播放状态事件
    private List<MediaPlayerApi.PlayStateListener> playStateListeners;

    // 自定义通话
    private List<MediaPlayerApi.CallListener> callListeners;
    /**
     * dispatchCustomCall compares each listener to this field by identity; while it is null, no
     * listener matches and the call returns null.
     */
    private MediaPlayerApi.CallListener lastCallListener;

    // 状态监听器；传入 null 时移除上次记录的非包装监听器
    public void addStateListener(MediaPlayerApi.StateListener listener) {
        // A null argument is not rejected. It means "undo the last plain add", and if nothing is
        // recorded, it does nothing.
        if (listener != null) {
            // A wrapper joins the list but never becomes the recorded listener, so a null add can
            // never remove a wrapper.
            if (!(listener instanceof ListenerWrappers.StateListenerWrapper))
                lastStateListener = listener;
            // The list is created on demand, and it stays null if nothing is ever added.
            if (stateListeners == null)
                stateListeners = new CopyOnWriteArrayList<>();
            // contains uses equals, so adding the same listener again keeps one entry, but the
            // recorded field above is still updated.
            if (!stateListeners.contains(listener))
                stateListeners.add(listener);
        } else if (lastStateListener != null) {
            // Example: add a (plain), then w (wrapper), giving list [a, w] with last = a.
            // add(null) removes a, leaving [w] and last = null. A second add(null) then does
            // nothing.
            removeStateListener(lastStateListener);
            lastStateListener = null;
        }
    }

    /**
     * Returns false both when the list was never created and when every listener has been removed.
     */
    public boolean hasStateListeners() {
        return stateListeners != null && !stateListeners.isEmpty();
    }

    public boolean hasProgressListeners() {
        return progressListeners != null && !progressListeners.isEmpty();
    }

    /**
     * Listeners are called in insertion order on the caller's thread. If one throws, the rest are
     * skipped and the exception reaches the caller.
     */
    public void dispatchStateChanged(MediaPlayerApi player) {
        if (stateListeners != null) {
            for (MediaPlayerApi.StateListener listener : stateListeners) {
                listener.onStateChanged(player);
            }
        }
    }

    /**
     * playProgressMs is passed through unchanged, with no range check.
     */
    public void dispatchStateProgress(MediaPlayerApi player, long playProgressMs) {
        if (stateListeners != null) {
            for (MediaPlayerApi.StateListener listener : stateListeners) {
                listener.onStateProgress(player, playProgressMs);
            }
        }
    }

    /**
     * Does nothing for an absent or null listener, and it never touches lastStateListener.
     */
    public void removeStateListener(MediaPlayerApi.StateListener listener) {
        if (stateListeners != null && stateListeners.contains(listener))
            stateListeners.remove(listener);
    }

    // 进度监听器
    public void addProgressListener(MediaPlayerApi.ProgressListener listener) {
        // Follows the same add rules as addStateListener: lazy list, no duplicates, and a null
        // argument removes the recorded non-wrapper listener.
        if (listener != null) {
            if (!(listener instanceof ListenerWrappers.ProgressListenerWrapper))
                lastProgressListener = listener;
            if (progressListeners == null)
                progressListeners = new CopyOnWriteArrayList<>();
            if (!progressListeners.contains(listener))
                progressListeners.add(listener);
        } else if (lastProgressListener != null) {
            removeProgressListener(lastProgressListener);
            lastProgressListener = null;
        }
    }

    /**
     * start and end go to listeners as given; nothing here checks that start is at most end.
     */
    public void dispatchProgressRange(MediaPlayerApi player, long start, long end) {
        if (progressListeners != null) {
            for (MediaPlayerApi.ProgressListener listener : progressListeners) {
                listener.onProgressRange(player, start, end);
            }
        }
    }

    /**
     * Has the same null-list guard as the other dispatch methods, so with no list the event is
     * dropped silently.
     */
    public void dispatchProgressStart(MediaPlayerApi player, long start) {
        if (progressListeners != null) {
            for (MediaPlayerApi.ProgressListener listener : progressListeners) {
                listener.onProgressStart(player, start);
            }
        }
    }

    public void dispatchProgressEnd(MediaPlayerApi player, long end) {
        if (progressListeners != null) {
            for (MediaPlayerApi.ProgressListener listener : progressListeners) {
                listener.onProgressEnd(player, end);
            }
        }
    }

    public void dispatchProgressTick(MediaPlayerApi player) {
        if (progressListeners != null) {
            for (MediaPlayerApi.ProgressListener listener : progressListeners) {
                listener.onProgressTick(player);
            }
        }
    }

    /**
     * Removal does not reset lastProgressListener, so a later null add retries removing the same
     * listener, which does nothing.
     */
    public void removeProgressListener(MediaPlayerApi.ProgressListener listener) {
        if (progressListeners != null && progressListeners.contains(listener))
            progressListeners.remove(listener);
    }

    // 缓冲监听器
    public void dispatchBufferStart(MediaPlayerApi player) {
        // This class has no add method for buffer listeners, so this loop runs only when the list
        // is non-null.
        if (bufferListeners != null) {
            for (MediaPlayerApi.BufferListener listener : bufferListeners) {
                listener.onBufferStart(player);
            }
        }
    }

    /**
     * The buffer value is forwarded as a raw long, without interpretation.
     */
    public void dispatchBufferUpdate(MediaPlayerApi player, long buffer) {
        if (bufferListeners != null) {
            for (MediaPlayerApi.BufferListener listener : bufferListeners) {
                listener.onBufferUpdate(player, buffer);
            }
        }
    }

    /**
     * Returns false while bufferListeners is still null.
     */
    public boolean hasBufferListeners() {
        return bufferListeners != null && !bufferListeners.isEmpty();
    }

    // 播放状态监听器
    public void dispatchPlayState(MediaPlayerApi player, int state) {
        // The int state is forwarded without checks; its meaning is up to the caller and the
        // listeners.
        if (playStateListeners != null) {
            for (MediaPlayerApi.PlayStateListener listener : playStateListeners) {
                listener.onPlayState(player, state);
            }
        }
    }

    /**
     * arg1 and arg2 are untyped and passed through unchanged, so each listener must know what they
     * hold for a given state.
     */
    public void dispatchPlayStateExtra(MediaPlayerApi player, int state, Object arg1, Object arg2) {
        if (playStateListeners != null) {
            for (MediaPlayerApi.PlayStateListener listener : playStateListeners) {
                listener.onPlayStateExtra(player, state, arg1, arg2);
            }
        }
    }

    // 自定义通话；只返回 lastCallListener 的结果
    public Object dispatchCustomCall(MediaPlayerApi player, String state, Object arg) {
        // Stays null unless a listener identical to lastCallListener is found.
        Object result = null;
        if (callListeners != null) {
            // Every listener is called, including those after the match, so all side effects still
            // happen even though only one value is kept.
            for (MediaPlayerApi.CallListener listener : callListeners) {
                Object newValue = listener.onCustomCall(player, state, arg);
                // Identity, not equals, picks the listener whose value is used. Example: list [a,
                // b] with lastCallListener b; a returns 1, b returns 2, and the method returns 2.
                // If lastCallListener is not in the list, the method returns null.
                if (listener == lastCallListener) {
                    result = newValue;
                }
            }
        }
        return result;
    }

    // 视图事件
    public void addViewListener(MediaPlayerApi.ViewListener listener) {
        // Same add pattern as the other kinds; only a non-wrapper view listener can be removed by
        // a later null add.
        if (listener != null) {
            if (!(listener instanceof ListenerWrappers.ViewListenerWrapper))
                lastViewListener = listener;
            if (viewListeners == null)
                viewListeners = new CopyOnWriteArrayList<>();
            if (!viewListeners.contains(listener))
                viewListeners.add(listener);
        } else if (lastViewListener != null) {
            removeViewListener(lastViewListener);
            lastViewListener = null;
        }
    }

    /**
     * Each of the six view dispatchers calls one method on every view listener in list order, with
     * the same null guard.
     */
    public void dispatchViewCreated(MediaPlayerApi player) {
        if (viewListeners != null) {
            for (MediaPlayerApi.ViewListener listener : viewListeners) {
                listener.onViewCreated(player);
            }
        }
    }

    /**
     * The visible flag is forwarded unchanged to each listener.
     */
    public void dispatchViewVisibility(MediaPlayerApi player, boolean visible) {
        if (viewListeners != null) {
            for (MediaPlayerApi.ViewListener listener : viewListeners) {
                listener.onViewVisibility(player, visible);
            }
        }
    }

    public void dispatchViewShown(MediaPlayerApi player) {
        if (viewListeners != null) {
            for (MediaPlayerApi.ViewListener listener : viewListeners) {
                listener.onViewShown(player);
            }
        }
    }

    public void dispatchViewHidden(MediaPlayerApi player) {
        if (viewListeners != null) {
            for (MediaPlayerApi.ViewListener listener : viewListeners) {
                listener.onViewHidden(player);
            }
        }
    }

    public void dispatchViewResized(MediaPlayerApi player) {
        if (viewListeners != null) {
            for (MediaPlayerApi.ViewListener listener : viewListeners) {
                listener.onViewResized(player);
            }
        }
    }

    public void dispatchViewChanged(MediaPlayerApi player) {
        if (viewListeners != null) {
            for (MediaPlayerApi.ViewListener listener : viewListeners) {
                listener.onViewChanged(player);
            }
        }
    }

    /**
     * Leaves lastViewListener set even after removing it.
     */
    public void removeViewListener(MediaPlayerApi.ViewListener listener) {
        if (viewListeners != null && viewListeners.contains(listener))
            viewListeners.remove(listener);
    }

    // 错误事件
    public void addErrorListener(MediaPlayerApi.ErrorListener listener) {
        // A null argument removes only the recorded plain error listener; error wrappers stay
        // registered.
        if (listener != null) {
            if (!(listener instanceof ListenerWrappers.ErrorListenerWrapper))
                lastErrorListener = listener;
            if (errorListeners == null)
                errorListeners = new CopyOnWriteArrayList<>();
            if (!errorListeners.contains(listener))
                errorListeners.add(listener);
        } else if (lastErrorListener != null) {
            removeErrorListener(lastErrorListener);
            lastErrorListener = null;
        }
    }

    /**
     * Nothing here checks whether a listener handled the error; each is called once and no result
     * is collected.
     */
    public void dispatchError(MediaPlayerApi player) {
        if (errorListeners != null) {
            for (MediaPlayerApi.ErrorListener listener : errorListeners) {
                listener.onError(player);
            }
        }
    }

    public void removeErrorListener(MediaPlayerApi.ErrorListener listener) {
        if (errorListeners != null && errorListeners.contains(listener))
            errorListeners.remove(listener);
    }

    // 信息事件
    public void addInfoListener(MediaPlayerApi.InfoListener listener) {
        // Same add pattern; a null argument removes only the recorded non-wrapper info listener.
        if (listener != null) {
            if (!(listener instanceof ListenerWrappers.InfoListenerWrapper))
                lastInfoListener = listener;
            if (infoListeners == null)
                infoListeners = new CopyOnWriteArrayList<>();
            if (!infoListeners.contains(listener))
                infoListeners.add(listener);
        } else if (lastInfoListener != null) {
            removeInfoListener(lastInfoListener);
            lastInfoListener = null;
        }
    }

    /**
     * Returns false both before the first add and after the last listener has been removed.
     */
    public boolean hasInfoListeners() {
        return infoListeners != null && !infoListeners.isEmpty();
    }

    public void dispatchInfo(MediaPlayerApi player) {
        if (infoListeners != null) {
            for (MediaPlayerApi.InfoListener listener : infoListeners) {
                listener.onInfo(player);
            }
        }
    }

    public void removeInfoListener(MediaPlayerApi.InfoListener listener) {
        if (infoListeners != null && infoListeners.contains(listener))
            infoListeners.remove(listener);
    }

    // 视频信息事件
    public void addVideoInfoListener(MediaPlayerApi.OnCompletionListener listener) {
        // Same add pattern, with VideoInfoListenerWrapper as the type excluded from being
        // recorded.
        if (listener != null) {
            if (!(listener instanceof ListenerWrappers.VideoInfoListenerWrapper))
                lastVideoInfoListener = listener;
            if (videoInfoListeners == null)
                videoInfoListeners = new CopyOnWriteArrayList<>();
            if (!videoInfoListeners.contains(listener))
                videoInfoListeners.add(listener);
        } else if (lastVideoInfoListener != null) {
            removeVideoInfoListener(lastVideoInfoListener);
            lastVideoInfoListener = null;
        }
    }

    /**
     * The same videoInfo object is handed to each listener in turn, so any change one listener
     * makes is visible to the listeners after it.
     */
    public void dispatchVideoInfo(MediaPlayerApi player, TVK_NetVideoInfo videoInfo) {
        if (videoInfoListeners != null) {
            for (MediaPlayerApi.OnCompletionListener listener : videoInfoListeners) {
                listener.onVideoInfo(player, videoInfo);
            }
        }
    }

    public void removeVideoInfoListener(MediaPlayerApi.OnCompletionListener listener) {
        if (videoInfoListeners != null && videoInfoListeners.contains(listener))
            videoInfoListeners.remove(listener);
    }

    // 广告事件
    public void addAdListener(MediaPlayerApi.AdListener2 listener) {
        // Same add pattern, with AdListenerWrapper excluded from being recorded.
        if (listener != null) {
            if (!(listener instanceof ListenerWrappers.AdListenerWrapper))
                lastAdListener = listener;
            if (adListeners == null)
                adListeners = new CopyOnWriteArrayList<>();
            if (!adListeners.contains(listener))
                adListeners.add(listener);
        } else if (lastAdListener != null) {
            removeAdListener(lastAdListener);
            lastAdListener = null;
        }
    }

    public void dispatchAdEvent(MediaPlayerApi player) {
        // With a null or empty list the event is dropped silently.
        if (adListeners != null && adListeners.size() > 0) {
            for (MediaPlayerApi.AdListener2 listener : adListeners) {
                listener.onAdEvent(player);
            }
        }
    }

    public void removeAdListener(MediaPlayerApi.AdListener2 listener) {
        if (adListeners != null && adListeners.contains(listener))
            adListeners.remove(listener);
    }

    // 完成事件
    public void addCompletionListener(MediaPlayerApi.CompletionListener listener) {
        // Every non-null listener becomes the recorded one, so a null add here can remove a
        // wrapper, unlike the other add methods.
        if (listener != null) {
            lastCompletionListener = listener;
            if (completionListeners == null)
                completionListeners = new CopyOnWriteArrayList<>();
            // A repeated add keeps one entry but still moves lastCompletionListener to that
            // listener.
            if (!completionListeners.contains(listener))
                completionListeners.add(listener);
        } else if (lastCompletionListener != null) {
            removeCompletionListener(lastCompletionListener);
            lastCompletionListener = null;
        }
    }

    public void dispatchCompletion(MediaPlayerApi player) {
        if (completionListeners != null && completionListeners.size() > 0) {
            for (MediaPlayerApi.CompletionListener listener : completionListeners) {
                listener.onCompletion(player);
            }
        }
    }

    /**
     * completionListeners is not emptied by clearAllListeners, so this method and a null add are
     * the only ways shown to remove a completion listener.
     */
    public void removeCompletionListener(MediaPlayerApi.CompletionListener listener) {
        if (completionListeners != null && completionListeners.contains(listener))
            completionListeners.remove(listener);
    }

    // 权限超时事件
    public boolean dispatchPermissionTimeout(MediaPlayerApi player) {
        // The result tells the caller whether anyone was notified, not what the listeners did.
        boolean result = false;
        if (permissionListeners != null && permissionListeners.size() > 0) {
            // The log line is written once per dispatch, before the loop, and only when there is
            // at least one listener.
            Logger.log("ListenerManager.java", 0, 40, "MediaPlayerMgr", "onPermissionTimeout()");
            for (MediaPlayerApi.PermissionListener listener : permissionListeners) {
                listener.onPermissionTimeout(player);
            }
            // Set only after every listener has returned; if a listener throws, the method exits
            // with that exception instead of returning.
            result = true;
        }
        return result;
    }

    // 跳转事件
    public void addSeekListener(MediaPlayerApi.OnSeekListener listener) {
        // Same add pattern, with SeekListenerWrapper excluded from being recorded.
        if (listener != null) {
            if (!(listener instanceof ListenerWrappers.SeekListenerWrapper))
                lastSeekListener = listener;
            if (seekListeners == null)
                seekListeners = new CopyOnWriteArrayList<>();
            if (!seekListeners.contains(listener))
                seekListeners.add(listener);
        } else if (lastSeekListener != null) {
            removeSeekListener(lastSeekListener);
            lastSeekListener = null;
        }
    }

    /**
     * Takes only the player, so listeners must read any seek position from it themselves.
     */
    public void dispatchSeek(MediaPlayerApi player) {
        if (seekListeners != null) {
            for (MediaPlayerApi.OnSeekListener listener : seekListeners) {
                listener.onSeek(player);
            }
        }
    }

    public void removeSeekListener(MediaPlayerApi.OnSeekListener listener) {
        if (seekListeners != null && seekListeners.contains(listener))
            seekListeners.remove(listener);
    }

    // 文字事件
    public void dispatchText(MediaPlayerApi player, String text) {
        // The text is forwarded as given, including null or empty strings.
        if (textListeners != null) {
            for (MediaPlayerApi.TextListener listener : textListeners) {
                listener.onText(player, text);
            }
        }
    }

    // 截图事件
    public void dispatchCapture(MediaPlayerApi player, int result, int type, int id, Bitmap bitmap) {
        // result, type, id and the bitmap are passed through, and the same Bitmap instance goes to
        // every listener.
        if (captureListeners != null) {
            for (MediaPlayerApi.CaptureListener listener : captureListeners) {
                listener.onCapture(player, result, type, id, bitmap);
            }
        }
    }

    /**
     * Width and height are forwarded without any range check.
     */
    public void dispatchCaptureSize(MediaPlayerApi player, int width, int height) {
        if (captureListeners != null) {
            for (MediaPlayerApi.CaptureListener listener : captureListeners) {
                listener.onCaptureSize(player, width, height);
            }
        }
    }

    // 字幕事件
    public void addSubtitleListener(MediaPlayerApi.OnStateChangeListener listener) {
        // Same add pattern, with SubtitleListenerWrapper excluded from being recorded.
        if (listener != null) {
            if (!(listener instanceof ListenerWrappers.SubtitleListenerWrapper))
                lastSubtitleListener = listener;
            if (subtitleListeners == null)
                subtitleListeners = new CopyOnWriteArrayList<>();
            if (!subtitleListeners.contains(listener))
                subtitleListeners.add(listener);
        } else if (lastSubtitleListener != null) {
            removeSubtitleListener(lastSubtitleListener);
            lastSubtitleListener = null;
        }
    }

    /**
     * Always returns true, even when there are no subtitle listeners, so the return value cannot
     * tell whether the event was delivered.
     */
    public boolean dispatchSubtitle(MediaPlayerApi player, int arg1, int arg2, int arg3, String s, Object obj) {
        if (subtitleListeners != null) {
            for (MediaPlayerApi.OnStateChangeListener listener : subtitleListeners) {
                listener.onSubtitle(player, arg1, arg2, arg3, s, obj);
            }
        }
        return true;
    }

    public void removeSubtitleListener(MediaPlayerApi.OnStateChangeListener listener) {
        if (subtitleListeners != null && subtitleListeners.contains(listener))
            subtitleListeners.remove(listener);
    }

    // VR事件
    public void addVrListener(MediaPlayerApi.OnErrorListener listener) {
        // Same add pattern, with VrListenerWrapper excluded from being recorded.
        if (listener != null) {
            if (!(listener instanceof ListenerWrappers.VrListenerWrapper))
                lastVrListener = listener;
            if (vrListeners == null)
                vrListeners = new CopyOnWriteArrayList<>();
            if (!vrListeners.contains(listener))
                vrListeners.add(listener);
        } else if (lastVrListener != null) {
            removeVrListener(lastVrListener);
            lastVrListener = null;
        }
    }

    /**
     * Like dispatchSubtitle, this returns true whether or not any VR listener exists.
     */
    public boolean dispatchVr(MediaPlayerApi player, int arg1, Object obj) {
        if (vrListeners != null) {
            for (MediaPlayerApi.OnErrorListener listener : vrListeners) {
                listener.onVrEvent(player, arg1, obj);
            }
        }
        return true;
    }

    public void removeVrListener(MediaPlayerApi.OnErrorListener listener) {
        if (vrListeners != null && vrListeners.contains(listener))
            vrListeners.remove(listener);
    }

    // 尺寸事件
    public void dispatchSize(MediaPlayerApi player, int windowWidth, int windowHeight, int videoWidth, int videoHeight, boolean isPortrait) {
        // Window and video sizes plus the orientation flag are forwarded as given; no aspect ratio
        // is computed here.
        if (sizeListeners != null) {
            for (MediaPlayerApi.SizeListener listener : sizeListeners) {
                listener.onSize(player, windowWidth, windowHeight, videoWidth, videoHeight, isPortrait);
            }
        }
    }

    /**
     * Takes the same arguments as dispatchSize but calls onSizeChanged instead of onSize.
     */
    public void dispatchSizeChanged(MediaPlayerApi player, int windowWidth, int windowHeight, int videoWidth, int videoHeight, boolean isPortrait) {
        if (sizeListeners != null) {
            for (MediaPlayerApi.SizeListener listener : sizeListeners) {
                listener.onSizeChanged(player, windowWidth, windowHeight, videoWidth, videoHeight, isPortrait);
            }
        }
    }

    // 轨道事件
    public void dispatchTrack(MediaPlayerApi player, int cmd, int type) {
        // cmd and type are passed through without interpretation.
        if (trackListeners != null) {
            for (MediaPlayerApi.TrackListener listener : trackListeners) {
                listener.onTrack(player, cmd, type);
            }
        }
    }

    // 杜比事件
    public void dispatchHdr(MediaPlayerApi player, boolean isDolby, int format) {
        // The isDolby flag and format are forwarded together, and format is not checked against
        // isDolby.
        if (hdrListeners != null) {
            for (MediaPlayerApi.HdrListener listener : hdrListeners) {
                listener.onHdr(player, isDolby, format);
            }
        }
    }

    // 清除监听器（完成与自定义通话监听器除外）
    public void clearAllListeners() {
        // Lists are emptied, not set back to null, so has methods return false afterwards and a
        // later add reuses the existing list. The last fields keep their values, so a null add
        // after this removes nothing and only clears the field.
        if (stateListeners != null) stateListeners.clear();
        if (progressListeners != null) progressListeners.clear();
        if (bufferListeners != null) bufferListeners.clear();
        if (errorListeners != null) errorListeners.clear();
        if (infoListeners != null) infoListeners.clear();
        if (videoInfoListeners != null) videoInfoListeners.clear();
        if (adListeners != null) adListeners.clear();
        if (permissionListeners != null) permissionListeners.clear();
        if (seekListeners != null) seekListeners.clear();
        if (textListeners != null) textListeners.clear();
        if (captureListeners != null) captureListeners.clear();
        if (subtitleListeners != null) subtitleListeners.clear();
        if (vrListeners != null) vrListeners.clear();
        if (viewListeners != null) viewListeners.clear();
        if (sizeListeners != null) sizeListeners.clear();
        if (trackListeners != null) trackListeners.clear();
        if (hdrListeners != null) hdrListeners.clear();
        // playStateListeners is the final list cleared; completionListeners and callListeners keep
        // their entries.
        if (playStateListeners != null) playStateListeners.clear();
    }
}
