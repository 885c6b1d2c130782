/*
 * Creates the connection for a URL, throwing any failure to the caller.
 */
package com.mimelor.exbase.http.base;

import java.net.HttpURLConnection;

public interface IHttpConnectionFactory {
    public HttpURLConnection createConnection(final String url)
            throws Exception;
}
