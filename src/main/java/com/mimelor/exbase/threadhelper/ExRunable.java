/*
 * Runs execute() on whichever thread calls run(), usually a worker, and then posts the result to
 * the main looper so that the Feedback callback runs on the UI thread. Every instance shares one
 * static handler. When no Feedback is given, the result is dropped.
 */
package com.mimelor.exbase.threadhelper;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * <p>Title: ExRunable</p>
 * <p>Description: 在后台线程执行耗时操作，并将结果回调到UI线程</p>
 *
 */
public abstract class ExRunable implements Runnable {
    private static final int FEEDBACK = 1;
    
    private Feedback mFeedback;
    
    /**
     * Bound to the main looper when the class loads, so handleMessage runs on the UI thread no
     * matter which thread posted the message.
     */
    private static Handler mMainHandler = new MyHandler(
            Looper.getMainLooper());
    
    public ExRunable(Feedback feedback) {
        mFeedback = feedback;
    }
    
    @Override
    public void run() {
        // The result may be null and is passed along as it is.
        Object obj = execute();
        if (mFeedback != null) {
            mMainHandler.sendMessage(mMainHandler.obtainMessage(FEEDBACK,
                    new FeedbackBean(mFeedback, obj)));
        }
    }
    
    public abstract Object execute();
    
    /**
     * Pairs the callback with its result so that one shared handler can serve every instance.
     */
    private class FeedbackBean {
        public Feedback mFeedback;
        
        public Object mObj;
        
        public FeedbackBean(Feedback feedback, Object obj) {
            mFeedback = feedback;
            mObj = obj;
        }
    }
    
    private static class MyHandler extends Handler {
        
        public MyHandler(Looper looper) {
            super(looper);
        }
        
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case FEEDBACK:
                    FeedbackBean feedackBean = (FeedbackBean) msg.obj;
                    if (feedackBean.mFeedback != null) {
                        feedackBean.mFeedback.feedback(feedackBean.mObj);
                    }
                    break;
            }
        }
    }
}
