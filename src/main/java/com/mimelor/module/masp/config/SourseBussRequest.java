/*
 * Builds and runs three MASP service calls for theme data: the theme list, a theme package
 * download and a preview image download. Each call targets the server URL from SettingBus with
 * MaspHelper's header parameters, runs synchronously on the caller's thread and reports through
 * the given listener. The two downloads write into SourseConfig.localTempPath, where SourseBuss
 * picks up the file path from the response data.
 */
package com.mimelor.module.masp.config;

import android.content.Context;

import com.mimelor.exbase.http.base.HttpRequest;
import com.mimelor.exbase.http.masp.MaspHttpRequest;
import com.mimelor.exbase.http.masp.MaspHttpUtil;
import com.mimelor.module.masp.bean.config.ThemeListResultBean;
import com.mimelor.module.masp.utils.MaspHelper;
import com.google.gson.JsonObject;

/**
 * function: 资源处理请求<br/>
 */

public class SourseBussRequest {
    
    /**
     * 获取服务器可用资源列表<br/>
     * 
     * @param context
     * @param listener
     */
    static void getAvailableThemeListAsy(final Context context, HttpRequest.DoRequestListener listener){
        // The JSON parameters are a fixed literal, and the reply is parsed into
        // ThemeListResultBean for MaspHttpUtil.getSuccessResponseObj in SourseBuss.
        MaspHttpUtil.doHttpRequestSyn(new MaspHttpRequest(context,
                SettingBus.getInstance().getmSettingBean(
                        context).getServerUrl(), MaspHelper
                        .getHttpHeaderParam(context),
                "AppSupport.ThemeStyle.getAllTheme", "{\"clientType\":\"21\",\"version\":\"2\"}",
                ThemeListResultBean.class , listener));
    }
    
    /**
     * 资源下载<br/>
     * 
     * @param context
     * @param themeId
     * @param listener
     * 
     */
    static void downloadThemePackage(final Context context, final String themeId, HttpRequest.DoRequestListener listener) {
        // 参数经JSON转义后拼装
        JsonObject param = new JsonObject();
        param.addProperty("themeId", themeId);
        MaspHttpRequest task = new MaspHttpRequest(
                context,
                SettingBus.getInstance()
                        .getmSettingBean(context)
                        .getServerUrl(),
                MaspHelper.getHttpHeaderParam(context),
                "AppSupport.ThemeStyle.downloadThemeStyle",
                param.toString(), null,
                        listener);
        task.setDownloadPath(SourseConfig.localTempPath);
        MaspHttpUtil.downloadFileSync(task);
    }
    
    public static void downloadThemePreviewImage(Context context, String iconFileId
            , HttpRequest.DoRequestListener listener) {
        // 参数经JSON转义后拼装
        JsonObject param = new JsonObject();
        param.addProperty("iconFileId", iconFileId);
        MaspHttpRequest task = new MaspHttpRequest(
                context,
                SettingBus.getInstance()
                        .getmSettingBean(context)
                        .getServerUrl(),
                MaspHelper.getHttpHeaderParam(context),
                "AppSupport.ThemeStyle.getThemeStylePreviewImage",
                param.toString(), null,
                        listener);
        task.setDownloadPath(SourseConfig.localTempPath);
        // Cache use is turned on only for preview images; theme packages are always requested
        // without it.
        task.setUseCacheData(true);
        MaspHttpUtil.downloadFileSync(task);
    }
    
}
