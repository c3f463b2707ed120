/*
 * Declares a single release hook for objects holding freeable resources.
 */
package com.tencent.moka.player.viewplay;

public interface Releasable {

    void release();

}
