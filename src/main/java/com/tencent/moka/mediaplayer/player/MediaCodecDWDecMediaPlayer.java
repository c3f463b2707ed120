/*
 * Decodes compressed video through Android MediaCodec and paces the decoded frames against the
 * native player clock. onVideoStreamDataV2 hands each compressed frame to dealVideoStreamData,
 * which queues it into the decoder, pushes its timestamp into a PtsQueue and reads at most one
 * output per call. The output is either rendered straight to a Surface or, in buffer-output mode,
 * split into YUV planes for the VideoRenderer. initDecoder checks preconditions and posts
 * initMediaCodecAsync to an internal handler thread that builds the codec. Data-path failures set
 * decoderError and post message 4660, which stops playback and notifies the listener. Auxiliary
 * decoders keyed by id can be fed frames and later swapped in as the main decoder.
 */
package com.tencent.moka.mediaplayer.player;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.tencent.moka.mediaplayer.config.MediaPlayerConfig.PlayerConfig;
import com.tencent.moka.mediaplayer.util.Logger;
import com.tencent.moka.mediaplayer.view.VideoRenderer;

import java.io.FileOutputStream;
import java.nio.BufferOverflowException;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Media Codec Player
 */
public class MediaCodecDWDecMediaPlayer extends BasePlayer {
    /**
     * Set on each createVideoDecoder call, from codecOverride or from native parameter 9. The
     * value 1 turns on the AVC-only parameter-set handling in createVideoDecoder and
     * dealVideoStreamData, and 3 selects the three-buffer HEVC setup.
     */
    private int codecType;
    /**
     * Both log tags get "_" plus the playerId appended in the constructor, so lines from several
     * player instances stay apart in the log.
     */
    private String logTag         = "MediaPlayerMgr";
    private String videoLogTag    = "HA_MediaCodec_Video";

    /**
     * Handler running on the internal thread
     */
    private Handler messageHandler = null;

    /**
     * Video decoder
     */
    private MediaCodec mediaCodec                           = null;
    /**
     * Tracks the main decoder's progress. createVideoDecoder moves it to Configured and then
     * Flushed, the first filled input moves Flushed to ReadyToWork, and the first output read
     * moves ReadyToWork to Running. stop() checks for the Flushed and ReadyToWork stages.
     */
    private MediaCodecState codecState                      = MediaCodecState.Released;
    /**
     * Filled in createVideoDecoder or updateDecoder and indexed by the indices that
     * dequeueInputBuffer returns. Output buffers are fetched only in buffer-output mode and are
     * fetched again on the buffers-changed and format-changed signals.
     */
    private ByteBuffer[] inputBuffers                       = null;
    private ByteBuffer[] outputBuffers                      = null;
    /**
     * data source
     */
    private Boolean firstFrame                              = true;
    /**
     * Reset to true by every successful createVideoDecoder. While it is true, dealVideoStreamData
     * refuses any frame without the 0x200 key-frame flag and returns 12, so a fresh decoder always
     * starts on a key frame.
     */
    private Boolean atStreamStart                           = true;
    /**
     * Each frame's timestamp is pushed here before its input is queued, and each decoded output
     * pops it again by presentationTimeUs. flushVideoCodec and decoder re-creation clear it
     * because the codec drops pending frames. updateDecoder replaces it with the auxiliary
     * decoder's queue.
     */
    private PtsQueue ptsQueue                               = new PtsQueue();
    /**
     * render
     */
    private Surface videoSurface                            = null;
    /**
     * Once set, dealVideoStreamData returns -5 for every frame. Only stop, stopInternal and the
     * constructor leave it false.
     */
    private Boolean decoderError                            = false;
    /**
     * In surface mode, updateVideoView raises this flag. dealVideoStreamData then tears down or
     * rebuilds the decoder on the next suitable frame and clears it.
     */
    private Boolean needChangeView                          = false;
    private HandlerThread handlerThread                     = null;
    /**
     * video info
     */
    private int colorFormat                                 = MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar; // COLOR_FormatYUV420Planar
    /**
     * When true, the codec is configured without a surface and frames are copied out through
     * drawFrame. When false, the codec renders to videoSurface, and releaseOutputBuffer(index,
     * true) is what shows a frame.
     */
    private boolean bufferOutputMode                        = true;
    // event
    private int renderEventSent                             = 0;
    /**
     * lock
     */
    private Object lock                                     = new Object();
    /**
     * Adaptive dequeue timeouts in microseconds. They stay at 10 ms for the first half of the
     * allowed misses and rise to 200 ms after that. The counters go back to zero on success or on
     * a flush or new-slice event.
     */
    private long inputTimeoutUs                             = 10000;
    private long outputTimeoutUs                            = 10000;
    private int inputTimeoutCount                           = 0;
    private int outputTimeoutCount                          = 0;
    /**
     * stream file
     */
    private FileOutputStream dumpStream                     = null;

    /**
     * Overrides set through setParam
     */
    private int codecOverride                               = -1;
    /**
     * A value of -1 means createVideoDecoder asks the native side instead. setParam ids 9, 15 and
     * 16 override the codec type, width and height for the next decoder build.
     */
    private int widthOverride                               = -1;
    private int heightOverride                              = -1;
    /**
     * Parameter sets supplied through setParam ids 34 and 35. For AVC they take precedence over
     * the native user data when the next decoder is built.
     */
    private ByteBuffer spsBuffer                            = null;
    private ByteBuffer ppsBuffer                            = null;
    private ByteBuffer vpsBuffer                            = null;

    /**
     * Or get user-data from Native Side
     */
    private ByteBuffer spsUserBuffer                        = null;
    private ByteBuffer ppsUserBuffer                        = null;
    private int rotation                                    = 0;

    /**
     * Something related with AVC bit-stream
     */
    private boolean spsSet                                  = false;
    private boolean ppsSet                                  = false;
    /**
     * Ensures that each decoder instance queues the codec-config buffer only once.
     * createVideoDecoder resets it.
     */
    private boolean spsPpsQueued                            = false;

    /**
     * Read from native properties 48 and 49 after the decoder is created, and passed unchanged to
     * the renderer with every drawn frame.
     */
    private int cropLeft                                    = 0;
    private int cropTop                                     = 0;

    /**
     * Auxiliary decoders
     */
    private AtomicInteger inputCounter                      = new AtomicInteger(0);
    /**
     * The per-id maps are filled together when an auxiliary decoder is created. releaseDecoder
     * removes an id's entries from all of them, and updateDecoder moves them into the main-decoder
     * fields. Only codecMap is guarded by a lock at creation and release.
     */
    private HashMap<Integer, MediaCodec> codecMap           = new HashMap<Integer, MediaCodec>();
    private HashMap<Integer, LinkedList<Integer>> inputQueueMap = new HashMap<Integer, LinkedList<Integer>>();
    /**
     * Shared working pointers that tryDecodeByExternalID sets to the current id's entries on every
     * call. They carry no per-id meaning between calls.
     */
    private LinkedList<Integer> auxInputQueue               = null;
    private HashMap<Integer, LinkedHashMap<Integer, MediaCodec.BufferInfo>> outputInfoMap = new HashMap<Integer, LinkedHashMap<Integer, MediaCodec.BufferInfo>>();
    private LinkedHashMap<Integer, MediaCodec.BufferInfo> auxOutputInfo = null;
    private HashMap<Integer, ByteBuffer[]> inputBuffersMap          = new HashMap<Integer, ByteBuffer[]>();
    private ByteBuffer[] auxInputBuffers                            = null;
    private HashMap<Integer, PtsQueue> ptsQueueMap                  = new HashMap<Integer, PtsQueue>();
    private PtsQueue auxPtsQueue                                    = null;
    /**
     * Output timeout and miss count shared by all auxiliary decoders. A successful output resets
     * the count, and handleAuxDecoderOutput raises the timeout after repeated misses.
     */
    private long auxOutputTimeoutUs                                 = 10000;
    private int auxOutputTimeoutCount                               = 0;

    /**
     * Taken from native property 39 in initDecoder and updateVideoView, and passed to
     * renderByteBufferFrame so the renderer can rotate buffer-mode frames.
     */
    private int rotationDegree = 0;
    /**
     * readOutputBuffer compares the milliseconds between outputs, times 1000, with frameDurationMs
     * times 1.1. For example, with the default 40000 a 50 ms gap gives 50000 > 44000 and counts as
     * slow. Eleven slow frames in a row log a warning and restart the count.
     */
    private long lastFrameTimeMs = 0;
    private int slowFrameCount = 0;
    private int frameDurationMs = 40*1000;

    /**
     * Each single-element array serves as a flag and as a lock object. viewChangeFlag holds the
     * data path during a surface swap, streamBusyFlag lets stop wait for an in-flight frame, and
     * stateLock and viewLock order the stop paths against each other and against async init.
     */
    private boolean[] viewChangeFlag = new boolean[]{false};
    private boolean[] streamBusyFlag = new boolean[] {false};
    private boolean[] stateLock = new boolean[]{false};
    private boolean[] viewLock = new boolean[]{false};

    /**
     * inputQueue holds input indices dequeued but not yet submitted. outputInfo is a
     * LinkedHashMap, so its iterator yields the oldest dequeued output first, and frames are
     * released in decode order.
     */
    private LinkedList<Integer> inputQueue;
    private LinkedHashMap<Integer, MediaCodec.BufferInfo> outputInfo;

    /**
     * Local bookkeeping of the decoder lifecycle. It is set alongside MediaCodec calls and is not
     * read back from the codec.
     */
    public enum MediaCodecState {
        Uninitialized,
        Configured,
        Flushed,
        ReadyToWork,
        Running,
        EndOfStream,
        Error,
        Released
    }

    /**
     * Requires API 16 (JELLY_BEAN) or higher and throws otherwise. playerId is appended to both
     * log tags before anything is logged.
     */
    public MediaCodecDWDecMediaPlayer(Context context, int playerId, VideoRenderer renderer,
                                      DecoderPlayer.DecoderCallback listener, int from, int hlsMode, boolean bufferOutputMode, long playerType) throws Exception {
        super(context, playerId, listener, from, hlsMode, playerType);
        logTag = logTag + "_" + playerId;
        videoLogTag = videoLogTag + "_" + playerId;

        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN) {
            throw new Exception("version is too low: " + Build.VERSION.SDK_INT);
        }

        // Codec setup and error reports run on a dedicated looper. If the thread cannot be
        // created, the handler falls back to the main looper, so messageHandler is never null
        // after construction.
        try {
            handlerThread = new HandlerThread("TVK_MediaCodecIntern");
            handlerThread.start();
            messageHandler = new CodecHandler(handlerThread.getLooper());
        } catch (Throwable e) {
            Logger.printException(logTag, e);
            messageHandler = new CodecHandler(Looper.getMainLooper());
        }

        this.bufferOutputMode = bufferOutputMode;
        this.videoRenderer = renderer;

