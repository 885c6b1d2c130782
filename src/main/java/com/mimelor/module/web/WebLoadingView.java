/*
 * Shows a smiley loading animation inside a horizontal layout. Every constructor ends in init,
 * which inflates the progress layout into this view and keeps its animation child. After
 * construction, startLoad, stopLoad and the visibility check can be used.
 */
package com.mimelor.module.web;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

public class WebLoadingView extends LinearLayout {
    private SmileyLoadingView mLoadingView;

    public WebLoadingView(Context context) {
        this(context, null);
    }

    public WebLoadingView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WebLoadingView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.widget_progress_dialog, this, true);
        // The cast requires the inflated loading_view to be a SmileyLoadingView; startLoad and
        // stopLoad call through this field.
        mLoadingView = (SmileyLoadingView) findViewById(R.id.loading_view);
    }

    void startLoad() {
        mLoadingView.start();
    }

    void stopLoad() {
        mLoadingView.stop();
    }

    boolean isVisibility() {
        return getVisibility() == View.VISIBLE;
    }
}
