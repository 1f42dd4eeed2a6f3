/*
 * Callback base for TaskTimer; both onExecute overloads default to doing nothing.
 */
package com.brasaren.fiveseven.net.task;

public abstract class TaskCallBackLisener<T> {

    public  void onExecute() {

    }

    public  void onExecute(T data) {

    }
}
