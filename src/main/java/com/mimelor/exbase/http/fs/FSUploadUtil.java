/*
 * Runs at most one upload per local file path and shares it among every caller. The first caller
 * creates an FSListenerList in UPLOAD_MAP and submits an FSUploadMethod to the time-cost thread
 * pool with its fileId; later callers join the list, and their fileId is ignored. The method
 * reports to a relay listener that looks up the current list by path. The relay also forwards
 * serverFileCreated, so joined callers learn the id of a newly created server file.
 */
package com.mimelor.exbase.http.fs;

import com.mimelor.exbase.http.base.HttpResponse;
import com.mimelor.exbase.threadhelper.ThreadPool;

import java.util.concurrent.ConcurrentHashMap;

public class FSUploadUtil {

    private static final ConcurrentHashMap<String, FSListenerList> UPLOAD_MAP = new
            ConcurrentHashMap<String, FSListenerList>();

    public static void uploadFile(String filePath, String fileId, FSListener fsListener) {

        FSListenerList listenerList = UPLOAD_MAP.get(filePath);
        if (listenerList == null) {
            listenerList = new FSListenerList();
            listenerList.add(fsListener);

            // If another thread registered the path first, this caller joins that list instead of
            // starting a second upload.
            FSListenerList value = UPLOAD_MAP.putIfAbsent(filePath, listenerList);
            if (value == null) {
                uploadFileHelper(filePath, fileId);
            } else {
                value.add(fsListener);
            }
        } else {
            listenerList.add(fsListener);
        }
    }

    private static void uploadFileHelper(final String filePath, String fileId) {
        FSListener fsListener = new FSListener() {
            @Override
            public void serverFileCreated(String fileId) {
                // FSListenerList stores the id, so listeners added after creation still receive
                // it.
                FSListenerList lists = UPLOAD_MAP.get(filePath);
                if (lists == null) {
                    return;
                }
                lists.serverFileCreated(fileId);
            }

            @Override
            public void reportProgress(float process) {
                FSListenerList lists = UPLOAD_MAP.get(filePath);
                if (lists == null) {
                    return;
                }
                lists.reportProgress(process);
            }

            @Override
            public void processData(int processCount) {
                FSListenerList lists = UPLOAD_MAP.get(filePath);
                if (lists == null) {
                    return;
                }
                lists.processData(processCount);
            }

            @Override
            public void finished(HttpResponse res) {
                // Removing the entry on finish lets a later call for the same path start a new
                // upload; holders of the old list get the stored response replayed on add.
                FSListenerList lists = UPLOAD_MAP.remove(filePath);
                if (lists == null) {
                    return;
                }
                lists.finished(res);
            }

        };

        FSUploadMethod uploadMethod = new FSUploadMethod(fsListener, filePath, fileId);
        ThreadPool.TIME_COST_THREAD_POOL.execute(uploadMethod);
    }

}
