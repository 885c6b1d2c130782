/*
 * Holds the fields of a push message payload: tag, title, message text, url and sound name. Only
 * tag has a setter, so the other fields can be filled only by code that writes fields directly,
 * such as a reflection-based JSON parser.
 */
package com.mimelor.widget.baiduyunpush;

/**
 * 推送消息内容(json)
 */
public class BaiduPushMessageBean {
    private String tag;
    private String title;
    private String message;
    private String url;
    private String sound;

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getTitle() {
        return title;
    }

    public String getMessage() {
        return message;
    }

    public String getUrl() {
        return url;
    }

    public String getSound() {
        return sound;
    }
}
