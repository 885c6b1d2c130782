package cn.sharesdk.wechat.utils;

/**
 * Stand-in for the ShareSDK WeChat app-extend object (the SDK is not served here): the extra info an app message carries.
 */
public class WXAppExtendObject {
    public String extInfo;
}
