/*
 * Runs each TaskItem once on a scheduled pool with zero delay and loops inside that single run
 * according to the item's type, calling back a TaskCallBackLisener. stopTask and resetTimes change
 * fields that the running loops read, so one TaskTimer controls all of the runs it started.
 */
package com.brasaren.fiveseven.net.task;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class TaskTimer{

    /**
     * Read by the loops between iterations on the pool's threads; stopTask sets it, and every
     * runTask clears it.
     */
    private volatile boolean isShutDown = false;
    /**
     * Shared across runs and never reset by runTask, so a second LOOP_AlWAY run continues the
     * count unless resetTimes is called.
     */
    private int count = 0;
    private ScheduledExecutorService scheduExec = Executors.newScheduledThreadPool(8);

    public void runTask(final TaskItem task,final TaskCallBackLisener callBackLisener) {
        isShutDown = false;
        if (scheduExec.isShutdown())
            scheduExec = Executors.newScheduledThreadPool(8);
        scheduExec.schedule(new Runnable() {
            @Override
            public void run() {
                try {
                    int counttimes = 1;
                    switch (task.getTaskType()) {
                        // Each pass calls both overloads and then sleeps, so after stopTask one
                        // more interval can pass before the loop exits.
                        case TaskItem.LOOP_AlWAY:
                            while (!isShutDown) {
                                callBackLisener.onExecute();
                                // Passes the current count, so the values go 0, 1, 2 and so on,
                                // one per interval.
                                callBackLisener.onExecute(count);
                                Thread.sleep(task.getLoopTime());
                                count++;
                            }
                            break;
                        case TaskItem.LOOP_ONCE:
                            callBackLisener.onExecute();
                            break;

                        case TaskItem.LOOP_REPEATEDLY:
                            // The sleep comes before each call: with 3 loops of 1000 ms, onExecute
                            // gets 1, 2 and 3 at about 1, 2 and 3 seconds.
                            for (counttimes = 1; counttimes <= task.getLoopTimes(); counttimes++) {
                                if (isShutDown)
                                    return;
                                Thread.sleep(task.getLoopTime());
                                callBackLisener.onExecute(counttimes);
                            }
                            break;
                    }

                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

        }, 0, TimeUnit.MILLISECONDS);
    }

    /**
     * Also shuts the pool down, so its threads end once the running loops exit; a later runTask
     * starts a new pool.
     */
    public void stopTask() {
        isShutDown = true;
        scheduExec.shutdown();
    }

    public void resetTimes() {
        count = 0;
    }
}
