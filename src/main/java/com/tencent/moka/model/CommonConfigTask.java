/*
 * Fetches a fixed set of remote configuration entries and keeps them as raw bytes keyed by config
 * key. onResult folds the response's own error code into the result, stores the data map only on
 * full success, and then hands on to the inherited handling, while getConfig decodes one entry on
 * demand. The map is swapped and read under the object lock.
 */
package com.tencent.moka.model;

import android.text.TextUtils;

import com.qq.taf.jce.JceStruct;
import com.tencent.moka.config.remote.ConfigKeys;
import com.tencent.moka.config.remote.ConfigParser;
import com.tencent.moka.paging.CancellableLoader;
import com.tencent.moka.protocol.jce.CommonConfigRequest;
import com.tencent.moka.protocol.jce.CommonConfigResponse;
import com.tencent.moka.utils.AppUtils;
import com.tencent.qqlive.route.ProtocolListener;
import com.tencent.qqlive.route.ProtocolManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

public class CommonConfigTask extends CancellableLoader<CommonConfigResponse> implements ProtocolListener
{
    private Map<String, byte[]> configs = null;
    /**
     * The key list is built once, so every load from this task asks for the same five keys.
     */
    private CommonConfigRequest request = new CommonConfigRequest(new ArrayList<String>(Arrays.asList(
            ConfigKeys.assistAppKey, ConfigKeys.bucketIdKey, ConfigKeys.tipOffKey,
            ConfigKeys.operatorInfoKey, ConfigKeys.logReportKey)));
    
    /**
     * 获取配置
     * 
     * @param key
     * @return 失败返回null
     */
    public synchronized JceStruct getConfig(String key)
    {
        // Returns null for an empty key, no stored map yet, or a key the server did not return;
        // the bytes are parsed anew on every call, not cached.
        if (!TextUtils.isEmpty(key) && !AppUtils.isEmpty(configs) && (configs.get(key) != null))
        {
            return ConfigParser.parse(key, configs.get(key));
        }
        
        return null;
    }
    
    @Override
    protected int getRequestId()
    {
        int requestId = ProtocolManager.nextRequestId();
        // A subclass can override isExtended and getExtraParam to send through the overload that
        // also takes an extra int.
        if (!isExtended())
        {
            return ProtocolManager.getInstance().sendRequest(requestId, request, CommonConfigTask.this);
        }
        else
        {
            return ProtocolManager.getInstance().sendRequest(requestId, getExtraParam(), request, CommonConfigTask.this);
        }
    }

    protected boolean isExtended()
    {
        return false;
    }

    protected int getExtraParam()
    {
        return 0;
    }

    private synchronized void setConfigs(Map<String, byte[]> configMap)
    {
        configs = configMap;
    }

    @Override
    public void onResult(int reqId, int errCode, JceStruct request, JceStruct response)
    {
        if (errCode == 0)
        {
            if (response != null)
            {
                CommonConfigResponse configResponse = (CommonConfigResponse) response;
                // A transport success is still reported upward with the response's own errCode.
                errCode = configResponse.errCode;

                if (errCode == 0)
                {
                    
                    // The whole map is replaced; on any failure the previous map stays in place
                    // for getConfig.
                    setConfigs(configResponse.datas);
                }
            }

            else
            {
                // A successful call with no response body is reported as -840.
                errCode = -840;
            }
        }
        
        super.onResult(reqId, errCode, request, response);
    }
}
