package com.mimelor.module.web;

import android.content.Context;

import com.mimelor.widget.exwebview.jsmethod.ICloseExWebViewCallBack;
import com.mimelor.widget.exwebview.jsmethod.NewWebModuleBean;
import com.mimelor.widget.exwebview.jsmethod.bean.CallbackBean;

/**
 * Groups the callbacks a web page uses for its actions. It holds one implementer each for closing
 * the current page, notifying the previous page, and jumps such as opening a new web view or
 * setting a notification. All three are public fields, set by the constructor.
 */
public class ExWebViewExtendAction {

    // 关闭本页动作实现接口
    public interface IExWebViewCloseAction {
        void onClose();
    }

    // 页面跳转等动作接口
    public interface JumpAction {
        void gotoIndex(Context context, String path);
        void gotoMain(Context context, CallbackBean mInfoBean);
        void logout(Context context);
        void newWebView(Context context, NewWebModuleBean info, ICloseExWebViewCallBack cb);
        void setNotification(Context context, String notice, String title, String contentText, String url);
    }

    // 本页动作实现方
    public IExWebViewCloseAction mCurrentPageAction;
    // 上一页的callback实现方
    public ICloseExWebViewCallBack mLastPageCallback;
    // 跳转动作实现方
    public JumpAction mJumpAction;

    // 构造方法
    public ExWebViewExtendAction(IExWebViewCloseAction current, ICloseExWebViewCallBack last, JumpAction jumpAction) {
        mCurrentPageAction = current;
        mLastPageCallback = last;
        mJumpAction = jumpAction;
    }

    /**
     * param is unused. The call only delegates to the current page's onClose, so
     * mCurrentPageAction must not be null.
     */
    public void closeCurrent(String param) {
        mCurrentPageAction.onClose();
    }
}
