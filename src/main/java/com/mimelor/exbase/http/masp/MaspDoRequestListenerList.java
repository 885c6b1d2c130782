/*
 * Fans out one request's progress, data and completion callbacks to any number of listeners, with
 * every step guarded by the listener list's lock. A listener added after completion is called at
 * once with the saved response instead of being queued.
 */
package com.mimelor.exbase.http.masp;

import com.mimelor.exbase.http.base.HttpRequest;
import com.mimelor.exbase.http.base.HttpResponse;

import java.util.ArrayList;

/**
 * @Description 监听器集合，所有都被执行
 */
public class MaspDoRequestListenerList extends HttpRequest.DoRequestListener {

    /**
     * Also serves as the lock shared by add and the three callbacks.
     */
    private ArrayList<HttpRequest.DoRequestListener> listeners = new ArrayList<>();

    /**
     * Set only when the completing response is a MaspHttpResponse; otherwise late listeners
     * receive null.
     */
    private MaspHttpResponse response;

    private boolean finished = false;

    public void add(HttpRequest.DoRequestListener listener) {
        synchronized (listeners) {
            if (finished) {
                try {
                    listener.finished(response);
                } catch (Exception e) {
                }
            } else
                listeners.add(listener);
        }
    }

    @Override
    public void reportProgress(float progress) {
        synchronized (listeners) {
            for (HttpRequest.DoRequestListener listener : listeners) {
                // A listener that throws is skipped, so the rest still receive the call.
                try {
                    listener.reportProgress(progress);
                } catch (Exception e) {
                }
            }
        }
    }

    @Override
    public void processData(int readLen) {
        synchronized (listeners) {
            for (HttpRequest.DoRequestListener listener : listeners) {
                try {
                    listener.processData(readLen);
                } catch (Exception e) {
                }
            }
        }
    }

    @Override
    public void finished(HttpResponse response) {
        synchronized (listeners) {
            // Setting the flag under the same lock as add means no listener can be queued after
            // this loop and then missed.
            finished = true;
            // 保存响应，供之后添加的监听器使用
            if (response instanceof MaspHttpResponse) {
                this.response = (MaspHttpResponse) response;
            }
            for (HttpRequest.DoRequestListener listener : listeners) {
                try {
                    listener.finished(response);
                } catch (Exception e) {
                }
            }
        }
        
    }

}
