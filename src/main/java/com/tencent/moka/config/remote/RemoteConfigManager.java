/*
 * Holds remote configuration in memory and tells registered listeners when a load finishes. It
 * registers itself with a CommonConfigTask. On a successful result it copies the structures for
 * the preloaded keys into its cache and marks itself loaded. On every result, successful or not,
 * it passes the result code to each ConfigListener. getConfig serves callers from that cache, with
 * a built-in fallback for tip-off reasons.
 */
package com.tencent.moka.config.remote;

import android.support.v4.util.ArrayMap;
import android.text.TextUtils;

import com.qq.taf.jce.JceStruct;
import com.tencent.moka.R;
import com.tencent.moka.base.MokaApplication;
import com.tencent.moka.model.CommonConfigTask;
import com.tencent.moka.protocol.jce.TextConfigInfo;
import com.tencent.qqlive.data.DataLoader;
import com.tencent.qqlive.utils.CallbackList;

import java.util.ArrayList;

/**
 * 远程配置管理器
 */
public class RemoteConfigManager implements DataLoader.LoadListener {
    public interface ConfigListener {
        public void onConfigUpdated(int result);
    }

    private static volatile RemoteConfigManager instance = null;

    public static RemoteConfigManager getInstance() {
        if (instance == null) {
            synchronized (RemoteConfigManager.class) {
                if (instance == null) {
                    instance = new RemoteConfigManager();
                }
            }
        }

        return instance;
    }

    /**
     * Only these keys are copied into the cache, so getConfig returns null for the assist-app and
     * operator keys even after a load.
     */
    private static final String[] preloadKeys = {
            ConfigKeys.bucketIdKey,
            ConfigKeys.tipOffKey,
            ConfigKeys.logReportKey
    };

    private CallbackList<ConfigListener> listeners;

    private boolean loaded = false;
    private ArrayMap<String, JceStruct> cache = new ArrayMap<String, JceStruct>();
    private CommonConfigTask requester = new CommonConfigTask();

    private RemoteConfigManager() {
        requester.addListener(this);

        listeners = new CallbackList<ConfigListener>();
    }

    public void addListener(ConfigListener listener) {
        listeners.add(listener);
    }

    /**
     * 获取远程配置
     * @param key ConfigKeys
     * @return
     */
    public JceStruct getConfig(String key) {
        JceStruct data = null;
        // Until a tip-off config is cached, each call builds a new TextConfigInfo from four local
        // report-reason strings, so this key never returns null.
        if (ConfigKeys.tipOffKey.equals(key) && cache.get(key) == null){
            ArrayList<String> reasons = new ArrayList<String>();
            reasons.add(MokaApplication.getInstance().getResources().getString(R.string.report_reason_01));
            reasons.add(MokaApplication.getInstance().getResources().getString(R.string.report_reason_02));
            reasons.add(MokaApplication.getInstance().getResources().getString(R.string.report_reason_03));
            reasons.add(MokaApplication.getInstance().getResources().getString(R.string.report_reason_04));
            TextConfigInfo textInfo = new TextConfigInfo(reasons);
            data = textInfo;
        } else if(!TextUtils.isEmpty(key)) {//异步加载完成后
            // Other keys give null when the key is empty or nothing has been cached for it yet.
            data = cache.get(key);
        }
        return data;
    }

    /**
     * 配置数据加载情况
     * @return
     */
    public boolean isLoaded() {
        return loaded;
    }

    @Override
    public void onResult(DataLoader loader, final int resultCode, boolean success, Object result) {
        // A failed result leaves the previous cache and loaded flag as they were.
        if (resultCode == 0) {
            for (String key: preloadKeys) {
                JceStruct config = requester.getConfig(key);
                if (config != null) {
                    cache.put(key, config);
                }
            }
            loaded = true;
        }

        // Listeners are notified on failures too, with the non-zero code, so each listener decides
        // what to do; LogSampler acts only on 0.
        listeners.startNotify(new CallbackList.Notifier<RemoteConfigManager.ConfigListener>() {
            @Override
            public void onNotify(ConfigListener listener) {
                listener.onConfigUpdated(resultCode);
            }
        });
    }

}
