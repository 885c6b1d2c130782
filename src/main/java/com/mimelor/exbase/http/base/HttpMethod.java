/*
 * Runs one HTTP request on whatever thread executes it. It attaches the stored cookie for the URL,
 * lets a subclass send the request through doMethod on a connection from the delegate, saves any
 * Set-Cookie reply, then either follows a redirect by running again or reports to the delegate.
 * Any exception becomes an error response reported the same way. The last response stays readable
 * through getResponse, which is how streamed responses reach the caller.
 */
package com.mimelor.exbase.http.base;

import android.text.TextUtils;

import com.mimelor.exbase.exception.HttpConnectionException;
import com.mimelor.exbase.http.bean.HttpErrorBean;
import com.mimelor.exbase.logframe.LogFrame;
import com.mimelor.exbase.logframe.util.LogUtil;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.HashMap;


public abstract class HttpMethod implements Runnable {

    /**
     * Caller-supplied callbacks: it creates the connection for a URL, receives the final response,
     * and receives progress values forwarded by subclasses.
     */
    public interface HttpDelegate {

        HttpURLConnection getConnection(final String url);

        void finished(final HttpResponse response);

        void processData(final int current);

    }

    private HttpRequest request;
    private HttpResponse response;
    private HttpDelegate delegate;

    public HttpMethod(final HttpRequest request, final HttpDelegate delegate) {
        this.request = request;
        this.delegate = delegate;
    }

    /**
     * Must send the request on conn and return a response with code and headers set; anything
     * thrown is caught in run.
     */
    public abstract HttpResponse doMethod(final HttpURLConnection conn) throws Exception;

    @Override
    public void run() {
        try {
            if (request.isCanceled()) {
                return;
            }

            // Done before doMethod so subclasses that copy request headers onto the connection
            // send the cookie; after a redirect the recursive run looks up the cookie for the new
            // URL.
            String cookie = CookieStore.getCookie(request.getUrl());
            if (!TextUtils.isEmpty(cookie)) {
                if (request.getHeaders() == null) {
                    request.setHeaders(new HashMap<String, String>());
                }
                request.getHeaders().put("Cookie", cookie);
            }

            response = doMethod(delegate.getConnection(request.getUrl()));

            String auth = response.getHeader("Set-Cookie");
            if (!TextUtils.isEmpty(auth)) {
                CookieStore.saveCookie(request.getUrl(), auth);
            }

            if (request.isCanceled()) {
                response.releaseResource();
                LogFrame.d("HTTP", "", "取消http请求，不回调");
            } else if (response.getInputStream() != null) {
                // streamed responses are not passed to finished()
            } else if (handleRedirect()) {

                // Re-enters with the URL already replaced by the Location header and params
                // cleared by HttpRequest.redirect.
                run();
            } else {
                delegate.finished(response);
            }
        } catch (final Exception e) {
            LogFrame.e("HTTP", "", "Http请求错误：" + e.getMessage());
            finishedByException(e);
        }
    }

    /**
     * Only 301, 302 and 303 count as redirects; 200 and every other code, errors included, go to
     * finished.
     */
    protected boolean handleRedirect() {
        int responseCode = response.getResponseCode();
        if (responseCode == HttpURLConnection.HTTP_OK) {
            return false;
        }

        if (responseCode == HttpURLConnection.HTTP_MOVED_TEMP
                || responseCode == HttpURLConnection.HTTP_MOVED_PERM
                || responseCode == HttpURLConnection.HTTP_SEE_OTHER) {
            request.redirect(response.getHeader("Location"));
            return true;
        }
        return false;
    }

    protected void finishedByException(final Exception e) {
        HttpErrorBean httpError = new HttpErrorBean();
        // Appending an empty string turns a null message into the text "null" instead of a null
        // field.
        httpError.ERRORS = e.getMessage() + "";
        httpError.ERROR_DETAILS = LogUtil.getExceStackTrace(e);
        HttpResponse errorResponse = new HttpResponse();

        if (e instanceof HttpConnectionException) {
            errorResponse.setResponseCode(((HttpConnectionException) e).getmHttpErrorCode());
        } else {
            // Any failure that is not an HttpConnectionException carries no HTTP code, so it is
            // reported as 400.
            errorResponse.setResponseCode(HttpURLConnection.HTTP_BAD_REQUEST);
        }

        errorResponse.setResponseData(httpError);
        response = errorResponse;
        delegate.finished(errorResponse);
    }

    public HttpResponse getResponse() {
        return response;
    }

    public HttpRequest getRequest() {
        return request;
    }

    /**
     * Case-insensitive substring test, so "application/octet-stream; charset=binary" also matches;
     * null or empty gives false.
     */
    protected boolean isStreamType(String contentType) {
        if (!TextUtils.isEmpty(contentType)) {
            contentType = contentType.toLowerCase();
            if (contentType.contains("application/octet-stream".toLowerCase())) {
                return true;
            }
        }
        return false;
    }

    protected static InputStream getStream(final HttpURLConnection httpConn) {
        InputStream ipStream;

        try {
            // getInputStream throws for error status codes, so the error body is read instead and
            // callers can still parse the server's error payload.
            ipStream = httpConn.getInputStream();
        } catch (final IOException e) {
            ipStream = httpConn.getErrorStream();
        }
        return ipStream;
    }

    protected HttpDelegate getDelegate() {
        return delegate;
    }
}
