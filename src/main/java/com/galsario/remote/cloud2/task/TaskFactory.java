/*
 * Abstract hook for building a task from a type code and positional arguments.
 */
package com.galsario.remote.cloud2.task;

public abstract class TaskFactory {
    public abstract CloudAccessTask createTask(int type, Object... params);
}
