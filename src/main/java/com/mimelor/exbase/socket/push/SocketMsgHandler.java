package com.mimelor.exbase.socket.push;

/**
 * @Description :  消息处理器
 *
 */
public interface SocketMsgHandler {
    
    /**
     * 功能描述:接收到消息
     *
     * @param msg push消息
     * @return 是否对消息进行了处理如果true 则表示消息序列号将被更新
     */
    boolean onSocketMsgReceived(PushMsg msg);
    
    /**
     * 功能描述:接收到消息
     *
     * @param msg push消息
     * @return 是否对消息进行了处理如果true 则表示消息序列号将被更新
     */
    boolean onSocketMsgReceived(String msg);
    
}
