package com.tencent.tmassistantsdk.notification.taskmanager;

class TaskGroupListener
  implements TaskCallback
{
  final TaskGroup group;

  TaskGroupListener(TaskGroup paramTaskGroup)
  {
    this.group = paramTaskGroup;
  }

  @Override
  public void onResult(int paramInt)
  {
    // The first failure ends the group at once; success ends it only when every task is finished.
    if (paramInt != 0)
      this.group.finish(paramInt);
    else if (this.group.allFinished())
      this.group.finish(0);
  }
}
