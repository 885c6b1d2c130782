/*
 * Entry points for running MASP requests and shaping their results. URLs are normalized to end in
 * /masp/services before each call; requests go out synchronously through HttpClient, and downloads
 * run a MaspDownFileMethod on the calling thread. getMaspHttpResponse turns each raw response into
 * a MaspHttpResponse, and when caching is on it answers 304 from the cache and saves 200 results.
 * getSuccessResponseObj then pulls out typed data only from successful wrapped responses.
 */
package com.mimelor.exbase.http.masp;

import com.mimelor.exbase.http.base.HttpClient;
import com.mimelor.exbase.http.base.HttpResponse;
import com.mimelor.exbase.http.bean.HttpErrorBean;
import com.mimelor.exbase.logframe.LogFrame;
import com.mimelor.exbase.logframe.util.LogUtil;

import java.net.HttpURLConnection;
import java.util.UUID;

public class MaspHttpUtil {

    protected static final String MESSAGE_NO_CACHE_DATA = "无法获取缓存数据";
    protected static final String MESSAGE_OFFLINE_MODE_NO_DATA = "离线模式，无法获取缓存数据";

    /**
     * @param url
     * @return
     * @Description 检查MASP地址有效性，并且处理成有效地址
     */
    public static String checkMaspUrl(String url) {
        if (url == null)
            return "";
        if (url.endsWith("/masp/services")) {
            return url;
        } else {
            if (url.endsWith("/"))
                return url + "masp/services";
            return url + "/masp/services";
        }
    }

    /**
     * @param request
     * @Description 同步调用接口
     */
    public static void doHttpRequestSyn(MaspHttpRequest request) {
        //检测url有效性
        request.setUrl(checkMaspUrl(request.getUrl()));
        HttpClient.doHttpPostRequest(request);
    }

    public static void downloadFileSync(MaspHttpRequest request) {
        //检测url有效性
        request.setUrl(checkMaspUrl(request.getUrl()));
        // A random UUID file name keeps concurrent downloads into the same folder apart.
        String filePath = request.getDownloadPath() + "/" + UUID.randomUUID();
        MaspDownFileMethod mt = new MaspDownFileMethod(filePath, request);
        // run is called directly, so the download and all listener calls happen on this thread.
        mt.run();
    }

    /**
     * @Description 离线模式处理
     * @param request
     */
    private static void handleOfflineRequest(MaspHttpRequest request) {
        //检测url有效性
        request.setUrl(checkMaspUrl(request.getUrl()));

        //如果是离线模式请求，使用缓存
        if (request.isUseCacheData()) {
            Object obj = MaspCacheUtil.getCacheObject(request);
            if (obj != null) {
                request.getListener().finished(new MaspHttpResponse(obj));
            } else {
                request.getListener().finished(getExceptionResponse(new Exception(MESSAGE_OFFLINE_MODE_NO_DATA)));
            }

        } else {
            request.getListener().finished(getExceptionResponse(new Exception(MESSAGE_OFFLINE_MODE_NO_DATA)));
        }
    }

    /**
     * @Description 将响应包装为MaspHttpResponse，并处理缓存
     * @param request
     * @param response
     * @return
     */
    public static MaspHttpResponse getMaspHttpResponse(MaspHttpRequest request, HttpResponse response) {
        //检测url有效性
        request.setUrl(checkMaspUrl(request.getUrl()));

        MaspHttpResponse mhr;
        //如果已经是缓存数据，直接使用
        if (response instanceof MaspHttpResponse) {
            LogFrame.d("HTTP_MASP", "", "离线模式下使用了缓存数据:" + request.toString());
            // A MaspHttpResponse passes through unchanged, so this branch also skips any cache
            // saving.
            mhr = (MaspHttpResponse) response;
        } else {
            //在线请求模式
            //使用缓存
            if (request.isUseCacheData()) {
                // A 304 carries no body, so the data must come from the cache; the wrapped result
                // keeps code 304 but has state SECCESS.
                if (response.getResponseCode() == HttpURLConnection.HTTP_NOT_MODIFIED) {
                    Object obj = MaspCacheUtil.getCacheObject(request);
                    if (obj != null) {
                        LogFrame.d("HTTP_MASP", "", "返回304，使用缓存:" + request.toString());
                        mhr = new MaspHttpResponse(obj);
                        mhr.setResponseCode(HttpURLConnection.HTTP_NOT_MODIFIED);
                    } else {
                        LogFrame.e("HTTP_MASP", "", "返回304，但没找到缓存:" + request.toString());
                        // The error response has code 400, so the copy constructor marks it FAIL.
                        mhr = new MaspHttpResponse(getExceptionResponse(new Exception(MESSAGE_NO_CACHE_DATA)));

                        //304但缓存文件不存在时，清除缓存记录
                        MaspCacheUtil.clearCache(request.getmContext(), request);
                    }
                } else {
                    // Only 200 is cached; any other code is wrapped as it is and gets state FAIL.
                    if (response.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        //保存缓存
                        MaspCacheUtil.saveCache(request.getmContext(), request, response);
                    }
                    mhr = new MaspHttpResponse(response);
                }

            }
            //没有开启缓存
            else {
                LogFrame.d("HTTP_MASP", "", "未使用缓存，正常finished:" + request.toString());
                mhr = new MaspHttpResponse(response);
            }
        }
        return mhr;
    }

    /**
     * @Description http请求异常
     * @param e
     * @return
     */
    private static HttpResponse getExceptionResponse(Exception e) {
        // Same shape as the failure in MaspFileMethod: code 400 and an HttpErrorBean with the
        // message and stack trace.
        HttpErrorBean error = new HttpErrorBean();
        error.ERRORS = e.getMessage() + "";
        error.ERROR_DETAILS = LogUtil.getExceStackTrace(e);
        HttpResponse response = new HttpResponse();
        response.setResponseCode(HttpURLConnection.HTTP_BAD_REQUEST);
        response.setResponseData(error);
        return response;
    }

    /**
     * @Description 获得请求成功对象
     * @param response
     * @param respData
     * @return
     */
    public static Object getSuccessResponseObj(HttpResponse response, Class<? extends Object> respData) {
        // Returns null for a plain HttpResponse, a failed state or null data; data of another type
        // makes Class.cast throw ClassCastException.
        if (response instanceof MaspHttpResponse) {
            MaspHttpResponse mhr = (MaspHttpResponse) response;
            if (mhr.getState() == MaspHttpResponse.SECCESS) {
                Object obj = respData.cast(mhr.getResponseData());
                if (obj != null) {
                    return obj;
                }
            }

        }
        return null;
    }
}
