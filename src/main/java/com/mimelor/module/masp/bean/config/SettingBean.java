/*
 * Carries device and session settings as private fields behind getters and setters. Most getters
 * return an empty string instead of null, so callers can concatenate or send the values without
 * null checks.
 */
package com.mimelor.module.masp.bean.config;

import android.os.Build;

public class SettingBean {
    private String serverUrl;
    private String deviceType;
    private String deviceName;
    private String deviceUniqueId;
    private String systemEnv;
    private String token;
    private String clientVersion;
    private String sdkVersion;

    public String getDeviceType() {

        // Overwrites the field on every call, so a value passed to setDeviceType is never
        // returned; the result is always android_mobile.
        deviceType = "android_mobile";
        return deviceType;
    }

    public String getServerUrl() {
        // Only null is replaced; a stored empty string is returned as is.
        if (serverUrl == null) {
            return "";
        }
        return serverUrl;
    }

    public void setServerUrl(String serverUrl) {
        this.serverUrl = serverUrl;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    public String getDeviceName() {
        if (deviceName == null) {
            return "";
        }
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getDeviceUniqueId() {
        if (deviceUniqueId == null) {
            return "";
        }
        return deviceUniqueId;
    }

    public void setDeviceUniqueId(String deviceUniqueId) {
        this.deviceUniqueId = deviceUniqueId;
    }

    public String getSystemEnv() {
        if (systemEnv == null) {
            return "";
        }
        return systemEnv;
    }

    public void setSystemEnv(String systemEnv) {
        this.systemEnv = systemEnv;
    }

    public String getToken() {
        if (token == null) {
            return "";
        }
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getClientVersion() {
        if (clientVersion == null) {
            return "";
        }
        return clientVersion;
    }

    public void setClientVersion(String clientVersion) {
        this.clientVersion = clientVersion;
    }

    public String getSdkVersion() {
        // Reads the running platform's API level on each call and stores it as a string, e.g.
        // level 30 gives "30", so a value from setSdkVersion is replaced before it can be read.
        int sdk = Build.VERSION.SDK_INT;
        sdkVersion = sdk + "";
        return sdkVersion;
    }

    public void setSdkVersion(String sdkVersion) {
        this.sdkVersion = sdkVersion;
    }

}
