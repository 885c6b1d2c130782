package com.mimelor.module.web;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Setters cache their values until the dialog's view exists; onCreate then replays the cached
 * values.
 */
public class ExProgressDialog extends ProgressDialog {
    public static final int STYLE_SPINNER = 0;
    public static final int STYLE_HORIZONTAL = 1;

    private Handler mViewUpdateHandler;
    private ProgressBar mProgress;
    private TextView mMessageView;
    private int mMax;
    private int mProgressVal;
    private int mSecondaryProgressVal;
    private int mIncrementBy;
    private int mIncrementSecondaryBy;
    private Drawable mProgressDrawable;
    private Drawable mIndeterminateDrawable;
    private CharSequence mMessage;
    private boolean mIndeterminate;
    private boolean mHasStarted;
    private int mProgressStyle = STYLE_SPINNER;

    private SmileyLoadingView mLoadingView;
    private Context context;

    public ExProgressDialog(Context context) {
        // Only this constructor records the context, and it applies the ExProgressDialog theme.
        this(context, R.style.ExProgressDialog);
        this.context = context;
    }

    public ExProgressDialog(Context context, int theme) {
        super(context, theme);
    }

    /**
     * Creates a ProgressDialog with a circular, spinning progress
     * bar. This is a convenience method to simply creating a
     * ProgressDialog and calling {@link #show()} in two steps.
     *
     */
    public static ExProgressDialog show(Context context, CharSequence title,
                                        CharSequence message) {
        return show(context, title, message, false);
    }

    /**
     * Creates a ProgressDialog with a circular, spinning progress
     * bar. This is a convenience method to simply creating a
     * ProgressDialog and calling {@link #show()} in two steps.
     *
     */
    public static ExProgressDialog show(Context context, CharSequence title,
                                        CharSequence message, boolean indeterminate) {
        return show(context, title, message, indeterminate, false, false);
    }

    /**
     * Creates a ProgressDialog with a circular, spinning progress
     * bar. This is a convenience method to simply creating a
     * ProgressDialog and calling {@link #show()} in two steps.
     *
     */
    public static ExProgressDialog show(Context context, CharSequence title,
                                        CharSequence message, boolean indeterminate, boolean cancelable) {
        return show(context, title, message, indeterminate, cancelable, false);
    }

    /**
     * Builds, configures and shows the dialog in one call. The shorter overloads pass false for
     * each omitted flag.
     */
    public static ExProgressDialog show(Context context, CharSequence title,
                                        CharSequence message, boolean indeterminate,
                                        boolean cancelable, boolean cancelOnTouchOutside) {
        ExProgressDialog dialog = new ExProgressDialog(context);
        dialog.setTitle(title);
        dialog.setMessage(message);
        dialog.setIndeterminate(indeterminate);
        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(cancelOnTouchOutside);
        dialog.show();
        return dialog;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The custom layout replaces the stock progress dialog content.
        setContentView(R.layout.widget_progress_dialog);
        // The window fills the screen instead of wrapping its content.
        getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        mLoadingView = (SmileyLoadingView) findViewById(R.id.loading_view);
        // The bar shows only in the horizontal style; the loading view is the spinner.
        mProgress = (ProgressBar) findViewById(android.R.id.progress);
        mProgress.setVisibility(mProgressStyle == STYLE_HORIZONTAL ? View.VISIBLE : View.GONE);
        mMessageView = (TextView) findViewById(android.R.id.message);

        // Only positive cached values are replayed, so a cached 0 or negative value is dropped
        // here.
        if (mMax > 0) {
            setMax(mMax);
        }
        if (mProgressVal > 0) {
            setProgress(mProgressVal);
        }
        if (mSecondaryProgressVal > 0) {
            setSecondaryProgress(mSecondaryProgressVal);
        }
        // Increments made before creation were summed. Two calls of incrementProgressBy(5) replay
        // as a single increment of 10.
        if (mIncrementBy > 0) {
            incrementProgressBy(mIncrementBy);
        }
        if (mIncrementSecondaryBy > 0) {
            incrementSecondaryProgressBy(mIncrementSecondaryBy);
        }
        if (mProgressDrawable != null) {
            setProgressDrawable(mProgressDrawable);
        }
        if (mIndeterminateDrawable != null) {
            setIndeterminateDrawable(mIndeterminateDrawable);
        }
        if (mMessage != null) {
            setMessage(mMessage);
        }
        // Replayed unconditionally, because false is a meaningful setting.
        setIndeterminate(mIndeterminate);
        onProgressChanged();
    }

    @Override
    public void onStart() {
        super.onStart();
        // mHasStarted gates setProgress, which otherwise only caches.
        mHasStarted = true;
        // The loading animation runs only while the dialog is started; onStop halts it.
        mLoadingView.start();
    }

    @Override
    protected void onStop() {
        super.onStop();
        mHasStarted = false;
        mLoadingView.stop();
    }

    /**
     * Sets the current progress.
     *
     * @param value the current progress, increased by value bettwen 0 and
     * {@link #setMax(int)}
     * @see ProgressBar#incrementProgressBy(int)
     */
    @Override
    public void setProgress(int value) {
        // Unlike the other setters, this one also requires the dialog to have started. Before
        // that, the value is only cached.
        if (mHasStarted && mProgress != null) {
            mProgress.setProgress(value);
            onProgressChanged();
        } else {
            mProgressVal = value;
        }
    }

