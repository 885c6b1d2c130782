/*
 * Base class for the app's web-page activities. Subclasses set the webView field in onCreate; this
 * class forwards pause and resume to the inner WebView, tears it down in onDestroy, and manages
 * one reusable progress dialog. A back press first calls the page's JavaScript back handler,
 * chosen by the hosting activity's class. It then closes an owned custom view, steps back in
 * history, or blanks the page and finishes. A video "newWeb" extra makes the window full-screen
 * landscape.
 */
package com.mimelor.webapp.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.mimelor.module.masp.utils.DeviceUtil;
import com.mimelor.module.web.PhoneExWebView;
import com.mimelor.webapp.R;
import com.mimelor.module.web.ExProgressDialog;
import com.mimelor.widget.exwebview.jsmethod.ExJsObjectImp;
import com.mimelor.widget.exwebview.jsmethod.ExJsObjectImp2;
import com.mimelor.widget.exwebview.jsmethod.ExJsObjectImp3;
import com.mimelor.widget.exwebview.jsmethod.ExJsObjectImp4;
import com.mimelor.widget.exwebview.jsmethod.ExJsObjectImp5;
import com.mimelor.widget.exwebview.jsmethod.ExJsObjectImp6;
import com.mimelor.widget.exwebview.jsmethod.ICloseExWebViewCallBack;
import com.mimelor.widget.exwebview.jsmethod.NewWebModuleBean;
import com.mimelor.widget.exwebview.util.Config;

public class BaseActivity extends Activity {

    ProgressDialog mProgressDialog;
    PhoneExWebView webView;
    /**
     * Set by a subclass when it opens a child web activity; onRestart calls it once with "Refresh"
     * and then clears it.
     */
    ICloseExWebViewCallBack callBack;
    private NewWebModuleBean newWebModuleBean;
    /**
     * Reset to the current time on each onResume.
     */
    public long mExitTime = System.currentTimeMillis();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Null when the activity starts without the "newWeb" extra; then the window keeps its
        // default mode.
        newWebModuleBean = getIntent().getParcelableExtra("newWeb");

        if (newWebModuleBean!=null && newWebModuleBean.isVideo()){
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

        }
    }

    /**
     * 设置userAgent
     */
    public void setUserAgent(){
        // Appends a tab and the device user agent to the current string, so each call adds another
        // copy.
        String oldUa = webView.mWebView.getSettings().getUserAgentString();
        webView.mWebView.getSettings().setUserAgentString(oldUa+"\t"+DeviceUtil.userAgent);
    }

    @Override
    public void onBackPressed() {
        // getExjsImp returns null when webView is null, which skips this call. Otherwise, a
        // JavaScript function named by the matching ExJsObjectImp class runs before native
        // navigation.
        if (!TextUtils.isEmpty(getExjsImp())){
            webView.mWebView.loadUrl("javascript:" + getExjsImp() + "()");
        }
        if(webView!=null){
            /**
             * 检测
             * MultiMediaDialog
             * 并关闭
             */
            if(webView.mWebView.exWebChromeClient.ownedView){
                webView.mWebView.exWebChromeClient.onBackPressed();
            }else if (!webView.destroyProgressDialog() && webView.mWebView.canGoBack()) {
                webView.mWebView.goBack();
            } else if (webView.mWebView!=null) {
                // The page is blanked and loading stopped before the activity finishes.
                webView.mWebView.loadUrl("about:blank");
                webView.mWebView.stopLoading();
                finish();
            }
        }
    }

    /**
     * Picks the back-handler name from the WebView context's string, which includes the activity
     * class name. For example, a FifthActivity context maps to ExJsObjectImp5. LoginActivity is
     * tested first, and any unlisted activity falls through to ExJsObjectImp6.
     */
    private String getExjsImp() {
        if(null!=webView){
            String context = webView.getContext().toString();
            if (context.contains("LoginActivity")){
                return ExJsObjectImp.onBackPressed;
            } else if (context.contains("SecondActivity")) {
                return ExJsObjectImp2.onBackPressed;
            }else if (context.contains("ThirdActivity")) {
                return ExJsObjectImp3.onBackPressed;
            }else if (context.contains("FourthActivity")) {
                return ExJsObjectImp4.onBackPressed;
            }else if (context.contains("FifthActivity")) {
                return ExJsObjectImp5.onBackPressed;
            }else{
                return ExJsObjectImp6.onBackPressed;
            }

        }else {
            return null;
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Runs when this activity returns after being stopped, such as when a child page closes.
        // Clearing the callback afterwards stops a later restart from refreshing again.
        if(callBack!=null){
            callBack.onDidCloseCallBack("Refresh");
        }
        callBack=null;
    }

    @Override
    public void onPause() {
        if(webView!=null){
            // WebView.onPause pauses extra processing such as animations, but not JavaScript
            // timers.
            webView.mWebView.onPause();
        }
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Clears the shared flag whenever any of these activities stops.
        Config.isOpenWebModule = false;
    }

    @Override
    public void onResume() {
        mExitTime = System.currentTimeMillis();
        if(webView!=null){
            webView.mWebView.onResume();
        }
        super.onResume();
    }

    @Override
    public void onDestroy() {
        // The platform requires a WebView to be out of the view hierarchy before destroy, so its
        // parent is emptied first. Nulling both fields makes the other lifecycle methods skip the
        // webView branches.
        if(webView!=null){
            if (webView.mWebView != null) {
                ((ViewGroup) webView.getParent()).removeAllViews();
                webView.removeAllViews();
                webView.mWebView.removeAllViews();
                webView.mWebView.destroy();
                webView.mWebView = null;
                webView = null;
            }
        }


        super.onDestroy();
    }


    public void cancleWebview() {

        // pauseTimers pauses JavaScript timers for every WebView in the process. Nulling the field
        // makes back, pause, resume and destroy skip this WebView, so it is not destroyed here.
        if(this.webView!=null){
            webView.mWebView.stopLoading();
            webView.mWebView.clearHistory();
            webView.mWebView.clearCache(true);
            webView.mWebView.loadUrl("about:blank");
            webView.mWebView.pauseTimers();
            this.webView = null;
        }
    }


    /**
     * 等待框
     *
     * @param msg
     */
    public void showProgressDialog(String msg, boolean cancancle) {
        // One dialog is created and then reused, with its settings reapplied on each call. It is
        // shown only while the activity is not finishing.
        if (mProgressDialog == null) {
            mProgressDialog = new ExProgressDialog(this, R.style.CustomDialog);
        }
        mProgressDialog.setIndeterminate(true);
        mProgressDialog.setCancelable(cancancle);
        mProgressDialog.setMessage(msg);
        mProgressDialog.setCanceledOnTouchOutside(false);
        if (!isFinishing()) {
            mProgressDialog.show();
        }
    }

    public void destroyProgressDialog() {

        // Dismiss failures are printed and ignored, and the dialog object is kept for the next
        // showProgressDialog.
        if (mProgressDialog != null) {
            try {
                mProgressDialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }
}
