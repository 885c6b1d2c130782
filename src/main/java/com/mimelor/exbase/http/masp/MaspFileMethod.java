/*
 * Base for file requests run as a Runnable: subclasses put their work in doAction, and any
 * exception it throws is turned into an error response for the request's listener.
 */
package com.mimelor.exbase.http.masp;

import com.mimelor.exbase.http.base.HttpResponse;
import com.mimelor.exbase.http.bean.HttpErrorBean;
import com.mimelor.exbase.logframe.util.LogUtil;

import java.net.HttpURLConnection;

/**
 * @Description http文件类请求抽象方法
 */
public abstract class MaspFileMethod implements Runnable {

    private MaspHttpRequest request;

    public MaspFileMethod(MaspHttpRequest request) {
        this.request = request;
    }

    @Override
    public void run() {
        try {
            doAction();
        } catch (Exception e) {
            finishedByException(e);
        }
    }

    /**
     * @Description 异常完成
     * @param e
     */
    protected void finishedByException(Exception e) {
        // The failure is reported as HTTP 400 carrying an HttpErrorBean with the message, or the
        // text null when there is none, and the stack trace.
        HttpErrorBean error = new HttpErrorBean();
        error.ERRORS = e.getMessage() + "";
        error.ERROR_DETAILS = LogUtil.getExceStackTrace(e);
        HttpResponse response = new HttpResponse();
        response.setResponseCode(HttpURLConnection.HTTP_BAD_REQUEST);
        response.setResponseData(error);
        // With no request or no listener, the failure is dropped.
        if (request != null && request.getListener() != null)
            request.getListener().finished(response);
    }

    /**
     * @Description 执行动作
     * @throws Exception
     */
    protected abstract void doAction() throws Exception;

    /**
     * @Description 获得请求
     * @return
     */
    protected MaspHttpRequest getRequest() {
        return request;
    }

}
