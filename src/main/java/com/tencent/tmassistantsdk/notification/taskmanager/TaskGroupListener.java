package com.tencent.tmassistantsdk.notification.taskmanager;

/**
 * Forwards a task's result: any error finishes the group at once, while success finishes it with 0
 * only when every task is done.
 */
class TaskGroupListener
  implements TaskCallback
{
  final TaskGroup group;

  TaskGroupListener(TaskGroup group)
  {
    this.group = group;
  }

  @Override
  public void onResult(int result)
  {
    if (result != 0)
      this.group.finish(result);
    else if (this.group.allFinished())
      this.group.finish(0);
  }
}
