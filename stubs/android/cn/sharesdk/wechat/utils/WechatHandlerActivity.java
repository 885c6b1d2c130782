package cn.sharesdk.wechat.utils;

import android.app.Activity;
import android.os.Bundle;

/**
 * Stand-in for the ShareSDK WeChat entry activity (WeChat and the SDK are not served here).
 * WeChat starts it with a request; this stand-in reads the request from the starting intent:
 * extra "wx_req_type" is "show" for a show-message request (anything else is a get-message
 * request) and extra "wx_ext_info", when present, is the WXAppExtendObject's extInfo.
 * The message is handed to the two overridable methods, then the activity finishes.
 */
public class WechatHandlerActivity extends Activity {
    public static final String EXTRA_REQ_TYPE = "wx_req_type";
    public static final String EXTRA_EXT_INFO = "wx_ext_info";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WXMediaMessage msg = new WXMediaMessage();
        String extInfo = getIntent().getStringExtra(EXTRA_EXT_INFO);
        if (extInfo != null) {
            WXAppExtendObject obj = new WXAppExtendObject();
            obj.extInfo = extInfo;
            msg.mediaObject = obj;
        }
        if ("show".equals(getIntent().getStringExtra(EXTRA_REQ_TYPE))) {
            onShowMessageFromWXReq(msg);
        } else {
            onGetMessageFromWXReq(msg);
        }
        finish();
    }

    public void onGetMessageFromWXReq(WXMediaMessage msg) {
    }

    public void onShowMessageFromWXReq(WXMediaMessage msg) {
    }
}
