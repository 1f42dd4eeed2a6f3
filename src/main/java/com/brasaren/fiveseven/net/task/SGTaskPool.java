/*
 * Process-wide singleton around one fixed thread pool sized to the core count. execute runs a task
 * listener's onPreExecute on a pool thread, then posts the task to a static Handler so that
 * update() runs on that Handler's looper thread. UpLoadLogTask borrows the same executor through
 * getExecutorService, so either shutdown method stops it for every user and blocks until it
 * terminates.
 */
package com.brasaren.fiveseven.net.task;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.brasaren.fiveseven.global.Constant;
import com.brasaren.fiveseven.utils.SGUtils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public class SGTaskPool {
    private static String TAG = "UrgeMeTaskPool";
    private static final boolean D = Constant.DEBUG;
    private static SGTaskPool sgTaskPool = null;
    private static int nThreads = 5;
    private static ExecutorService executorService = null;
    /**
     * Built without a Looper argument, so it binds to the Looper of whichever thread first loads
     * this class, and update() runs on that thread.
     */
    private  static  Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            SGTask task = (SGTask)msg.obj;
            task.listener.update();
        }
    };
    static {
        nThreads = SGUtils.getNumCores();
        sgTaskPool = new SGTaskPool(nThreads);
    }

    protected SGTaskPool(int nThreads) {
        executorService = Executors.newFixedThreadPool(nThreads);
    }

    public static SGTaskPool getInstance() {
        return sgTaskPool;
    }

    public void execute(final SGTask task) {
        executorService.submit(new Runnable() {
            @Override
            public void run() {
                try {
                    // A task without a listener does nothing; if onPreExecute throws, the
                    // exception is printed and update is never posted.
                    if (task.listener != null) {
                        task.listener.onPreExecute();
                        Message msg = handler.obtainMessage();
                        msg.obj = task;
                        handler.sendMessage(msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public static ExecutorService getExecutorService() {
        return executorService;
    }

    public void shutdownNow() {
        // The executor is created only once, in the static block, so after either shutdown any
        // later execute call is rejected by the executor.
        if (!executorService.isTerminated()) {
            executorService.shutdownNow();
            listenShutdown();
        }
    }

    public void shutdown() {
        if (!executorService.isTerminated()) {
            executorService.shutdown();
            listenShutdown();
        }
    }

    /**
     * Polls awaitTermination in 1 ms steps, blocking the calling thread until the pool has
     * terminated.
     */
    public void listenShutdown() {
        try {
            while (true) {
                if (executorService.awaitTermination(1, TimeUnit.MILLISECONDS)){
                    if(D)Log.d(TAG,"线程池已关闭");
                    break;
                }else{
                    if(D)Log.d(TAG,"线程池未关闭");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
