package com.mimelor.exbase.socket.push;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.mimelor.exbase.socket.base.TcpClient;
import com.mimelor.exbase.socket.base.TcpConnection;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** Push against a loopback peer on 127.0.0.1 that accepts plain sockets (no TLS here). */
@RunWith(RobolectricTestRunner.class)
public class PushClientTest {
    private static final String TOKEN = "tok-4711";
    private ServerSocket server;
    private final BlockingQueue<Socket> accepted = new LinkedBlockingQueue<Socket>();
    private final CountDownLatch closed = new CountDownLatch(1);
    private final PushClient push = PushClient.getInstant();

    @Before
    public void setUp() throws Exception {
        server = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"));
        new Thread(() -> {
            try {
                while (true)
                    accepted.add(server.accept());
            } catch (Exception ignored) {
            }
        }).start();
        ServiceParam param = new ServiceParam();
        param.mCurrentUserAccount = "alice";
        param.mSocketHost = "127.0.0.1";
        param.mSocketPort = server.getLocalPort();
        param.verifyData = new PushVerifyInfo("env", "u1", "alice", TOKEN, "online", "android", "0");
        push.init(RuntimeEnvironment.getApplication(), param, new Listener());
        TcpClient.getInstance().setSocketFactory(null);
        push.resetReconnectTime();
    }

    @After
    public void tearDown() throws Exception {
        push.stopPush();
        server.close();
    }

    @Test
    public void verifyRequestCarriesTheTokenButTheLogDoesNot() throws Exception {
        push.startPush();
        Socket peer = accepted.poll(10, TimeUnit.SECONDS);
        assertNotNull(peer);
        assertTrue(readFrame(peer).contains(TOKEN));
        for (int i = 0; i < 50 && !logged("发送消息:"); i++)
            Thread.sleep(100);
        assertTrue(logged("发送消息:"));
        assertFalse(logged(TOKEN));
    }

    @Test
    public void stopPushDuringTheReconnectWaitStaysStopped() throws Exception {
        push.startPush();
        Socket peer = accepted.poll(10, TimeUnit.SECONDS);
        assertNotNull(peer);
        readFrame(peer);
        peer.setSoLinger(true, 0);
        peer.close();
        assertTrue(closed.await(10, TimeUnit.SECONDS));
        push.stopPush();
        assertNull(accepted.poll(3, TimeUnit.SECONDS));
    }

    @Test
    public void startPushAgainAfterStopPushConnectsAgain() throws Exception {
        push.startPush();
        assertNotNull(accepted.poll(10, TimeUnit.SECONDS));
        push.stopPush();
        Thread.sleep(1500);
        push.startPush();
        assertNotNull(accepted.poll(10, TimeUnit.SECONDS));
    }

    private static String readFrame(Socket peer) throws Exception {
        peer.setSoTimeout(10000);
        InputStream in = peer.getInputStream();
        StringBuilder frame = new StringBuilder();
        while (frame.indexOf("<end>") < 0)
            frame.append((char) in.read());
        return frame.toString();
    }

    private static boolean logged(String text) {
        for (ShadowLog.LogItem item : ShadowLog.getLogs())
            if (item.msg != null && item.msg.contains(text))
                return true;
        return false;
    }

    private class Listener implements IPushEventListener {
        @Override
        public void isVerifyed(boolean ret, String msg) {
        }

        @Override
        public void socketConnecting(TcpConnection tcpConnection) {
        }

        @Override
        public void socketConnected(TcpConnection tcpConnection) {
        }

        @Override
        public void socketClosed(TcpConnection tcpConnection) {
            closed.countDown();
        }

        @Override
        public void msgReceived(String msg, TcpConnection tcpConnection) {
        }

        @Override
        public void msgSent(String msg, TcpConnection tcpConnection) {
        }

        @Override
        public void exceptionCaught(Exception ex, TcpConnection tcpConnection) {
        }

        @Override
        public boolean isStopBackgroundPush() {
            return false;
        }
    }
}
