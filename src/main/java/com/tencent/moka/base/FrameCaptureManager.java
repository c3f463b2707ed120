/*
 * Captures thumbnail frames of video clips by playing each clip through a renderer and saving
 * sampled frames as JPEG files. The files go under the app's external files directory, in one
 * folder per source file path. FrameCaptureManager is a lazily created singleton holding one
 * ClipFrameCache per clip path and source range. Each cache first collects frames already on disk;
 * if they cover the range it is done. Otherwise its player's onVideoFrame callbacks save a frame
 * every frameInterval and seek ahead. Listeners get onFrameSaved per new frame and onReady once
 * capture ends, fails or completes, and lookups binary-search the sorted cachedPositions.
 */
package com.tencent.moka.base;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.util.Log;

import com.tencent.moka.mediaplayer.api.CaptureCallbacks;
import com.tencent.moka.mediaplayer.composition.MediaCompositionHelper;
import com.tencent.moka.mediaplayer.composition.api.IMediaTrackClip;
import com.tencent.moka.mediaplayer.composition.api.PlayerEventHandler;
import com.tencent.moka.utils.AppUIUtils;
import com.tencent.qqlive.utils.CallbackList;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class FrameCaptureManager {

    /**
     * 缓存一段视频帧的接口回调
     */
    public static interface FrameCallback {
        /**
         * 数据已经缓存好，可以调用 getFramePath 获取
         */
        void onReady();

        /**
         * 新的一帧已经被保存到路径为 path 的文件中，位置为 position
         */
        void onFrameSaved(long position, String path);
    }

    /**
     * Volatile so that a thread passing the unlocked null check in getInstance sees a fully
     * constructed instance, not a reference published before the constructor finished.
     */
    private static volatile FrameCaptureManager instance;

    /**
     * 获得单例的 FrameCaptureManager.
     * @param context 使用 Application Context
     */
    public static FrameCaptureManager getInstance(Context context) {
        // Double-checked locking: the outer check skips the lock once the instance exists, and the
        // inner one stops two threads that both saw null from each building a manager. Only the
        // first caller's context is used; later contexts are ignored.
        if (instance == null) {
            synchronized (FrameCaptureManager.class) {
                if (instance == null) {
                    instance = new FrameCaptureManager(context);
                }
            }
        }

        return instance;
    }

    /**
     * Keeps the application context so this long-lived singleton does not hold a shorter-lived
     * component such as an Activity; the passed context is used only when getApplicationContext()
     * returns null.
     */
    private FrameCaptureManager(Context context) {
        if (context instanceof Application) {
            this.appContext = context;
        } else {
            this.appContext = context.getApplicationContext();
            if (this.appContext == null) {
                this.appContext = context;
            }
        }
    }

    /**
     * Guarded by synchronizing on the map itself. A stopped cache is replaced under its key rather
     * than removed.
     */
    private final Map<String, ClipFrameCache> clipCaches = new HashMap<String, ClipFrameCache>();

    private Context appContext;

    /**
     * Returns the cache for this clip's path and source range, creating it on first request or
     * when the previous one was stopped before finishing. Only a newly created cache gets
     * start(), which starts its player when one was created.
     */
    public ClipFrameCache getClipCache(IMediaTrackClip clip) {
        String key = cacheKey(clip);
        ClipFrameCache cache;
        synchronized (clipCaches) {
            cache = clipCaches.get(key);
            if (cache == null || cache.stopped) {
                cache = new ClipFrameCache(appContext, clip);
                clipCaches.put(key, cache);
                // start() runs while the map lock is held, so a second caller for the same key
                // waits and then gets this cache instead of creating another.
                cache.start();
            }
        }

        return cache;
    }

    private String cacheKey(IMediaTrackClip clip) {
        // For example, path /sdcard/v.mp4 with source range 0 to 5000 gives /sdcard/v.mp4_0_5000;
        // two trims of one file get separate caches that still share one frame folder.
        return clip.getPath() + "_" + clip.getSourceStart() + "_" + clip.getSourceEnd();
    }

    /**
     * 缩放和旋转位图. The bitmap will be recycled if a new bitmap is created.
     *
     * @param width 目标宽度，为 0 则原样返回该位图
     * @param height 目标高度，为 0 则使用宽度缩放比等比缩放
     */
    public static Bitmap scaleAndRotate(Bitmap bitmap, int width, int height, float rotate) {
        if (bitmap == null) {
            return null;
        }
        // A zero width returns the same bitmap, unscaled, unrotated and not recycled.
        if (width == 0) {
            return bitmap;
        }

        int srcW = bitmap.getWidth();
        int srcH = bitmap.getHeight();
        // Example: a 1280x720 bitmap with width 640 and height 0 scales both axes by 0.5 to
        // 640x360; with height 180 the vertical scale becomes 0.25. Rotation is applied after
        // scaling, and createBitmap filters the result.
        float scaleWidth = width * 1.0f / srcW;
        float scaleHeight = 0 == height ? scaleWidth : height * 1.0f / srcH;
        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleHeight);
        matrix.postRotate(rotate);
        Bitmap newBitmap = Bitmap.createBitmap(bitmap, 0, 0, srcW, srcH, matrix, true);
        bitmap.recycle();
        return newBitmap;
    }

    /**
     * 保存为 JPG 文件
     */
    public static boolean saveJpeg(Bitmap bitmap, File file, int quality) {
        if (null != bitmap) {
            // Only the upper bound is clamped; any other quality is passed to compress as given.
            if (quality > 100) {
                quality = 100;
            }

            BufferedOutputStream output = null;
            try {
                output = new BufferedOutputStream(new FileOutputStream(file));
                // A failed compress may leave a partial file, so it is deleted before returning
                // false.
                if (!bitmap.compress(Bitmap.CompressFormat.JPEG, quality, output)) {
                    file.delete();
                    return false;
                }
                // Flushing here lets a write failure reach the catch below.
                output.flush();
                return true;
            } catch (FileNotFoundException e) {
                return false;
            } catch (Exception e) {
                file.delete();
                return false;
            } finally {
                // Close errors are ignored because the result has already been decided.
                if (null != output) {
                    try {
                        output.close();
                    } catch (IOException e) {
                    }
                }
            }
        }

        // A null bitmap returns false and leaves the file untouched.
        return false;
    }

    /**
     * 负责缓存一个剪辑片段的帧图片
     */
    public static class ClipFrameCache
            implements CaptureCallbacks.PlayerStateListener,
                       CaptureCallbacks.ErrorListener,
                       CaptureCallbacks.CompletionListener
    {
        /**
         * Null when the disk cache was already complete at construction; otherwise it is created
         * in the constructor and released when capture ends, fails or the last listener leaves.
         */
        private PlayerEventHandler player;
        private IMediaTrackClip clip;
        /**
         * Gap between captured frames, in the same time unit as the clip's source positions,
         * derived in the constructor from how many thumbnails fit across the screen.
         */
        private int frameInterval;
        /**
         * Twice frameInterval; findNearestFrame rejects a cached frame farther than this from the
         * requested position.
         */
        private int tolerance;

        /**
         * Set once the disk cache is found complete or notifyReady runs; volatile because
         * addListener reads it before taking the lock.
         */
        private volatile boolean done;

        /**
         * Set when the last listener is removed before capture finished, so getClipCache
         * creates a new cache.
         */
        private volatile boolean stopped;

        /**
         * 期望抓取的帧的位置
         */
        private long nextPosition = -1;

        /**
         * 已经被缓存的帧的位置，采用升序排列
         */
        private ArrayList<Long> cachedPositions = new ArrayList<Long>();

        /**
         * Notified for each saved frame and once on completion; when removeListener takes the last
         * one out, capture is stopped.
         */
        private final CallbackList<FrameCallback> listeners;
        private File frameDir;
        private Context context;

        ClipFrameCache(Context context, IMediaTrackClip clip) {
            this.context = context;
            this.clip = clip;

            // 按屏幕可容纳的缩略图数量计算需要抓取的帧数
            MediaCompositionHelper.MediaInfo info = clip.getMediaInfo();
            // For 90 or 270 degree rotation the width and height are swapped, so the ratio follows
            // the rotated frame.
            float ratioWH = info.rotation == 0 || info.rotation == 180 ? (float) info.width / (float) info.height : (float) info.height / (float) info.width;
            int height = (int) (ratioWH * AppUIUtils.dpToPx(60.0f));
            // Example: 1920x1080 at rotation 0 gives ratioWH 1.78. If 60dp is 180px, height is
            // 320, and a 1080px screen fits 1080/320 + 1 = 4 thumbnails. frameNum is then 20, and
            // a 10000 trim gives frameInterval 500 and tolerance 1000.
            int frameCount = AppUIUtils.getScreenWidth() / height + 1;
            int frameNum = frameCount * 5;
            this.frameInterval = (int) (clip.getTrimDuration() / (long) frameNum);
            this.tolerance = frameInterval * 2;
            this.frameDir = getFrameDir(clip);
            // The folder must exist before loadCachedFrames lists it.
            this.frameDir.mkdirs();
            listeners = new CallbackList<FrameCallback>();

            // 加载当前已缓存的帧
            loadCachedFrames();

            // A player is created only when the disk cache is incomplete; it is started later
            // through start().
            if (!done) {
                // Capture restarts at the source start even when some frames are on disk;
                // saveFrame skips positions already cached.
                this.nextPosition = clip.getSourceStart();
                player = clip.createRenderer(context);
                player.registerStateListener((CaptureCallbacks.PlayerStateListener)this);
                player.registerErrorListener((CaptureCallbacks.ErrorListener)this);
                player.registerProgressListener((CaptureCallbacks.CompletionListener)this);
            }
        }

        private void loadCachedFrames() {
            final long start = clip.getSourceStart();
            final long end = clip.getSourceEnd();

            // 结束位置之后一个帧间隔内的缓存也算在内
            final long limit = end + frameInterval;
            // The filter is used only to visit each name: it records parsable positions and
            // returns false, so the array from list() is empty and discarded. Names that are not a
            // number plus .jpg, including .jpg.tmp leftovers, are skipped.
            frameDir.list(new FilenameFilter() {
                @Override
                public boolean accept(File dir, String filename) {
                    if (filename.endsWith(".jpg")) {
                        try {
                            String time = filename.substring(0, filename.length() - ".jpg".length());
                            long position = Long.parseLong(time);
                            // Other trims of the same file share this folder, so only positions
                            // within start to end + frameInterval are taken.
                            if (position >= start && position <= limit) {
                                cachedPositions.add(position);
                            }
                        } catch (Exception e) {
                        }
                    }
                    return false;
                }
            });

            if (cachedPositions.size() > 0) {
                // Sorting is required because every later lookup and insert uses binary search.
                Collections.sort(cachedPositions);

                long realStart = cachedPositions.get(0);
                if (realStart == start) {
                    int capacity = cachedPositions.size();
                    // The cache counts as complete when the first frame is at start, there are at
                    // least (limit - start) / frameInterval frames, and the last lies within one
                    // interval of the end. With start 0, end 10000 and interval 500, that needs 21
                    // frames, the last between 9500 and 10500.
                    if ((int) ((limit - start) / frameInterval) <= capacity && Math.abs(cachedPositions.get(capacity - 1) - clip.getSourceEnd()) <= frameInterval) {
                        done = true;
                    }
                }
            }
        }

        /**
         * The folder follows the file's whole path, so clips of any range from the same file share
         * one directory and same-named files in other folders get their own; positions are
         * filtered by range on load.
         */
        private File getFrameDir(IMediaTrackClip clip) {
            File file = new File(clip.getPath());

            File external = context.getExternalFilesDir(null);
            return new File(external, "capture" + File.separatorChar + file.getAbsolutePath());
        }

        /**
         * Handles each decoded frame with its timestamp stamp. A frame past the source end
         * finishes capture. While capturing, the first frame at or after nextPosition is saved
         * under its own stamp rather than the target, and the player seeks one interval ahead;
         * earlier frames are dropped.
         */
        @Override
        public void onVideoFrame(byte[] buf, int info1, int info2, int rotation, int info3, long stamp) {
            Log.i("CaptureFrame", "position = " + stamp);
            if (stamp > clip.getSourceEnd()) {
                player.release();
                // With nextPosition at -1, later frames inside the range are no longer saved.
                nextPosition = -1;
                notifyReady();
            } else if (nextPosition >= 0) {
                if (stamp >= nextPosition) {
                    saveFrame(stamp, info1, info2, rotation, buf);
                    nextPosition += frameInterval;
                    // A target at or past the end is replaced by end - 1 before being handed to
                    // seekTo.
                    if (nextPosition >= clip.getSourceEnd()) {
                        player.seekTo((int) (clip.getSourceEnd() - 1));
                    } else {
                        player.seekTo((int) nextPosition);
                    }
                } else if (nextPosition >= clip.getSourceEnd()) {
                    saveFrame(stamp, info1, info2, rotation, buf);
                    player.release();
                    nextPosition = -1;
                    notifyReady();
                }
            }
        }

        /**
         * Errors end capture the same way as completion: the player is released and listeners
         * still get onReady, even though frames may be missing.
         */
        @Override
        public boolean onError(CaptureCallbacks player, int err, String desc) {
            this.player.release();
            notifyReady();
            return false;
        }

        @Override
        public void onCompletion(CaptureCallbacks player) {
            this.player.release();
            notifyReady();
        }

        /**
         * Does nothing when the disk cache was complete and no player was created.
         */
        void start() {
            if (player != null) {
                player.start();
            }
        }

        /**
         * 返回已缓存帧的文件路径，未缓存时返回 null
         */
        public String getFramePath(long position) {
            // Returns a path only for positions present in cachedPositions, so exact positions
            // from findNearestFrame or onFrameSaved are the ones that resolve.
            String path = null;
            if (hasFrame(position)) {
                path = framePathFor(position);
            }

            return path;
        }

        private String framePathFor(long position) {
            return frameDir.getAbsolutePath() + File.separatorChar + position + ".jpg";
        }

        /**
         * 查看是否已经缓存了帧
         * @param position 绝对位置（相对于原始视频文件的偏移时间）
         */
        public synchronized boolean hasFrame(long position) {
            // Synchronized with the inserts in saveFrame, so the search never sees the list
            // mid-insert.
            return Collections.binarySearch(cachedPositions, position) >= 0;
        }

        /**
         * 根据给定的位置查找离它最近的帧的位置，超出容忍时间限制的话，返回 -1
         * @param position 绝对位置
         * @param strategy 抓取策略，相对于 position。取值范围为：-1= 抓取它之前最近的一帧；1= 抓取它之后最近的一帧；0= 抓取离它最近的一帧
         */
        public synchronized long findNearestFrame(long position, int strategy) {
            // An empty cache and an unknown strategy both give -1; an exact match is returned
            // regardless of tolerance.
            long found = -1;
            switch (strategy) {
            case -1:
                int index = Collections.binarySearch(cachedPositions, position);
                if (index >= 0) {
                    found = position;
                } else if (cachedPositions.size() > 0) {
                    // binarySearch returns -(insertion point) - 1, so this is the insertion point
                    // minus one, the last frame before position. Example: cached 0, 500, 1000 and
                    // position 700 returns -3, index becomes 1 and found is 500, within tolerance
                    // 1000.
                    index = -index - 1 - 1;
                    if (index >= 0) {
                        found = cachedPositions.get(index);
                        if (Math.abs(position - found) > tolerance) {
                            found = -1;
                        }
                    }
                }
                break;

            case 0:
                index = Collections.binarySearch(cachedPositions, position);
                if (index >= 0) {
                    found = position;
                } else {
                    int size = cachedPositions.size();
                    // A single cached frame is returned without the tolerance check applied below.
                    if (size == 1) {
                        found = cachedPositions.get(0);
                    } else if (size > 1) {
                      index = -index - 1;
                      if (index == 0) {
                          found = cachedPositions.get(0);
                      } else if (index == size) {
                          found = cachedPositions.get(size - 1);
                      } else {
                          int i1 = index - 1;
                          int i2 = index;
                          long p1 = cachedPositions.get(i1);
                          long p2 = cachedPositions.get(i2);
                          long d1 = Math.abs(position - p1);
                          long d2 = Math.abs(p2 - position);
                          // On equal distance the later frame wins: position 750 between 500 and
                          // 1000 gives 1000.
                          found = d1 < d2 ? p1 : p2;
                      }
                      if (Math.abs(position - found) > tolerance) {
                          found = -1;
                      }
                    }
                }
                break;

            case 1:
                index = Collections.binarySearch(cachedPositions, position);
                if (index >= 0) {
                    found = position;
                } else if (cachedPositions.size() > 0) {
                    index = -index - 1; // 插入点
                    // An insertion point equal to size means every frame is before position, so
                    // nothing follows it.
                    if (index < cachedPositions.size()) {
                        found = cachedPositions.get(index);
                        if (Math.abs(position - found) > tolerance) {
                            found = -1;
                        }
                    }
                }
                break;

            default:
                break;
            }

            return found;
        }

        /**
         * Called from the end-of-range branch, onError and onCompletion, which can all fire for
         * one capture. The done check under the lock makes onReady go out at most once, and makes
         * later addListener calls answer directly.
         */
        private void notifyReady() {
            synchronized (this) {
                if (!done) {
                    done = true;
                    listeners.startNotify(new CallbackList.Notifier() {
                        @Override
                        public void onNotify(Object l) {
                            notifyCallback((FrameCallback) l);
                        }

                        public void notifyCallback(FrameCallback listener) {
                            listener.onReady();
                        }
                    });
                }
            }
        }

        private void saveFrame(final long position, int info1, int info2, int rotation, byte[] buf) {
            synchronized (this) {
                // Skips positions already cached, including frames found on disk.
                if (Collections.binarySearch(cachedPositions, position) >= 0) {
                    return;
                }
            }

            final File outFile = new File(framePathFor(position));
            File tmpFile = new File(outFile.getAbsolutePath() + ".tmp");
            final ByteBuffer bb = ByteBuffer.wrap(buf);
            // buf is read as RGB_565 pixels of info1 by info2, then halved in each dimension and
            // rotated by rotation.
            Bitmap bitmap = Bitmap.createBitmap(info1, info2, Bitmap.Config.RGB_565);
            bitmap.copyPixelsFromBuffer(bb);
            final Bitmap newBitmap = scaleAndRotate(bitmap, info1 / 2, info2 / 2, rotation);
            // Writing to a .tmp file and renaming it means a partly written file never carries the
            // .jpg name that loadCachedFrames reads.
            if (saveJpeg(newBitmap, tmpFile, 100)) {
                if (outFile.exists()) {
                    outFile.delete();
                }

                if (tmpFile.renameTo(outFile)) {
                    synchronized (this) {
                        final int index = Collections.binarySearch(cachedPositions, position);
                        if (index < 0) {
                            // Inserting at the insertion point keeps cachedPositions sorted; the
                            // recheck under the lock skips a position inserted meanwhile.
                            cachedPositions.add(-index - 1, position);
                        }
                    }

                    notifyFrameSaved(position, outFile.getAbsolutePath());
                }
            }

            // Removes the temporary file if compress or rename failed; after a successful rename
            // it no longer exists.
            tmpFile.delete();
        }

        private void notifyFrameSaved(final long position, final String path) {
            listeners.startNotify(new CallbackList.Notifier() {
                @Override
                public void onNotify(Object l) {
                    notifyCallback((FrameCallback) l);
                }

                public void notifyCallback(FrameCallback listener) {
                    listener.onFrameSaved(position, path);
                }
            });
        }

        /**
         * 增加一个监听者，监听帧维护过程中的一些通知。已缓存完毕时直接回调 onReady
         */
        public void addListener(FrameCallback listener) {
            // done is checked once without the lock and again inside it. Because notifyReady sets
            // done under the same lock, a listener is either added in time and notified by
            // notifyReady, or gets onReady here on the caller's thread.
            if (!done) {
                synchronized (this) {
                    if (!done) {
                        listeners.add(listener);
                        return;
                    }
                }
            }

            listener.onReady();
        }

        public void removeListener(FrameCallback listener) {
            listeners.remove(listener);

            // Removing the last listener releases the player. If capture had not finished, the
            // cache is also marked stopped so getClipCache builds a new one, which reloads the
            // frames already saved to disk.
            if (listeners.size() == 0 && player != null) {
                if (!done) {
                    stopped = true;
                }
                player.release();
            }
        }
    } // ClipFrameCache
} // FrameCaptureManager
