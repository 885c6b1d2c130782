/*
 * Downloads one file-server file to savePath in sections, resuming from whatever bytes are already
 * on disk. doAction first asks the server for the file size through getFileInfo, then compares it
 * with the local file length. It then calls download repeatedly, each time requesting a range
 * starting at localFileSize, until the local length equals the server size. innerListener feeds
 * byte counts into updateProgress, which turns them into percent reports on the shared listener.
 * Every outcome reaches that listener through finished or finishedByException.
 */
package com.mimelor.exbase.http.fs;

import android.text.TextUtils;

import com.mimelor.exbase.http.base.BaseDownLoadUtil;
import com.mimelor.exbase.http.base.FileRange;
import com.mimelor.exbase.http.base.HttpRequest;
import com.mimelor.exbase.http.base.HttpResponse;
import com.mimelor.exbase.http.bean.FSResultBean;
import com.mimelor.exbase.logframe.LogFrame;

import java.io.File;
import java.net.HttpURLConnection;
import java.util.HashMap;

public class FSDownloadMethod extends FSMethod {
    protected String savePath;
    private long serverFileSize = 0;
    private long localFileSize = 0;
    /**
     * Receives byte counts from BaseDownLoadUtil while a section is transferring, so progress can
     * be reported before the section completes.
     */
    protected HttpRequest.DoRequestListener innerListener = new HttpRequest.DoRequestListener() {

        @Override
        public void processData(int processCount) {
            updateProgress(processCount);
        }
    };

    public FSDownloadMethod(FSListener listener, String fileId, String savePath) {
        super(listener);
        setFileId(fileId);
        this.savePath = savePath;
    }

    @Override
    protected void doAction() throws Exception {
        if (TextUtils.isEmpty(getFileId())) {
            throw new Exception("下载文件时FileId为空");
        }
        // needReLogin is true, so a 403 triggers one re-login and retry inside getFileInfo. A null
        // result means another non-200 response, and it is reported as a missing file. RESULTS
        // holds the size as text; a non-numeric value throws, and run turns that into a failure
        // response.
        FSResultBean fileInfo = getFileInfo(getFileId(), this, true);
        if (fileInfo == null) {
            throw new Exception("服务器不存在该文件：" + getFileId());
        }
        setServerFileSize(Long.parseLong(fileInfo.RESULTS));

        File file = new File(savePath);
        // An equal-sized local file counts as already downloaded. A larger one is deleted and
        // reported as a failure. A smaller one sets the resume offset.
        if (file.exists()) {
            if (file.length() == serverFileSize) {
                finished();
                return;
            } else if (file.length() >= serverFileSize) {
                setLocalFileSize(0);
                file.delete();
                finishedByException(new Exception("本地文件大小超过服务端文件大小，文件下载失败:" + getFileId()));
                return;
            } else {
                setLocalFileSize(file.length());
            }
        }

        LogFrame.d("HTTP_FILE", "",
                "下载文件之前：" + getFileId() + "\t 本地文件大小：" + localFileSize + "\t 服务端文件大小：" + serverFileSize);
        // 开始分段下载
        HashMap<String, String> parms = new HashMap<String, String>();
        parms.put("fileId", getFileId());
        // download returns true or throws, so this loop ends only by finishing, by throwing, or
        // through a failed request inside download.
        while (download(parms)) {
            // Resets the estimate built up by updateProgress during the request to the real length
            // on disk, so the next range starts exactly where the file ends.
            setLocalFileSize(new File(savePath).length());

            LogFrame.d("HTTP_FILE", "",
                    "下载文件：" + getFileId() + "\t 本地文件大小：" + localFileSize + "\t 服务端文件大小：" + serverFileSize);

            if (localFileSize == serverFileSize) {
                finished();
                return;
            } else if (localFileSize > serverFileSize) {
                throw new Exception("下载内容超过服务器文件大小");
            }
        }
    }

    private void setServerFileSize(long length) {
        serverFileSize = length;
    }

    private void setLocalFileSize(long length) {
        localFileSize = length;
    }

    private void finished() {
        HttpResponse res = new HttpResponse();
        res.setResponseCode(HttpURLConnection.HTTP_OK);
        res.setResponseData(savePath);
        getListener().finished(res);
    }

    private boolean download(HashMap<String, String> parms) throws Exception {
        boolean isContinue;
        // Tells downFile this is a continuation whenever bytes are already on disk.
        if (localFileSize > 0) {
            isContinue = true;
        } else {
            isContinue = false;
        }
        // Example: with localFileSize 524288, the range starts at byte 524288 and spans
        // SECTION_SIZE_FOR_DOWNLOAD bytes. The range is then adjusted with serverFileSize.
        FileRange fileRange = new FileRange(localFileSize, SECTION_SIZE_FOR_DOWNLOAD);
        fileRange.adjust(serverFileSize);

        HttpResponse res = BaseDownLoadUtil.downFile(getDownloadFileUrl(), parms, savePath, isContinue, innerListener, fileRange);
        // A range request can answer with 206 Partial Content, and 206 is accepted here even
        // though isRequestSuccess only accepts 200.
        if (!isRequestSuccess(res) && res.getResponseCode() != HttpURLConnection.HTTP_PARTIAL) {
            throw new Exception("文件服务器返回失败：" + res.getResponseCode());
        }
        return true;
    }

    protected void updateProgress(int processCount) {
        setLocalFileSize(localFileSize + processCount);

        // The byte count is multiplied as a long before the float division. Example: 524288 of
        // 1048576 bytes gives 50.0.
        float p = (float) (localFileSize * 100L) / serverFileSize;
        getListener().reportProgress(p);
    }

    private static String getDownloadFileUrl() {
        return mServerUrl;
    }

}
