/*
 * Contract for turning a current duration and a maximum duration into display text.
 */
package com.tencent.moka.player;

public interface TimeFormatter {
    String format(int currentDuration, int maxDuration);
}
