/*
 * Entry point for requests. doHttpPostRequest picks HttpPostFile when the request carries files
 * and CommonHttpMethod otherwise. It gives the method a delegate that opens connections through a
 * lazily created shared factory and forwards callbacks to the request's listener, then runs the
 * method and returns its response.
 */
package com.mimelor.exbase.http.base;

import java.net.HttpURLConnection;

/**
 * HTTP访问的主流程类
 *
 */
public class HttpClient {

    /**
     * HTTP连接工程模式
     */
    private static IHttpConnectionFactory connFactory = null;

    private static IHttpConnectionFactory getConnectionFactory() {
        // The class lock means that, even when threads race, only one factory is created; later
        // calls return that same factory.
        synchronized (HttpClient.class) {
            if (connFactory == null) {
                connFactory = new DefaultHttpConnectionFactory();
            }
        }
        return connFactory;
    }

    /**
     * 对HTTP流的操作
     */
    public interface StreamOperationListener {
        /**
         * Receives the size of the chunk just moved, not a running total.
         */
        void writeBytes(int count);
    }

    /**
     * HTTP请求，网络操作入口
     * @param request
     * @return
     */
    public static HttpResponse doHttpPostRequest(HttpRequest request) {
        // A null file list and an empty one both take the plain request path.
        if (request.getFiles() != null && request.getFiles().size() > 0) {
            return doHttpPostFile(request).getResponse();
        } else {
            return doHttpPost(request).getResponse();
        }
    }

    /**
     * 处理post请求
     * @param request
     * @return
     */
    private static HttpMethod doHttpPost(HttpRequest request) {

        HttpMethod.HttpDelegate delegate = getDelegate(request.getListener());

        HttpMethod httpPost = new CommonHttpMethod(request, delegate);

        httpPost.run();

        return httpPost;
    }

    /**
     * 处理post --文件请求
     * @param request
     * @return
     */
    private static HttpMethod doHttpPostFile(HttpRequest request) {

        HttpMethod.HttpDelegate delegate = getDelegate(request.getListener());

        HttpPostFile httpPost = new HttpPostFile(request, delegate);

        httpPost.run();

        return httpPost;
    }

    /**
     * 不同请求，共同的回调处理
     * @param listener
     * @return
     */
    private static HttpMethod.HttpDelegate getDelegate(final HttpRequest.DoRequestListener listener) {

        return new HttpMethod.HttpDelegate() {
            public HttpURLConnection getConnection(String url) {
                return HttpClient.createConnection(url);
            }

            public void processData(int count) {
                // A null listener is allowed, and its callbacks are then dropped.
                if (listener != null) {
                    listener.processData(count);
                }
            }

            public void finished(HttpResponse response) {
                if (listener != null) {
                    listener.finished(response);
                }
            }
        };
    }


    /**
     * 创建链接
     *
     * @param url
     * @return
     */
    private static HttpURLConnection createConnection(String url) {
        try {
            return getConnectionFactory().createConnection(url);
        } catch (Exception e) {
            // Any exception from the factory yields a null connection instead of propagating.
            return null;
        }
    }
}
