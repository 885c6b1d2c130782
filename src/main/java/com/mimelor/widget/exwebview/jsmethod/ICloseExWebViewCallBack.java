/*
 * Listener handed to IExWebViewAction.onStartNewWebView, receiving one message string.
 */
package com.mimelor.widget.exwebview.jsmethod;

public interface ICloseExWebViewCallBack {

    public void onDidCloseCallBack(String message);

}
