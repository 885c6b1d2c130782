/*
 * Switches the activity between portrait with the title bar and full-screen landscape without it,
 * chosen by a string parameter.
 */
package com.mimelor.widget.exwebview.util;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.view.WindowManager;

import com.mimelor.widget.exwebview.jsmethod.IExJsObjectImpl;

public class Utils {

    public static void changeScreen(Activity activity, IExJsObjectImpl javaScriptImpl, String param) {
        // Only the exact string "1" gives portrait; null or any other value, e.g. "0", gives
        // full-screen landscape.
        if ("1".equals(param)) {
            // 去除全屏
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            // 设置竖屏
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            // 显示标题栏
            javaScriptImpl.showTitlebar();
        } else {
            // 设置全屏
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            // 设置横屏
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            // 隐藏标题栏
            javaScriptImpl.hideTitlebar();
        }
    }
}
