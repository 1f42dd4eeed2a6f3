/*
 * Immutable settings for one TaskTimer run: the loop mode, the repeat count for LOOP_REPEATEDLY
 * and the sleep interval in milliseconds. Unset values keep their defaults of one repeat and 1000
 * ms.
 */
package com.brasaren.fiveseven.net.task;

public class TaskItem {
    public static final int LOOP_AlWAY = 1;//一直循环
    public static final int LOOP_ONCE = 2;//循环一次
    public static final int LOOP_REPEATEDLY= 3;//循环一定次数
    private int taskType = LOOP_ONCE;//任务类型
    private int loopTimes = 1;//循环次数默认一次
    private long loopTime = 1000; //循环时间间隔 默认一秒
    
    public TaskItem(int taskType){
        this.taskType =  taskType;
    }
    /**
     * The interval is widened from int to long; loopTimes stays at 1.
     */
    public TaskItem(int taskType, int tasktime){
        this.taskType = taskType;
        this.loopTime = tasktime;
    }
    /**
     * Example: new TaskItem(LOOP_REPEATEDLY, 3, 500) gives three callbacks half a second apart.
     */
    public TaskItem(int taskType, int tasktimes,int tasktime){
        this.taskType = taskType;
        this.loopTimes = tasktimes;
        this.loopTime = tasktime;
    }

    public int getTaskType(){
       return taskType;
    }
    
    public long getLoopTime(){
        return loopTime;
    }
    
    
    public int getLoopTimes(){
        return loopTimes;
    }

}
