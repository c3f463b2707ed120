/*
 * Backing store that a loader reads cached data from and hands new results to.
 */
package com.tencent.qqlive.data;

public interface DataSource2<T> {
    T readData();

    void onDataAvailable(T data);
}
