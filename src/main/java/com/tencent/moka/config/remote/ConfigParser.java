/*
 * Turns raw remote-config bytes into typed JCE structures. A static table, filled once when the
 * class loads, maps each ConfigKeys key to the class name of its structure. parse looks the key up
 * and hands the name and bytes to ONAViewTools.parseStruct.
 */
package com.tencent.moka.config.remote;

import android.support.v4.util.ArrayMap;

import com.qq.taf.jce.JceStruct;
import com.tencent.moka.onaview.ONAViewTools;
import com.tencent.moka.protocol.jce.AssistAppConfig;
import com.tencent.moka.protocol.jce.LogReportConfigInfo;
import com.tencent.moka.protocol.jce.OperatorsConfigInfo;
import com.tencent.moka.protocol.jce.TextConfigInfo;
import com.tencent.moka.utils.AppUtils;
import com.tencent.qqlive.route.jce.ExtentData;

/**
 * 配置数据解释类
 */
public class ConfigParser {

    /**
     * Keys missing from this table cannot be parsed, so a new config key also needs its class
     * registered here.
     */
    private static ArrayMap<String, String> classNames = new ArrayMap<String, String>();
    static {
        classNames.put(ConfigKeys.assistAppKey, AssistAppConfig.class.getName());
        classNames.put(ConfigKeys.bucketIdKey, ExtentData.class.getName());
        classNames.put(ConfigKeys.tipOffKey, TextConfigInfo.class.getName());
        classNames.put(ConfigKeys.operatorInfoKey, OperatorsConfigInfo.class.getName());
        classNames.put(ConfigKeys.logReportKey, LogReportConfigInfo.class.getName());
    }

    /**
     * 配置解释
     * @param key 配置标识
     * @param content  配置内容（字节流）
     * @return
     */
    public static JceStruct parse(String key, byte[] content) {
        JceStruct result = null;
        // Returns null for empty content, a blank key or a key with no registered class, so
        // callers must handle null.
        if (!AppUtils.isEmpty(content) && !AppUtils.isBlank(key)) {

            String clsName = classNames.get(key);
            if (!AppUtils.isBlank(clsName)) {
                result = ONAViewTools.parseStruct(clsName, content);
            }
        }
        return result;
    }
}
