/*
 * Holds one request: URL, form parameters, headers, upload files, the bean class the reply is
 * parsed into, and a cancel flag that HttpMethod checks before and after the call. The HTTP verb
 * is derived from the contents unless set explicitly, and a redirect rewrites the URL in place.
 */
package com.mimelor.exbase.http.base;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.List;


public class HttpRequest {
    private String url;
    private HashMap<String, String> params;
    private HashMap<String, String> headers;
    /**
     * Volatile so a cancel from another thread is seen by the worker running the request.
     */
    private volatile boolean canceled = false;
    private List<FormFile> files;
    private DoRequestListener listener;
    private String method = null;
    /**
     * String keeps the reply body as text; other classes are filled by Gson in HttpPostFile.
     */
    private Class<? extends Object> responseDataBeanClass = String.class;
    private boolean fileDownload = false;

    public HttpRequest(String urlStr, HashMap<String, String> params) {
        url = urlStr;
        this.params = params;
    }

    public HttpRequest(String urlStr, HashMap<String, String> params, Class<? extends Object> responseDataBean) {
        url = urlStr;
        this.params = params;
        this.responseDataBeanClass = responseDataBean;
    }

    public void setIsFileDownload(boolean isFileDownload) {
        fileDownload = isFileDownload;
    }

    public boolean isFileDownload() {
        return fileDownload;
    }

    public void setMethod(String methodStr) {
        this.method = methodStr;
    }

    /**
     * An explicit method always wins; otherwise any file or any parameter gives POST, e.g. one
     * param and no files is POST, while null or empty maps give GET.
     */
    public String getMethod() {
        if (TextUtils.isEmpty(method)) {
            if (files != null && files.size() > 0) {
                return "POST";
            } else if (params != null && params.size() > 0) {
                return "POST";
            } else {
                return "GET";
            }
        }
        return method;
    }

    /**
     * Dropping params means a redirected request with no files and no explicit method becomes a
     * GET.
     */
    public void redirect(final String url) {
        this.url = url;
        this.params = null;
    }

    public void setListener(DoRequestListener listener) {
        this.listener = listener;
    }

    public Class<? extends Object> getResponseDataBeanClass() {
        if (responseDataBeanClass == null) {
            return String.class;
        } else {
            return responseDataBeanClass;
        }
    }

    protected void setParams(HashMap<String, String> params) {
        this.params = params;
    }

    public String getUrl() {
        return url;
    }

    public HashMap<String, String> getParams() {
        return params;
    }

    public HashMap<String, String> getHeaders() {
        return headers;
    }

    public void setHeaders(HashMap<String, String> headers) {
        this.headers = headers;
    }

    public List<FormFile> getFiles() {
        return files;
    }

    public void setFiles(List<FormFile> files) {
        this.files = files;
    }

    public DoRequestListener getListener() {
        return listener;
    }

    /**
     * Every callback defaults to doing nothing, so subclasses override only what they need.
     */
    public abstract static class DoRequestListener {

        public void reportProgress(float progress) {
        }

        public void finished(HttpResponse response) {
        }

        public void processData(int current) {
        }
    }

    public void cancel() {
        canceled = true;
    }

    public boolean isCanceled() {
        return canceled;
    }

    public void setUrl(String urlStr) {
        this.url = urlStr;
    }
}
