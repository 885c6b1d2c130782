/*
 * Runnable that drives one TcpConnection on the I/O thread by looping on its status. Inited
 * triggers connect, and Connected runs a probe, a receive and a flush pass; ConnectedFailed and
 * Closed close the connection. Once closed with background push not stopped, the loop reports
 * socketClosed and returns; while push is stopped it keeps sleeping. After removeHandler, the next
 * listener call throws and the catch ends the loop silently.
 */
package com.mimelor.exbase.socket.base;

import android.util.Log;

public class TcpConnectionHolder implements Runnable {
    private volatile TcpConnection connection;
    private ITcpEventListener handler;//事件监听器

    protected TcpConnectionHolder(TcpConnection connection, ITcpEventListener handler) {
        this.connection = connection;
        this.handler = handler;
    }

    public void removeHandler(){
        handler = null;
    }

    @Override
    public void run() {
        try {
            // Counts consecutive passes in which no data moved in or out.
            int idlePassCount = 0;
            //noinspection InfiniteLoopStatement
            while (true) {
                Log.d("connectionStatus", connection.getStatus() + "\n");
                switch (connection.getStatus()) {
                    case Connected:
                        // A stop request or a failed probe closes the connection; the next pass
                        // then takes the Closed branch.
                        if (handler.isStopBackgroundPush()) {//停止服务
                            connection.close();
                            break;
                        }
                        //连接检测 接收发送数据、检测连接状态、超时重新设置连接或其他状态。
                        if (!connection.isConnected()) {
                            connection.close();
                            break;
                        }
                        int receiveDataSize = connection.receive();
                        if (receiveDataSize >= 0) {
                            connection.send();
                        }
                        if (!connection.getHasDate()) {
                            idlePassCount += 1;
                        } else {
                            idlePassCount = 0;
                        }
                        // From the 4th idle pass on, each pass sleeps 1 s. Past 40 idle passes a
                        // ping is queued and flushed on every pass until data moves, so with 200
                        // ms reads the first ping comes after about 46 s of silence.
                        if (idlePassCount > 3) {
                            try {
                                Thread.sleep(1000L);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            if (idlePassCount > 40) {
                                connection.send(TcpClient.PING);
                                connection.send();
                            }
                        }
                        break;
                    case Inited:
                        //初始化后进行连接
                        connection.connect();
                        break;
                    case ConnectedFailed:
                        connection.close();
                        break;
                    case Closed:
                        connection.close();
                        try {
                            Thread.sleep(1000L);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // While push is stopped the loop stays here, sleeping 3 s per pass and not
                        // reconnecting. Otherwise it reports socketClosed once and returns, which
                        // frees the I/O thread for the next holder.
                        if (handler.isStopBackgroundPush()) {//停止服务
                            try {
                                Thread.sleep(2000L);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            break;
                        } else {
                            handler.socketClosed(connection);
                            return;
                        }
                    // Connecting is set and left inside connect on this same thread, so the loop
                    // does not see it here.
                    default:
                        break;
                }
            }
        } catch (Exception e2) {
            // Reached when a listener call throws, including the NullPointerException raised after
            // removeHandler.
            e2.printStackTrace();
            try {
                connection.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // A holder whose listener was removed (replaced or stopped connection) stays silent.
            if (handler != null)
                handler.socketClosed(connection);
        }
    }
}
