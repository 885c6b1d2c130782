/*
 * Sets up the application process. onCreate stores the instance for the static getContext accessor
 * and initialises device parameters, file utilities and the crash handler. It also sets scaled
 * density equal to display density, so sp text ignores the user's font scale. On API 28 and later,
 * a process other than the main one, found by matching its pid in getProcessName, gets its own
 * WebView data directory suffix, because processes of one app cannot share a WebView data
 * directory. The other overrides only call through to the base class.
 */
package com.mimelor.webapp;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;
import android.webkit.WebView;

import androidx.annotation.RequiresApi;

import com.mimelor.exbase.utils.FileUtil;
import com.mimelor.module.masp.utils.CrashHandler;
import com.mimelor.module.masp.utils.DeviceUtil;
import com.mob.MobApplication;

public class App extends MobApplication {

    private static App mContext;
    public static final String TAG = "App";

    public static App getContext() {
        return mContext;
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    @RequiresApi(api = Build.VERSION_CODES.P)
    @Override
    public void onCreate() {
        super.onCreate();
        mContext = this;
        DeviceUtil.initDeviceParam(this);
        FileUtil.init(this);
        CrashHandler.getInstance().init(getApplicationContext());
        DisplayMetrics displayMetric = getResources().getDisplayMetrics();
        displayMetric.scaledDensity = displayMetric.density;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // The main process is named after the package, so only secondary processes reach
            // setDataDirectorySuffix.
            String processName = getProcessName(this);
            if (!mContext.getPackageName().equals(processName)) {
                WebView.setDataDirectorySuffix(processName);
            }
        }


    }

    /**
     * Scans the running app processes for this process's pid; returns null for a null context or
     * when no entry matches.
     */
    public String getProcessName(Context context) {
        if (context == null) return null;
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningAppProcessInfo processInfo : manager.getRunningAppProcesses()) {
            if (processInfo.pid == android.os.Process.myPid()) {
                return processInfo.processName;
            }
        }
        return null;
    }



}
