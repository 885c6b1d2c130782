/*
 * Wraps a pull-to-refresh frame from the in.srain.cube library in a FrameLayout, with a slot for
 * the caller's content view. Construction inflates the layout, installs the classic header and
 * adds a default refresh listener. The listener passed to setOnRefreshListener receives the
 * frame's callbacks through an adapter. A refresh stays active until refreshComplete is called,
 * which the default listener does after 3000 ms.
 */
package com.mimelor.module.web;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import in.srain.cube.views.ptr.PtrClassicDefaultHeader;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;
import in.srain.cube.views.ptr.PtrUIHandler;

public class ExPullToRefreshLayout extends FrameLayout {

    private PtrFrameLayout mPullToRefreshFrame;
    private FrameLayout mContentView;
    private View mHeaderView;
    private OnRefreshListener mOnRefreshListener;

    public ExPullToRefreshLayout(Context context) {
        this(context, null);
    }

    public ExPullToRefreshLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ExPullToRefreshLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // attachToRoot is true, so the inflated views become children of this layout before the
        // lookups below.
        LayoutInflater.from(getContext()).inflate(R.layout.ex_pull_to_refresh_layout, this, true);
        mPullToRefreshFrame = (PtrFrameLayout) findViewById(R.id.ex_ptr_frame);
        mContentView = (FrameLayout) findViewById(R.id.ex_ptr_frame_content);
        //new pull to refresh
        PtrClassicDefaultHeader header = new PtrClassicDefaultHeader(getContext());
        setHeaderView(header);
        setOnRefreshListener(new OnRefreshListener() {
            @Override
            public boolean checkCanDoRefresh(View content, View rootView) {
                // A pull may start only when the content container exists and is scrolled to its
                // top. The second parameter here receives the header view from the adapter.
                return mContentView != null && PtrDefaultHandler.checkContentCanBePulledDown(
                        mPullToRefreshFrame, mContentView, rootView);
            }

            @Override
            public void onRefreshBegin() {
                // With this default listener, a pull shows the header for three seconds and then
                // ends on its own. Callers replace the listener to do real work.
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        refreshComplete();
                    }
                }, 3000);
            }
        });
    }

    private void setHeaderView(View view) {
        mHeaderView = view;
        mPullToRefreshFrame.setHeaderView(view);
        // Only a header that implements PtrUIHandler receives pull-state updates, such as the
        // classic header's text and arrow changes.
        if (view instanceof PtrUIHandler) {
            mPullToRefreshFrame.addPtrUIHandler((PtrUIHandler) view);
        }
    }

    public void setContentView(View view) {
        // Replaces whatever was shown before, so the container holds at most one child set here.
        if (mContentView != null) {
            mContentView.removeAllViews();
            mContentView.addView(view);
        }
    }

    public void setOnRefreshListener(final OnRefreshListener listener) {
        if (mPullToRefreshFrame != null) {
            // The adapter drops the frame argument and passes the content and header views on to
            // the listener's two-argument check.
            mPullToRefreshFrame.setPtrHandler(new PtrHandler() {
                @Override
                public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                    return listener.checkCanDoRefresh(content, header);
                }

                @Override
                public void onRefreshBegin(PtrFrameLayout frame) {
                    listener.onRefreshBegin();
                }
            });
            mOnRefreshListener = listener;
        }
    }

    public boolean isRefreshing() {
        if (mPullToRefreshFrame != null) {
            return mPullToRefreshFrame.isRefreshing();
        }
        // Reports false when the frame could not be found.
        return false;
    }

    public void refreshComplete() {
        if (mPullToRefreshFrame != null) {
            mPullToRefreshFrame.refreshComplete();
        }
    }

    public interface OnRefreshListener {
        boolean checkCanDoRefresh(View content, View header);
        void onRefreshBegin();
    }
}
