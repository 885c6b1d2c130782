/*
 * Sends the request as a multipart/form-data POST: request headers are copied onto the connection,
 * each text parameter and then each file is streamed as its own part under one boundary, and the
 * body is closed. File upload progress goes to the delegate's processData. An octet-stream reply
 * is returned as an open stream with the connection left open; any other reply is read as a UTF-8
 * string or parsed by Gson into the request's bean class, and the connection is closed.
 */
package com.mimelor.exbase.http.base;

import com.mimelor.exbase.logframe.LogFrame;
import com.mimelor.exbase.utils.IOUtil;
import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;

import java.io.DataOutputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HttpPostFile extends HttpMethod {

    public HttpPostFile(HttpRequest request, HttpDelegate delegate) {
        super(request, delegate);
        // The file list is captured once here, so files set on the request after construction are
        // not uploaded.
        files = request.getFiles();
    }

    private List<FormFile> files;
    private final static String HttpTag = "HTTP";

    @Override
    public HttpResponse doMethod(HttpURLConnection conn) throws Exception {

        final String boundary = "---------7d4a6d158c9";

        HttpResponse response = new HttpResponse();
        boolean useInputStream = false;
        try {
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setDoInput(true);

            HashMap<String, String> headParams = getRequest().getHeaders();
            if (headParams != null) {
                for (Map.Entry<String, String> entry : headParams.entrySet()) {
                    conn.setRequestProperty(entry.getKey(), entry.getValue());
                }
            }
            // Set after the copied headers, so these override any Charset or Content-Type header
            // the request carried.
            conn.setRequestProperty("Charset", "UTF-8");
            conn.setRequestProperty("Content-Type", "multipart/form-data" + ";boundary=" + boundary);
            // Chunked mode with the default chunk size sends the body as it is written, so files
            // need not be buffered to compute a Content-Length.
            conn.setChunkedStreamingMode(0);

            final StringBuilder sb = new StringBuilder();
            DataOutputStream outStream = new DataOutputStream(conn.getOutputStream());

            if (getRequest().getParams() != null) {
                for (final Map.Entry<String, String> entry : getRequest().getParams().entrySet()) {
                    // Each parameter is one part, e.g. key a with value 1 gives --boundary, CRLF,
                    // the Content-Disposition line naming a, a blank line, then 1 and CRLF.
                    sb.append("--");
                    sb.append(boundary);
                    sb.append("\r\n");
                    sb.append("Content-Disposition: form-data; name=\"" + entry.getKey() + "\"\r\n\r\n");
                    sb.append(entry.getValue());
                    sb.append("\r\n");
                }

                byte[] data = sb.toString().getBytes("UTF-8");
                outStream.write(data);
            }

            // The logged text holds only the parameter parts, since sb is cleared before each file
            // header.
            LogFrame.d(HttpTag, "", "发送http文件上传请求：" + sb.toString());
            // Reports 0 before any file bytes go out; later values are whatever FormFile.writeTo
            // passes to the listener.
            updateProgress(0);
            final HttpClient.StreamOperationListener listener = new HttpClient.StreamOperationListener() {
                @Override
                public void writeBytes(final int bytes) {
                    updateProgress(bytes);
                }
            };

            if (files != null && files.size() > 0) {
                for (int i = 0, file_len = files.size(); i < file_len; i++) {
                    final FormFile file = files.get(i);
                    sb.delete(0, sb.length());
                    sb.append("--");
                    sb.append(boundary);
                    sb.append("\r\n");
                    sb.append("Content-Disposition: form-data;" + "name=\""
                            + file.getFormName() + "\";" + "filename=\"" + file.getFileName() + "\"\r\n");
                    sb.append("Content-Type: application/octet-stream\r\n\r\n");
                    byte[] data = sb.toString().getBytes("UTF-8");
                    outStream.write(data);
                    file.writeTo(outStream, listener);
                    // This CRLF ends the file part before the next boundary line.
                    outStream.write("\r\n".getBytes());
                }

            }

            // The closing delimiter is the boundary followed by two dashes; it is written even
            // when there are no parts.
            String s = "--" + boundary + "--\r\n";
            byte[] end_data = s.getBytes();
            outStream.write(end_data);
            outStream.flush();


            response.setResponseCode(conn.getResponseCode());
            response.setHeaders(conn.getHeaderFields());

            if (isStreamType(response.getHeader("Content-Type"))) {
                useInputStream = true;
                // The connection is stored on the response and not disconnected, so whoever reads
                // the stream must release it.
                response.setInputStream(getStream(conn));
                response.setConn(conn);
                return response;
            }
            Class responseClass = getRequest().getResponseDataBeanClass();
            if (responseClass == String.class) {
                response.setResponseData(IOUtil.inputStreamToString(getStream(conn), "UTF-8"));
            } else {
                Gson mGson = new Gson();
                response.setResponseData(mGson.fromJson(new JsonReader(new InputStreamReader(getStream(conn), "UTF-8")), responseClass));
            }
            return response;
        } finally {
            // Runs on every exit, including exceptions, which then propagate to HttpMethod.run.
            if (!useInputStream) {
                conn.disconnect();
            }
        }
    }

    private void updateProgress(int bytes) {
        getDelegate().processData(bytes);
    }
}
