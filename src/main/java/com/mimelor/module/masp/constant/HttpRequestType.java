/*
 * Holds the request-type strings that name remote operations, passed as the type argument when
 * MaspHttpRequest objects are built, plus a theme version string and a client type flag.
 */
package com.mimelor.module.masp.constant;

/**
 * HTTP请求类型
 *
 */
public class HttpRequestType {
    public final static String THEME_VERSION = "2";
    public final static String TAG_GET_ALL_THEME = "AppSupport.ThemeStyle.getAllTheme";
    public final static String TAG_DOWNLOAD_THEME_STYLE = "AppSupport.ThemeStyle.downloadThemeStyle";
    public final static String TAG_GET_THEME_STYLE_PRE_IMAGE = "AppSupport.ThemeStyle.getThemeStylePreviewImage";
    public final static String TAG_CHECK_UPGRADE = "AppSupport.update.checkUpdate";
    public final static String TAG_DOWNLOAD_CLIENT = "AppSupport.ClientProgram.getProgramByClientType";
    /**
     * DeviceBusiness sends this type for both registration and activation; only the body differs.
     */
    public final static String TAG_REGISTER_TERMINAL = "AppSupport.Terminal.registerTerminal";
    public final static String TAG_TERMINAL_REGISTERED_NEW = "AppSupport.Terminal.terminalRegisteredNew";
    // 客户端类型标识
    public final static int FLAG_CLIENT_TYPE = 21;
}
