/*
 * Serializable record of device and app settings, all Strings, with a plain getter and setter per
 * field and no other logic. Most fields start as their own name in parentheses, the orientation as
 * "Unknown", the capacities as fixed sizes and server_url as empty. Because of these defaults, a
 * field that was never set can be recognised by its value. Setters store whatever is passed,
 * without checks or trimming.
 */
package com.mimelor.module.masp.bean;

import java.io.Serializable;

public class SystemConfigBean implements Serializable {
    // 屏幕方向
    private String screen_orientation = "Unknown";
    private String system_version = "(system_version)";
    private String app_version = "(app_version)";
    private String env_id = "(env_id)";
    private String last_modified_time = "(last_modified_time)";
    private String device_id = "(device_id)";
    /**
     * The token is an ordinary field, written out with the rest of the object when it is
     * serialized.
     */
    private String token = "(token)";
    private String device_type = "(device_type)";
    /**
     * Capacities are display strings with a unit letter, such as "30.8G", not numbers, so a caller
     * must parse them before comparing or adding.
     */
    private String available_capacity = "30.8G";
    private String device_name = "(device_name)";
    private String total_capacity = "118.4G";
    /**
     * Starts empty, unlike the other fields. A caller that builds addresses from it may want
     * StringUtil.handleUserInputUrl, which also turns an empty value into an empty string.
     */
    private String server_url = "";


    public String getServer_url() {
        return server_url;
    }

    public void setServer_url(String server_url) {
        this.server_url = server_url;
    }
    public String getScreen_orientation() {
        return screen_orientation;
    }

    public void setScreen_orientation(String screen_orientation) {
        this.screen_orientation = screen_orientation;
    }

    public String getSystem_version() {
        return system_version;
    }

    public void setSystem_version(String system_version) {
        this.system_version = system_version;
    }

    public String getApp_version() {
        return app_version;
    }

    public void setApp_version(String app_version) {
        this.app_version = app_version;
    }

    public String getEnv_id() {
        return env_id;
    }

    public void setEnv_id(String env_id) {
        this.env_id = env_id;
    }

    public String getLast_modified_time() {
        return last_modified_time;
    }

    public void setLast_modified_time(String last_modified_time) {
        this.last_modified_time = last_modified_time;
    }

    public String getDevice_id() {
        return device_id;
    }

    public void setDevice_id(String device_id) {
        this.device_id = device_id;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getDevice_type() {
        return device_type;
    }

    public void setDevice_type(String device_type) {
        this.device_type = device_type;
    }

    public String getAvailable_capacity() {
        return available_capacity;
    }

    public void setAvailable_capacity(String available_capacity) {
        this.available_capacity = available_capacity;
    }

    public String getDevice_name() {
        return device_name;
    }

    public void setDevice_name(String device_name) {
        this.device_name = device_name;
    }

    public String getTotal_capacity() {
        return total_capacity;
    }

    public void setTotal_capacity(String total_capacity) {
        this.total_capacity = total_capacity;
    }
}
