/*
 * Web screen for a new web module passed as a NewWebModuleBean under "newWeb", with an optional
 * "cookie" string. Its newWebView action is empty, so pages here cannot open a further screen,
 * while the other actions go to ActivityHelper. onDestroy unregisters the receiver of
 * ExJsObjectImp6.
 */
package com.mimelor.webapp.activity;

import android.content.Context;
import android.os.Bundle;

import com.mimelor.module.web.ExWebViewExtendAction;
import com.mimelor.module.web.ExWebViewWithTitle;
import com.mimelor.module.web.ExWebViewWithTitleWrap;
import com.mimelor.module.web.PhoneExWebView;
import com.mimelor.widget.exwebview.jsmethod.ExJsObjectImp6;
import com.mimelor.widget.exwebview.jsmethod.ICloseExWebViewCallBack;
import com.mimelor.widget.exwebview.jsmethod.NewWebModuleBean;
import com.mimelor.widget.exwebview.jsmethod.bean.CallbackBean;

public class SixthActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //开启新模块方式
        NewWebModuleBean newWeb = getIntent().getParcelableExtra("newWeb");
        String cookie = getIntent().getStringExtra("cookie");

        ExWebViewExtendAction.JumpAction jumpAction = new ExWebViewExtendAction.JumpAction() {

            // Left empty: a request for a new web module from this screen starts nothing, and the
            // callback is not stored.
            @Override
            public void newWebView(Context context, NewWebModuleBean bean, ICloseExWebViewCallBack callBack) {

            }

            @Override
            public void gotoMain(Context context, CallbackBean bean) {
                ActivityHelper.getInstance().gotoIndexActivity(context, bean);
            }

            @Override
            public void gotoIndex(Context context, String url) {
                ActivityHelper.getInstance().gotoIndexActivity(context, url);
            }

            @Override
            public void setNotification(Context context, String notice, String title, String contentText,
                                        String url) {
                ActivityHelper.getInstance().setNotification(context, notice, title, contentText, url);
            }

            @Override
            public void logout(Context context) {
                ActivityHelper.getInstance().logout(context);
            }
        };
        ExWebViewWithTitleWrap wrap = new ExWebViewWithTitleWrap(this, jumpAction) {

            @Override
            protected ExWebViewWithTitle getNewWebView(Context context) {
                // Kept in the inherited webView field as well as returned to the wrap.
                SixthActivity.this.webView = new PhoneExWebView(SixthActivity.this);
                return SixthActivity.this.webView;
            }
        };
        // Requires the newWeb extra; unlike SecondActivity, there is no plain url path.
        wrap.init(newWeb.getRequestId(), newWeb.getUrl(),newWeb.getTitle(),cookie, newWeb.isTitle());
        setContentView(wrap);
        setUserAgent();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        //解除广播注册
        ExJsObjectImp6.unregisterBroadcastReceiver();
    }
}
