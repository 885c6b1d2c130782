/*
 * Keeps one process-wide SettingBean holding device details, the client version, the server URL,
 * the system environment and the token. The URL and the environment are backed by the web_app
 * shared preferences. getmSettingBean builds the bean on first use and refills the URL and
 * environment from preferences whenever they are empty. saveSettingBean writes non-empty values
 * into both the bean and preferences, except the token, which stays in memory. clearAllCatchDatas
 * wipes the cache directory and the cookies for logout.
 */
package com.mimelor.module.masp.config;

import android.content.Context;
import android.text.TextUtils;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.mimelor.exbase.utils.FileUtil;
import com.mimelor.exbase.utils.SharedPrefUtil;
import com.mimelor.module.masp.bean.config.SettingBean;
import com.mimelor.module.masp.utils.ApkUtil;
import com.mimelor.module.masp.utils.DeviceUtil;
import com.mimelor.module.masp.utils.MaspHelper;

/**
 * 全局设置信息缓存
 */
public class SettingBus {

    /**
     * 当前Bus的实例引用
     */
    private static SettingBus mInstance = null;

    /**
     * Built lazily by getmSettingBean; clearAllCatchDatas does not reset it.
     */
    private SettingBean mSettingBean = null;

    private SettingBus() {

    }

    /**
     * Synchronized so that concurrent first calls still create a single instance.
     */
    public synchronized static SettingBus getInstance() {
        if (mInstance == null) {
            mInstance = new SettingBus();
        }
        return mInstance;
    }

    /**
     * 获得全局设置信息缓存
     *
     * @param context
     * @return
     */
    public SettingBean getmSettingBean(Context context) {
        if (mSettingBean == null) {
            mSettingBean = new SettingBean();
            mSettingBean.setDeviceUniqueId(DeviceUtil.getDeviceUniqueId(context));
            mSettingBean.setDeviceName(DeviceUtil.getDeviceName());
            mSettingBean.setClientVersion(ApkUtil.getClientVersion(context));
        }

        // Checked on every call, so a URL saved to preferences after the bean was built is picked
        // up. An empty stored value leaves the URL empty, and it is read again on the next call.
        if (TextUtils.isEmpty(mSettingBean.getServerUrl()))
            mSettingBean.setServerUrl(SharedPrefUtil.getString("web_app", context, "server_url", ""));
        if (TextUtils.isEmpty(mSettingBean.getSystemEnv()))
            mSettingBean.setSystemEnv(SharedPrefUtil.getString("web_app", context, "system_env", ""));
        return mSettingBean;
    }

    /**
     * 保存全局设置
     *
     * @param context
     * @param settingBean
     */
    public void saveSettingBean(Context context, SettingBean settingBean) {

        if (settingBean != null) {
            if (!TextUtils.isEmpty(settingBean.getServerUrl())) {
                // The URL is normalized by handleUserInputUrl before it is stored in both places,
                // so the bean and preferences hold the same value.
                this.getInstance().getmSettingBean(context).setServerUrl(MaspHelper.handleUserInputUrl(settingBean.getServerUrl()));
                SharedPrefUtil.saveString("web_app", context, "server_url", MaspHelper.handleUserInputUrl(settingBean.getServerUrl()));
            }

            if (!TextUtils.isEmpty(settingBean.getSystemEnv())) {
                this.getInstance().getmSettingBean(context).setSystemEnv(settingBean.getSystemEnv());
                SharedPrefUtil.saveString("web_app", context, "system_env", settingBean.getSystemEnv());
            }

            if (!TextUtils.isEmpty(settingBean.getToken())) {
                // The token is kept only in memory and is not written to preferences.
                this.getInstance().getmSettingBean(context).setToken(settingBean.getToken());
            }
        }
    }

    /**
     * 清除所有缓存数据用于注销重新登陆，否则cookie保留，会自动登陆
     *
     * @param context
     */
    public void clearAllCatchDatas(Context context) {
        // 清除缓存数据
        FileUtil.deleteFilesRecursion(context.getCacheDir().getAbsolutePath());
        // 清除cookies
        clearCookies(context);
    }

    /**
     * 清除cookie即退出登录
     *
     * @param context
     */
    private void clearCookies(Context context) {
        // The sync manager instance is created before CookieManager is used, as older Android
        // versions require.
        CookieSyncManager.createInstance(context);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.removeAllCookie();
    }
}
