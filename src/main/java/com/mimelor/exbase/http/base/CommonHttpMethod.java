/*
 * Runs one HTTP request on a supplied connection and turns the reply into an HttpResponse.
 * doMethod sets timeouts, method and headers, and for POST writes the form body built by getQuery.
 * On 200 or 206 it either hands the open stream to the response, for file downloads and stream
 * content types, or reads the body as a String or as a Gson bean. Other statuses raise
 * HttpConnectionException with the error body. The connection is disconnected in every case except
 * the stream hand-off, where the response keeps it.
 */
package com.mimelor.exbase.http.base;

import android.text.TextUtils;

import com.mimelor.exbase.exception.HttpConnectionException;
import com.mimelor.exbase.logframe.LogFrame;
import com.mimelor.exbase.utils.IOUtil;
import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;

import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.util.Map;

/**
 * 普通的HTTP请求
 */
public class CommonHttpMethod extends HttpMethod {

    public CommonHttpMethod(HttpRequest request, HttpDelegate httpDelegate) {
        super(request, httpDelegate);
    }

    @Override
    public HttpResponse doMethod(HttpURLConnection conn) throws Exception {
        HttpResponse response = new HttpResponse();
        boolean isHandOver = false;
        try {
            conn.setConnectTimeout(HttpConstant.CONNECT_TIME_OUT);
            conn.setReadTimeout(HttpConstant.READ_TIME_OUT);
            // Asking for identity encoding keeps the body uncompressed, so the bytes read match
            // the file bytes and the Content-Length.
            conn.setRequestProperty("Accept-Encoding", "identity");
            conn.setRequestMethod(getRequest().getMethod());
            conn.setDoInput(true);
            if (getRequest().getMethod().equals("POST")) {
                conn.setDoOutput(true);
            }
            conn.setUseCaches(false);

            // Caller headers such as Range are applied before Connection, so a Connection header
            // from the caller is overwritten with close.
            if (getRequest().getHeaders() != null) {
                for (Map.Entry<String, String> entry : getRequest().getHeaders().entrySet()) {
                    conn.setRequestProperty(entry.getKey(), entry.getValue());
                }
            }
            conn.setRequestProperty("Connection", "close");
            if (getRequest().getMethod().equals("POST")) {
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=" + HttpConstant.ENCODING_TYPE);
                String query = getQuery();
                // Fixed-length mode needs the exact byte count. getBytes uses the platform
                // charset, and URL-encoded text is ASCII only, so the count matches what the
                // writer sends.
                conn.setFixedLengthStreamingMode(query.getBytes().length);
                PrintWriter pw = new PrintWriter(conn.getOutputStream());
                pw.print(query);
                // Closing the writer flushes the body before getResponseCode sends the request and
                // waits for the reply.
                pw.close();
            }
            int responeCode = conn.getResponseCode();
            response.setResponseCode(responeCode);
            response.setHeaders(conn.getHeaderFields());

            // 如果正常返回（206为Range请求返回的文件片段），则读取输入流
            if (responeCode == HttpURLConnection.HTTP_OK || responeCode == HttpURLConnection.HTTP_PARTIAL) {
                if (getRequest().isFileDownload() || isStreamType(response
                        .getHeader("Content-Type"))) // 文件或流处理
                {
                    try {
                        String rawFileName = conn
                                .getHeaderField("Content-Disposition");
                        if (rawFileName != null && rawFileName.indexOf("=") != -1) {
                            // Takes the text after the first '=': "attachment; filename=a.zip"
                            // gives "a.zip". Quotes around the name are kept.
                            String fileName = rawFileName.split("=")[1];
                            if (!TextUtils.isEmpty(fileName)) {
                                response.setRawFileName(fileName);
                            }
                        }
                        response.setInputStream(getStream(conn));
                        response.setConn(conn);
                        // Marks the connection as owned by the response, so the finally block
                        // leaves it open while the caller still reads the stream.
                        isHandOver = true;
                    } catch (Exception e) {
                        throw e;
                    }
                } else {
                    Class<?> dataBeanClass = getRequest().getResponseDataBeanClass();
                    // String beans receive the raw body text. Any other class is parsed as JSON,
                    // so a body that does not fit the class makes Gson throw.
                    if (dataBeanClass == String.class) {
                        response.setResponseData(IOUtil.inputStreamToString(getStream(conn), HttpConstant.ENCODING_TYPE));
                    } else {
                        Gson gson = new Gson();
                        Object result = gson.fromJson(new JsonReader(new InputStreamReader(getStream(conn), HttpConstant.ENCODING_TYPE)), dataBeanClass);
                        response.setResponseData(result);
                        // 打印log
                        if (LogFrame.debugFlag) {
                            LogFrame.d("HTTP", "", "接口返回信息为：" + new Gson().toJson(result));
                        }
                    }
                }
            } else {
                // 错误信息处理
                String errorInfo = IOUtil.inputStreamToString(getStream(conn), HttpConstant.ENCODING_TYPE);
                // Non-success replies reach the caller as an exception carrying the status and
                // body text, not as a response.
                throw new HttpConnectionException(responeCode, errorInfo);
            }
        } finally {
            if (!isHandOver) {
                conn.disconnect();
            }
        }
        return response;
    }

    /**
     * 将参数拼写成key=value&key2=value2的形式
     *
     * @return
     * @throws UnsupportedEncodingException
     */
    private String getQuery() throws UnsupportedEncodingException {
        StringBuilder query = new StringBuilder();
        // No params gives an empty body, which still satisfies fixed-length mode with a length of
        // zero.
        if (getRequest().getParams() == null) {
            return query.toString();
        }
        boolean isFirst = true;
        // Example: a key "a" with value "x y" becomes "a=x+y". Pairs follow the map's iteration
        // order.
        for (Map.Entry<String, String> entry : getRequest().getParams().entrySet()) {
            if (isFirst) {
                isFirst = false;
            } else {
                query.append("&");
            }
            query.append(URLEncoder.encode(entry.getKey(), HttpConstant.ENCODING_TYPE));
            query.append("=");
            query.append(URLEncoder.encode(entry.getValue(), HttpConstant.ENCODING_TYPE));
        }
        // 打印log
        if (LogFrame.debugFlag) {
            // The debug copy is unencoded and puts a newline after each value, so it is for
            // reading in logs and differs from the bytes sent.
            StringBuilder urlWithoutEncode = new StringBuilder();
            isFirst = true;
            for (Map.Entry<String, String> entry : getRequest().getParams().entrySet()) {
                if (isFirst) {
                    isFirst = false;
                } else {
                    urlWithoutEncode.append("&");
                }
                urlWithoutEncode.append(entry.getKey());
                urlWithoutEncode.append("=");
                urlWithoutEncode.append(entry.getValue() + "\n");
            }
            LogFrame.d("HTTP", "", "发送http请求：" + urlWithoutEncode);
        }
        return query.toString();
    }
}
