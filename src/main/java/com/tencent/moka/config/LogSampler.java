/*
 * Gives a yes/no sampling decision and a sampling fraction from one percentage, sampleSize, that
 * comes from remote configuration. The constructor starts from values persisted in preferences,
 * registers with RemoteConfigManager and syncs at once, so the sampler works before the first
 * remote load and is refreshed after each successful one.
 */
package com.tencent.moka.config;

import com.qq.taf.jce.JceStruct;
import com.tencent.moka.config.remote.ConfigKeys;
import com.tencent.moka.config.remote.RemoteConfigManager;
import com.tencent.moka.protocol.jce.LogReportConfigInfo;
import com.tencent.moka.utils.AppUtils;

import java.util.Random;

public class LogSampler {
    private static volatile LogSampler instance = null;

    public static LogSampler getInstance() {
        if (instance == null) {
            synchronized (LogSampler.class) {
                if (instance == null) {
                    instance = new LogSampler();
                }
            }
        }

        return instance;
    }

    private RemoteConfigManager.ConfigListener listener = new RemoteConfigManager.ConfigListener() {
        @Override
        public void onConfigUpdated(int errorCode) {
            // Failed loads keep the current values; only result code 0 triggers a resync.
            if (errorCode == 0) {
                syncFromRemote();
            }
        }
    };

    /**
     * Used as a percentage: 10 means about one call in ten is sampled.
     */
    private int sampleSize;
    private int autoReport;
    private Random random;

    private LogSampler() {
        sampleSize = AppUtils.getInt("jce_request_log_sample_size", 10);
        autoReport = AppUtils.getInt("local_log_auto_report", 0);

        RemoteConfigManager.getInstance().addListener(listener);
        syncFromRemote();
    }

    // 从远程配置同步采样参数，远程配置已加载但无数据时恢复默认值
    private void syncFromRemote() {
        // When there is no config and remote loading has not finished, neither branch runs and the
        // persisted values stay in effect.
        JceStruct info = RemoteConfigManager.getInstance().getConfig(ConfigKeys.logReportKey);

        if (info != null) {
            LogReportConfigInfo configInfo = (LogReportConfigInfo) info;
            AppUtils.putInt("jce_request_log_sample_size", configInfo.jceLogSampleRate);
            AppUtils.putInt("local_log_auto_report", configInfo.localLogAutoReport);
            sampleSize = configInfo.jceLogSampleRate;
            autoReport = configInfo.localLogAutoReport;
        } else if (RemoteConfigManager.getInstance().isLoaded()) {
            AppUtils.putInt("jce_request_log_sample_size", 10);
            AppUtils.putInt("local_log_auto_report", 0);
            sampleSize = 10;
            autoReport = 0;
        }
    }

    public float getSampleRate() {
        // Example: sampleSize 10 gives 0.1; 250 is clamped to 1 and -5 to 0.
        float rate = ((float) sampleSize) / 100F;
        if (rate > 1) rate = 1;
        if (rate < 0) rate = 0;
        return rate;
    }

    public boolean shouldSample() {
        if (random == null) {
            random = new Random();
        }

        // nextInt(100) yields 0..99, so a sampleSize of 0 or less never samples and 100 or more
        // always samples.
        int val = random.nextInt(100);
        return val < sampleSize;
    }
}
