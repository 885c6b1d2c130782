/*
 * Lifecycle states a TcpConnection moves through, read by the holder's loop.
 */
package com.mimelor.exbase.socket.base;

public enum  TcpConnectionStatus {
    Inited, Connecting, Connected, ConnectedFailed, Closed
}
