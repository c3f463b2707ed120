/*
 * Reorders timestamps. push adds each value to a sorted segment, and pop returns them smallest
 * first, one per call. When a pushed value jumps more than maxPtsGap from the highest value in the
 * current segment, a new segment starts, so values from either side of the jump are never sorted
 * together. Segments form a ring that is drained in order through a separate read index. pop also
 * compares each queued value with the caller's decoded value: after ten consecutive matches it
 * returns the caller's value instead, and one earlier mismatch disables this until clear. Each
 * public method locks on the instance.
 */
package com.tencent.moka.mediaplayer.player;

import com.tencent.moka.mediaplayer.util.Logger;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class PtsQueue {

    /**
     * Ring of segments, each kept in ascending order; the constructor adds the first one, and the
     * shown code only adds or empties lists, never removes them, so both indices stay valid after
     * clear.
     */
    private ArrayList<ArrayList<Long>> queues = null;
    private int readQueueIndex;
    private int writeQueueIndex;
    private int matchedPtsCount;
    /**
     * Highest value pushed into the current write segment, or -1 when the segment has none, which
     * skips the gap check.
     */
    private long lastPts;

    private final long maxPtsGap = 30000000;
    private final int maxMatchedPtsCount = 10;

    private Comparator<Long> ptsComparator = new Comparator<Long>() {
        @Override
        public int compare(Long lhs, Long rhs) {
            return compareTimestamps(lhs, rhs);
        }

        public int compareTimestamps(Long lhs, Long rhs) {
            return lhs.compareTo(rhs);
        }
    };

    public PtsQueue() {

        try {
            queues = new ArrayList<ArrayList<Long>>();
            queues.add(new ArrayList<Long>());

            resetState();

        } catch (Exception e) {
            Logger.logException("HA_MediaCodec_Video", e);
        }
    }

    private void resetState() {

        readQueueIndex = 0;
        writeQueueIndex = 0;
        matchedPtsCount = 0;
        lastPts = -1;
    }

    /**
     * Does nothing while the write segment is empty, so repeated jumps never leave empty segments
     * behind. It reuses the next ring slot if the reader has drained it; otherwise it inserts a
     * fresh list right after the write index.
     */
    private void addWriteQueue() {

        if (!queues.get(writeQueueIndex).isEmpty()) {
            int nextWriteQueue = (writeQueueIndex + 1) % queues.size();

            if (queues.get(nextWriteQueue).isEmpty()) {
                Logger.log("PtsQueue.java", 0, 40, "HA_MediaCodec_Video",
                        "[newWriteQueue] nextWriteQueue:" + nextWriteQueue + " is emtpy, take it");

                writeQueueIndex = nextWriteQueue;
            } else {

                // Inserting at writeQueueIndex + 1 shifts every later list up by one, so a read
                // index past the write index moves too and keeps pointing at its segment.
                if (readQueueIndex > writeQueueIndex) {
                    ++readQueueIndex;
                }
                ++writeQueueIndex;
                Logger.log("PtsQueue.java", 0, 40, "HA_MediaCodec_Video",
                        "[newWriteQueue] nextWriteQueue:" + nextWriteQueue +
                        " is NOT emtpy,add a queue at:" + writeQueueIndex +
                        ", mReadQueueIndex becomes:" + readQueueIndex);

                queues.add(writeQueueIndex, new ArrayList<Long>());
            }

            lastPts = -1;
        }
    }

    public void push(long pts) {

        try {

            synchronized (this) {

                // Example: lastPts 1000000 and pts 40000000 differ by 39000000, which is above
                // 30000000, so pts opens a new segment; backward jumps count the same way through
                // abs.
                if (lastPts != -1 && (Math.abs(pts - lastPts) > maxPtsGap)) {
                    addWriteQueue();
                }

                queues.get(writeQueueIndex).add(pts);
                // Re-sorting after each add keeps the smallest value at index 0, which is where
                // pop reads.
                Collections.sort(queues.get(writeQueueIndex), ptsComparator);

                if (lastPts == -1 || (pts > lastPts)) {
                    lastPts = pts;
                }
            }

        } catch (Exception e) {
            Logger.logException("HA_MediaCodec_Video", e);
        }
    }

    public long pop(long decodedPts) {

        long queuePts = -1;

        try {

            synchronized (this) {

                if (!queues.get(readQueueIndex).isEmpty()) {

                    queuePts = queues.get(readQueueIndex).get(0);
                    queues.get(readQueueIndex).remove(0);

                    // A drained segment is left only when it is not the write segment, so the
                    // reader and writer can share one segment.
                    if (queues.get(readQueueIndex).isEmpty() && (readQueueIndex != writeQueueIndex)) {
                        readQueueIndex = (readQueueIndex + 1) % queues.size();
                        Logger.log("PtsQueue.java", 0, 40, "HA_MediaCodec_Video",
                                "[pop] move the read queue to:" + readQueueIndex);
                    }

                    if (decodedPts == -1) {
                        Logger.log("PtsQueue.java", 0, 60, "HA_MediaCodec_Video",
                                "[pop]decodedPts invalid, queuedPts:" + queuePts);
                        return queuePts;
                    }

                    // Once trusted, the caller's value is returned, but one queued entry is still
                    // consumed per call.
                    if (matchedPtsCount >= 10) {

                        Logger.log("PtsQueue.java", 0, 60, "HA_MediaCodec_Video",
                                "[pop]decodedPts:" + decodedPts);

                        return decodedPts;

                    } else if (matchedPtsCount >= 0) {

                        // Example: ten equal pairs in a row bring the count from 0 to 10. A single
                        // mismatch sets -1, and every later call then falls to the last branch
                        // until clear resets the count.
                        if (queuePts == decodedPts) {
                            ++matchedPtsCount;
                        } else {
                            matchedPtsCount = -1;
                        }

                        Logger.log("PtsQueue.java", 0, 40, "HA_MediaCodec_Video",
                                "[pop]queuedPts:" + queuePts + ",decodedPts:" + decodedPts
                                    + ",mMatchedPtsCount:" + matchedPtsCount);

                        return queuePts;

                    } else {

                        Logger.log("PtsQueue.java", 0, 60, "HA_MediaCodec_Video",
                                "[pop]queuedPts:" + queuePts);

                        return queuePts;
                    }
                }

                // Empty read segment: return -1 unless the caller's values are trusted, in which
                // case decodedPts is passed through as given.
                if (matchedPtsCount < 10) {
                    decodedPts = -1;
                }

                Logger.log("PtsQueue.java", 0, 10, "HA_MediaCodec_Video",
                        "[pop]Queue is empty, pts:" + decodedPts);

                return decodedPts;
            }

        } catch (Exception e) {
            Logger.logException("HA_MediaCodec_Video", e);
        }

        // Reached only after an exception; this is the popped value if one was taken, else -1.
        return queuePts;
    }

    public void clear() {

        try {

            synchronized (this) {

                for (int i = 0; i < queues.size(); ++i) {
                    queues.get(i).clear();
                }

                resetState();
            }

        } catch (Exception e) {
            Logger.logException("HA_MediaCodec_Video", e);
        }
    }

    public boolean isEmpty() {

        boolean isEmpty = true;
        try {

            synchronized (this) {
                isEmpty = queues.get(readQueueIndex).isEmpty();
            }

        } catch (Exception e) {
            Logger.logException("HA_MediaCodec_Video", e);
        }

        return isEmpty;
    }
}
