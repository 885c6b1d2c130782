/*
 * Host hook for starting a new web view from a NewWebModuleBean, with a close listener.
 */
package com.mimelor.widget.exwebview.jsmethod;

public interface IExWebViewAction {


    void onStartNewWebView(NewWebModuleBean moduleBean, ICloseExWebViewCallBack listener);
}
