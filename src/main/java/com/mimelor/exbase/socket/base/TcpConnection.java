/*
 * One TCP connection with a small state machine that TcpConnectionHolder's loop drives. connect
 * moves Inited through Connecting to Connected or ConnectedFailed, and each later pass calls
 * receive and then the queue-flushing send. Other threads only add text with send(String), which
 * takes the same list lock as the flush, and read status through the synchronized getStatus.
 * Incoming bytes pass through a ByteBuffer into MsgParser, and each decoded message goes to the
 * listener. Closing releases the socket and drops both the socket and listener references.
 */
package com.mimelor.exbase.socket.base;

import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.ByteBuffer;
import java.util.ArrayList;

import javax.net.ssl.SSLSocket;

/**
 * 类描述： 网络连接
 */

public class TcpConnection {
    /**
     * Size of the raw read array and of byteBuffer. receive moves bytes across in chunks, so a
     * read larger than the buffer's free space is parsed over several rounds.
     */
    public static final int BUFFER_SIZE = 512;  //缓冲区
    private static final int CONNECT_TIMEOUT = 10000;//连接时间
    private String host;//连接地址
    private short port;//连接端口
    private MsgParser parser;//协议解析
    private Socket socket;
    private ByteBuffer byteBuffer = ByteBuffer.allocate(BUFFER_SIZE);//网络IO缓冲区
    private ITcpEventListener handler;//事件监听器
    private byte[] readBuffer = new byte[BUFFER_SIZE];//socket流读取缓冲区
    private ArrayList<String> sendMsgList = new ArrayList<String>();//待发送数据列表
    /**
     * volatile and assigned only through synchronized setStatus, so the loop thread and callers on
     * other threads see each transition.
     */
    private volatile TcpConnectionStatus status;//连接状态
    private String charsetName = "UTF-8";//编码
    /**
     * Time of the last read that returned data; receive closes the connection after 3 minutes
     * without any.
     */
    private long lastPongTime = System.currentTimeMillis();//最后ping\pong时间
    /**
     * Time of the last read that did not time out; once a timeout comes more than 2 minutes after
     * it, the connection is closed.
     */
    private long lastTimeOutTime = System.currentTimeMillis();//最后超时时间
    /**
     * Set by receive when bytes arrived and by the flush when a message was written; the holder
     * uses it to tell idle passes.
     */
    private boolean hasData = false;

    /**
     * 构造函数
     *
     * @param urlHost     远程主机
     * @param port        端口
     * @param charsetName 字符集
     * @param handler     事件监听器
     */
    protected TcpConnection(String urlHost, short port, String charsetName, ITcpEventListener handler,
                            Socket socket) {
        // A new connection starts Inited, which the holder's loop answers by calling connect.
        setStatus(TcpConnectionStatus.Inited);
        this.host = urlHost;
        this.port = port;
        this.charsetName = charsetName;
        this.handler = handler;
        this.socket = socket;
    }

    /**
     * 设置连接状态
     */
    private synchronized void setStatus(TcpConnectionStatus status) {
        this.status = status;
    }

    /**
     * 链接
     */
    protected boolean connect() {
        // Order: Connecting status and callback, connect for up to 10 s, then Connected. The 200
        // ms read timeout keeps receive short, so queued sends go out. No lock is held meanwhile,
        // so getStatus and close answer at once; a close aborts the connect.
        try {
            if (socket != null) {
                setStatus(TcpConnectionStatus.Connecting);
                if (handler != null)
                    handler.socketConnecting(this);
                // port & 0xFFFF: a port above 32767 arrives as a negative short.
                socket.connect(new InetSocketAddress(host, port & 0xFFFF), CONNECT_TIMEOUT);//连接超时10s
                socket.setSoTimeout(200);//读取超时200ms
            } else {
                Log.d("Connection", "socket null");
            }

            // A fresh parser per connect discards any partial frame. An unknown charset throws
            // here and ends in ConnectedFailed.
            parser = new MsgParser(charsetName);
            byteBuffer.clear();
            // A successful connect call is not enough; the probe in isConnected must also pass. A
            // null socket reaches this point and fails the probe.
            if (isConnected()) {
                // 已经连接
                setStatus(TcpConnectionStatus.Connected);
                if (handler != null)
                    handler.socketConnected(this);
                return true;
            }
        } catch (SocketTimeoutException e) {
            if (handler != null)
                handler.exceptionCaught(e, this);
        } catch (Exception e) {
            if (handler != null)
                handler.exceptionCaught(e, this);
        }
        // A close during the attempt keeps Closed instead of being overwritten with
        // ConnectedFailed.
        if (!isClosed())
            setStatus(TcpConnectionStatus.ConnectedFailed);
        return false;
    }

