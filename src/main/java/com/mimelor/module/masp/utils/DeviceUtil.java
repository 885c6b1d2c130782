/*
 * Static device helpers: initDeviceParam fills the WebView user agent and the screen density, and
 * dipToPx scales by that density, using 1.5 until initDeviceParam has run.
 */
package com.mimelor.module.masp.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.WindowManager;

public class DeviceUtil {
    /** WebView的userAgent **/
    public static String userAgent;
    /** 屏幕密度 **/
    private static float mDensity = 1.5f;
    /** 设备准确的屏幕宽度 **/
    public int mExactScreenWidth;
    /** 设备准确的屏幕高度 **/
    public int mExactScreenHeight;
    /** 横向DPI **/
    public float mXdpi;
    /** 纵向DPI **/
    public float mYdpi;

    /**
     * 初始化与设备相关的信息
     */
    public static void initDeviceParam(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES);
            // Uses the last segment of the package name; for example, versionName 2.1 in package
            // a.b.app gives Android_iExWebClient/2.1(app).
            userAgent = "Android_iExWebClient/" + packageInfo.versionName + "(" + packageInfo.packageName.substring(packageInfo.packageName.lastIndexOf(".") + 1) + ")";
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        DisplayMetrics metric = new DisplayMetrics();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(metric);
        mDensity = metric.density;
    }

    public static String getDeviceUniqueId(Context context) {
        return DeviceIdUtil.getDeviceUniqueId(context);
    }

    public static String getDeviceName() {
        return Build.MODEL;
    }

    public static int dipToPx(int dip) {
        // The cast truncates toward zero: at density 1.5, 10 dip gives 15 px and 3 dip gives 4 px.
        return (int) (dip * mDensity);
    }
}
