/*
 * Flags which parts of the client have updates pending, each false by default, with appObject
 * giving the app package details.
 */
package com.mimelor.module.masp.bean.config;

import java.io.Serializable;

public class UpdateCheckBean implements Serializable {
    private static final long serialVersionUID = 329140312156576591L;
    public boolean app;// 应用程序更新
    public boolean cloudEditorConfig;// 云编辑是否可用
    public boolean cloudEditorPasswordVersion;// 云编辑密码更新版本标志
    public boolean homepagePortletsConfig;// 首页Portlets配置更新
    public boolean resource;// 资源 更新
    public boolean theme;// 主题更新
    public AppObjectBean appObject;

}
