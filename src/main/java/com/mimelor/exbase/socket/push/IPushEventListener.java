/*
 * Adds a verify-result callback to the TCP socket event callbacks.
 */
package com.mimelor.exbase.socket.push;

import com.mimelor.exbase.socket.base.ITcpEventListener;

public interface IPushEventListener extends ITcpEventListener {

    public void isVerifyed(boolean ret, String msg);
}
