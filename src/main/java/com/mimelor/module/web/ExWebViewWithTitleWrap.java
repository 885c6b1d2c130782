/*
 * Keeps a stack of web page views as children of this FrameLayout. Init adds the root page, and
 * each request from a page to open another page appends a new view on top. That pushed view is
 * given currentPageCloseAction, which pops the topmost child. Subclasses supply the concrete view
 * through getNewWebView. reOpen and updateTheme pass the call on to every child, so every child
 * must be an ExWebViewWithTitle or the cast fails.
 */
package com.mimelor.module.web;

import android.content.Context;
import android.widget.FrameLayout;

import com.mimelor.widget.exwebview.jsmethod.ICloseExWebViewCallBack;
import com.mimelor.widget.exwebview.jsmethod.IExWebViewAction;
import com.mimelor.widget.exwebview.jsmethod.NewWebModuleBean;

/**
 * ExWebView外层封装，添加处理页面打开跳转关闭逻辑
 * 
 */
public abstract class ExWebViewWithTitleWrap extends FrameLayout {

    /**
     * Passed unchanged into every ExWebViewExtendAction created here, so root and pushed pages
     * share one jump handler.
     */
    private ExWebViewExtendAction.JumpAction mJumpAction;

    /**
     * One instance is shared by every page this wrapper creates, so a pushed page can push further
     * pages onto the same stack.
     */
    private IExWebViewAction mNewWebViewAction = new IExWebViewAction() {

        @Override public void onStartNewWebView(NewWebModuleBean mBean,
                ICloseExWebViewCallBack iCloseExWebViewCallBack) {
            // A pushed page gets currentPageCloseAction so it can pop itself. Root pages get null
            // instead, so they have no close action from here.
            ExWebViewExtendAction mEx = new ExWebViewExtendAction(currentPageCloseAction, null, mJumpAction);
            ExWebViewWithTitleWrap.this
                    .addView(getExWebView(false, mBean.getRequestId(), mBean.getUrl(), mBean.getTitle(), mEx));

        }

    };

    /**
     * Removes the last child, which is the most recently added page. It assumes at least one child
     * exists, because with none the index is -1.
     */
    ExWebViewExtendAction.IExWebViewCloseAction currentPageCloseAction = new ExWebViewExtendAction.IExWebViewCloseAction() {

        @Override public void onClose() {
            removeViewAt(getChildCount() - 1);
        }

    };

    public ExWebViewWithTitleWrap(Context context, ExWebViewExtendAction.JumpAction jumpAction) {
        super(context);
        this.mJumpAction = jumpAction;
    }

    /**
     * Builds the root page with an empty extendParams value.
     */
    public void init(String url, String title) {
        ExWebViewExtendAction mEx = new ExWebViewExtendAction(null, null, mJumpAction);
        // The request id is the current epoch time in milliseconds as a decimal string, for
        // example "1700000000000".
        addView(getExWebView(true, System.currentTimeMillis() + "", url, title, mEx));
    }

    /**
     * 
     * @param extendParams 额外自定义参数
     */
    public void init(String requestId, String url, String title, String extendParams, boolean isIndex) {
        // The inverse of isIndex is passed on, so a call with isIndex true creates a page
        // initialized with false, and one with false creates a page initialized with true.
        addView(getExWebView(!isIndex, requestId, url, title, extendParams,
                new ExWebViewExtendAction(null, null, mJumpAction)));
    }

    /**
     * 获取webview 
     */
    private ExWebViewWithTitle getExWebView(boolean isIndex, String requestId, String url, String title,
            ExWebViewExtendAction mEx) {
        ExWebViewWithTitle mExWebViewWithTitle = getNewWebView(getContext());
        mExWebViewWithTitle.init(requestId, isIndex, url, title, "", mNewWebViewAction, mEx);
        return mExWebViewWithTitle;
    }

    private ExWebViewWithTitle getExWebView(boolean isIndex, String requestId, String url, String title,
            String extendParams, ExWebViewExtendAction mEx) {
        ExWebViewWithTitle mExWebViewWithTitle = getNewWebView(getContext());
        mExWebViewWithTitle.init(requestId, isIndex, url, title, extendParams, mNewWebViewAction, mEx);
        return mExWebViewWithTitle;
    }

    /**
     * Visits children from the bottom of the stack to the top.
     */
    public void reOpen() {
        for (int i = 0; i < getChildCount(); i++) {
            ExWebViewWithTitle tmpExWebViewWithTitle = (ExWebViewWithTitle) getChildAt(i);
            tmpExWebViewWithTitle.reOpen();
        }
    }

    public void updateTheme() {
        for (int i = 0; i < getChildCount(); i++) {
            ExWebViewWithTitle tmpExWebViewWithTitle = (ExWebViewWithTitle) getChildAt(i);
            tmpExWebViewWithTitle.updateTheme();
        }

    }

    /**
     * Factory for each page view, called once for every root or pushed page.
     */
    protected abstract ExWebViewWithTitle getNewWebView(Context context);
}
