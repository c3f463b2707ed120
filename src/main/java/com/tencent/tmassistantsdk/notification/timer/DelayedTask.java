/*
 * A timer entry with a delay, which SimpleTimer reads as seconds before each run.
 */
package com.tencent.tmassistantsdk.notification.timer;

public abstract interface DelayedTask
  extends TimerEntry
{
  public abstract long getDelay();
}
