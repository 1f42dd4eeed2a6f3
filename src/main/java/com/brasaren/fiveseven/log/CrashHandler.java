/*
 * Installs itself as the process-wide default uncaught exception handler through init, keeping
 * whatever handler was there before. On a crash it builds one report from the current time, the
 * app's version name and the stack trace, sends it to the Android log and writes it to its own
 * file under files/crash. It then hands the same thread and exception to the earlier handler.
 * mContext is set in init, before the handler is installed, so the crash path can rely on it.
 */
package com.brasaren.fiveseven.log;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 未捕获异常处理: 记录崩溃时间、版本和堆栈到应用目录下的 crash 文件与日志, 再交给原来的处理器
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
    private static final String TAG = "CrashHandler";
    /**
     * Created eagerly with the class, so every getInstance call returns this one object.
     */
    private static final CrashHandler INSTANCE = new CrashHandler();
    /**
     * Handler that was installed before init; null when there was none, in which case nothing is
     * chained.
     */
    private Thread.UncaughtExceptionHandler defaultHandler;
    private Context mContext;

    private CrashHandler() {
    }

    public static CrashHandler getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        mContext = context;
        // The previous handler must be read before it is replaced, otherwise uncaughtException
        // would have nothing to pass the crash on to.
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
        StringWriter trace = new StringWriter();
        ex.printStackTrace(new PrintWriter(trace));
        // Example: "time: 2000-01-01 12:00:00\nversion: 1.2\n" followed by the printed trace,
        // which starts with the exception's class and message.
        String report = "time: " + time + "\nversion: " + getVersionName() + "\n" + trace;
        Log.e(TAG, report);
        try {
            File dir = new File(mContext.getFilesDir(), "crash");
            dir.mkdirs();
            // The millisecond timestamp makes each crash's file name unique, so an earlier report
            // is never overwritten.
            FileWriter writer = new FileWriter(new File(dir, "crash-" + System.currentTimeMillis() + ".log"));
            writer.write(report);
            writer.close();
        } catch (Exception e) {
            Log.e(TAG, "crash file not written", e);
        }
        if (defaultHandler != null) {
            defaultHandler.uncaughtException(thread, ex);
        }
    }

    private String getVersionName() {
        try {
            return mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // An empty version keeps the report's format intact when the package lookup fails.
            return "";
        }
    }
}
