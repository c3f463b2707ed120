/*
 * A serializable unit of timer work; typeId becomes its message code.
 */
package com.tencent.tmassistantsdk.notification.timer;

import java.io.Serializable;

public abstract interface TimerEntry
  extends Serializable
{
  public abstract void execute();
  
  public abstract int typeId();
}
