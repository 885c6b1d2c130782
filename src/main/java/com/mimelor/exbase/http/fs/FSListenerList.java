/*
 * Fans one task's callbacks out to several listeners. All access is synchronized on the listeners
 * list. The list remembers the created fileId and the final response, so a listener added late
 * immediately receives serverFileCreated and, once the task has finished, finished instead of
 * being queued. Each listener's exception is swallowed, so one failing listener does not stop the
 * others from being notified.
 */
package com.mimelor.exbase.http.fs;

import android.text.TextUtils;

import com.mimelor.exbase.http.base.HttpResponse;

import java.util.ArrayList;

public class FSListenerList extends FSListener {

    private ArrayList<FSListener> listeners = new ArrayList<FSListener>();
    private HttpResponse response;

    private boolean finished = false;

    private String fileId;

    public void add(FSListener fsListener) {
        synchronized (listeners) {
            if (!TextUtils.isEmpty(fileId)) {
                fsListener.serverFileCreated(fileId);
            }

            // After finished, no listener is queued; it is answered right away with the stored
            // response.
            if (finished) {
                try {
                    fsListener.finished(response);
                } catch (Exception e) {}
            } else {
                listeners.add(fsListener);
            }
        }
    }

    @Override
    public void serverFileCreated(String fileId) {
        synchronized (listeners) {
            this.fileId = fileId;
            for (FSListener listener : listeners) {
                try {
                    listener.serverFileCreated(fileId);
                } catch (Exception e) {}
            }
        }
    }

    @Override
    public void reportProgress(float process) {
        synchronized (listeners) {
            for (FSListener listener : listeners) {
                try {
                    listener.reportProgress(process);
                } catch (Exception e) {}
            }
        }
    }

    @Override
    public void processData(int processCount) {
        synchronized (listeners) {
            for (FSListener listener : listeners) {
                try {
                    listener.processData(processCount);
                } catch (Exception e) {}
            }
        }
    }

    @Override
    public void finished(HttpResponse res) {
        synchronized (listeners) {
            // response and finished are set inside the same lock as add, so any listener is either
            // in the list or gets the replayed response, never neither.
            response = res;
            finished = true;
            for (FSListener listener : listeners) {
                try {
                    listener.finished(res);
                } catch (Exception e) {}
            }
        }
    }
}
