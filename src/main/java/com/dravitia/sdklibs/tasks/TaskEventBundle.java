/*
 * An event reported while a task runs, such as "OnOrderCreated" with the server's order.
 */
package com.dravitia.sdklibs.tasks;

public class TaskEventBundle {
    public String name;
    public Object data;

    public TaskEventBundle(String name, Object data) {
        this.name = name;
        this.data = data;
    }
}
