// Stand-in for the com.core.sdk framework (not served by any registry): follows framework tasks by id.
package com.core.sdk.task;

import java.util.List;

public interface IWatcherCallback {

    void onCreated(Task task);

    void onStatusChanged(String taskId, Task task, Task.Status statusOld, Task.Status statusNew);

    void onProgressUpdate(String taskId, Task.Progress progress);

    void onSuccess(String taskId, Object data);

    void onError(String taskId, Throwable throwable);

    void onCanceled(String taskId);

    int getType();

    List<String> getTaskIdList();

    boolean isDisabled();

    TaskType getTaskType();
}
