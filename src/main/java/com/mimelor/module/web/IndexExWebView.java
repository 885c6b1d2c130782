/*
 * A WebView for the main page. The public constructor stores the activity, media path and event
 * callback, and sets up a left-edge swipe that closes the activity. It then builds the placeholder
 * map from the user session and installs the page client, the chrome client, the download listener
 * and one JS bridge object. The inject and onload flags are shared across callbacks. onPageStarted
 * re-arms both. Progress reaching 35, or the page finishing, re-injects the JS interfaces once and
 * reports onPageFinished, so the callback's onPageFinished can fire twice per load.
 */
package com.mimelor.module.web;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.webkit.DownloadListener;
import android.webkit.WebView;

import com.mimelor.exbase.utils.LogUtils;
import com.mimelor.module.masp.config.SettingBus;
import com.mimelor.module.masp.identify.IdentityBuss;
import com.mimelor.module.masp.utils.MaspHelper;
import com.mimelor.widget.exwebview.ExWebChromeClient;
import com.mimelor.widget.exwebview.ExWebView;
import com.mimelor.widget.exwebview.ExWebViewClient;
import com.mimelor.widget.exwebview.jsmethod.ExJsObjectImp;
import com.mimelor.widget.exwebview.jsmethod.ExJsObjectImp2;
import com.mimelor.widget.exwebview.jsmethod.ExJsObjectImp3;
import com.mimelor.widget.exwebview.jsmethod.ExJsObjectImp4;
import com.mimelor.widget.exwebview.jsmethod.ExJsObjectImp5;
import com.mimelor.widget.exwebview.jsmethod.ExJsObjectImp6;
import com.mimelor.widget.exwebview.jsmethod.IExJsObjectImpl;
import com.mimelor.widget.exwebview.util.FileSelectHelper;
import com.mimelor.widget.exwebview.util.SingleContentUriSelectHelper;

import java.util.HashMap;

/**
 * 主ExWebView内部类，exoa系统首页
 * 
 */
public class IndexExWebView extends ExWebView {

    /**
     * Public and kept in a field so code outside can reach the chrome client after setup.
     */
    public ExWebChromeClient exWebChromeClient;

    /**
     * True means the JS interfaces still need re-injecting for the current load. onPageStarted
     * sets it, and the first of progress ≥35 or page finish clears it.
     */
    public boolean inject = true;
    /**
     * Makes sure the onload injection runs only once per load. onPageStarted sets it, and
     * loadExoaOnload clears it.
     */
    private boolean onload = true;

    /**
     * Set at construction and refreshed on every onResume.
     */
    public long mExitTime = System.currentTimeMillis();
    /**
     * Placeholder keys mapped to session values and handed to setReplaceMap. It stays empty when
     * no user is signed in.
     */
    HashMap<String, String> mReplaceMap = new HashMap<String, String>();

    /**
     * Set true by stopLoading and never reset in this class.
     */
    private boolean isStopLoading = false;
    
    /**
     * The hosting activity, used to start external apps and to show dialogs.
     */
    private Activity mContext;
    
    String mMediaStorePath;
    /**
     * May be null. Each page event checks it before calling, but setDownloadListener receives it
     * as is.
     */
    IIndexExWebView mIEventCallback;
    
    
    private String mDefUrl;
//默认OA网站网址

    private GestureDetector gestureDetector;

    /**
     * A single object serves as both the page-event listener and the download listener.
     */
    public interface IIndexExWebView extends DownloadListener{
        public void onReceivedError(int errorCode, String description, String failingUrl) ;
        public void onPageFinished(String url, String title);
        public void onProgressChanged(int progress);
        public void onPageStarted(String url);
    }
    
    
    
