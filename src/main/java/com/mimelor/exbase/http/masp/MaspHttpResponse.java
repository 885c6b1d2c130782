/*
 * Response type handed to MASP listeners, adding a success or failure state and a flag for data
 * read from the cache.
 */
package com.mimelor.exbase.http.masp;

import com.mimelor.exbase.http.base.HttpResponse;
import com.mimelor.exbase.http.bean.HttpErrorBean;

import java.net.HttpURLConnection;

/**
 * @Description 封装的http响应类
 */
public class MaspHttpResponse extends HttpResponse {
    /**
     * Values of state; every constructor sets one.
     */
    public static final int SECCESS = 0;
    public static final int FAIL = 1;
    
    /*响应调用状态*/
    private int state;
    /*缓存数据标识*/
    private boolean isCacheData = false;

    /**
     * @param code 状态码
     * @param bean 错误bean
     * @Description 失败
     */
    public MaspHttpResponse(int code, HttpErrorBean bean) {
        super.setResponseCode(code);
        super.setResponseData(bean);
        setState(FAIL);
    }

    /**
     * Copies the code, stream, data, connection and headers; only HTTP 200 counts as success, so
     * for example 304 or 400 gives FAIL.
     */
    public MaspHttpResponse(HttpResponse response) {
        setResponseCode(response.getResponseCode());
        setInputStream(response.getInputStream());
        setResponseData(response.getResponseData());
        setConn(response.getConn());
        setHeaders(response.getHeaders());
        if (response.getResponseCode() == HttpURLConnection.HTTP_OK) {
            setState(SECCESS);
        } else {
            setState(FAIL);
        }
    }

    /**
     * @param data 访问的实体类
     * @Description 封装的访问数据
     */
    public MaspHttpResponse(Object data) {
        // Used for cached data: the response is marked as a success and as cached, with no
        // response code set here unless a caller sets one, as MaspHttpUtil does for 304.
        setResponseData(data);
        setState(SECCESS);
        setCacheData(true);
    }

    public int getState() {
        return state;
    }

    private void setState(int state) {
        this.state = state;
    }

    private void setCacheData(boolean isCacheData) {
        this.isCacheData = isCacheData;
    }

    public boolean isCacheData() {
        return isCacheData;
    }


}
