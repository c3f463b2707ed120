/*
 * Empty interface that adds nothing to ExposureItem.
 */
package com.tencent.qqlive.exposure;

public interface ExposureTarget extends ExposureItem {
}
