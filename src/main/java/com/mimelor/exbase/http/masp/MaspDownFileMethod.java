/*
 * Downloads a file for a MASP request to a fixed path on the calling thread, passing read counts
 * and percentage progress to the request's listener and then delivering the response. The expected
 * size comes from the File-Size header, or from the connection's content length when that header
 * is empty.
 */
package com.mimelor.exbase.http.masp;

import android.text.TextUtils;

import com.mimelor.exbase.http.base.BaseDownLoadUtil;
import com.mimelor.exbase.http.base.HttpRequest;
import com.mimelor.exbase.http.base.HttpResponse;

import java.net.HttpURLConnection;

public class MaspDownFileMethod extends MaspFileMethod {
    private String savePath;

    public MaspDownFileMethod(String savePath, MaspHttpRequest request) {
        super(request);
        this.savePath = savePath;
    }

    /**
     * Running totals kept across processData calls; both belong to one download.
     */
    private long downloadSize = 0;
    private long lastProTime = 0;
    private final long PRO_INV = 200;

    @Override
    protected void doAction() throws Exception {

        final MaspHttpRequest request = getRequest();
        HttpResponse response = BaseDownLoadUtil.getDownFileResponse(
                request.getUrl(), request.getParams(), null);
        String fileSizeStr = response.getHeader("File-Size");
        final long fileSize;
        if (TextUtils.isEmpty(fileSizeStr)) {
            // getContentLength gives -1 when the length is unknown, and with no connection the
            // size is 0; either way no progress is reported.
            if (response.getConn() != null)
                fileSize = response.getConn().getContentLength();
            else
                fileSize = 0;
        } else {
            // An unparsable File-Size throws here, and run turns that into an error response.
            fileSize = Long.parseLong(fileSizeStr);
        }
        HttpRequest.DoRequestListener listener = new HttpRequest.DoRequestListener() {

            @Override
            public void finished(HttpResponse response) {
                request.getListener().finished(response);
            }

            @Override
            public void processData(int readed) {
                if (request.getListener() == null)
                    return;
                request.getListener().processData(readed);
                downloadSize += readed;
                // Progress is reported at most once per 200 ms, and only for a known size. Example:
                // 512000 of 1024000 bytes read gives 50.
                if (fileSize > 0 && System.currentTimeMillis() - lastProTime > PRO_INV) {
                    lastProTime = System.currentTimeMillis();
                    // Integer division, so the percentage is truncated.
                    long pro = downloadSize * 100 / fileSize;
                    request.getListener().reportProgress(pro);
                }
            }
        };

        BaseDownLoadUtil.downloadFileFromStream(response, savePath, false, listener);
        // The saved path becomes the response data only on HTTP 200.
        if (response.getResponseCode() == HttpURLConnection.HTTP_OK) {
            response.setResponseData(savePath);
        }
        if (request.getListener() != null)
            request.getListener().finished(response);
    }

}
