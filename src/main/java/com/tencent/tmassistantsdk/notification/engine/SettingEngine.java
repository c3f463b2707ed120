/*
 * Fetches the push and caller configuration from the server and stores each received blob in
 * PushConfigCache. After each config's own delay, it starts the matching timer job. requestConfig
 * allows one ConfigHttpRequest at a time and registers this engine as its callback. onConfigFinish
 * walks the returned setting list and posts a PushConfigDelayTask or ActiveProcessDelayTask on the
 * thread pool. Those tasks call handlePushConfigDelay or handleCallerConfigDelay, which start a
 * timer job only when its switch is on and the job is not already running.
 */
package com.tencent.tmassistantsdk.notification.engine;

import com.tencent.tmassistantbase.common.ProtocolHelper;
import com.tencent.tmassistantbase.jce.ConfigItem;
import com.tencent.tmassistantbase.jce.GetConfigRequest;
import com.tencent.tmassistantbase.jce.GetConfigResponse;
import com.tencent.tmassistantbase.util.LogUtil;
import com.tencent.tmassistantbase.util.TMLog;
import com.tencent.tmassistantsdk.notification.ActiveProcessTimerJob;
import com.tencent.tmassistantsdk.notification.PushTimerJob;
import com.tencent.tmassistantsdk.notification.cache.PushConfigCache;
import com.tencent.tmassistantsdk.notification.callback.ConfigRequestCallback;
import com.tencent.tmassistantsdk.notification.protocol.jce.ActiveProcessConfig;
import com.tencent.tmassistantsdk.notification.protocol.jce.PushConfig;
import com.tencent.tmassistantsdk.notification.util.ThreadPoolManager;

import java.util.ArrayList;
import java.util.Iterator;

public class SettingEngine implements ConfigRequestCallback {
    protected static SettingEngine instance;
    protected ConfigHttpRequest configRequest;

    protected SettingEngine() {
        this.configRequest = null;
    }

    public static synchronized SettingEngine getInstance() {
        SettingEngine settingEngine;
        synchronized (SettingEngine.class) {
            if (instance == null) {
                instance = new SettingEngine();
            }
            settingEngine = instance;
        }
        return settingEngine;
    }

    /**
     * Only one request runs at a time. The slot is freed in onConfigFinish.
     */
    public void requestConfig() {
        if (this.configRequest != null) {
            LogUtil.i("GetSettingEngine", "jxlhPush GetPushConfigRequest is not null");
            return;
        }
        this.configRequest = new ConfigHttpRequest();
        this.configRequest.setCallback(this);
        this.configRequest.sendConfigRequest();
    }

