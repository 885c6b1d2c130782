/*
 * Third-level web screen, opened with a NewWebModuleBean under "newWeb" and an optional "cookie"
 * string, the way SecondActivity opens it. A request from its pages for a new web module keeps the
 * callback and then opens FourthActivity with the bean and matching cookies. Notifications,
 * navigation and logout go to ActivityHelper. onDestroy unregisters the receiver of
 * ExJsObjectImp3.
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
import com.mimelor.widget.exwebview.jsmethod.ExJsObjectImp3;
import com.mimelor.widget.exwebview.jsmethod.ICloseExWebViewCallBack;
import com.mimelor.widget.exwebview.jsmethod.NewWebModuleBean;
import com.mimelor.widget.exwebview.jsmethod.bean.CallbackBean;

public class ThirdActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //开启新模块方式
        NewWebModuleBean newWeb = getIntent().getParcelableExtra("newWeb");
        String cookie = getIntent().getStringExtra("cookie");

        ExWebViewExtendAction.JumpAction jumpAction = new ExWebViewExtendAction.JumpAction() {

            @Override
            public void newWebView(Context context, NewWebModuleBean bean, ICloseExWebViewCallBack callBack) {
                // 记录回调
                ThirdActivity.this.callBack = callBack;
                Intent intent = new Intent(context,FourthActivity.class);
                intent.putExtra("newWeb",bean);
                // The cookies CookieManager holds for the bean's url travel as a string extra next
                // to the bean.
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
                // Kept in the inherited webView field as well as returned to the wrap.
                ThirdActivity.this.webView = new PhoneExWebView(ThirdActivity.this);
                return ThirdActivity.this.webView;
            }
        };
        // Requires the newWeb extra; there is no plain url path here, and the title bar follows
        // the bean's isTitle.
        wrap.init(newWeb.getRequestId(), newWeb.getUrl(),newWeb.getTitle(),cookie, newWeb.isTitle());
        setContentView(wrap);
        setUserAgent();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        //解除广播注册
        ExJsObjectImp3.unregisterBroadcastReceiver();
    }
}
