package com.mimelor.exbase.socket.push;

import java.io.Serializable;

/**
 * @Description : 登陆验证数据
 *
 */
public class PushVerifyInfo implements Serializable
{
    /**
     * Fixed version id, so serialized instances stay readable as long as field changes stay
     * compatible.
     */
    private static final long serialVersionUID = 1L;
    /**
     * 用户在通讯录中的ID
     */
    public String userId;
    
    /**
     * 设备名
     */
    public String deviceName = "Config.mGDatas.mDeviceName";
    
    /**
     * 用户名
     */
    public String from;
    
    /**
     * 数据类型：VerifyUser
     */
    public String type;
    
    /**
     * 内容类型
     */
    public String contentType;
    
    /**
     * 设备类型
     */
    public String terminalType;
    
    /**
     * 身份验证
     */
    public String token;
    
    /**
     * 登录时的在线状态
     */
    public String onLineStatus;
    
    /**
     * 最后一条通知消息的序列号
     */
    public String lastSid;
    
    /**
     * 环境id（集群）
     */
    public String envId;
    
    /**
     * 
     * 功能描述: 构造
     *
     * @param envId 环境id（集群）
     * @param userId 用户在通讯录中的ID
     * @param from 用户名
     * @param token 身份验证
     * @param onLineStatus 登录时的在线状态
     * @param terminalType 设备类型
     * @param lastSid 最后一条通知消息的序列号
     */
    public PushVerifyInfo(String envId,String userId,
                          String from,String token,
                          String onLineStatus,
                          String terminalType,String lastSid)
    {
        this.userId = userId;
        this.from = from;
        // type is always "VerifyUser" and contentType always "Request"; this constructor offers no
        // way to set either.
        type = "VerifyUser";
        this.terminalType = terminalType;
        this.token = token;
        this.onLineStatus = onLineStatus;
        this.lastSid = lastSid;
        contentType = "Request";
        this.envId = envId;
    }
    
    /** {@inheritDoc} */
    @Override
    public String toString() {
        // envId, type and contentType are not part of this text. The token is masked, because
        // PushClient logs this text on each connect.
        return "登陆验证消息：用户在通讯录中的id--"+userId+"，  帐号--"+from+"， 设备类型 --"+terminalType+"， Token--"
                +(token == null ? null : "***")+"， 在线状态 --"+onLineStatus+"，lastSid--"+lastSid+"， 设备名--"+deviceName;
    }
}
