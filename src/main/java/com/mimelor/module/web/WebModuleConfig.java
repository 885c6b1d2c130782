/*
 * Holds static settings shared by the web module: the download directories, a switch for browser
 * console messages, the JavaScript interface name, and a lazily created download-file database
 * manager bound to a user name.
 */
package com.mimelor.module.web;

import android.content.Context;
import android.os.Environment;

public class WebModuleConfig {

    /**
     * 下载文件保存目录：外部存储的公共下载目录
     */
    public static String mDownLoadFilePath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getPath();

    /**
     * APK downloads go to the same public downloads directory as other files unless this field is
     * reassigned.
     */
    public static String mDownloadApkPath = mDownLoadFilePath;
    
    /**
     * DownLoadFile管理工具，即数据库管理
     */
    private static DownLoadFileManager mDownLoadFileDB;
    /**
     * 数据库管理
     */
    public static String DBManageUser="web";
    /**
     * 显示浏览器的日志
     */
    public static boolean isShowConsoleMsg = false;
    
    /**
     * Creates the manager on the first call from that call's context and DBManageUser, then
     * returns the same instance; changing DBManageUser later does not affect it.
     */
    public static DownLoadFileManager getDownLoadFileManager(Context context) {
        if (mDownLoadFileDB == null) {
            mDownLoadFileDB = new DownLoadFileManager(context,DBManageUser);
        }
        return mDownLoadFileDB;
    }
    
    public static final String JS_INTERFACE_NAME = "iExoaAction";
}
