/*
 * Receives a TaskGroup's single result: 0 when all tasks succeed, otherwise the first error.
 */
package com.tencent.tmassistantsdk.notification.taskmanager;

public abstract interface GroupCallback
{
  public abstract void onResult(int result);
}
