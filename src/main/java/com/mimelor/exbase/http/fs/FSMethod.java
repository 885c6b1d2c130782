/*
 * Base class for file-server tasks, run as a Runnable on a thread pool. The server URL, account
 * and token are static and shared by every task, and so is the login state. run logs in only if no
 * login has succeeded yet, then calls the subclass's doAction. Any exception, or a failed login,
 * becomes a 400 response carrying an HttpErrorBean sent to the task's listener. getFileInfo and
 * the subclasses re-login when the server answers 403.
 */
package com.mimelor.exbase.http.fs;

import com.mimelor.exbase.http.base.HttpClient;
import com.mimelor.exbase.http.base.HttpRequest;
import com.mimelor.exbase.http.base.HttpResponse;
import com.mimelor.exbase.http.bean.FSResultBean;
import com.mimelor.exbase.http.bean.HttpErrorBean;
import com.mimelor.exbase.logframe.util.LogUtil;

import java.net.HttpURLConnection;
import java.util.HashMap;

public abstract class FSMethod implements Runnable {

    public static final int SECTION_SIZE_FOR_UPLOAD = 1024 * 512;
    public static final int SECTION_SIZE_FOR_DOWNLOAD = 1024 * 512;
    /**
     * setServer must be called before tasks run, because every request reads these fields.
     */
    static String mServerUrl = "";
    static String mAcount = "";
    static String mToken = "";
    /**
     * 0 means not logged in. A failed login resets it to 0, so the next run tries again.
     */
    private static long lastLoginTime = 0;
    private FSListener listener;
    private Exception lastError;
    private String fileId;

    public FSMethod(FSListener listener) {
        this.listener = listener;
    }

    /**
     * 文件服务器的地址，及登录用的账号和令牌，由上层从应用的设置中传入
     */
    public static void setServer(String serverUrl, String acount, String token) {
        mServerUrl = serverUrl;
        mAcount = acount;
        mToken = token;
    }

    public void setFileId(String fileId) {
        this.fileId = fileId;
    }

    @Override
    public void run() {
        try {
            if (isNeverLogin()) {
                if (!login(this)) {
                    finishedByException(new Exception("文件服务器登录失败"));
                    return;
                }
            }
            doAction();
        } catch (Exception e) {
            finishedByException(e);
        }
    }

    protected abstract void doAction() throws Exception;

    protected FSListener getListener() {
        return listener;
    }

    /**
     * The message goes into ERRORS, prefixed with an empty string so that a null message becomes
     * the text null, and the stack trace goes into ERROR_DETAILS.
     */
    protected void finishedByException(Exception exception) {
        lastError = exception;
        HttpErrorBean httpErrorBean = new HttpErrorBean();
        httpErrorBean.ERRORS = "" + exception.getMessage();
        httpErrorBean.ERROR_DETAILS = LogUtil.getExceStackTrace(exception);
        HttpResponse res = new HttpResponse();
        res.setResponseCode(HttpURLConnection.HTTP_BAD_REQUEST);
        res.setResponseData(httpErrorBean);
        listener.finished(res);
    }

    private static synchronized boolean isNeverLogin() {
        return lastLoginTime == 0;
    }

    /**
     * 登录文件服务器。调用时要么从未登录过，要么服务器刚以 403 说明登录已失效，所以每次都向服务器登录
     */
    protected static synchronized boolean login(FSMethod fsMethod) {
        // Class-level synchronization makes concurrent tasks log in one at a time.
        HashMap<String, String> parms = new HashMap<String, String>();
        parms.put("account", mAcount);
        parms.put("token", mToken);
        HttpRequest loginRequest = new HttpRequest(mServerUrl, parms);
        HttpResponse res = HttpClient.doHttpPostRequest(loginRequest);
        if (isRequestSuccess(res)) {
            lastLoginTime = System.currentTimeMillis();
            return true;
        } else {
            lastLoginTime = 0;
            fsMethod.setLastErrorByResponse(res);
            return false;
        }
    }

    /**
     * Only 200 counts; a null response counts as failure.
     */
    protected static boolean isRequestSuccess(HttpResponse res) {
        if (res != null) {
            if (HttpURLConnection.HTTP_OK == res.getResponseCode()) {
                return true;
            }
        }

        return false;
    }

    protected void setLastErrorByResponse(HttpResponse res) {
        String error = "";
        // The error text comes from a String body or from an HttpErrorBean's ERRORS and
        // ERROR_DETAILS. Any other body leaves only the prefix.
        if (res.getResponseData() != null) {
            if (res.getResponseData() instanceof String) {
                error = res.getResponseData().toString();
            } else if (res.getResponseData() instanceof HttpErrorBean) {
                error = ((HttpErrorBean) res.getResponseData()).ERRORS + ":" + ((HttpErrorBean) res.getResponseData())
                        .ERROR_DETAILS;
            }
        }
        setLastError(new Exception("Login failed:" + error));
    }

    protected void setLastError(Exception e) {
        lastError = e;
    }

    protected static FSResultBean getFileInfo(String fileId, FSMethod fsMethod, boolean needReLogin) throws Exception {
        HashMap<String, String> parms = new HashMap<String, String>();
        parms.put("fileId", fileId);
        String url = mServerUrl;
        HttpRequest infoRequest = new HttpRequest(url, parms, FSResultBean.class);
        HttpResponse res = HttpClient.doHttpPostRequest(infoRequest);
        if (isRequestSuccess(res)) {
            return (FSResultBean) res.getResponseData();
        } else if (HttpURLConnection.HTTP_FORBIDDEN == res.getResponseCode()) {
            // The recursive call passes false, so a second 403 after re-login throws instead of
            // looping.
            if (needReLogin && login(fsMethod)) {
                return getFileInfo(fileId, fsMethod, false);
            } else {
                throw new Exception("文件服务器返回失败：" + HttpURLConnection.HTTP_FORBIDDEN);
            }
        } else {
            // For other failures, the error is recorded on the task and null is returned; callers
            // treat null as the file not existing.
            fsMethod.setLastErrorByResponse(res);
            res.releaseResource();
        }

        return null;
    }

    protected String getFileId() {
        return fileId;
    }

    protected Exception getLastError() {
        return lastError;
    }

}
