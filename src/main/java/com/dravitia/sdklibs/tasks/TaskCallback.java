/*
 * Result of an SDK task: exactly one of onSuccess or onFailed is called.
 */
package com.dravitia.sdklibs.tasks;

public interface TaskCallback<T> {
    void onSuccess(T result);

    void onFailed(ErrorInfo errorInfo);
}
