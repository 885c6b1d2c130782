/*
 * Callbacks a TcpConnection raises from its I/O thread; TcpClient's inner implementation reposts
 * most of them to an outer listener, and the holder's loop polls isStopBackgroundPush to decide
 * whether to stop.
 */
package com.mimelor.exbase.socket.base;

public interface ITcpEventListener {
    /**
     * 套接字开始连接之前触发
     */
    void socketConnecting(TcpConnection tcpConnection);

    /**
     * 套接字连接完成之后
     */
    void socketConnected(TcpConnection tcpConnection);

    /**
     * 套接字关闭之后触发
     */
    void socketClosed(TcpConnection tcpConnection);

    /**
     * 消息接收到就触发
     */
    void msgReceived(String msg, TcpConnection tcpConnection);

    /**
     * 消息发送后触发
     */
    void msgSent(String msg, TcpConnection tcpConnection);

    /**
     * 网络异常触发
     */
    void exceptionCaught(Exception ex, TcpConnection tcpConnection);

    /**
     * 是否停止后台推送
     */
    boolean isStopBackgroundPush();

}
