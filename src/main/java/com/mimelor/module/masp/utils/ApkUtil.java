/*
 * Gets the client version string and hands an APK file to the system installer.
 */
package com.mimelor.module.masp.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.LineNumberReader;

/**
 * 安装包工具类
 *
 */
public class ApkUtil {

	/**
	 * 获取客户端版本：优先读取 assets/version.txt 的第一行，失败时取包的 versionName
	 */
	public static String getClientVersion(Context context) {
		try {
			BufferedReader br = new BufferedReader(new InputStreamReader(context.getResources().getAssets().open("version.txt")));
			LineNumberReader lnr = new LineNumberReader(br);
			// Only the first line of version.txt is used. An empty file gives null here, not the
			// fallback.
			String version = lnr.readLine();
			lnr.close();
			br.close();
			return version;
		}catch (Exception e){
			try {
				// Any failure to read the asset, such as a missing file, falls back to the package
				// versionName. If that lookup also fails, the method returns null.
				return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
			} catch (PackageManager.NameNotFoundException e1) {
				e1.printStackTrace();
			}
			return  null;
		}
	}
	
	/**
	 * 交给系统安装程序安装
	 */
	public static void installApkFromFile(Activity activity, File apkFile) throws Exception {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(CallOtherOpeanFile.getUri(activity, apkFile), "application/vnd.android.package-archive");
		// This flag lets the installer activity read the URI passed in the intent.
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		activity.startActivity(intent);
	}
}
