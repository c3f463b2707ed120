/*
 * Runs a background dispatcher that moves thumbnail requests from the manager's waiting queue into
 * its running map and hands each one to the downloader. Each pass first blocks on the waitingQueue
 * monitor until the queue is non-empty. It then blocks on the runningMap monitor until fewer
 * requests are running than the downloader has threads. Finally it pulls requests through
 * getRequestToRunning until none is returned or capacity is reached. Both collections belong to
 * the ThumbnailManager and are guarded by locking the collection itself, so other code must lock
 * and notify the same objects to wake this thread.
 */
package com.tencent.tmassistantsdk.notification.cache2;

import android.util.Log;

import com.tencent.tmassistantbase.common.DebugConfig;

class ThumbnailDispatchThread extends Thread {

    final ThumbnailManager thumbnailManager;

    public ThumbnailDispatchThread(ThumbnailManager thumbnailManager) {
        super("Thunmbnail-thread");
        this.thumbnailManager = thumbnailManager;
    }

    @Override
    public void run() {
        // cacheEnabled is read only here, at the start of a pass, so clearing it takes effect only
        // after the current pass ends; a thread parked in either wait below stays parked.
        while (thumbnailManager.cacheEnabled) {
            // check the waiting tasks queue
            int waitingRequestsSize = 0;
            boolean isOutRunningLoop = false;

            // wait until a request is waiting
            while (true) {
                synchronized (thumbnailManager.waitingQueue) {
                    waitingRequestsSize = thumbnailManager.waitingQueue.size();
                    if (waitingRequestsSize == 0) {
                        try {
                            if (DebugConfig.isDebugEnabled())
                                Log.d("GodFather", "ThumbnailManager asyncTaskDispatchThread call wait for mThumbnailWaitingRequests.size is "
                                                + waitingRequestsSize);

                            // wait releases the queue lock while blocked; after a wake-up or an
                            // interrupt, the continue re-reads the size, so spurious wake-ups and
                            // interrupts only cause another check.
                            thumbnailManager.waitingQueue.wait();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                            // next loop check, ignore
                        }
                        continue; //next
                    }
                }
                break;
            }

            // check the running pool size first
            int currentRunningMapSize = 0;
            while (true) {
                synchronized (thumbnailManager.runningMap) {
                    currentRunningMapSize = thumbnailManager.runningMap.size();
                    // Capacity rule: with 3 downloader threads, 3 entries in runningMap make the
                    // thread wait on runningMap, while 2 entries let it go on to dispatch.
                    if (currentRunningMapSize < thumbnailManager.downloader.getThreadCount()) {
                        isOutRunningLoop = false;
                    } else {
                        // we will not dispatch until running task queue is free
                        try {
                            if (DebugConfig.isDebugEnabled())
                                Log.d("GodFather",
                                                "ThumbnailManager asyncTaskDispatchThread call wait for "
                                                                + "mThumbnailRunningRequestMap.size is " + currentRunningMapSize
                                                                + " & mThumbnailDownloader.getThumbnailTaskExecutorNumber is "
                                                                + thumbnailManager.downloader.getThreadCount());

                            thumbnailManager.runningMap.wait();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        continue; // wait for next loop
                    }
                }
                break;
            }

            // dispatch loop
            ThumbnailRequest fetchRequest = null;
            while (!isOutRunningLoop) {
                currentRunningMapSize = 0;
                fetchRequest = thumbnailManager.getRequestToRunning();
                // A null fetch ends the dispatch loop, and the next pass re-checks the waiting
                // queue.
                if (fetchRequest == null) {
                    if (DebugConfig.isDebugEnabled()) {
                        Log.d("GodFather", "ThumbnailManager asyncTaskDispatchThread run "
                                        + "fetch request is null, " + "mThumbnailWaitingRequestsMap.size is "
                                        + thumbnailManager.waitingQueue.size() + " mThumbnailRunningRequestMap.size is "
                                        + thumbnailManager.runningMap.size());
                    }
                    isOutRunningLoop = true; // break dispatch loop
                    break;
                }

                synchronized (thumbnailManager.runningMap) {
                    // The count is read again under the lock for each fetched request, because
                    // submissions earlier in this same loop have grown the map.
                    currentRunningMapSize = thumbnailManager.runningMap.size();
                    if (currentRunningMapSize < thumbnailManager.downloader.getThreadCount()) {
                        // add to running request map
                        if (thumbnailManager.runningMap.get(fetchRequest.getUrl()) == null) {
                            // The state change, the submission and the map entry all happen under
                            // the runningMap lock, so code holding that lock never sees a
                            // submitted request that is missing from the map.
                            fetchRequest.setState(1); // running
                            thumbnailManager.downloader.submitRequest(fetchRequest);
                            thumbnailManager.runningMap.put(fetchRequest.getUrl(), fetchRequest);
                            if (DebugConfig.isDebugEnabled()) {
                            }
                        } else {
                            // another identical thumbnail task is on the way
                            if (DebugConfig.isDebugEnabled()) {
                                Log.d("GodFather", "ThumbnailManager asyncTaskDispatchThread url is "
                                                + fetchRequest.getUrl() + " type is " + fetchRequest.getType()
                                                + " already on the way.");
                            }
                            thumbnailManager.putRequestToRunningRepeatQueue(fetchRequest);
                        }
                    } else {
                        // This fetched request was not submitted; it stays in fetchRequest so the
                        // code below can return it to the waiting queue.
                        isOutRunningLoop = true; // break dispatch loop
                        if (DebugConfig.isDebugEnabled()) {
                            Log.d("GodFather", "ThumbnailManager asyncTaskDispatchThread go waiting for "
                                            + "mThumbnailRunningRequestMap.size is "
                                            + thumbnailManager.runningMap.size() + " getThumbnailTaskExecutorNumber is "
                                            + thumbnailManager.downloader.getThreadCount());
                        }
                    }
                }
                // quit dispatch while loop if size of running queue reaches the threadCount
            }

            // quit running state, move the request to waiting queue
            if (isOutRunningLoop && fetchRequest != null) {
                // Reached only for a request fetched while the map was full; when the loop ended
                // on a null fetch, fetchRequest is null and nothing is re-queued.
                thumbnailManager.putRequestToWaitingQueue(fetchRequest);
            }
        }
    }
}
