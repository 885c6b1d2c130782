/*
 * Downloads a URL to a file and turns chunk sizes into percentage callbacks. It fetches the
 * response first to read the connection's content length, then wraps the caller's listener so that
 * progress is reported at most once per PRO_INV milliseconds. It ends by calling finished, either
 * with the download response or with an error response built from the exception.
 */
package com.mimelor.exbase.http.base;

import com.mimelor.exbase.http.bean.HttpErrorBean;
import com.mimelor.exbase.logframe.util.LogUtil;

import java.net.HttpURLConnection;

public class CommonDownloadClient {


    /**
     * downloadSize and lastProTime are not reset between calls, so a second download on the same
     * instance starts from the first one's totals.
     */
    private long downloadSize = 0;
    final private long PRO_INV = 200;// 间隔时间
    private long lastProTime = 0;// 上次提交下载进度时间

    public void downloadFile(String url, String filePathAndName,
                             final HttpRequest.DoRequestListener listener) {
        try {
            HttpResponse response = BaseDownLoadUtil.getDownFileResponse(url, null, null);
            long contentLength = 0;
            if(response.getConn()!=null){
                contentLength = response.getConn().getContentLength();
            }
            final long size = contentLength;
            //回调的统一处理
            HttpRequest.DoRequestListener doRequestListener = new HttpRequest.DoRequestListener() {
                @Override
                public void processData(int count) {
                    // An unknown length (-1) or a missing connection leaves size at 0 or below,
                    // which turns progress off and avoids dividing by zero.
                    if(size<=0)
                        return;
                    downloadSize += count;
                    //回调进度
                    if (System.currentTimeMillis() - lastProTime > PRO_INV) {
                        lastProTime = System.currentTimeMillis();
                        // Example: 512000 bytes of 1024000 gives 50.
                        long progress = downloadSize * 100 / size;
                        listener.reportProgress(progress);
                    }
                }
            };

            response = BaseDownLoadUtil.downloadFileFromStream(response, filePathAndName, false,doRequestListener);
            listener.finished(response);
        } catch (Exception e) {
            finishedByException(listener,e);
        }
    }

    private void finishedByException(HttpRequest.DoRequestListener listener, Exception e) {
        HttpErrorBean errorBean = new HttpErrorBean();
        // Any exception becomes a 400 response carrying the message and stack trace, so callers
        // see failures only through finished.
        errorBean.ERRORS = ""+e.getMessage();
        errorBean.ERROR_DETAILS = LogUtil.getExceStackTrace(e);
        HttpResponse httpResponse = new HttpResponse();
        httpResponse.setResponseCode(HttpURLConnection.HTTP_BAD_REQUEST);
        httpResponse.setResponseData(errorBean);
        listener.finished(httpResponse);
    }


}
