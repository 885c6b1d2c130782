/*
 * Both checks read the single top task from ActivityManager.getRunningTasks(1) and compare its top
 * activity with the given context. isAppOnTaskTop compares by package name, so it answers for the
 * whole app. isActivityOnTaskTop compares the context's runtime class name, so it answers for one
 * activity. A null or empty task list gives false.
 */
package com.mimelor.exbase.utils;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;

import java.util.List;

/**
 * @Description 判断应用和界面是否在前台
 */
public class ApplicationUtil {

    /**
     * 应用的界面是否在最上面
     */
    public static boolean isAppOnTaskTop(Context context) {
        ComponentName top = getTopActivity(context);
        return top != null && context.getPackageName().equals(top.getPackageName());
    }

    /**
     * context这个界面是否在最上面
     */
    public static boolean isActivityOnTaskTop(Context context) {
        ComponentName top = getTopActivity(context);
        return top != null && context.getClass().getName().equals(top.getClassName());
    }

    private static ComponentName getTopActivity(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> tasks = manager.getRunningTasks(1);
        return tasks == null || tasks.isEmpty() ? null : tasks.get(0).topActivity;
    }
}
