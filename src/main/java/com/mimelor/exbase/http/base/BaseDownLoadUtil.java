/*
 * Downloads an HTTP response body into a local file. downFile chains two steps:
 * getDownFileResponse sends a request marked as a file download, with an optional Range header,
 * and downloadFileFromStream copies the returned stream to disk through writeFile, reporting each
 * chunk to the caller's listener. Callers that need the connection before writing, for example to
 * read its content length, can call the two steps separately. On success the response's data is
 * replaced by the number of bytes written.
 */
package com.mimelor.exbase.http.base;

import com.mimelor.exbase.logframe.LogFrame;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.HashMap;

public class BaseDownLoadUtil {
    private static final String HttpTag = "HTTP";

    /**
     * 下载文件
     */
    public static HttpResponse downFile(String url, HashMap<String, String> params, String filePathAndName, Boolean isAppend, final HttpRequest.DoRequestListener listener, FileRange fileRange) throws Exception {

        HttpResponse response = getDownFileResponse(url, params, fileRange);

        response = downloadFileFromStream(response, filePathAndName, isAppend, listener);

        return response;
    }


    public static HttpResponse getDownFileResponse(String url, HashMap<String, String> params, FileRange fileRange) throws Exception {
        HttpRequest httpRequest = new HttpRequest(url, params);
        // Marking the request as a file download makes the method keep the body as an open stream
        // on the response instead of parsing it, which downloadFileFromStream needs.
        httpRequest.setIsFileDownload(true);
        if (fileRange != null) {
            HashMap<String, String> headers = new HashMap<String, String>();
            // Example: offset 100 with length 50 sends "bytes=100-149".
            headers.put("Range", fileRange.getRangeString());
            httpRequest.setHeaders(headers);
        }
        HttpResponse response = HttpClient.doHttpPostRequest(httpRequest);

        return response;
    }


    /**
     * 下载文件
     *
     * @param response
     * @param filePathAndName
     * @param isAppend
     * @param listener
     * @return
     * @throws Exception
     */
    public static HttpResponse downloadFileFromStream(HttpResponse response, String filePathAndName, Boolean isAppend, final HttpRequest.DoRequestListener listener) throws Exception {
        // 206 is the answer to a Range request: the requested part of the file
        if (HttpURLConnection.HTTP_OK == response.getResponseCode()
                || HttpURLConnection.HTTP_PARTIAL == response.getResponseCode()) {
            try {
                HttpClient.StreamOperationListener streamOperationListener = new HttpClient.StreamOperationListener() {
                    @Override
                    public void writeBytes(int count) {
                        // Forwards each chunk size as it is written, so listener must be non-null
                        // once any bytes arrive.
                        listener.processData(count);
                    }
                };
                Long fileSize = writeFile(filePathAndName, response.getInputStream(), streamOperationListener, isAppend);
                LogFrame.d(HttpTag, "", "http文件下载成功，保存地址：" + filePathAndName + "\n下载大小:" + fileSize);
                response.setResponseData(fileSize);
            } catch (Exception e) {
                LogFrame.e(HttpTag, "", "http文件下载写入文件失败：" + e.getMessage());
                throw e;
            } finally {
                // Runs after both success and failure, so the response can free its stream and
                // connection whatever the outcome of the copy.
                response.releaseResource();
            }
        } else {
            // Any status other than 200 or 206 is only logged, and the response comes back with
            // its original code and data for the caller to inspect.
            LogFrame.e(HttpTag, "", "http文件请求失败：" + response.getResponseData().toString());
        }

        return response;
    }

    /**
     * 将InputStream写到文件
     *
     * @param path        文件路径
     * @param is          流
     * @param listener    流操作
     * @param isAppenEnd  是否追加
     * @throws Exception
     */
    public static Long writeFile(String path, InputStream is, HttpClient.StreamOperationListener listener, boolean isAppenEnd) throws Exception {
        Long downLoadCount = 0l;
        FileOutputStream fos = null;
        try {
            // With isAppenEnd true the bytes go after the existing content, as when resuming a
            // partial file; otherwise the file is truncated first.
            fos = new FileOutputStream(path, isAppenEnd);
            byte[] buffer = new byte[HttpConstant.FILE_DOWN_LOAD_BUF_SIZE];
            int len;
            // Loops until the stream reports end. Each chunk is written, counted and reported, so
            // the returned total equals the sum of the counts passed to the listener.
            while ((len = is.read(buffer)) != -1) {
                fos.write(buffer, 0, len);
                downLoadCount += len;
                listener.writeBytes(len);
            }

        } catch (Exception e) {
            throw e;
        } finally {
            try {
                if (fos != null) {
                    fos.close();
                }
            } catch (Exception e) {
                throw e;
            }
        }
        return downLoadCount;
    }

}
