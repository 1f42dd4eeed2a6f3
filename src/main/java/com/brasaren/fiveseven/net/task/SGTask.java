package com.brasaren.fiveseven.net.task;

/**
 * A unit of work for SGTaskPool.execute: its listener's onPreExecute runs on a pool thread, then
 * update() on the main looper.
 */
public class SGTask {
    public SGTaskListener listener;
}
