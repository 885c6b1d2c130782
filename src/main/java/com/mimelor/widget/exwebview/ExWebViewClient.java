/*
 * Base WebViewClient that logs finished pages and decides how to handle SSL errors from
 * SourseConfig.showHttps.
 */
package com.mimelor.widget.exwebview;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.net.http.SslError;
import android.util.Log;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.mimelor.module.masp.config.SourseConfig;

public abstract class ExWebViewClient extends WebViewClient {

    public ExWebViewClient() {
        super();
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        Log.i("ExWebView", "onPageFinished:" + url);
    }

    @Override
    public void onReceivedSslError(final WebView view, final SslErrorHandler handler, SslError error) {
        // With showHttps true, the default WebViewClient handling runs, which cancels the load;
        // otherwise the user is first told the certificate is unverified.
        if (SourseConfig.showHttps) {
            super.onReceivedSslError(view, handler, error);
        } else {
            // an unverified certificate never proceeds: the dialog's one button cancels the load
            AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
            builder.setMessage("网站证书未验证，无法继续访问。");
            // Because the dialog cannot be cancelled, back cannot close it without the handler
            // being called.
            builder.setCancelable(false);
            builder.setNegativeButton("cancel", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    handler.cancel();
                }
            });
            builder.create().show();
        }
    }
}
