/*
 * Uploads a local file to the file server in sections, resuming a partial server file when a
 * fileId is given. doAction checks the file, asks the server how many bytes it already holds, then
 * calls upload until the server's count equals the file size. The first section without a fileId
 * creates the server file; its new id is kept and announced through serverFileCreated. Later
 * sections append under that id. Progress is reported as a percentage of the local file length.
 */
package com.mimelor.exbase.http.fs;

import android.text.TextUtils;

import com.mimelor.exbase.http.base.FileRange;
import com.mimelor.exbase.http.base.FormFile;
import com.mimelor.exbase.http.base.HttpClient;
import com.mimelor.exbase.http.base.HttpRequest;
import com.mimelor.exbase.http.base.HttpResponse;
import com.mimelor.exbase.http.bean.FSResultBean;
import com.mimelor.exbase.logframe.LogFrame;

import java.io.File;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FSUploadMethod extends FSMethod {

    private String filePath;
    private String suffix;
    private long totalLength = 0;
    private long serverFileLength = 0;

    public FSUploadMethod(FSListener listener, String filePath, String fileId) {
        super(listener);
        this.filePath = filePath;
        setFileId(fileId);
    }

    @Override
    protected void doAction() throws Exception {
        File file = new File(filePath);
        if (!(file.exists() && file.isFile())) {
            throw new Exception("上传的文件不存在或文件错误:" + filePath);
        }
        String fileName = file.getName();
        // Text after the last dot: report.pdf gives pdf. With no dot, lastIndexOf returns -1, so
        // the whole name is used.
        suffix = fileName.substring(fileName.lastIndexOf(".") + 1);
        totalLength = file.length();
        if (totalLength <= 0) {
            throw new Exception("上传的文件为空:" + filePath);
        }

        // An unknown fileId on the server is dropped, and the upload starts a new server file from
        // byte 0.
        if (!TextUtils.isEmpty(getFileId())) {
            FSResultBean fileInfo = getFileInfo(getFileId(), this, true);
            if (fileInfo == null) {
                setFileId(null);
                serverFileLength = 0;
            } else {
                serverFileLength = Long.parseLong(fileInfo.RESULTS);
                // Reports the bytes the server already holds, so listeners see the resumed amount.
                getListener().processData((int) serverFileLength);
            }
        }

        reportUploadProgress();

        // upload returns false on a non-403 failure or a failed re-login; a 403 followed by a
        // successful re-login returns true and repeats the same section.
        while (upload()) {

            if (totalLength == serverFileLength) {
                finished();
                return;
            } else if (totalLength < serverFileLength) {
                setLastError(new Exception("Bytes uploaded more than file size."));
                break;
            }
        }
        // Reached after a break or a false from upload; lastError becomes the cause, and run
        // converts the exception into a failure response.
        throw new Exception("upload interrupted by exception", getLastError());
    }

    private void finished() {
        HttpResponse res = new HttpResponse();
        res.setResponseCode(HttpURLConnection.HTTP_OK);
        res.setResponseData(getFileId());
        getListener().finished(res);
    }

    private boolean upload() {
        // Progress callbacks raise serverFileLength during the request. After success it is reset
        // to this snapshot plus SAVEDBYTECOUNT, so the server's count wins. Example: 524288 +
        // 524288 = 1048576. After a 403 it goes back to the snapshot, so the retry resends the
        // same section.
        final long trulyServerFileLength = serverFileLength;
        boolean isAppend = false;
        String url = mServerUrl;
        HashMap<String, String> parms = new HashMap<String, String>();
        // A zero server length means no server file exists yet, so the request sends the suffix to
        // create one. Otherwise it appends to the existing fileId.
        if (serverFileLength == 0) {
            url = mServerUrl;
            parms.put("suffix", suffix);
        } else {
            parms.put("fileId", getFileId());
            isAppend = true;
        }

        HttpRequest uploadRequest = new HttpRequest(url, parms, FSResultBean.class);
        // Each request sends the bytes starting at the server's current length. Example: with
        // 524288 already stored, the section starts at byte 524288.
        FormFile formFile = new FormFile(filePath, new FileRange(serverFileLength, SECTION_SIZE_FOR_UPLOAD));
        List<FormFile> files = new ArrayList<FormFile>();
        files.add(formFile);
        uploadRequest.setFiles(files);

        uploadRequest.setListener(new HttpRequest.DoRequestListener() {

            @Override
            public void processData(int processCount) {
                serverFileLength += processCount;
                reportUploadProgress();
            }
        });

        HttpResponse res = HttpClient.doHttpPostRequest(uploadRequest);

        if (isRequestSuccess(res)) {
            FSResultBean bean = (FSResultBean) res.getResponseData();
            if (!isAppend) {
                // On the creating request, the server returns the new file's id in RESULTS.
                setFileId(bean.RESULTS);
                getListener().serverFileCreated(getFileId());
            }

            serverFileLength = trulyServerFileLength + bean.SAVEDBYTECOUNT;
            reportUploadProgress();
            return true;
        } else if (HttpURLConnection.HTTP_FORBIDDEN == res.getResponseCode()) {
            // 登录失效，重新登录后继续上传
            serverFileLength = trulyServerFileLength;
            // A successful login makes the loop resend the section; a failed one ends the upload
            // with the error recorded by login.
            return login(this);
        } else {
            setLastErrorByResponse(res);
            return false;
        }
    }

    private void reportUploadProgress() {
        // Example: 524288 of 1048576 bytes gives 50.0. totalLength is checked to be above 0 before
        // the first call.
        float p = (float) (serverFileLength * 100L) / totalLength;
        LogFrame.d("HTTP_FILE", "", "文件" + filePath + "上传进度：服务器文件大小=" + serverFileLength + "，"
                + "本地文件大小=" + totalLength + "，" + p);
        getListener().reportProgress(p);
    }

}
