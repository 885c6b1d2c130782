/*
 * Shows the page described by the "newWeb" extra, with the passed cookie, in a titled WebView
 * wrapper, and routes the page's navigation requests through ActivityHelper. Opening a new page
 * starts SixthActivity with the module bean and the cookies for its URL. The close callback is
 * stored first so BaseActivity.onRestart can request a refresh on return. The wrapper's
 * getNewWebView override puts the created PhoneExWebView into the inherited webView field, which
 * setUserAgent and the base lifecycle methods use.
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
import com.mimelor.widget.exwebview.jsmethod.ExJsObjectImp5;
import com.mimelor.widget.exwebview.jsmethod.ICloseExWebViewCallBack;
import com.mimelor.widget.exwebview.jsmethod.NewWebModuleBean;
import com.mimelor.widget.exwebview.jsmethod.bean.CallbackBean;

public class FifthActivity extends BaseActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The same extra the base class reads; init below takes the request id, URL, title and
        // title flag from it.
        NewWebModuleBean newWebModuleBean = getIntent().getParcelableExtra("newWeb");

        String cookie = getIntent().getStringExtra("cookie");

        ExWebViewExtendAction.JumpAction jumpAction = new ExWebViewExtendAction.JumpAction() {
            @Override
            public void gotoIndex(Context context, String url) {
                ActivityHelper.getInstance().gotoIndexActivity(context,url);
            }

            @Override
            public void gotoMain(Context context, CallbackBean callbackBean) {
                ActivityHelper.getInstance().gotoIndexActivity(context, callbackBean);
            }

            @Override
            public void logout(Context context) {
                ActivityHelper.getInstance().logout(context);
            }

            @Override
            public void newWebView(Context context, NewWebModuleBean moduleBean, ICloseExWebViewCallBack closeExWebViewCallBack) {

                // Stored before the child starts, so that BaseActivity.onRestart calls it when
                // this activity comes back into view.
                FifthActivity.this.callBack = closeExWebViewCallBack;
                Intent intent = new Intent(context, SixthActivity.class);
                intent.putExtra("newWeb", moduleBean);
                // Passes the platform CookieManager's cookies for the new page's URL on as the
                // child's "cookie" extra.
                intent.putExtra("cookie", CookieManager.getInstance().getCookie(moduleBean.getUrl()));
                context.startActivity(intent);
            }

            @Override
            public void setNotification(Context context, String notice, String title, String contentText, String url) {
                ActivityHelper.getInstance().setNotification(context, notice, title, contentText, url);
            }

        };

        // Whenever the wrapper asks for its WebView, the new PhoneExWebView is also kept in the
        // inherited field.
        ExWebViewWithTitleWrap exWebViewWithTitleWrap = new ExWebViewWithTitleWrap(this, jumpAction) {
            @Override
            protected ExWebViewWithTitle getNewWebView(Context context) {
                FifthActivity.this.webView = new PhoneExWebView(FifthActivity.this);
                return FifthActivity.this.webView;
            }
        };

        exWebViewWithTitleWrap.init(newWebModuleBean.getRequestId(),
                newWebModuleBean.getUrl(),
                newWebModuleBean.getTitle(),
                cookie,
                newWebModuleBean.isTitle());
        setContentView(exWebViewWithTitleWrap);
        // Runs after init and setContentView, and relies on webView having been set through
        // getNewWebView.
        setUserAgent();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // After the base teardown, unregisters the receiver held by ExJsObjectImp5, the bridge
        // class that getExjsImp pairs with this activity.
        ExJsObjectImp5.unregisterBroadcastReceiver();
    }

}
