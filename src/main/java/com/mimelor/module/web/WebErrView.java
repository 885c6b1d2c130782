/*
 * Builds, in code, a centred vertical column on a white background that holds a message text and
 * two buttons. Only setters are exposed: the message text and one click listener per button, so
 * the host decides what reload and cancel do. Until a listener is set, a button does nothing.
 */
package com.mimelor.module.web;

import android.content.Context;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 页面加载出错时盖在网页上的提示：出错信息，以及重新加载和取消两个按钮
 */
public class WebErrView extends LinearLayout {
    private TextView mErrorMsg;
    private Button mBtnReload;
    private Button mBtnCancle;

    public WebErrView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        setBackgroundColor(getResources().getColor(R.color.exb_white));
        mErrorMsg = new TextView(context);
        mBtnReload = new Button(context);
        mBtnReload.setText("重新加载");
        mBtnCancle = new Button(context);
        mBtnCancle.setText("取消");
        // The order of addView fixes the top-to-bottom order: message, then reload, then cancel.
        addView(mErrorMsg);
        addView(mBtnReload);
        addView(mBtnCancle);
    }

    public void setErrorMsg(String msg) {
        mErrorMsg.setText(msg);
    }

    public void setBtnReloadClickListener(OnClickListener listener) {
        mBtnReload.setOnClickListener(listener);
    }

    public void setBtnCancleClickListener(OnClickListener listener) {
        mBtnCancle.setOnClickListener(listener);
    }
}
