package com.mimelor.exbase.threadhelper;

/**
 * @Description : 反馈接口
 *
 */
public interface Feedback {
    /**
     * 
     * 功能描述: Feedback
     *
     * @param obj 反馈给主线程的对象
     */
    void feedback(Object obj);
}
