/*
 * Task callback whose failure carries its own type; onEvent reports progress such as an order
 * being created, and may be ignored.
 */
package com.dravitia.sdklibs.tasks;

public interface FTaskCallback<R, E> {
    void onSuccess(R result);

    void onFailed(E error);

    default void onEvent(TaskEventBundle bundle) {
    }
}
