/*
 * Startup screen that gets permissions, prepares local resources and then shows the login page in
 * a web view. On API 23 and above, init waits for the permission result and runs whether or not
 * the permissions are granted; below that it runs at once. init sets up directories and starts a
 * background resource check. The answer comes back to MyHandler on the main thread, which then
 * calls initView with the login file path. Web pages can open SecondActivity, and onNewIntent can
 * invoke a passed JavaScript callback or load a url.
 */
package com.mimelor.webapp.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.webkit.CookieManager;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.mimelor.module.masp.bean.config.ExTheme;
import com.mimelor.module.masp.config.SourseBuss;
import com.mimelor.module.web.ExWebViewExtendAction;
import com.mimelor.module.web.ExWebViewWithTitle;
import com.mimelor.module.web.ExWebViewWithTitleWrap;
import com.mimelor.module.web.PhoneExWebView;
import com.mimelor.webapp.utils.PermissionsUtils;
import com.mimelor.widget.exwebview.jsmethod.ExJsObjectImp;
import com.mimelor.widget.exwebview.jsmethod.ICloseExWebViewCallBack;
import com.mimelor.widget.exwebview.jsmethod.NewWebModuleBean;
import com.mimelor.widget.exwebview.jsmethod.bean.CallbackBean;
import com.mimelor.widget.exwebview.util.Config;

import java.lang.ref.WeakReference;

public class LoginActivity extends BaseActivity {
    ExWebViewWithTitleWrap webViewWithTitleWrap;
    /**
     * Bound to the main looper so messages from the background resource check are handled on the
     * UI thread, where initView creates views.
     */
    private Handler mMainHandler = new MyHandler(Looper.getMainLooper(), this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 动态授权
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            checkPermission();
        } else {
            init();
        }
    }

    private void init() {
        SourseBuss.initDirs(this);// 初始化文件夹（同步）
        // 如果没有准备本地资源，则下载资源包，否则跳转到登录页
        SourseBuss.checkLocalSourceAsyn(this, mMainHandler);// 初始化外部及内部文件（异步）
        Config.isOpenWebModule = false;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A CallbackBean passed back in the intent is run as a JavaScript method only when it
        // names one.
        CallbackBean bean = (CallbackBean) intent.getSerializableExtra("callbackbean");
        if(bean != null && !TextUtils.isEmpty(bean.methodName)){
            ExJsObjectImp.invokeJsMethod(bean);
        }
        // mainModule brings this screen back with the main page's url
        String url = intent.getStringExtra("url");
        if (!TextUtils.isEmpty(url)) {
            // webView is assigned in getNewWebView during initView, so this relies on the login
            // page having been built.
            webView.loadUrl(url);
        }
    }

    private void initView(String loginFileName) {
        ExWebViewExtendAction.JumpAction jumpAction = new ExWebViewExtendAction.JumpAction() {

            @Override
            public void newWebView(Context context, NewWebModuleBean bean, ICloseExWebViewCallBack callBack) {
                // 记录回调
                LoginActivity.this.callBack = callBack;
                // Passes the module bean and the cookies CookieManager holds for its url, which
                // SecondActivity hands to its web view's init.
                Intent intent = new Intent(context,SecondActivity.class);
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
        webViewWithTitleWrap = new ExWebViewWithTitleWrap(this, jumpAction) {
            @Override
            protected ExWebViewWithTitle getNewWebView(Context context) {
                // Also stores the view in the inherited webView field, which onNewIntent uses to
                // load urls.
                LoginActivity.this.webView = new PhoneExWebView(LoginActivity.this);
                return LoginActivity.this.webView;
            }
        };

        webViewWithTitleWrap.init(loginFileName, null);
        setContentView(webViewWithTitleWrap);
        setUserAgent();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reset on every return to this screen as well as in init.
        Config.isOpenWebModule = false;
    }

    /**
     * Static and holding the activity weakly, so queued messages do not keep a destroyed activity
     * alive; if the activity has been collected, it returns without acting.
     */
    private static class MyHandler extends Handler {
        WeakReference<LoginActivity> mActivityReference;

        public MyHandler(Looper looper, LoginActivity activity) {
            super(looper);
            mActivityReference = new WeakReference<LoginActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            LoginActivity activity = mActivityReference.get();
            if (activity == null) {
                return;
            }
            // MSG_FINISHED_FAULT shows msg.obj as a long toast, and the + "" concatenation turns a
            // null obj into the text "null"; any other message code is ignored.
            if (msg.what == SourseBuss.MSG_GO_LOGIN) {
                // 获得本地有的数据(非更新)
                ExTheme exTheme = (ExTheme) msg.obj;
                // msg.obj must be the ExTheme with the local config; its absolute login file name
                // becomes the page to load.
                activity.initView(exTheme.config.getAbsLoginFileName());
            } else if (msg.what == SourseBuss.MSG_FINISHED_FAULT) {
                // 出错
                Toast.makeText(activity, msg.obj + "", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Both outcomes call init, so startup goes on after a denial; a denial only adds a short
     * warning toast.
     */
    PermissionsUtils.IPermissionsResult permissionsResult = new PermissionsUtils.IPermissionsResult() {
        @Override
        public void passPermissons() {
            init();
        }

        @Override
        public void forbitPermissons() {
            Toast.makeText(LoginActivity.this, "部分权限未通过，可能导致APP部分功能无效", Toast.LENGTH_SHORT).show();
            init();
        }
    };

    private void checkPermission() {
        String[] permissions = new String[] { android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                android.Manifest.permission.READ_EXTERNAL_STORAGE,
                android.Manifest.permission.CAMERA,
                android.Manifest.permission.READ_PHONE_STATE };
        // The answer arrives later through onRequestPermissionsResult, which hands it to
        // PermissionsUtils so it can call permissionsResult.
        PermissionsUtils.getInstance().checkPermissions(this, permissions, permissionsResult);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionsUtils.getInstance().onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        //解除广播注册
        ExJsObjectImp.unregisterBroadcastReceiver();
    }
}
