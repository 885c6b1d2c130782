/*
 * Second-level web screen, opened either with a NewWebModuleBean under "newWeb" or with a plain
 * "url" and an "isTitle" flag, plus an optional "cookie" string. Its pages can open ThirdActivity
 * the same way LoginActivity opens this one. onDestroy unregisters the receiver of ExJsObjectImp2.
 */
package com.mimelor.webapp.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.CookieManager;

import com.mimelor.module.web.ExWebViewExtendAction;
import com.mimelor.module.web.ExWebViewWithTitle;
import com.mimelor.module.web.ExWebViewWithTitleWrap;
import com.mimelor.module.web.PhoneExWebView;
import com.mimelor.widget.exwebview.jsmethod.ExJsObjectImp2;
import com.mimelor.widget.exwebview.jsmethod.ICloseExWebViewCallBack;
import com.mimelor.widget.exwebview.jsmethod.NewWebModuleBean;
import com.mimelor.widget.exwebview.jsmethod.bean.CallbackBean;

public class SecondActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //开启新模块方式
        NewWebModuleBean newWeb = getIntent().getParcelableExtra("newWeb");
        String cookie = getIntent().getStringExtra("cookie");
        //直接打开浏览器的方式
        String url = getIntent().getStringExtra("url");
        // Defaults to false when the caller did not set it.
        boolean isTitle = getIntent().getBooleanExtra("isTitle",false);
        ExWebViewExtendAction.JumpAction jumpAction = new ExWebViewExtendAction.JumpAction() {

            @Override
            public void newWebView(Context context, NewWebModuleBean bean, ICloseExWebViewCallBack callBack) {
                // Keeps the callback in the inherited field, then starts ThirdActivity with the
                // bean and the cookies held for its url.
                SecondActivity.this.callBack = callBack;
                Intent intent = new Intent(context,ThirdActivity.class);
                intent.putExtra("newWeb",bean);
                intent.putExtra("cookie", CookieManager.getInstance().getCookie(bean.getUrl()));
                context.startActivity(intent);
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
                // Stored in the inherited webView field as well as returned to the wrap.
                SecondActivity.this.webView = new PhoneExWebView(SecondActivity.this);
                return SecondActivity.this.webView;
            }
        };
        // With a module bean, its own url, title and isTitle are used and the url and isTitle
        // extras are ignored; otherwise the request id and title are null.
        if(newWeb != null){
            wrap.init(newWeb.getRequestId(), newWeb.getUrl(),newWeb.getTitle(),cookie, newWeb.isTitle());
        } else {
            wrap.init(null, url, null, cookie, isTitle);
        }
        setContentView(wrap);
        setUserAgent();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        //解除广播注册
        ExJsObjectImp2.unregisterBroadcastReceiver();
    }
}
