/*
 * Keeps one verified push connection over the shared TcpClient singleton. init stores params and
 * listener and installs socket callbacks; startPush starts a timer that connects while the client
 * is sleeping and connectable, and after each socket close the callback waits a growing delay, one
 * second more per close up to sixty, then reconnects if still allowed. Each connect sends a
 * verify-user message, and only an OK reply marks the link verified so sendData will send.
 * Incoming messages go to a one-shot response handler keyed by content msgId, else to all received
 * handlers, and the highest numeric sid is stored per account.
 */
package com.mimelor.exbase.socket.push;

import android.content.Context;
import android.text.TextUtils;

import com.mimelor.exbase.logframe.LogFrame;
import com.mimelor.exbase.socket.base.ITcpEventListener;
import com.mimelor.exbase.socket.base.TcpClient;
import com.mimelor.exbase.socket.base.TcpConnection;
import com.mimelor.exbase.utils.SharedPrefUtil;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class PushClient {

    /**
     * Reconnect waits are in seconds: reConnectDelay multiplies them by 1000, and socketClosed
     * clamps the growing wait to the maximum.
     */
    public static final int ReconnectMinInternal = 1;
    public static final int ReconnectMaxInternal = 60;
    /**
     * Current reconnect wait. It starts at one second, grows by one after each delayed reconnect,
     * and goes back to the minimum only through resetReconnectTime. Example: after three closes
     * the waits were 1, 2 and 3 seconds.
     */
    private int reconnectInternal = ReconnectMinInternal;

    private static final String PUSH_SHAREDPREFERENCE_NAME = "SP_PushClient";
    /**
     * The user account is appended to this prefix, so each account keeps its own last sid.
     */
    private static final String KEY_LAST_READ_ID = "msg_last_read_id";
    private static final String KEY_PUSH_PARAM = "service_data_bean";

    private boolean isNetWorkOk = true;
    private boolean isConnectionVerified = false;
    /**
     * While true, connectable() is false, so neither the timer nor a socket close reconnects until
     * setBePushedOff(false) is called.
     */
    private boolean isBePushedOff = false;

    /**
     * The timer task connects only while this is true and clears it first, so after one
     * timer-driven connect, further reconnects come from socketClosed. init, stopPush and a
     * refused delayed reconnect set it back to true.
     */
    private boolean isSleeping = true;

    private boolean useBackgroupPush = true;

    /**
     * Set by startPush and cleared by stopPush, so a reconnect wait that ends after stopPush does not
     * connect again.
     */
    private boolean isPushStarted = false;

    // 监听推送连接状态
    private IPushEventListener mIPushEventListener = null;

    /**
     * Handlers for replies to sent requests, keyed by message id; each is removed after its first
     * matching reply.
     */
    private HashMap<String, SocketMsgHandler> mResponeHandlers = new HashMap<String, SocketMsgHandler>(); // 存放消息响应的
    /**
     * Handlers that all receive incoming messages that have no matching response handler; they
     * stay registered until removed or cleared.
     */
    private List<SocketMsgHandler> mReceivedHandlers = new ArrayList<SocketMsgHandler>(); // 存放主动接收消息的

    private PushClient() {
    }

    private Timer mTimer4CoreTask = null;
    /**
     * Shared by every timer that startPush creates; it runs on that Timer's thread.
     */
    private TimerTask mCoreTask = new TimerTask() {

        @Override
        public void run() {
            LogFrame.d(IMConstant.LOG_TAG_PUSH, null, "执行TimerTask");
            if (isSleeping && connectable()) {
                LogFrame.d(IMConstant.LOG_TAG_PUSH, null, "唤起消息服务");
                isSleeping = false;
                connect();
            }
        }
    };

    /**
     * volatile, so the double-checked locking in getInstant publishes a fully built instance to
     * other threads.
     */
    private static volatile PushClient instance = null;

    public static PushClient getInstant() {
        if (instance == null) {
            synchronized (PushClient.class) {
                if (instance == null) {
                    instance = new PushClient();
                }
            }
        }
        return instance;
    }

    /**
     * 初始化配置
     *
     * @param serviceDataBean
     * @throws Exception
     */
    public void init(Context context, ServiceParam serviceDataBean, IPushEventListener listener) throws Exception {

        // Rejects null params, missing verifyData, an empty token or an empty account before any
        // field changes, so a failed init keeps the previous configuration.
        if (!verifyDataValidated(serviceDataBean)) {
            LogFrame.e(IMConstant.LOG_TAG_PUSH, null, "推送服务参数格式错误");
            throw new Exception("推送服务参数格式错误");
        }

        mServiceDataBean = serviceDataBean;
        mContext = context;
        mIPushEventListener = listener;

        // Only pending response handlers are dropped, so registered received handlers survive a
        // re-init. The old timer is cancelled so it stops calling connect.
        clearAllHandler();
        stopTimer();

        // Sets the socket factory and event handler on the shared TcpClient; startPush throws
        // until an init has stored valid params.
        initTcpClient();
        isSleeping = true;

    }

    public void startPush() throws Exception {
        // Params are set only by init, so this throws if no init has succeeded.
        if (!verifyDataValidated(mServiceDataBean)) {
            throw new Exception("推送服务参数格式错误");
        }

        try {
            // Timer.schedule errors are only logged, not thrown. A TimerTask can be scheduled only
            // once, so each start schedules a new task that runs mCoreTask.
            mTimer4CoreTask = new Timer();
            // The first run comes two seconds after start, then one every five seconds, each
            // handing off to mCoreTask.
            mTimer4CoreTask.schedule(new TimerTask() {
                @Override
                public void run() {
                    mCoreTask.run();
                }
            }, 2 * 1000, 5 * 1000);
            // Set only after scheduling succeeds, so a failed schedule leaves connectable() false.
            isPushStarted = true;
        } catch (Exception e) {
            LogFrame.e(IMConstant.LOG_TAG_PUSH, null, "开始推送监听线程出错：" + e.getMessage());
        }
    }

    public void stopPush() {
        // The timer is cancelled before the flags change, and the socket is then closed on a new
        // thread so the caller does not wait for the close.
        stopTimer();
        isPushStarted = false;
        // No connect is pending after the close, so a later startPush's timer connects again.
        isSleeping = true;
        new Thread(new Runnable() {

            @Override
            public void run() {
                disConnect();
            }
        }).start();

    }

    /**
     * 设置连接尝试间隔最小值 <br>
     */
    public void resetReconnectTime() {
        // Makes the next delayed reconnect wait one second again; the growth then restarts from
        // there.
        reconnectInternal = ReconnectMinInternal;
    }

    public void setNetWorkOk(boolean isOk) {
        // Only gates connectable(); it does not connect or disconnect by itself.
        isNetWorkOk = isOk;
    }

    /**
     * 设置“是否被挤下线”标识 注意：登录、重新登录、推送设置状态按钮，需重置此状态为false
     *
     * @param isBePushedOff
     */
    public void setBePushedOff(boolean isBePushedOff) {
        this.isBePushedOff = isBePushedOff;
    }

    /**
     * The cancelled Timer stays in the field; startPush always creates a new one, since a
     * cancelled java.util.Timer cannot schedule again.
     */
    private void stopTimer() {
        if (mTimer4CoreTask != null) {
            mTimer4CoreTask.cancel();
        }
    }

    public boolean isPushConnected() {
        // True only when the socket is up and an OK verify reply has arrived; a socket close
        // clears the verified flag.
        return TcpClient.getInstance().isConnected() && isConnectionVerified;
    }

    /**
     * 重连 <br>
     * 间隔时间按照reconnectInternal取值 <br>
     */
    private void reConnectDelay(int delaySec) throws Exception {
        // Blocks the thread that delivered socketClosed for delaySec seconds, then checks the
        // conditions again, since they may have changed during the wait.
        Thread.sleep(delaySec * 1000);
        if (!connectable()) {
            // Hands reconnecting back to the timer task, which connects once the network, params,
            // start flag and pushed-off flag allow it.
            isSleeping = true;
            LogFrame.e(IMConstant.LOG_TAG_PUSH, null, "条件不满足，不做重连!");
            return;
        }

        LogFrame.d(IMConstant.LOG_TAG_PUSH, null, "开始重连");
        connect();
    }

    private void connect() {

        try {
            LogFrame.d(IMConstant.LOG_TAG_PUSH, null, "参数：" + mServiceDataBean.toString());
            // Uses the host and port from the params stored by init, with UTF-8 text; any
            // exception is printed and not rethrown.
            TcpClient.getInstance().connect(mServiceDataBean.mSocketHost, (short) mServiceDataBean.mSocketPort,
                    "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void disConnect() {
        try {
            TcpClient.getInstance().close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initTcpClient() {

        TcpClient.getInstance().setSocketFactory(new SSLSocketFactory(mContext));

        TcpClient.getInstance().setHandler(new ITcpEventListener() {

            @Override
            public void socketConnecting(TcpConnection conn) {
                LogFrame.d(IMConstant.LOG_TAG_PUSH, null, "Socket 连接中...");

                if (mIPushEventListener != null) {
                    // Listener callbacks get null instead of the connection object.
                    mIPushEventListener.socketConnecting(null);
                }

            }

            @Override
            public void socketConnected(TcpConnection conn) {
                LogFrame.d(IMConstant.LOG_TAG_PUSH, null, "Socket链接成功");
                if (mIPushEventListener != null) {
                    mIPushEventListener.socketConnected(null);
                }
                try {
                    // Verification is sent right after connect; until its OK reply arrives,
                    // sendData refuses to send.
                    sendVerifyMsg();
                } catch (Exception e) {
                    LogFrame.e(IMConstant.LOG_TAG_PUSH, null, "Socket错误:" + e.getMessage());
                }

            }

            @Override
            public void socketClosed(TcpConnection conn) {
                LogFrame.d(IMConstant.LOG_TAG_PUSH, null, "Socket已关闭");

                if (mIPushEventListener != null) {
                    mIPushEventListener.socketClosed(null);
                }
                // Cleared before the reconnect wait, so sendData and isPushConnected report not
                // ready during it.
                setConnectionVerified(false);

                try {
                    // The interval grows only after the wait returns, so the first close waits one
                    // second; if the wait throws, the increment is skipped. Example: at 60 the
                    // increment gives 61, which is clamped back to 60.
                    reConnectDelay(reconnectInternal);
                    reconnectInternal++;
                    if (reconnectInternal > ReconnectMaxInternal) {
                        reconnectInternal = ReconnectMaxInternal;
                    }
                } catch (Exception e) {
                    LogFrame.e(IMConstant.LOG_TAG_PUSH, null, "TCP错误:" + e.getMessage());

                }

            }

            @Override
            public void msgSent(String msg, TcpConnection conn) {
                // 含token的消息（验证消息）不写入日志
                LogFrame.d(IMConstant.LOG_TAG_PUSH, null, "发送消息:" + (msg.contains("\"token\"") ? "(含token，不记录)" : msg));
            }

            @Override
            public void msgReceived(String msg, TcpConnection conn) {
                try {
                    LogFrame.d(IMConstant.LOG_TAG_PUSH, null, "收到消息:" + msg);

                    PushMsg pushMsg = parseMsgBean(msg);
                    if (pushMsg != null) {
                        // Verify replies are matched on the root type, and they bypass the
                        // listener's msgReceived and all handlers.
                        if (BaseProtocol.REQ_VerifyUser.equals(pushMsg.type)) {
                            handleMsg_Verify(pushMsg, msg);
                        } else {
                            if (mIPushEventListener != null) {
                                mIPushEventListener.msgReceived(msg, null);
                            }

                            handleSocketMsg(pushMsg);
                            // The sid is saved after the handlers run and only when present;
                            // saveUserLastSid keeps it only if it is numerically larger than the
                            // stored one.
                            if (!TextUtils.isEmpty(pushMsg.sid)) {
                                saveUserLastSid(mContext, pushMsg.sid, mServiceDataBean.mCurrentUserAccount);
                            }
                        }
                    }

                } catch (Exception e) {
                    LogFrame.e(IMConstant.LOG_TAG_PUSH, null, "TCP错误:" + e.getMessage());
                }
            }

            @Override
            public void exceptionCaught(Exception error, TcpConnection conn) {
                LogFrame.e(IMConstant.LOG_TAG_PUSH, null, "TCP错误:" + error.getMessage());

            }

            @Override
            public boolean isStopBackgroundPush() {
                // True only when background push is turned off here and the listener also reports
                // that background push should stop.
                boolean b = !useBackgroupPush && mIPushEventListener != null && mIPushEventListener
                        .isStopBackgroundPush();
                LogFrame.d(IMConstant.LOG_TAG_PUSH, null, "后台休眠状态:" + b);

                return b;
            }
        });

    }

    /**
     * 解析推送消息
     *
     * @param pushMsgJson
     * @return 解析失败时返回null
     */
    private PushMsg parseMsgBean(String pushMsgJson) {
        PushMsg pushMsg = null;
        try {
            // Gson fills only the matching fields; a malformed string is logged and yields null,
            // which the caller skips.
            pushMsg = new Gson().fromJson(pushMsgJson, PushMsg.class);
        } catch (Exception e) {
            LogFrame.e(IMConstant.LOG_TAG_PUSH, null, "解析pushMsgJson出错： " + e.getMessage() + "\n\tmsg=" + pushMsgJson);
            return null;
        }

        return pushMsg;
    }

    /**
     * 验证参数是否合法
     *
     * @param serviceDataBean
     * @return
     */
    private boolean verifyDataValidated(ServiceParam serviceDataBean) {
        // Checks only the token and the account, which also keys the stored sid; host and port are
        // not checked here.
        if (serviceDataBean == null) {
            return false;
        }

        if (serviceDataBean.verifyData == null) {
            return false;
        }

        if (TextUtils.isEmpty(serviceDataBean.verifyData.token)) {
            return false;
        }

        if (TextUtils.isEmpty(serviceDataBean.mCurrentUserAccount)) {
            return false;
        }

        return true;
    }

    /**
     * 重新登录，验证发生了变化
     *
     * @param newBean
     * @param oldBean
     * @return
     */
    private boolean reloginOrUserSwitch(ServiceParam newBean, ServiceParam oldBean) {
        String neToken = newBean.verifyData.token;
        String oldToken = oldBean.verifyData.token;

        return !neToken.equals(oldToken);
    }

    /**
     * 是可去执行连接操作
     *
     * @return
     */
    private boolean connectable() {
        // All four must hold: push started, network up, valid params and not pushed off. The timer
        // task checks this, and so does each delayed reconnect after its wait.
        return isPushStarted && isNetWorkOk && verifyDataValidated(mServiceDataBean) && !isBePushedOff;
    }

    /**************** Request********************/

    private ServiceParam mServiceDataBean;

    private Context mContext;

    private void setConnectionVerified(boolean isConnectionVerified) {
        this.isConnectionVerified = isConnectionVerified;

        LogFrame.d(IMConstant.LOG_TAG_PUSH, null, "认证状态：" + this.isConnectionVerified);
    }

    /**
     * 1.验证用户，更新ONLINESTATUS 功能描述：用于长链接启动时，用户验证操作，同时更新用户在线状态的信息 请求的json参数
     *
     * @throws Exception
     */
    private boolean sendVerifyMsg() throws Exception {
        // Passes the account's stored sid as lastSid, or "0" when none has been saved yet.
        String jsonBody = BaseProtocol.paramVerifyUser(mServiceDataBean.verifyData,
                getUserLastSid(mContext, mServiceDataBean.mCurrentUserAccount));

        TcpClient.getInstance().sendMsg(jsonBody);

        // 验证消息含token，不写入日志
        LogFrame.d(IMConstant.LOG_TAG_PUSH, null, "验证消息已发送");

        return true;
    }

    private void handleMsg_Verify(PushMsg msg, String msgJson) {
        // Only an exact OK status sets the verified flag and notifies the listener; ERROR and
        // anything else are only logged and leave the connection unverified.
        if (msg.content != null && BaseSocketMsg.STUTAS_OK.equals(msg.content.responseStatus)) {
            LogFrame.d(IMConstant.LOG_TAG_PUSH, null, "IM登录成功!");

            setConnectionVerified(true);

            if (mIPushEventListener != null) {
                mIPushEventListener.isVerifyed(true, msgJson);
            }

        } else if (msg.content != null && BaseSocketMsg.STUTAS_ERROR.equals(msg.content.responseStatus)) {
            LogFrame.e(IMConstant.LOG_TAG_PUSH, null, "客户端与服务端连接错误: " + msg.content.response);

        } else {
            LogFrame.e(IMConstant.LOG_TAG_PUSH, null, "客户端与服务端连接错误: " + "未定义的错误");
        }
    }

    /**
     * 发送消息
     *
     * @param msg
     * @return
     */
    public boolean sendData(String msg) {

        // Returns false without sending when the socket is down or not yet verified; otherwise
        // returns TcpClient's own send result.
        if (TcpClient.getInstance().isConnected()) {
            if (!isConnectionVerified) {
                LogFrame.d(IMConstant.LOG_TAG_PUSH, null, "连接尚未通过验证!");
                return false;
            }

            return TcpClient.getInstance().sendMsg(msg);
        } else {
            LogFrame.d(IMConstant.LOG_TAG_PUSH, null, "发送失败，Socket已断开!");
        }

        return false;
    }

    /**
     * SharedPreference 保存最新的SID
     *
     * @param context
     * @param sid
     */
    public static void saveUserLastSid(Context context, String sid, String userId) {

        // Both start at 0. If either sid fails to parse, newSid stays 0 and nothing is written.
        // Example: stored "12" and new "15" saves "15"; a new "9" is ignored.
        long storedSid = 0;
        long newSid = 0;

        try {
            String lastSid = getUserLastSid(context, userId);
            storedSid = Long.parseLong(lastSid);
            newSid = Long.parseLong(sid);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (newSid > storedSid) {
            SharedPrefUtil.saveString(PUSH_SHAREDPREFERENCE_NAME, context, KEY_LAST_READ_ID + userId, sid);
        }
    }

    /**
     * 读取最新的SID
     *
     * @param context
     * @return
     */
    public static String getUserLastSid(Context context, String userId) {
        // The key is the prefix plus userId; returns "0" when this account has no sid saved.
        return SharedPrefUtil.getString(PUSH_SHAREDPREFERENCE_NAME, context, KEY_LAST_READ_ID + userId, "0");
    }

    public static void savePushServiceData(Context context, ServiceParam serviceParamBean) {
        Gson gson = new Gson();
        try {
            String serviceBean = gson.toJson(serviceParamBean);
            // Stored as Gson JSON under one fixed key, so each save overwrites the previous params
            // whatever the account.
            SharedPrefUtil.saveString(PUSH_SHAREDPREFERENCE_NAME, context, KEY_PUSH_PARAM, serviceBean);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static ServiceParam getPushServiceData(Context context) {
        String jsonServiceBean = SharedPrefUtil.getString(PUSH_SHAREDPREFERENCE_NAME, context, KEY_PUSH_PARAM, "");
        ServiceParam bean = null;
        try {
            Gson gson = new Gson();
            // Returns null when parsing throws, so callers must check the result before use.
            bean = gson.fromJson(jsonServiceBean, ServiceParam.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bean;
    }

    /**************** Handler Mangement********************/

    public void doRequest(String msgId, String msg, SocketMsgHandler responeHandler) {
        // The handler is registered before sending, so a fast reply can find it; it stays
        // registered even if sendData returns false.
        registerRequestHandler(msgId, responeHandler);
        sendData(msg);
    }

    /**
     * 清除所有请求/响应处理对象
     */
    private void clearAllHandler() {
        mResponeHandlers.clear();
    }

    private boolean registerRequestHandler(String msgId, SocketMsgHandler handler) {
        mResponeHandlers.containsKey(msgId);

        // A second request with the same id replaces the earlier handler.
        mResponeHandlers.put(msgId, handler);

        return true;
    }

    /**
     * 如果有注册消息处理对象，则转交给相应的处理对象处理. 没有对应的handler可处理
     *
     * @param pushMsg
     * @return true 已处理消息，false 未处理消息，消息应由其它对象处理
     */
    private boolean handleSocketMsg(PushMsg pushMsg) {
        // The gate checks the root id, but the lookup below uses content.msgId from getMsgId,
        // which is null when content is null.
        if (pushMsg == null || TextUtils.isEmpty(pushMsg.id)) {
            return false;
        }

        String msgId = pushMsg.getMsgId();

        SocketMsgHandler responeHandler = mResponeHandlers.get(msgId);
        if (responeHandler != null) {
            boolean ret = responeHandler.onSocketMsgReceived(pushMsg);

            // 收到服务器回应后，移除消息响应对象
            mResponeHandlers.remove(msgId);
            return ret;
        }

        boolean ret = false;
        // Every received handler gets the message, and the returned value is the last handler's
        // result; it is false when none are registered.
        for (SocketMsgHandler handler : mReceivedHandlers) {
            ret = handler.onSocketMsgReceived(pushMsg);
        }

        return ret;
    }

    private int getMsgHandlerCount() {
        return mResponeHandlers.size();
    }

    /**
     * 移除指定的消息处理对象
     *
     * @param msgId
     */
    private void removeMsgHandler(String msgId) {
        mResponeHandlers.remove(msgId);
    }

    /**
     * 注册主动接收消息的处理对象
     *
     * @param receivedHandler
     * @return 总是返回true
     */

    public boolean registerReceivedHandler(SocketMsgHandler receivedHandler) {

        try {
            // The list allows duplicates, so a handler added twice receives each message twice.
            mReceivedHandlers.add(receivedHandler);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return true;
    }

    public void clearRecievedHandler() {
        mReceivedHandlers.clear();
    }

    public void removeRecievedHandler(SocketMsgHandler receivedHandler) {
        // Removes only the first entry that matches by equals.
        mReceivedHandlers.remove(receivedHandler);
    }

}
