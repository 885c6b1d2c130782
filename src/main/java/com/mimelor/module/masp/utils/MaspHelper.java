/*
 * Reads and writes server settings held by the SettingBus singleton and turns them into request
 * data: the HTTP header string, the file-server address derived from the MASP address, and a
 * device-info text block. The savers build a fresh SettingBean carrying one field and pass it to
 * saveSettingBean, while the readers fetch the current bean from the same singleton. The URL
 * helpers normalise user input before it is stored.
 */
package com.mimelor.module.masp.utils;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.mimelor.exbase.http.fs.FSMethod;
import com.mimelor.exbase.utils.StringUtil;
import com.mimelor.module.masp.R;
import com.mimelor.module.masp.bean.config.SettingBean;
import com.mimelor.module.masp.bean.identify.UserInfoBean;
import com.mimelor.module.masp.config.SettingBus;
import com.mimelor.module.masp.identify.IdentityBuss;

public class MaspHelper {

    /**
     * 取得HTTP请求头参数
     */
    public static String getHttpHeaderParam(Context context) {
        SettingBus settingBus = SettingBus.getInstance();
        SettingBean settingBean = settingBus.getmSettingBean(context);
        // Fills placeholders such as (token) and (device_id) in the raw header template with bean
        // values, and clientType is always 21. String.replace throws on a null replacement, so
        // each getter used without +"" must return non-null; with +"" a null becomes the text
        // null.
        return StringUtil.getString(context, R.raw.header)
                .replace("(token)", settingBean.getToken())
                .replace("(device_name)", settingBean.getDeviceName())
                .replace("(env_id)", settingBean.getSystemEnv())
                .replace("(device_id)", settingBean.getDeviceUniqueId()+"")
                .replace("(device_type)", settingBean.getDeviceType())
                .replace("(system_version)", settingBean.getSdkVersion()+"")
                .replace("(app_version)", settingBean.getClientVersion())
                .replace("(clientType)", "21");
    }

    /**
     * 获取服务器地址
     */
    public static String getServerUrl(Context context) {
        SettingBus settingBus = SettingBus.getInstance();
        SettingBean settingBean = settingBus.getmSettingBean(context);
        return settingBean.getServerUrl();
    }

    /**
     * 保存服务器地址
     */
    public static void saveServerUrl(Context context, String serverUrl) {
        SettingBean settingBean = new SettingBean();
        settingBean.setServerUrl(serverUrl);
        SettingBus settingBus = SettingBus.getInstance();
        settingBus.saveSettingBean(context, settingBean);
    }

    public static void initServerUrl(Context context, String serverUrl) {
        // Saves the given URL only when none is stored, so a saved server is never replaced by
        // this default.
        if (TextUtils.isEmpty(getServerUrl(context))) {
            saveServerUrl(context, serverUrl);
        }
    }

    /**
     * 文件服务器与MASP服务同址（服务器地址的 /masp/services 换成 /fs），以页面报来的登录用户和令牌登录
     */
    public static void initFileServer(Context context) {
        SettingBean settingBean = SettingBus.getInstance().getmSettingBean(context);
        UserInfoBean userInfo = IdentityBuss.getInstance().getmUserInfo();
        // The file server shares the MASP address, so host/masp/services becomes host/fs. With no
        // logged-in user the user name passed is null, while the token still comes from settings.
        FSMethod.setServer(settingBean.getServerUrl().replace("/masp/services", "/fs"),
                userInfo == null ? null : userInfo.getUserName(), settingBean.getToken());
    }

    public static String getServerEnv(Context context) {
        SettingBus settingBus = SettingBus.getInstance();
        SettingBean settingBean = settingBus.getmSettingBean(context);
        return settingBean.getSystemEnv();
    }

    /**
     * 保存服务器运行环境
     */
    public static void saveServerEnv(Context context, String serverEnv) {
        SettingBean settingBean = new SettingBean();
        settingBean.setSystemEnv(serverEnv);
        SettingBus settingBus = SettingBus.getInstance();
        settingBus.saveSettingBean(context, settingBean);
    }

    public static String handleUserInputUrl(String userInputUrl) {
        if (TextUtils.isEmpty(userInputUrl)) {
            return "";
        }
        // Appends the service path unless it already appears anywhere in the input, adding a slash
        // only when needed: both host:8080 and host:8080/ become host:8080/masp/services.
        if (!userInputUrl.contains("/masp/services")) {
            if (userInputUrl.endsWith("/")) {
                userInputUrl += "masp/services";
            } else {
                userInputUrl += "/masp/services";
            }
        }
        return userInputUrl;
    }


    public static String httpsToHttp(String url) {
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        return url.replace("https://", "http://");
    }

    public static String getDeviceInfoStr(Context context){
        SettingBus settingBus = SettingBus.getInstance();
        SettingBean settingBean = settingBus.getmSettingBean(context);
        // Builds a script-style deviceInfo={...} text framed by newlines; systemVersion is the
        // live SDK level, while orientation, capacities, clientType and themeVersion are fixed
        // text.
        StringBuffer deviceInfo = new StringBuffer();
        deviceInfo.append("\ndeviceInfo={");
        deviceInfo.append("systemName:\"Android OS\"");
        deviceInfo.append(",systemVersion:\"" + Build.VERSION.SDK_INT + "\"");// android 直接从设备信息获取
        deviceInfo.append(",screenOrientation:\"Unknown\"");
        deviceInfo.append(",availableCapacity:\"30.8G\"");
        deviceInfo.append(",totalCapacity:\"118.4G\"");
        deviceInfo.append(",clientType:\"" + "21" + "\"");
        deviceInfo.append(",appVersion:\"" + settingBean.getClientVersion()+"\"");
        deviceInfo.append(",deviceId:\"" + settingBean.getDeviceUniqueId() + "\"");
        deviceInfo.append(",deviceType:\"" + settingBean.getDeviceType() + "\"");
        deviceInfo.append(",deviceName:\"" + settingBean.getDeviceName() + "\"");
        deviceInfo.append(",themeVersion:\"2" + "\"");
        deviceInfo.append("}\n");
        return deviceInfo.toString();
    }

}
