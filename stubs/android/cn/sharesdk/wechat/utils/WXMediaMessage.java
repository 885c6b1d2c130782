package cn.sharesdk.wechat.utils;

/**
 * Stand-in for the ShareSDK WeChat message (the SDK is not served here): the media object WeChat sent.
 */
public class WXMediaMessage {
    public Object mediaObject;
}
