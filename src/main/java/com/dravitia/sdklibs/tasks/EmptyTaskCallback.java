/*
 * A callback for callers that do not want the result.
 */
package com.dravitia.sdklibs.tasks;

public class EmptyTaskCallback<T> implements TaskCallback<T> {
    @Override
    public void onSuccess(T result) {
    }

    @Override
    public void onFailed(ErrorInfo errorInfo) {
    }
}