    /**
     * 接收数据
     * 缓冲区限制512，可以拆包若是较大数据则循环接收
     *
     */
    protected int receive() {
        try {
            // Cleared first, so a pass that only times out counts as idle unless the later flush
            // writes something.
            hasData = false;
            InputStream inputStream = socket.getInputStream();// 获得输入流
            // Blocks for at most the 200 ms read timeout set in connect, then returns at least one
            // byte or -1 at end of stream.
            int byteNum = inputStream.read(readBuffer, 0, BUFFER_SIZE);
            lastTimeOutTime = System.currentTimeMillis();
            if (byteNum > 0) {
                lastPongTime = System.currentTimeMillis();
                // Copies bytes into byteBuffer until it is full or the read is used up, then lets
                // the parser consume it. For example, with 3 leftover bytes of a split character,
                // 509 of 512 read bytes fit, they are parsed, and the last 3 go in after
                // compaction frees space.
                int i = 0;
                for (; ; ) {
                    if (byteBuffer.hasRemaining() && i < byteNum) {
                        byteBuffer.put(readBuffer[i]);
                        i++;
                        continue;
                    }

                    // read returns true for any non-null buffer, so completed frames are
                    // delivered. Clearing afterwards stops them from being delivered twice.
                    if (parser.read(byteBuffer) && parser.hasMsg()) {

                        for (String msg : parser.getMsgs()) {
                            if (handler != null) {
                                handler.msgReceived(msg, this);
                            }
                        }

                        parser.clearMsgs();
                    }
                    // Exits only after the parse that follows the final copied byte.
                    if (i >= byteNum)
                        break;
                }
            } else {
                long reTime = System.currentTimeMillis();
                // End of stream (-1): the peer has closed, so the connection closes at once;
                // otherwise only after 3 minutes without data.
                if (byteNum < 0 || reTime - lastPongTime > 3 * 60 * 1000L) {// 3分钟内无数据等均为死连接或无用连接。
                    Log.d("SocketTimeout>>>:", "无响应数据\n");
                    lastPongTime = reTime;
                    closeForCallBack();
                }
            }
            // The return value steers the holder: a non-negative result lets it flush the send
            // queue, and -1 skips the flush.
            hasData = byteNum > 0;
            return byteNum;
        } catch (SocketTimeoutException ex) {
            // A read timeout is normal every 200 ms. Only one more than 2 minutes after
            // lastTimeOutTime closes the connection; for example, if the last read returned at t =
            // 0 s, the first timeout after t = 120 s closes it.
            long reTime = System.currentTimeMillis();
            if (reTime - lastTimeOutTime > 1000L * 60 * 2) {
                Log.d("SocketTimeout>>>:", "SocketTimeout\n");
                lastTimeOutTime = reTime;
                if (handler != null)
                    handler.exceptionCaught(ex, this);
                closeForCallBack();
            }
            // 0 tells the holder the connection is still usable, so queued messages are flushed.
            return 0;
        } catch (Exception e) {
            Log.d("Exception>>>:", "Exception\n");
            if (handler != null)
                handler.exceptionCaught(e, this);
            closeForCallBack();
        }
        return -1;
    }

    /**
     * 判断是否断开连接，断开返回false ,没有返回true
     */

    public boolean isConnected() {
        // For an SSLSocket, this only reports whether connect ever succeeded. For other sockets, a
        // failed one-byte urgent write, including one on a null socket, reports false.
        try {
            if (socket instanceof SSLSocket) {//https返回
                return socket.isConnected();
            } else {//http返回
                socket.sendUrgentData(0xFF);// 发送1个字节的紧急数据，默认情况下，服务器端没有开启紧急数据处理，不影响正常通信
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public boolean isConnecting() {
        switch (getStatus()) {
            case Connecting:
                return true;
            default:
                return false;
        }
    }

    private boolean isClosed() {
        switch (getStatus()) {
            case Closed:
                return true;
            default:
                return false;
        }
    }

    /**
     * 设置关闭状态
     */
    private void postClosed() {
        setStatus(TcpConnectionStatus.Closed);
    }

    /**
     * 发送存储的消息，非存储不发送
     */
    protected void send() {
        // Holds the list lock for the whole flush, so send(String) callers on other threads wait
        // and cannot change the list during iteration.
        synchronized (sendMsgList) {
            for (String sendMsg : sendMsgList) {
                try {
                    // Each message is framed and written separately. A failure on one is reported,
                    // and the remaining messages are still tried.
                    String framedMsg = parser.encode(sendMsg);
                    socket.getOutputStream().write(framedMsg.getBytes(charsetName));
                    handler.msgSent(sendMsg, this);
                    hasData = true;
                } catch (UnsupportedEncodingException e) {
                    if (handler != null)
                        handler.exceptionCaught(e, this);
                } catch (IOException e) {
                    if (handler != null)
                        handler.exceptionCaught(e, this);
                } catch (Exception e) {
                    if (handler != null)
                        handler.exceptionCaught(e, this);
                }
            }
            // Messages that failed are dropped too; the queue is emptied in every case.
            sendMsgList.clear();
        }
    }

    /**
     * 关闭状态
     */
    private synchronized void closeForCallBack() {
        closeSocket();
        postClosed();
    }

    /**
     * 关闭连接直接调用
     */
    public synchronized void close() {
        closeSocket();
        setStatus(TcpConnectionStatus.Closed);
    }

    /**
     * 关闭连接 置空连接
     */
    private void closeSocket() {
        try {
            if (socket != null) {
                // Retries up to 5 times while the probe still reports connected, then closes once
                // more, so a socket the probe finds broken is released too.
                int countCloseSocket = 5;
                while (true) {
                    if (isConnected() && countCloseSocket > 0) {
                        try {
                            Log.d("closeSocket()", ">>>try close the bad Socket>>>>" + countCloseSocket + "\n");
                            if (socket instanceof SSLSocket) {
                                socket.close();
                            } else {
                                socket.close();
                                socket.shutdownInput();
                                socket.shutdownOutput();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        countCloseSocket--;
                    } else {
                        break;
                    }
                }
                socket.close();// 探测失败（对端重置或未连上）时也释放描述符
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // References are dropped even when closing throws. Later receive or flush calls on
            // this connection fail on the null socket and, with no listener left, report nothing.
            socket = null;
            handler = null;
        }
    }

    /**
     * 获取当前连接状态
     */
    public synchronized TcpConnectionStatus getStatus() {
        return status;
    }

    /**
     * 发送消息
     */
    public void send(String msg) {
        // Only queues; the I/O loop writes queued text on its next flush.
        synchronized (sendMsgList) {
            sendMsgList.add(msg);
        }
    }

    /**
     * 是否接收和发送到数据
     */
    public boolean getHasDate() {
        return hasData;
    }
}