    @Override
    public void onConfigFinish(GetConfigRequest getConfigRequest, GetConfigResponse getConfigResponse, boolean success) {
        // Cleared before anything else, so a later requestConfig can proceed even if parsing below
        // throws.
        this.configRequest = null;
        if (success) {
            PushConfig pushConfig;
            ActiveProcessConfig activeProcessConfig;
            // A missing or empty setting list stores nothing and schedules nothing.
            if (getConfigResponse.settingList != null && getConfigResponse.settingList.size() > 0) {
                Iterator it = getConfigResponse.settingList.iterator();
                while (it.hasNext()) {
                    ConfigItem configItem = (ConfigItem) it.next();
                    Runnable delayTask;
                    // Type 1 carries the push config, type 2 the caller config
                    switch (configItem.type) {
                        case 1:
                            // An item without configuration bytes is skipped, and nothing is
                            // cached for it.
                            if (configItem != null && configItem.configuration != null) {
                                // Parsed only to read delayTime and switchList for logging and the
                                // delayed task.
                                pushConfig = (PushConfig) ProtocolHelper.bytesToStruct(configItem.configuration, PushConfig.class);
                                LogUtil.d("GetSettingEngine", "jxlhPush pushConfig.delayTime:" + pushConfig.delayTime + ",pushConfig.endTime" + pushConfig.endTime + ",pushConfig.delayTime" + pushConfig.delayTime + ", pushConfig.interval = " + pushConfig.interval + ", pushConfig.switchList=" + pushConfig.switchList + ", pushConfig.romWhiteList=" + pushConfig.romWhiteList);
                                LogUtil.i("GetSettingEngine", "jxlhPush onPushConfigRequestFinish save item.configuration=" + configItem.configuration);
                                // The raw bytes are cached, not the parsed struct; PushConfigCache
                                // parses them again on each read.
                                PushConfigCache.getInstance().savePushConfig(configItem.configuration);
                                LogUtil.i("GetSettingEngine", "jxlhPush onPushConfigRequestFinish and get pushInfo before dalay");
                                delayTask = new PushConfigDelayTask(this, pushConfig);
                                // delayTime goes straight to postDelayed2, so the push timer check
                                // runs only when that delay expires.
                                ThreadPoolManager.getInstance().postDelayed2(delayTask, pushConfig.delayTime);
                            }
                            break;
                        case 2:
                            if (configItem != null && configItem.configuration != null) {
                                activeProcessConfig = (ActiveProcessConfig) ProtocolHelper.bytesToStruct(configItem.configuration, ActiveProcessConfig.class);
                                LogUtil.i("GetSettingEngine", "jxlhCaller callerConfig.delayTime:" + activeProcessConfig.delayTime + ",callerConfig.endTime" + activeProcessConfig.endTime + ",callerConfig.delayTime" + activeProcessConfig.delayTime + ", callerConfig.interval = " + activeProcessConfig.interval + ", callerConfig.switchStatus = " + activeProcessConfig.switchStatus);
                                // The caller config is cached as raw bytes in the same way before
                                // its delayed check is posted.
                                PushConfigCache.getInstance().saveCallerConfig(configItem.configuration);
                                LogUtil.i("GetSettingEngine", "jxlhCaller onPushConfigRequestFinish and callYYB before dalay");
                                delayTask = new ActiveProcessDelayTask(this, activeProcessConfig);
                                ThreadPoolManager.getInstance().postDelayed2(delayTask, activeProcessConfig.delayTime);
                            }
                            break;
                        // Item types other than 1 and 2 are ignored.
                        default:
                            break;
                    }
                }
            }
            // Reached after every successful pass, whatever the list held; the method then returns
            // without the failure log.
            TMLog.i("GetSettingEngine", "response.settings is null");
            return;
        }
        TMLog.i("GetSettingEngine", "get settings failed!");
    }

    /**
     * Only switchList decides here. A non-empty list such as [4] starts the push timer job unless
     * it is already running, so repeated config replies don't schedule it twice.
     */
    public void handlePushConfigDelay(PushConfig pushConfig, ArrayList switchList) {
        boolean hasStarted = PushTimerJob.getInstance().isRunning();
        LogUtil.i("GetSettingEngine", "jxlhPush onPushConfigRequestFinish after delay switchList = " + switchList + ", timejob.hasStarted = " + hasStarted);
        if (switchList.size() > 0 && !hasStarted) {
            LogUtil.i("GetSettingEngine", "jxlhPush onPushConfigRequestFinish GetPushItemTimerJob start...");
            PushTimerJob.getInstance().scheduleSelf();
        }
    }

    /**
     * Only switchStatus 1 starts the active-process timer job, and only when it isn't already
     * running. Any other value, such as 0, leaves the job as it is.
     */
    public void handleCallerConfigDelay(int switchStatus) {
        boolean hasStarted = ActiveProcessTimerJob.getInstance().isRunning();
        LogUtil.i("GetSettingEngine", "jxlhCaller onCallerSetRequestFinish after delay switch = " + switchStatus + ", timejob.hasStarted = " + hasStarted);
        if (switchStatus == 1 && !hasStarted) {
            LogUtil.i("GetSettingEngine", "jxlhCaller onCallerSetRequestFinish GetPushItemTimerJob start...");
            ActiveProcessTimerJob.getInstance().scheduleSelf();
        }
    }
}
