/*
 * Listener for file-server tasks, with an empty serverFileCreated callback.
 */
package com.mimelor.exbase.http.fs;

import com.mimelor.exbase.http.base.HttpRequest;

public class FSListener extends HttpRequest.DoRequestListener {

    public void serverFileCreated(String fileId) {}

}
