/*
 * Gives an ExWebView native dialogs for script alert, confirm, prompt and geolocation requests,
 * and routes file-chooser requests through a SingleContentUriSelectHelper. Prompts are first
 * offered to the web view's own bridge, which is how page scripts reach registered Java objects
 * when the original addJavascriptInterface is off. Fullscreen swaps the web view out of its parent
 * for the custom view and back again, with myView, myCallback and ownedView recording which one is
 * showing. onBackPressed lets the host leave fullscreen first. The context is cast to Activity in
 * the fullscreen paths, so it must be one.
 */
package com.mimelor.widget.exwebview;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.ConsoleMessage;
import android.webkit.GeolocationPermissions;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.Toast;

import com.mimelor.widget.exwebview.util.SingleContentUriSelectHelper;

public abstract class ExWebChromeClient extends WebChromeClient {
    /**
     * Passed to the file helper on every chooser request; it is empty until setMediaStoreDir is
     * called.
     */
    private String mMediaStoreDir = "";
    private boolean mIsShowConsoleMsg;
    private Context mContext;
    private final SingleContentUriSelectHelper mFileSelectHelper;
    /**
     * Last file returned by showFileChooser; it is reused when a later successful pick yields no
     * file.
     */
    private Uri lastUri = null;
    private ExWebView webView;
    /**
     * Custom view currently shown in place of the web view; it is null when not in fullscreen.
     */
    private View myView = null;
    private CustomViewCallback myCallback = null;
    /**
     * True from onShowCustomView until onHideCustomView puts the web view back, so the host can
     * check which view is up.
     */
    public boolean ownedView = false;

    public ExWebChromeClient(Context context, SingleContentUriSelectHelper fileSelectHelper, boolean isShowConsoleMsg, ExWebView webView) {
        super();
        mContext = context;
        mFileSelectHelper = fileSelectHelper;
        mIsShowConsoleMsg = isShowConsoleMsg;
        this.webView = webView;
    }

