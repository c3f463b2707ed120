/*
 * Receives a LoaderTask's result code, where 0 means success.
 */
package com.tencent.tmassistantsdk.notification.taskmanager;

public abstract interface TaskCallback
{
  public abstract void onResult(int result);
}
