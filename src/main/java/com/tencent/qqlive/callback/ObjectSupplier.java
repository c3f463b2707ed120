/*
 * Interface with one no-argument method that returns an untyped Object on demand.
 */
package com.tencent.qqlive.callback;

public interface ObjectSupplier {

    Object getValue();
}
