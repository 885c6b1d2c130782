/*
 * Supplies the unconnected Socket that each new TcpConnection connects with.
 */
package com.mimelor.exbase.socket.base;

import java.net.Socket;

public interface ITcpSocketFactory {

    Socket createSocket();

}