    /**
     * 当WebView请求js  alert的时候调用的回调函数
     *
     * @param view
     * @param url
     * @param message
     * @param result
     * @return
     */
    @Override
    public boolean onJsAlert(WebView view, String url, String message,
                             final JsResult result) {
        Log.i("ExWebView", "onJsAlert:" + message);
        new AlertDialog.Builder(view.getContext())
                .setMessage(message)
                .setPositiveButton(android.R.string.ok,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                result.confirm();
                            }
                        }).setCancelable(false).create().show();
        // Returning true tells WebView the dialog owns the result. The dialog cannot be cancelled,
        // so OK is the only way out and the script waits until it is tapped.
        return true;
    }

    /**
     * 当WebView请求js prompt的回调函数
     *
     * @param view
     * @param url
     * @param message
     * @param defaultValue
     * @param result
     * @return
     */
    @Override
    public boolean onJsPrompt(WebView view, String url, String message,
                              String defaultValue, final JsPromptResult result) {
        //截取h5的接口
        if (view instanceof ExWebView) {
            ExWebView exWebView = (ExWebView) view;
            // Only the custom bridge travels through prompt; when the original interface is in
            // use, every prompt is a real one.
            if (!exWebView.mIsUseOriginalAddJsInterface) {
                // A prompt the bridge recognizes is answered by the bridge and never shown;
                // anything else falls through to the dialog.
                if (exWebView.handleJsInterface(message, result)) {
                    return true;
                }
            }
        }
        Log.i("ExWebView", "onJsPrompt:" + message);
        // This builder uses the stored context, whereas onJsAlert uses view.getContext(), so both
        // contexts must be able to show dialogs.
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setMessage(message);
        final EditText editText = new EditText(mContext);
        editText.setSingleLine();
        editText.setText(defaultValue);
        builder.setView(editText)
                .setPositiveButton(android.R.string.ok,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                // OK confirms with the edited text, while the cancel button and
                                // back both cancel, so the script gets either the text or a
                                // cancel.
                                result.confirm(editText.getText()
                                        .toString());
                            }
                        })
                .setNeutralButton(android.R.string.cancel,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                result.cancel();
                            }
                        })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        result.cancel();
                    }
                });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
        return true;
    }

    /**
     * 报告网页所见的JavaScript控制台消息
     *
     * @param consoleMessage
     * @return
     */
    @Override
    public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
        String msg = "onConsoleMessage:" + consoleMessage.message()
                + " -- From line " + consoleMessage.lineNumber() + " of "
                + consoleMessage.sourceId();
        Log.e("ExWebView", msg);
        if (mIsShowConsoleMsg)
            Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
        // Returning true marks the message as handled. The toast appears only when the constructor
        // flag was true.
        return true;
    }

    /**
     * 当WebView请求js  confirm 的时候调用的回调函数 参数可以参照参数 onJsAlert
     *
     * @param view
     * @param url
     * @param message
     * @param result
     * @return
     */
    @Override
    public boolean onJsConfirm(WebView view, String url, String message,
                               final JsResult result) {
        // Uses the same three exits as the prompt dialog: OK confirms, and the cancel button or
        // back cancels.
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setMessage(message);
        builder.setPositiveButton(android.R.string.ok,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        result.confirm();
                    }
                });
        builder.setNeutralButton(android.R.string.cancel,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        result.cancel();
                    }
                });
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                result.cancel();
            }
        });

        // Create and show the alert dialog
        AlertDialog dialog = builder.create();
        dialog.show();
        return true;
    }

    /**
     * 当WebView调用javascript地理定位API时调用的回调函数,询问用户是否同意定位，不保存定位授权
     *
     * @param origin
     * @param callback
     */
    @Override
    public void onGeolocationPermissionsShowPrompt(final String origin,
                                                   final GeolocationPermissions.Callback callback) {
        Log.i("ExWebView", "onGeolocationPermissionsShowPrompt");
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setMessage(origin + " 请求获取您的位置");
        builder.setPositiveButton(android.R.string.ok,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        callback.invoke(origin, true, false);
                    }
                });
        builder.setNeutralButton(android.R.string.cancel,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        callback.invoke(origin, false, false);
                    }
                });
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // Back counts as a refusal, the same as the cancel button.
                callback.invoke(origin, false, false);
            }
        });
        builder.create().show();
    }

    public void setMediaStoreDir(String path) {
        this.mMediaStoreDir = path;
    }

    public boolean onShowFileChooser(WebView webView,
                                     ValueCallback<Uri[]> filePathCallback,
                                     FileChooserParams fileChooserParams) {
        // Only the first accepted MIME type is passed on, and capture is always "*". Returning
        // true means filePathCallback must be answered later, which showFileChooser's handler
        // does.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            String type = fileChooserParams.getAcceptTypes()[0];
            String capture = "*";
            showFileChooser(filePathCallback, type, capture);
        }
        return true;
    }

    @Deprecated
    public void openFileChooser(ValueCallback<Uri> uploadMsg) {
        // Oldest overload: no type is given, so any type and any capture are requested; both
        // shorter overloads end in the three-argument form.
        openFileChooser(uploadMsg, "*/*", "*");
    }

    public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
        openFileChooser(uploadMsg, acceptType, "*");
    }

    // 4.x识别不了capture字段
    public void openFileChooser(final ValueCallback<Uri> uploadMsg,
                                String acceptType, String capture) {
        // 打开文件选择器
        Log.i("ExWebView", "openFileChooser:" + uploadMsg.toString() + ","
                + acceptType + "," + capture);
        // Each request sets the helper's type, capture and directory before starting the pick.
        mFileSelectHelper.setParam(acceptType, capture, mMediaStoreDir);
        mFileSelectHelper.doAction(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                Uri result;
                // Any result other than RESULT_OK, or no message at all, delivers null, which
                // tells WebView the pick ended with no file.
                if (msg != null && msg.what == Activity.RESULT_OK) {
                    result = (Uri) msg.obj;
                } else
                    result = null;
                uploadMsg.onReceiveValue(result);
                return true;
            }
        });
    }

    public void showFileChooser(final ValueCallback<Uri[]> uploadMsg,
                                String acceptType, String capture) {
        Log.i("ExWebView", "openFileChooser:" + uploadMsg.toString() + ","
                + acceptType + "," + capture);
        mFileSelectHelper.setParam(acceptType, capture, mMediaStoreDir);
        mFileSelectHelper.doAction(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                Uri[] results;
                // Trace: a first pick returns file A, so lastUri becomes A and [A] is sent. A
                // later RESULT_OK with a null Uri leaves lastUri at A, and the fallback below
                // sends [A]. A non-OK result sends null and leaves lastUri unchanged.
                if (msg != null && msg.what == Activity.RESULT_OK) {
                    results = new Uri[]{(Uri) msg.obj};
                    if (lastUri != null && results[0] == null)
                        ;
                    else
                        lastUri = (Uri) msg.obj;
                } else
                    results = null;
                // 没有选中文件时回退到上次选中的文件，都没有则返回null
                if (results != null && results[0] == null) {
                    if (lastUri != null)
                        results[0] = lastUri;
                    else
                        results = null;
                }
                uploadMsg.onReceiveValue(results);
                return true;
            }
        });
    }


    @Override
    public void onShowCustomView(View view, CustomViewCallback callback) {
        // If a callback is still held, this call only reports the earlier view as hidden and
        // clears the callback; the new view is not shown.
        if (myCallback != null) {
            myCallback.onCustomViewHidden();
            myCallback = null;
            return;
        }

        // The web view is detached and the custom view is put in its place, so the parent must be
        // a ViewGroup; onHideCustomView reverses this through myView's parent.
        ViewGroup parent = (ViewGroup) webView.getParent();
        parent.removeView(webView);
        parent.addView(view);

        ((Activity) mContext).getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);//隐藏状态
        // 设置横屏;
        ((Activity) mContext).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        // The title bar is hidden through the web view's mImpl while fullscreen lasts.
        webView.mImpl.hideTitlebar();
        myView = view;
        myCallback = callback;
        ownedView = true;
    }

    @Override
    public void onShowCustomView(View view, final int requestedOrientation, CustomViewCallback callback) {
        // The requested orientation is ignored, because fullscreen always forces landscape.
        onShowCustomView(view, callback);
    }

    @Override
    public void onHideCustomView() {
        if (myView != null) {
            if (myCallback != null) {
                myCallback.onCustomViewHidden();
                myCallback = null;
            }

            ViewGroup parent = (ViewGroup) myView.getParent();
            parent.removeView(myView);
            parent.addView(webView);
            myView = null;

            ((Activity) mContext).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);//清除全屏
            // 设置竖屏;
            ((Activity) mContext).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            // The title bar comes back unless the web view's context has a toString containing
            // "LoginActivity".
            if (!webView.getContext().toString().contains("LoginActivity")) {
                webView.mImpl.showTitlebar();
            }
            webView.onResume();
            ownedView = false;
        }
    }

    /**
     * Returns true when it used the back press to leave fullscreen; false means the caller should
     * handle back itself.
     */
    public boolean onBackPressed() {
        if (myView != null) {
            onHideCustomView();
            return true;
        }
        return false;
    }

}
