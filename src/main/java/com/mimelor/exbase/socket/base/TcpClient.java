/*
 * Process-wide singleton that holds one current TcpConnection. connect closes the previous
 * connection and builds a new connection plus a TcpConnectionHolder, then runs the holder's loop
 * on a single I/O thread. sendMsg only queues text, and that loop writes it out later. Events from
 * the connection pass through innerHandler, which answers pings itself and drops pongs. It reposts
 * the rest onto a single event thread, so the listener set by setHandler is called off the I/O
 * thread and in posting order.
 */
package com.mimelor.exbase.socket.base;

import android.content.Context;

import com.mimelor.exbase.logframe.LogFrame;

import java.net.Socket;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;


public class TcpClient {

    /**
     * Heartbeat payloads are matched by exact string equality in innerHandler, and the holder
     * queues PING after a long idle stretch.
     */
    public static String PING = "{\"type\":\"ping\"}";
    public static String PONG = "{\"type\":\"pong\"}";
    private TcpConnectionHolder holder;
    /**
     * volatile because innerHandler reads it on the event thread and on the I/O thread.
     */
    private volatile ITcpEventListener handler;
    private volatile TcpConnection connection;
    private volatile ITcpSocketFactory socketFactory;
    /**
     * One thread, so a new holder's loop starts only after the previous holder's run has returned.
     */
    private final ExecutorService ioExecutor = Executors.newSingleThreadExecutor();
    /**
     * One event thread keeps listener callbacks in the order they were posted.
     */
    private final ExecutorService eventExecutor = Executors.newSingleThreadExecutor();
    private Context context;
    private int coutRetry = 0;

    private static class SingletonHolder {
        private static final TcpClient client = new TcpClient();

        public static TcpClient getClient() {
            return client;
        }
    }

    private TcpClient() {
        // The field is still null here, so this installs the default factory that returns a plain
        // new Socket.
        setSocketFactory(socketFactory);
    }

    public static TcpClient getInstance() {
        return SingletonHolder.getClient();
    }

    public void setHandler(ITcpEventListener handler) {
        this.handler = handler;
    }

    /**
     * 关闭连接适用于切断连接和连接时关闭上一个连接
     *
     */
    public synchronized void close() {
        // Detaching the holder's listener first keeps the old loop from reporting socketClosed for
        // a close requested here.
        try {
            if (holder != null)
                holder.removeHandler();
            if (connection != null) {
                connection.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 发送数据（内部已上锁，一次只能有一个数据进入)返回是否状态成功，不代表服务器收到消息
     */
    public boolean sendMsg(String msg) {
        // Returns true once the text is queued. The I/O loop writes it on a later pass after a
        // non-negative receive, so true does not mean the text was written.
        if (connection != null) {
            connection.send(msg);
            // 含token的消息（验证消息）不写入日志
            LogFrame.d("发送的消息：" + (msg.contains("\"token\"") ? "(含token，不记录)" : msg));
            return true;
        } else {
            LogFrame.d("没有可用连接：" + msg);
        }
        return false;
    }

    public void setSocketFactory(ITcpSocketFactory socketFactory) {
        if (socketFactory == null)
            this.socketFactory = new ITcpSocketFactory() {
                @Override
                public Socket createSocket() {
                    return new Socket();
                }
            };
        else
            this.socketFactory = socketFactory;
    }

    /**
     * 连接
     *
     */
    public synchronized TcpConnection connect(String urlHost, short port, String charsetName) {
        // Closing first leaves only the new connection current. It starts Inited, and the holder's
        // loop calls connect on it once it runs, so the returned connection is usually not
        // connected yet.
        close();
        connection = new TcpConnection(urlHost, port, charsetName, innerHandler, getSocket());
        holder = new TcpConnectionHolder(connection, innerHandler);
        if (ioExecutor != null)
            ioExecutor.execute(holder);
        return connection;
    }

    /**
     * 是否已连接
     */
    public synchronized boolean isConnected() {

        if (connection != null)
            return connection.isConnected();
        else
            return false;
    }

    /**
     * 链接是否已关闭。Closed除外，其它都是未关闭
     */
    public synchronized boolean isClosed() {
        // With no connection yet, reports closed.
        if (connection == null)
            return true;
        switch (connection.getStatus()) {
            case Closed:
                return true;
            default:
                return false;
        }
    }

    /**
     * 链接是否正在连接中。Connecting为Connecting其它都不是
     */
    public synchronized boolean isConnecting() {
        if (connection == null)
            return false;
        else
            return connection.isConnecting();
    }

    /**
     * create Socket
     */
    private synchronized Socket  getSocket() {
        return socketFactory.createSocket();
    }


    /**
     * The listener given to every connection and holder. Each event is handed to the event
     * executor so slow outer callbacks do not stall the socket loop, and handler is read at run
     * time so a later setHandler applies to queued events. isStopBackgroundPush is the exception
     * and is answered synchronously.
     */
    private ITcpEventListener innerHandler = new ITcpEventListener() {

        @Override
        public void socketConnecting(final TcpConnection connection) {
            if (eventExecutor != null)
                eventExecutor.execute(new Runnable() {

                    @Override
                    public void run() {
                        if (handler != null)
                            handler.socketConnecting(connection);
                    }
                });
        }

        @Override
        public void socketConnected(final TcpConnection connection) {
            if (eventExecutor != null)
                eventExecutor.execute(new Runnable() {

                    @Override
                    public void run() {
                        if (handler != null)
                            handler.socketConnected(connection);
                    }
                });
        }

        @Override
        public void socketClosed(final TcpConnection connection) {
            if (eventExecutor != null) {
                eventExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        if (handler != null)
                            handler.socketClosed(connection);
                    }
                });
            }

        }

        @Override
        public void msgReceived(final String msg, final TcpConnection connection) {
            // A ping from the peer is answered by queueing a pong, written on the loop's next
            // flush; the ping is not forwarded.
            if (PING.equals(msg)) {
                connection.send(PONG);
            } else if (PONG.equals(msg)) {
                // 心跳应答不向外分发
            } else {
                if (eventExecutor != null)
                    eventExecutor.execute(new Runnable() {

                        @Override
                        public void run() {
                            if (handler != null)
                                handler.msgReceived(msg, connection);
                        }
                    });
            }
        }

        @Override
        public void msgSent(final String msg, final TcpConnection connection) {
            if (eventExecutor != null)
                eventExecutor.execute(new Runnable() {

                    @Override
                    public void run() {
                        if (handler != null)
                            handler.msgSent(msg, connection);
                    }
                });
        }

        @Override
        public void exceptionCaught(final Exception e, final TcpConnection connection) {
            if (eventExecutor != null)
                eventExecutor.execute(new Runnable() {

                    @Override
                    public void run() {
                        if (handler != null)
                            handler.exceptionCaught(e, connection);
                    }
                });

        }

        @Override
        public boolean isStopBackgroundPush() {
            // With no outer listener the loop keeps running.
            if (handler != null) {
                return handler.isStopBackgroundPush();
            }
            return false;
        }


    };


}
