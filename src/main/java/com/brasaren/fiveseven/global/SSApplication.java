/*
 * Sets up logging at startup and, outside debug mode, installs the crash handler. It also keeps a
 * list of open activities so they can be finished together. addActivity and removeActivity
 * maintain the list, and exit finishes every listed activity before ending the process.
 */
package com.brasaren.fiveseven.global;

import android.app.Activity;
import android.app.Application;

import com.brasaren.fiveseven.log.CrashHandler;
import com.brasaren.fiveseven.utils.SGLog;

import java.util.ArrayList;

/**
 * Application
 */
public class SSApplication extends Application {
    /**
     * Activity 管理队列
     */
    private ArrayList<Activity> activityManager = new ArrayList<Activity>();
    
    private final long lockScreenTime = 1200000;//锁屏时间设为20分钟
    private long onTime;
    private long offTime;
    
	@Override
	public void onCreate() {
		super.onCreate();
		//初始化日志，当Debug时打印日志，上线时关闭
		SGLog.init(Constant.DEBUG);
		//捕捉异常,日志记录，非调试状态下启用
		if (!Constant.DEBUG) {
			CrashHandler crashHander = CrashHandler.getInstance();
			crashHander.init(getApplicationContext());
		}
	}
    /**
     * 添加到Activity 管理队列
     */
    public void addActivity(Activity activity) {
        // The contains check makes a repeated add of the same activity do nothing, so each
        // activity appears once.
        if (!activityManager.contains(activity)) {
            activityManager.add(activity);
        }
    }

    /**
     * 从Activity 管理队列中移除,并结束Activity
     */
    public void removeActivity(Activity activity) {
        // finish is called even when the activity was never added to the list.
        activityManager.remove(activity);
        activity.finish();
    }

    /**
     * 退出应用程序，结束应用下的所有Activity
     */
    public void exit() {
        finishAllActivity();
        // The process ends only after the loop, so every listed activity has had finish requested
        // first.
        System.exit(0);
    }

    /**
     * 结束所有的Activity
     */
    public void finishAllActivity() {
        for (Activity activity : activityManager) {
            // Null entries and activities already finishing are skipped; the list is cleared
            // afterwards either way.
            if (activity != null && !activity.isFinishing())
                activity.finish();
        }
        activityManager.clear();
    }

    /*
     * (non-Javadoc)
     *
     * @see android.app.Application#onLowMemory()
     */
    @Override
    public void onLowMemory() {
        super.onLowMemory();
        System.gc();
    }

}