    /**
     * Sets the secondary progress.
     *
     * @param secondaryProgress the current secondary progress, increased by
     * value bettwen 0 and {@link #setMax(int)}
     * @see ProgressBar#incrementProgressBy(int)
     */
    @Override
    public void setSecondaryProgress(int secondaryProgress) {
        if (mProgress != null) {
            mProgress.setSecondaryProgress(secondaryProgress);
            onProgressChanged();
        } else {
            // The cached value is replayed in onCreate only if it is positive.
            mSecondaryProgressVal = secondaryProgress;
        }
    }

    /**
     * @return the current progress level.
     * @see ProgressBar#getProgress()
     */
    @Override
    public int getProgress() {
        if (mProgress != null) {
            return mProgress.getProgress();
        } else {
            return mProgressVal;
        }
    }

    /**
     * @return the current secondary progress level.
     * @see ProgressBar#getSecondaryProgress()
     */
    @Override
    public int getSecondaryProgress() {
        if (mProgress != null) {
            return mProgress.getSecondaryProgress();
        } else {
            return mSecondaryProgressVal;
        }
    }

    /**
     * @return the upper limit
     * @see ProgressBar#incrementProgressBy(int)
     */
    @Override
    public int getMax() {
        if (mProgress != null) {
            return mProgress.getMax();
        } else {
            return mMax;
        }
    }

    /**
     * Sets the ProgressDialog's upper range limit
     *
     * @param max the upper range limit
     * @see ProgressBar#incrementProgressBy(int)
     */
    @Override
    public void setMax(int max) {
        if (mProgress != null) {
            mProgress.setMax(max);
            onProgressChanged();
        } else {
            mMax = max;
        }
    }

    /**
     * Increase or decreases the current progress level.
     *
     * @param diff the amount by which the current progress will be increased
     */
    @Override
    public void incrementProgressBy(int diff) {
        if (mProgress != null) {
            mProgress.incrementProgressBy(diff);
            onProgressChanged();
        } else {
            // Accumulates rather than overwrites, so every early call counts.
            mIncrementBy += diff;
        }
    }

    /**
     * Increase or decreases the current secondary progress level.
     *
     * @param diff the amount by which the current progress will be increased
     */
    @Override
    public void incrementSecondaryProgressBy(int diff) {
        if (mProgress != null) {
            mProgress.incrementSecondaryProgressBy(diff);
            onProgressChanged();
        } else {
            mIncrementSecondaryBy += diff;
        }
    }

    /**
     * Change the indeterminate mode for this progress dialog. If true, the
     * progress dialog will show an indeterminate indicator of the current
     * progress; otherwise, it will show the "current" indicator that updates
     * as per {@link #setProgress}.
     * Note that setting to false will not change the visibility of the current display; it will
     * just update the existing display with a new type of indicator.  This method must be called
     * from the UI thread.
     *
     * @param indeterminate true to enable indeterminate mode, false otherwise
     */
    @Override
    public void setIndeterminate(boolean indeterminate) {
        if (mProgress != null) {
            mProgress.setIndeterminate(indeterminate);
        } else {
            // Stored until the view exists; read back by isIndeterminate in the meantime.
            mIndeterminate = indeterminate;
        }
    }

    @Override
    public boolean isIndeterminate() {
        if (mProgress != null) {
            return mProgress.isIndeterminate();
        } else {
            return mIndeterminate;
        }
    }

    @Override
    public void setProgressDrawable(Drawable d) {
        if (mProgress != null) {
            mProgress.setProgressDrawable(d);
        } else {
            mProgressDrawable = d;
        }
    }

    @Override
    public void setIndeterminateDrawable(Drawable d) {
        if (mProgress != null) {
            mProgress.setIndeterminateDrawable(d);
        } else {
            mIndeterminateDrawable = d;
        }
    }

    /**
     * Sets the ProgressDialog's message of the custom layout. Does not contain summary messages.
     * @param message message of the custom layout.
     */
    @Override
    public void setMessage(CharSequence message) {
        // Horizontal style shows the message through the stock dialog. Other styles use the custom
        // message view.
        if (mProgress != null) {
            if (mProgressStyle == STYLE_HORIZONTAL) {
                super.setMessage(message);
            } else {
                mMessageView.setText(message);
            }
        } else {
            mMessage = message;
        }
    }

    /**
     * Change the style of the ProgressDialog, store the mProgressStyle variable.
     * You have to call it before show() for the style to be assigned to the ProgressDialog.
     *
     * @param style update the ProgressDialog's style.
     */
    @Override
    public void setProgressStyle(int style) {
        // Only stored. It affects setMessage and onProgressChanged, so it must be set before
        // show().
        mProgressStyle = style;
    }

    /**
     * Callback on the UI thread when the progress changed.
     */
    private void onProgressChanged() {
        // Only the horizontal style posts a refresh, and only once a handler has been set.
        if (mProgressStyle == STYLE_HORIZONTAL && mViewUpdateHandler != null) {
            mViewUpdateHandler.sendEmptyMessage(0);
        }
    }
}
