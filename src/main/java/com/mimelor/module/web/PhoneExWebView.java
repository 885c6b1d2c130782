/*
 * A phone variant of the titled page view. It supplies the page layout, colors the title bar of
 * non-index pages from a saved preference or a configured default, and uses a white background on
 * theme updates.
 */
package com.mimelor.module.web;

import android.content.Context;
import android.content.SharedPreferences;

import com.mimelor.module.masp.config.SourseConfig;

/**
 * 手机端实现
 * 
 */
public class PhoneExWebView extends ExWebViewWithTitle {

    public PhoneExWebView(Context context) {
        super(context);
    }

    @Override protected int getInflaterLayout() {
        return R.layout.webpage;
    }

   
    /**
     * The color is stored as a decimal ARGB int string, for example "-1" gives 0xFFFFFFFF. An
     * empty value selects SourseConfig.titleBarBgColor, and a non-numeric value makes parseInt
     * throw.
     */
    @Override protected void handleNotIndexWebView() {
        SharedPreferences preference = getContext().getSharedPreferences("ExJsCustomParam", Context.MODE_PRIVATE);
        String color = preference.getString("new:color", "");
        if (!color.equals("")) {
            mTitleBar.setBackgroundColor(Integer.parseInt(color));
        } else {
            mTitleBar.setBackgroundColor(SourseConfig.titleBarBgColor);
        }
    }


    /**
     * Ignores any theme and always sets the white color resource.
     */
    @Override public void updateTheme() {
        setBackgroundColor(getContext().getResources().getColor(R.color.exb_white));
    }

    private void initViews() {}

    @Override protected void handleIndexWebView() {}
}
