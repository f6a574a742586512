/*
 * Callback contract for tasks: start, completion with or without the start params, and failure
 * with an exception.
 */
package com.dorrorel.kc.task.basic;

public interface BasicTaskInterface<Params, Progress, Result, DataT> {

    void onTaskStart(String boundTag);

    void onTaskCompleted(String boundTag, DataT result);

    void onTaskCompleted(String boundTag, DataT result, Params... params);

    void onTaskFailed(String boundTag, Exception e);
}