    /**
     * Fields are assigned before initialize because setup reads mMediaStorePath, mIEventCallback
     * and mImpl.
     */
    public IndexExWebView(Activity context, String url, String mediaStorePath, IExJsObjectImpl mImpl, IIndexExWebView exwebviewEventCallback) {
        super(context, MaspHelper.getDeviceInfoStr(context));
        this.mContext = context;
        this.mImpl = mImpl;
        mMediaStorePath = mediaStorePath;
        mIEventCallback = exwebviewEventCallback;
        mDefUrl = url;
        
        GestureDetector.SimpleOnGestureListener listener = new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // Fires only for a fling that starts within 0–35 px of the left edge and travels
                // more than 100 px to the right. For example, a start at x=20 and an end at x=150
                // gives 130 > 100, so the activity finishes, unless its toString contains
                // LoginActivity.
                if (e1.getX() >= 0 && e1.getX() <= 35) {
                    if (e2.getX() - e1.getX() > 100) {
                        if (!context.toString().contains("LoginActivity")) {
                            context.finish();
                        }
                    }
                }
                return true;
            }
        };
        
        gestureDetector = new GestureDetector(context, listener);
        
        initialize();
    }

    /**
     * The private constructors skip initialize, so only the public constructor yields a configured
     * instance.
     */
    private IndexExWebView(Context context) {
        super(context, (AttributeSet) null);
    }

    private IndexExWebView(Context context, AttributeSet attrs) {
        super(context, attrs, android.R.attr.webViewStyle);
    }

    private IndexExWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    private void initialize() {
        // The map is filled only when user info exists. Otherwise no placeholders are registered.
        if (IdentityBuss.getInstance().getmUserInfo() != null) {
            mReplaceMap.put("$envid", SettingBus.getInstance().getmSettingBean(getContext()).getSystemEnv());
            mReplaceMap.put("$device_model",Build.MODEL);
            mReplaceMap.put("$token", SettingBus.getInstance().getmSettingBean(getContext()).getToken());
            mReplaceMap.put("$account", IdentityBuss.getInstance().getmUserInfo().getUserName());
            mReplaceMap.put("$maspUrl", MaspHelper.getServerUrl(getContext()));
            mReplaceMap.put("$maspEnv", SettingBus.getInstance().getmSettingBean(getContext()).getSystemEnv());
        }

        initExWebView();
    }

    private void initExWebView() {
        setReplaceMap(mReplaceMap);
        setUseOriginalAddJsInterface(false);
        setWebViewClient(new ExWebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Log.d("ExWebView", "shouldOverrideUrlLoading:" + url);
                // Payment-app links are handed to an external app with ACTION_VIEW. If
                // startActivity throws, for example because no app handles the scheme, a dialog
                // offers an install page. Both paths return true, so the WebView never loads the
                // link itself.
                if (url.startsWith("alipays:") || url.startsWith("alipay")) {
                    try {
                        mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    } catch (Exception e) {
                        new AlertDialog.Builder(mContext).setMessage("未检测到支付宝客户端，请安装后重试。").setPositiveButton("立即安装", new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog, int which) {
                                Uri alipayUrl = Uri.parse("https://d.alipay.com");
                                mContext.startActivity(new Intent(Intent.ACTION_VIEW, alipayUrl));
                            }
                        }).setNegativeButton("取消", null).show();
                    }
                    return true;
                } else if (url.startsWith("mpays:") || url.startsWith("mpay")) {
                    try {
                        mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    } catch (Exception e) {
                        new AlertDialog.Builder(mContext).setMessage("未檢測到 MPay 澳門錢包應用程式,請安裝後再重試!").setPositiveButton("立即安裝", new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog, int which) {
                                Uri mpayUrl = Uri.parse("https://pay.macaupass.com/tdrmp/index.html");
                                mContext.startActivity(new Intent(Intent.ACTION_VIEW, mpayUrl));
                            }
                        }).setNegativeButton("取消", null).show();
                    }
                    return true;
                } else if (url.startsWith("cubocmmobilebankbocpay:")|| url.startsWith("bocmmobilebankbocpay:")) {
                    try {
                        Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                        intent.addCategory(Intent.CATEGORY_BROWSABLE);
                        intent.setComponent(null);
                        intent.setSelector(null);
                        mContext.startActivity(intent);
                    } catch (Exception e) {
                        new AlertDialog.Builder(mContext).setMessage("未檢測到 中銀智慧付 澳門錢包應用程式,請安裝後再重試!").setPositiveButton("立即安裝", new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog, int which) {
                                Uri bocPayUrl = Uri.parse("http://info.bocmacau.com/mobile/mba/app_guide.html");
                                mContext.startActivity(new Intent(Intent.ACTION_VIEW, bocPayUrl));
                            }
                        }).setNegativeButton("取消", null).show();
                    }
                    return true;
                } else {
                    // Every other URL falls back to ExWebViewClient's handling.
                    return super.shouldOverrideUrlLoading(view, url);
                }

            };

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                LogUtils.e("onPageStarted");

                // Re-arms both flags so the new load gets its own injection and onPageFinished
                // report.
                inject = true;
                onload = true;
                if (mIEventCallback != null) {
                    mIEventCallback.onPageStarted(url);
                }

            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

                // The activity name is used only for logging.
                String mActivityName =  mContext.getClass().getSimpleName();
                LogUtils.e("onPageFinishedzhangsan" + mActivityName);
                loadExoaOnload(view, url);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                if (mIEventCallback != null) {
                    mIEventCallback.onReceivedError(errorCode, description, failingUrl);
                }
            }

        });

        // The same callback object doubles as the download listener, and it may be null.
        setDownloadListener(mIEventCallback);
        // The cast requires the view's context to be an Activity, and the same holds for
        // FileSelectHelper below.
        SingleContentUriSelectHelper helper = new SingleContentUriSelectHelper((Activity) getContext());

        exWebChromeClient = new ExWebChromeClient(getContext(), helper, WebModuleConfig.isShowConsoleMsg, this) {

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);

                // Acts only when a callback is set. For example, progress 10 is ignored, progress
                // 40 with inject true re-injects and reports, and a later 80 is ignored because
                // inject is now false.
                synchronized (this) {
                    if (mIEventCallback != null) {
                        if (newProgress >= 35 && inject) {
                            ((ExWebView) view).reinjectJavascriptInterfaces();
                            mIEventCallback.onPageFinished(IndexExWebView.this.getUrl(), IndexExWebView.this.getTitle());
                            inject = false;
                        }
                    }
                }
            }

        };
        // The media directory is set only for a non-empty path.
        if (!TextUtils.isEmpty(mMediaStorePath)) {
            exWebChromeClient.setMediaStoreDir(mMediaStorePath);
        }
        
        setWebChromeClient(exWebChromeClient);

        ExJsObjectImp jsObjectImp = null;
        ExJsObjectImp2 mImp2 = null;
        ExJsObjectImp3 mImp3 = null;
        ExJsObjectImp4 mImp4 = null;
        ExJsObjectImp5 mImp5 = null;
        ExJsObjectImp6 mImp6 = null;
        
        FileSelectHelper fileHelper = new FileSelectHelper((Activity) getContext());
        // The bridge class is chosen by matching the context's toString against activity names,
        // and the first match wins. Any other activity gets ExJsObjectImp6. Exactly one object is
        // registered, always under the JS name "iExoaAction".
        String mActivityName = getContext().toString();
        if (mActivityName.contains("LoginActivity")) {

             jsObjectImp = new ExJsObjectImp(this, mImpl, fileHelper);
             if (!TextUtils.isEmpty(mMediaStorePath)){
                 jsObjectImp.setMediaStoreDir(mMediaStorePath);
             }
             addJavascriptInterface(jsObjectImp, "iExoaAction");

        } else if (mActivityName.contains("SecondActivity")) {

            mImp2 = new ExJsObjectImp2(this, mImpl, fileHelper);
            if (!TextUtils.isEmpty(mMediaStorePath)){
                mImp2.setMediaStoreDir(mMediaStorePath);
            }
            addJavascriptInterface(mImp2, "iExoaAction");

        } else if (mActivityName.contains("ThirdActivity")) {

            mImp3 = new ExJsObjectImp3(this, mImpl, fileHelper);
            if (!TextUtils.isEmpty(mMediaStorePath)){
                mImp3.setMediaStoreDir(mMediaStorePath);
            }
            addJavascriptInterface(mImp3, "iExoaAction");

        } else if (mActivityName.contains("FourthActivity")) {

            mImp4 = new ExJsObjectImp4(this, mImpl, fileHelper);
            if (!TextUtils.isEmpty(mMediaStorePath)){
                mImp4.setMediaStoreDir(mMediaStorePath);
            }
            addJavascriptInterface(mImp4, "iExoaAction");

        } else if (mActivityName.contains("FifthActivity")) {

            mImp5 = new ExJsObjectImp5(this, mImpl, fileHelper);
            if (!TextUtils.isEmpty(mMediaStorePath)){
                mImp5.setMediaStoreDir(mMediaStorePath);
            }
            addJavascriptInterface(mImp5, "iExoaAction");

        } else {

            mImp6 = new ExJsObjectImp6(this, mImpl, fileHelper);
            if (!TextUtils.isEmpty(mMediaStorePath)){
                mImp6.setMediaStoreDir(mMediaStorePath);
            }
            addJavascriptInterface(mImp6, "iExoaAction");

        }
    }
    

   

    /**
     * Runs on page finish. It injects only if the progress callback has not already done so,
     * always reports onPageFinished when a callback exists, and runs the onload injection once per
     * load.
     */
    private void loadExoaOnload(WebView view, String url) {
        if (inject) {
            ((ExWebView) view).reinjectJavascriptInterfaces();
            inject = false;
        }
        if (mIEventCallback != null) {
            mIEventCallback.onPageFinished(url, getTitle());
        }

        if (onload) {
            reinjectJavascriptInterfaces_onload();
            onload = false;
        }
    }

    /**
     * The gesture detector sees every touch first but never consumes it, so normal WebView touch
     * handling continues.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        gestureDetector.onTouchEvent(ev);
        return super.dispatchTouchEvent(ev); 
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        // Records the resume time before the WebView resumes.
        mExitTime = System.currentTimeMillis();
        super.onResume();
    }

    @Override
    public void destroy() {
        super.destroy();
    }
    

    @Override
    public void stopLoading() {
        super.stopLoading();
        // Set after the superclass call.
        isStopLoading = true;
    }
    
}
