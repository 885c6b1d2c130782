/*
 * Starts at most one download per fileId and shares it among every caller. The first caller
 * creates an FSListenerList in DOWNLOAD_MAP and submits an FSDownloadMethod to the time-cost
 * thread pool; later callers only join the list. The method reports to a relay listener that looks
 * up the current list by fileId. On finish, the relay removes the entry, so a later call starts a
 * new download.
 */
package com.mimelor.exbase.http.fs;

import com.mimelor.exbase.http.base.HttpResponse;
import com.mimelor.exbase.threadhelper.ThreadPool;

import java.util.concurrent.ConcurrentHashMap;

public class FSDownloadUtil {

    private static final ConcurrentHashMap<String, FSListenerList> DOWNLOAD_MAP = new
            ConcurrentHashMap<String, FSListenerList>();

    public static void downloadFile(String fileId, String savePath, FSListener fsListener) {
        FSListenerList listenerList = DOWNLOAD_MAP.get(fileId);
        if (listenerList == null) {
            listenerList = new FSListenerList();
            listenerList.add(fsListener);

            // Two threads can both see no entry. putIfAbsent lets only one start the download, and
            // the loser joins the winner's list.
            FSListenerList value = DOWNLOAD_MAP.putIfAbsent(fileId, listenerList);
            if (value == null) {
                downloadFileHelper(fileId, savePath);
            } else {
                value.add(fsListener);
            }
        } else {
            listenerList.add(fsListener);
        }
    }

    private static void downloadFileHelper(final String fileId, String savePath) {
        FSListener fsListener = new FSListener() {

            @Override
            public void reportProgress(float process) {
                FSListenerList lists = DOWNLOAD_MAP.get(fileId);
                if (lists == null) {
                    return;
                }
                lists.reportProgress(process);
            }

            @Override
            public void processData(int processCount) {
                FSListenerList lists = DOWNLOAD_MAP.get(fileId);
                if (lists == null) {
                    return;
                }
                lists.processData(processCount);
            }

            @Override
            public void finished(HttpResponse res) {
                // Removing before notifying ends the download's registration. A caller that still
                // holds the list gets the stored response replayed by FSListenerList.add.
                FSListenerList lists = DOWNLOAD_MAP.remove(fileId);
                if (lists == null) {
                    return;
                }
                lists.finished(res);
            }

        };

        FSDownloadMethod downMethod = new FSDownloadMethod(fsListener, fileId, savePath);
        ThreadPool.TIME_COST_THREAD_POOL.execute(downMethod);
    }
}
