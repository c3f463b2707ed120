/*
 * Serializable holder of one key/value pair plus an optional subtype and an untyped extra object;
 * the constructor sets only key and value.
 */
package com.tencent.qqlive.report;

import java.io.Serializable;

public class AKeyValue implements Serializable {
    // 子类型
    public String type = null;
    public String key = null;
    public String value = null;
    /**
     * 外部附加信息
     */
    public Object extra = null;

    public AKeyValue(String key, String value) {
        this.key = key;
        this.value = value;
    }
}
