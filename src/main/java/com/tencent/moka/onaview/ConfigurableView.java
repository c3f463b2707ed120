/*
 * Combines data binding and exposure reporting with a setter for string-keyed configuration.
 */
package com.tencent.moka.onaview;

import com.tencent.qqlive.exposure.ExposureItem;

import java.util.Map;

public interface ConfigurableView extends DataView, ExposureItem {
    void setConfig(Map<String,String> config);
}