        // These start empty. updateDecoder can replace them with an auxiliary decoder's
        // collections.
        inputQueue = new LinkedList<Integer>();
        outputInfo = new LinkedHashMap<Integer, MediaCodec.BufferInfo>();
    }

    /**
     * Create Video Decoder, and return unique ID
     */
    @Override
    public int createAVCDecoder(int width, int height, byte[] sps, byte[] pps) {
        // Builds and starts an extra AVC decoder next to the main one. It returns a new positive
        // id, or -1 after releasing any half-built codec on any failure. The last decoder's input
        // buffers also stay in auxInputBuffers.
        int decoderId = -1;
        MediaCodec videoDecoder = null;
        try {
            String mimeType = findDecoderName(decoderNames, 1);
            if (TextUtils.isEmpty(mimeType)) {
                throw new Exception("[aux_codec]Shielded codec: H.264/AVC!!");
            }

            if (!CodecCapability.isCodecSupported(mimeType, true, width, height)) {
                throw new Exception("[aux_codec]This device has no codec=" + mimeType);
            }

            videoDecoder = MediaCodec.createDecoderByType(mimeType);
            // Rounds the width up to a multiple of 16 and leaves the height unchanged. For
            // example, a width of 1080 gives ((1079/16)+1)*16 = (67+1)*16 = 1088, and 1920 stays
            // 1920.
            int alignedWidth50 = (((width-1) /16) + 1) * 16;
            MediaFormat format = MediaFormat.createVideoFormat(mimeType, alignedWidth50, height);
            if (sps != null) {
                ByteBuffer bb = ByteBuffer.wrap(sps);
                Logger.printTag("MediaCodecDWDecMediaPlayer.java", 0, 40, videoLogTag, "[aux_codec]set SPS=" + bb);
                format.setByteBuffer("csd-0", bb);
            }

            if (pps != null) {
                ByteBuffer bb = ByteBuffer.wrap(pps);
                Logger.printTag("MediaCodecDWDecMediaPlayer.java", 0, 40, videoLogTag, "[aux_codec]set PPS=" + bb);
                format.setByteBuffer("csd-1", bb);
            }

            // On one specific device model string, or when the config flag is set, the input size
            // is forced to alignedWidth*height. For example, 1088 by 1920 gives 2088960 bytes.
            String model = android.os.Build.MODEL;
            Boolean isSetInputBufferSize = false;
            if (!TextUtils.isEmpty(model) && model.equals("vivo X5L")) {
                Logger.printTag("MediaCodecDWDecMediaPlayer.java", 0, 40, videoLogTag,
                        "[aux_codec]WhiteList for KEY_MAX_INPUT_SIZE!! val=" + model);
                isSetInputBufferSize = true;
            }
            if (PlayerConfig.mediacodec_set_input_buffer_size || isSetInputBufferSize) {
                int maxInputSize = alignedWidth50 * height;
                Logger.printTag("MediaCodecDWDecMediaPlayer.java", 0, 40, videoLogTag,
                        "[aux_codec]Set max input buffer size:" + maxInputSize);
                format.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, maxInputSize);
            }
            // getDuration is in milliseconds and MediaFormat expects microseconds, hence the
            // factor of 1000.
            format.setLong("durationUs", getDuration() * 1000L);
            Logger.printTag("MediaCodecDWDecMediaPlayer.java", 0, 40, videoLogTag, "[aux_codec]VideoMediaFormat=" + format);

            // In buffer-output mode no surface is attached, so frames can be read back as bytes.
            // Otherwise the current videoSurface, possibly null, is used.
            videoDecoder.configure(format, bufferOutputMode?null:videoSurface, null, 0);
            Logger.printTag("MediaCodecDWDecMediaPlayer.java", 0, 40, videoLogTag, "[aux_codec]Configure done. start...");

            videoDecoder.start();
            Logger.printTag("MediaCodecDWDecMediaPlayer.java", 0, 40, videoLogTag,
                    "[aux_codec]Start done. getInputBuffers...");

            auxInputBuffers = videoDecoder.getInputBuffers();
            // The id is assigned only after configure and start succeed, so a failed build never
            // uses up a map entry.
            decoderId = inputCounter.incrementAndGet();
            synchronized (codecMap) {
                // With ids from an incrementing counter a clash is not expected. If one happens,
                // the old codec is dropped from the map without being released.
                if (codecMap.containsKey(decoderId)) {
                    Logger.printTag("MediaCodecDWDecMediaPlayer.java", 0, 20, videoLogTag,
                            "[aux_codec]W.T.F!! Key=" + decoderId + " has existed!!");
                    codecMap.remove(decoderId);
                }
                codecMap.put(decoderId, videoDecoder);
            }
            inputBuffersMap.put(decoderId, auxInputBuffers);
            inputQueueMap.put(decoderId, new LinkedList<Integer>());
            outputInfoMap.put(decoderId, new LinkedHashMap<Integer, MediaCodec.BufferInfo>());
            ptsQueueMap.put(decoderId, new PtsQueue());
        } catch (Throwable e) {
            decoderId = -1;
            if (videoDecoder != null) {
                videoDecoder.release();
            }
            Logger.printException(videoLogTag, e);
        }
        return decoderId;
    }

    /**
     * Create HEVC Auxiliary decoder
     */
    @Override
    public int createHEVCDecoder(int width, int height, byte[] vps, byte[] sps, byte[] pps) {
        // Works like createAVCDecoder but for HEVC. VPS, SPS and PPS go into csd-0, csd-1 and
        // csd-2 in that order. This decoder is configured with a null surface in both output
        // modes.
        int decoderId = -1;
        MediaCodec videoDecoder = null;
        try {
            String mimeType = findDecoderName(decoderNames, 3);
            if (TextUtils.isEmpty(mimeType)) {
                throw new Exception("[aux_codec]Shielded codec: H.265/HEVC!!");
            }

            if (!CodecCapability.isCodecSupported(mimeType, true, width, height)) {
                throw new Exception("[aux_codec]This device has no codec=" + mimeType);
            }

            videoDecoder = MediaCodec.createDecoderByType(mimeType);
            int alignedWidth50 = (((width-1) /16) + 1) * 16;
            MediaFormat format = MediaFormat.createVideoFormat(mimeType, alignedWidth50, height);
            if (vps != null) {
                ByteBuffer bb = ByteBuffer.wrap(vps);
                Logger.printTag("MediaCodecDWDecMediaPlayer.java", 0, 40, videoLogTag, "[aux_codec]set HEVC_VPS=" + bb);
                format.setByteBuffer("csd-0", bb);
            }

            if (sps != null) {
                ByteBuffer bb = ByteBuffer.wrap(sps);
                Logger.printTag("MediaCodecDWDecMediaPlayer.java", 0, 40, videoLogTag, "[aux_codec]set HEVC_SPS=" + bb);
                format.setByteBuffer("csd-1", bb);
            }

            if (pps != null) {
                ByteBuffer bb = ByteBuffer.wrap(pps);
                Logger.printTag("MediaCodecDWDecMediaPlayer.java", 0, 40, videoLogTag, "[aux_codec]set HEVCPPS=" + bb);
                format.setByteBuffer("csd-2", bb);
            }

            String model = android.os.Build.MODEL;
            Boolean isSetInputBufferSize = false;
            if (!TextUtils.isEmpty(model) && model.equals("vivo X5L")) {
                Logger.printTag("MediaCodecDWDecMediaPlayer.java", 0, 40, videoLogTag,
                        "[aux_codec]WhiteList for KEY_MAX_INPUT_SIZE!! val=" + model);
                isSetInputBufferSize = true;
            }
            if (PlayerConfig.mediacodec_set_input_buffer_size || isSetInputBufferSize) {
                int maxInputSize = alignedWidth50 * height;
                Logger.printTag("MediaCodecDWDecMediaPlayer.java", 0, 40, videoLogTag,
                        "[aux_codec]Set max input buffer size:" + maxInputSize);
                format.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, maxInputSize);
            }
            format.setLong("durationUs", getDuration() * 1000L);
            Logger.printTag("MediaCodecDWDecMediaPlayer.java", 0, 40, videoLogTag, "[aux_codec]VideoMediaFormat=" + format);

            videoDecoder.configure(format, null, null, 0);
            Logger.printTag("MediaCodecDWDecMediaPlayer.java", 0, 40, videoLogTag, "[aux_codec]Configure done. start...");

            videoDecoder.start();
            Logger.printTag("MediaCodecDWDecMediaPlayer.java", 0, 40, videoLogTag,
                    "[aux_codec]Start done. getInputBuffers...");

            auxInputBuffers = videoDecoder.getInputBuffers();
            decoderId = inputCounter.incrementAndGet();
            synchronized (codecMap) {
                if (codecMap.containsKey(decoderId)) {
                    Logger.printTag("MediaCodecDWDecMediaPlayer.java", 0, 20, videoLogTag,
                            "[aux_codec]W.T.F!! Key=" + decoderId + " has existed!!");
                    codecMap.remove(decoderId);
                }
                codecMap.put(decoderId, videoDecoder);
            }
            inputBuffersMap.put(decoderId, auxInputBuffers);
            inputQueueMap.put(decoderId, new LinkedList<Integer>());
            outputInfoMap.put(decoderId, new LinkedHashMap<Integer, MediaCodec.BufferInfo>());
            ptsQueueMap.put(decoderId, new PtsQueue());
        } catch (Throwable e) {
            decoderId = -1;
            if (videoDecoder != null) {
                videoDecoder.release();
            }
            Logger.printException(videoLogTag, e);
        }
        return decoderId;
    }

    @Override
    public void releaseDecoder(int decoderId) {
        try {
            synchronized (codecMap) {
                if (!codecMap.containsKey(decoderId)) {
                    throw new Exception("[aux_codec]Cannot find the decoder=" + decoderId);
                }

                MediaCodec decoder = codecMap.remove(decoderId);
                if (decoder != null) {
                    decoder.release();
                }
            }

            if (inputBuffersMap.containsKey(decoderId)) {
                inputBuffersMap.remove(decoderId);
            }

            if (inputQueueMap.containsKey(decoderId)) {
                LinkedList<Integer> inputQueue = inputQueueMap.remove(decoderId);
                inputQueue.clear();
            }

            if (outputInfoMap.containsKey(decoderId)) {
                LinkedHashMap<Integer, MediaCodec.BufferInfo> outputInfo = outputInfoMap.remove(decoderId);
                outputInfo.clear();
            }

            if (ptsQueueMap.containsKey(decoderId)) {
                PtsQueue ptsQueue = ptsQueueMap.remove(decoderId);
                ptsQueue.clear();
            }
        } catch (Throwable e) {
            Logger.printException(videoLogTag, e);
        }
    }

    @Override
    public void updateDecoder(int decoderId) {
        try {
            synchronized (codecMap) {
                if (!codecMap.containsKey(decoderId)) {
                    throw new Exception("[aux_codec]Cannot find the decoder=" + decoderId);
                }

                Logger.printTag("MediaCodecDWDecMediaPlayer.java", 0, 40, videoLogTag,
                        "[aux_codec]Release the current decoder first...");
                if (mediaCodec != null) {
                    /**
                     * Stop the decoder first
                     */
                    mediaCodec.stop();

                    /**
                     * Release decoder actually
                     */
                    mediaCodec.release();
                    mediaCodec = null;
                }

                if (ptsQueue != null) {
                    ptsQueue.clear();
                    ptsQueue = null;
                }

                if (inputQueue != null) {
                    inputQueue.clear();
                    inputQueue = null;
                }

                if (outputInfo != null) {
                    outputInfo.clear();
                    outputInfo = null;
                }

                Logger.printTag("MediaCodecDWDecMediaPlayer.java", 0, 40, videoLogTag,
                        "[aux_codec]Replace current decoder with the auxiliary one!!");
                mediaCodec = codecMap.remove(decoderId);
                ptsQueue = ptsQueueMap.remove(decoderId);
                inputQueue = inputQueueMap.remove(decoderId);
                outputInfo = outputInfoMap.remove(decoderId);
                inputBuffers = inputBuffersMap.remove(decoderId);
                // The auxiliary decoder never fetched output buffers, so in buffer-output mode
                // they are fetched here before readOutputBuffer indexes them.
                if (bufferOutputMode) {
                    outputBuffers = mediaCodec.getOutputBuffers();
                }
            }
        } catch (Throwable e) {
            Logger.printException(videoLogTag, e);
        }
    }

    @Override
    public long tryDecodeByExternalID(int decoderId, byte[] data, int dataBase, long pts, int flag, long renderTime) {
        long ret = -1;
        if(playerState == IPlayerBase.PlayerState.IDLE || playerState == IPlayerBase.PlayerState.INITIALIZED
                || playerState == IPlayerBase.PlayerState.STOPPED) {
            Logger.printTag("MediaCodecDWDecMediaPlayer.java", 0, 10, videoLogTag,
                    "[aux_codec]Skip decoding for incorrect player state=" + playerState);
            return -6;
        }

        try {
            MediaCodec decoder = null;
            synchronized (codecMap) {
                if (!codecMap.containsKey(decoderId)) {
                    throw new Exception("[aux_codec]Cannot find the decoder=" + decoderId);
                }

                decoder = codecMap.get(decoderId);
                if (decoder == null) {
                    throw new Exception("[aux_codec]Empty decoder for id=" + decoderId);
                }
            }

            synchronized (inputQueueMap) {
                if (!inputQueueMap.containsKey(decoderId)) {
                    throw new Exception("[aux_codec]Cannot find the ID=" + decoderId);
                }

                auxInputQueue = inputQueueMap.get(decoderId);
                if (auxInputQueue == null) {
                    throw new Exception("[aux_codec]Empty InputBuffer for id=" + decoderId);
                }
            }

            synchronized (outputInfoMap) {
                if (!outputInfoMap.containsKey(decoderId)) {
                    throw new Exception("[aux_codec]Cannot find the ID=" + decoderId);
                }

                auxOutputInfo = outputInfoMap.get(decoderId);
                if (auxOutputInfo == null) {
                    throw new Exception("[aux_codec]Empty OutputBuffer for id=" + decoderId);
                }
            }

            // Retry schedule for the input index. For example, with maxInputTimeoutCount 10,
            // misses 1 to 5 wait 10 ms, misses 6 to 9 wait 200 ms, and the tenth miss throws. The
            // loop also stops when the player leaves the running states.
            int inputBufferIndex = -1;
            long timeout = 10000;
            int inputTryTimes = 0;
            synchronized (ptsQueueMap) {
                if (!ptsQueueMap.containsKey(decoderId)) {
                    throw new Exception("[aux_codec]Cannot find the ID=" + decoderId);
                }

                auxPtsQueue = ptsQueueMap.get(decoderId);
                if (auxPtsQueue == null) {
                    throw new Exception("[aux_codec]Empty PtsQueue for id=" + decoderId);
                }
            }

            /**
             * Fetch input buffer first
             */
            do {
                inputBufferIndex = decoder.dequeueInputBuffer(timeout);
                if (inputBufferIndex < 0) {
                    inputTryTimes++;
                    if (inputTryTimes <= (maxInputTimeoutCount/2)) {
                        timeout  = 10000;
                    } else if (inputTryTimes >= maxInputTimeoutCount) {
                        throw new Exception("[aux_codec]Too many input buffer timeout!! val="+inputTryTimes);
                    } else {
                        Logger.printTag("MediaCodecDWDecMediaPlayer.java", 0, 40, videoLogTag,
                                "[aux_codec]To increase input buffer timeout...");
                        timeout = 200*1000;
                    }
                } else {
                    auxInputQueue.add(inputBufferIndex);
                    break;
                }
            } while (playerState != IPlayerBase.PlayerState.STOPPED && playerState != IPlayerBase.PlayerState.IDLE
                    && auxInputQueue.isEmpty());
            if (auxInputQueue.isEmpty()) {
                throw new Exception("[aux_codec]Cannot dequeue available input buffer!!");
            }

            // The index is read from the queue head and removed only after queueInputBuffer
            // succeeds, so an exception leaves it queued for the next call.
            inputBufferIndex = auxInputQueue.peekFirst();
            ByteBuffer inputBuffer = inputBuffersMap.get(decoderId)[inputBufferIndex];
            // clear resets position and limit before copying dataBase bytes from the start of
            // data. A frame larger than the buffer throws BufferOverflowException, which ends in
            // -25.
            inputBuffer.clear();
            inputBuffer.put(data, 0, dataBase);
            inputBuffer.position(0);

            // The pts is pushed before queueing so the matching output can be popped by its
            // presentationTimeUs below.
            auxPtsQueue.push(pts);
            decoder.queueInputBuffer(inputBufferIndex, 0, dataBase, pts, 0);
            auxInputQueue.removeFirst();

            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            // Only one output dequeue is attempted per input, so the decoder may run several
            // frames ahead. Outputs that are not ready yet are picked up by later calls through
            // auxOutputInfo.
            int ret2 = decoder.dequeueOutputBuffer(info, auxOutputTimeoutUs);
            if (ret2 >= 0) {
                auxOutputInfo.put(ret2, info);
                auxOutputTimeoutCount = 0;
            } else {
                handleAuxDecoderOutput(ret2, decoder);
            }

            int videoBufferIndex = -1;
            MediaCodec.BufferInfo videoBufferInfo = null;
            Iterator<Map.Entry<Integer, MediaCodec.BufferInfo>> videoIterator = auxOutputInfo.entrySet().iterator();
            if (videoIterator.hasNext()) {
                Map.Entry<Integer, MediaCodec.BufferInfo> item = videoIterator.next();
                videoBufferIndex = item.getKey();
                videoBufferInfo = item.getValue();
                Logger.printTag("MediaCodecDWDecMediaPlayer.java", 0, 60, videoLogTag, "[video][aux_codec]bufferIndex:"
                        + videoBufferIndex + ", timestamp:" + videoBufferInfo.presentationTimeUs
                        + ", size:"         + videoBufferInfo.size
                        + ", flag:"         + videoBufferInfo.flags);

                // The oldest buffered output is consumed. Its queued pts becomes the return value,
                // and the buffer is released with render set to false.
                ret = auxPtsQueue.pop(videoBufferInfo.presentationTimeUs);
                decoder.releaseOutputBuffer(videoBufferIndex, false);
                auxOutputInfo.remove(videoBufferIndex);
            }
        } catch (Throwable e) {
            Logger.printException(videoLogTag, e);
            ret = -25;
        }
        return ret;
    }

    @Override
    public int initDecoder() {
        int ret;
        do {
            if(videoRenderer == null) {
                Logger.printTag("MediaCodecDWDecMediaPlayer.java", 0, 40, logTag, "initDecoder view is null ");
                ret = -7;
                break;
            }

            /**
             * For video files are not HD
             */
            if (videoWidth*videoHeight < (240*320)) {
                Logger.printTag("MediaCodecDWDecMediaPlayer.java", 0, 20, videoLogTag,
                        "Not HD movie!! no need use HA :) w="+videoWidth+", h="+videoHeight);
                ret = -8;
                break;
            }

            // The error budget depends on size. Above 720*1080 = 777600 pixels up to 9 recorded
            // errors are tolerated, otherwise up to 4. The counter is static, so failures in one
            // player instance also block later instances.
            if (videoWidth*videoHeight > (720*1080)) {
                if (bufferErrorCount >= 10) {
                    Logger.printTag("MediaCodecDWDecMediaPlayer.java", 0, 20, videoLogTag,
                            "Too many buffer errors for high def!! No more HW try...");
                    ret = -9;
                    break;
                }
            } else {
                if (bufferErrorCount >= 5) {
                    Logger.printTag("MediaCodecDWDecMediaPlayer.java", 0, 20, videoLogTag,
                            "Too many buffer errors!! No more HW try...");
                    ret = -9;
                    break;
                }
            }

            // select render type: 3 for buffer output, 2 for surface output
            try {
                if (bufferOutputMode) {
                    videoRenderer.setRenderType(3);
                } else {
                    videoRenderer.setRenderType(2);
                }
            } catch(Exception e) {
                Logger.printException(logTag, e);
                ret = -3;
                break;
            }

            // In buffer mode the renderer rotates, so it gets the degree, with width and height
            // swapped for 90 and 270. In surface mode on API 23 and later, createVideoDecoder asks
            // the codec to rotate, so only the size is swapped. Before API 23 the renderer gets
            // the degree and the unswapped size.
            if (videoWidth != 0 && videoHeight != 0 && videoRenderer != null) {
                /**
                 * Set rotation before the video size
                 */
                if (bufferOutputMode) {
                    rotationDegree = getIntProperty(39);
                    if (rotationDegree == 90 || rotationDegree == 270) {
                        videoRenderer.setDegree(rotationDegree);
                        /**
                         * Reverse Width & Height
                         */
                        videoRenderer.setVideoSize(videoHeight, videoWidth);
                    } else if (rotationDegree == 180) {
                        videoRenderer.setDegree(rotationDegree);
                        videoRenderer.setVideoSize(videoWidth, videoHeight);
                    } else {
                        /**
                         * Normal, do nothing!!
                         */
                        videoRenderer.setVideoSize(videoWidth, videoHeight);
                    }
                } else {
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                        rotationDegree = getIntProperty(39);
                        if (rotationDegree == 90 || rotationDegree == 270) {
                            videoRenderer.setVideoSize(videoHeight, videoWidth);
                        } else {
                            videoRenderer.setVideoSize(videoWidth, videoHeight);
                        }
                    } else {
                        rotationDegree = getIntProperty(39);
                        if (rotationDegree > 0) {
                            videoRenderer.setDegree(rotationDegree);
                        }

                        videoRenderer.setVideoSize(videoWidth, videoHeight);
                    }
                }
            }
            Logger.printTag("MediaCodecDWDecMediaPlayer.java", 0, 40, logTag,
                    "initDecoder width: " + videoWidth + ", height: " + videoHeight);

            // Codec creation is posted to the handler thread, so this call returns before any
            // MediaCodec exists. startPlayback is deferred through startPending until the async
            // init finishes.
            messageHandler.post(new Runnable() {
                @Override
                public void run() {
                    initMediaCodecAsync();
                }
            });

            ret = 4;
        } while (false);

        return ret;
    }

    /**
     * Runs on the handler thread with viewLock held, so stop(), which takes viewLock first, cannot
     * interleave with codec creation. Each failure posts 4660 with arg1 55 and its own arg2, which
     * the handler turns into stopInternal and a listener event.
     */
    private void initMediaCodecAsync() {
        int viewWidth = 0;
        int viewHeight = 0;
        synchronized (viewLock) {
            try {
                viewWidth = videoRenderer.getViewWidth();
                viewHeight = videoRenderer.getViewHeight();

                // The render object may be a SurfaceHolder, a SurfaceTexture or a Surface. Any
                // other type leaves videoSurface unchanged, and the check below usually fails
                // then.
                Object renderObject = videoRenderer.getRenderObject();
                if(renderObject != null && renderObject instanceof SurfaceHolder) {
                    videoSurface = ((SurfaceHolder)renderObject).getSurface();
                } else if(renderObject != null && renderObject instanceof SurfaceTexture) {
                    videoSurface = new Surface((SurfaceTexture)renderObject);
                } else if (renderObject != null && renderObject instanceof Surface) {
                    videoSurface = (Surface)renderObject;
                }
            } catch(Exception e) {
                Logger.printException(logTag, e);
                Message msg = new Message();
                msg.what = 4660;
                msg.arg1 = 55;
                msg.arg2 = -3;
                messageHandler.sendMessage(msg);
                return;
            }

            Logger.printTag("MediaCodecDWDecMediaPlayer.java", 0, 40, logTag, "initMediaCodecAsync width: " + videoWidth
                    + ", height: " + videoHeight + ", viewWidth: " + viewWidth + ", viewHeight: " + viewHeight
                    + ", mVideoSurface is null:" + (videoSurface==null));
            // A valid surface is required even in buffer-output mode, where the codec itself is
            // configured without one.
            if((videoSurface == null) || !videoSurface.isValid()) {
                Logger.printTag("MediaCodecDWDecMediaPlayer.java", 0, 10, videoLogTag, "mVideoSurface is invalid");
                Message msg = new Message();
                msg.what = 4660;
                msg.arg1 = 55;
                msg.arg2 = -7;
                messageHandler.sendMessage(msg);
                return;
            }

            // detect android.media.MediaCodec is exist or not
            try {
                Class.forName("android.media.MediaCodec");
            } catch (ClassNotFoundException e) {
                Logger.printTag("MediaCodecDWDecMediaPlayer.java", 0, 10, videoLogTag, "android.media.MediaCodec NOT FOUND!!");
                Message msg = new Message();
                msg.what = 4660;
                msg.arg1 = 55;
                msg.arg2 = -2;
                messageHandler.sendMessage(msg);
                return;
            } catch (Exception e) {
                Logger.printTag("MediaCodecDWDecMediaPlayer.java", 0, 10, videoLogTag,
                        "unknown exception for Class_forName()!!");
                Message msg = new Message();
                msg.what = 4660;
                msg.arg1 = 55;
                msg.arg2 = -1;
                messageHandler.sendMessage(msg);
                return;
            }

            if (!createVideoDecoder()) {
                Logger.printTag("MediaCodecDWDecMediaPlayer.java", 0, 10, videoLogTag, "Failed to create video decoder!!");
                Message msg = new Message();
                msg.what = 4660;
                msg.arg1 = 55;
                msg.arg2 = -5;
                messageHandler.sendMessage(msg);

                return;
            }

            nativeWrapper.setExtraParameters(playerId, 54, 3, 0, 0);
            nativeWrapper.setExtraParameters(playerId, 55, 11, 0, 0);
            cropLeft = getIntProperty(48);
            cropTop = getIntProperty(49);

            // Runs only after the decoder exists. Any negative result is passed on as arg2 of the
            // error message.
            int ret = super.initDecoder();
            if (ret < 0) {
                Message msg = new Message();
                msg.what = 4660;
                msg.arg1 = 55;
                msg.arg2 = ret;
                messageHandler.sendMessage(msg);

                return;
            }

            /**
             * MediaCodec is created after SetDataSource, so mark decoder ready here
             */
            decoderReady = true;
            try {
                if (startPending) {
                    startPlayback();
                }
            } catch (Exception e) {
                Logger.printException(logTag, e);
            }
        }

        Logger.printTag("MediaCodecDWDecMediaPlayer.java", 0, 40, logTag, "Init Mediacodec done");
    }

    /**
     * update video player view
     */
    @Override
    public void updateVideoView(VideoRenderer dispView) {
        Logger.printTag("MediaCodecDWDecMediaPlayer.java", 0, 40, logTag,
                "updateVideoView, dispView is null: " + (dispView == null));
        if (bufferOutputMode) {
            synchronized (viewChangeFlag) {
                videoRenderer = dispView;
            }
        } else {
            /**
             * Just for compatible with old renderer: We must block play() thread
             */
            viewChangeFlag[0] = true;
            try {
                synchronized (this) {
                    videoRenderer = dispView;

                    Object renderObject;
                    if(videoRenderer != null) {
                        if(bufferOutputMode) {
                            videoRenderer.setRenderType(3);
                        } else {
                            videoRenderer.setRenderType(2);
                        }

                        renderObject = videoRenderer.getRenderObject();
                        if(renderObject != null && renderObject instanceof SurfaceHolder) {
                            videoSurface = ((SurfaceHolder) renderObject).getSurface();
                        } else if(renderObject != null && renderObject instanceof SurfaceTexture) {
                            videoSurface = new Surface((SurfaceTexture) renderObject);
                        } else if (renderObject != null && renderObject instanceof Surface) {
                            videoSurface = (Surface) renderObject;
                        }

                        /**
                         * should start a new decoder to init when view changed
                         */
                        needChangeView = true;
                        Logger.printTag("MediaCodecDWDecMediaPlayer.java", 0, 40, videoLogTag,
                                "About to change display view!! surface is null:" + (videoSurface == null));

                        if (videoWidth != 0 && videoHeight != 0 && videoRenderer != null) {
                            if(bufferOutputMode) {
                                rotationDegree = getIntProperty(39);
                                if (rotationDegree == 90 || rotationDegree == 270) {
                                    videoRenderer.setDegree(rotationDegree);
                                    videoRenderer.setVideoSize(videoHeight, videoWidth);
                                } else if (rotationDegree == 180) {
                                    videoRenderer.setDegree(rotationDegree);
                                    videoRenderer.setVideoSize(videoWidth, videoHeight);
                                } else {
                                    videoRenderer.setVideoSize(videoWidth, videoHeight);
                                }
                            } else {
                                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                                    rotationDegree = getIntProperty(39);
                                    if (rotationDegree == 90 || rotationDegree == 270) {
                                        videoRenderer.setVideoSize(videoHeight, videoWidth);
                                    } else {
                                        videoRenderer.setVideoSize(videoWidth, videoHeight);
                                    }
                                } else {
                                    rotationDegree = getIntProperty(39);
                                    if (rotationDegree > 0) {
                                        videoRenderer.setDegree(rotationDegree);
                                    }

                                    videoRenderer.setVideoSize(videoWidth, videoHeight);
                                }
                            }
                        }

                        if 	(videoSurface != null && !videoSurface.isValid()) {
                            Logger.printTag("MediaCodecDWDecMediaPlayer.java", 0, 10, logTag, "mVideoSurface is invalid");
                        }
                    } else {
                        // Without a view, the data path destroys the codec and only reports
                        // timestamps to the native clock.
                        videoSurface = null;
                        needChangeView = true;
                        Logger.printTag("MediaCodecDWDecMediaPlayer.java", 0, 40, logTag, "updateVideoView, set view to null");
                    }
                }
            } catch(Exception e) {
                Logger.printException(logTag,e);
            }

            // The flag is cleared under its own lock and one waiting data thread is woken. The
            // clear runs even after an exception above, so the data path is never left blocked.
            synchronized (viewChangeFlag) {
                viewChangeFlag[0] = false;
                viewChangeFlag.notify();
            }
        }
    }

    /**
     * Picks an output color format that drawFrame can handle. The outer loop follows the codec's
     * own list, so the first codec-listed format found in the preferred array wins. For example, a
     * codec listing [19, 21] returns 19 even though 21 comes first in the array. It returns 19
     * when nothing matches or no codec exists.
     */
    private int findBestColorFormat(String mime) {
        // preferred order: YUV420SemiPlanar, YUV420Planar, QCOM YUV420SemiPlanar, 25
        final int colorFormats[] = {MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar, MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar, 2141391876, 25};
        if (mediaCodec != null) {
            MediaCodecInfo codecInfo = mediaCodec.getCodecInfo();
            MediaCodecInfo.CodecCapabilities capabilities = codecInfo.getCapabilitiesForType(mime);
            for (int i = 0; i < capabilities.colorFormats.length; i++) {
                for (int j = 0; j < colorFormats.length; j++) {
                    Logger.printTag("MediaCodecDWDecMediaPlayer.java", 0, 40, videoLogTag,
                            "MediaCodec is support " + capabilities.colorFormats[i]);
                    if (colorFormats[j] == capabilities.colorFormats[i]) {
                        Logger.printTag("MediaCodecDWDecMediaPlayer.java", 0, 40, videoLogTag,
                                "getBestColorFormat " + colorFormats[j]);
                        return colorFormats[j];
                    }
                }
            }
        }
        return 19;
    }

    /**
     * Replaces the main decoder. It stops and releases any existing codec, reads the type and
     * size, builds a MediaFormat with the parameter sets, color format, input size, duration and
     * rotation, then configures, starts and fetches the buffers. It returns false with codecState
     * Error on any exception, and a failed teardown does not stop the rebuild.
     */
    private boolean createVideoDecoder() {
        boolean bRet = false;

        /**
         * Should stop current decoder instance
         */
        try {
            if (mediaCodec != null) {
                /**
                 * Stop current codec instance
                 */
                mediaCodec.stop();
                codecState = MediaCodecState.Uninitialized;

                /**
                 * Release instance!!
                 */
                mediaCodec.release();
                mediaCodec = null;
                codecState = MediaCodecState.Released;
            }
        } catch (Exception e) {
            Logger.printException(videoLogTag, e);
            Logger.printTag("MediaCodecDWDecMediaPlayer.java", 0, 40, videoLogTag,
                    "Ignore this, still try to create new one...");
        }

        try {
            /**
             * Should create a new video decoder with new params(not only SPS+PPS, but also w&h)
             */
            int codecType = (-1 == codecOverride) ? nativeWrapper.getIntParam(playerId, 9) : codecOverride;
            int width = (-1 == widthOverride) ? nativeWrapper.getIntParam(playerId, 15) : widthOverride;
            int height = (-1 == heightOverride) ? nativeWrapper.getIntParam(playerId, 16) : heightOverride;

            this.codecType = codecType;
            String mimeType = findDecoderName(decoderNames, codecType);
            if (TextUtils.isEmpty(mimeType)) {
                throw new Exception("Unsupported video format: "+codecType);
            }

            supportedFormats.contains(codecType);

            Logger.printTag("MediaCodecDWDecMediaPlayer.java", 0, 40, videoLogTag, "Create Decoder type:" + mimeType);
            mediaCodec = MediaCodec.createDecoderByType(mimeType);

            // The width is rounded up to a multiple of 16, as in the auxiliary builders. For
            // example, 854 gives 864.
            int alignedWidth = (((width-1) /16) + 1) * 16;
            MediaFormat format = MediaFormat.createVideoFormat(mimeType, alignedWidth, height);

            // For AVC, preset buffers from setParam win over native user data. With
            // is_use_codec_config the parameter sets stay out of the format, and
            // dealVideoStreamData queues them as a codec-config buffer. spsSet and ppsSet are
            // recorded in both cases so key-frame splitting can work.
            if (1 == codecType) {
                // H.264/AVC
                if (spsBuffer != null) {
                    if (!PlayerConfig.is_use_codec_config) {
                        format.setByteBuffer("csd-0", spsBuffer);
                    }
                    String spsHex = "";
                    for (int i = 0; i <spsBuffer.limit(); i++) {
                        spsHex += String.format("0x%x ", spsBuffer.get(i));
                    }
                    Logger.printTag("MediaCodecDWDecMediaPlayer.java", 0, 40, videoLogTag, "pre-set SPS=" + spsHex);
                    spsSet = true;
                } else {
                    byte[] sps = nativeWrapper.getUserData(playerId, 1);
                    if (sps != null) {
                        spsUserBuffer = ByteBuffer.wrap(sps);
                        String spsHex = "";
                        for (int i = 0; i <sps.length; i++) {
                            spsHex += String.format("0x%x ", sps[i]);
                        }
                        Logger.printTag("MediaCodecDWDecMediaPlayer.java", 0, 40, videoLogTag, "set SPS=" + spsHex);
                        if (!PlayerConfig.is_use_codec_config) {
                            format.setByteBuffer("csd-0", spsUserBuffer);
                        }
                        spsSet = true;
                    }
                }

                if (ppsBuffer != null) {
                    if (!PlayerConfig.is_use_codec_config) {
                        format.setByteBuffer("csd-1", ppsBuffer);
                    }
                    String ppsHex = "";
                    for (int i = 0; i <ppsBuffer.limit(); i++) {
                        ppsHex += String.format("0x%x ",ppsBuffer.get(i));
                    }
                    Logger.printTag("MediaCodecDWDecMediaPlayer.java", 0, 40, videoLogTag, "pre-set PPS=" + ppsHex);
                    ppsSet = true;
                } else {
                    byte[] pps = nativeWrapper.getUserData(playerId, 2);
                    if (pps != null) {
                        ppsUserBuffer = ByteBuffer.wrap(pps);
                        String ppsHex = "";
                        for (int i = 0; i <pps.length; i++) {
                            ppsHex += String.format("0x%x ",pps[i]);
                        }
                        Logger.printTag("MediaCodecDWDecMediaPlayer.java", 0, 40, videoLogTag, "set PPS=" + ppsHex);
                        if (!PlayerConfig.is_use_codec_config) {
                            format.setByteBuffer("csd-1", ppsUserBuffer);
                        }
                        ppsSet = true;
                    }
                }
            } else if (3 == codecType) {
                // H.265/HEVC
                byte[] vps = nativeWrapper.getUserData(playerId, 5);
                if (vps != null) {
                    vpsBuffer = ByteBuffer.wrap(vps);
                    Logger.printTag("MediaCodecDWDecMediaPlayer.java", 0, 40, videoLogTag, "set HEVC_VPS=" + vpsBuffer);
                    format.setByteBuffer("csd-0", vpsBuffer);
                }

                byte[] sps = nativeWrapper.getUserData(playerId, 6);
                if (sps != null) {
                    spsUserBuffer = ByteBuffer.wrap(sps);
                    Logger.printTag("MediaCodecDWDecMediaPlayer.java", 0, 40, videoLogTag, "set HEVC_SPS=" + spsUserBuffer);
                    format.setByteBuffer("csd-1", spsUserBuffer);
                }

                byte[] pps = nativeWrapper.getUserData(playerId, 7);
                if (pps != null) {
                    ppsUserBuffer = ByteBuffer.wrap(pps);
                    Logger.printTag("MediaCodecDWDecMediaPlayer.java", 0, 40, videoLogTag, "set HEVC_PPS=" + ppsUserBuffer);
                    format.setByteBuffer("csd-2", ppsUserBuffer);
                }
            }
            // Color format discovery runs only in buffer mode on API 18 and later. Otherwise the
            // last colorFormat value stays, which starts as YUV420 planar and may have been
            // changed by a format-change event.
            if(bufferOutputMode && android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR2) {
                colorFormat = findBestColorFormat(mimeType);
            }

            String model = android.os.Build.MODEL;
            Boolean isSetInputBufferSize = false;
            if (!TextUtils.isEmpty(model) && model.equals("vivo X5L")) {
                Logger.printTag("MediaCodecDWDecMediaPlayer.java", 0, 40, videoLogTag,
                        "WhiteList for KEY_MAX_INPUT_SIZE!! val=" + model);
                isSetInputBufferSize = true;
            }
            if (PlayerConfig.mediacodec_set_input_buffer_size || isSetInputBufferSize) {
                // This decoder sizes its input from the unaligned videoWidth*videoHeight. For
                // example, 1280x720 gives 921600 bytes.
                int maxInputSize = videoWidth * videoHeight;
                Logger.printTag("MediaCodecDWDecMediaPlayer.java", 0, 40, videoLogTag,
                        "Set max input buffer size:" + maxInputSize);
                format.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, videoWidth*videoHeight);
            }
            format.setLong("durationUs", getDuration() * 1000L);
            if(bufferOutputMode) {
                format.setInteger(MediaFormat.KEY_COLOR_FORMAT, colorFormat);
            }
            Logger.printTag("MediaCodecDWDecMediaPlayer.java", 0, 40, videoLogTag, "VideoMediaFormat=" + format);
            // The rotation from native parameter 39 replaces any value from setParam 39. On API 23
            // and later a positive rotation is given to the codec through rotation-degrees, which
            // initDecoder relies on when it only swaps the view size in surface mode.
            int apiLevel = android.os.Build.VERSION.SDK_INT;
            rotation = nativeWrapper.getIntParam(playerId, 39);
            if (apiLevel >= Build.VERSION_CODES.M && rotation > 0) {
                format.setInteger("rotation-degrees", rotation);
            }

            // The surface is attached only in surface mode. After start the state is Flushed,
            // which means a running codec that has taken no input yet.
            mediaCodec.configure(format, bufferOutputMode?null:videoSurface, null, 0);
            codecState = MediaCodecState.Configured;
            Logger.printTag("MediaCodecDWDecMediaPlayer.java", 0, 40, videoLogTag, "Configure done. start...");
            mediaCodec.start();
            codecState = MediaCodecState.Flushed;
            Logger.printTag("MediaCodecDWDecMediaPlayer.java", 0, 40, videoLogTag, "Start done. getInputBuffers...");
            inputBuffers = mediaCodec.getInputBuffers();

            Logger.printTag("MediaCodecDWDecMediaPlayer.java", 0, 40, videoLogTag, "getInputBuffers done");
            if (bufferOutputMode) {
                outputBuffers = mediaCodec.getOutputBuffers();
                Logger.printTag("MediaCodecDWDecMediaPlayer.java", 0, 40, videoLogTag, "getOnputBuffers done");
            }

            // A new decoder must start on a key frame and may need its codec-config buffer again,
            // so both flags are reset.
            atStreamStart = true;
            spsPpsQueued = false;
            bRet = true;
        }
        catch(Exception e)
        {
            codecState = MediaCodecState.Error;
            Logger.printTag("MediaCodecDWDecMediaPlayer.java", 0, 10, videoLogTag,
                    "create mediccodec failed: " + e.toString());
            Logger.printException(videoLogTag,e);
        }

        return bRet;
    }

    @Override
    public void startPlayback() throws Exception
    {
        super.startPlayback();
    }

    @Override
    public void seekTo(int msec,int seek_mode) throws IllegalAccessException {
        Logger.printTag("MediaCodecDWDecMediaPlayer.java", 0, 40, videoLogTag, "PlayerOperation##SeekTo is coming...");
        super.seekTo(msec, seek_mode);
    }

    @Override
    public void stop() throws IllegalAccessException {
        Logger.printTag("MediaCodecDWDecMediaPlayer.java", 0, 40, logTag,
                "PlayerOperation##stop is coming...1, state: " + playerState + ", videostate: " + codecState);
        synchronized (viewLock) {
        synchronized (stateLock) {
            Logger.printTag("MediaCodecDWDecMediaPlayer.java", 0, 40, logTag,
                    "PlayerOperation##stop is coming..., state: " + playerState + ", videostate: " + codecState);
            if (playerState == IPlayerBase.PlayerState.STOPPED || playerState == IPlayerBase.PlayerState.IDLE) {
                throw new IllegalStateException("stop, error state: " + playerState);
            }
            playerState = IPlayerBase.PlayerState.STOPPED;
            /**
             * Deliver stop msg to video renderer
             */
            if (stopHandler != null) {
                stopHandler.notifyStop();
            }

            synchronized (streamBusyFlag) {
                while (streamBusyFlag[0]) {
                    try {
                        streamBusyFlag.wait();
                    } catch (Exception ignored) {
                        Logger.printException(logTag, ignored);
                    }
                }
            }

            // When the config flag is set and the codec has not yet produced output, the stop call
            // is skipped, and resetAll releases the codec directly.
            if ((MediaCodecState.Flushed == codecState
                 || MediaCodecState.ReadyToWork == codecState)
                 && PlayerConfig.is_not_stop_on_early_stage) {
                Logger.printTag("MediaCodecDWDecMediaPlayer.java", 0, 40, videoLogTag,
                        "Try not stop at very early stage of codec...state=" + codecState);
                resetVideoCodec();
            } else {
                Logger.printTag("MediaCodecDWDecMediaPlayer.java", 0, 40, videoLogTag, "Stop video decoder...");
                stopVideoDecoder();
            }
            Logger.printTag("MediaCodecDWDecMediaPlayer.java", 0, 40, videoLogTag,
                    "Video decoder stopped. Stop audio decoder...");
            stopAudioDecoder();
            Logger.printTag("MediaCodecDWDecMediaPlayer.java", 0, 40, videoLogTag,
                    "Audio decoder stopped. Stop native decoder");
            // The native stop result is checked only after all local cleanup, so a failure still
            // leaves the player reset before IllegalAccessException is thrown.
            int ret = nativeWrapper.stop(playerId);
            Logger.printTag("MediaCodecDWDecMediaPlayer.java", 0, 40, videoLogTag, "Native decoder stopped");
            resetAll(true, true);
            decoderError = false;
            needSeek = false;
            if (ret != 0) {
                throw new IllegalAccessException("Stop Failed, ret: " + ret);
            }
            Logger.printTag("MediaCodecDWDecMediaPlayer.java", 0, 40, videoLogTag, "Stop done.");
        }
        }
    }

    /**
     * The quiet stop used by the 4660 error handler. It returns without throwing if already
     * stopped or idle, waits for any frame in progress, and uses config flags to decide whether
     * the video decoder is stopped and whether it is released or kept for reuse.
     */
    private void stopInternal() {
        synchronized (stateLock) {
            Logger.printTag("MediaCodecDWDecMediaPlayer.java", 0, 40, logTag,
                    "PlayerOperation##stopInternal is coming...");
            if (playerState == IPlayerBase.PlayerState.STOPPED || playerState == IPlayerBase.PlayerState.IDLE) {
                return;
            }
            playerState = IPlayerBase.PlayerState.STOPPED;
            /**
             * Deliver stop msg to video renderer
             */
            if (stopHandler != null) {
                stopHandler.notifyStop();
                releaseDataSource();
            }

            synchronized (streamBusyFlag) {
                while (streamBusyFlag[0]) {
                    try {
                        streamBusyFlag.wait();
                    } catch (Exception ignored) {
                        Logger.printException(logTag, ignored);
                    }
                }

                Logger.printTag("MediaCodecDWDecMediaPlayer.java", 0, 40, logTag, "stop#isVideoRendering, real do");
            }

            if (PlayerConfig.is_need_stop_on_dec_err) {
                stopVideoDecoder();
            }
            stopAudioDecoder();
            int ret = nativeWrapper.stop(playerId);
            if (ret != 0) {
                Logger.printTag("MediaCodecDWDecMediaPlayer.java", 0, 20, videoLogTag, "Failed to call native stop!!");
            }

            if (PlayerConfig.is_need_release_mcodec_on_dec_err) {
                resetAll(false, false);
            } else {
                resetWithoutReleaseMediaCodec();
            }
            decoderError = false;
        }
    }

    /**
     * Stop used when the native side reports completion or an error. It does not wait for
     * streamBusyFlag, and all exceptions are only logged because it runs inside onEvent.
     */
    private void stopForNativeEvent() {
        try {
            synchronized (stateLock) {
            if (IPlayerBase.PlayerState.STOPPED == playerState || playerState == IPlayerBase.PlayerState.IDLE) {
                return;
            }
            Logger.printTag("MediaCodecDWDecMediaPlayer.java", 0, 40, logTag, "stopForNativeEvent,");
            playerState = IPlayerBase.PlayerState.STOPPED;
            /**
             * Deliver stop msg to video renderer
             */
            if (stopHandler != null) {
                stopHandler.notifyStop();
            }
            stopVideoDecoder();
            stopAudioDecoder();
            resetAll(true, true);
            }
        } catch (Throwable tr) {
            Logger.printException(logTag, tr);
        }
    }

    @Override
    public void release() {
        if (null == messageHandler || mediaCodec == null) {
            resetAll(true, true);
        } else {
            Logger.printTag("MediaCodecDWDecMediaPlayer.java", 0, 40, logTag, "release enter");

            nativeWrapper.unInitPlayer(playerId);
            videoRenderer = null;

            messageHandler.post(new Runnable() {
                @Override
                public void run() {
                    playerState = IPlayerBase.PlayerState.IDLE;
                    releaseVideoCodec();
                    releaseAudioDecoder();
                    releaseDataSource();
                    releaseStreamBuffers();
                    if (handlerThread != null) {
                        try {
                            handlerThread.quit();
                            handlerThread = null;
                        } catch (Throwable ignored) {
                        }
                    }
                }
            });
        }
    }
    /**
     * Same teardown as resetAll except the video codec, which stays allocated. The handler thread
     * is still quit.
     */
    private void resetWithoutReleaseMediaCodec() {
        Logger.printTag("MediaCodecDWDecMediaPlayer.java", 0, 40, logTag, "resetWithoutReleaseMediacode ");
        playerState = IPlayerBase.PlayerState.IDLE;

        nativeWrapper.unInitPlayer(playerId);
        releaseAudioDecoder();
        releaseDataSource();
        releaseStreamBuffers();
        if (handlerThread != null) {
            handlerThread.quit();
            handlerThread = null;
        }
        videoRenderer = null;
    }
    /**
     * Sets IDLE and frees the native player, video codec, audio decoder, data source and stream
     * buffers, then quits the handler thread and drops the renderer.
     */
    protected void resetAll(boolean needFlush, boolean cleanSurface) {
        Logger.printTag("MediaCodecDWDecMediaPlayer.java", 0, 40, logTag, "Reset ");

        playerState = IPlayerBase.PlayerState.IDLE;
        nativeWrapper.unInitPlayer(playerId);
        releaseVideoCodec();
        releaseAudioDecoder();
        releaseDataSource();
        releaseStreamBuffers();
        if (handlerThread != null) {
            handlerThread.quit();
            handlerThread = null;
        }
        videoRenderer = null;
    }
    /**
     * The pending input indices and output entries are cleared first because they become
     * meaningless once the codec is flushed or stopped. The codec is stopped but not released, and
     * any exception from it is logged and dropped.
     */
    private void stopVideoDecoder() {
        if (inputQueue != null)  inputQueue.clear();

        if (outputInfo != null) {
            String info = "stopVideoDecoder OutputBuffers info " + outputInfo;
            Logger.printTag("MediaCodecDWDecMediaPlayer.java", 0, 40, logTag, info);
            outputInfo.clear();
        }

        if (PlayerConfig.ha_stop_call_flush) {
            try {
                if (mediaCodec != null) {
                    mediaCodec.flush();
                }

                Logger.printTag("MediaCodecDWDecMediaPlayer.java", 0, 40, videoLogTag, "Successfully flush video decoder!!");
            } catch (Exception e) {
                Logger.printException(logTag,e);
            }
        }

        try {
            if (mediaCodec != null) {
                mediaCodec.stop();
                codecState = MediaCodecState.Uninitialized;
            }
            Logger.printTag("MediaCodecDWDecMediaPlayer.java", 0, 40, videoLogTag, "Successfully stopped video decoder!!");
        } catch (Throwable e) {
            /**
             * Ignore all errors from MediaCodec here
             */
            Logger.printTag("MediaCodecDWDecMediaPlayer.java", 0, 20, videoLogTag, "Exception when stopping video decoder!!");
            Logger.printException(videoLogTag,e);
        }
    }
    private void resetVideoCodec() {
        try {
            Logger.printTag("MediaCodecDWDecMediaPlayer.java", 0, 40, videoLogTag, "Successfully reset media codec instance!!");
        } catch (Throwable e) {
            Logger.printTag("MediaCodecDWDecMediaPlayer.java", 0, 20, videoLogTag, "Exception when reset MediaCodec instance!!");
            Logger.printException(videoLogTag,e);
        }
    }

    /**
     * Releases the main codec and clears the pts, input and output bookkeeping. Exceptions are
     * logged, so callers keep running their own release steps.
     */
    private void releaseVideoCodec() {
        try {
            if (mediaCodec != null) {
                mediaCodec.release();
                mediaCodec = null;
                codecState = MediaCodecState.Released;
            }
            Logger.printTag("MediaCodecDWDecMediaPlayer.java", 0, 40, videoLogTag,
                    "Successfully released media codec instance!!");

            if (ptsQueue != null) {
                ptsQueue.clear();
            }

            if (inputQueue != null) {
                inputQueue.clear();
            }

            if (outputInfo != null) {
                outputInfo.clear();
            }
        } catch (Throwable e) {
            Logger.printTag("MediaCodecDWDecMediaPlayer.java", 0, 20, videoLogTag,
                    "Exception when clear MediaCodec resource!!");
            Logger.printException(videoLogTag,e);
        }
    }

    /**
     * The pts queue is cleared because a flush discards every pending input and output, so their
     * timestamps would never be popped. A codec that fails to flush keeps its previous codecState.
     */
    private void flushVideoCodec() {
        try {
            if (ptsQueue != null) {
                ptsQueue.clear();
            }
            if (mediaCodec!=null) {
                mediaCodec.flush();
                codecState = MediaCodecState.Flushed;
            }
        } catch (Exception e) {
            Logger.printException(videoLogTag,e);
        }
    }

    /**
     * Sleeps for the delay returned by the native sync call, given in microseconds. Delays up to
     * 100 ms are slept in one slot. Longer ones run in 50 ms slots and end early when the player
     * stops, starts seeking or changes view. For example, 250000 µs gives 5 slots of 50 ms, and a
     * zero or negative delay sleeps not at all.
     */
    private void waitForSync(long leftUs) {
        Logger.printTag("MediaCodecDWDecMediaPlayer.java", 0, 50, "Player_AVSync", "Wanna sleep="+(leftUs/1000));
        long sleepMs = leftUs / 1000;
        long slot  = 0;
        if (sleepMs <= 100)  slot = sleepMs;
        else slot = 50;

        long slept = 0;
        try {
            while (slept < sleepMs) {
                if (playerState == IPlayerBase.PlayerState.STOPPED
                  || playerState == IPlayerBase.PlayerState.IDLE
                  || playerState == IPlayerBase.PlayerState.STARTED_SEEKING
                  || playerState == IPlayerBase.PlayerState.PAUSED_SEEKING
                  || viewChangeFlag[0]) {
                    break;
                }

                Thread.sleep(slot);
                slept += slot;
            }
        } catch (Exception e) {
            Logger.printException(videoLogTag,e);
        }
    }
    /**
     * Drains the main decoder after end of stream, rendering each output with the same sync logic
     * as readOutputBuffer. It stops when no output is pending, when the EOS flag appears or when
     * the player stops. It returns 0, or -1 after any exception.
     */
    private int pullOutAllFrames(long renderTime) {
        Logger.printTag("MediaCodecDWDecMediaPlayer.java", 0, 40, videoLogTag, "[video]Wanna to pull out all left frames...");
        int bufferIndex = -1;
        int ret = 0;
        int total = 0;
        Boolean render = false;
        while (true) {
            try {
                MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
                bufferIndex = mediaCodec.dequeueOutputBuffer(info, outputTimeoutUs);
                if (bufferIndex >= 0) {
                    outputInfo.put(bufferIndex, info);
                    outputTimeoutCount = 0;
                } else {
                    handleVideoDecoderOutput(bufferIndex);
                }

                if (outputInfo.isEmpty()) {
                    return ret;
                } else {
                    Iterator<Map.Entry<Integer, MediaCodec.BufferInfo>> iterator = outputInfo.entrySet().iterator();
                    Map.Entry<Integer, MediaCodec.BufferInfo> item = iterator.next();
                    bufferIndex = item.getKey();
                    info = item.getValue();
                    Logger.printTag("MediaCodecDWDecMediaPlayer.java", 0, 50, videoLogTag, "[video][output]bufferIndex:"
                            + bufferIndex + ", timestamp:" + info.presentationTimeUs + ", size:" + info.size
                            + ", flag:" + info.flags);
                    total++;

                    long pts = 0;

                    if (ptsQueue != null) {
                        pts = ptsQueue.pop(info.presentationTimeUs);
                    }
                    // A pts of -1 means no queued timestamp matched, so the frame is shown without
                    // asking the native clock.
                    if (pts == -1) {
                        mediaCodec.releaseOutputBuffer(bufferIndex, true);
                    } else {
                        // The native call returns the microseconds to wait before showing the
                        // frame. A negative value drops it: the buffer is released with render set
                        // to false and no wait.
                        long eplased = nativeWrapper.onVideoFrameOutputV3(playerId, pts, renderTime);
                        render = (eplased>=0);

                        waitForSync(eplased);
                        mediaCodec.releaseOutputBuffer(bufferIndex, render);
                    }

                    outputInfo.remove(bufferIndex);
                    if((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                        Logger.printTag("MediaCodecDWDecMediaPlayer.java", 0, 40, videoLogTag,
                                "[video]We has reach END of stream!! God bless me...");
                        ret = 0;
                        break;
                    } else if (playerState == IPlayerBase.PlayerState.STOPPED || playerState == IPlayerBase.PlayerState.IDLE) {
                        ret = 0;
                        break;
                    }
                }
            } catch(Exception e) {
                Logger.printException(videoLogTag,e);
                ret = -1;
                break;
            }
        }
        Logger.printTag("MediaCodecDWDecMediaPlayer.java", 0, 40, videoLogTag, "[video]Pull out frame number=" + total);
        return ret;
    }

    @Override
    public int onVideoStreamDataV2(byte[] data, int offset, int size, long pts, long dts, int flags, long renderTime) {
        int ret = 0;
        if(playerState == IPlayerBase.PlayerState.IDLE || playerState == IPlayerBase.PlayerState.INITIALIZED
                || playerState == IPlayerBase.PlayerState.STOPPED) {
            return -6;
        }

        streamBusyFlag[0] = true;
        if(bufferOutputMode) {
            synchronized (viewChangeFlag) {
                ret = dealVideoStreamData(data, offset, size, pts, dts, flags, renderTime);
            }
        } else {
            /**
             * Just for compatible with old renderer: We must block play() thread here
             */
            synchronized (viewChangeFlag) {
                while (viewChangeFlag[0]) {
                    try {
                        viewChangeFlag.wait();
                    } catch (Exception e) {
                        Logger.printException(logTag,e);
                    }
                }
            }

            ret = dealVideoStreamData(data, offset, size, pts, dts, flags, renderTime);
        }

        // The flag is cleared and one waiter is woken after every return path of the decode, so a
        // stop blocked on it always resumes.
        synchronized (streamBusyFlag) {
            streamBusyFlag[0] = false;
            streamBusyFlag.notify();
        }

        return ret;
    }

    /**
     * Used when a frame cannot reach a decoder. The timestamp still goes through ptsQueue and
     * onVideoFrameOutputV3 with the sync wait, so the native clock keeps advancing while nothing
     * is drawn.
     */
    private void renderPendingFrame(long pts, long renderTime) {
        try {
            ptsQueue.push(pts);
            long pts2 = ptsQueue.pop(-1);
            long eplased = nativeWrapper.onVideoFrameOutputV3(playerId, pts2, renderTime);

            waitForSync(eplased);
        } catch (Exception e) {
            Logger.printException(videoLogTag,e);
        }
    }

    @Override
    public void setParam(int id, int param1, long param2, byte[] data, int len) {
        if (9 == id) {
            Logger.printTag("MediaCodecDWDecMediaPlayer.java", 0, 40, videoLogTag, "Set Video-Codec=" + param1);
            codecOverride = param1;
        } else if (15 == id) {
            Logger.printTag("MediaCodecDWDecMediaPlayer.java", 0, 40, videoLogTag, "Set Video-Width=" + param1);
            widthOverride = param1;
        } else if (16 == id) {
            Logger.printTag("MediaCodecDWDecMediaPlayer.java", 0, 40, videoLogTag, "Set Video-Height=" + param1);
            heightOverride = param1;
        } else if (34 == id) {
            Logger.printTag("MediaCodecDWDecMediaPlayer.java", 0, 40, videoLogTag, "Set AVC-SPS=" + data);
            // The buffer wraps the caller's array with its limit set to len and its position reset
            // to 0, so the format reads the bytes from the start.
            spsBuffer = ByteBuffer.wrap(data, 0, len);
            spsBuffer.put(data,0, len);
            spsBuffer.position(0);
        } else if (35 == id) {
            Logger.printTag("MediaCodecDWDecMediaPlayer.java", 0, 40, videoLogTag, "Set AVC-PPS=" + data);
            ppsBuffer = ByteBuffer.wrap(data, 0, len);
            ppsBuffer.put(data,0,len);
            ppsBuffer.position(0);
        } else if (39 == id) {
            Logger.printTag("MediaCodecDWDecMediaPlayer.java", 0, 40, videoLogTag, "Set rotaion=" + param1);
            rotation = param1;
        } else if (42 == id) {
            frameDurationMs = param1;
            Logger.printTag("MediaCodecDWDecMediaPlayer.java", 0, 40, videoLogTag, "Set frame duration = " + param1);
        }
    }

    /**
     * Finds where an H.264 IDR slice starts, meaning a 00 00 01 start code followed by a byte
     * whose low five bits are 5. It returns the offset of that start code, including a fourth
     * leading zero if present, or 0 when none is found or size < 4. For example, with 00 00 01 at
     * 17 to 19, 0x65 at 20 and 00 at 16, it returns 16. A 4-byte start code at offset 0 also
     * yields 0.
     */
    private int findIdrOffset(byte[] buffer, int size) {
        int base = 0;

        if (buffer == null || size < 4) {
            return base;
        }

        for (int i = 4; i < size; i++) {
            if (buffer[i-3]==0x00 && buffer[i-2]==0x00 && buffer[i-1]==0x01) {
                if ((buffer[i]&0x1f) == 5) {
                    /**
                     * Check whether leading ZERO is needed
                     */
                    base = i;
                    if (i>=4 && buffer[i-4] == 0x00) {
                        base = i - 4;
                    } else {
                        base = i - 3;
                    }
                    break;
                }
            }
        }

        return base;
    }

    /**
     * Transfer data to mediacodec decoder
     */
    private synchronized int dealVideoStreamData(byte[] videoStream, int streamOffset, int videoStreamSize, long timestamp,
                                                 long dts, int inputStreamFlag, long renderTime) {
        int ret = 0;

        if (playerState == IPlayerBase.PlayerState.IDLE || playerState == IPlayerBase.PlayerState.INITIALIZED
                || playerState == IPlayerBase.PlayerState.STOPPED) {
            Logger.printTag("MediaCodecDWDecMediaPlayer.java", 0, 10, logTag,
                    "dealVideoStreamDataV2, video cannot render because state error : " + playerState);

            return -6;
        }

        if (decoderError) {
            Logger.printTag("MediaCodecDWDecMediaPlayer.java", 0, 20, videoLogTag,
                    "Dealing with decoder errors, skip video data...");
            return -5;
        }

        /**
         * Start new decoder when necessary
         */
        if (needChangeView) {
            /**
             * Do nothing here: just drop useless frame
             */
            if ((videoSurface == null)) {
                // The view was removed, so the codec is stopped and released and the flag cleared.
                // Frames that follow take the empty-surface branch below.
                Logger.printTag("MediaCodecDWDecMediaPlayer.java", 0, 40, videoLogTag,
                        "We need to close decoder, so no picture any more... flag="
                        + inputStreamFlag + ", need_change_view=" + needChangeView + ", surface=" + videoSurface);

                if (mediaCodec != null) {
                    Logger.printTag("MediaCodecDWDecMediaPlayer.java", 0, 40, videoLogTag,
                            "To destroy decoder, for view empty!!");
                    mediaCodec.stop();
                    codecState = MediaCodecState.Uninitialized;

                    mediaCodec.release();
                    mediaCodec = null;
                    codecState = MediaCodecState.Released;
                }

                needChangeView = false;

                renderPendingFrame(timestamp, renderTime);

                return 0;
            }
            // 0x200: key frame
            else if((inputStreamFlag & 0x200) == 0) {
                Logger.printTag("MediaCodecDWDecMediaPlayer.java", 0, 50, videoLogTag,
                        "To change display view, Skip non-I-Frames... flag=" + inputStreamFlag
                        + ", need_change_view=" + needChangeView + ", surface=" + videoSurface);

                renderPendingFrame(timestamp, renderTime);

                return 0;
            }
            else {
                // A key frame lets a fresh decoder start cleanly. If the build fails, the flag
                // stays set and 12 is returned, so the next key frame retries.
                Logger.printTag("MediaCodecDWDecMediaPlayer.java", 0, 40, videoLogTag,
                        "We need new decoder, to show pictures now... flag=" + inputStreamFlag
                        + ", need_change_view=" + needChangeView + ", surface=" + videoSurface);

                inputTimeoutCount  = 0;
                outputTimeoutCount = 0;

                if (ptsQueue != null) {
                    ptsQueue.clear();
                }

                if (!createVideoDecoder()) {
                    Logger.printTag("MediaCodecDWDecMediaPlayer.java", 0, 40, videoLogTag,
                            "Failed to create decoder, try next GOP!!");
                    needChangeView = true;

                    return 12;
                }

                needChangeView = false;
            }
        }
        else if (videoSurface == null) {
            Logger.printTag("MediaCodecDWDecMediaPlayer.java", 0, 50, videoLogTag,
                    "empty surface, keep away from decoder!! flag=" + inputStreamFlag
                    + ", need_change_view=" + needChangeView + ", surface=" + videoSurface);

            renderPendingFrame(timestamp, renderTime);

            return 0;
        }

        // 0x100: end of stream
        int status = (inputStreamFlag & 0x100) != 0
                ? MediaCodec.BUFFER_FLAG_END_OF_STREAM : 0;

        int inputBufferIndex = -1;
        try {
            /**
             * Different processing procedure for different flushing reason!!
             */
            if ((inputStreamFlag & 0x10) != 0
                    && !firstFrame) {
                Logger.printTag("MediaCodecDWDecMediaPlayer.java", 0, 40, videoLogTag, "[video]Re-SyncFrame is coming!!");
                inputTimeoutCount  = 0;
                outputTimeoutCount = 0;

                flushVideoCodec();
            } else if ((inputStreamFlag & 0x20) != 0) {
                Logger.printTag("MediaCodecDWDecMediaPlayer.java", 0, 40, videoLogTag, "[video]New-Slice is coming!!");
                inputTimeoutCount  = 0;
                outputTimeoutCount = 0;
                if (ptsQueue != null && !ptsQueue.isEmpty()) {
                    Logger.printTag("MediaCodecDWDecMediaPlayer.java", 0, 40, videoLogTag, "[video]Queue state=" + ptsQueue);

                    flushVideoCodec();
                }

                Logger.printTag("MediaCodecDWDecMediaPlayer.java", 0, 40, videoLogTag, "[video]Ready to create new one...");
                if (createVideoDecoder()) {
                    Logger.printTag("MediaCodecDWDecMediaPlayer.java", 0, 40, videoLogTag,
                            "[video]Lucky~ Successfully created!!");
                }
            } else if ((0x8000 & inputStreamFlag) != 0) {
                Logger.printTag("MediaCodecDWDecMediaPlayer.java", 0, 40, videoLogTag,
                        "[video]AV_PKT_FLAG_FLUSH_CODEC is coming!!");
                inputTimeoutCount  = 0;
                outputTimeoutCount = 0;

                flushVideoCodec();

                return 0;
            }

            // Loops until one input index is held or the player stops. A dequeue miss extends the
            // timeout the same way as in tryDecodeByExternalID. Reaching maxInputTimeoutCount sets
            // decoderError, posts error 58/8, which counts toward bufferErrorCount, and returns
            // -25.
            while (true) {
                inputBufferIndex = mediaCodec.dequeueInputBuffer(inputTimeoutUs);
                if (inputBufferIndex < 0) {
                    inputTimeoutCount++;
                    if (inputTimeoutCount <= (maxInputTimeoutCount /2)) {
                        inputTimeoutUs  = 10000;
                    } else if (inputTimeoutCount >= maxInputTimeoutCount) {
                        Logger.printTag("MediaCodecDWDecMediaPlayer.java", 0, 40, videoLogTag,
                                "[video]Too many input buffer timeout!! val=" + inputTimeoutCount);

                        decoderError = true;
                        Message msg = new Message();
                        msg.what = 4660;
                        msg.arg1 = 58;
                        msg.arg2 = 8;

                        messageHandler.sendMessage(msg);
                        return -25;
                    }
                    else {
                        Logger.printTag("MediaCodecDWDecMediaPlayer.java", 0, 40, videoLogTag,
                                "[video]To increase input buffer timeout");
                        inputTimeoutUs = 200*1000;
                    }

                    int outputCount = outputInfo.size();
                    Logger.printTag("MediaCodecDWDecMediaPlayer.java", 0, 40, videoLogTag, "[video] GetFirstVideoFrame "
                                + firstFrame + " output buffer count "
                                + outputCount + " output buffers info " + outputInfo
                                + " inputBufferIndex=" + inputBufferIndex);
                } else {
                    /**
                     * For some special streams, need CSD-0 & CSD-1
                     */
                    if (PlayerConfig.is_use_codec_config && !spsPpsQueued
                                        && atStreamStart && 1 == codecType
                                        && (inputStreamFlag & 0x200) != 0) {
                        int csdLen = 0;

                        if (spsUserBuffer != null && spsUserBuffer.limit() > 0
                            && ppsUserBuffer != null &&ppsUserBuffer.limit() > 0) {
                            inputBuffers[inputBufferIndex].put(spsUserBuffer);
                            csdLen += spsUserBuffer.limit();
                            inputBuffers[inputBufferIndex].put(ppsUserBuffer);
                            csdLen += ppsUserBuffer.limit();
                        } else {
                            csdLen = findIdrOffset(videoStream, videoStreamSize);
                            inputBuffers[inputBufferIndex].put(videoStream, 0, csdLen);
                        }

                        mediaCodec.queueInputBuffer(inputBufferIndex, 0, csdLen, 0, MediaCodec.BUFFER_FLAG_CODEC_CONFIG);
                        spsPpsQueued = true;
                    } else {
                        // The index waits in inputQueue until the frame is copied in. Reaching
                        // this point the first time moves a freshly started codec to ReadyToWork
                        // and clears firstFrame.
                        inputQueue.add(inputBufferIndex);
                        if (MediaCodecState.Flushed == codecState) {
                            codecState = MediaCodecState.ReadyToWork;
                        }

                        if (firstFrame) firstFrame = false;
                        inputTimeoutCount = 0;
                    }
                }

                if (playerState == IPlayerBase.PlayerState.STOPPED || playerState == IPlayerBase.PlayerState.IDLE
                        || !inputQueue.isEmpty()) {
                    break;
                }
            }

            // An empty queue here means the loop ended because the player stopped.
            if (inputQueue.isEmpty()) {
                return 12;
            }

            // The index stays at the head of the queue until queueInputBuffer succeeds. A non-key
            // frame refused at stream start therefore leaves it queued for a later frame.
            inputBufferIndex = inputQueue.peekFirst();
            if (atStreamStart) {
                if ((inputStreamFlag & 0x200) == 0) {
                    Logger.printTag("MediaCodecDWDecMediaPlayer.java", 0, 10, videoLogTag,
                            "MUST NOT send non-IDR frame into codec at just beginning!!");
                    String frameDump = "";
                    for (int i = 0; i < 50 && i < videoStreamSize; i++) {
                        frameDump += String.format("0x%x ", videoStream[streamOffset+i]);
                    }
                    Logger.printTag("MediaCodecDWDecMediaPlayer.java", 0, 40, videoLogTag, "[Frame_Dump]size="
                            + videoStreamSize + ", flag=" + inputStreamFlag + ", PTS=" + timestamp + ", DTS=" + dts
                            + ". bytes=||" + frameDump + "||");
                    return 12;
                } else {
                    atStreamStart = false;
                }
            }

            Logger.printTag("MediaCodecDWDecMediaPlayer.java", 0, 60, videoLogTag, "[video][input]bufferIndex:" + inputBufferIndex
                    + ", size:"         + videoStreamSize
                    + ", PTS:"          + timestamp
                    + ", DTS:"          + dts
                    + ", flag:"         + status
                    + ", inputStreamFlag:" + inputStreamFlag);

            ByteBuffer inputBuffer = inputBuffers[inputBufferIndex];
            inputBuffer.clear();

            /**
             * Before Flush, we split input-buffer!!
             */
            int offset = 0;
            int inputSize = videoStreamSize;

            // When the codec already has the SPS and PPS, the bytes before the IDR start code in
            // an AVC key frame are dropped. For example, a 1000-byte key frame whose IDR start
            // code is at 40 queues only 960 bytes from offset 40.
            if (PlayerConfig.is_split_h264_bitstream && 1 == codecType && spsSet && ppsSet
                    && (inputStreamFlag & 0x200) != 0) {
                if ((offset = findIdrOffset(videoStream, videoStreamSize)) > 0) {
                    inputSize = videoStreamSize - offset;
                }
            }

            inputBuffer.put(videoStream, offset, inputSize);
            inputBuffer.position(0);

            // The timestamp is pushed before submission so readOutputBuffer can pop it by the
            // output's presentationTimeUs.
            if (ptsQueue != null) {
                ptsQueue.push(timestamp);
            }
            mediaCodec.queueInputBuffer(inputBufferIndex, 0, inputSize, timestamp, status);
            inputQueue.removeFirst();

            if((status & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0 && MediaCodecState.Running == codecState) {
                codecState = MediaCodecState.EndOfStream;
            }

            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();

            // Only one output dequeue is tried per input frame, so outputs can pile up in
            // outputInfo and are drained oldest first.
            int ret2 = mediaCodec.dequeueOutputBuffer(info, outputTimeoutUs);
            if (ret2 >= 0) {
                outputInfo.put(ret2, info);
                outputTimeoutCount = 0;
            } else {
                handleVideoDecoderOutput(ret2);
            }

            if (outputInfo.isEmpty()) {
                return 12;
            } else {
                // The 0x4000 flag marks the frame as one to show at once, without a sync wait. A
                // -25 result means drawFrame met an unsupported color format, which is reported as
                // error 55/3.
                ret = readOutputBuffer(renderTime, (inputStreamFlag & 0x4000) != 0);

                if (ret == -25) {
                    // set decoder error ,device can't support this stream
                    Logger.printTag("MediaCodecDWDecMediaPlayer.java", 0, 40, videoLogTag,
                            "mediacodec output format isn't supported !");
                    decoderError = true;
                    Message msg = new Message();
                    msg.what = 4660;
                    msg.arg1 = 55;
                    msg.arg2 = 3;
                    messageHandler.sendMessage(msg);

                    return ret;
                } else if (PlayerConfig.is_deal_eof && (inputStreamFlag & 0x100) != 0) {
                    ret = pullOutAllFrames(renderTime);
                }
            }
        } catch(IndexOutOfBoundsException e){
            Logger.printTag("MediaCodecDWDecMediaPlayer.java", 0, 40, videoLogTag,
                    "[video]IndexOutOfBoundsException!! videoStream len "
                    + videoStream.length + " videoStreamSize=" + videoStreamSize);
            Logger.printException(videoLogTag,e);
            decoderError = true;

            Message msg = new Message();
            msg.what = 4660;
            msg.arg1 = 58;
            msg.arg2 = 4;
            messageHandler.sendMessage(msg);
        } catch (BufferOverflowException e) {
            /**
             * Video Input buffer is full!!
             */
            Logger.printException(videoLogTag,e);
            Logger.printTag("MediaCodecDWDecMediaPlayer.java", 0, 40, videoLogTag,
                    "[video]BufferOverflowException!! videoStream len "
                    + videoStream.length + " videoStreamSize=" + videoStreamSize);

            if (inputBufferIndex >= 0) {
                ByteBuffer inputBuffer = inputBuffers[inputBufferIndex];
                Logger.printTag("MediaCodecDWDecMediaPlayer.java", 0, 40, videoLogTag,
                        "[video]BufferOverflowException!! inputBuffer info: " + inputBuffer);
            }

            decoderError = true;

            Message msg = new Message();
            msg.what = 4660;
            msg.arg1 = 58;
            msg.arg2 = 4;
            messageHandler.sendMessage(msg);
        } catch(IllegalStateException e){
            Logger.printException(videoLogTag,e);
            decoderError = true;

            Message msg = new Message();
            msg.what = 4660;
            msg.arg1 = 57;
            msg.arg2 = 5;
            messageHandler.sendMessage(msg);
        } catch (UnsupportedOperationException e) {
            Logger.printException(videoLogTag,e);
            decoderError = true;

            Message msg = new Message();
            msg.what = 4660;
            msg.arg1 = 57;
            msg.arg2 = 7;
            messageHandler.sendMessage(msg);
        } catch (IllegalArgumentException e) {
            Logger.printException(videoLogTag,e);
            decoderError = true;

            Message msg = new Message();
            msg.what = 4660;
            msg.arg1 = 57;
            msg.arg2 = 6;
            messageHandler.sendMessage(msg);
        } catch (Exception e) {
            Logger.printException(videoLogTag,e);
            decoderError = true;

            Message msg = new Message();
            msg.what = 4660;
            msg.arg1 = 58;
            msg.arg2 = 1;
            messageHandler.sendMessage(msg);
        }

        return ret;
    }

    /**
     * Consumes the oldest dequeued output. In buffer mode it measures frame pacing, reads the
     * current output format, works out stride and crop and draws the frame. It then pops the
     * matching pts, syncs, releases the buffer and fires the first-frame event. It returns 12 when
     * no output is pending, otherwise the drawFrame result or 0.
     */
    private int readOutputBuffer(long renderTime, boolean frameCrushed) {
        int bufferIndex = -1;
        int ret = 0;
        Boolean render = true;

        Iterator<Map.Entry<Integer, MediaCodec.BufferInfo>> iterator = outputInfo.entrySet().iterator();
        if(!iterator.hasNext()) {
            Logger.printTag("MediaCodecDWDecMediaPlayer.java", 0, 10, videoLogTag,
                    "readOutputBuffer can't get output buffer!!!\n" );
            return 12;
        }
        Map.Entry<Integer, MediaCodec.BufferInfo> item = iterator.next();
        bufferIndex = item.getKey();
        MediaCodec.BufferInfo info = item.getValue();

        // The first output read moves the decoder from ReadyToWork to Running, which takes it out
        // of the early-stage case in stop().
        if (MediaCodecState.ReadyToWork == codecState) {
            codecState = MediaCodecState.Running;
        }

        if(bufferOutputMode) {
            long currentTime = System.currentTimeMillis();

            if (frameDurationMs!=0 && lastFrameTimeMs!=0) {
                long renderDur = (currentTime - lastFrameTimeMs);
                if (renderDur*1000 > frameDurationMs*1.1f) slowFrameCount++;
                else slowFrameCount = 0;
            }

            lastFrameTimeMs = currentTime;

            if(slowFrameCount > 10) {
                Logger.printTag("MediaCodecDWDecMediaPlayer.java", 0, 10, videoLogTag,
                        "render " + slowFrameCount + " frames  take longer than frame duration " + frameDurationMs);
                slowFrameCount = 0;
            }

            //check result
            MediaFormat mediaFormat = mediaCodec.getOutputFormat();
            int color_format        = mediaFormat.getInteger(MediaFormat.KEY_COLOR_FORMAT);
            int stride = mediaFormat.containsKey(MediaFormat.KEY_STRIDE) ? mediaFormat.getInteger(MediaFormat.KEY_STRIDE) : 0;
            int slice_h = mediaFormat.containsKey(MediaFormat.KEY_SLICE_HEIGHT) ? mediaFormat.getInteger(MediaFormat.KEY_SLICE_HEIGHT) : 0;

            int width = mediaFormat.getInteger(MediaFormat.KEY_WIDTH);
            int height = mediaFormat.getInteger(MediaFormat.KEY_HEIGHT);

            // Crop edges are inclusive, so when absent they default to width-1 and height-1, and
            // drawFrame adds 1 to get the visible size. For example, a height of 1088 with
            // crop-bottom 1079 gives 1080 visible rows.
            int left = mediaFormat.containsKey("crop-left") ? mediaFormat.getInteger("crop-left") : 0;
            int right = mediaFormat.containsKey("crop-right") ? mediaFormat.getInteger("crop-right") : width - 1;
            int top = mediaFormat.containsKey("crop-top") ? mediaFormat.getInteger("crop-top") : 0;
            int bottom = mediaFormat.containsKey("crop-bottom") ? mediaFormat.getInteger("crop-bottom") : height - 1;
            if(left != 0 || top != 0) {
                Logger.printTag("MediaCodecDWDecMediaPlayer.java", 0, 10, videoLogTag,
                        "media format: cropLeft " + left + " cropTop " + top + " is not support by opengl!!!");
            }

            // A zero or missing stride or slice height falls back to the picture width or height,
            // as for a tightly packed buffer.
            if (0 >= stride) {
                stride = width;
            }
            if (0 >= slice_h) {
                slice_h = height;
            }

            Logger.printTag("MediaCodecDWDecMediaPlayer.java", 0, 50, videoLogTag, "media format: " + mediaFormat);

            if (0 >= stride) {
                stride = width;
            }
            if (0 >= slice_h) {
                slice_h = height;
            }

            Logger.printTag("MediaCodecDWDecMediaPlayer.java", 0, 50, videoLogTag, "media format: " + mediaFormat);
            ByteBuffer mBb = outputBuffers[bufferIndex];
            if (mBb != null) {
                // Frames are drawn only when the buffer can hold a full YUV420 picture of the
                // video size, videoWidth*videoHeight*3/2. For example, 1280x720 needs 1382400
                // bytes. Smaller buffers are skipped and ret stays 0.
                if (mBb.capacity() >= videoWidth * videoHeight * 3 / 2) {
                    ret = drawFrame(mBb, color_format, width, height, stride, slice_h, right, bottom);
                }
            } else {
                Logger.printTag("MediaCodecDWDecMediaPlayer.java", 0, 40, videoLogTag, "drawFrame, buffer is null");
            }
        }

        Logger.printTag("MediaCodecDWDecMediaPlayer.java", 0, 60, videoLogTag, "[video][output]bufferIndex:" + bufferIndex
                + ", timestamp:"    + info.presentationTimeUs
                + ", size:"         + info.size
                + ", flag:"         + info.flags);

        long pts = 0;

        if (ptsQueue != null) {
            pts = ptsQueue.pop(info.presentationTimeUs);
        }
        // Immediate frames and frames without a matching timestamp are released with render set to
        // true and no wait. Other frames wait for the native clock and are dropped when it returns
        // a negative delay.
        if (frameCrushed) {
            mediaCodec.releaseOutputBuffer(bufferIndex, true);
        } else if (pts == -1) {
            mediaCodec.releaseOutputBuffer(bufferIndex, true);
        } else {
            long eplased = nativeWrapper.onVideoFrameOutputV3(playerId, pts, renderTime);
            render = (eplased>=0);

            waitForSync(eplased);
            mediaCodec.releaseOutputBuffer(bufferIndex, render);
        }

        outputInfo.remove(bufferIndex);

        // Event 101 goes to the listener only once per player instance, because renderEventSent is
        // never set back to 0.
        if (renderEventSent == 0) {
            playerListener.onEvent(101, null, getCurrentPosition(), 0);
        }
        renderEventSent = 1;

        return ret;
    }

    /**
     * Splits a decoded YUV buffer into planes and hands them to the renderer.
     * _width and _height are the right and bottom crop edges.
     */
    private int drawFrame(ByteBuffer decoderOutputBuf, int format, int width, int height, int lineStride, int sliceHeight
            , int _width, int _height) {
        String model = android.os.Build.MODEL;
        if(!TextUtils.isEmpty(model)) {
            // On two specific device model strings the reported slice height is replaced by crop
            // bottom+1 when it equals the full height. For example, height 1088 and slice 1088
            // with crop bottom 1079 become 1080.
            if((model.equals("GT-N7105") || model.equals("GT-N7100")) && height != _height + 1 && height == sliceHeight) {
                sliceHeight = _height+1;
                Logger.printTag("MediaCodecDWDecMediaPlayer.java", 0, 10, videoLogTag,
                        "media format: the video height is cropped to " + sliceHeight);
                height = sliceHeight;
            }
        }
        if (!TextUtils.isEmpty(model)) {
            // On three further device model strings the crop bottom+1 is always used as height and
            // slice height, whatever the decoder reports.
            if(model.equals("SM-G900H") || model.equals("GT-I9500") || model.equals("GT-I9300")) {
                sliceHeight = _height+1;
                Logger.printTag("MediaCodecDWDecMediaPlayer.java", 0, 10, videoLogTag,
                        "media format: the video height is cropped to " + sliceHeight);
                height = sliceHeight;
            }
        }

        // A buffer of exactly width*height*3/2 bytes holds tightly packed planes, so the reported
        // padding is ignored. For example, at 1280x720 a limit of 1382400 gives stride 1280 and
        // slice 720.
        if ((lineStride != width || sliceHeight != height)
            && decoderOutputBuf.limit() == width * height * 3 / 2) {
            lineStride = width;
            sliceHeight = height;
        }

        if (lineStride < width || sliceHeight < height) {
            lineStride = width;
            sliceHeight = height;
        }

        switch (format) {
            // semi-planar formats: the OpenGL ES YUV frame is NV12
            case 2141391876:
            case 25:
            case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar:
                if (videoRenderer != null) {
                    // The limit is trimmed to one frame only when the capacity allows. Otherwise
                    // the existing limit decides how much the UV slice covers.
                    if(decoderOutputBuf.capacity() >= lineStride * sliceHeight * 3 / 2) {
                        decoderOutputBuf.limit(lineStride * sliceHeight * 3 / 2);
                    }
                    int baseLimitPos = decoderOutputBuf.limit();
                    // The interleaved UV plane begins right after the Y plane, at stride*slice.
                    // For example, with stride 1280 and slice 720, Y covers 0 to 921600 and UV
                    // starts at 921600.
                    decoderOutputBuf.position(lineStride * sliceHeight);
                    ByteBuffer uvByteBuf = decoderOutputBuf.slice();
                    decoderOutputBuf.position(0);
                    decoderOutputBuf.limit(lineStride * sliceHeight);
                    ByteBuffer yByteBuf = decoderOutputBuf.slice();
                    yByteBuf.position(0);
                    uvByteBuf.position(0);
                    decoderOutputBuf.position(0);

                    try {
                        // The format code 21 is the value of COLOR_FormatYUV420SemiPlanar. The
                        // visible size is crop edge+1, and the renderer gets the stride and slice
                        // height to skip the padding.
                        videoRenderer.renderByteBufferFrame(yByteBuf, uvByteBuf, null, 21, lineStride, sliceHeight,
                                _width+1, _height+1, rotationDegree, false, cropLeft, cropTop);
                    } catch (Exception e){
                        Logger.printException(logTag,e);
                    }
                }
                break;
            // planar YUV420
            case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar:
                if (videoRenderer != null) {
                    if (decoderOutputBuf.capacity() >= lineStride * sliceHeight * 3 / 2) {
                        decoderOutputBuf.limit(lineStride * sliceHeight * 3 / 2);
                    }
                    int baseLimitPos = decoderOutputBuf.limit();
                    // In planar YUV420 the U plane starts at stride*slice and is a quarter of that
                    // size, and V follows at stride*slice*5/4. For example, at 1280x720 U covers
                    // 921600 to 1152000 and V starts at 1152000.
                    decoderOutputBuf.position(lineStride*sliceHeight * 5/4);
                    ByteBuffer vByteBuf = decoderOutputBuf.slice();
                    decoderOutputBuf.position(lineStride*sliceHeight);
                    ByteBuffer uByteBuf = decoderOutputBuf.slice();
                    uByteBuf.limit(lineStride * sliceHeight / 4);
                    decoderOutputBuf.position(0);
                    decoderOutputBuf.limit(lineStride * sliceHeight);
                    ByteBuffer yByteBuf = decoderOutputBuf.slice();
                    yByteBuf.position(0);
                    uByteBuf.position(0);
                    vByteBuf.position(0);
                    decoderOutputBuf.position(0);

                    try {
                        videoRenderer.renderByteBufferFrame(yByteBuf, uByteBuf, vByteBuf, 19, lineStride, sliceHeight,
                                _width + 1, _height + 1, rotationDegree, false, cropLeft, cropTop);
                    } catch (Exception e) {
                        Logger.printException(logTag, e);
                    }
                }
                break;

            default:
                Logger.printTag("MediaCodecDWDecMediaPlayer.java", 0, 50, videoLogTag,
                        "drawFrame, format " + format + " is unsupport!\n");
                return -25;
        }

        return 0;
    }

    /**
     * Accepts the same four color formats that drawFrame draws, so a format change can be reported
     * before any frame is drawn.
     */
    private boolean isSupportedFormat(int format) {
        boolean bRet = false;
        switch (format) {
            case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar:
            case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar:
            case 25:
            case 2141391876:
                bRet = true;
                break;
            default:
                Logger.printTag("MediaCodecDWDecMediaPlayer.java", 0, 50, videoLogTag, "format " + format + " is unsupport!\n");
                break;
        }
        return bRet;
    }


    /**
     * Handles the non-buffer results of dequeueOutputBuffer for the main decoder. Repeated
     * try-again-later results widen the timeout and, at maxOutputTimeoutCount, set decoderError
     * and post error 58/9. Buffers-changed fetches the output array again, and format-changed
     * records the color format and reports formats that drawFrame cannot handle.
     */
    private void handleVideoDecoderOutput(int ret) {
        if (MediaCodec.INFO_TRY_AGAIN_LATER == ret) {
            outputTimeoutCount++;
            Logger.printTag("MediaCodecDWDecMediaPlayer.java", 0, 40, videoLogTag,
                    "[video][DecoderOut] msg=MediaCodec.INFO_TRY_AGAIN_LATER... count=" + outputTimeoutCount);
            // Same schedule as for input. For example, with a maximum of 10, misses 1 to 5 use 10
            // ms, 6 to 9 use 200 ms, and the tenth sets the error.
            if (outputTimeoutCount <= (maxOutputTimeoutCount / 2)) {
                outputTimeoutUs = 10000;
            } else if (outputTimeoutCount < maxOutputTimeoutCount) {
                Logger.printTag("MediaCodecDWDecMediaPlayer.java", 0, 20, videoLogTag,
                        "[video]To increase output buffer timeout");
                outputTimeoutUs = 200*1000;
            } else {
                Logger.printTag("MediaCodecDWDecMediaPlayer.java", 0, 20, videoLogTag,
                        "[video]Too many output buffer timeout!! val=" + outputTimeoutCount);
                decoderError = true;

                Message msg = new Message();
                msg.what = 4660;
                msg.arg1 = 58;
                msg.arg2 = 9;
                messageHandler.sendMessage(msg);
            }
        } else if (ret == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
            Logger.printTag("MediaCodecDWDecMediaPlayer.java", 0, 40, videoLogTag,
                    "[video][DecoderOut] msg=MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED...");
            if (bufferOutputMode) {
                outputBuffers = mediaCodec.getOutputBuffers();
            }
        } else if (ret == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
            MediaFormat newFormat = mediaCodec.getOutputFormat();

            String sFormat = newFormat.toString();
            Logger.printTag("MediaCodecDWDecMediaPlayer.java", 0, 40, videoLogTag,
                    "[video][DecoderOut] msg=MediaCodec.INFO_OUTPUT_FORMAT_CHANGED ||newFormat:"+sFormat);

            // The new color format is stored on every change. In buffer mode an unsupported one
            // posts error 55/3 but does not set decoderError.
            colorFormat             = newFormat.getInteger(MediaFormat.KEY_COLOR_FORMAT);
            if (bufferOutputMode) {
                outputBuffers   = mediaCodec.getOutputBuffers();

                if (!isSupportedFormat(colorFormat)) {
                    Message msg = new Message();
                    msg.what = 4660;
                    msg.arg1 = 55;
                    msg.arg2 = 3;
                    messageHandler.sendMessage(msg);
                }
            }
        } else  {
            Logger.printTag("MediaCodecDWDecMediaPlayer.java", 0, 40, videoLogTag, "[video][DecoderOut] unknown msg="+ret);
        }
    }

    /**
     * Auxiliary counterpart with no error escalation: after the maximum the timeout stays at 200
     * ms and only a log line is added. A successful dequeue in tryDecodeByExternalID resets the
     * count.
     */
    private void handleAuxDecoderOutput(int ret, MediaCodec decoder) {
        if (MediaCodec.INFO_TRY_AGAIN_LATER == ret) {
            auxOutputTimeoutCount++;
            Logger.printTag("MediaCodecDWDecMediaPlayer.java", 0, 40, videoLogTag,
                    "[video][aux_codec]msg=MediaCodec.INFO_TRY_AGAIN_LATER... count=" + auxOutputTimeoutCount);
            if (auxOutputTimeoutCount <= (maxOutputTimeoutCount / 2)) {
                auxOutputTimeoutUs = 10000;
            } else if (auxOutputTimeoutCount < maxOutputTimeoutCount) {
                Logger.printTag("MediaCodecDWDecMediaPlayer.java", 0, 20, videoLogTag,
                        "[video][aux_codec]To increase output buffer timeout");
                auxOutputTimeoutUs = 200*1000;
            } else {
                Logger.printTag("MediaCodecDWDecMediaPlayer.java", 0, 20, videoLogTag,
                        "[video][aux_codec]Still output buffer timeout!! val=" + auxOutputTimeoutCount);
            }
        } else if (ret == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
            Logger.printTag("MediaCodecDWDecMediaPlayer.java", 0, 40, videoLogTag,
                    "[video][aux_codec]msg=MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED...");
        } else if (ret == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
            MediaFormat newFormat = decoder.getOutputFormat();
            String sFormat = newFormat.toString();
            Logger.printTag("MediaCodecDWDecMediaPlayer.java", 0, 40, videoLogTag,
                    "[video][aux_codec]msg=MediaCodec.INFO_OUTPUT_FORMAT_CHANGED ||newFormat:"+sFormat);
        } else  {
            Logger.printTag("MediaCodecDWDecMediaPlayer.java", 0, 40, videoLogTag, "[video][aux_codec]unknown msg="+ret);
        }
    }

    @Override
    public void onUserData(int dataType, byte[] data, int len) {
    }

    @Override
    public void onEvent(int eventId, byte[] data, long param1, long param2) {
        switch (eventId) {
        /**
         * player Control
         */
        case 0:{
            Logger.printTag("MediaCodecDWDecMediaPlayer.java", 0, 40, logTag, "handle EV_PLAYER_PREPARED");
            if (IPlayerBase.PlayerState.PREPARING != playerState) {
                Logger.printTag("MediaCodecDWDecMediaPlayer.java", 0, 40, logTag,
                        "handle EV_PLAYER_PREPARED state error : " + playerState);
                break;
            }

            // The reported video size is stored here. initDecoder later uses it for its size
            // checks and renderer setup.
            playerState = IPlayerBase.PlayerState.PREPARED;
            videoWidth = (int)param1;
            videoHeight = (int)param2;
            if (playerListener != null) {
                playerListener.onEvent(0, null, param1, param2);
            }
            break;
        }
        case 1:{
            Logger.printTag("MediaCodecDWDecMediaPlayer.java", 0, 40, logTag, "handle EV_PLAYER_COMPLETED");
            // Each completed playback lowers the shared error counter by one, kept between 0 and
            // 10, so a device slowly earns back further hardware attempts.
            bufferErrorCount--;
            bufferErrorCount = clamp(0, 10, bufferErrorCount);

            if(IPlayerBase.PlayerState.STOPPED == playerState || playerState == IPlayerBase.PlayerState.IDLE) {
                Logger.printTag("MediaCodecDWDecMediaPlayer.java", 0, 10, logTag, "handle EV_PLAYER_COMPLETED, state error");
                break;
            }

            /**
             * When EOF is met, stop handling as soon as possible
             */
            stopForNativeEvent();

            if (playerListener != null) {
                playerListener.onEvent(1, null,  param1,  param2);
            }
            break;
        }
        case 2:{
            Logger.printTag("MediaCodecDWDecMediaPlayer.java", 0, 40, logTag, "handle EV_PLAYER_SEEK_COMPLETED");

            // A seek completion is accepted only while seeking, and the player returns to STARTED
            // or PAUSED to match the state it came from.
            if (playerState != IPlayerBase.PlayerState.STARTED_SEEKING
                && playerState != IPlayerBase.PlayerState.PAUSED_SEEKING
               ) {
                Logger.printTag("MediaCodecDWDecMediaPlayer.java", 0, 40, logTag,
                        "handle EV_PLAYER_SEEK_COMPLETED state error : " + playerState);

                break;
            }

            if (playerState == IPlayerBase.PlayerState.STARTED_SEEKING) {
                playerState = IPlayerBase.PlayerState.STARTED;
            } else if (playerState == IPlayerBase.PlayerState.PAUSED_SEEKING){
                playerState = IPlayerBase.PlayerState.PAUSED;
            }
            if (playerListener != null) {
                playerListener.onEvent(2, null, param1, param2);
            }
            break;
        }
        case 3:{
            videoWidth = (int)param1;
            videoHeight = (int)param2;
            if (playerListener != null) {
                playerListener.onEvent(3, null,  param1,  param2);
            }
            break;
        }
        case 6:{
            Logger.printTag("MediaCodecDWDecMediaPlayer.java", 0, 40, logTag, "handle EV_PLAYER_START_BUFFERING ");
            if (playerListener != null) {
                playerListener.onEvent(6, null,  param1,  param2);
            }
            break;
        }
        case 7:{
            Logger.printTag("MediaCodecDWDecMediaPlayer.java", 0, 40, logTag, "handle EV_PLAYER_ENDOF_BUFFERING ");
            if (playerListener != null) {
                playerListener.onEvent(7, null,  param1,  param2);
            }
            break;
        }
        case 8:{
            Logger.printTag("MediaCodecDWDecMediaPlayer.java", 0, 40, logTag, "handle EV_PLAYER_NOMORE_DATA ");
            if (playerListener != null) {
                playerListener.onEvent(8, null,  param1,  param2);
            }
            break;
        }
        case 9:{
            if (playerListener != null) {
                playerListener.onEvent(9,  data,  param1 ,  param2);
            }
            break;
        }
        case 10:{
            Logger.printTag("MediaCodecDWDecMediaPlayer.java", 0, 40, logTag, "handle EV_PLAYER_PERISSION_TIMEOUT");
            if(IPlayerBase.PlayerState.STOPPED == playerState || playerState == IPlayerBase.PlayerState.IDLE) {
                Logger.printTag("MediaCodecDWDecMediaPlayer.java", 0, 10, logTag,
                        "handle EV_PLAYER_PERISSION_TIMEOUT, state error");
                break;
            }

            stopForNativeEvent();

            if (playerListener != null) {
                playerListener.onEvent(10, null,  param1,  param2);
            }
            break;
        }
        case 11:{
            Logger.printTag("MediaCodecDWDecMediaPlayer.java", 0, 10, logTag, "handle EV_PLAYER_RETRY_CONNECT ");
            if (playerListener != null) {
                playerListener.onEvent(11, data,  param1,  param2);
            }
            break;
        }
        case 12:{
            if (playerListener != null) {
                playerListener.onEvent(12, data,  param1,  param2);
            }
            break;
        }
        case 13:{
            Logger.printTag("MediaCodecDWDecMediaPlayer.java", 0, 40, logTag, "handle EV_PLAYER_SUB_FINISH ");
            if (playerListener != null) {
                playerListener.onEvent(13, data,  param1,  param2);
            }
            break;
        }
        case 14:{
            Logger.printTag("MediaCodecDWDecMediaPlayer.java", 0, 10, logTag, "handle EV_PLAYER_SUB_ERROR ");
            if (playerListener != null) {
                playerListener.onEvent(14, data,  param1,  param2);
            }
            break;
        }
        case 15:{
            Logger.printTag("MediaCodecDWDecMediaPlayer.java", 0, 40, logTag, "handle EV_PLAYER_SKIP_LOTS_OF_FRAMES ");
            if (playerListener != null) {
                playerListener.onEvent(15, null,  param1,  param2);
            }
            break;
        }
        case 16:{
            Logger.printTag("MediaCodecDWDecMediaPlayer.java", 0, 40, logTag, "handle EV_PLAYER_READY_SWITCH_DEF ");
            if (playerListener != null) {
                playerListener.onEvent(16, null,  param1,  param2);
            }
            break;
        }
        case 17:{
            Logger.printTag("MediaCodecDWDecMediaPlayer.java", 0, 40, logTag, "handle EV_PLAYER_CHANGED_SWITCH_DEF ");
            if (playerListener != null) {
                playerListener.onEvent(17, null,  param1,  param2);
            }
            break;
        }
        case 18:{
            if (playerListener != null) {
                playerListener.onEvent(18, data,  param1,  param2);
            }
            break;
        }
        case 19:{
            if (playerListener != null) {
                playerListener.onEvent(19, data,  param1,  param2);
            }
            break;
        }
        case 20:{
            if (playerListener != null) {
                playerListener.onEvent(20, data,  param1,  param2);
            }
            break;
        }
        /**
         * player error
         */
        case 50:{
            Logger.printTag("MediaCodecDWDecMediaPlayer.java", 0, 10, logTag, "handle EV_PLAYER_ERR_UNKNOW ");
            if(IPlayerBase.PlayerState.STOPPED == playerState || playerState == IPlayerBase.PlayerState.IDLE) {
                Logger.printTag("MediaCodecDWDecMediaPlayer.java", 0, 10, logTag, "handle EV_PLAYER_ERR_UNKNOW, state error");
                break;
            }

            stopForNativeEvent();

            if (playerListener != null) {
                playerListener.onEvent(50, null,  param1,  param2);
            }
            break;
        }
        case 51:{
            Logger.printTag("MediaCodecDWDecMediaPlayer.java", 0, 10, logTag, "handle EV_PLAYER_URL_ERROR ");

            // A URL error is handled only during PREPARING. In every other state it is logged and
            // dropped without reaching the listener.
            if (playerState != IPlayerBase.PlayerState.PREPARING) {
                Logger.printTag("MediaCodecDWDecMediaPlayer.java", 0, 10, logTag,
                        "handle EV_PLAYER_URL_ERROR state error : " + playerState);
                break;
            }

            stopForNativeEvent();

            if (playerListener != null) {
                playerListener.onEvent(51, null,  param1,  param2);
            }
            break;
        }
        case 52:{
            Logger.printTag("MediaCodecDWDecMediaPlayer.java", 0, 10, logTag, "handle EV_PLAYER_NET_ERROR ");
            if(IPlayerBase.PlayerState.STOPPED == playerState || playerState == IPlayerBase.PlayerState.IDLE) {
                Logger.printTag("MediaCodecDWDecMediaPlayer.java", 0, 10, logTag, "handle EV_PLAYER_NET_ERROR, state error");
                break;
            }

            stopForNativeEvent();

            if (playerListener != null) {
                playerListener.onEvent(52, null,  param1,  param2);
            }
            break;
        }
        case 53:{
            Logger.printTag("MediaCodecDWDecMediaPlayer.java", 0, 10, logTag, "handle EV_PLAYER_OPEN_FAILED ");
            if(IPlayerBase.PlayerState.STOPPED == playerState || playerState == IPlayerBase.PlayerState.IDLE) {
                Logger.printTag("MediaCodecDWDecMediaPlayer.java", 0, 10, logTag, "handle EV_PLAYER_OPEN_FAILED, state error");
                break;
            }

            stopForNativeEvent();

            if (playerListener != null) {
                playerListener.onEvent(53, null,  param1,  param2);
            }
            break;
        }
        case 54:{
            Logger.printTag("MediaCodecDWDecMediaPlayer.java", 0, 10, logTag, "handle EV_PLAYER_ERR_TIMEOUT ");
            if(IPlayerBase.PlayerState.STOPPED == playerState || playerState == IPlayerBase.PlayerState.IDLE) {
                Logger.printTag("MediaCodecDWDecMediaPlayer.java", 0, 10, logTag, "handle EV_PLAYER_ERR_TIMEOUT, state error");
                break;
            }

            stopForNativeEvent();

            if (playerListener != null) {
                playerListener.onEvent(54, null,  param1,  param2);
            }
            break;
        }
        case 55:{
            Logger.printTag("MediaCodecDWDecMediaPlayer.java", 0, 10, logTag, "handle EV_PLAYER_HW_DEC_FAIL ");
            if(IPlayerBase.PlayerState.STOPPED == playerState || playerState == IPlayerBase.PlayerState.IDLE) {
                Logger.printTag("MediaCodecDWDecMediaPlayer.java", 0, 10, logTag, "handle EV_PLAYER_HW_DEC_FAIL, state error");
                break;
            }

            stopForNativeEvent();

            if (playerListener != null) {
                playerListener.onEvent(55, null,  param1,  param2);
            }
            break;
        }
        case 56: {
            Logger.printTag("MediaCodecDWDecMediaPlayer.java", 0, 10, logTag, "handle EV_PLAYER_STREAM_ERR ");
            if(IPlayerBase.PlayerState.STOPPED == playerState || playerState == IPlayerBase.PlayerState.IDLE) {
                Logger.printTag("MediaCodecDWDecMediaPlayer.java", 0, 10, logTag, "handle EV_PLAYER_STREAM_ERR, state error");
                break;
            }

            stopForNativeEvent();

            if (playerListener != null) {
                playerListener.onEvent(56, null,  param1,  param2);
            }
            break;
        }
        /**
         * Encoder Event type
         */
        case 81:{
            Logger.printTag("MediaCodecDWDecMediaPlayer.java", 0, 40, logTag, "handle Encoder_MSG_Completed");
            // Encoder completion stops without a state check here, and stopForNativeEvent itself
            // returns early when already stopped or idle.
            stopForNativeEvent();

            if (playerListener != null) {
                playerListener.onEvent(81, null,  param1,  param2);
            }
            break;
        }
        case 82:{
            Logger.printTag("MediaCodecDWDecMediaPlayer.java", 0, 40, logTag, "handle Encoder_MSG_Cancelled ");
            if (playerListener != null) {
                playerListener.onEvent(82, null,  param1,  param2);
            }
            break;
        }
        case 130:
        case 131:
        case 132:
        case 133:
        case 150:
        case 151:
        case 152:
        case 153:
        case 154:
        case 155: {
            Logger.printTag("MediaCodecDWDecMediaPlayer.java", 0, 10, logTag, "handle encoder error msg ");
            stopForNativeEvent();
            if (playerListener != null) {
                playerListener.onEvent(eventId, data,  param1,  param2);
            }
            break;
        }
        case 83:{
            Logger.printTag("MediaCodecDWDecMediaPlayer.java", 0, 40, logTag, "handle Encoder_MSG_OnPrepared");
            if (IPlayerBase.PlayerState.PREPARING != playerState) {
                Logger.printTag("MediaCodecDWDecMediaPlayer.java", 0, 40, logTag,
                        "handle Encoder_MSG_OnPrepared state error : " + playerState);
                break;
            }

            playerState = IPlayerBase.PlayerState.PREPARED;
            videoWidth = (int)param1;
            videoHeight = (int)param2;
            if (playerListener != null) {
                playerListener.onEvent(83, null, param1, param2);
            }
            break;
        }
        default:
            if (playerListener != null) {
                playerListener.onEvent(eventId, data, param1, param2);
            }
            break;
        }
    }

    /**
     * Arguments are in the order min, max, value. For example, clamp(0, 10, 11) returns 10 and
     * clamp(0, 10, -1) returns 0.
     */
    public static int clamp(int min, int max, int x) {
        x = Math.max(min, x);
        x = Math.min(max, x);
        return x;
    }

    /**
     * Static and public, so all instances in the process share one error budget. It is raised by
     * input and output timeout errors and lowered by completed playbacks, always kept between 0
     * and 10.
     */
    public static int bufferErrorCount = 0;

    /**
     * Runs on the internal thread, or on the main looper when that thread failed. Message 4660 is
     * the single error path: it marks the codec as Error, counts timeout errors, reads the
     * position before stopInternal resets the player, and passes arg1 as the event id with the
     * position and arg2 to the listener.
     */
    private class CodecHandler extends Handler {
        public CodecHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            int what = msg.what;
            switch(what) {
            case 4662:
                releaseAudioDecoder();
                releaseDataSource();
                releaseStreamBuffers();
                break;
            case 4661:
                Logger.printTag("MediaCodecDWDecMediaPlayer.java", 0, 40, videoLogTag,
                        "msg coming: INTERNAL_MSG_RELEASE_VIDEO...");
                releaseVideoCodec();
                break;
            case 4660:
                // The codec is marked Error before the state check, so the mark is kept even when
                // the stop and listener call are skipped.
                codecState = MediaCodecState.Error;
                if(playerState == IPlayerBase.PlayerState.STOPPED || playerState == IPlayerBase.PlayerState.IDLE) {
                    Logger.printTag("MediaCodecDWDecMediaPlayer.java", 0, 20, videoLogTag,
                            "msg coming: INTERNAL_MSG_EXC_CAUGHT, state error: " + playerState);
                    break;
                }
                Logger.printTag("MediaCodecDWDecMediaPlayer.java", 0, 20, videoLogTag,
                        "msg coming: INTERNAL_MSG_EXC_CAUGHT...");

                // 8: input buffer full, 9: output buffer timeout
                if (8 == msg.arg2
                    ||
                    9 == msg.arg2) {
                    bufferErrorCount++;
                    bufferErrorCount = clamp(0, 10, bufferErrorCount);
                }

                // The position is read before stopInternal, which uninitializes the native player
                // and sets the state to IDLE.
                long curPos = getCurrentPosition();

                stopInternal();

                if(playerListener != null) {
                    playerListener.onEvent(msg.arg1, null, curPos, msg.arg2);
                }

                break;
            default:
                Logger.printTag("MediaCodecDWDecMediaPlayer.java", 0, 20, videoLogTag, "msg coming: unknown=" + what);
                break;
            }
        }
    }
}
