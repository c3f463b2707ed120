/*
 * Turns the growth of the device's total received bytes between two samples into a download-speed
 * label and hands it to the PlaybackState through setUrl. The previous byte count and sample time
 * live in fields, and reportNetworkSpeed is synchronized so concurrent callers update them
 * together.
 */
package com.tencent.moka.utils;

import android.content.Context;
import android.net.TrafficStats;
import android.os.PowerManager;
import android.os.SystemClock;

import com.tencent.moka.base.MokaApplication;
import com.tencent.moka.player.PlaybackState;

public class HeartBeatHelper {

    private PowerManager powerManager = (PowerManager) MokaApplication.getInstance().getSystemService(Context.POWER_SERVICE);
    private long lastWakeTime = 0l;

    protected final PlaybackState player;

    private boolean trackingEnabled = true;
    private boolean reportingPaused = false;
    private boolean firstSample = true;
    private boolean active = true;

    private long lastRxBytes; //上次接收流量
    private long lastSampleTimeS;  //用于统计下载速度

    private volatile boolean running = false;

    public enum HeartBeatSwichWhere {
        NETWORK_CONTROLLER,
        TRACK_SEEKBAR,
        PLAYER_MANAGER
    }


    public HeartBeatHelper(PlaybackState player) {
        this.player = player;
    }


    public synchronized void reportNetworkSpeed() {
        long rxBytes;
        long speed;
        try {
            rxBytes = TrafficStats.getTotalRxBytes();
        } catch (Exception e) {

            MokaLog.logException("HeartBeatHelper", e);
            rxBytes = 0;
        }

        long timeS = SystemClock.elapsedRealtime() / 1000;
        long timeDeltaS = timeS - lastSampleTimeS;
        // A second call within the same whole second computes nothing and keeps the old sample.
        // The first call compares against zero, so it gives the average since boot.
        if (timeDeltaS > 0) {

            speed = (rxBytes - lastRxBytes) / timeDeltaS;  //B/s
            // Negative deltas and anything from 100 MiB/s up show as 0.0KB/s. Otherwise integer
            // division gives whole KB or MB, e.g. 1536 B/s gives "1KB/s" and 2560 KB/s gives
            // "2MB/s".
            if (speed < 0 || speed >= 100 * 1024 * 1024) {
                player.setUrl("0.0KB/s");   //不显示负数和过大的速度
            } else if (speed >= 1024) {  //KB/s

                int speedKB = (int) (speed / 1024); //KB/s
                if (speedKB >= 1024) {  //MB/s
                    player.setUrl(speedKB / 1024 + "MB/s");
                } else {
                    player.setUrl(speedKB + "KB/s");
                }
            } else {
                // Below 1 KB/s one decimal digit of KB is shown: 512 B/s gives 5120 / 1024 = 5, so
                // "0.5KB/s". Under 103 B/s the digit is 0.
                int speedB = (int) (speed * 10 / 1024);

                if (speedB == 0) {
                    player.setUrl("0.0KB/s");
                } else {
                    player.setUrl("0." + speedB + "KB/s");
                }
            }
            lastRxBytes = rxBytes;
            lastSampleTimeS = timeS;

        }
    }

}
