/*
 * Plain holder for one configuration entry, a url and a type string, set through setters and read
 * back unchanged. Both start null, and nothing is validated.
 */
package com.mimelor.module.masp.bean.config;

/**
 * 配置项，如config.xml中的LoginUrl
 */
public class ConfigItem {
    /**
     * 地址；type为Local时是主题目录里的页面，以"/"开头
     */
    private String url;

    /**
     * 类型，Local为本地页面
     */
    private String type;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
