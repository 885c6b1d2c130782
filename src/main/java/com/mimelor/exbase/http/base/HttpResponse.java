/*
 * Holds the result of one HTTP exchange: the status code, the response headers and a payload
 * object, plus, for downloads, the input stream and connection that are still open. getHeader
 * finds a header without regard to case and returns its first value. releaseResource closes the
 * stream, disconnects the connection and clears both fields, so calling it again does nothing.
 * Anyone who stores a stream or connection here has to call releaseResource, because nothing else
 * in the class closes them.
 */
package com.mimelor.exbase.http.base;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.List;
import java.util.Map;

/**
 * @Description http响应结果：状态码、数据、响应头，以及文件下载时未读完的流和连接
 */
public class HttpResponse {
    private int responseCode;
    /*Long、String、HttpErrorBean或解析后的bean*/
    private Object responseData;
    private Map<String, List<String>> headers;
    private InputStream inputStream;
    private HttpURLConnection conn;
    private String rawFileName;

    public int getResponseCode() {
        return responseCode;
    }

    public void setResponseCode(int responseCode) {
        this.responseCode = responseCode;
    }

    public Object getResponseData() {
        return responseData;
    }

    public void setResponseData(Object responseData) {
        this.responseData = responseData;
    }

    public Map<String, List<String>> getHeaders() {
        return headers;
    }

    public void setHeaders(Map<String, List<String>> headers) {
        this.headers = headers;
    }

    public InputStream getInputStream() {
        return inputStream;
    }

    public void setInputStream(InputStream inputStream) {
        this.inputStream = inputStream;
    }

    public HttpURLConnection getConn() {
        return conn;
    }

    public void setConn(HttpURLConnection conn) {
        this.conn = conn;
    }

    public void setRawFileName(String rawFileName) {
        this.rawFileName = rawFileName;
    }

    /**
     * @return 响应头的第一个值，没有时为null（头名不区分大小写）
     */
    public String getHeader(String name) {
        if (headers == null) {
            return null;
        }
        for (Map.Entry<String, List<String>> entry : headers.entrySet()) {
            // Entries whose value list is null or empty are skipped, so a later key that differs
            // only in case can still supply the value. A null key never matches, because
            // equalsIgnoreCase(null) is false. A null name throws NullPointerException.
            if (name.equalsIgnoreCase(entry.getKey()) && entry.getValue() != null && !entry.getValue().isEmpty()) {
                return entry.getValue().get(0);
            }
        }
        return null;
    }

    /**
     * 关闭流并断开连接
     */
    public void releaseResource() {
        try {
            if (inputStream != null) {
                inputStream.close();
            }
        } catch (Exception e) {
            // A failure to close is only printed, so the disconnect below still runs.
            e.printStackTrace();
        }
        // The field is cleared even when close threw, so a later call does not try the same stream
        // again.
        inputStream = null;
        if (conn != null) {
            conn.disconnect();
            conn = null;
        }
    }
}
